package melvotra.util;

import java.util.Observable;
import java.util.Stack;

import melvotra.Intl;
import melvotra.gui.Application;

public class TaskManager extends Observable
{
  /**
   * Pairs a task with the optional text shown in the Undo and Redo labels. The text may be null.
   */
  private static class DescribedTask
  {
    public final Task task;
    public final String desc;
    
    public DescribedTask(Task task, String desc)
    {
      this.task = task;
      this.desc = desc;
    }
  }
  
  private final Stack<DescribedTask> d_undo = new Stack<DescribedTask>();
  private final Stack<DescribedTask> d_redo = new Stack<DescribedTask>();
  
  /**
   * @return a human-readable description of the top undo task, or a plain
   * "Undo" if there is no task or it has no description.
   */
  public String describeUndo()
  {
    return ((!d_undo.isEmpty()) && d_undo.peek().desc != null) ?
      String.format(Intl.__("Undo %s"), d_undo.peek().desc) : Intl.__("Undo");
  }
  /**
   * @return a human-readable description of the top redo task, or a plain
   * "Redo" if there is no task or it has no description.
   */
  public String describeRedo()
  {
    return ((!d_redo.isEmpty()) && d_redo.peek().desc != null) ?
      String.format(Intl.__("Redo %s"), d_redo.peek().desc) : Intl.__("Redo");
  }
  
  public void clearHistory()
  {
    d_undo.clear();
    d_redo.clear();
  }
  
  public void clearRedoHistory()
  {
    d_redo.clear();
  }
  
  public void clearUndoHistory()
  {
    d_undo.clear();
  }
  
  public void exec(Task task, String desc)
  {
    exec(new DescribedTask(task, desc), false);
  }
  
  /**
   * Redo replays through this path with isRedo true, so it does not wipe the rest of the redo
   * stack.
   */
  private void exec(DescribedTask task, boolean isRedo)
  {
    if(!isRedo) {
      // Running a new task clears the redo history
      d_redo.clear();
    }
    
    // The task is pushed before it runs, so a task that throws still stays on the undo stack and
    // observers are not notified.
    if(task.task.canUndo()) {
      d_undo.push(task);
    } else {
      // Running a task we can't undo destroys the history.
      d_undo.clear();
    }
    
    // An estimate outside SHORT, MEDIUM or LONG runs nothing; it only trips the assert when
    // assertions are enabled.
    switch(task.task.getEst()) {
      case Task.SHORT:
        runShort(task.task);
        break;
      case Task.MEDIUM:
        runMed(task.task);
        break;
      case Task.LONG:
        runLong(task.task);
        break;
      default:
        assert false;
    }
    
    setChanged();
    notifyObservers();
  }
  
  /** Shortest tasks&#46; No special UI or wait&#44; this is basically synchronous&#46; */
  private void runShort(Task task)
  {
    task.run();
  }
  
  /** Medium tasks use wait cursor as they run&#46; */
  private void runMed(Task task)
  {
    // If run throws, endWaitCursor is skipped, because there is no finally block.
    Application.getApp().beginWaitCursor();
    task.run();
    Application.getApp().endWaitCursor();
  }
  
  /** Longest tasks&#46; Currently run synchronously&#46; */
  private void runLong(Task task)
  {
    task.run();
  }
  
  /** Shortest tasks&#46; No special UI or wait&#44; this is basically synchronous&#46; */
  private void undoShort(Task task)
  {
    task.undo();
  }
  
  /** Medium tasks use wait cursor as they run&#46; */
  private void undoMed(Task task)
  {
    Application.getApp().beginWaitCursor();
    task.undo();
    Application.getApp().endWaitCursor();
  }
  
  /** Longest tasks&#46; Currently run synchronously&#46; */
  private void undoLong(Task task)
  {
    task.undo();
  }
  
  public boolean canUndo()
  {
    return !d_undo.empty();
  }
  
  public void undo()
  {
    assert canUndo();
    // Pop it, run the undo, and push it onto redo
    DescribedTask task = d_undo.pop();
    assert task.task.canUndo();
    // The task is moved to redo before its undo runs. Redo then re-executes it through exec, which
    // pushes it back onto undo.
    d_redo.push(task);
    
    switch(task.task.getEst()) {
      case Task.SHORT:
        undoShort(task.task);
        break;
      case Task.MEDIUM:
        undoMed(task.task);
        break;
      case Task.LONG:
        undoLong(task.task);
        break;
      default:
        assert false;
    }
    
    setChanged();
    notifyObservers();
  }
  
  public boolean canRedo()
  {
    return !d_redo.empty();
  }
  
  public void redo()
  {
    assert canRedo();
    
    exec(d_redo.pop(), true);
  }
}
