/*
 * Moves the probability kept for one door object over to another, inside a map stored under one
 * property key. run takes out the old door's entry, merges its value into the replacement's entry,
 * and remembers both earlier values. undo uses those values to restore both entries. Each step
 * fires changedEvt on the owning object.
 */
package eltabex.domain.evac;

import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;

import melvotra.util.AUndoableTask;

/**
 * Replace task for a map of known door probabilities stored under a single property key.
 */
public class KnownExitReplTask extends AUndoableTask {
    private final IPyroObject d_obj;
    private final Map<String, Object> d_props;
    private final String d_knownDoorProbsKey;
    private final IPyroObject d_old;
    private final IPyroObject d_replacement;

    /**
     * These are the old and replacement values as found by run, null where that door had no entry;
     * undo depends on them, so it must follow a run.
     */
    private Double d_oldVal;
    private Double d_replVal;

    public KnownExitReplTask(IPyroObject obj, Map<String, Object> props, String knownDoorProbsKey, IPyroObject old, IPyroObject replacement) {
        d_obj = obj;
        d_props = props;
        d_knownDoorProbsKey = knownDoorProbsKey;
        d_old = old;
        d_replacement = replacement;
    }

    public void run() {
        // This raw Map is keyed by the door objects themselves and holds Double values; it is
        // looked up again on every call.
        Map probs = (Map) d_props.get(d_knownDoorProbsKey);
        assert probs != null;
        // The sum is only taken when both doors have an entry; with neither, nothing is added.
        d_oldVal = (Double) probs.remove(d_old);
        // With a null replacement, the old door's entry is just removed.
        if (d_replacement != null) {
            d_replVal = (Double) probs.get(d_replacement);
            // Example: old 0.3 and replacement 0.2 give 0.5; old 0.3 with no replacement entry
            // gives 0.3; no old entry and replacement 0.2 keeps 0.2.
            Double newVal = d_oldVal == null ? d_replVal : d_replVal != null ? d_replVal + d_oldVal : d_oldVal;
            if (newVal != null)
                probs.put((NamedPyroObject) d_replacement, newVal);
        }
        d_obj.changedEvt();
    }

    public void undo() {
        Map probs = (Map) d_props.get(d_knownDoorProbsKey);
        assert probs != null;
        probs.put((NamedPyroObject) d_old, d_oldVal);
        if (d_replacement != null) {
            // A replacement that had no entry before run loses it again, and one that had an entry
            // gets its earlier value back.
            if (d_replVal == null) {
                probs.remove(d_replacement);
            } else {
                probs.put((NamedPyroObject) d_replacement, d_replVal);
            }
        }
        d_obj.changedEvt();
    }

}
