package melvotra.util;

/**
 * Partial implementation for one-time tasks (tasks that can be executed only once).
 */
public abstract class AOneTimeTask implements Task
{
    /** Overridden to always return <code>false</code>. */
	public boolean canUndo() {
	    return false;
	}
	
	/**
	 * One-time tasks report a zero estimate.
	 */
	public int getEst() {
	    return 0;
	}

    /** Must never be called; fails an assertion. */
	public void undo() {
        assert(false);
	}
}
