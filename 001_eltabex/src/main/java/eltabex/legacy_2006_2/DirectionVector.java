package eltabex.legacy_2006_2;

import java.io.Serializable;

/**
 * A direction, given by its three components as read (not normalized).
 */
public class DirectionVector implements Serializable {
    /**
     * Fixed at 1 so saved files keep matching; the field names form the saved shape.
     */
    static final long serialVersionUID = 1;

    public double x;
    public double y;
    public double z;

    public DirectionVector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
