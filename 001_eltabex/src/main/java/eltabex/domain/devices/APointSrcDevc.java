/*
 * Point source device whose position is a free location; its geometry is a single point at the
 * origin, placed by the location's transform.
 */
package eltabex.domain.devices;

import javax.vecmath.Point3d;

import eltabex.domain.geom.FreePointLoc;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;

public abstract class APointSrcDevc extends ASourceDevice implements IFreePointDevice {
    public APointSrcDevc(String name, FreePointLoc l) {
        super(name);
        d_location = l;
    }
    public boolean equals(Object o) {
        // Equal only to another APointSrcDevc that also passes the superclass equality and has an
        // equal location.
        return (o instanceof APointSrcDevc &&
                super.equals(o) &&
                d_location.equals(((APointSrcDevc) o).d_location));
    }
    public FreePointLoc getLocation() {
        return d_location;
    }
    public void setLocation(FreePointLoc l) {
        d_location = l;
        changedEvt();
    }
    protected abstract IPrimProps getPrimProps();
    public DisplayGeom getDisplayGeom(IDisplayProps dProps) {
        return new DisplayGeom(getGeom(),getPrimProps());
    }
    public IGeom getGeom() {
        // A new geometry is built on each call from the current location.
        return new FreePointGeom(d_location,s_baseGeom);
    }
    public void setGeom(IGeom geom) {
        // Geometry of any other type is ignored. A FreePointGeom moves the device through
        // setLocation, which fires a change event.
        if (geom instanceof FreePointGeom) {
            FreePointGeom pGeom = (FreePointGeom) geom;
            setLocation(pGeom.loc);
        }
    }

    private FreePointLoc d_location;
    private static final IGeom s_baseGeom = new Point(new Point3d(0,0,0));

    static final long serialVersionUID = 0x1;
}
