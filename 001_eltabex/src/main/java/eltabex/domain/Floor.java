package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Comparator;

import javax.vecmath.Point3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.texture.ModelImage;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.BGImageXform;
import melvotra.units.UnitDouble;

/** A floor inside the model.
 */
public class Floor extends NamedPyroObject {
	static final long serialVersionUID = 1L;
	/** The bottom of this floor. */
	private UnitDouble d_bottom;
	/** The top of this floor. */
	private UnitDouble d_top;
	/** The image in the background that represents this floor. */
	private ModelImage d_bgImage;
	
	/* OUTPUT VALUES */
	/** The geom lies entirely above or below the floor. */
	public static final int OUTSIDE = 0;
	/** The entire geom lies inside the floor. */
	public static final int INSIDE = 1;
	/** The geom overlaps the floor, but also goes outside the floor. */
	public static final int PART_INSIDE = 2;
	/** The geom lies right on the border between floors. */
	public static final int FLOOR = 3;
	
	public Floor(String theName,double theBottom,double theTop,Unit theUnits,ModelImage theBGImage)
	{ this(theName,new UnitDouble(theBottom,theUnits),new UnitDouble(theTop,theUnits),theBGImage); }
	public Floor(String theName,UnitDouble theBottom,UnitDouble theTop,ModelImage theBgImage)
	{ this.set(theName,theBottom,theTop,theBgImage); }
	
	/** @see eltabex.domain.PyroObject */
	public Object clone()
	{ try { Floor newfloor = (Floor) super.clone();
		    newfloor.d_bottom			= this.d_bottom;
		    newfloor.d_top				= this.d_top;
		    newfloor.d_bgImage			= this.d_bgImage;
		    return newfloor;
		  } catch (Throwable e) { throw Floor.<RuntimeException>sneakyThrow(e); }
	}
	
	/** Rethrows any throwable without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{ throw (T) thrown; }
	
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
	{ in.defaultReadObject();
	}
	
	/* ASSESSORS */
	public UnitDouble getBottom() { return this.d_bottom; }
	public UnitDouble getTop() { return this.d_top; }
	public ModelImage getBgImage() { return this.d_bgImage; }
	
	/* MUTATORS */
	public void set(String theName,
					UnitDouble theBottom,UnitDouble theTop,
					ModelImage theBgImage)
	{ this.pauseUpdates();
	  this.taskSetName(theName).run();
	  // Bounds are only replaced when they differ; theBottom and theTop must not be null.
	  if (!theBottom.equals(this.d_bottom))
		this.d_bottom = theBottom;
	  if (!theTop.equals(this.d_top))
		this.d_top = theTop;
	  // Runs after the bottom has been set, because the image is moved to the new bottom height.
	  this.setBgImage(theBgImage);
	  this.changedEvt();
	  this.resumeUpdates();
	}
	public void setBgImage(ModelImage newBgImage)
	{ this.d_bgImage = newBgImage;
	  if (this.d_bgImage != null) {
		// Reposition it to our floor.
		BGImageXform lwt = this.d_bgImage.getLWTransform();
		// Only the model anchor's z changes, and it is set to the floor bottom in metres; the
		// other transform values are copied over.
		lwt = new BGImageXform(lwt.anchorImage,
							   new Point3d(lwt.anchorModel.x,lwt.anchorModel.y,this.getBottom().getValue(SI.METER)),
							   lwt.aImage,
							   lwt.bImage,
							   lwt.distABModel,
							   lwt.abAngle);
		this.d_bgImage.setLWTransform(lwt);
	  }
	  this.changedEvt();
	}
	
	/* FLOOR STUFF */
	/** Does this geom object lie partially or totally inside this floor? */
	public boolean isInRoom(IGeomSrc g)
	{ int flooroutput = this.whereIs(g);
	  return flooroutput == INSIDE || flooroutput == PART_INSIDE;
	}
	/** Retrieves how this geom interacts with this floor. */
	public int whereIs(IGeomSrc g) { return this.whereIs(g.getGeom().getBoundingBox(new AABox())); }
	public int whereIs(AABox box)
	{ double top = this.d_top.getValue(Geometry.LU);
	  
	  double flooradjustedleastz = box.getMinZ();
	  double flooradjustedmostz = box.getMaxZ();
	  
	  // Checked first: a box whose lowest point sits exactly at the top belongs to the floor
	  // above, so it counts as outside.
	  if (flooradjustedleastz >= top)
		return Floor.OUTSIDE;
	  // Both limits are read in Geometry.LU so that they match the units of the box coordinates.
	  double bottom = this.d_bottom.getValue(Geometry.LU);
	  if (flooradjustedmostz < bottom)
		return Floor.OUTSIDE;
	  // A box ending exactly at the bottom is reported as FLOOR, not INSIDE. With bottom 0 and top
	  // 3, a box from z -1 to 0 gives FLOOR, and a box from -1 to 1 gives PART_INSIDE.
	  if (flooradjustedmostz == bottom)
		return Floor.FLOOR;
	  // A box that spans the whole floor, for example z -1 to 4 against 0 to 3, also counts as
	  // PART_INSIDE.
	  if (flooradjustedmostz > top || flooradjustedleastz < bottom)
		return Floor.PART_INSIDE;
	  return Floor.INSIDE;
	}
	
	public boolean equals(Object that)
	{ if (!(that instanceof Floor)) return false;
	  Floor floor2 = (Floor) that;
	  // The background image may be null; the bounds and the name are assumed to be non-null.
	  return (floor2.d_bgImage == null ? this.d_bgImage == null : floor2.d_bgImage.equals(this.d_bgImage)) &&
		floor2.d_bottom.equals(this.d_bottom) &&
		floor2.d_top.equals(this.d_top) &&
		floor2.getName().equals(this.getName());
	}
	/** Sorts alphabetically. */
	public static void sortByName(Floor[] floors) { Arrays.sort(floors,new CompareName()); }
	/** Sorts by level. */
	public static void sortByLevel(Floor[] floors) { Arrays.sort(floors,new CompareLevel()); }
	static class CompareName implements Comparator<Floor> {
		public int compare(Floor floor1,Floor floor2) {
			// Case is ignored, so "Lobby" and "lobby" count as equal.
			return floor1.getName().compareToIgnoreCase(floor2.getName());
		}
	}
	static class CompareLevel implements Comparator<Floor> {
		public int compare(Floor floor1,Floor floor2) {
			BaseUnit<?> unit = SI.METER;
			// Floors are ordered by bottom height only, so floors that share a bottom compare
			// equal whatever their tops are.
			return Double.compare(floor1.d_bottom.getValue(unit),floor2.d_bottom.getValue(unit)); }
	}
}
