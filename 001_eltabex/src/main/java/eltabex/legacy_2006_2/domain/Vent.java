package eltabex.legacy_2006_2.domain;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

/**
 * A flat, axis-aligned patch on which FDS applies a surface (the VENT record).
 */
public class Vent extends AAlignedFDSObject {

    static final long serialVersionUID = 1L;

    /**
     * The direction the vent faces, as a unit vector along one axis, or null when FDS is left to
     * pick it (no IOR).
     */
    private UnitPoint3D d_normal;

    public Vent(UnitPoint3D minP, UnitPoint3D maxP, String name, Material material)
    {
        super(minP, maxP, name, material);
    }

    public UnitPoint3D getNormal()
    {
        return d_normal;
    }

    /**
     * An IOR is valid if it is +-1, +-2 or +-3 (x, y, z) and the vent is flat along that axis.
     */
    public boolean isFDSNormalValid(int ior)
    {
        // ior 0 gives axis -1 and +-4 gives 3, so both are refused.
        int axis = Math.abs(ior) - 1;
        if (axis < 0 || axis > 2) {
            return false;
        }
        // An exact comparison in metres: the vent must have zero extent along the axis.
        return coord(getMinPoint(), axis) == coord(getMaxPoint(), axis);
    }

    private static double coord(UnitPoint3D p, int axis)
    {
        switch (axis) {
            case 0: return p.x(SI.METER);
            case 1: return p.y(SI.METER);
            default: return p.z(SI.METER);
        }
    }

    /**
     * Sets the normal from an FDS IOR value, e.g. -3 faces down.
     */
    public void setFDSNormal(int ior)
    {
        // ior must be +-1 to +-3. 0 or a larger magnitude throws ArrayIndexOutOfBoundsException.
        // Flatness is not checked here.
        double[] n = new double[3];
        n[Math.abs(ior) - 1] = Math.signum(ior);
        d_normal = new UnitPoint3D(n, SI.METER);
        ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, FDSObjectDomainEvent.OBJECT_CHANGED));
    }

    /** The IOR of the normal, or 0 when there is none. */
    private int getFDSNormal()
    {
        if (d_normal == null) {
            return 0;
        }
        // The first non-zero component gives the IOR, e.g. (0, 0, -1) gives -3.
        for (int i = 0; i < 3; ++i) {
            double n = coord(d_normal, i);
            if (n != 0.0) {
                return (int)Math.signum(n) * (i + 1);
            }
        }
        return 0;
    }

    protected void imprint(Object otherObj)
    {
        if (!(otherObj instanceof Vent)) {
            return;
        }
        // Updates are paused so the copied base fields and normal are reported as one change when
        // resumed.
        ADomainObject.pauseUpdates(this, false);
        super.imprint(otherObj);
        Vent other = (Vent) otherObj;
        // Cloned so the two vents do not share one normal.
        d_normal = (other.d_normal == null) ? null : (UnitPoint3D) other.d_normal.clone();
        ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, FDSObjectDomainEvent.OBJECT_CHANGED));
    }

    public String getPropertyHashString()
    {
        // The IOR is part of the hash, so vents differing only in their normal hash differently.
        return super.getPropertyHashString() + getFDSNormal() + ";";
    }

    public String getFDSType()
    {
        return "VENT";
    }

    protected void fillExtraRecords(FDSInputRecord rec)
    {
        int ior = getFDSNormal();
        // No IOR is written when there is no normal, leaving FDS to pick it.
        if (ior != 0) {
            rec.setValue("IOR", new Double(ior));
        }
    }

    public String getTypeDescription()
    {
        return "Vent";
    }

    public boolean isRasterizable()
    {
        return false;
    }

    public boolean isSolid()
    {
        return false;
    }

    public IFDSFragGenerator getInteriorFragGenerator()
    {
        return null;
    }
}
