package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;

/**
 * A 3D point whose coordinates share one unit.
 */
public class UnitPoint3D implements Serializable, Cloneable
{
    static final long serialVersionUID = 1;

    private final double x, y, z;
    private final Unit d_unit;

    public UnitPoint3D(double x, double y, double z, Unit u)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.d_unit = u;
    }

    public UnitPoint3D(double[] data, Unit u)
    {
        // Only the first three entries are read; a shorter array throws.
        this(data[0], data[1], data[2], u);
    }

    public UnitPoint3D(Tuple3d t3d, Unit u)
    {
        this(t3d.x, t3d.y, t3d.z, u);
    }

    /**
     * Takes the unit of x; y and z are converted into it.
     */
    public UnitPoint3D(UnitDouble x, UnitDouble y, UnitDouble z)
    {
        // The result is in x's unit. For example, x = 1 m and y = 50 cm give y = 0.5 m.
        this(x.getValueNoUnit(), y.getValue(x.getUnit()), z.getValue(x.getUnit()), x.getUnit());
    }

    /**
     * From the array's first three values, as the three-value constructor.
     */
    public UnitPoint3D(UnitDouble[] xyz)
    {
        this(xyz[0], xyz[1], xyz[2]);
    }

    public Point3d getValue(Unit u)
    {
        return getPoint3dValue(u);
    }

    public Point3d getPoint3dValue(Unit u)
    {
        return new Point3d(x(u), y(u), z(u));
    }

    public Vector3d getVector3dValue(Unit u)
    {
        return new Vector3d(x(u), y(u), z(u));
    }

    public UnitDouble xu() { return new UnitDouble(x, d_unit); }
    public UnitDouble yu() { return new UnitDouble(y, d_unit); }
    public UnitDouble zu() { return new UnitDouble(z, d_unit); }

    /**
     * Converted from the stored unit into u; x() returns the raw stored value instead.
     */
    public double x(Unit u) { return UnitDouble.convert(x, d_unit, u); }
    public double y(Unit u) { return UnitDouble.convert(y, d_unit, u); }
    public double z(Unit u) { return UnitDouble.convert(z, d_unit, u); }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Unit getUnit()
    {
        return d_unit;
    }

    /**
     * The sum, in this point's unit.
     */
    public UnitPoint3D add(UnitPoint3D p)
    {
        // p is converted into this point's unit: (1,0,0) m plus (50,0,0) cm gives (1.5,0,0) m.
        return new UnitPoint3D(x + p.x(d_unit), y + p.y(d_unit), z + p.z(d_unit), d_unit);
    }

    /**
     * Grows the box to hold this point, taken in unit u.
     */
    public void add(AABox box, Unit u)
    {
        box.add(getPoint3dValue(u));
    }

    @Override
    public Object clone()
    {
        try
        {
            // All fields are final, so the shallow copy from Object.clone is enough.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    /**
     * With equal units the coordinates are compared exactly; otherwise through UnitDouble, so 1 m
     * and 100 cm are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof UnitPoint3D)) return false;
        UnitPoint3D p = (UnitPoint3D) o;
        // Same unit: compared exactly, with no rounding from conversion.
        if (d_unit.equals(p.d_unit))
            return x == p.x && y == p.y && z == p.z;
        // Different units: each coordinate is compared through UnitDouble.equals.
        return xu().equals(p.xu()) && yu().equals(p.yu()) && zu().equals(p.zu());
    }

    /**
     * Hashes the coordinates in the system unit, so points that are equal hash the same.
     */
    @Override
    public int hashCode()
    {
        // Each coordinate is hashed through UnitDouble with its unit. They are combined with the
        // usual 31 multiplier, so the order of x, y and z matters.
        return (UnitDouble.hashCode(x, d_unit) * 31 + UnitDouble.hashCode(y, d_unit)) * 31
            + UnitDouble.hashCode(z, d_unit);
    }

    @Override
    public String toString()
    {
        return "(" + x + "," + y + "," + z + ") " + d_unit;
    }
}
