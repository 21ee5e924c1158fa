package eltabex.domain.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.rasterization.FaceProps;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.domain.rasterization.ObstFragGenerator;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.Geometry;
import eltabex.geom.IPyroDisplayProps;
import eltabex.geom.TexCoordGenerator;
import eltabex.util.LWArray;
import eltabex.util.Util;

import melvotra.geometry.AABox;
import melvotra.geometry.nmt.BooleanOp;
import melvotra.geometry.nmt.EdgeUse;
import melvotra.geometry.nmt.Face;
import melvotra.geometry.nmt.FaceLoop;
import melvotra.geometry.nmt.Model;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.FlattenedProps;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.ITexCoordGenerator;
import melvotra.scene3d.geom.UniformProps;
import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.IObjectFilter;
import melvotra.util.Pair;
import melvotra.util.Task;
import melvotra.util.theUtil;

/** Represents an Obstruction, which corresponds to either a solid volume, or
 * to shell prims that are assumed to have no width. */
public class Obstruction extends AFDSObject implements IObstruction {
	static final long serialVersionUID = 1L;

	/** Default flags for an Obstruction. */
	private static final int DEF_FLAGS = -2147483556;

	/** The geometry. */
	private IGeom d_geom;

	/** The surfaces on this obstruction.  Either one surface per Prim, or one
	 * surface for the entire geometry. */
	private Object d_surfaces;

	/** The texture mapping origin to use with this Obstruction's surfaces. */
	private TexOrigin d_texOrigin;

	/** The bulk density, or null if none is set. */
	private UnitDouble d_bulkDensity;

	/** Filters Surfaces that should not be listed in Obstruction pick lists. */
	private static final IObjectFilter<Surface> s_surfFilter =
			new IObjectFilter<Surface>() {
		@Override
		public boolean shouldFilter(final Surface obj) {
			return
				obj.getName().equals("OPEN") ||
				obj.getName().equals("MIRROR") ||
				obj.getName().equals("HVAC");
		}
	};

	/** Creates a new Obstruction. */
	public Obstruction(final String name, final IGeom geom,
			final Surface[] surfaces)
	{
		super(name);
		// Geometry is optimized against the shared point pool whenever it is stored, here and in
		// setGeom.
		d_geom = geom.optimize(Geometry.P3D_POOL);
		d_surfaces = LWArray.newArray(surfaces);
		d_texOrigin = TexOrigin.defaultWorld();
		d_bulkDensity = null;
		// Options 4, 8 and 64 (92) are turned on by default.
		setOptions(92, true);
	}

	@Override
	public Object clone() {
		final Obstruction out = (Obstruction)super.clone();
		// The surfaces holder is rebuilt for the clone so that the copy does not share it with the
		// original.
		out.d_surfaces = LWArray.newArray(getSurfaces());
		return out;
	}

	@Override
	public UnitDouble getBulkDensity() {
		return d_bulkDensity;
	}

	@Override
	public void setBulkDensity(final UnitDouble d) {
		// An unchanged value raises no change event; null is allowed and means no bulk density.
		if (theUtil.equal(d, d_bulkDensity))
			return;

		d_bulkDensity = d;
		changedEvt();
	}

	private static int filterOptions(final int options) {
		// Only the low seven bits are exposed as options, so higher flag bits used by the base
		// class cannot be read or changed through the option methods.
		return options & 0x7f;
	}

	@Override
	public void setOptions(final int options, final boolean value) {
		setFlags(filterOptions(options), value);
	}

	@Override
	public boolean getOptions(final int options) {
		return testFlags(filterOptions(options));
	}

	@Override
	public int getSetOptions() {
		return filterOptions(super.getSetFlags());
	}

	@Override
	public TexOrigin getTextureOrigin() {
		return d_texOrigin;
	}

	@Override
	public void setTextureOrigin(final TexOrigin origin) {
		if (d_texOrigin.equals(origin))
			return;

		d_texOrigin = origin;
		changedEvt();
	}

	@Override
	public int getNumFaces() {
		return LWArray.size(d_surfaces);
	}

