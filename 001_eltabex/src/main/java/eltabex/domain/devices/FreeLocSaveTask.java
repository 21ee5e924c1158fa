/*
 * Undoable record of a free-point device's location: running it saves the current location, and
 * undoing restores it.
 */
package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

import melvotra.util.AUndoableTask;

public class FreeLocSaveTask extends AUndoableTask {
    public FreeLocSaveTask(IFreePointDevice dev) {
        d_device = dev;
    }
    public void undo() {
        d_device.setLocation(d_loc);
    }
    public void run() {
        // Must run before undo; otherwise undo sets a null location.
        d_loc = d_device.getLocation();
    }
    private final IFreePointDevice d_device;
    private FreePointLoc           d_loc;
}
