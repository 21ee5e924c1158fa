package melvotra.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Enables a group of components (and everything inside them) while a button is selected, or
 * while it is not when inverted. The group takes the button's state at once.
 */
public class RecursiveLinkStatusListener implements ItemListener {
	private final AbstractButton d_button;
	private final ComponentGroup d_group;
	private final boolean d_invert;

	public RecursiveLinkStatusListener(AbstractButton button, boolean invert, Component... components) {
		this(button, new ComponentGroup(components), invert);
	}

	public RecursiveLinkStatusListener(AbstractButton button, Component... components) {
		this(button, false, components);
	}

	public RecursiveLinkStatusListener(AbstractButton button, ComponentGroup group) {
		this(button, group, false);
	}

	public RecursiveLinkStatusListener(AbstractButton button, ComponentGroup group, boolean invert) {
		d_button = button;
		d_group = group;
		d_invert = invert;
		// Applies the button's current state now; the caller must still add this listener to the
		// button.
		update();
	}

	public void itemStateChanged(ItemEvent e) {
		// The event is ignored, so null is accepted, as ComponentGroup2 and Utils.relink pass it.
		update();
	}

	private void update() {
		// Selected XOR invert: with invert true, the group is enabled while the button is
		// unselected.
		d_group.setEnabled(d_button.isSelected() != d_invert);
	}
}
