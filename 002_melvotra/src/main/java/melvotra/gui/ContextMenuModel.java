package melvotra.gui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Supplies the popup menu for a mouse event (see ContextMenuListener).
 */
public interface ContextMenuModel {
	/**
	 * @return the menu to show, or null for none
	 */
	public JPopupMenu getContextMenu(MouseEvent e);
}
