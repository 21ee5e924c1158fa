/*
 * Builds an integer entry field with up and down buttons beside it. The buttons and the up and
 * down arrow keys share the same two actions. Each action first validates and clamps the typed
 * text, then steps the value by one if the result stays in range, and then notifies any listeners.
 * A listener is built up through AWTEventMulticaster. The Enter key is bound to a commit action
 * only while at least one listener is registered, and it fires only when the field reports it was
 * edited.
 */
package melvotra.gui;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import melvotra.util.IntVR;

/**
 * Simple spinner box that handles Integers. Allows arrow keys
 * and up/down buttons to increment/decrement the displayed value.
 */
public class SpinBox extends guiPanel
{
  private guiIntField d_intField;
  private JButton d_upButton;
  private JButton d_downButton;
  private UpAction d_upAction;
  private DownAction d_downAction;
  private ActionListener d_actionListener;

  /**
   * The actions are created first because the buttons and the field's key bindings must share the
   * same instances.
   */
  private void init(int initValue, IntVR range)
  {
    d_upAction = new UpAction();
    d_downAction = new DownAction();
    d_intField = new guiIntField(initValue, range);
    d_upButton = new JButton(d_upAction);
    // Clicking a button does not take focus, so keyboard focus stays in the field where the
    // arrow-key bindings live.
    d_upButton.setFocusable(false);
    d_downButton = new JButton(d_downAction);
    d_downButton.setFocusable(false);

    // The field's default input map only acts while the field has focus.
    d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
    d_intField.getActionMap().put("up", d_upAction);
    d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
    d_intField.getActionMap().put("down", d_downAction);

    // The field spans two rows in column 0 and takes all extra width. The two buttons are stacked
    // in column 1, one row each.
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 2;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    add(d_intField, c);
    
    d_upButton.setMargin(new Insets(0, 0, 0, 0));
    d_downButton.setMargin(new Insets(0, 0, 0, 0));

    // The same constraints are reused here. gridwidth stays 1 and fill stays BOTH, and weightx 0
    // keeps the button column at its natural width.
    c.gridx = 1;
    c.gridheight = 1;
    c.weightx = 0;
    c.weighty = 1;
    add(d_upButton, c);
    
    c.gridy = 1;
    add(d_downButton, c);
  }

  public SpinBox()
  {
    super();
    init(0, IntVR.unbounded());
  }

  public SpinBox(int initValue, int min, int max)
  {
    super();
    // Both ends are inclusive, so SpinBox(5, 0, 10) accepts 0 through 10.
    init(initValue, IntVR.between(min, max, true, true));
  }

  public SpinBox(int initValue, int columns, IntVR range)
  {
    super();
    init(initValue, range);
    // Set after init because the field only exists once init has run.
    d_intField.setColumns(columns);
  }

  public SpinBox(int initValue, int min, int max, int columns)
  {
    this(initValue, columns, IntVR.between(min, max, true, true));
  }
  
  /**
   * Skips the field update when the value is unchanged. No range check is made here.
   */
  public void setValue(int value)
  {
    int currentValue = getValue();
    int newValue = value;
    
    if(newValue != currentValue)
      d_intField.setValue(newValue);
  }
  
  public int getValue()
  {
    return d_intField.getValue().intValue();
  }      

  public void setAutoValidate(boolean autoValidate)
  {
    d_intField.setAutoValidate(autoValidate);
  }
  
  public void setValueRange(IntVR range)
  {
    d_intField.setValueRange(range);
  }

  /**
   * If the field rejects its text, this returns false before any clamping happens. With clamp set,
   * an out-of-range value is pulled to the nearest bound and the box is marked modified. For
   * example, with range 0..10 a value of 12 becomes 10.
   */
  public boolean validateData(boolean report, boolean clamp)
  {
    if(!d_intField.validateData(report, clamp)) return false;
    
    if(clamp)
    {  
      int currentValue = getValue();
      int newValue = d_intField.getValueRange().clampValue(currentValue).intValue();
      if(newValue != currentValue)
      {
        setValue(newValue);
        setModified(true);
      }
    }
    
    return true;
  }

  /**
   * Add an ActionListener. The listener will be called when this spinbox is modified
   * either by using the arrow keys, or the up/down buttons, or by pressing enter if the
   * contained guiIntField has had it's text modified. 
   * @param listener
   */
  public void addActionListener(ActionListener listener)
  {
    // Each call re-puts the Enter binding, which replaces the earlier one, so adding several
    // listeners still leaves a single commit action.
    d_actionListener = AWTEventMulticaster.add(d_actionListener, listener);
    
    d_intField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
    d_intField.getActionMap().put("commit", new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        validateData(true, true);  // validate and clamp the entered value
        // Fires only if the text was edited, then clears the flag, so pressing Enter again with no
        // edit sends no second event.
        if(d_intField.isModified() && d_actionListener != null)
        {
          d_actionListener.actionPerformed(
            new ActionEvent(SpinBox.this, ActionEvent.ACTION_PERFORMED, null));
          d_intField.setModified(false);
        }
      }
    });
  }

  public void removeActionListener(ActionListener listener)
  {
    d_actionListener = AWTEventMulticaster.remove(d_actionListener, listener);
    // Once no listeners remain, the Enter binding is removed from both maps.
    if(AWTEventMulticaster.getListeners(d_actionListener, ActionListener.class).length == 0)
    {
      d_intField.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
      d_intField.getActionMap().remove("commit");
    }
  }

  private class UpAction extends AbstractAction
  {
    public UpAction()
    {
      // The icon is loaded through the system class loader using a classpath-relative resource
      // path.
      super("", new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/SpinUp.gif")));
    }

    public void actionPerformed(ActionEvent e)
    {
      // Clamping happens first, so the step starts from an in-range value. With range 0..10 and 10
      // shown, 11 fails checkValue, so nothing changes and no event fires.
      validateData(true, true);
      int currentValue = SpinBox.this.getValue();
      int newValue = currentValue + 1;
      if(d_intField.getValueRange().checkValue(newValue))
      {
        setValue(newValue);
        // Unlike the Enter commit, a step notifies listeners without checking the modified flag.
        if(d_actionListener != null)
          d_actionListener.actionPerformed(
            new ActionEvent(SpinBox.this, ActionEvent.ACTION_PERFORMED, null));        
      }
    }
  }

  private class DownAction extends AbstractAction
  {
    public DownAction()
    {
      super("", new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/SpinDown.gif")));
    }

    public void actionPerformed(ActionEvent e)
    {
      // This mirrors UpAction. At the lower bound, the decrement fails checkValue and is ignored.
      validateData(true, true);
      int currentValue = SpinBox.this.getValue();
      int newValue = currentValue - 1;
      if(d_intField.getValueRange().checkValue(newValue))
      {
        setValue(newValue);
        if(d_actionListener != null)
          d_actionListener.actionPerformed(
            new ActionEvent(SpinBox.this, ActionEvent.ACTION_PERFORMED, null));        
      }
    }
  }
}
