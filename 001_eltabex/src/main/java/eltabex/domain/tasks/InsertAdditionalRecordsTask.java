/*
 * Appends a block of text to the domain's unprocessed records and can take it out again, firing
 * the unprocessed-records-changed event after each change. run records in d_added whether it
 * actually appended, and undo acts only when it did.
 */
package eltabex.domain.tasks;

import eltabex.Intl;
import eltabex.PyroMod;

import melvotra.util.Task;

/**
 * appends additional records to the domain
 */
public class InsertAdditionalRecordsTask implements Task {
    /**
     * updated domain
     */
    private final PyroMod d_pyroMod;
    /**
     * records to add
     */
    private final String d_toAdd;
    /**
     * whether the last run appended the records
     */
    private boolean d_added;

    /**
     * @param pyroMod domain to update
     * @param toAdd   records to add
     */
    public InsertAdditionalRecordsTask(PyroMod pyroMod, String toAdd) {
        d_pyroMod = pyroMod;
        d_toAdd = toAdd;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void undo() {
        // Nothing to undo when run skipped a blank block or found it already present.
        // String.replace drops every occurrence of the block, not just the appended one.
        if (!d_added || d_toAdd.trim().length() == 0) {
            return;
        }
        String modRecords = d_pyroMod.getUnprocessedRecords();

        if (modRecords.contains(d_toAdd)) {
            // modRecords are present
            String newModRecords = modRecords.replace(d_toAdd, "");

            d_pyroMod.setUnprocessedRecords(newModRecords);
            d_pyroMod.getEvents().changed(d_pyroMod,
                    PyroMod.EVT_UNPROC_RECS_CHANGED);
        } else {
            System.out.println(Intl
                    .__("Unable to undo changes to modified additional records."));
        }
    }

    public void run() {
        if (d_toAdd.trim().length() == 0) {
            return;
        }
        String modRecords = d_pyroMod.getUnprocessedRecords();

        if (modRecords.contains(d_toAdd)) {
            System.out.println("proposed unprocessed records already present in this model");
            d_added = false;
            return;
        }
        StringBuilder newModRecords = new StringBuilder(modRecords);
        // A line separator goes only between existing non-empty records and the new block:
        // existing text "A" with block "B" becomes A, separator, B, while empty records become
        // just "B".
        if (modRecords.length() > 0
                && !modRecords.endsWith(System
                .getProperty("line.separator"))) {
            newModRecords
                    .append(System.getProperty("line.separator"));
        }
        newModRecords.append(d_toAdd);

        d_added = true;
        d_pyroMod.setUnprocessedRecords(newModRecords.toString());
        d_pyroMod.getEvents().changed(d_pyroMod,
                PyroMod.EVT_UNPROC_RECS_CHANGED);
    }
}
