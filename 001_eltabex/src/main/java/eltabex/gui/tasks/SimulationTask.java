/*
 * Task that cannot be undone; running it only asks the properties dialog it was built with to save
 * its data.
 */
package eltabex.gui.tasks;

import eltabex.PyroMod;
import eltabex.gui.SimulationPropertiesDlg;

import melvotra.util.Task;

public class SimulationTask implements Task {
    private final PyroMod d_mediator;
    private final SimulationPropertiesDlg d_dlg;

    public SimulationTask(PyroMod m, SimulationPropertiesDlg dlg) {
        d_mediator = m;
        d_dlg = dlg;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void run() {
        d_dlg.saveData();
    }

    /**
     * Left empty because canUndo reports false, so the task never has anything to reverse.
     */
    @Override
    public void undo() {
    }

    public int getEst() {
        return 0;
    }
}
