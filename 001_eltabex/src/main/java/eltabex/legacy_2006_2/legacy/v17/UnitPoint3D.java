/*
 * Holds a 3D point or vector as three public, mutable UnitDouble components, each carrying its own
 * unit. Values enter through the constructors or through set with one unit for all three. They
 * leave as vecmath Point3d or Vector3d values read in a unit the caller picks.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * UnitPoint3D contains three UnitDoubles.
 */
public class UnitPoint3D implements Serializable, Cloneable {

    // For Serializability.
    static final long serialVersionUID = 1L;

    public UnitDouble x;
    public UnitDouble y;
    public UnitDouble z;

    /**
     * Leaves all three components null, so clone, equals and both getters throw
     * NullPointerException until they are assigned.
     */
    public UnitPoint3D() {
    }

    public UnitPoint3D(UnitDouble x, UnitDouble y, UnitDouble z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UnitPoint3D(
        double x, double y, double z, Unit unit) {
        this(
            new UnitDouble(x, unit),
            new UnitDouble(y, unit),
            new UnitDouble(z, unit));
    }

    public UnitPoint3D(Tuple3d p, Unit unit) {
        this(new UnitDouble(p.x, unit),
             new UnitDouble(p.y, unit),
             new UnitDouble(p.z, unit));
    }

    public void set(double x, double y, double z, Unit unit) {
        this.x = new UnitDouble(x, unit);
        this.y = new UnitDouble(y, unit);
        this.z = new UnitDouble(z, unit);
    }

    /**
     * Reads each component with getValue(unit) and returns a new Point3d, so changing the result
     * leaves this object alone.
     */
    public Point3d getPoint3dValue(Unit unit) {
        return new Point3d(
            x.getValue(unit),
            y.getValue(unit),
            z.getValue(unit));
    }

    public Vector3d getVector3dValue(Unit unit) {
        return new Vector3d(x.getValue(unit),
                            y.getValue(unit),
                            z.getValue(unit));
    }

    /**
     * Builds the copy from clones of the three components instead of sharing the same UnitDouble
     * objects.
     */
    public Object clone() {
        return new UnitPoint3D((UnitDouble) x.clone(),
                               (UnitDouble) y.clone(),
                               (UnitDouble) z.clone());
    }

    /**
     * True only for another UnitPoint3D whose three components match by UnitDouble.equals; null or
     * any other type gives false.
     */
    public boolean equals(Object o) {
        if ( !(o instanceof UnitPoint3D) )
            return false;

        UnitPoint3D p = (UnitPoint3D) o;
        if (this.x.equals(p.x) &&
            this.y.equals(p.y) && this.z.equals(p.z))
            return true;
        else
            return false;
    }

    public String toString() { return "("+x+","+y+","+z+")"; }

}
