/*
 * A compact panel that shows and changes the background image of one floor. It holds a read-only
 * file name field, an edit button and a remove button. Editing is delegated to an
 * EditBGImageAction, while removal clears the floor's image directly. After a change,
 * updateComponents syncs the field, tooltips and button states with the floor, and the matching
 * listener list is notified. The floor can be swapped at any time through setEditingFloor, which
 * refreshes the display.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import eltabex.domain.Floor;
import eltabex.domain.texture.ModelImage;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.util.Disposable;

/**
 * GUI component for editing the background image properties of a floor. Also
 * allows deletion of an already specified image. Requires a component that
 * implements {@link EditBGImageAction} to actually perform the edit.
 * 
 */
public class FloorBGImageEditor extends guiPanel {

	/**
	 * The boolean return decides the outcome: true makes editBGImage refresh the panel and notify
	 * edit listeners, false leaves everything untouched.
	 */
	public interface EditBGImageAction extends Disposable {
		public boolean editFloor(final Floor floor);
	}
	
	
	/**
	 * May be null. Then both buttons do nothing, the field is blank and remove is disabled.
	 */
	private Floor d_floor = null;
	private EditBGImageAction d_editAction;
	private guiTextField d_fileName = new guiTextField();
	private JButton d_editButton = new JButton("...");
	private JButton d_deleteButton = new JButton(__("Remove"));
	/**
	 * These raw lists hold ActionListeners and are cast on dispatch. Listeners are never removed.
	 */
	private LinkedList d_floorEditedListeners = new LinkedList();
	private LinkedList d_floorDeletedListeners = new LinkedList();
	
	public FloorBGImageEditor(Floor floor, EditBGImageAction editAction) {
		super();
		setLayout(new GridBagLayout());
		d_editAction = editAction;
		// Swaps the frame for an empty border that keeps the original left and right insets, with
		// 0 at top and bottom. The text stays horizontally aligned without a drawn outline.
		Insets tfi = d_fileName.getBorder().getBorderInsets(d_fileName);
		d_fileName.setBorder(BorderFactory.createEmptyBorder(0,tfi.left,0,tfi.right));
		d_fileName.setEditable(false);
		d_editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				editBGImage(); 
			}
		});
		d_deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { 
				deleteBGImage(); 
			}
		});
		// Narrows the buttons to 2-pixel side margins. The same Insets object is applied to both
		// buttons.
		Insets i = d_editButton.getMargin();
		i.right = 2;
		i.left = 2;
		d_editButton.setMargin(i);
		d_deleteButton.setMargin(i);
		// Only the file name field has a weightx (1.0), so it absorbs all extra width. The buttons
		// fill vertically at the right.
		GridBagUtil.add(this,d_fileName,0,0,1,1,0,0,0,0,GridBagConstraints.BOTH,1.0,0.0,GridBagConstraints.WEST);
		GridBagUtil.add(this,d_editButton,1,0,1,1,0,0,0,0,GridBagConstraints.VERTICAL,0.0,1,GridBagConstraints.EAST);
		GridBagUtil.add(this,d_deleteButton,2,0,1,1,0,0,0,0,GridBagConstraints.VERTICAL,0.0,1,GridBagConstraints.EAST);
		// Called last, once every widget exists, so updateComponents can set the initial state.
		setEditingFloor(floor);
	}
	
	public void setEditingFloor(Floor floor) {
		d_floor = floor;
		updateComponents();
	}
	
	public Floor getEditingFloor() {
		return d_floor;
	}
	
	public void addFloorEditedListener(ActionListener listener) {
		d_floorEditedListeners.add(listener);
	}
	
	public void addFloorDeletedListener(ActionListener listener) {
		d_floorDeletedListeners.add(listener);
	}
	
	protected void deleteBGImage() {
		if (d_floor == null) return;
		// Clears the image on the floor directly, without going through the edit action.
		d_floor.setBgImage(null);
		updateComponents();
		for (Iterator it = d_floorDeletedListeners.iterator(); it.hasNext();) {
			ActionListener listener = (ActionListener)it.next();
			// Listeners receive a null event and must not dereference it.
			listener.actionPerformed(null);
		}

	}

	protected void editBGImage() {
		if (d_floor == null) return;
		// Listeners are notified only when editFloor reports a change.
		boolean modified = d_editAction.editFloor(d_floor);
		if (modified) {
			updateComponents();
			for (Iterator it = d_floorEditedListeners.iterator(); it.hasNext();) {
				ActionListener listener = (ActionListener)it.next();
				listener.actionPerformed(null);
			}
		}
	}
	
	public guiTextField getFilenameTextField() { return d_fileName; }
	public JButton getEditButton() { return d_editButton; }
	public JButton getDeleteButton() { return d_deleteButton; }
	
	protected void updateComponents() {
		// A null floor and a floor without an image are handled alike: remove is disabled and the
		// field is cleared.
		ModelImage img = d_floor != null ? d_floor.getBgImage() : null;
		d_deleteButton.setEnabled(img != null);
		String filename = img != null ? img.getImage().getFilename() : null; 
		d_fileName.setText(filename);
		d_fileName.setToolTipText(filename);
		// Puts the caret at 0 so the start of a long file name stays visible.
		d_fileName.setCaretPosition(0);
		if (d_floor != null) {
			// Example: for a floor named Ground, the tooltip reads: Edit the background image for
			// the "Ground" floor.
			d_editButton.setToolTipText("Edit the background image for the \""
							+ d_floor.getName() + "\" floor."
			);
			d_deleteButton.setToolTipText("Remove the background image from the \""
								+ d_floor.getName() + "\" floor."
			);
		} else {
			d_editButton.setToolTipText(null);
			d_deleteButton.setToolTipText(null);
		}
	}
	
	/**
	 * Pushes the color down to the child components so the field and buttons match the panel.
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		for (int i = 0; i < getComponentCount(); ++i) {
			getComponent(i).setBackground(color);
		}
	}
	
	/**
	 * Focus order: edit button, delete button, file name.
	 */
	private class FocusTP extends FocusTraversalPolicy {
		/**
		 * Order is edit, delete, file name, then null. Any other component maps to the edit
		 * button.
		 */
		public Component getComponentAfter(Container container, Component component) {
			if (component.equals(d_editButton)) return d_deleteButton;
			if (component.equals(d_deleteButton)) return d_fileName;
			if (component.equals(d_fileName)) return null;
			return d_editButton;
		}
		/**
		 * The reverse of getComponentAfter: file name, delete, edit, then null.
		 */
		public Component getComponentBefore(Container container, Component component) {
			if (component.equals(d_editButton)) return null;
			if (component.equals(d_deleteButton)) return d_editButton;
			if (component.equals(d_fileName)) return d_deleteButton;
			return d_editButton;
		}
		public Component getDefaultComponent(Container container) {
			return d_editButton;
		}
		public Component getLastComponent(Container container) {
			return d_fileName;
		}
		public Component getFirstComponent(Container container) {
			return d_editButton;
		}
	}

}
