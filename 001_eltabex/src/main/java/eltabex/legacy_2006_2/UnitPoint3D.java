/*
 * Holds a 3D point as three plain doubles plus a single unit that applies to all of them. Getters
 * take a target unit and convert through UnitDouble.convert, skipping the conversion when the
 * units already match. Setters that take a UnitDouble convert the value into the stored unit.
 * fromLegacy builds a point from an older point type whose coordinates each carry their own unit.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.scene3d.Point3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * <p>Overview: This class can be used for geometric calculations.</p>
 *
 */
public class UnitPoint3D implements Serializable, Cloneable {

    static final long serialVersionUID = 1;

    private double x, y, z;
    private Unit d_unit;

    /**
     * The coordinates keep their default value of 0.0 until set is called.
     */
    public UnitPoint3D(Unit u) {
        this.d_unit = u;
    }

    public UnitPoint3D(double x, double y, double z, Unit u) {
        set(x, y, z, u);
    }

    /**
     * Only the first three entries are read; extra entries are ignored.
     */
    public UnitPoint3D(double[] data, Unit u) {
        assert(data.length >= 3);
        this.x = data[0];
        this.y = data[1];
        this.z = data[2];
        this.d_unit = u;
    }

    public UnitPoint3D(Point3D p3d, Unit u) {
        set(p3d.x, p3d.y, p3d.z, u);
    }

    public UnitPoint3D(Tuple3d t3d, Unit u) {
        set(t3d.x, t3d.y, t3d.z, u);
    }

    public void set(double x, double y, double z, Unit u) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.d_unit = u;
    }

    /**
     * The first non-null unit among x, y and z becomes the unit of the new point, with SI.METER as
     * the fallback. All three values are then converted into that one unit.
     */
    public static UnitPoint3D fromLegacy(eltabex.legacy_2006_2.legacy.v17.UnitPoint3D up3d) {
        Unit unit = up3d.x.getUnit();
        if (unit == null) {
            unit = up3d.y.getUnit();
            if (unit == null) {
                unit = up3d.z.getUnit();
                if (unit == null) {
                    unit = SI.METER;
                }
            }
        }

        // Now pull out the value
        double x = up3d.x.getValue(unit);
        double y = up3d.y.getValue(unit);
        double z = up3d.z.getValue(unit);

        return new UnitPoint3D(x, y, z, unit);
    }

    public Point3D getValue(Unit u) {
        assert(d_unit != null);
        // When the requested unit matches the stored one, the raw values are returned without any
        // conversion.
        if (u.equals(d_unit)) {
            return new Point3D(x, y, z);
        }

        return new Point3D(UnitDouble.convert(x, d_unit, u),
                           UnitDouble.convert(y, d_unit, u),
                           UnitDouble.convert(z, d_unit, u));
    }

    public Point3d getPoint3dValue(Unit u) {
        assert(d_unit != null);
        if (u.equals(d_unit)) {
            return new Point3d(x, y, z);
        }

        return new Point3d(UnitDouble.convert(x, d_unit, u),
                           UnitDouble.convert(y, d_unit, u),
                           UnitDouble.convert(z, d_unit, u));
    }

    public Vector3d getVector3dValue(Unit u) {
        assert(d_unit != null);
        if (u.equals(d_unit)) {
            return new Vector3d(x, y, z);
        }

        return new Vector3d(UnitDouble.convert(x, d_unit, u),
                           UnitDouble.convert(y, d_unit, u),
                           UnitDouble.convert(z, d_unit, u));
    }

    public void getData(double[] out_data, Unit u) {
        assert(out_data.length >= 3);
        out_data[0] = x(u);
        out_data[1] = y(u);
        out_data[2] = z(u);
    }

    public Object clone() {
        try {
            // A field-by-field copy is enough here: the doubles are copied by value and the Unit
            // reference is shared, so changing the clone's coordinates never touches the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected to run.
            assert(false);
            return null;
        }
    }

    /**
     * Each call builds a new UnitDouble, so changing the returned object does not change the
     * point.
     */
    public UnitDouble xu() { return new UnitDouble(x, d_unit); }
    public UnitDouble yu() { return new UnitDouble(y, d_unit); }
    public UnitDouble zu() { return new UnitDouble(z, d_unit); }

    public double x(Unit u) { return UnitDouble.convert(x, d_unit, u); }
    public double y(Unit u) { return UnitDouble.convert(y, d_unit, u); }
    public double z(Unit u) { return UnitDouble.convert(z, d_unit, u); }

    /**
     * The incoming value is converted into the point's current unit before it is stored.
     */
    public void setX(UnitDouble ud) { this.x = ud.getValue(d_unit); }
    public void setY(UnitDouble ud) { this.y = ud.getValue(d_unit); }
    public void setZ(UnitDouble ud) { this.z = ud.getValue(d_unit); }

    /**
     * Returns the raw number in the stored unit, with no conversion.
     */
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Unit getUnit() {
        return d_unit;
    }

    /**
     * Replaces the unit without converting the numbers. For example, x = 2 in metres becomes x = 2
     * in centimetres after setUnit(centimetres).
     */
    public void setUnit(Unit u) {
        d_unit = u;
    }

    /**
     * p's coordinates are converted into this point's unit before they are added, so points in
     * mixed units still sum correctly; p itself is not changed.
     */
    public void add(UnitPoint3D p) {
        x += p.x(d_unit);
        y += p.y(d_unit);
        z += p.z(d_unit);
    }

    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof UnitPoint3D)) { return false; }
        UnitPoint3D p = (UnitPoint3D) o;
        // With equal units, the doubles are compared exactly. With different units, the comparison
        // is left to UnitDouble.equals on freshly built values.
        if (d_unit.equals(p.d_unit)) {
            return this.x == p.x && this.y == p.y && this.z == p.z;
        } else {
            return this.xu().equals(p.xu()) && this.yu().equals(p.yu()) && this.zu().equals(p.zu());
        }
    }

    public String toString() {
        // Prints the stored numbers in their own unit, for example "(1.0,2.0,3.0) m".
        return "(" + x + "," + y + "," + z + ") " + d_unit;
    }
}
