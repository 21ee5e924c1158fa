package eltabex.legacy_2006_2;

import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * <p>Overview: A 2D point whose coordinates are unit aware doubles.</p>
 *
 */
public class UnitPoint2D implements Serializable, Cloneable {

    static final long serialVersionUID = 1;

    public UnitDouble x, y;

    /**
     * Keeps the given objects as they are, so they are shared with the caller.
     */
    public UnitPoint2D(UnitDouble x, UnitDouble y) {
        this.x = x;
        this.y = y;
    }

    public UnitPoint2D(Point2D p, Unit unit) {
        this(p.getX(), p.getY(), unit);
    }

    public UnitPoint2D(Point2d p2d, Unit unit) {
        this(p2d.x, p2d.y, unit);
    }

    public UnitPoint2D(double x, double y, Unit unit) {
        this(new UnitDouble(x, unit), new UnitDouble(y, unit));
    }

    /**
     * Reads only the first two entries, so an array longer than 2 is accepted and the rest is
     * ignored.
     */
    public UnitPoint2D(double[] data, Unit unit) {
        assert(data.length >= 2);
        this.x = new UnitDouble(data[0], unit);
        this.y = new UnitDouble(data[1], unit);
    }

    public Point2D.Double getValue(Unit unit) {
        return new Point2D.Double(x.getValue(unit), y.getValue(unit));
    }

    public Point2d getP2dValue(Unit unit) {
        return new Point2d(x.getValue(unit), y.getValue(unit));
    }

    /**
     * Fills the first two entries of the caller's array in the requested unit, which avoids
     * allocating a new array.
     */
    public void getData(double[] out_data, Unit unit) {
        assert(out_data.length >= 2);
        out_data[0] = x.getValue(unit);
        out_data[1] = y.getValue(unit);
    }

    public Object clone() {
        // Builds a new point from copies of x and y, so the clone shares no coordinate objects
        // with this one.
        return new UnitPoint2D((UnitDouble)x.clone(), (UnitDouble)y.clone());
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitPoint2D)) return false;

        UnitPoint2D p = (UnitPoint2D)o;

        if (!x.equals(p.x) || !y.equals(p.y)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Print a UnitPoint2D in the format "(x, y) UNIT" (without the quotes).
     * If the units of x and y do not match this method just defaults to the
     * UnitDouble toString method printing.
     * @return The string representation of the 2D point.
     */
    public String toString() {
        // The shared-unit form appears only when both units are equal; otherwise each coordinate
        // prints with its own unit.
        if (x.getUnit().equals(y.getUnit())) {
            return "(" + x.getValueNoUnit() + ", " + y.getValueNoUnit() + ") " +
                    x.getUnit().toString();
        } else {
            return "(" + x + ", " + y + ")";
        }
    }
}
