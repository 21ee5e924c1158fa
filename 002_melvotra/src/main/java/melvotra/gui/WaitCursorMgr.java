package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

/**
 * <p>This class manages showing the wait cursor. A wait 
 * cursor manager is instantiated for a given set of Components. 
 * </p><p>
 * The wait cursor is shown, optionally after a delay, when beginWaitCursor is called.
 * When endWaitCursor is called the cursor is removed.
 * </p><p>
 * This class maintains a count of the number of times 
 * <code>beginWaitCursor</code> has been called and is thread 
 * safe. The wait will not end until all prior requests to begin 
 * waiting have been ended.
 * </p>
 */
public class WaitCursorMgr
{
  /**
   * The delay is in milliseconds.
   */
  public static final int DEFAULT_DELAY = 250;
  private List<? extends Component> d_components;
  /**
   * This listener does nothing. Adding it to a visible glass pane makes the glass pane take the
   * mouse events, so clicks do not reach the components beneath while waiting.
   */
  private static final MouseListener MOUSE_TRAP = new MouseAdapter()
  {
  };

  private int d_waitCursorCount = 0;
  private Timer d_waitTimer = null;
  private boolean d_waiting = false;
  
  /**
   * Construct a new wait cursor manager that controls the cursor for the given components. 
   * @param components An array of <code>java.awt.Component</code> or 
   * <code>javax.swing.RootPaneContainer</code>
   */
  public WaitCursorMgr(Component... components)
  {
    // Arrays.asList is backed by the given array, so later changes to the array's elements show
    // here.
    this(Arrays.asList(components));
  }

  /**
   * Construct a new wait cursor manager that controls the cursor for the given components. 
   * @param components A List of <code>java.awt.Component</code> or 
   * <code>javax.swing.RootPaneContainer</code>
   */
  public WaitCursorMgr(List<? extends Component> components)
  {
    // The list is kept, not copied, and it is walked on every start and stop. Changing it mid-wait
    // changes which components get reset.
    d_components = components;
  }
  
  /**
   * Set the Components controlled by this wait cursor manager.
   * @param components A List of <code>java.awt.Component</code> or 
   * <code>javax.swing.RootPaneContainer</code>
   */
  public void setComponents(List<? extends Component> components)
  {
    d_components = components;
  }

  /**
   * Begin displaying the wait cursor immediately, without a delay.
   * Each call to beginWaitCursor must be followed by a call to endWaitCursor.
   * @see #beginWaitCursor(int delay)
   */
  public void beginWaitCursor()
  {
    beginWaitCursor(0);
  }

  /**
   * Begin displaying the wait cursor, optionally using a
   * delay.  If wait is false, the
   * cursor will begin to be displayed immediately, if wait
   * is true then the cursor will be displayed with a short delay.
   * Each call to beginWaitCursor must be followed by a call to endWaitCursor.
   * @see #beginWaitCursor(int delay)
   * @param wait If true, use the default wait delay otherwise no delay
   */
  public void beginWaitCursor(boolean wait)
  {
    beginWaitCursor(wait ? DEFAULT_DELAY : 0);
  }

  /**
   * Begin displaying the wait cursor, optionally using a
   * delay.  If delay is 0, the
   * cursor will begin to be displayed immediately, if delay
   * is greater than 0 then the cursor will be displayed after
   * delay has passed without the wait being canceled. 
   * Each call to <code>beginWaitCursor</code> must be followed by a call to 
   * {@link #endWaitCursor()}.
   * @param delay The number of milliseconds to wait before showing the wait cursor.
   * If delay is 0 or less, show the wait cursor immediately.
   */
  public void beginWaitCursor(final int delay)
  {
    // The counter is only changed on the EDT, so it needs no lock. A call from another thread is
    // queued and takes effect later, not on return.
    if(!EventQueue.isDispatchThread())
    {
      EventQueue.invokeLater(new Runnable()
      { 
        public void run()
        {
          forceBeginWaitCursor(delay);
        } 
      });
    }
    else forceBeginWaitCursor(delay);
  }

