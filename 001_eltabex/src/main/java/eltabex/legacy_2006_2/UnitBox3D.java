/*
 * Models an axis-aligned 3D box as six public unit-aware coordinates, a minimum and a maximum for
 * each axis. It can be built from ready UnitDouble values or from plain doubles that all share one
 * unit. Cloning copies each coordinate as well as the box, and equality compares the six
 * coordinates pairwise.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 *
 * <p>Description: Represents a 3D box using unit aware doubles.</p>
 *
 */
public class UnitBox3D implements Serializable, Cloneable{

    static final long serialVersionUID = 1;

    /**
     * Min and max coordinates
     */
    public UnitDouble minX, maxX, minY, maxY, minZ, maxZ;

    /**
     * Constructor
     */
    public UnitBox3D(UnitDouble minX, UnitDouble minY, UnitDouble minZ,
                     UnitDouble maxX, UnitDouble maxY, UnitDouble maxZ) {
        // Stores the given UnitDouble references directly, so later changes to those objects show
        // up in this box.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    /**
     * Constructor
     */
    public UnitBox3D(double minX, double minY, double minZ,
                     double maxX, double maxY, double maxZ, Unit unit) {
        // All six coordinates get the same unit; no check is made that each minimum is below its
        // maximum.
        this.minX = new UnitDouble(minX, unit);
        this.maxX = new UnitDouble(maxX, unit);
        this.minY = new UnitDouble(minY, unit);
        this.maxY = new UnitDouble(maxY, unit);
        this.minZ = new UnitDouble(minZ, unit);
        this.maxZ = new UnitDouble(maxZ, unit);
    }

    /**
     * Clone method.
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone only copies the references, so each coordinate is then cloned so that the
        // copy and the original share no UnitDouble.
        UnitBox3D clone = (UnitBox3D) super.clone();
        clone.minX = (UnitDouble) minX.clone();
        clone.maxX = (UnitDouble) maxX.clone();
        clone.minY = (UnitDouble) minY.clone();
        clone.maxY = (UnitDouble) maxY.clone();
        clone.minZ = (UnitDouble) minZ.clone();
        clone.maxZ = (UnitDouble) maxZ.clone();
        return clone;
    }

    /**
     * equals
     * @param o Object to compare.
     * @return true if this is equal to o.
     */
    public boolean equals(Object o) {
        // The instanceof test also returns false for a null argument.
        if (!(o instanceof UnitBox3D)) {
            return false;
        }

        UnitBox3D that = (UnitBox3D) o;

        // Each axis is compared through UnitDouble.equals, so the result depends on how that
        // method treats values in different units.
        if (!this.minX.equals(that.minX) ||
            !this.maxX.equals(that.maxX) ||
            !this.minY.equals(that.minY) ||
            !this.maxY.equals(that.maxY) ||
            !this.minZ.equals(that.minZ) ||
            !this.maxZ.equals(that.maxZ)) {
            return false;
        }

        return true;
    }
}
