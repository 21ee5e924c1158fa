/*
 * Tool that owns a RotateManipulator and keeps it in step with the selection and the view. A
 * selection listener, registered only between activate and deactivate, passes each new selection
 * to the manipulator and refreshes the manipulator manager. Setting a view derives the rotation
 * axis from the camera. Snapping goes through the manipulator's own snapper when it offers one,
 * and otherwise through the inherited snapping.
 */
package eltabex.mv.manipulators;

import java.util.Collection;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.gui.guiUtil;
import eltabex.mv.ModelView;
import eltabex.mv.snappers.Snapper;
import eltabex.util.ASelectionChangedListener;

import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.IEventObserver;

public class RotateTool extends ATransformTool {

    public static final Icon ICON =
            guiUtil.loadEltaBexIcon("rotateObj.png"); // NOI18N
    private final PyroMod d_mediator;
    private final IEventObserver d_selList;

    public RotateTool(PyroMod mediator, ModelView view, ManipulatorManager mm) {
        super(view, mm);

        d_mediator = mediator;
        // Anonymous listener that hands each selection change to updateManipulator, so the handle
        // re-centres and the allowed angle steps are recomputed.
        d_selList = new ASelectionChangedListener<IGeomSrc>(
                d_mediator, IGeomSrc.class) {

            @Override
            protected void updateSelection(Collection<IGeomSrc> selObjs) {
                RotateTool.this.updateManipulator(selObjs);
            }
        };

        // Seeds the manipulator with the current selection so the handle and snapper are set up
        // before the first activation.
        getRotateManipulator().updateWorkingObjects(d_mediator.getSelectionModel().getSelObst());
    }

    @Override
    protected String getTaskDesc() {
        return (cloneMode() ? Intl.__("Copy/Rotate") : Intl.__("Rotate"));
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        updateRotateAxisFromCamera(view.getCamera());
    }

    @Override
    public void activate() {
        super.activate();
        // Reapplies the objects already attached, since selection events are not observed while
        // the tool is inactive.
        updateManipulator(this.getRotateManipulator().getAttachedObjects());
        d_mediator.getEvents().addObserver(d_selList);
    }

    @Override
    public void deactivate() {
        d_mediator.getEvents().removeObserver(d_selList);
        super.deactivate();
    }

    private void updateManipulator(Collection<? extends IGeomSrc> objs) {
        getRotateManipulator().updateWorkingObjects(objs);
        getManipMan().updateManipulators();
    }

    /**
     * The view vector is negated and normalized before it becomes the rotation axis, because the
     * rotational grips treat their axis as unit length; a view vector of (0,0,-2) gives the axis
     * (0,0,1).
     */
    private void updateRotateAxisFromCamera(Camera camera) {
        Vector3d viewVec = camera.getViewVector();
        viewVec.negate();
        viewVec.normalize();

        getRotateManipulator().setDesiredRotateAxis(viewVec);
        getManipMan().updateManipulators();
    }

    protected RotateManipulator getRotateManipulator() {
        // manipulator will only ever be a rotate manip
        return (RotateManipulator) getManipulator();
    }

    @Override
    protected ATransformManipulator createManipulator() {
        return new RotateManipulator();
    }

    @Override
    protected boolean shouldLockCursorToGrip(IHandleGrip grip) {
        return false;
    }

    @Override
    protected boolean shouldSnapGrip(IHandleGrip grip) {
        return true;
    }

    @Override
    protected Point3d snapPoint(Point3d loc_wc) {
        Point3d retval;
        // The snapper is non-null only while manipulating with the base grip idle and angle
        // snapping enabled; in every other case the inherited snapping is used.
        final RotateManipulator rm = (RotateManipulator) getCurrentManipulator();
        if (rm != null) {
            final Snapper s = rm.getSnapper();
            if (s != null) {
                retval = s.getSnapPoint(loc_wc, getView().getCamera().getViewVector(),
                        getTolWorld());
            } else {
                retval = super.snapPoint(loc_wc);
            }
        } else {
            retval = super.snapPoint(loc_wc);
        }

        return retval;
    }
}
