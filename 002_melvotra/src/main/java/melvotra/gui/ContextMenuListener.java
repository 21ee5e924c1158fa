package melvotra.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the model's context menu on the platform's popup trigger.
 */
public class ContextMenuListener extends MouseAdapter {
	private final ContextMenuModel d_model;

	public ContextMenuListener(ContextMenuModel model) {
		d_model = model;
	}

	/**
	 * Both press and release are checked, because platforms differ in which of them is the popup
	 * trigger.
	 */
	public void mousePressed(MouseEvent e) {
		showMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		showMenu(e);
	}

	private void showMenu(MouseEvent e) {
		if(!e.isPopupTrigger()) return;
		JPopupMenu menu = d_model.getContextMenu(e);
		// The menu opens at the click point, in the clicked component's coordinates.
		if(menu != null) menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
