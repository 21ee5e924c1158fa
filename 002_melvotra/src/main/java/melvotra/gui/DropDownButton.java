package melvotra.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/*
 * Split button with drop down menu containing actions.  The last action in the menu is
 * remembered and pressing the button will trigger this.  When an action in the dropdown
 * menu is selected, then that will become the new action.
*/
public class DropDownButton extends SplitButton {

  /**
   * Wraps a menu action so choosing it from the dropdown also makes it the button's current
   * action; every other Action call is delegated.
   */
  private class BCAction implements Action {
    private final Action d_baseAction;
  
    
    public BCAction(Action baseAction) {
      
      d_baseAction = baseAction;
      
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
      d_baseAction.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
      d_baseAction.removePropertyChangeListener(listener);
    }
    public Object getValue(String key) {
      return d_baseAction.getValue(key);
    }
    public void putValue(String key, Object value) {
      d_baseAction.putValue(key, value);
    }
    public boolean isEnabled() {
      return d_baseAction.isEnabled();
    }
    public void setEnabled(boolean value) {
      d_baseAction.setEnabled(value);
    }
    public void actionPerformed(ActionEvent event) {
    
      // Selected before running, so the action's own handler already sees itself as the selected
      // action.
      setSelectedAction(d_baseAction);
      d_baseAction.actionPerformed(event);
      
    }
    
  }

  public DropDownButton(Action ... actions) {
    this(Arrays.asList(actions));
  }
  
  /**
   * The first action becomes the button's action; an empty collection leaves the button with no
   * action.
   */
  public DropDownButton(Collection<? extends Action> actions) {

    JPopupMenu menu = new JPopupMenu();
    for (Action action : actions) {
      menu.add(new BCAction(action));
    }
    setMenu(menu);
    
    if (actions.size() > 0) setSelectedAction(actions.iterator().next());
    
  }

  public Action getSelectedAction() {
    return getAction();
  }
  
  public void setSelectedAction(Action action) {
    setAction(action);
  }
  
}