	@Override
	public IFDSObjProps getFragGenerator() {
		return new FragGen();
	}

	/** Returns the DisplayGeom responsible for displaying this Obstruction.
	 * @param props display properties, or null to use defaults */
	@Override
	public DisplayGeom getDisplayGeom(final IDisplayProps props) {
		// Generate the base geometry...
		DisplayGeom out = constructBaseGeom(
				(props instanceof IPyroDisplayProps) ?
						(IPyroDisplayProps)props : null);

		// If drawing the outline, convert the base geometry to an outline...
		if (getOptions(32))
			out = GeomUtil.convertToOutline(out);

		return out;
	}

	/** @return DisplayGeom for drawing the Obstruction, including holes
	 * (Obstructions that intersect with this Obstruction and whose cut holes
	 * property is enabled), if necessary.
	 * @param props display properties, or null if defaults should be used */
	private DisplayGeom constructBaseGeom(final IPyroDisplayProps props) {
		// Get properties to sync up with the geoms...
		final IPropsSrc props2 = getDisplayProps();

		// Generate texture coordinates...
		final TexCoordGenerator tcGen =
				new TexCoordGenerator(d_geom, d_texOrigin);

		// Construct holes, if necessary...
		final PyroMod domain = getDomain();
		// Holes are cut only when the option bit 4 is set on this obstruction and the display
		// props do not turn off hole cutting; null props count as allowing it.
		if (domain != null && getOptions(4) &&
				(props == null || props.getCutHoles()))
		{
			// Get holes...
			final Collection<? extends IGeomSrc> holes =
					domain.getGeomProx().getNearObjs(this);
			if (!holes.isEmpty()) {
				// Get flat geometry list...
				final List<IGeom> geoms =
						melvotra.geometry.objs.GeomUtil.flatten(d_geom);

				// Get props to use for edges cut by hole prims, if necessary...
				IPrimProps holeEdges;
				// With uniform props the hole edges use this obstruction's own look; otherwise
				// they fall back to the "INERT" surface with no color.
				if (props2 instanceof UniformProps)
					holeEdges = props2.get(0);
				else {
					final Surface surf = domain.getSurfaceMgr().get(
							(Object)"INERT");
					holeEdges = new IPrimProps.Face(null, surf, false);
				}

				// Flatten the hole geometries...
				final List<IGeom> holeGeoms =
					new ArrayList<IGeom>(holes.size());
				for (final IGeomSrc holeObj : holes)
					if (holeObj instanceof IHole)
						melvotra.geometry.objs.GeomUtil.flatten(
								holeObj.getGeom(), holeGeoms);

				// Subtract holes, and return result if successful...
				final DisplayGeom res = subtractHoles(tcGen, geoms, props2,
						holeGeoms, holeEdges);
				// A null result falls through to the unholed geometry below.
				if (res != null)
					return res;
			}
		}

		// Failure: return base geometry with no holes...
		return new DisplayGeom(d_geom, tcGen, props2);
	}

	/** Recursively converts 'geom' and the children of groups to thunderhead
	 * models.
	 * @param indices maps properties to prim indexes
	 * @param props the properties from which color/surface data is read
	 * @param faceIx face index within props of where 'geom' starts, this allows
	 * 	this procedure to handle coherent props from multiple IGeoms
	 * @param models list in which recursively resolved models and whether they
	 * 	are volume (true) or shell (false) is stored to */
	private static void toModels(final IGeom geom,
			final Map<IPrimProps, Integer> indices,
			final IPropsSrc props, final int faceIx,
			final List<Pair<Model, Boolean>> models)
	{
		// Convert groups to their subcomponents...
		int curIx = faceIx;
		if (geom instanceof GeomGroup) {
			for (final IGeom child :
					(List<IGeom>)(List)((GeomGroup)geom).children) {
				toModels(child, indices, props, curIx, models);
				// Children are laid out one after another in 'props', so each child's first face
				// index is the previous one plus the previous child's face count. For example,
				// with children of 6 and 4 faces the second child starts at faceIx+6.
				curIx += child.getNumPrims(1);
			}
		}

		// Convert the shell/volume to a model...
		else {
			final Model model =
					toModel(geom, indices, props, faceIx);
			models.add(new Pair<Model, Boolean>(model, !geom.isShell()));
		}
	}

