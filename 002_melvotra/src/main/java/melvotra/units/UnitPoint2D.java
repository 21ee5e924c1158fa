/*
 * Holds a 2D point as two UnitDouble coordinates, each with its own unit, and reads them back in
 * any requested unit. The result can be an AWT Point2D, a vecmath Point2d or a filled double
 * array. Equality, hashing and cloning all work on the two UnitDouble components.
 */
package melvotra.units;

import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

public class UnitPoint2D implements Serializable, Cloneable
{
    static final long serialVersionUID = 1;

    /**
     * These fields are public and reassignable, and x and y may carry different units.
     */
    public UnitDouble x, y;

    public UnitPoint2D(UnitDouble x, UnitDouble y) {
        super();
        this.x = x;
        this.y = y;
    }

    public UnitPoint2D(Point2D pt, Unit u) {
        this(pt.getX(), pt.getY(), u);
    }

    public UnitPoint2D(Point2d p2d, Unit u) {
        this(p2d.x, p2d.y, u);
    }

    public UnitPoint2D(double x, double y, Unit u) {
        this(new UnitDouble(x, u), new UnitDouble(y, u));
    }

    /**
     * Reads only the first two entries, and both take the same unit.
     */
    public UnitPoint2D(double[] p, Unit u) {
        super();
        assert p.length >= 2;
        this.x = new UnitDouble(p[0], u);
        this.y = new UnitDouble(p[1], u);
    }

    public Point2D.Double getValue(Unit unit) {
        return new Point2D.Double(x.getValue(unit), y.getValue(unit));
    }
    
    public Point2d getP2dValue(Unit unit) {
        return new Point2d(x.getValue(unit), y.getValue(unit));
    }

    /**
     * Writes into the caller's array instead of allocating one, so p needs at least two slots.
     */
    public void getData(double[] p, Unit unit) {
        assert p.length >= 2;
        p[0] = x.getValue(unit);
        p[1] = y.getValue(unit);
    }

    @Override
    public Object clone() {
        // The new point shares the same UnitDouble objects as this one.
        return new UnitPoint2D(x, y);
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnitPoint2D))
            return false;
        final UnitPoint2D rhs = (UnitPoint2D)o;
        return x.equals(rhs.x) && y.equals(rhs.y);
    }
    
    @Override
    public int hashCode() {
        return x.hashCode() + y.hashCode();
    }
    
    @Override
    public String toString() {
        // When both coordinates share a unit, it is printed once after the two bare numbers;
        // otherwise each coordinate prints its own text.
        if (x.getUnit().equals(y.getUnit()))
            return "(" + x.getValueNoUnit() + ", " + y.getValueNoUnit() + ") " + x.getUnit().toString();
        else
            return "(" + x + ", " + y + ")";
    }

}
