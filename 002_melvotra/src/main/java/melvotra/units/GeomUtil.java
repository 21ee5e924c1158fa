/*
 * Point helpers used when transforming boxes: xform applies a 4x4 matrix to a point measured in
 * meters, and rectify sorts two corners per axis into a min corner and a max corner.
 */
package melvotra.units;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

public class GeomUtil
{

  public static UnitPoint3D xform( Matrix4d xf, UnitPoint3D p )
  {
    // The matrix is applied in meters, and the result is converted back so the returned point
    // keeps the input's unit.
    Point3d pMeters = p.getPoint3dValue( SI.METER );

    xf.transform( pMeters );

    Converter unit = SI.METER.getConverterTo( p.getUnit() );

    double q1 = unit.convert( pMeters.x );
    double q2 = unit.convert( pMeters.y );
    double q3 = unit.convert( pMeters.z );

    return new UnitPoint3D( q1, q2, q3, p.getUnit() );
  }

  public static UnitPoint3D[] rectify(UnitPoint3D a, UnitPoint3D b)
  {
    Unit unitA = a.getUnit();
    double a1 = a.x(), a2 = a.y(), a3 = a.z();
    // b is read in a's unit, so both results are in a's unit; for example a=(3,1,5) and b=(2,4,0)
    // give (2,1,0) and (3,4,5).
    double b1 = b.x( unitA ), b2 = b.y( unitA ), b3 = b.z( unitA );

    double x1, y1, z1, x2, y2, z2;

    if( a1 <= b1 )
    {
      x1 = a1;
      x2 = b1;
    }
    else
    {
      x1 = b1;
      x2 = a1;
    }
    if( a2 <= b2 )
    {
      y1 = a2;
      y2 = b2;
    }
    else
    {
      y1 = b2;
      y2 = a2;
    }
    if( a3 <= b3 )
    {
      z1 = a3;
      z2 = b3;
    }
    else
    {
      z1 = b3;
      z2 = a3;
    }

    return new UnitPoint3D[] {
      new UnitPoint3D( x1, y1, z1, unitA ),
      new UnitPoint3D( x2, y2, z2, unitA )
    };
  }

}
