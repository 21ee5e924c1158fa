package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

/**
 * Keeps a button's selected state in step with a BooleanAction.
 */
public class SelectableActionListener implements PropertyChangeListener {
	private final AbstractButton d_button;
	private final BooleanAction d_action;

	public SelectableActionListener(AbstractButton button, BooleanAction action) {
		d_button = button;
		d_action = action;
		// Copies the state now, since only later changes raise property events.
		d_button.setSelected(d_action.isSelected());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Changes to any other property leave the button alone.
		if(BooleanAction.SELECTED_KEY.equals(evt.getPropertyName())) {
			d_button.setSelected(d_action.isSelected());
		}
	}
}
