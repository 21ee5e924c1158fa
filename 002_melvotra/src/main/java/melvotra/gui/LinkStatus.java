package melvotra.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

public class LinkStatus {
  
  /**
   * Links one button to one or more other components such that when the button
   * becomes selected, all components become enabled.  You can set this such
   * that the opposite is true.
   * 
   * @param button
   * @param invert If true, all other components become disabled when the button
   *            becomes selected
   * @param components
   */
  public static void link(AbstractButton button, boolean invert, Component ... components) {
    
    // The listener takes the button, so it can read the current selection state.
    button.addItemListener(new RecursiveLinkStatusListener(button, invert, components));

  }
  
  /**
   * Links one button to one or more other components such that when the button
   * becomes selected, all components become enabled.
   * 
   * @param button
   * @param components
   */
  public static void link(AbstractButton button, Component ... components) {
    
    button.addItemListener(new RecursiveLinkStatusListener(button, components));

  }
  
  /**
   * Links one button to one or more component groups such that when the button
   * becomes selected, all components become enabled.
   * 
   * @param button
   * @param componentGroup
   */
  public static void link(AbstractButton button, ComponentGroup componentGroup) {
    
    button.addItemListener(new RecursiveLinkStatusListener(button, componentGroup));

  }

  /**
   * Links one button to many components, among them buttons linked to fields of
   * their own: when the button becomes selected, all components become enabled,
   * then of those fields only the ones whose own button is selected.
   * 
   * Look at ComponentGroup2 for more details
   * 
   * @param button The button to link
   * @param components The components being affected.
   */
  public static void link2(AbstractButton button, Component ... components) {
    
    // Unlike link, fields of buttons in the group that are linked themselves follow their own button.
    button.addItemListener(new RecursiveLinkStatusListener(button, new ComponentGroup2(components)));

  }
  
  /**
   * invert swaps which state of the button enables the components.
   */
  public static void link2(AbstractButton button, boolean invert, Component ... components) {
    
    button.addItemListener(new RecursiveLinkStatusListener(button, new ComponentGroup2(components), invert));

  }
  
}
