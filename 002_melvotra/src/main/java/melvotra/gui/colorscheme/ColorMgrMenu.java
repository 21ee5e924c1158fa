package melvotra.gui.colorscheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import melvotra.gui.guiMenu;

/**
 * A menu to choose the colour manager's current scheme. The items are rebuilt each time the menu
 * opens, so schemes added later show up.
 */
public class ColorMgrMenu extends guiMenu {
	private final ColorMgr d_mgr;

	public ColorMgrMenu(String text, ColorMgr mgr) {
		super(text);
		d_mgr = mgr;
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildItems();
			}
			public void menuDeselected(MenuEvent e) {}
			public void menuCanceled(MenuEvent e) {}
		});
		// Also built here, so the menu has items before it is first opened.
		buildItems();
	}

	/**
	 * Replaces all items with one radio item per scheme, sorted by name. The item whose name
	 * equals the current scheme's name is selected. With no current scheme, none is selected.
	 */
	private void buildItems() {
		removeAll();
		ButtonGroup group = new ButtonGroup();
		String[] names = d_mgr.getAvailableSchemes();
		Arrays.sort(names);
		ColorScheme current = d_mgr.getCurrentColorScheme();
		for(final String name : names) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
			item.setSelected(current != null && name.equals(current.getName()));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					d_mgr.setCurrentColorScheme(name);
				}
			});
			group.add(item);
			add(item);
		}
	}
}
