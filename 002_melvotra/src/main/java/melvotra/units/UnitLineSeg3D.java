/*
 * Stores a 3D line segment as six raw coordinates plus one length unit, and converts only on
 * demand. The getP1, getP2 and getValue methods that take a unit build fresh vecmath objects
 * through a converter from the stored unit. The no-argument getP1 and getP2 wrap the raw numbers
 * as UnitPoint3D. transform, equals and hashCode go through those UnitPoint3D endpoints, and
 * getBounds adds both converted endpoints to an AABox.
 */
package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;
import melvotra.geometry.LineSeg3D;

/**
 * Immutable.
 */
public class UnitLineSeg3D implements Serializable, Cloneable
{
    static final long serialVersionUID = 1;

    /**
     * Coordinates are kept in the stored unit and are not converted at construction.
     */
    public final double p1x, p1y, p1z;
    public final double p2x, p2y, p2z;
    public final Unit unit;
    
    public UnitLineSeg3D(double p1x, double p1y, double p1z, double p2x, double p2y, double p2z, Unit unit) {
        super();
        this.p1x = p1x;
        this.p1y = p1y;
        this.p1z = p1z;
        this.p2x = p2x;
        this.p2y = p2y;
        this.p2z = p2z;
        this.unit = unit;
    }
    
    public UnitLineSeg3D(Point3d p1, Point3d p2, Unit unit) {
        this(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, unit);
    }
    
    public UnitLineSeg3D(UnitPoint3D p1, UnitPoint3D p2) {
        // Both endpoints are expressed in p1's unit, so the segment takes p1's unit even when p2
        // was given in another.
        this(p1.getPoint3dValue(p1.getUnit()), p2.getPoint3dValue(p1.getUnit()), p1.getUnit());
    }
    
    public UnitLineSeg3D(LineSeg3D seg, Unit unit) {
        this(seg.getP1(), seg.getP2(), unit);
    }
    
    public Point3d getP1(Unit unit) {
        final Converter conv = this.unit.getConverterTo(unit);
        return new Point3d(conv.convert(p1x), conv.convert(p1y), conv.convert(p1z));
    }
    
    public Point3d getP2(Unit unit) {
        final Converter conv = this.unit.getConverterTo(unit);
        return new Point3d(conv.convert(p2x), conv.convert(p2y), conv.convert(p2z));
    }

    public UnitPoint3D getP1() {
        return new UnitPoint3D(p1x, p1y, p1z, unit);
    }
    
    public UnitPoint3D getP2() {
        return new UnitPoint3D(p2x, p2y, p2z, unit);
    }

    public LineSeg3D getValue(final Unit unit) {
        final Converter conv = this.unit.getConverterTo(unit);
        return new LineSeg3D(new Point3d(conv.convert(p1x), conv.convert(p1y), conv.convert(p1z)),
            new Point3d(conv.convert(p2x), conv.convert(p2y), conv.convert(p2z)));
    }

    /**
     * Each endpoint is transformed separately through GeomUtil.xform, and the new segment takes
     * its unit from the transformed first endpoint.
     */
    public UnitLineSeg3D transform(Matrix4d mat) {
        final UnitPoint3D np1 = GeomUtil.xform(mat, getP1());
        final UnitPoint3D np2 = GeomUtil.xform(mat, getP2());
        return new UnitLineSeg3D(np1, np2);
    }
    
    @Override
    public Object clone() {
        try {
            // This class implements Cloneable, so super.clone() returns a shallow copy here.
            return (UnitLineSeg3D)super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnitLineSeg3D))
            return false;
        final UnitLineSeg3D ulseg = (UnitLineSeg3D)o;
        // Endpoint order matters: P1 is compared with P1 and P2 with P2, so a reversed segment is
        // not equal.
        return getP1().equals(ulseg.getP1()) && getP2().equals(ulseg.getP2());
    }

    @Override
    public int hashCode() {
        // Depends only on getP1 and getP2, the same values equals compares, so equal segments hash
        // alike.
        return -2089245877 + getP1().hashCode() + getP2().hashCode(); 
    }

    /**
     * Bounds are computed and returned in meters, whatever unit the segment stores.
     */
    public UnitAABox getBounds() {
        AABox b = new AABox();
        getBounds(b, SI.METER);
        return new UnitAABox(b, SI.METER);
    }
    
    public void getBounds(AABox b, Unit unit) {
        // Both endpoints are converted into the requested unit before they reach the box.
        b.add(getP1(unit), getP2(unit));
    }
    
    
}
