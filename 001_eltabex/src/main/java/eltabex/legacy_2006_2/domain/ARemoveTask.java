/*
 * Undoable task that removes a batch of items of any type through the subclass's remove hook. It
 * pauses every given mediator around both run and undo. Undo re-adds only the items the hook
 * reported as removed.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import eltabex.legacy_2006_2.melvotra.gui.Mediator;
import melvotra.util.Task;

public abstract class ARemoveTask<E> implements Task {
	private final Set<? extends Mediator> d_mediators;
	private final Collection<E> d_toDelete;
	private final Collection<E> d_actuallyRemoved;

	protected abstract boolean remove(E o);

	protected abstract boolean add(E o);

	public ARemoveTask(Set<? extends Mediator> mediators, Collection<E> toRemove) {
		// The items are copied at construction, so later changes to the caller's collection do not
		// affect the run.
		d_toDelete = new ArrayList<E>(toRemove);
		d_actuallyRemoved = new ArrayList<E>(toRemove.size());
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
		for (E o : d_actuallyRemoved) {
			add(o);
		}
		d_actuallyRemoved.clear();
		resumeUpdates();
	}

	public void run() {
		pauseUpdates();
		for (E o : d_toDelete) {
			if (remove(o)) {
				d_actuallyRemoved.add(o);
			}
		}
		resumeUpdates();
	}

	private void pauseUpdates() {
		// A null mediator set is allowed and simply skips pausing and resuming.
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
