/*
 * Models a box-shaped computational grid as a min and max corner plus, for each axis, an array of
 * cell widths that together span that axis. The widths come from the caller or from
 * makeUniformDivisions, and setGeom, imprint and the GridGeom snapshot all pass this
 * corner-plus-widths state around. GridGeom carries the state into the geometry layer, where
 * transform moves widths to new axes and reverses them on mirrored axes. Most setters end in
 * changedEvt, and imprint copies one grid's state into another, which both clone and the undoable
 * ImprintGridTask rely on.
 */
package eltabex.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import eltabex.geom.TexCoordGenerator;
import eltabex.geom.Util;
import eltabex.io.EltaBexObjectInputStream;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.AOneTimeTask;
import melvotra.util.EmptyTask;
import melvotra.util.HashPool;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * A parallelepiped-shaped Grid in the computational domain.
 *
 *
 */
public class Grid
extends NamedPyroObject
implements IGeomSrc
{
	//////////////////////////////////////////////////////////////////////
	//////////// PUBLIC DATA /////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	//
	// public constants //////////////////////////////////////////////////
	//

    static final long serialVersionUID = 1L;

	//
	// public types //////////////////////////////////////////////////////
	//

    /**
     * The GridGeom holds the geometry definition of a Grid in the domain.
     *
     */
    public static class GridGeom
    implements IGeom
	{
		//////////////////////////////////////////////////////////////////
		//////////// PRIVATE DATA ////////////////////////////////////////
		//////////////////////////////////////////////////////////////////

		///////////////// INSTANCE MEMBERS ///////////////////////////////
		private UnitPoint3D d_minPoint;
		private UnitPoint3D d_maxPoint;
		/**
		 * Cell widths along each local axis, not line positions; the constructor keeps the passed
		 * arrays by reference.
		 */
		private UnitDouble[] d_x;
		private UnitDouble[] d_y;
		private UnitDouble[] d_z;

		//////////////////////////////////////////////////////////////////
		//////////// PUBLIC METHODS //////////////////////////////////////
		//////////////////////////////////////////////////////////////////
		public GridGeom(UnitPoint3D minPoint, UnitPoint3D maxPoint, UnitDouble[] x, UnitDouble[] y, UnitDouble[] z)
		{
			d_minPoint = minPoint;
			d_maxPoint = maxPoint;
			d_x = x;
			d_y = y;
			d_z = z;
		}

		@Override
        public IGeom optimize(HashPool<Point3d> verts) { return this; }

		@Override
        public int getNumPrims(int tag) { return 0; }

		@Override
        public boolean isAxisAlignedBlock(Matrix4d xform) { return true; }

		@Override
        public boolean isShell() { return Boolean.FALSE; }

		@Override
        public IDOG getDOG() { return IDOG.ALIGNED; }
		
		@Override
        public IGeom transform(Matrix4d mat, XformOp xop)
		{
			UnitPoint3D tmin = Geometry.xform(mat, d_minPoint);
			UnitPoint3D tmax = Geometry.xform(mat, d_maxPoint);

			{// do another rectify since the transformed min/max may be wrong
				// For example, a mirror x -> -x turns corners at x 0 and 10 into 0 and -10, so
				// rectify reorders each axis to put the smaller value in tmin.
				UnitPoint3D[] uxpts = melvotra.units.GeomUtil.rectify(tmin, tmax);
				tmin = uxpts[0];
				tmax = uxpts[1];
			}

			// swizzle[i] is the world axis that local axis i lands on, and each output slot is
			// sized by the source axis mapped to it; a 90-degree turn about z puts the x widths
			// into the y slot.
			int[] swizzle = getSwizzle(mat);
			UnitDouble[][] allxford = new UnitDouble[3][];
			allxford[swizzle[0]] = new UnitDouble[d_x.length];
			allxford[swizzle[1]] = new UnitDouble[d_y.length];
			allxford[swizzle[2]] = new UnitDouble[d_z.length];

			// The three swizzle entries differ for an axis-aligned matrix, so these three calls
			// fill all three slots of allxford.
			xform(mat, d_x, 0, swizzle, allxford);
			xform(mat, d_y, 1, swizzle, allxford);
			xform(mat, d_z, 2, swizzle, allxford);

			return new GridGeom(tmin, tmax, allxford[0], allxford[1], allxford[2]);
		}

		/**
		 * Transforms each width along local axis idx as a vector, so Matrix4d.transform on a
		 * Vector3d applies no translation, and reads the component on the swizzled axis. Values
		 * pass through Geometry.LU and are converted back to each width's own unit. A negative
		 * result means the axis was flipped, so the magnitude is stored at the mirrored index,
		 * which keeps widths ordered from min to max; widths [1,2,3] under x -> -x become [3,2,1].
		 */
		private void xform(Matrix4d mat, UnitDouble[] xford, int idx, int[] swizzle, UnitDouble[][] allxford)
		{
			Unit uref = Geometry.LU;
			double[] lpt = {0.0, 0.0, 0.0};
			double[] gva = new double[3];
			Vector3d gv = new Vector3d();
			UnitDouble[] aospot = allxford[swizzle[idx]];
			for(int i = 0; i < xford.length; ++i)
			{
				// Only component idx is ever written, so the other two stay at the zero they
				// started with.
				lpt[idx] = xford[i].getValue(uref);
				gv.set(lpt);
				mat.transform(gv);
				gv.get(gva);
				double val = gva[swizzle[idx]];
				Unit xunit = xford[i].getUnit();
				val = uref.getConverterTo(xunit).convert(val);
				if(val < 0)
				{
					val = -val;
					aospot[aospot.length - i - 1] = new UnitDouble(val, xunit);
				}
				else
				{
					aospot[i] = new UnitDouble(val, xunit); 
				}
			}
		}

		/**
		 * Finds the world axis each local unit axis maps to by checking which component of its
		 * normalized image is +/-1 within 1e-6, with z as the fallback. A 90-degree turn about z
		 * sends x to (0,1,0) and y to (-1,0,0), which gives {1,0,2}. The matrix must map axes onto
		 * axes; the assert checks this only when assertions are enabled.
		 */
		private int[] getSwizzle(Matrix4d mat)
		{
			Vector3d x = new Vector3d(1, 0, 0);
			Vector3d y = new Vector3d(0, 1, 0);
			Vector3d z = new Vector3d(0, 0, 1);
			mat.transform(x);
			mat.transform(y);
			mat.transform(z);
			x.normalize();
			y.normalize();
			z.normalize();
			
			int ix;
			double eps = 1e-6;
			if(theUtil.eq(Math.abs(x.x), 1, eps))
				ix = 0;
			else if(theUtil.eq(Math.abs(x.y), 1, eps))
				ix = 1;
			else
				ix = 2;

			int iy;
			if(theUtil.eq(Math.abs(y.x), 1, eps))
				iy = 0;
			else if(theUtil.eq(Math.abs(y.y), 1, eps))
				iy = 1;
			else
				iy = 2;

			int iz;
			if(theUtil.eq(Math.abs(z.x), 1, eps))
				iz = 0;
			else if(theUtil.eq(Math.abs(z.y), 1, eps))
				iz = 1;
			else
				iz = 2;

			assert(ix != iy && ix != iz && iy != iz);
			return new int[] {ix, iy, iz};
		}

		@Override
        public AABox getBoundingBox(AABox visitor)
		{
			// Grows the visitor box by both corners in Geometry.LU and returns the same instance,
			// so callers can gather bounds from several geometries into it.
			d_minPoint.add(visitor, Geometry.LU);
			d_maxPoint.add(visitor, Geometry.LU);
			return visitor;
		}

		@Override
        public boolean canExplode() { return false; }

		@Override
        public Collection<IGeom> explode(Collection<IGeom> result) { return result; }

		@Override
        public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object tag, Point3d pt1, Point3d pt2, Vector3d dir, ITest<AABox> earlyOut) throws HaltException {}
        public boolean intersectsBox(IIsectFilter filter, Box3d b) { return false; }

		//
		// IGeom (not implemented) ///////////////////////////////////////
		//
		@Override
        public void find(ITest<AABox> test, IResult<? super IPrimitive> result) throws HaltException {}
		@Override
        public void getAll(IResult<? super IPrimitive> result) throws HaltException {}
	}

	//////////////////////////////////////////////////////////////////////
	//////////// PUBLIC METHODS //////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	public Grid(String name)
	{	UnitPoint3D minPt = Geometry.UP3D_ZERO;
		// The default grid is 10 x 10 x 3 metres split 20 x 20 x 6, so every cell is a 0.5 m cube.
		UnitPoint3D maxPt = new UnitPoint3D(10.0, 10.0, 3.0, SI.METER);
		init(name,
			minPt, maxPt,
			makeUniformDivisions(20, minPt.xu(), maxPt.xu()),
			makeUniformDivisions(20, minPt.yu(), maxPt.yu()),
			makeUniformDivisions(6, minPt.zu(), maxPt.zu())
		);
	}

	public Grid(String name, UnitPoint3D minPt, UnitPoint3D maxPt, int numCellsX, int numCellsY, int numCellsZ)
	{	init(name, minPt, maxPt,
			makeUniformDivisions(numCellsX, minPt.xu(), maxPt.xu()),
			makeUniformDivisions(numCellsY, minPt.yu(), maxPt.yu()),
			makeUniformDivisions(numCellsZ, minPt.zu(), maxPt.zu())
		);
	}

	public Grid(String name, UnitPoint3D minPt, UnitPoint3D maxPt, UnitDouble[] divX, UnitDouble[] divY, UnitDouble[] divZ)
	{	init(name, minPt, maxPt, divX, divY, divZ);
	}

	private void init(String name, UnitPoint3D minPt, UnitPoint3D maxPt, UnitDouble[] divX, UnitDouble[] divY, UnitDouble[] divZ)
	{	d_syncTimeStep = true;
		d_visible = true;
		d_evacuation = false;
		d_evacHumans = false;
		d_evacZOffset = new UnitDouble(1.0, SI.METER);
		d_attachedVents = new ArrayList<Vent>();
		taskSetName(name).run();
		setGeom(minPt, maxPt, divX, divY, divZ);
	}


	/**
	 * Stores the arrays without copying them, so later edits to those arrays change this grid.
	 * divX must be non-empty because d_minxyDim takes the unit of d_x[0]. d_minxyDim becomes the
	 * smallest x or y width, which is 0.5 m for the default grid.
	 */
	private void setGeom(UnitPoint3D minPt, UnitPoint3D maxPt, UnitDouble[] divX, UnitDouble[] divY, UnitDouble[] divZ)
	{	d_minPoint = minPt;
		d_maxPoint = maxPt;
		d_x = divX;
		d_y = divY;
		d_z = divZ;
		d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
		changedEvt();
	}

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{	in.defaultReadObject();
		// Streams older than version 29 get d_visible forced to true, and streams older than 30
		// get the same evacuation defaults that init uses; all other streams keep what
		// defaultReadObject restored.
		if (in instanceof EltaBexObjectInputStream &&
         ((EltaBexObjectInputStream)in).getVersion() < 29)
      {  d_visible = true;
      }
		if (in instanceof EltaBexObjectInputStream &&
         ((EltaBexObjectInputStream)in).getVersion() < 30)
		{	d_evacuation = false;
			d_evacHumans = false;
			d_evacZOffset = new UnitDouble(1.0, SI.METER);
      }
	}

	//
	// IGeomSrc //////////////////////////////////////////////////////////
	//
	@Override
    public IGeom getGeom() { return new GridGeom(d_minPoint, d_maxPoint, d_x, d_y, d_z); }
	/**
	 * Any geometry other than a GridGeom is ignored without notice; a GridGeom's arrays are
	 * adopted as they are and stay shared with that object, for example the result of getGeom or
	 * transform.
	 */
	@Override
    public void setGeom(IGeom geom)
	{	if(geom instanceof GridGeom)
		{	GridGeom gegeom = (GridGeom)geom;
			setGeom(gegeom.d_minPoint, gegeom.d_maxPoint, gegeom.d_x, gegeom.d_y, gegeom.d_z);}}

	/**
	 * The face uses the domain's default surface when the grid belongs to a domain and a null
	 * surface otherwise; texture coordinates are generated from the world origin.
	 */
	@Override
    public DisplayGeom getDisplayGeom(IDisplayProps props)
	{	Surface surf = null;
		if(getDomain() != null)
		{	surf = getDomain().getSimParams().getMisc().getSurfDefault();}
		IGeom geom = getGeom();
		TexCoordGenerator texgen = new TexCoordGenerator(geom, TexOrigin.DEF_WORLD);
		return new DisplayGeom(geom, texgen, new IPrimProps.Face(getColor(), surf, true));
	}

	@Override
   public boolean isVisible() { return d_visible; }
	/**
	 * Fires the visibility event only when the value actually changes.
	 */
	@Override
   public void setVisible(boolean val)
	{	if(d_visible != val)
		{	d_visible = val;
			changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);}}


    public TexOrigin getTextureOrigin() { return TexOrigin.DEF_WORLD; }


    /**
     * Only a Grid target produces work; any other target gets the shared empty task. This one-time
     * task keeps no snapshot of the prior state, unlike taskImprint(Grid). Overload resolution
     * picks this version whenever the argument's static type is not Grid.
     */
    public Task taskImprint(final Object target)
	{	if(target instanceof Grid)
		{	final Grid grid = (Grid)target;
			return new AOneTimeTask()
			{	@Override
            public void run() { imprint(grid); }
			};
		}
		return EmptyTask.INSTANCE;
	}


	/**
	 * A null note reads back as an empty string.
	 */
	public String getFYI() { return d_fyi == null ? "" : d_fyi; }
	public void setFYI(String val) { d_fyi = val; changedEvt(); }

	public UnitDouble getVolume() { return Util.calcVolume(d_minPoint, d_maxPoint); }

	public boolean syncTimeStep() { return d_syncTimeStep; }
	public void setSyncTimeStep(boolean val) { d_syncTimeStep = val; changedEvt(); }

	public void setColor(Color color) { d_color = color; changedEvt(); }
	public Color getColor() { return d_color; }

  public void setEvacuation(boolean val)
  {   if (d_evacuation != val)
      {   d_evacuation = val;
          changedEvt();
      }
  } // setEvacuation

	public boolean getEvacuation()
  {   return d_evacuation;
  } // getEvacuation

	public void setEvacHumans(boolean val)
   {   if (d_evacHumans != val)
       {   d_evacHumans = val;
           changedEvt();
       }
   } // setEvacHumans

	public boolean getEvacHumans()
   {   return d_evacHumans;
   } // getEvacHumans

	/**
	 * Compares references, so an equal but distinct UnitDouble still counts as a change and fires
	 * an event.
	 */
	public void setEvacZOffset(UnitDouble val)
   {   if (d_evacZOffset != val)
       {   d_evacZOffset = val;
           changedEvt();
       }
   } // setEvacZOffset

	public UnitDouble getEvacZOffset()
   {   return d_evacZOffset;
   } // getEvacZOffset

	/**
	 * Reads each width in its own unit and returns the smallest; an empty array yields
	 * Double.MAX_VALUE.
	 */
	private double getMinSpace(UnitDouble[] a)
	{	double min = Double.MAX_VALUE;
		for(int i = 0; i < a.length; ++i)
			min = Math.min(min, a[i].getValue(a[i].getUnit()));
		return min;
	}

	@Override
    public Object clone()
	{	try
		{	Grid result = (Grid)super.clone();
			result.imprint(this);
			return result;
		}
		catch(Throwable e)
		{	throw rethrow(e);
		}
	}

    /**
     * The returned task snapshots this grid's state when the task is created, not when it is run.
     */
    public Task taskImprint(Grid gotham) { return new ImprintGridTask(this, gotham); }

    /**
     * Copies gotham's state into this grid between pauseUpdates and resumeUpdates, then fires a
     * single changedEvt. The division arrays and the vent list become new containers holding the
     * same elements, while corner points, color and offset are shared references. gotham must be a
     * different grid and must have at least one x width.
     */
    public void imprint(Grid gotham)
	{	assert this != gotham;
		pauseUpdates(false);
		d_fyi = gotham.d_fyi;
		taskSetName(gotham.getName()).run();
		d_minPoint = gotham.d_minPoint;
		d_maxPoint = gotham.d_maxPoint;
		d_x = new UnitDouble[gotham.d_x.length];
		for(int i = 0; i < gotham.d_x.length; ++i)
			d_x[i] = gotham.d_x[i];
		d_y = new UnitDouble[gotham.d_y.length];
		for(int i = 0; i < gotham.d_y.length; ++i)
			d_y[i] = gotham.d_y[i];
		d_z = new UnitDouble[gotham.d_z.length];
		for(int i = 0; i < gotham.d_z.length; ++i)
			d_z[i] = gotham.d_z[i];
		if(gotham.d_attachedVents != null)
		{	d_attachedVents = new ArrayList<Vent>(gotham.d_attachedVents.size());
			for(Vent vent : gotham.d_attachedVents)
			{	d_attachedVents.add(vent);
			}
		}
		else
			d_attachedVents = null;
		d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
		d_color = gotham.d_color;
		d_syncTimeStep = gotham.d_syncTimeStep;
		d_evacuation = gotham.d_evacuation;
		d_evacHumans = gotham.d_evacHumans;
		d_evacZOffset = gotham.d_evacZOffset;
		resumeUpdates();
		changedEvt();
	}

	public UnitDouble getMinXYDim() { return d_minxyDim; }

	/**
	 * Two grids match when their division arrays agree element by element and their name, color,
	 * time-step sync, corners and vent lists agree. The length check comes first so that the loops
	 * never index past the shorter array.
	 */
	@Override
    public boolean equals(Object obj)
	{	if(!(obj instanceof Grid))
			return false;
		else
		{	Grid grid = (Grid)obj;
			if(d_x.length != grid.d_x.length ||
			   d_y.length != grid.d_y.length ||
			   d_z.length != grid.d_z.length)
				return false;
			for(int i = 0; i < d_x.length; ++i)
			{	if(!d_x[i].equals(grid.d_x[i]))
					return false;}
			for(int i = 0; i < d_y.length; ++i)
			{	if(!d_y[i].equals(grid.d_y[i]))
					return false;}
			for(int i = 0; i < d_z.length; ++i)
			{	if(!d_z[i].equals(grid.d_z[i]))
					return false;}
			return getName().equals(grid.getName()) &&
				   (d_color == null ? grid.d_color == null : d_color.equals(grid.d_color)) &&
				   (d_syncTimeStep == grid.d_syncTimeStep) &&
				   (d_minPoint == null ? grid.d_minPoint == null : d_minPoint.equals(grid.d_minPoint)) &&
				   (d_maxPoint == null ? grid.d_maxPoint == null : d_maxPoint.equals(grid.d_maxPoint)) &&
				   (d_attachedVents == null ? grid.d_attachedVents == null : d_attachedVents.equals(grid.d_attachedVents));
		}
	}

	/**
	 * Works in metres whatever units min and max carry, and every slot holds the same UnitDouble
	 * instance. For example, 20 cells from 0 to 10 m give twenty widths of 0.5 m, and a cell count
	 * of zero yields an empty array.
	 */
	public static UnitDouble[] makeUniformDivisions(int numCells, UnitDouble min, UnitDouble max)
	{	UnitDouble[] result = new UnitDouble[numCells];
		BaseUnit m = SI.METER;
		double range = max.getValue(m) - min.getValue(m);
		double val = range / numCells;
		Arrays.fill(result, new UnitDouble(val, m));
		return result;
	}

	public UnitPoint3D getMinPoint() { return d_minPoint; }
	public UnitPoint3D getMaxPoint() { return d_maxPoint; }
	public UnitDouble[] getXDivisions() { return d_x; }
	public UnitDouble[] getYDivisions() { return d_y; }
	public UnitDouble[] getZDivisions() { return d_z; }

	/**
	 * Turns widths into grid-line positions with a running sum starting at position0, so the
	 * result has one more entry than there are widths; a start of 0 with widths [0.5,0.5] gives
	 * [0,0.5,1.0].
	 */
	private UnitDouble[] convertDivisionsToPositions(UnitDouble position0, UnitDouble position1, UnitDouble[] division)
	{	UnitDouble[] result = new UnitDouble[division.length + 1];
		result[0] = position0;
		for(int i = 1; i < result.length; ++i)
		{	result[i] = result[i - 1];
			result[i] = result[i].add(division[i - 1]);
		}
		return result;
	}

	public UnitDouble[] getXLinePositions()
	{	return convertDivisionsToPositions(d_minPoint.xu(), d_maxPoint.xu(), d_x);
	}

	public UnitDouble[] getYLinePositions()
	{	return convertDivisionsToPositions(d_minPoint.yu(), d_maxPoint.yu(), d_y);
	}

	public UnitDouble[] getZLinePositions()
	{	return convertDivisionsToPositions(d_minPoint.zu(), d_maxPoint.zu(), d_z);
	}

	/**
	 * Linear search using equals; -1 means the vent is not attached.
	 */
	public int ventIndex(Vent vent)
	{	for(int i = 0; i < d_attachedVents.size(); ++i)
		{	if(vent.equals(d_attachedVents.get(i)))
			{	return i;}
		}
		return -1;
	}

	/**
	 * Refuses a vent already present by equals, so the list holds no duplicates; it fires no
	 * change event.
	 */
	public boolean attachVent(Vent vent)
	{	if(ventIndex(vent) >= 0)
		{	return false;}
		else
		{	d_attachedVents.add(vent);
			return true;
		}
	}

	public boolean detachVent(Vent vent)
	{	int index = ventIndex(vent);
		if(index < 0)
		{	return false;}
		else
		{	d_attachedVents.remove(index);
			return true;
		}
	}

    /**
     * The grid name serves as its identity, in line with the name uniqueness that GridList
     * enforces.
     */
    public String getUniqueID()
	{	return getName();
	}

	// throws any exception from super.clone() without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{	throw (T)thrown;
	}

	//////////////////////////////////////////////////////////////////////
	//////////// PRIVATE DATA ////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////

	///////////////// constants //////////////////////////////////////////
	public static final int FACE_MIN_X = 0;
	/**
	 * Face indices pair min and max for each axis, in x, y, z order.
	 */
	public static final int FACE_MAX_X = 1;
	public static final int FACE_MIN_Y = 2;
	public static final int FACE_MAX_Y = 3;
	public static final int FACE_MIN_Z = 4;
	public static final int FACE_MAX_Z = 5;

	/////////////// MEMBERS //////////////////////////////////////////////
	private UnitPoint3D d_minPoint;
	private UnitPoint3D d_maxPoint;

	private UnitDouble[] d_x;
	private UnitDouble[] d_y;
	private UnitDouble[] d_z;

	private List<Vent> d_attachedVents;

	/**
	 * Smallest x or y cell width, recomputed in setGeom and imprint.
	 */
	private UnitDouble d_minxyDim;

	private String d_fyi;
   private Color d_color;
   private boolean d_syncTimeStep;

   private boolean d_visible;

   private boolean d_evacuation;
   private boolean d_evacHumans;
   private UnitDouble d_evacZOffset;

	/**
	 * Undoable imprint. The constructor copies the target into d_holder when the task is created,
	 * run imprints the new data, and undo imprints the held copy back, so undo restores the state
	 * the target had at creation time.
	 */
	private static class ImprintGridTask
	implements Task
	{
		////////////////////////////////////////////////////////////////////
		//////////// PRIVATE DATA //////////////////////////////////////////
		////////////////////////////////////////////////////////////////////
		private final Grid d_target;
		private final Grid d_newData;
		private final Grid d_holder;

		////////////////////////////////////////////////////////////////////
		//////////// PUBLIC METHODS ////////////////////////////////////////
		////////////////////////////////////////////////////////////////////
		public ImprintGridTask(Grid target, Grid newData)
		{	d_target = target;
			d_newData = newData;
			// new Grid(name) first builds a default grid, and imprint then overwrites it with the
			// target's state.
			d_holder = new Grid(target.getName());
			d_holder.imprint(target);
		}

		@Override
      public boolean canUndo() { return true; }
		@Override
      public void undo() { d_target.imprint(d_holder); }
      public int getEst() { return 0; }
		@Override
      public void run() { d_target.imprint(d_newData); }
	}
}
