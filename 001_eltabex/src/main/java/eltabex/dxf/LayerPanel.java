/*
 * Swing panel that lists the layer names of a Layers object as one flat tree inside a scroll pane.
 * The root node is hidden, so the names show as top-level entries, in the sorted order that Layers
 * returns.
 */
package eltabex.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import melvotra.gui.guiPanel;

public class LayerPanel extends guiPanel {

	private final JTree d_tree;

	public LayerPanel(Layers layers) {
		super( new BorderLayout() );

		d_tree = new JTree( buildTree(layers) );

		d_tree.setRootVisible(false);

		JScrollPane scroll = new JScrollPane(d_tree);

		scroll.setPreferredSize(new Dimension(66, 200));

		this.add(scroll, BorderLayout.CENTER);

	}

	public JTree getTree() {
		return d_tree;
	}

	/**
	 * Adds one leaf per layer name under a placeholder root.
	 */
	private static Node buildTree(Layers layers) {

		Node root = new Node("root");

		for( String layer : layers.getLayers() ) {

			root.add( new Node(layer) );

		}

		return root;

	}

	/**
	 * Plain DefaultMutableTreeNode with the same constructors.
	 */
	private static class Node extends DefaultMutableTreeNode {

		/**
		 * Creates a tree node that has no parent and no children, but which
		 * allows children.
		 */
		public Node() {
		}

		public Node(Object userObject) {
			super(userObject);
		}

		public Node(Object userObject, boolean allowsChildren) {
			super(userObject, allowsChildren);
		}

	}

}
