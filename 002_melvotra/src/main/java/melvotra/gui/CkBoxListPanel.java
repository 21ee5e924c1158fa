/*
 * Check-box list drawn as the hidden-root children of a JTree, with one reused check-box renderer
 * painting every row. Checked state is kept in d_selected, apart from the tree's own selection. A
 * mouse handler records the hovered and pressed rows for painting and toggles a row only when the
 * left button is pressed and released on that same row. Each toggle sends an EvtMessage with the
 * new state and the row to d_comm.touch.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class CkBoxListPanel extends guiPanel
{
	public static class EvtMessage
	{
		/**
		 * Type codes: 0 after a row becomes checked, 1 after it is cleared; row is the item index.
		 */
		public final static int TYPE_SELECTED = 0;
		public final static int TYPE_DESELECTED = 1;

		public final int type;
		public final int row;

		public EvtMessage(final int type, final int row)
		{
			this.type = type;
			this.row = row;
		}
	}

	private static class Node extends DefaultMutableTreeNode
	{
		public Node()
		{
			super();
		}

		public Node(Object userObject)
		{
			super(userObject);
		}

		public Node(Object userObject, boolean allowsChildren)
		{
			super(userObject, allowsChildren);
		}
	}

	private class LayerCkRenderer extends guiCheckBox
		implements TreeCellRenderer
	{
		public LayerCkRenderer(final Color bg)
		{
			super("");
			Insets m = getMargin();
			m.left = 3;
			setMargin(m);
			setBackground(bg);
			setBorderPaintedFlat(true);
		}

		public Component getTreeCellRendererComponent(JTree tree, 
			Object value, boolean isSelected, boolean expanded, boolean leaf, 
			int row, boolean hasFocus)
		{
			// Shows rollover while hovering a row that is not pressed, and armed and pressed only
			// while the pointer stays over the pressed row; the check mark comes from d_selected,
			// not from the isSelected argument.
			setText(value.toString());
			getModel().setRollover(
				d_mouseDown != row 
				&& d_overRow == row
			);
			getModel().setArmed(
				d_mouseDown == row 
				&& d_overRow == row
			);
			getModel().setPressed(
				d_mouseDown == row 
				&& d_overRow == row
			);
			
			getModel().setSelected(CkBoxListPanel.this.isSelected(row));
			return this;
		}
	};

	private class MouseHandler	implements MouseMotionListener, MouseListener
	{
		private final JTree d_tree;

		public MouseHandler(final JTree tree)
		{
			d_tree = tree;
		}

		// tracks the row under the mouse for rollover painting
		private void over(int x, int y)
		{
			// Gives -1 when the pointer is over no row, which clears the rollover.
			d_overRow = d_tree.getRowForLocation(x, y);
			d_tree.repaint();
		}

		public void mouseDragged(MouseEvent e)
		{
			over(e.getX(), e.getY());
		}

		public void mouseMoved(MouseEvent e)
		{
			over(e.getX(), e.getY());
		}

		public void mouseClicked(MouseEvent e) {}

		public void mousePressed(MouseEvent e)
		{
			if(e.getButton() == MouseEvent.BUTTON1)
			{
				d_mouseDown = d_tree.getRowForLocation(e.getX(), e.getY());
				d_mouseUp = -1;
				d_tree.repaint();
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			// Limit selections to crossing a single row:
			// - dead space between checkbox and renderer
			// - multiple row dragging
			if(e.getButton() == MouseEvent.BUTTON1)
			{
				d_mouseUp = d_tree.getRowForLocation(e.getX(), e.getY());
				// A release off any row gives -1, and a release on another row differs from
				// d_mouseDown, so neither toggles.
				if(d_mouseUp >= 0 && d_mouseUp == d_mouseDown)
				{
					toggleSelected(d_mouseUp);
				}

				d_mouseDown = -1;
				d_tree.repaint();
			}
		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e)
		{
			over(e.getX(), e.getY());
		}
	}

	private final JTree d_tree;

	/**
	 * Row indices, with -1 meaning no row.
	 */
	private int d_overRow;
	private int d_mouseDown;
	private int d_mouseUp;

	// selection state per item row
	private boolean d_selected[];

	public CkBoxListPanel()
	{
		d_tree = new JTree();
		// disable the tree's Ctrl+A and Ctrl+C bindings
		d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), new Object());
		d_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), new Object());

		this.d_overRow = -1;
		this.d_mouseDown = -1;
		this.d_mouseUp = -1;
		this.d_selected = new boolean[0];

		d_tree.setRootVisible(false);
		d_tree.setCellRenderer(new LayerCkRenderer(d_tree.getBackground()));

		MouseHandler ms;
		d_tree.addMouseListener(ms = new MouseHandler(d_tree));
		d_tree.addMouseMotionListener(ms);

		JScrollPane dtScrp = new JScrollPane(d_tree);
		Dimension d = new Dimension(115, 0);
		dtScrp.setPreferredSize(d);

		this.setLayout(new GridBagLayout());
		GridBagUtil.add(this
			, dtScrp
			, 0, 0, 1, 1
			, 0, 0, 0, 0
			, 1
			, 1.0
			, 1.0
		);
	}

	public void setItems(final Object[] items)
	{
		// Clears every check without sending events; rows follow the array order, so row i is
		// items[i], shown by its toString.
		d_selected = new boolean[items.length];
		java.util.Arrays.fill(d_selected, false);

		Node rootNode = new Node("root");

		for(Object o : items)
		{
			rootNode.add(new Node(o.toString()));
		}

		DefaultTreeModel model = new DefaultTreeModel(rootNode);

		d_tree.setModel(model);
	}

	public JTree getTree()
	{
		return d_tree;
	}

	public void setSelectedAll(final boolean on)
	{
		// Sends one event per row whose state actually changes.
		for (int i = 0; i < d_selected.length; i++)
			setSelected(i, on);
	}

	public void setSelected(final int idx, final boolean on)
	{
		// Sends an event only on a real change; idx must be in range because d_selected is read
		// here without a check.
		if (d_selected[idx] != on)
			toggleSelected(idx);
	}

	private void toggleSelected(final int idx)
	{
		// Out-of-range rows, such as -1 from a click on empty space, are ignored.
		if (idx < 0 || d_selected.length <= idx)
			return;

		d_selected[idx] = !d_selected[idx];

		int type = 
			(d_selected[idx] 
				?	CkBoxListPanel.EvtMessage.TYPE_SELECTED
				: 	CkBoxListPanel.EvtMessage.TYPE_DESELECTED
			);

		d_comm.touch(new CkBoxListPanel.EvtMessage(type, idx));			
	}

	public boolean isSelected(final int idx)
	{
		// Out-of-range rows read as unchecked.
		return (idx >= 0 && d_selected.length > idx) ? d_selected[idx] : false;
	}
}