	/** Converts a single shell/volume to a melvotra model.
	 * @param indices maps properties to prim indexes
	 * @param props the properties from which color/surface data is read
	 * @param faceIx face index within props of where 'geom' starts, this allows
	 * 	this procedure to handle coherent props from multiple IGeoms */
	private static Model toModel(final IGeom geom,
			final Map<IPrimProps, Integer> indices, final IPropsSrc props,
			final int faceIx)
	{
		// Add each face to the model...
		final Model out = new Model();
		final List<IGeom> faces = melvotra.geometry.objs.GeomUtil.explode(
				geom, new Class[] { IFace.class });
		for (int i = 0; i < faces.size(); i++) {
			final IFace face = (IFace)faces.get(i);

			// Get the face's properties and index...
			final IPrimProps prim = props.get(faceIx+i);
			// Equal props share one index, so indices run from 0 to indices.size()-1 with no gaps;
			// 'propsA' relies on this when it is sized from indices.size().
			Integer propInt = indices.get(prim);
			if (propInt == null) {
				propInt = indices.size();
				indices.put(prim, propInt);
			}

			// Get polygons that make up the face...
			final List<IPolygon> polys = GeomUtil.toPolys(face,
					0.1, true);

			// Add the face...
			for (final IPolygon poly : polys) {
				final Point3d[] verts =
						PolyUtil.getAllVerts(poly);
				out.addPolygonFace(propInt, PolyUtil.getPlane(poly),
						verts);
			}
		}

		return out;
	}

	/** Returns new IGeoms and IPrimProps which represent geometry 'geoms' with
	 * holes 'holes' subtracted from it.  The face index into 'props' starts at
	 * zero and is advanced for each geometry in 'geoms'.
	 * @return DisplayGeom representing geoms with holes subtracted */
	private static DisplayGeom subtractHoles(
			final ITexCoordGenerator tcGen, final List<IGeom> geoms,
			final IPropsSrc props, final List<IGeom> holes,
			final IPrimProps defHoleProps)
	{
		// Subtract holes from each geometry...
		final List<IPrimProps> outPropsL = new ArrayList<IPrimProps>();
		final List<IGeom> outGeomsL = new ArrayList<IGeom>();
		int faceIx = 0;
		for (final IGeom geom : geoms) {
			subtractHoles(geom, holes, props, faceIx, defHoleProps, outGeomsL,
					outPropsL);
			// The face index is advanced per flattened geometry so it stays aligned with 'props',
			// which covers every face of d_geom in order.
			faceIx += geom.getNumPrims(1);
		}

		// Return resulting DisplayGeom...
		final GeomGroup group = new GeomGroup(outGeomsL);
		final IPrimProps[] outProps = (new IPrimProps[outPropsL.size()]);
		for (int i = 0; i < outProps.length; i++)
			outProps[i] = outPropsL.get(i);
		return new DisplayGeom(group, tcGen, outProps);
	}

