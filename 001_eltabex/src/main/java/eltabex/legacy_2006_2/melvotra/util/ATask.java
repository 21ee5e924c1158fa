/*
 * Base for tasks with a fixed estimate and undo flag. Both are set once at construction and
 * returned unchanged by getEst and canUndo. The shorter constructors default the estimate to 0 and
 * undoable to false.
 */
package eltabex.legacy_2006_2.melvotra.util;

import melvotra.util.Task;

public abstract class ATask implements Task {
    private final int d_estimate;
    private final boolean d_undoable;
    
    public boolean canUndo()
    {
        return d_undoable;
    }
    
    public int getEst()
    {
        return d_estimate;
    }
    
    public ATask()
    {
        this( 0, false );
    }

    public ATask(int est)
    {
        this( est, false );
    }

    public ATask(boolean undoable)
    {
        this( 0, undoable );
    }

    public ATask(int est, boolean undoable)
    {
        d_estimate = est;
        d_undoable = undoable;
    }
}
