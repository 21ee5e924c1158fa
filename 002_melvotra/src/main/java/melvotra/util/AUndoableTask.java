/*
 * Base task that always reports itself undoable, with an estimate of 0.
 */
package melvotra.util;

public abstract class AUndoableTask implements Task
{
	public AUndoableTask()
	{
		super();
	}

	public boolean canUndo() {
	    return true;
	}
	
	public int getEst() {
	    return 0;
	}
}