	/** Adds to 'outGeoms' and 'outProps' the new IGeoms and IPrimProps which
	 * represent 'geom' with holes 'holes' subtracted from it, through
	 * thunderhead's boolean operator.  'faceIx' should be the index of the
	 * first face corresponding to 'geom' in 'props'.  'defHoleProps'
	 * are the default properties to use for holes. */
	private static void subtractHoles(final IGeom geom,
			final List<IGeom> holes, final IPropsSrc props, final int faceIx,
			final IPrimProps defHoleProps,
			final List<IGeom> outGeoms, final List<IPrimProps> outProps)
	{
		// Convert 'geom' to a thunderhead model...
		final Map<IPrimProps, Integer> indices =
				new HashMap<IPrimProps, Integer>();
		boolean modified = false;
		Model model = null;
		AABox bounds = geom.getBoundingBox(new AABox());
		for (final IGeom holeGeom : holes) {
			// If the hole does not intersect with the face, skip it...

			if (bounds.test(holeGeom.getBoundingBox(new AABox())) ==
					Containment.OUTSIDE)
				continue;

			// Convert the model, if necessary...
			if (model == null)
				model = toModel(geom, indices, props, faceIx);

			// Subtract the hole...
			final boolean modelClosedVolume =
					!geom.isShell() && (model.getFaces().size() >= 4);
			// Hole faces share the 'indices' map with the obstruction, so new faces exposed by the
			// cut get their own property index pointing at 'defHoleProps'.
			final Model holeModel = toModel(holeGeom, indices,
					new UniformProps(defHoleProps), 0);
			final boolean holeModelClosedVolume = !holeGeom.isShell() &&
					(holeModel.getFaces().size() >= 4);
			final Model newModel = BooleanOp.subtract(
					model, modelClosedVolume, holeModel, holeModelClosedVolume);

			// If the model was modified, keep the new model...
			if (newModel != model && newModel != null) {
				model = newModel;
				// The bounds shrink to the cut model, so later holes are tested against what
				// remains rather than the original geometry.
				bounds = model.getBoundingBox();
				modified = true;
			}
		}

		// If the model was not modified, add the original geom...
		if (!modified) {
			// Add the geom...
			outGeoms.add(geom);

			// Add the props...
			final int numFaces = geom.getNumPrims(1);
			for (int i = 0; i < numFaces; i++)
				outProps.add(props.get(i+faceIx));
		}

		// If the model was modified, add the faces of the new model...
		else {
			assert model != null;

			// Convert model props to a list...
			final IPrimProps[] propsA = new IPrimProps[indices.size()];
			for (final Map.Entry<IPrimProps, Integer> entry :
					indices.entrySet())
			{
				final IPrimProps key = entry.getKey();
				// Cut faces are no longer part of a closed surface, so back-face culling is
				// switched off; otherwise faces seen through a hole would vanish.
				propsA[entry.getValue()] =
						key.getCullFace() ? new IPrimProps.Face(
								key.getColor(), key.getMaterial(), false) : key;
			}

			// Convert the model to faces...
			for (final Face f : (Collection<Face>)(Collection)model.getFaces()) {
				// Extract loop vertices...
				final Point3d[][] verts = new Point3d[f.edgeLoops.size()][];
				for (int i2 = 0; i2 < f.edgeLoops.size(); i2++) {
					final FaceLoop loop = f.edgeLoops.get(i2);
					final Point3d[] loopVerts =
							new Point3d[loop.edges.size()];
					for (int j2 = 0; j2 < loop.edges.size(); j2++)
						loopVerts[j2] =
								loop.edges.get(j2).v1().loc;
					verts[i2] = loopVerts;
				}

				// Add props...
				final IPrimProps fProps = propsA[f.groups[0]];
				outProps.add(fProps);

				// Add the face...
				outGeoms.add(
						PolyUtil.newPoly(verts));
			}
		}
	}

	@Override
	public IGeom getGeom() {
		return d_geom;
	}

	@Override
	public void setGeom(final IGeom geom) {
		if (d_geom == geom)
			return;

		assert geom.getNumPrims(6) == 0 :
			"Geometry assigned to an obstruction should contain only faces." ;
		d_geom = geom.optimize(Geometry.P3D_POOL);
		changedEvt();
	}

	@Override
	public void setSurfaces(final Surface[] surfs) {
		// There is either one surface for the whole geometry or exactly one per face.
		assert surfs.length == 1 || surfs.length == d_geom.getNumPrims(1);
		d_surfaces = LWArray.newArray(surfs);
		changedEvt();
	}

	@Override
	public Surface[] getSurfaces() {
		return LWArray.toArray(d_surfaces, Surface.class);
	}

