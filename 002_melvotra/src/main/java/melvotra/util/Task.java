package melvotra.util;

/**
 * Implementations report one of the constants below from getEst(), and TaskManager dispatches on
 * it.
 */
public interface Task extends Runnable
{
  // Estimated run time categories, as returned by getEst()
  
  public static final int SHORT = 0;
  public static final int MEDIUM = 1;
  public static final int LONG = 2;
  
  /**
   * @return if this task can be undone.
   */
  public boolean canUndo();
  
  /**
   * Undo this task.
   */
  public void undo();
  
  /**
   * @return the estimate for how long it takes to run: SHORT, MEDIUM or LONG.
   */
  public int getEst();
}
