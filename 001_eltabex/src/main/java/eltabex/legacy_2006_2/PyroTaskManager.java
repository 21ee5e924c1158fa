/*
 * Makes execute, redo and undo each run while holding the PyroMod lock object. This serialises
 * them with any other code that synchronises on the same object.
 */
package eltabex.legacy_2006_2;

import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.TaskManager;

/** Task manager that synchronizes on the model's lock object
 */
public class PyroTaskManager extends TaskManager {
    
    public PyroTaskManager(PyroMod pyMod) {
        super();
        d_pyMod = pyMod;
    }
    
    public void exec(Task itemIn) {
        synchronized (d_pyMod.getLockObj()) {
            super.exec(itemIn);
        }
    }
    
    public void redo() {
        synchronized (d_pyMod.getLockObj()) {
            super.redo();
        }
    }
    
    public void undo() {
        synchronized (d_pyMod.getLockObj()) {
            super.undo();
        }
    }
    
    // Members    
    private final PyroMod d_pyMod;
}