	/** Gets the properties for each face in this obstruction. */
	public IPropsSrc getDisplayProps() {
		// Get surfaces and colors...
		final Surface[] surfs = getSurfaces();
		final Color[] colors = getColors();

		// Check if there's only one face...
		final boolean cullFace =  GeomUtil.isCullGeom(d_geom);
		// A single surface and a single color gives uniform props; otherwise each face gets its
		// own entry, and a one-element array is repeated for every face.
		if (surfs.length == 1 && colors.length == 1) {
			final IPrimProps res = new IPrimProps.Face(
					colors[0], surfs[0], cullFace);
			return new UniformProps(res);
		}

		// Create a list, replicating if necessary...
		final IPrimProps[] out = new IPrimProps[Math.max(surfs.length,
				colors.length)];
		for (int i = 0; i < out.length; i++) {
			final Surface surf = (surfs.length == 1) ? surfs[0] :
					surfs[i];
			final Color color = (colors.length == 1) ? colors[0] :
					colors[i];
			out[i] = new IPrimProps.Face(color, surf, cullFace);
		}

		return new FlattenedProps(out);
	}

	@Override
	public IObjectFilter<Surface> getSurfFilter() {
		return s_surfFilter;
	}

	/** @return which Surfaces should be filtered from listings. */
	public static IObjectFilter<Surface> getSurfaceFilter() {
		return s_surfFilter;
	}

	@Override
	public boolean takeDepSnapshot(final DepSnapshot inout) {
		// The non-short-circuit '|' makes sure the surfaces are always added, even when the base
		// class already reported a change.
		return super.takeDepSnapshot(inout) |
				inout.add(this, getSurfaces());
	}

	//-------------------------------------------------------------------------
	//region Overrides of AFDSObject

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(
			final T dep, final Set<T> out)
	{
		if (dep instanceof Surface)
			Util.removeAllNotOfType(out, Surface.class, true);
		else
			super.removeInvalidReplacements(dep, out);
	}

	@Override
	public Task taskReplaceDep(final IPyroObject dep,
			final IPyroObject replacement)
	{
		if (!(dep instanceof Surface))
			return super.taskReplaceDep(dep, replacement);

		// Replace the surface with a different one...
		return new AUndoableTask() {

			// Stores the indexes of 'dep' within the surfaces array
			private int[] d_ixes = null;

			@Override
			public void undo() {
				setCurrentSurface((Surface)dep);
				// The indexes are cleared after undo, so the next run searches the surfaces again.
				d_ixes = null;
			}

			@Override
			public void run() {
				// Find the indexes of 'dep' in the current props...
				if (d_ixes == null) {
					final ArrayList<Integer> ixes =
							new ArrayList<Integer>();
					final Surface[] surfs = getSurfaces();
					for (int i = 0; i < surfs.length; i++)
						if (surfs[i] == dep)
							ixes.add(i);
					d_ixes = theUtil.toIntArray(ixes);
				}

				// Set the BC to use 'replacement' at the matching indexes...
				setCurrentSurface((Surface)replacement);
			}

			private void setCurrentSurface(final Surface surf) {
				// A copy is changed and passed to setSurfaces so that the change event fires.
				final Surface[] newSurfs = getSurfaces().clone();
				for (int i = 0; i < d_ixes.length; i++)
					newSurfs[d_ixes[i]] = surf;
				setSurfaces(newSurfs);
			}
		};
	}

	//endregion -------------------------------------------------------------------------


	/** Provides per-face properties and fragment generators for rasterizing
	 * this Obstruction. */
	private class FragGen implements IFDSObjProps {
		public FragGen() {}

		@Override
		public IFragGenerator getFragGenerator(
				final RasterizationOptions options)
		{
			return new ObstFragGenerator(Obstruction.this, options);
		}

		@Override
		public FaceProps getFace(final int faceIx) {
			// Get the surface for the face...
			final Surface[] surfs = getSurfaces();
			// A single surface or color applies to every face; otherwise 'faceIx' indexes the
			// per-face array and must be within range.
			final Surface surf = (surfs.length > 1) ?
					surfs[faceIx] : surfs[0];

			// Get the color for the face...
			final Color[] colors = getColors();
			final Color color = (colors.length == 1) ?
					colors[0] : colors[faceIx];

			// Return the result...
			return new FaceProps(surf, color);
		}

		@Override
		public boolean thickenEnabled() {
			return getOptions(1);
		}
	}
}
