/*
 * Task that cannot be undone; running it saves the values of the dialog it was built with, then
 * disposes of that dialog.
 */
package eltabex.gui.tasks;

import eltabex.gui.ManageFloorsDlg;

import melvotra.util.Task;

public class ManageFloorsTask implements Task {
    private final ManageFloorsDlg d_dlg;

    public ManageFloorsTask(ManageFloorsDlg m) {
        d_dlg = m;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void run() {
        // Values are saved before dispose so they are stored before the dialog closes.
        d_dlg.saveValues();
        d_dlg.dispose();
    }

    @Override
    public void undo() {
    }

    public int getEst() {
        return 0;
    }
}
