/*
 * Base task that keeps a fixed work estimate and an undoable flag given at construction; any value
 * not supplied defaults to an estimate of 0 and not undoable.
 */
package melvotra.util;

public abstract class ATask implements Task
{
	private final int d_estimate;
    private final boolean d_undoable;

	public ATask() {
	    this(0, false);
	}
	
    public ATask(int estimate) {
        this(estimate, false);
    }
    
    public ATask(boolean undoable) {
        this(0, undoable);
    }
    
    public ATask(int estimate, boolean undoable) {
        d_estimate = estimate;
        d_undoable = undoable;
    }

	public boolean canUndo() {
	    return d_undoable;
	}
	
	public int getEst() {
	    return d_estimate;
	}
}
