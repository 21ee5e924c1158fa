/*
 * Axis-aligned box whose six bounds share one unit, with growth by union, unit conversion of
 * corners and transformation by a 4x4 matrix. Each operation returns a new box; add converts the
 * other box into this box's unit, and transform builds its result by passing corners through
 * GeomUtil.xform and adding them in.
 */
package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;

/** Immutable Axis Aligned Bounding Box */
public class UnitAABox implements Serializable, Cloneable
{
  static final long serialVersionUID = 1L;

  public final double minx, miny, minz, maxx, maxy, maxz;
  public final Unit unit;

  public UnitAABox()
  {
    // Starts inverted in meters, min at Double.MAX_VALUE and max at -Double.MAX_VALUE, so isValid
    // is false and the first add returns the other box's bounds converted to meters.
    this(
      Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
      SI.METER
    );
  }

  public UnitAABox( UnitAABox box )
  {
    this( box.minx, box.miny, box.minz, box.maxx, box.maxy, box.maxz, box.unit );
  }

  public UnitAABox( Point3d boxMin, Point3d boxMax, Unit unit )
  {
		this(boxMin.x, boxMin.y, boxMin.z,
				 boxMax.x, boxMax.y, boxMax.z, unit);
	}

  public UnitAABox(
    double minx, double miny, double minz, double maxx, double maxy, double maxz, Unit unit
  )
  {
    this.minx = minx;
    this.miny = miny;
    this.minz = minz;
    this.maxx = maxx;
    this.maxy = maxy;
    this.maxz = maxz;
    this.unit = unit;
  }

  public UnitAABox( UnitPoint3D boxMin, UnitPoint3D boxMax )
  {
    // boxMax is read in boxMin's unit, so the box takes boxMin's unit.
    this(
      boxMin.getPoint3dValue( boxMin.getUnit() ), boxMax.getPoint3dValue( boxMin.getUnit() ),
      boxMin.getUnit()
    );
  }

  public UnitAABox( AABox box, Unit unit )
  {
    this( box.getMin(), box.getMax(), unit );
  }

  public boolean isValid()
  {
    return minx <= maxx && miny <= maxy && minz <= maxz;
  }

  /** Return the smallest box that encloses input boxes */
  public UnitAABox add( UnitAABox another )
  {
    double ominx, ominy, ominz, omaxx, omaxy, omaxz;

    // The other box's bounds are converted into this box's unit before the per-axis min and max,
    // so the result keeps this unit; for example a box from 0 to 1 m grown by one from 50 to 200
    // cm spans 0 to 2 m.
    ominx = UnitDouble.convert( another.minx, another.unit, unit );
    ominy = UnitDouble.convert( another.miny, another.unit, unit );
    ominz = UnitDouble.convert( another.minz, another.unit, unit );
    omaxx = UnitDouble.convert( another.maxx, another.unit, unit );
    omaxy = UnitDouble.convert( another.maxy, another.unit, unit );
    omaxz = UnitDouble.convert( another.maxz, another.unit, unit );

    return new UnitAABox(
      Math.min( minx, ominx ),
      Math.min( miny, ominy ),
      Math.min( minz, ominz ),
      Math.max( maxx, omaxx ),
      Math.max( maxy, omaxy ),
      Math.max( maxz, omaxz ),
      unit
    );
  }

  public UnitPoint3D getCenter()
  {
    return new UnitPoint3D(
      0.5d * (minx + maxx),
      0.5d * (miny + maxy),
      0.5d * (minz + maxz),
      unit
    );
  }

  public Point3d getMin( Unit unit )
  {
    // The converter runs from this box's unit to the requested one, so the returned Point3d holds
    // plain numbers in that unit.
    Converter conv = this.unit.getConverterTo( unit );
    return new Point3d(
      conv.convert( minx ),
      conv.convert( miny ),
      conv.convert( minz )
    );
  }

  public Point3d getMax( Unit unit )
  {
    Converter conv = this.unit.getConverterTo( unit );
    return new Point3d(
      conv.convert( maxx ),
      conv.convert( maxy ),
      conv.convert( maxz )
    );
  }

  public UnitPoint3D getMin()
  {
    return new UnitPoint3D( minx, miny, minz, unit );
  }

  public UnitPoint3D getMax()
  {
    return new UnitPoint3D( maxx, maxy, maxz, unit );
  }

  public AABox getValue( Unit unit )
  {
    Converter conv = this.unit.getConverterTo( unit );
    return new AABox(
      conv.convert( minx ),
      conv.convert( miny ),
      conv.convert( minz ),
      conv.convert( maxx ),
      conv.convert( maxy ),
      conv.convert( maxz )
    );
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch( CloneNotSupportedException ex )
    {
      assert false;
      return null;
    }
  }

  @Override
  public boolean equals( Object obj )
  {
    if( !(obj instanceof UnitAABox) ) return false;
    UnitAABox another = (UnitAABox) obj;
    // Equality is decided by the min and max corner points alone.
    return
      this.getMin().equals( another.getMin() ) &&
      this.getMax().equals( another.getMax() );
  }

  @Override
  public int hashCode()
  {
    int hash = 947183593;
    hash += getMin().hashCode();
    hash += getMax().hashCode();
    return hash;
  }

  /**
   * All eight corners are transformed. rectify() reorders the min and max corners, since a mirror or
   * negative scale can swap them per axis, and the other six corners are then added in.
   */
  public UnitAABox transform( Matrix4d matrix )
  {
    UnitPoint3D min = getMin();
    UnitPoint3D max = getMax();

    // Corners are transformed in meters and come back in this box's unit.
    min = GeomUtil.xform( matrix, min );
    max = GeomUtil.xform( matrix, max );

    UnitPoint3D[] recti = GeomUtil.rectify( min, max );

    UnitAABox result = new UnitAABox( recti[0], recti[1] );
    // Bit 0 picks x, bit 1 picks y and bit 2 picks z; i runs from 1 to 6 because 0 and 7 are the
    // min and max corners already handled above, so for example i=5 gives (maxx, miny, maxz).
    for( int i = 1; i < 7; i++ )
    {
      UnitPoint3D corner = new UnitPoint3D(
        (i & 1) == 0 ? minx : maxx,
        (i & 2) == 0 ? miny : maxy,
        (i & 4) == 0 ? minz : maxz,
        unit
      );
      UnitPoint3D p = GeomUtil.xform( matrix, corner );
      // Each corner joins as a zero-size box, so add widens the result just enough to enclose it.
      result = result.add( new UnitAABox( p, p ) );
    }
    return result;
  }
}
