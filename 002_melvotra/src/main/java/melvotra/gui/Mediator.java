package melvotra.gui;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Stack;

import melvotra.util.Events;
import melvotra.util.IEventObserver;

/**
 * Base class for gui mediators.  Holds the object's events and allows
 * updates to be paused and resumed.
 * 
 * NOTE:  To turn on console debug statements, set the system property
 * "debug" (e.g.: -Ddebug=b).
**/


public abstract class Mediator {

  // This is object's events
  private transient Events d_events = new Events();
  /**
   * Any value of debug enables it, including an empty one; read once per instance, while the
   * static helpers check it on every call.
   */
  private boolean d_printDebugStatements = System.getProperty("debug") != null;
  /**
   * Shared across all mediators and unsynchronized, so it is only valid on one thread, such as the
   * event thread.
   */
  private static final Stack<ListenerResponse> s_eventResponses = new Stack<ListenerResponse>();
  /**
   * US locale keeps the decimal point fixed regardless of the platform's default.
   */
  private static final DecimalFormat s_timeFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

  static {
    s_timeFormat.applyPattern("0.0000");
  }
  
  protected void setEvents(Events events) {
    d_events = events;
  }

  public void setDebugPrintingEnabled(boolean value) {
    d_printDebugStatements = value;
  }

  //	===========  Event Pausing/Resuming
  public Events getEvents() {
    return d_events;
  }

  public boolean willFireOnResume() {
    return d_events.willFireOnResume();
  }

  /** Pauses updates (same as pauseUpdates(true); **/
  public void pauseUpdates() {
    pauseUpdates(true);
  }

  /**
   * Pauses updates until resumeUpdates is called.
   * 
   * @param pauseOnly passed on to the events' pause
   */
  public void pauseUpdates(boolean pauseOnly) {
    d_events.pause(pauseOnly);
  }

  public boolean isListening() {
    return d_events.isListening();
  }
  
  public boolean resumeUpdates() {
    return d_events.resume();
  }

  
	//	===========  Debug Event printing statements
  
  // Responses may nest - response 1 may cause event 2 to be fired, so
  // the responses are tracked on a stack.
  public static void debugResponseStarted(IEventObserver listener) {
    // Both ends check the property, so toggling it between start and end would leave the stack
    // unbalanced.
    if (System.getProperty("debug") == null) return;
    
    ListenerResponse response = new ListenerResponse(listener);
    s_eventResponses.push(response);
    response.startResponse();
  }
  
  public static void debugResponseEnded() {
    if (System.getProperty("debug") == null) return;
    
    assert !s_eventResponses.isEmpty();
    s_eventResponses.pop().endResponse();
  }
  
  public static void debugPrintEvents(String text) {
    
    if (System.getProperty("debug") == null) return;
    System.out.println("----" + text + " Responding to event...");
    System.out.flush();
    
  }
  
  public static void debugPrintElapsedTimeForEvents(String text, double seconds) {
    
    if (System.getProperty("debug") == null) return;
    String obj = s_timeFormat.format(seconds);
    System.out.println("----" + text + " Response to event took " + obj + " sec.");
    System.out.flush();
    
  }
  
  
	//	===========  Private inner class
  private static class ListenerResponse {

    protected long d_timeStarted;
    protected final IEventObserver d_listener;
    
    public ListenerResponse(IEventObserver listener) {
      d_listener = listener;
    }
    
    public void startResponse() {

      d_timeStarted = System.nanoTime();
      Mediator.debugPrintEvents(d_listener.getClass().getSimpleName());
      
    }
    
    public void endResponse() {

      // nanoTime difference scaled to seconds; 1,500,000 ns gives 0.0015, printed as 0.0015.
      double elapsedTimeSeconds = (System.nanoTime() - d_timeStarted) * 1.0E-9;
      Mediator.debugPrintElapsedTimeForEvents(d_listener.getClass().getSimpleName(), elapsedTimeSeconds);
      
    }
    
  }
    
}
