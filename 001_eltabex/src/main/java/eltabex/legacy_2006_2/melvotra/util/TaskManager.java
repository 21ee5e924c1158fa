package eltabex.legacy_2006_2.melvotra.util;

import melvotra.util.Task;

/**
 * The old model's task manager: runs tasks without an undo description.
 */
public class TaskManager extends melvotra.util.TaskManager
{
    public void exec( Task task )
    {
        // Runs the task with a null undo description.
        exec( task, null );
    }
}
