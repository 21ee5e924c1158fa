package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class Utils {
	/**
	 * Enables or disables the component and, unless it is a guiPanel (which does so itself),
	 * everything inside it.
	 */
	public static void setEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if(c instanceof Container && !(c instanceof guiPanel)) {
			// Reaches every depth and sets each child to the same value, so each child's earlier
			// enabled state is lost.
			setEnabled(((Container)c).getComponents(), enabled);
		}
	}

	public static void setEnabled(Component[] components, boolean enabled) {
		for(Component c : components) {
			setEnabled(c, enabled);
		}
	}

	/**
	 * Lets each enabled button inside the container apply its links (LinkStatus) again, so that
	 * enabling the container leaves enabled only what the selected buttons enable.
	 */
	public static void relink(Container parent) {
		for(Component c : parent.getComponents()) {
			// Disabled buttons are skipped, because their links must not enable anything.
			if(c instanceof AbstractButton && c.isEnabled()) {
				for(ItemListener l : ((AbstractButton)c).getItemListeners()) {
					if(l instanceof RecursiveLinkStatusListener) l.itemStateChanged(null);
				}
			}
			// Buttons are containers as well, so the descent also goes inside them.
			if(c instanceof Container) relink((Container)c);
		}
	}

	/**
	 * @return the window that holds the component (the component itself if it is one), or null
	 */
	public static Component findParentWindow(Component c) {
		// A Window is returned as is, because getWindowAncestor would give its owner instead.
		if(c == null || c instanceof Window) return c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Keeps the toolbar's buttons from taking the focus.
	 */
	public static void noToolBarFocus(JToolBar toolBar) {
		for(Component c : toolBar.getComponents()) {
			// Covers only the components present now; buttons added later can still take the
			// focus.
			c.setFocusable(false);
		}
	}

	/**
	 * A focus order that goes through the components in the given order, cyclically.
	 */
	public static FocusTraversalPolicy createFocusTraversalPolicy(Component[] components) {
		final List<Component> order = Arrays.asList(components);
		return new FocusTraversalPolicy() {
			public Component getComponentAfter(Container root, Component c) {
				int i = order.indexOf(c);
				// A component not in the list has index -1, which wraps to the first component.
				return order.get((i + 1) % order.size());
			}

			public Component getComponentBefore(Container root, Component c) {
				int i = order.indexOf(c);
				// Adding size keeps the index non-negative: with 4 components, the one before
				// index 0 is index 3.
				return order.get((i - 1 + order.size()) % order.size());
			}

			public Component getFirstComponent(Container root) {
				// An empty array makes every method of this policy throw.
				return order.get(0);
			}

			public Component getLastComponent(Container root) {
				return order.get(order.size() - 1);
			}

			public Component getDefaultComponent(Container root) {
				return order.get(0);
			}
		};
	}
}
