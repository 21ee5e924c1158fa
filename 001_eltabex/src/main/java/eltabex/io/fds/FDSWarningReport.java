/*
 * Collects FDSParseWarning entries and shows them either on standard output or in a modal warning
 * dialog.
 */
package eltabex.io.fds;

import java.awt.Component;

import eltabex.Intl;

import melvotra.gui.WarningDlg;
import melvotra.util.WarningReport;

/**
 *  Holds information about potential problems importing an FDS file.
 */
public class FDSWarningReport extends WarningReport<FDSParseWarning> {
    public FDSWarningReport() {
        super(FDSParseWarning.class, FDSParseWarning.getWarningInfoTypes(),
              FDSParseWarning.getWarningInfoDescriptions(), 2);
    }

    public boolean showWarnings(Component parent, boolean silent) {
        // Returns false without output when nothing was recorded; otherwise returns true after
        // showing the report.
        if (isEmpty()) return false;
        // Setting the ConsoleWarnings system property to any value sends the report to the console
        // instead of a dialog, just as silent does.
        if (silent || System.getProperty("ConsoleWarnings") != null) {
            System.out.println("FDS Warnings:\n" + prepareReport());
        }
        else {
            WarningDlg dlg = WarningDlg.create(parent, Intl.__("FDS Import Warnings"),
                    Intl.__("There were some problems reading the FDS data.  ") +
                    Intl.__("The following table lists the problems and how they were resolved by EltaBex."),
                    this);
            dlg.doModal();
        }
        return true;
    }

    public boolean showWarnings(boolean silent) {
        // Passes a null parent component to the dialog.
        return showWarnings(null, silent);
    }
}
