package eltabex.gui;

import java.awt.Component;
import java.awt.Image;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import melvotra.gui.BooleanAction;
import melvotra.gui.SelectableActionListener;

/**
 * EltaBex's own GUI helpers: its icons (under eltabex/icons), toolbar buttons and field checks.
 * The shared melvotra icons and cursors come from melvotra.gui.guiUtil.
 */
public class guiUtil {
	/**
	 * Read once, when the class loads, from the look and feel of that moment. UIManager gives null
	 * if that look and feel has no such icon.
	 */
	public static final Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");

	private static final String ICON_DIR = "eltabex/icons/";

	/**
	 * Loads an icon from eltabex/icons on the class path; a missing file is an error.
	 */
	public static Icon loadEltaBexIcon(String name) {
		// The class loader resolves the path from the class path root, so it has no leading slash.
		URL url = guiUtil.class.getClassLoader().getResource(ICON_DIR + name);
		if (url == null) {
			// Fails at load time instead of returning an icon that shows nothing.
			throw new IllegalArgumentException("missing icon " + ICON_DIR + name);
		}
		return new ImageIcon(url);
	}

	/**
	 * Loads an icon from eltabex/icons scaled to size x size pixels.
	 */
	public static Icon loadEltaBexIcon(String name, int size) {
		// This cast holds because the one-argument overload always returns an ImageIcon.
		// Non-square images are stretched to the square.
		ImageIcon icon = (ImageIcon)loadEltaBexIcon(name);
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/**
	 * Loads one of the shared melvotra icons (melvotra/gui/graphics).
	 */
	public static Icon loadTeciIcon(String name) {
		return melvotra.gui.guiUtil.loadTeciIcon(name);
	}

	/**
	 * Adds a check box item bound to the action, kept in step with its selected state.
	 */
	public static void addSelectableMenuItem(JMenu menu, BooleanAction action) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		action.addPropertyChangeListener(new SelectableActionListener(item, action));
		menu.add(item);
	}

	/**
	 * A toolbar button for the action: icon only, not focusable.
	 */
	public static JButton createToolbarButton(Action action) {
		JButton btn = new JButton(action);
		// The text is hidden only when there is an icon, so an action without one still shows its
		// name.
		btn.setHideActionText(btn.getIcon() != null);
		// Not focusable, so a click leaves the focus in the component being edited.
		btn.setFocusable(false);
		return btn;
	}

	public static JToggleButton createToolbarToggleButton(Action action) {
		JToggleButton btn = new JToggleButton(action);
		btn.setHideActionText(btn.getIcon() != null);
		btn.setFocusable(false);
		return btn;
	}

	/**
	 * Reports an invalid field, as Validateable.invalidateFld does for dialogs: shows msg over the
	 * owner when showMsg is set, and puts the focus in the field when setFocus is set.
	 *
	 * @return always false, so validateData can return it directly
	 */
	public static boolean invalidateFld(Component owner, boolean showMsg, boolean setFocus,
			Component fld, String msg) {
		if (showMsg) {
			JOptionPane.showMessageDialog(owner, msg, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
		}
		if (setFocus) {
			fld.requestFocus();
		}
		return false;
	}
}
