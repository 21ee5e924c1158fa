/*
 * Models a spray device that sits at one free point and refers to a shared SprayModel. Its state
 * is the location and the spray model, and each setter stores the value and then calls changedEvt.
 * transform, imprintGeom and setGeom all go through setLocation, so they fire the same event.
 * takeDepSnapshot records the link to the spray model, removeInvalidReplacements narrows the
 * replacement candidates, and taskReplaceDep builds the task that applies the chosen replacement.
 * Drawing places one shared origin point at the current location.
 */
package eltabex.domain.devices.sprayers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.FreeLocSaveTask;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class ASprayer extends ADevice implements ISprayer, IDirectDependent, IFreePointDevice {                    
    static final long serialVersionUID = 1L;

    public ASprayer(String name, SprayModel ds) {
        this(name, ds, new FreePointLoc());
    }
    
    public ASprayer(String name, SprayModel ds, FreePointLoc loc) {
        super(name);
        d_sprayDescription = ds;
        d_location = loc;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ASprayer)) {
            return false;
        }

        ASprayer that = (ASprayer) o;
        return super.equals(o) && d_sprayDescription.equals(that.d_sprayDescription)
                               && d_location.equals(that.d_location);
    }
    
    //------------------------------------------------------------------------
    // Geometry
    //------------------------------------------------------------------------

    @Override
    public FreePointLoc getLocation() {
        return d_location;
    }

    @Override
    public void setLocation(FreePointLoc floc) {
        d_location = floc;
        changedEvt();
    }

    public IDOG getDOG() {
        return IDOG.FREE;
    }

    protected void transform(Matrix4d t) {
        // The result of d_location.transform is stored through setLocation, so listeners see the
        // move.
        setLocation(d_location.transform(t));
    }

    protected void imprintGeom(Object geom) {
        // The cast means the argument must be an ASprayer, or a ClassCastException is thrown.
        setLocation(((ASprayer)geom).d_location);
    }

    protected Task taskSaveGeometry() {
        return new FreeLocSaveTask(this);
    }
        
    //------------------------------------------------------------------------
    // Spray
    //------------------------------------------------------------------------
    
    public SprayModel getSprayModel() {
        return d_sprayDescription;
    }
    
    public void setSprayModel(SprayModel ds) {
        d_sprayDescription = ds;
        changedEvt();
    }

    @Override
    public boolean takeDepSnapshot(DepSnapshot dss) {
        // With no spray model there is nothing to record, so false is returned; otherwise the
        // result of dss.add is passed on.
        if (d_sprayDescription != null) {
            return dss.add(this, d_sprayDescription);
        } else {
            return false;
        }
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T origObj, Set<T> candidates) {
        // Candidates are stripped only when the spray model is the object being replaced; for any
        // other original the set is left as it is.
        if (origObj instanceof SprayModel) {
            Util.removeAllNotOfType(candidates, SprayModel.class, false);
        }
    }

    @Override
    public Task taskReplaceDep(IPyroObject origObj, IPyroObject newObj) {
        // The spray model is matched by identity, not by equality; any other object yields null,
        // so this sprayer takes no part in that replacement.
        if (origObj == d_sprayDescription) {
            // A null replacement means the spray model is being deleted, so the sprayer itself is
            // removed from its domain's devices; a sprayer with no domain gets a task that does
            // nothing.
            if (newObj == null) {
                if (getDomain() == null) {
                    return EmptyTask.INSTANCE;
                } else {
                    return getDomain().getDevices().taskRemove(this, null);
                }
            } else {
                // The replace task gets both objects and supplies only how to store the new
                // SprayModel, so setSprayModel and its change event run whenever the task sets a
                // value.
                return new AReplaceRefTask<SprayModel>(origObj, newObj) {
                    @Override
                    public void set(SprayModel newObj) {
                        setSprayModel(newObj);
                    }
                };
            }
        } else {
            return null;
        }
    }
    
    private FreePointLoc d_location;

    private SprayModel d_sprayDescription;
    
    //------------------------------------------------------------------------
    // Graphics
    //------------------------------------------------------------------------
    
    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps dp) {
        // The display properties are ignored, so every sprayer draws with the same vertex style.
        return new DisplayGeom(getGeom(), s_primProps);
    }

    @Override
    public IGeom getGeom() {
        // Each call builds a new FreePointGeom from the current location, so the result does not
        // follow later moves.
        return new FreePointGeom(d_location, s_baseGeom);
    }

    @Override
    public void setGeom(IGeom geom) {
        // Geometry of any other kind is ignored without error.
        if (geom instanceof FreePointGeom) {
            FreePointGeom freePointGeom = (FreePointGeom) geom;
            setLocation(freePointGeom.loc);
        }
    }

    /**
     * Both are shared by all sprayers: a blue vertex style with size argument 10, and a point at
     * the origin that the location places in the scene.
     */
    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.BLUE, 10);
    private static final IGeom s_baseGeom = new Point(new Point3d(0, 0, 0));
}