  /**
   * Should only be run on the event dispatching thread.
   * @param delay Passed from beginWaitCursor.
   */
  private void forceBeginWaitCursor(final int delay)
  {
    // Only the first of nested begins shows the cursor. The delay passed to later nested calls is
    // ignored.
    if(++d_waitCursorCount == 1) // If this is the beginning of wait
    { 
      if(delay <= 0) // If the delay is 0 or -, wait the cursor immediately  
      {
        startWaitCursor();
      }
      else // Wait delay milliseconds before showing the cursor
      {
        // Each outer wait gets its own Timer, whose task runs on the timer thread rather than the
        // EDT.
        d_waitTimer = new Timer();
        final Timer timer = d_waitTimer;
        d_waitTimer.schedule(new TimerTask()
        { // This anonymous TimerTask is instantiated on the EDT, but run will be run
          // by the timer thread in the TimerTask queue.
          public void run()
          {
            EventQueue.invokeLater(new Runnable()
            {
              public void run()
              {
                // This lock pairs with the one in forceEndWaitCursor, so the d_waiting check there
                // cannot interleave with a start.
                synchronized(WaitCursorMgr.this)
                {
                  // Skip if this wait was ended after the timer fired.
                  if(d_waitTimer == timer)
                  {
                    startWaitCursor(); // Start showing the cursor
                  }
                }
              }
            });
          }
        }, delay);
      }
    }
  }

  /**
   * Called on the Event Dispatching Thread (EDT), also when the wait
   * cursor is delayed.
   */
  private void startWaitCursor()
  {
    Cursor c = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    // Iterate Components setting the cursor and installing mouse trap
    for(Component comp : d_components)
    {
      if(comp instanceof RootPaneContainer)
      { // Special handling for RootPaneContainers
        JRootPane rootPane = ((RootPaneContainer) comp).getRootPane();
        rootPane.setCursor(c);
        Component glassPane = rootPane.getGlassPane();
        glassPane.addMouseListener(MOUSE_TRAP);
        glassPane.setVisible(true);
      }
      else comp.setCursor(c);
    }

    d_waiting = true;
  }

  /**
   * Stop displaying the wating cursor.
   */
  public void endWaitCursor()
  {
    if(!EventQueue.isDispatchThread())
    {
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          forceEndWaitCursor();
        }
      });
    }
    else forceEndWaitCursor();
  }

  /**
   * Should only be run on the EDT.
   */
  private void forceEndWaitCursor()
  {
    // An end without a matching begin drives the count below zero. The next begin then only brings
    // it back to 0 and shows no cursor.
    if(--d_waitCursorCount == 0) // Decrement the counter, and if zero stop waiting
    {
      if(d_waitTimer != null) // If the timer hasn't fired yet, cancel it
      {
        // Cancelling keeps a task that has not yet run from ever starting the cursor.
        d_waitTimer.cancel();
        d_waitTimer = null;
      }
      synchronized(WaitCursorMgr.this)
      {
        if(d_waiting)
        { // If the cursor is being shown, end showing it
          stopWaitCursor();
        }
      }
    }
  }

  /**
   * This method is always called on the Event Dispatching Thread (EDT)
   */
  private void stopWaitCursor()
  {
    // Iterate through the components stopping the cursor and removing mouse trap.
    for(Component comp : d_components)
    {
      if(comp instanceof RootPaneContainer)
      { // Special handling for RootPaneContainers
        JRootPane rootPane = ((RootPaneContainer) comp).getRootPane();
        // A null cursor makes the component inherit its parent's cursor again.
        rootPane.setCursor(null);
        Component glassPane = rootPane.getGlassPane();
        glassPane.removeMouseListener(MOUSE_TRAP);
        // Hiding the glass pane stops it from catching mouse events.
        glassPane.setVisible(false);
      }
      else comp.setCursor(null);
    }

    d_waiting = false;
  }
}
