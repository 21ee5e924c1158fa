package melvotra.gui;

import java.awt.event.ItemListener;

import javax.swing.Action;

/**
 * An action with a selected state that follows the items it is bound to (as their ItemListener).
 */
public interface SelectableAction extends Action, ItemListener {
}
