/*
 * Draws each tree node from its entry point's name, font and icon, and greys it out when the entry
 * point reports it disabled or hidden.
 */
package eltabex.treeview;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import eltabex.PyroMod;

public class PyroTreeCellRenderer extends DefaultTreeCellRenderer {
	private final PyroTreeView d_treeView;
	private final PyroMod	   d_mediator;
	public PyroTreeCellRenderer(PyroTreeView treeView, PyroMod mediator) {
		super();
		d_treeView	= treeView;
		d_mediator	= mediator;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The base renderer runs with empty text only to apply selection and focus state; text,
		// font and icon are set below from the entry point.
		super.getTreeCellRendererComponent(tree, "", sel, expanded, leaf, row, hasFocus);

		PyroTreeModel ptm = (PyroTreeModel)d_treeView.getModel();

		Object		  obj = value ;
		TVEntryPoint  ep  = ptm.ep(obj);

		// A node without an entry point keeps that blank base rendering, and its class name is
		// printed to standard error.
		if(ep == null) {
			System.err.println(value.getClass().getName());
			return this;
		}

		this.setText(ep.getName(d_mediator, obj));
		this.setFont(ep.getFont(d_mediator, obj));
		this.setIcon(ep.getIcon(d_mediator, obj));


		// The node is drawn enabled only when it is both enabled and visible; for example, visible
		// but disabled gives false.
		boolean enabled = true;
		enabled &= ep.isEnabled(d_mediator, obj);
		enabled &= ep.isVisible(d_mediator, obj);
		this.setEnabled(enabled);

		return this;
	}

}
