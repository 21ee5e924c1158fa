/*
 * Groups tasks into one task that runs and undoes them as a unit while update notifications on a
 * set of mediators are paused. Tasks added before the first run go to a predetermined list. On the
 * first run, the two queue hooks let a subclass add tasks that run before and after those, with
 * the state field deciding, through getCurrentTasks, which list receives them. After that the
 * adding phase is closed, and later runs replay the same three lists. Estimate and undo ability
 * are derived from the contained tasks.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.Mediator;

import melvotra.util.Task;

public class CompositeTask<T extends Mediator> implements Task
{
    /**
     * The states advance in this order and never go back: predetermined, first runtime, last
     * runtime, then adding complete.
     */
    private static final int STATE_PREDETERMINEDTASKS       = 0;
    private static final int STATE_FIRSTRUNTIMETASKS        = 1;
    private static final int STATE_LASTRUNTIMETASKS         = 2;
    private static final int STATE_TASKADDINGCOMPLETE       = 3;
    
    private int d_state = STATE_PREDETERMINEDTASKS;
    
    private List<Task> d_currentAddTasks;
    private List<Task> d_predeterminedTasks;
    private List<Task> d_firstRuntimeTasks;
    private List<Task> d_lastRuntimeTasks;
    
    private final Set<T> d_mediators;
    
    /**
     * Wraps the single mediator in a collection and passes it to the set constructor.
     */
    public CompositeTask( T mediator )
    {
        this( new HashSet<T>( ( Collection<T> ) new VectorFromArray<T>( mediator ) ) );
    }
    
    public CompositeTask( Set<T> mediators )
    {
        // The given set is copied, so later changes to the caller's set do not change which
        // mediators get paused.
        d_mediators = new HashSet<T>( mediators );
    }
    
    public final Set<T> getDomains()
    {
        return d_mediators;
    }
    
    /**
     * Null tasks are ignored; any other task lands in whichever list the current state selects.
     */
    public void addTask( Task task )
    {
        // Holds until task adding is complete.
        assert( d_state != STATE_TASKADDINGCOMPLETE );
        if( task == null )
            return;
        getCurrentTasks().add( task );
    }
    
    /**
     * A list is created only when a task is first added to it, so any of the three may stay null,
     * and every reader treats null as empty.
     */
    private List<Task> getCurrentTasks()
    {
        switch( d_state )
        {
            case STATE_PREDETERMINEDTASKS:
                if( d_predeterminedTasks == null ) d_predeterminedTasks = new ArrayList<Task>();
                return d_predeterminedTasks;
            case STATE_FIRSTRUNTIMETASKS:
                if( d_firstRuntimeTasks == null ) d_firstRuntimeTasks = new ArrayList<Task>();
                return d_firstRuntimeTasks;
            case STATE_LASTRUNTIMETASKS:
                if( d_lastRuntimeTasks == null ) d_lastRuntimeTasks = new ArrayList<Task>();
                return d_lastRuntimeTasks;
            default:
                assert( false );
                return null;
        }
    }
    
	/**
	 * Subclass hook called only during the first run, while addTask routes into the first-runtime
	 * list, whose tasks run before the predetermined ones.
	 */
	protected void queueBeginRuntimeTasks()
	{
	}
    
	/**
	 * Subclass hook called right after queueBeginRuntimeTasks on the first run, with addTask
	 * routing into the last-runtime list, which runs last.
	 */
	protected void queueEndRuntimeTasks()
	{
	}
    
    /**
     * True only when every task in every list can be undone; with no tasks at all it is true.
     */
    public boolean canUndo()
    {
        if( canUndoList( d_predeterminedTasks ) && canUndoList( d_firstRuntimeTasks ) && 
            canUndoList( d_lastRuntimeTasks ) )
            return true;
        return false;
    }
    
    private boolean canUndoList( List<Task> taskList )
    {
        if( taskList == null )
            return true;
        for( Task task : taskList )
            if( !task.canUndo() )
                return false;
        return true;
    }
    
    /**
     * The estimate is the largest single task estimate across the three lists, not a sum; e.g.
     * tasks with 3, 7 and 2 give 7.
     */
    public int getEst()
    {
        int maxEst = 0;
        int curr = getListEst(d_predeterminedTasks);
        if( curr > maxEst )
            maxEst = curr;
        curr = getListEst(d_firstRuntimeTasks);
        if( curr > maxEst )
            maxEst = curr;
        curr = getListEst(d_lastRuntimeTasks);
        if( curr > maxEst )
            maxEst = curr;
        return( maxEst );        
    }
    
    public int getListEst( List<Task> l )
    {
        int maxEst = 0;
        if(l ==null)
            return maxEst;
        for( Task curTask : l )
            if( curTask.getEst() > maxEst )
                maxEst = curTask.getEst();
        return maxEst;
    }
    
    /**
     * Undo walks last-runtime, then predetermined, then first-runtime, the reverse of the run
     * order, so each task is undone only after every task that ran after it.
     */
    public void undo()
    {
        pauseUpdates();

        //  undo the lists, each one from its last task backwards
        undoList( d_lastRuntimeTasks );
        undoList( d_predeterminedTasks );
        undoList( d_firstRuntimeTasks );
        
        resumeUpdates();
    }
    
    private void undoList( List<Task> taskList )
    {
        if( taskList == null )
            return;
        
        // Starting the iterator at size and stepping backwards undoes each list from its last task
        // to its first.
        ListIterator<Task> it = taskList.listIterator( taskList.size() );
        while( it.hasPrevious() )
            it.previous().undo();
    }
    
    public void run()
    {
        pauseUpdates();
    
        //  queue the begin/end runtime tasks only once,
        //  then run the first runtime, predetermined and last runtime tasks
        if( d_state != STATE_TASKADDINGCOMPLETE )
        {
            // The state is set before each hook so that addTask calls made inside it land in the
            // matching list; on later runs this block is skipped and nothing new is queued.
            d_state = STATE_FIRSTRUNTIMETASKS;
            queueBeginRuntimeTasks();
            d_state = STATE_LASTRUNTIMETASKS;
            queueEndRuntimeTasks();
            d_state = STATE_TASKADDINGCOMPLETE;
        }
        
        runList( d_firstRuntimeTasks );
        runList( d_predeterminedTasks );
        runList( d_lastRuntimeTasks );
              
        resumeUpdates();
    }
    
    private void runList( List<Task> taskList )
    {
        if( taskList == null )
            return;
        for( Task curTask : taskList )
            curTask.run();
    }

	/**
	 * Each mediator is paused or resumed in the set's iteration order; run and undo use only the
	 * no-argument forms.
	 */
	protected void pauseUpdates( boolean autoQueue )
	{
        for( Mediator mediator : d_mediators )
            mediator.pauseUpdates(autoQueue);
	}
	protected void pauseUpdates()
	{
        for( Mediator mediator : d_mediators )
            mediator.pauseUpdates();
	}
	protected void resumeUpdates()
	{
        for( Mediator mediator : d_mediators )
            mediator.resumeUpdates();
	}
    protected void resumeUpdates(IDomainEvent evt)
    {
        for( Mediator mediator : d_mediators )
            mediator.resumeUpdates(evt);
        
    }
}
