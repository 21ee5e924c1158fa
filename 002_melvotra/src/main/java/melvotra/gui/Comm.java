package melvotra.gui;

/**
* Class for communicating user events to the rest of the system.
*
* Sets up a simple Observable class that will relay incoming update events to observers
* along with the source of the event.
**/

public class Comm extends java.util.Observable implements javax.swing.event.DocumentListener,
                                 java.awt.event.KeyListener, java.awt.event.ActionListener,
                                 java.util.Observer
{

  public void touch(Object event)
  {
    // setChanged is required before notifyObservers, otherwise Observable drops the notification;
    // every listener method funnels through here so observers receive the raw event as the
    // argument.
    setChanged();
    notifyObservers(event);

  }
  public void insertUpdate(javax.swing.event.DocumentEvent event)
  {
    touch(event);
  }
  public void removeUpdate(javax.swing.event.DocumentEvent event)
  {
    touch(event);
  }
  public void changedUpdate(javax.swing.event.DocumentEvent event)
  {
    touch(event);
  }
  
  public void keyTyped(java.awt.event.KeyEvent event)
  {
    touch(event);
  }
  public void keyPressed(java.awt.event.KeyEvent event)
  {
    touch(event);
  }
  public void keyReleased(java.awt.event.KeyEvent event)
  {
    touch(event);
  }
  
  public void actionPerformed(java.awt.event.ActionEvent event)
  {
    touch(event);
  }

  /**
   * Chaining lets one Comm observe another and re-broadcast its event unchanged to its own
   * observers.
   */
  public void update(java.util.Observable observable, Object event)
  {
    touch(event);
  }
}
