package eltabex.legacy_2006_2.melvotra.scene3d;

import java.io.Serializable;

import javax.vecmath.Tuple3d;

/**
 * A point of three doubles, as the old scene code stored them.
 */
public class Point3D implements Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The coordinates are public fields, read and written directly.
     */
    public double x;
    public double y;
    public double z;

    public Point3D( double x, double y, double z )
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The three doubles are copied, so later changes to t do not affect this point.
     */
    public Point3D( Tuple3d t )
    {
        this( t.x, t.y, t.z );
    }
}
