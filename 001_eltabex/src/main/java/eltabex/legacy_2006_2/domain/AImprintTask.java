package eltabex.legacy_2006_2.domain;

import melvotra.util.Task;

/**
 * A <code>Task</code> that applies the properties of one object
 * to another object.<br>
 * <br>
 * 
 * @param <T> the type of object that can be imprinted.
 */
public abstract class AImprintTask<T extends IManipulatable> implements Task {

private final T d_objToImprint;
private final T d_baseObject;
// part of makeshift reflection
private final Class<T> d_type;
/**
 * Snapshot of the target taken in run, so undo re-imprints its prior state; undo before run
 * imprints from null.
 */
private T d_memento;

public AImprintTask(T objToImprint, T baseObject, Class<T> type) {
	d_objToImprint = objToImprint;
	d_baseObject = baseObject;
	d_type = type;
}

protected abstract void imprint(T objToImprint, T baseObject);

public boolean canUndo() { return true; }

public int getEst() { return 0; }

public void undo() {
	imprint(d_objToImprint, d_memento);
}

public void run() {
	// The clone is taken before imprinting so it holds the state to restore.
	d_memento = d_type.cast(d_objToImprint.clone());
	imprint(d_objToImprint, d_baseObject);
}
}
