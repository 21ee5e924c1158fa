/*
 * A generic undoable task that adds each element of a snapshot collection through the subclass's
 * add. It records only the elements for which add returned true, so undo removes exactly those and
 * nothing that was already present. Both run and undo pause every registered mediator for the
 * duration of the loop and resume them afterwards.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import eltabex.legacy_2006_2.melvotra.gui.Mediator;
import melvotra.util.Task;

public abstract class AAddTask<E> implements Task {

    private final Set<? extends Mediator> d_mediators;
    private final Collection<E> d_toAdd, d_actuallyAdded;

    protected abstract boolean remove(E x);
    protected abstract boolean add(E x);

    public AAddTask(Set<? extends Mediator> mediators, Collection<E> c) {
        // Copies the input so that later changes to c do not change what run adds.
        d_toAdd = new ArrayList<E>(c);
        d_actuallyAdded = new ArrayList<E>(c.size());
        d_mediators = mediators;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void undo() {
        pauseUpdates();
        for (E x : d_actuallyAdded) {
            remove(x);
        }
        // Clearing the list makes a second undo do nothing, and a later run fills it again.
        d_actuallyAdded.clear();
        resumeUpdates();
    }

    public void run() {
        pauseUpdates();
        for (E x : d_toAdd) {
            if (add(x)) {
                d_actuallyAdded.add(x);
            }
        }
        resumeUpdates();
    }

    private void pauseUpdates() {
        // A null mediator set is allowed and simply skips pausing.
        if (d_mediators != null) {
            for (Mediator m : d_mediators) {
                m.pauseUpdates();
            }
        }
    }

    private void resumeUpdates() {
        if (d_mediators != null) {
            for (Mediator m : d_mediators) {
                m.resumeUpdates();
            }
        }
    }
}
