/*
 * Lets a tree node be renamed in place only when exactly one node is selected and its entry point
 * allows renaming. The inline editor starts from the entry point's display name and icon rather
 * than from the raw node object.
 */
package eltabex.treeview;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import eltabex.PyroMod;

public class PyroTreeCellEditor extends DefaultTreeCellEditor implements TreeCellEditor {
	private final PyroMod d_mediator;
	private		  Object  d_curVal;

	public PyroTreeCellEditor(PyroMod mediator, PyroTreeView ptv, PyroTreeCellRenderer renderer) {
		super(ptv, renderer);
		d_mediator = mediator;
	}

	/**
	 * A node with no entry point gets no editor component (null). Otherwise the base editor
	 * receives the entry point's name as its text. editingIcon is assigned after the super call so
	 * it replaces the icon the base editor chose.
	 */
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
		PyroTreeModel ptm	= (PyroTreeModel)tree.getModel();
		Object		  obj	= value;
		TVEntryPoint  ep	= ptm.ep(obj);

		if(ep == null) {
			return null;
		}
		
		Component comp = super.getTreeCellEditorComponent(tree, ep.getName(d_mediator, obj), selected, expanded, leaf, row);
		editingIcon = ep.getIcon(d_mediator, obj);
		return comp;
	}
	
	/**
	 * The node checked for renaming is the last component of the single selected path, not the
	 * node under the event. The base editor's own trigger rules must also pass.
	 */
	public boolean isCellEditable(EventObject e) {
		PyroTreeView 		tree	= (PyroTreeView)super.tree;
		if(tree.getSelectionCount() != 1) { return false; }

		Object 				obj		= tree.getSelectionPath().getLastPathComponent();
		PyroTreeModel 		ptm 	= (PyroTreeModel)tree.getModel();
		TVEntryPoint 		ep		= ptm.ep(obj);

		return (super.isCellEditable(e) && ep				!= null && 
										   ep.canRename(
												d_mediator, 
												obj));
	}

	private Object objectFor(EventObject obj) {
		if(obj instanceof MouseEvent) {
			MouseEvent me = (MouseEvent)obj;
			TreePath   tp = super.tree.getPathForLocation(me.getX(), me.getY());
			if(tp != null) {
				return tp.getLastPathComponent();
			}
		}
		return null;
	}
}
