package melvotra.gui;

/**
 * A simple listener which listens for button events on dialogs.  The standard
 * buttons of OK, Apply, Reset, Cancel, Close, and Help can each be pressed so
 * this contains an event called for each.  The buttons can be implicity called 
 * and calling the associated function of this event does NOT actually perform the
 * desired function of the button (e.g.:  clicking OK should also cause the dialog to
 * end).  In this case, you may not need all of the buttons.  For example, if clicking
 * on the OK button should cause the dialog to close, then the Dialog component 
 * should register this event so the window can actually be closed.
**/

public interface DlgListener {

  /**
   * Calling these only reports the press; closing the dialog or applying changes must be done by
   * the dialog itself.
   */
  public void okPressed();
  public void applyPressed();
  public void resetPressed();
  public void cancelPressed();
  public void closePressed();
  public void helpPressed();

}
