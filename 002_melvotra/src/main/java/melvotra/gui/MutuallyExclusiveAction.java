package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Mutually exclusive action which doesn't allow the destruction of selected
 * state.
**/

@SuppressWarnings("serial")
public class MutuallyExclusiveAction extends BooleanAction {
  
  public MutuallyExclusiveAction(String text, boolean selected) {
    super(text, selected);
  }
  public MutuallyExclusiveAction(String text, boolean selected, Icon icon) {
    super(text, selected, icon);
  }
  
  /**
   * Always selects, never clears, so pressing an already selected action leaves it selected.
   */
  public void actionPerformed(ActionEvent event) {
    
    setSelected(true);
    
  }

}
