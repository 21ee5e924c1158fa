/*
 * Toggle action whose on/off state lives in the Action's SELECTED_KEY value, so buttons bound to
 * it and code calling setSelected share one state. It listens to its own property changes and
 * calls stateChanged whenever that key changes, whether from a click, an item event or
 * setSelected.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

public class BooleanAction
	extends guiAction
	implements SelectableAction, PropertyChangeListener
{
	public BooleanAction(final String name, final boolean isSel)
	{
		super(name);
		// The initial value is set before the listener is registered, so construction does not
		// trigger stateChanged.
		setSelected(isSel);
		final Action a = this;
		a.addPropertyChangeListener(this);
	}

	public BooleanAction(final String name, final boolean isSel, final Icon icon)
	{
		super(name, icon);
		setSelected(isSel);
		final Action a = this;
		a.addPropertyChangeListener(this);
	}

	public void actionPerformed(final ActionEvent e)
	{
		// take the state from the button if there is one, otherwise toggle
		if (e.getSource() instanceof javax.swing.AbstractButton)
			setSelected(((AbstractButton)e.getSource()).isSelected());
		else
			setSelected(!isSelected());
	}

	public boolean isSelected()
	{
		// Unboxes the stored value, which both constructors set.
		return (Boolean)getValue(BooleanAction.SELECTED_KEY);
	}

	public void setSelected(final boolean isSel)
	{
		putValue(BooleanAction.SELECTED_KEY, isSel);
	}

	public void propertyChange(final PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals(BooleanAction.SELECTED_KEY))
			stateChanged();
	}

	public void itemStateChanged(final ItemEvent e)
	{
		// Propogate user events to properties and derivatives
		if (e.getID() == ItemEvent.ITEM_STATE_CHANGED)
			setSelected(e.getStateChange() == ItemEvent.SELECTED);
	}

	// Called whenever the selected state changes.
	protected void stateChanged() {}
}
