/*
 * Keeps a registry of tools, each with a selectable action and a toggle button and radio menu item
 * built on demand, and tracks one current tool. A switch comes either from setCurrentTool or from
 * a button or menu item selecting a tool's action, whose property change reaches
 * ToolActivatedListener. That listener notifies ToolChangeListeners, moves the input listeners
 * from the old tool to the new one on the target, deactivates and activates the tools, and enables
 * the properties action only for a PropertyEditor. Button groups keep the buttons, and the menu
 * items, mutually exclusive.
 */
package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import melvotra.Intl;
import melvotra.gui.BooleanAction;
import melvotra.util.IdentityHashSet;

public class ToolManager {
	/**
	 * Manages the tool actions, toolbar buttons, and tool properties actions.
	 */

	public static interface ToolChangeListener {
		/**
		 * Called during a switch before the old tool is detached and the new one activated;
		 * getCurrentTool already returns newTool at that point.
		 */
		public void toolWillChanged(Tool oldTool, Tool newTool);
	}

	/**
	 * Ties one tool to Swing selection state through Action.SELECTED_KEY, which the toggle button
	 * and radio item built from it follow.
	 */
	public class ToolAction extends BooleanAction {

		private Tool d_tool;

		private Icon d_icon;

		public ToolAction(Tool tool, String name, String tooltip, Icon icon) {
			super(name, false, icon);

			d_icon = icon;
			d_tool = tool;
			putValue(Action.SHORT_DESCRIPTION, tooltip);
		}

		public Icon getIcon() {
			return d_icon;
		}

		public boolean isSelected() {
			return ((Boolean) getValue(Action.SELECTED_KEY)).booleanValue();
		}

		public void setSelected(boolean state) {
			putValue(Action.SELECTED_KEY, state);
		}

		public Tool getTool() {
			return d_tool;
		}
	}

	private class ToolActivatedListener implements PropertyChangeListener {
		public ToolActivatedListener() {
			super();
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Reacts only when an action becomes selected, so the deselection fired for the old
			// tool's action is ignored; updateAction is false because this action is already
			// selected.
			if (evt.getPropertyName().equals(Action.SELECTED_KEY)
					&& evt.getNewValue().equals(Boolean.TRUE)) {
				setCurrentTool(((ToolAction) evt.getSource()).getTool(), false);
			}
		}

		public void setCurrentTool(Tool tool, boolean updateAction) {
			// Also stops re-entry: selecting the new action further down fires propertyChange
			// again, and that call arrives here with the tool already current.
			if (tool == d_currentTool) {
				return;
			}

			Tool oldTool = d_currentTool;
			// Assigned before listeners are notified and actions are changed, so any nested call
			// sees the new tool as current.
			d_currentTool = tool;

			Iterator it = d_toolChangeListeners.iterator();
			while (it.hasNext()) {
				ToolChangeListener tcl = (ToolChangeListener) it.next();
				tcl.toolWillChanged(oldTool, d_currentTool);
			}

			if (oldTool != null) {
				if (d_target != null) {
					d_target.removeMouseListener(oldTool);
					d_target.removeMouseMotionListener(oldTool);
					d_target.removeKeyListener(oldTool);
					d_target.removeMouseWheelListener(oldTool);
				}
				oldTool.deactivate();

				// The old tool has no action if it was never added through addTool or was
				// removed since.
				ToolAction oldAction = getToolAction(oldTool);
				if (oldAction != null) {
					oldAction.setSelected(false);
				}
			}

			d_currentTool.activate();
			d_propsAction.setEnabled(d_currentTool instanceof PropertyEditor);

			if (updateAction) {
				// Only the public setCurrentTool passes true, and the tool must then be registered
				// through addTool, because getToolAction returns null otherwise.
				getToolAction(d_currentTool).setSelected(true);
			}

			if (d_currentTool != null && d_target != null) {
				// Attached to the target only after activate, so the new tool receives input only
				// once it is active.
				d_target.addMouseListener(d_currentTool);
				d_target.addMouseMotionListener(d_currentTool);
				d_target.addKeyListener(d_currentTool);
				d_target.addMouseWheelListener(d_currentTool);
			}

			d_currentTool.repaintSurface();
		}

	}

	/**
	 * Per-tool bundle; the button and the menu item stay null until first requested.
	 */
	class ToolStuff {
		public ToolAction d_toolAction;

		public JToggleButton d_toolbarBtn;

		public JMenuItem d_menuItem;
	}

	public class ToolPropsAction extends AbstractAction {
		public ToolPropsAction() {
			super(Intl.__("Tool Properties"), new ImageIcon(ClassLoader
					.getSystemResource("melvotra/gui/graphics/Preferences16.gif")));

			putValue(Action.SHORT_DESCRIPTION, Intl.__("Tool Properties"));
		}

