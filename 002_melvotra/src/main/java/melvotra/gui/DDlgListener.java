package melvotra.gui;

/**
 * A convenience class - when implementing a dialog that has one of the standard 
 * buttons (OK, Apply, Reset, Cancel, Close, and/or Help), it is often easier
 * to make a separate listener that implements the methods that were actually
 * used.  This class allows the class to implement one method
 * (dialogActionPerformed) and have the same effect as if they listened to all
 * of the events.
 *
 * Codes passed: OK = 1, Apply = 2, Reset = 4, Cancel = 8, Close = 16, Help = 32.
**/

public class DDlgListener implements DlgListener {


  /**
   * Codes are bit values (1, 2, 4, 8, 16, 32), one per button; override this to handle all buttons
   * in one place. The default does nothing.
   */
  public void dialogActionPerformed(int actionCode) {}

  public void okPressed() {
    dialogActionPerformed(1);
  }

  public void applyPressed() {
    dialogActionPerformed(2);
  }

  public void resetPressed() {
    dialogActionPerformed(4);
  }

  public void cancelPressed() {
    dialogActionPerformed(8);
  }

  public void closePressed() {
    dialogActionPerformed(16);
  }

  public void helpPressed() {
    dialogActionPerformed(32);
  }

}
