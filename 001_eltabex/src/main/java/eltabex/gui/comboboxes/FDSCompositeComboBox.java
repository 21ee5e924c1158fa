/*
 * Shows a composite tree flattened into a combo box. setRoot walks the tree depth-first and adds
 * one item per composite, recording its nesting depth, and the renderer indents each entry by that
 * depth. Selection works on composite identity, found by scanning the model. A selection survives
 * a root change only while the same composite object is still in the new tree.
 */
package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.treeview.TVEntryPoints;

import melvotra.gui.guiComboBox;

public class FDSCompositeComboBox extends guiComboBox {

	public FDSCompositeComboBox() {
		setRenderer(new CompositeListRenderer());
	}
	
	public FDSCompositeComboBox(FDSComposite  root) {
		this();
		setRoot(root);
	}
	
	public void setRoot(FDSComposite root) {
		FDSComposite selected = getSelectedComposite();
		removeAllItems();
		buildGroupList(this, root, 0);
		// A composite missing from the new tree has no matching item, so whatever the rebuild left
		// selected stays.
		if (selected != null)
			setSelectedComposite(selected);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Sets the width to at least 150 pixels so short names don't give a tiny box; the height
		// is left unchanged.
		if (d.width < 150)
			d.width = 150;
		return d;
	}
	
	/**
	 * Pre-order walk: a root at level 0 holding A, which holds B, gives root(0), A(1), B(2).
	 * Members that are not composites are skipped.
	 */
	private void buildGroupList(JComboBox gc, FDSComposite grp, int level) {
		gc.addItem(new CompositeItem(grp, level));
		for (FDSObject o : grp.getMembers())
			if (o instanceof FDSComposite)
				buildGroupList(gc, (FDSComposite) o, level + 1);
	}
	
	public void setSelectedComposite(FDSComposite grp) {
		CompositeItem item = itemFromComposite(grp);
		if (item != null)
			setSelectedItem(item);
	}
	
	public FDSComposite getSelectedComposite() {
		CompositeItem item = (CompositeItem) getSelectedItem();
		return item != null? item.composite : null;
	}
	
	private CompositeItem itemFromComposite(FDSComposite grp) {
		DefaultComboBoxModel dcm = (DefaultComboBoxModel) getModel();
		// Uses ==, so an equal but distinct composite never matches; the cast assumes every model
		// element is a CompositeItem.
		for (int i = 0; i < dcm.getSize(); i++)
			if (((CompositeItem) dcm.getElementAt(i)).composite == grp)
				return (CompositeItem) dcm.getElementAt(i);
		return null;
	}

	class CompositeItem {
		public FDSComposite composite;
		public int depth;
		
		public CompositeItem(FDSComposite composite, int depth) {
			this.composite = composite;
			this.depth = depth;
		}
	}

	class CompositeListRenderer extends DefaultListCellRenderer {

		private final static int OFFSET = 16;

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
		 *      java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object v, int i, boolean s, boolean f) {
			JLabel entry = (JLabel) super.getListCellRendererComponent(list, v, i, s, f);
			if (v instanceof CompositeItem) {
				CompositeItem item = (CompositeItem) v;
				entry.setText(item.composite.getName());
				entry.setIcon(TVEntryPoints.CompositeMgrEP.ICON);
				// Adds 16 pixels per level to the label's own left inset, so depth 2 gets 32 extra
				// pixels.
				entry.setBorder(BorderFactory.createEmptyBorder(0, entry.getInsets().left + item.depth * OFFSET, 0,
						0));
			}
			return entry;
		}

	}

}
