package melvotra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import melvotra.gui.Mediator;

/**
 * Provides capability of composing an atomic / macro task
 * from other atomic tasks.
 * 
 * The order things are run is:
 * 
 * 1. queueBeginRuntimeTasks() is called once, the first time run() is called
 *    on this task.  tasks added there using .addTask() are run first.
 * 2. tasks added using .addTask() before the first run() are run next.
 * 3. queueEndRuntimeTasks() is called once, the first time run() is called
 *    on this task.  tasks added there using .addTask() are run last.
 * 
 * undo() undoes the tasks in the opposite order they are run.
 * 
 * canUndo() iterates through all the tasks and returns true only if each task can be undone.
 */
public class CompositeTask<T extends Mediator>
    implements Task
{
    private static final int STATE_PREDETERMINEDTASKS         = 0;
    private static final int STATE_FIRSTRUNTIMETASKS          = 1;
    private static final int STATE_LASTRUNTIMETASKS           = 2;
    private static final int STATE_TASKADDINGCOMPLETE         = 3;
        
    private int d_state = STATE_PREDETERMINEDTASKS;

    private List<Task> d_currentAddTasks;
    private List<Task> d_predeterminedTasks;
    private List<Task> d_firstRuntimeTasks;
    private List<Task> d_lastRuntimeTasks;

    /* mediator list informs which mediators to pauseUpdates() upon in run() and undo() */
    private final Set<T> d_mediators;
    
    /**
     * called once, the first time run() is called.
     * Tasks added here are run before all other tasks
     */
    protected void queueBeginRuntimeTasks() { ;;; }
    /**
     * called once, the first time run() is called.
     * Tasks added here are run after all other tasks
     */
    protected void queueEndRuntimeTasks() { ;;; }
    
    /** 
     * task on a single mediator, which may be null
     */
    public CompositeTask (T mediator) {
        // A null mediator gives an empty domain, so pauseUpdates and resumeUpdates reach no
        // mediator.
        this (mediator != null ? Sets.fromArrayIHS (mediator) : new IdentityHashSet<T>());        
    }

    /** 
     * task on several mediators
     */
    public CompositeTask (Set<T> mediators) {
        // Copies into an identity set, so later changes to the caller's set do not change this
        // task's domain.
        d_mediators = new IdentityHashSet<T> (mediators);
    }

    /**
     * returns the mediators that this task may change
     */
    public final Set<T> getDomains() { return d_mediators; }

    public void addTask (Task t) {        
        // The shared empty task is skipped so it never enters a list.
        if (t == EmptyTask.INSTANCE)
            return;
        // Fails only once task adding is complete.
        assert d_state != STATE_TASKADDINGCOMPLETE;
        if (t == null)
            return;
        
        // The list used depends on d_state, which tells where in the run order the task goes.
        getCurrentTasks().add (t);
    }
    
    private List<Task> getCurrentTasks()
    {
        switch ( d_state )
        {
        case STATE_PREDETERMINEDTASKS:
            if (d_predeterminedTasks == null) {
                d_predeterminedTasks = new ArrayList<Task>();
            }
            return d_predeterminedTasks;
        case STATE_FIRSTRUNTIMETASKS:
            if (d_firstRuntimeTasks == null) {
                d_firstRuntimeTasks = new ArrayList<Task>();
            }
            return d_firstRuntimeTasks;
        case STATE_LASTRUNTIMETASKS:
            if (d_lastRuntimeTasks == null) {
                d_lastRuntimeTasks = new ArrayList<Task>();
            }
            return d_lastRuntimeTasks;
        // Adding after the first run() is not allowed; with assertions off, this returns null and
        // the add throws.
        case STATE_TASKADDINGCOMPLETE:            
        default:
            assert false;
        }
        return null;
    }
    
    /**
     * true if every subtask can be undone
     */    
    public boolean canUndo() {
        return 
                canUndoList (d_predeterminedTasks) 
            && canUndoList (d_firstRuntimeTasks) 
            && canUndoList (d_lastRuntimeTasks);
    }
    
    private boolean canUndoList (List<Task> tasks)
    {
        // A list that was never created holds no tasks, so it cannot block undo.
        if (tasks == null)  /* null means canUndo is true so don't care */
            return true;
        
        for (Task t : tasks)  {
            if (!t.canUndo())
                return false;
        }
        return true;
    }
    
    /**
     * return the largest estimate among all subtasks
     */
    public int getEst()
    {
        int est = 0;
        
        final int predeterminedTasksEst = getListEst (d_predeterminedTasks);
        final int firstRuntimeTasksEst = getListEst (d_firstRuntimeTasks);
        final int lastRuntimeTasksEst = getListEst (d_lastRuntimeTasks);
        if (predeterminedTasksEst > est)
            est = predeterminedTasksEst;
        if (firstRuntimeTasksEst > est)
            est = firstRuntimeTasksEst;
        if (lastRuntimeTasksEst > est)
            est = lastRuntimeTasksEst;
        
        return est;
    }
    
    /**
     * Only call this when all subtasks have definitely been enqueued
     */
    public int getListEst (List<Task> tasks)
    {
        int est = 0;
        if (tasks == null)
            return est;
        
        for (Task task : tasks)
        {
            // getEst is called twice per subtask.
            if (task.getEst() > est)
                est = task.getEst();
        }
        
        return est;
    }

    /**
     * undo this task
     */
    public void undo()
    {
        pauseUpdates();
        
        // Reverse of the run order, which is first-runtime, predetermined, last-runtime.
        undoList (d_lastRuntimeTasks);
        undoList (d_predeterminedTasks);
        undoList (d_firstRuntimeTasks);
        
        resumeUpdates();
    }
    
    private void undoList (List<Task> tasks) {
        if (tasks == null)
            return;
        
        // Starts at the end so the tasks within each list are undone in reverse order.
        for (ListIterator<Task> li = tasks.listIterator (tasks.size());  li.hasPrevious();)        
            li.previous().undo();            
    }    
            
    /**
     * run this task
     */
    public void run() {        
        // Mediators stay paused through the queueing hooks and every subtask, and resume once, at
        // the end.
        pauseUpdates();

        // The hooks run only on the first run(); a later run() replays the same lists without
        // calling them again.
        if (d_state != STATE_TASKADDINGCOMPLETE)
        {
            // Sets the state before each hook, so addTask calls made inside it land in that hook's
            // list.
            d_state = STATE_FIRSTRUNTIMETASKS;
            queueBeginRuntimeTasks();
            
            d_state = STATE_LASTRUNTIMETASKS;
            queueEndRuntimeTasks();
            
            d_state = STATE_TASKADDINGCOMPLETE;
        }
                
        runList (d_firstRuntimeTasks);
        runList (d_predeterminedTasks);
        runList (d_lastRuntimeTasks);
        
        resumeUpdates();
    }
    
    private void runList (List<Task> tasks) {
        if (tasks == null)
            return;
        
        for (Task t : tasks)        
            t.run();        
    }
    
    
    /**
     * forwards pauseUpdates (suspend) to every mediator
     */
    protected void pauseUpdates (boolean suspend) {
        // Loops over the copied domain set, so only the mediators given at construction are
        // touched.
        for (Mediator m : d_mediators)
            m.pauseUpdates (suspend);
    }
    
    protected void pauseUpdates() {
        for (Mediator m : d_mediators)
            m.pauseUpdates();
    }
    
    protected void resumeUpdates() {
        for (Mediator m : d_mediators)
            m.resumeUpdates();
    }
}