		public void actionPerformed(ActionEvent e) {
			if (d_currentTool instanceof PropertyEditor) {
				((PropertyEditor) d_currentTool).editProperties();
			}
		}
	}

	private Component d_target;

	private Tool d_currentTool;

	private ToolPropsAction d_propsAction;

	private ButtonGroup d_toolbarGroup;

	private ButtonGroup d_menuGroup;

	/**
	 * Keyed by identity, so two tools that are equal() are still kept apart.
	 */
	private Map<Tool, ToolStuff> d_tools;

	private ToolActivatedListener d_toolListener;

	private Set<ToolChangeListener> d_toolChangeListeners;

	// the target is where to add the MouseListener, KeyListener,
	// MouseMotionListener and MouseWheelListener of the current tool.
	public ToolManager(Component target) {
		d_target = target;

		d_tools = new IdentityHashMap<Tool, ToolStuff>();
		d_propsAction = new ToolPropsAction();
		d_toolbarGroup = new ButtonGroup();
		d_menuGroup = new ButtonGroup();
		d_toolListener = new ToolActivatedListener();
		d_toolChangeListeners = new IdentityHashSet<ToolChangeListener>();
	}

	public void addToolChangeListener(ToolChangeListener tcl) {
		d_toolChangeListeners.add(tcl);
	}

	public void removeToolChangeListener(ToolChangeListener tcl) {
		d_toolChangeListeners.remove(tcl);
	}

	public void addTool(Tool tool, String name, String tooltip, Icon icon) {
		ToolStuff stuff = new ToolStuff();
		ToolAction toolAction = new ToolAction(tool, name, tooltip, icon);
		stuff.d_toolAction = toolAction;
		// The shared listener turns a selection of this action into a tool switch.
		toolAction.addPropertyChangeListener(d_toolListener);
		d_tools.put(tool, stuff);
	}

	public void removeTool(Tool tool) {
		// Takes the tool's widgets out of the exclusive groups; it does not remove them from any
		// container they were added to.
		ToolStuff stuff = d_tools.remove(tool);
		if (stuff != null) {
			if (stuff.d_menuItem != null) {
				d_menuGroup.remove(stuff.d_menuItem);
			}
			if (stuff.d_toolbarBtn != null) {
				d_toolbarGroup.remove(stuff.d_toolbarBtn);
			}
		}
	}

	private JToggleButton createToolbarBtn(Tool tool, ToolAction action) {
		JToggleButton btn = new JToggleButton(action);
		if (action.getIcon() != null) {
			// Makes the button show only its icon instead of also showing the action's name as
			// text.
			btn.setText("");
		}

		d_toolbarGroup.add(btn);
		// Registers the action to hear this button's property changes, in the same way as
		// createRadioItem does for the menu item.
		btn.addPropertyChangeListener(action);
		return btn;
	}

	private JRadioButtonMenuItem createRadioItem(Tool tool, ToolAction action) {
		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(action);
		d_menuGroup.add(rbMenuItem);
		rbMenuItem.addPropertyChangeListener(action);
		return rbMenuItem;
	}

	public ToolAction getToolAction(Tool tool) {
		ToolStuff stuff = d_tools.get(tool);
		if (stuff != null) {
			return stuff.d_toolAction;
		}

		return null;
	}

	public AbstractButton getToolbarButton(Tool tool) {
		ToolStuff stuff = d_tools.get(tool);
		if (stuff != null) {
			if (stuff.d_toolbarBtn == null) {
				// Created on the first request and cached, so later calls return the same button
				// and it joins d_toolbarGroup only once; an unregistered tool gets null.
				stuff.d_toolbarBtn = createToolbarBtn(tool, stuff.d_toolAction);
			}

			return stuff.d_toolbarBtn;
		}

		return null;
	}

	public JMenuItem getMenuItem(Tool tool) {
		ToolStuff stuff = d_tools.get(tool);
		if (stuff != null) {
			if (stuff.d_menuItem == null) {
				// Built lazily and cached in the same way as the toolbar button.
				stuff.d_menuItem = createRadioItem(tool, stuff.d_toolAction);
			}

			return stuff.d_menuItem;
		}
		return null;
	}

	public void setCurrentTool(Tool tool) {
		// Goes through the listener with updateAction true, so the tool's action, and with it the
		// button and menu item, show the tool as selected.
		d_toolListener.setCurrentTool(tool, true);
	}

	public void repaintTarget() {
		d_target.repaint();
	}

	public Tool getCurrentTool() {
		return d_currentTool;
	}

	public Action getToolPropsAction() {
		return d_propsAction;
	}
}
