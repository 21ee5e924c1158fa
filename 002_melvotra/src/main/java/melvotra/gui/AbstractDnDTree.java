/*
 * Lets the user move selected tree nodes with drag and drop, with the tree itself acting as
 * gesture listener, drag source listener and drop target. A drag starts in dragGestureRecognized,
 * which copies the selection into d_dragPaths and row images into d_renderNodes and then clears
 * the selection. While the pointer moves, the drop-target dragOver records the closest row in
 * d_lastPath, and the drag-source dragOver sorts the pointer into a zone of that row to set
 * d_dropTarget and d_dropIndex, checks them with the IDnDTreeModel and selects the target row as a
 * highlight. paintComponent draws the ghost images and markers, drop hands the move to the model,
 * and dragDropEnd resets the shared state.
 */
package melvotra.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import melvotra.util.Pair;

public abstract class AbstractDnDTree extends JTree
    implements DragGestureListener, DropTargetListener, DragSourceListener
{
    /**
     * Parent passed to SwingUtilities.paintComponent when a renderer component is painted
     * off-screen; one instance is shared by every tree.
     */
    private static final Container CONTAINER = new Container();
    /**
     * Single rectangle shared by all trees and overwritten by every getExpandedIconBounds call, so
     * a caller must use the result before the next call.
     */
    private static final Rectangle ICON_BOUNDS = new Rectangle();

    /**
     * Zone codes returned by getCursorPos: the expand handle, or the top, middle or bottom third
     * of a row.
     */
    private static final int ON_ICON = 0;
    private static final int ABOVE = 1;
    private static final int INSIDE = 2;
    private static final int BELOW = 3;

    /**
     * Only flavor offered by TransferAdapter; the payload is the Object[] of dragged user objects.
     */
    private static final DataFlavor FLAVOR_OBJ_ARR = new DataFlavor(Object[].class, "Objects in EltaBex's Tree");
    private static final DataFlavor[] FLAVORS = new DataFlavor[]{ FLAVOR_OBJ_ARR };

    /**
     * Source-over at 0.8 alpha, so the rows underneath show through the ghost images and markers.
     */
    private final Composite ALPHA_COMPOSITE = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 0.8f);

    // mouse location within component when drag started
    private final Point d_mouseDown = new Point();
    // current mouse position
    private final Point d_mouseCurrent = new Point();

    // rendered images of the dragged nodes, painted under the mouse
    // while they are being dragged.
    private final List d_renderNodes = new ArrayList();

    /**
     * Selected paths captured at drag start, in display-row order; passed to canDrop and drop,
     * restored as the selection when a drop is refused, and emptied in dragDropEnd.
     */
    private final List d_dragPaths = new ArrayList();

    /**
     * Row closest to the pointer, set by the drop-target dragOver and read by the drag-source
     * dragOver, drop, the hover timer and paintComponent.
     */
    private TreePath d_lastPath = null;

    /**
     * Node that would receive the drop; null means no acceptable target at the moment.
     */
    private Object d_dropTarget = null;
    /**
     * Child position in d_dropTarget; -1 means dropping into the node without a position, which
     * selects the two-argument model drop and suppresses the insertion line.
     */
    private int d_dropIndex = -1;

    private final DragSource d_dragSource;

    /**
     * Single-shot timer that toggles d_lastPath while the pointer rests on its expand handle.
     */
    private final Timer d_hover;
    private boolean d_hoverFeedback;
    /**
     * Cleared by HoverTimer.restart and set again only by stop, so one stay on the handle toggles
     * the row at most once.
     */
    private boolean d_canHover = true;

    private final Comparator d_sorter = new PathSorter();

    /**
     * When false, collapsing a row does not alter the selection (see collapsePath).
     */
    private boolean d_selectParentOnCollapse = true;

    /**
     * Only ACTION_MOVE gestures are recognized, and the DropTarget attaches itself to this
     * component, so no reference to it needs keeping.
     */
    public AbstractDnDTree(IDnDTreeModel model)
    {
        super(model);

        this.d_dragSource = DragSource.getDefaultDragSource();
        this.d_dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_MOVE,
                this);

        new DropTarget(this, this);
        this.d_hover = new HoverTimer();

        // Runs after super(model) has installed the look-and-feel mouse listeners, so
        // MultiSelectHack can put itself in front of them.
        new MultiSelectHack(this);
    }

    public void setSelectNodeOnCollapse(boolean b)
    {
        this.d_selectParentOnCollapse = b;
    }

    public boolean selectNodeOnCollapse()
    {
        return this.d_selectParentOnCollapse;
    }

    /**
     * With the flag off, the selection model is swapped out for the collapse, so JTree's
     * adjustment of selected descendants cannot change the real selection; the saved model is then
     * put back.
     */
    @Override
    public void collapsePath(TreePath path)
    {
        if (this.d_selectParentOnCollapse)
        {
            super.collapsePath(path);
        }
        else
        {
            TreeSelectionModel model = this.getSelectionModel();
            this.setSelectionModel(null);
            super.collapsePath(path);
            this.setSelectionModel(model);
        }
    }

    /**
     * Same selection guard as collapsePath, for collapsing by row index.
     */
    @Override
    public void collapseRow(int row)
    {
        if (this.d_selectParentOnCollapse)
        {
            super.collapseRow(row);
        }
        else
        {
            TreeSelectionModel model = this.getSelectionModel();
            this.setSelectionModel(null);
            super.collapseRow(row);
            this.setSelectionModel(model);
        }
    }

    /**
     * Draws the drag overlay on top of the normal tree, and only while the model reports a drag in
     * progress.
     */
    @Override
    public void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        if (!this.getDnDModel().isDragging()) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Composite prevComposite = g2d.getComposite();

        g2d.setComposite(this.ALPHA_COMPOSITE);

        // Ghost images follow the pointer: down at (40,30) and now at (55,90) gives (15,60), so
        // each image is drawn 15 right and 60 below its original row.
        int diffX = this.d_mouseCurrent.x - this.d_mouseDown.x;
        int diffY = this.d_mouseCurrent.y - this.d_mouseDown.y;

        for (int i = 0; i < this.d_renderNodes.size(); i++)
        {
            Image img = ((RenderNode) this.d_renderNodes.get(i)).nodeImg;
            Rectangle bounds = ((RenderNode) this.d_renderNodes.get(i)).bounds;
            g2d.drawImage(img, bounds.x + diffX, bounds.y + diffY, this);
        }

        // The current selection is the path of d_dropTarget, since the dragOver helpers select it
        // whenever they store a non-negative index. With no children the line goes just under that
        // row. With an index at or past the end it goes under the last child. Otherwise it goes
        // above the child at the index: index 2 with five children, child 2 on row 7 and row
        // height 16, gives y = 112.
        if (this.d_dropIndex >= 0)
        {
            int index;

            TreePath path = this.getSelectionModel().getSelectionPath();
            int childCount = this.getModel().getChildCount(d_dropTarget);

            if (childCount == 0)
            {
                index = this.getRowForPath(path) + 1;
            }
            else if (childCount <= this.d_dropIndex)
            {
                path = path.pathByAddingChild(this.getModel().getChild(this.d_dropTarget, this.d_dropIndex - 1));
                index = this.getRowForPath(path)+1;
            }
            else
            {
                path = path.pathByAddingChild(this.getModel().getChild(this.d_dropTarget, this.d_dropIndex));
                index = this.getRowForPath(path);
            }

            // Assumes a fixed row height, so the row number times the height is the row's top
            // edge.
            int y = index * this.getRowHeight();
            g.setColor(Color.BLACK);
            g.drawLine(0, y, this.getWidth(), y);
        }

        // Red outline around d_lastPath's expand handle while the hover timer is pending.
        if (this.d_hoverFeedback)
        {
            g.setColor(Color.RED);
            g2d.draw(this.getExpandedIconBounds(this.d_lastPath));
        }

        g2d.setComposite(prevComposite);
    }

    public IDnDTreeModel getDnDModel()
    {
        return (IDnDTreeModel) this.getModel();
    }

    /**
     * Renders an image only for rows with bounds that meet the component's bounds, but adds every
     * selected path to d_dragPaths. The renderer is called as unselected, collapsed, non-leaf and
     * unfocused, so the ghost shows the plain look.
     */
    private void prepareDragPaths()
    {
        TreePath[] paths = this.getSelectionModel().getSelectionPaths();
        Arrays.sort(paths, this.d_sorter);
        TreeCellRenderer renderer = this.getCellRenderer();
        Rectangle bounds = this.getBounds();

        for (int i = 0; i < paths.length; i++)
        {
            Rectangle pathBounds = this.getPathBounds(paths[i]);

            if (pathBounds != null && bounds.intersects(pathBounds))
            {
                Component c = renderer.getTreeCellRendererComponent(this,
                        paths[i].getLastPathComponent(),
                        false,
                        false,
                        false,
                        0,
                        false);

                this.d_renderNodes.add(new RenderNode(c, pathBounds));
            }

            this.d_dragPaths.add(paths[i]);
        }
    }

    /**
     * Works out where BasicTreeUI draws the expand handle: to the left of the row by the right
     * child indent, centred on the icon width. Icon 9x9, indent 11 and row at (40,32) give width
     * and height 10, x = 40-11-5+1 = 25 and y = 32+5-2 = 35. The UI must be a BasicTreeUI, and a
     * row that is not shown yields an empty rectangle.
     */
    public Rectangle getExpandedIconBounds(TreePath tp)
    {
        BasicTreeUI treeUI = (BasicTreeUI) this.getUI();
        Rectangle pathBounds = this.getPathBounds(tp);

        if (pathBounds == null) {
            AbstractDnDTree.ICON_BOUNDS.setBounds(0, 0, 0, 0);
            return AbstractDnDTree.ICON_BOUNDS;
        }

        // Make me as big as the expanded/collapsed icon
        int width = treeUI.getExpandedIcon().getIconWidth() + 1;
        int height = treeUI.getExpandedIcon().getIconHeight() + 1;

        // Figure out my horizontal (x) origin, left of the row's
        // bounds by the child indent.
        int x = pathBounds.x
                      - treeUI.getRightChildIndent()
                      - width / 2
                      + 1;

        // Figure out my vertical (y) origin relative to the
        // top of the row.
        int y = pathBounds.y + height / 2 - 2;

        AbstractDnDTree.ICON_BOUNDS.setBounds(x, y, width, height);

        return AbstractDnDTree.ICON_BOUNDS;
    }

    /**
     * The handle is tested first; otherwise the row is cut into thirds by integer division. Row
     * y=48 and height 18 give ABOVE for p.y < 54, BELOW for p.y > 60 and INSIDE for 54 to 60.
     */
    private int getCursorPos(TreePath path, Point p)
    {
        Rectangle bounds = this.getPathBounds(path);
        Rectangle handle = this.getExpandedIconBounds(path);

        if (handle.contains(p))
        {
            return ON_ICON;
        }

        int h = bounds.height;
        int y = bounds.y + h / 3; // offset y

        if (y > p.y)
        {
            return ABOVE;
        }

        if (bounds.y + 2 * (h / 3) < p.y)
        {
            return BELOW;
        }

        return INSIDE;
    }

    /**
     * Like getPathForLocation, but a point left of a non-leaf row still counts when it lies on
     * that row's expand handle; anything else gives null.
     */
    public TreePath getExtendedPathForLocation(int x, int y)
    {
        TreePath path = this.getClosestPathForLocation(x, y);

        if (path == null) {
            return null;
        }

        if (this.getPathBounds(path).contains(x,y)) {
            return path;
        }

        if (this.getModel().isLeaf(path.getLastPathComponent())) {
            return null;
        }

        if (this.getExpandedIconBounds(path).contains(x,y)) {
            return path;
        }

        return null;
    }

    /**
     * Same tests as getExtendedPathForLocation; the Boolean is true when the hit was on the expand
     * handle rather than on the row itself.
     */
    public Pair<TreePath, Boolean> getExtendedPathForLocationEx(int x, int y)
    {
        TreePath path = this.getClosestPathForLocation(x, y);

        if (path == null) {
            return null;
        }

        if (this.getPathBounds(path).contains(x,y)) {
            return new Pair<>(path, false);
        }

        if (this.getModel().isLeaf(path.getLastPathComponent())) {
            return null;
        }

        if (this.getExpandedIconBounds(path).contains(x,y)) {
            return new Pair<>(path, true);
        }

        return null;
    }

    public boolean isOverExpansionIcon(TreePath path, int x, int y)
    {
        return this.getExpandedIconBounds(path).contains(x, y);
    }

    /**
     * Checks if a set of TreePath's contains an ancestor of a given tree path.
     *
     * @param paths
     *            The list of TreePath's to be searched.
     * @param parent
     *            The TreePath whose ancestor is to be searched for.
     * @return True if and only if paths contains a path that is an ancestor of
     *         parent in the tree.
     */
    protected boolean isOwnParent(List paths, TreePath parent)
    {
        // TreePath.isDescendant also matches an equal path, so a list holding parent itself
        // returns true.
        for (int i = 0; i < paths.size(); i++)
        {
            if (((TreePath) paths.get(i)).isDescendant(parent)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a drag only when something is selected and the press was on a selected row.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent e)
    {
        final TreePath[] paths = this.getSelectionModel().getSelectionPaths();

        if (paths == null || paths.length == 0) {
            return;
        }

        this.d_mouseDown.setLocation(e.getDragOrigin());
        this.d_mouseCurrent.setLocation(e.getDragOrigin());

        TreePath path = this.getPathForLocation(this.d_mouseDown.x,
                this.d_mouseDown.y);

        if (path == null || !this.getSelectionModel().isPathSelected(path))
        {
            return;
        }

        // The Transferable carries the user objects, while drops within this tree use d_dragPaths
        // instead.
        Object[] selection = new Object[paths.length];

        for (int i = 0; i < selection.length; i++)
        {
            selection[i] = paths[i].getLastPathComponent();
        }

        Cursor cursor = this.selectCursor(e.getDragAction());
        TransferAdapter ta = new TransferAdapter(selection);

        this.d_dragSource.startDrag(e, cursor, ta, this);

        // Must come before clearSelection, because prepareDragPaths reads the selection; the
        // selection is then free to show the drop target.
        this.prepareDragPaths();
        this.getDnDModel().setDragging(true);

        this.getSelectionModel().clearSelection();
    }

    /**
     * Only ACTION_MOVE maps to the move cursor; any other action keeps the default cursor.
     */
    private Cursor selectCursor(int dragAction)
    {
        Cursor c = Cursor.getDefaultCursor();

        switch (dragAction)
        {
            case DnDConstants.ACTION_MOVE:
            {
                c = DragSource.DefaultMoveDrop;
                break;
            }
        }

        return c;
    }

    @Override
    public void dragEnter(DropTargetDragEvent e)
    {
    }

    /**
     * Stores the pointer in tree coordinates and replaces d_lastPath only when the closest node
     * changes, so the same node keeps its existing path object.
     */
    @Override
    public void dragOver(DropTargetDragEvent e)
    {
        this.d_mouseCurrent.setLocation(e.getLocation());

        TreePath tp = this.getClosestPathForLocation(this.d_mouseCurrent.x,
                this.d_mouseCurrent.y);

        if (this.d_lastPath == null ||
                tp.getLastPathComponent() != this.d_lastPath.getLastPathComponent())
        {
            this.d_lastPath = tp;
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent e)
    {
    }

    @Override
    public void dragExit(DropTargetEvent e)
    {
    }

    /**
     * On refusal the drag selection, cleared when the drag began, is put back and the model is
     * left unchanged.
     */
    @Override
    public void drop(DropTargetDropEvent e)
    {
        if (!this.getDnDModel().canDrop(this.d_dragPaths, this.d_dropTarget))
        {
            TreePath[] paths = new TreePath[this.d_dragPaths.size()];
            this.d_dragPaths.toArray(paths);
            this.getSelectionModel().setSelectionPaths(paths);

            return;
        }

        // Stopped first so a pending hover toggle cannot fire after the move.
        this.d_hover.stop();

        if (this.d_dropIndex >= 0)
        {
            this.getDnDModel().drop(this.d_dragPaths, this.d_dropTarget, this.d_dropIndex);
        }
        else
        {
            this.getDnDModel().drop(this.d_dragPaths, this.d_dropTarget);
        }

        // Deselects the highlight row: the dragOver helpers selected either d_lastPath or its
        // parent, whichever held d_dropTarget.
        if (this.d_dropTarget == this.d_lastPath.getLastPathComponent())
        {
            this.getSelectionModel().removeSelectionPath(this.d_lastPath);
        }
        else if (this.d_dropTarget == this.d_lastPath.getParentPath().getLastPathComponent())
        {
            this.getSelectionModel().removeSelectionPath(this.d_lastPath.getParentPath());
        }

        this.d_dropIndex = -1;
        this.d_dropTarget = null;
    }

    @Override
    public void dragEnter(DragSourceDragEvent e)
    {
    }

    /**
     * Uses d_lastPath and d_mouseCurrent as last recorded by the drop-target dragOver. Leaves that
     * the model will not accept drops into can only be dropped between siblings; every other node
     * goes through the zone logic in dragOverNonLeaf.
     */
    @Override
    public void dragOver(DragSourceDragEvent e)
    {
        // Needs d_lastPath with at least two components. The root row (path count 1) has no
        // parent, so it is refused as a drop spot.
        if (this.d_lastPath.getPathCount() < 2)
        {
            this.d_hover.stop();
            this.d_dropTarget = null;
            this.d_dropIndex = -1;
            this.getSelectionModel().clearSelection();
            e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
            this.repaint();
            return;
        }

        Object node = this.d_lastPath.getLastPathComponent();

        // Second-to-last path element, the parent of the row under the pointer.
        Object parent = this.d_lastPath.getPath()[this.d_lastPath.getPathCount()-2];

        DragSourceContext ctx = e.getDragSourceContext();

        if (this.getModel().isLeaf(node) && !this.getDnDModel().isLeafDroppable(node))
        {
            this.dragOverLeaf(ctx, parent, node, this.d_mouseCurrent.x, this.d_mouseCurrent.y);
        }
        else
        {
            this.dragOverNonLeaf(ctx, parent, node, this.d_mouseCurrent.x, this.d_mouseCurrent.y);
        }

        // Repaints on every move so the ghost images and insertion line follow the pointer.
        this.autoscroll(this.d_mouseCurrent);

        this.repaint();
    }

    /**
     * Drops beside a leaf within its parent, split into top and bottom halves. A leaf at index 4
     * with the pointer in its lower half gives index 5, after it. The parent row is selected as
     * the highlight.
     */
    private void dragOverLeaf(DragSourceContext ctx, Object parent,
            Object cur, int x, int y)
    {
        boolean b = this.getDnDModel().canDrop(this.d_dragPaths, parent);

        Rectangle bounds = this.getPathBounds(this.d_lastPath);
        boolean below = (this.d_mouseCurrent.y > (bounds.y + bounds.height / 2));

        if (b)
        {
            this.d_dropTarget = parent;
            this.d_dropIndex = this.getModel().getIndexOfChild(parent, cur);

            if (below)
            {
                this.d_dropIndex++;
            }

            this.getSelectionModel().setSelectionPath(this.d_lastPath.getParentPath());
            ctx.setCursor(DragSource.DefaultMoveDrop);
        }
        else
        {
            this.d_dropTarget = null;
            this.d_dropIndex = -1;
            this.getSelectionModel().clearSelection();
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    /**
     * Picks the target from the zone and the expansion state. The handle and middle zones drop
     * into the node, and the handle also starts the hover timer. The top zone inserts before the
     * node in its parent.
     */
    private void dragOverNonLeaf(DragSourceContext ctx, Object parent,
            Object cur, int x, int y)
    {
        TreePath path = null;

        int proximity = this.getCursorPos(this.d_lastPath, this.d_mouseCurrent);

        if (this.isExpanded(this.d_lastPath))
        {
            switch (proximity)
            {
                case ON_ICON:
                {
                    this.d_dropTarget = cur;
                    this.d_dropIndex = -1;
                    path = this.d_lastPath;
                    if (!this.d_hover.isRunning()) {
                        this.d_hover.restart();
                    }

                    break;
                }

                case ABOVE:
                {
                    this.d_dropTarget = parent;
                    this.d_dropIndex = this.getModel().getIndexOfChild(parent, cur);
                    path = this.d_lastPath.getParentPath();
                    this.d_hover.stop();

                    break;
                }

                case INSIDE:
                {
                    this.d_dropTarget = cur;
                    this.d_dropIndex = -1;
                    path = this.d_lastPath;
                    this.d_hover.stop();

                    break;
                }

                case BELOW:
                {
                    // The children of an expanded node are shown directly below it, so the bottom
                    // zone inserts at its first child.
                    this.d_dropTarget = cur;
                    this.d_dropIndex = 0;
                    path = this.d_lastPath;
                    this.d_hover.stop();

                    break;
                }

                default:
                {
                    assert false;
                }
            }
        }
        else
        {
            switch (proximity)
            {
                case ON_ICON:
                {
                    this.d_dropTarget = cur;
                    this.d_dropIndex = -1;
                    path = this.d_lastPath;
                    if (!this.d_hover.isRunning()) {
                        this.d_hover.restart();
                    }

                    break;
                }

                case ABOVE:
                {
                    this.d_dropTarget = parent;
                    this.d_dropIndex = this.getModel().getIndexOfChild(parent, cur);
                    path = this.d_lastPath.getParentPath();
                    this.d_hover.stop();

                    break;
                }

                case INSIDE:
                {
                    this.d_dropTarget = cur;
                    this.d_dropIndex = -1;
                    path = this.d_lastPath;
                    this.d_hover.stop();

                    break;
                }

                case BELOW:
                {
                    // Collapsed, the bottom zone inserts right after the node in its parent: node
                    // at index 2 gives index 3.
                    this.d_dropTarget = parent;
                    this.d_dropIndex = this.getModel().getIndexOfChild(parent, cur) + 1;
                    path = this.d_lastPath.getParentPath();
                    this.d_hover.stop();

                    break;
                }

                default:
                {
                    assert false;
                }
            }
        }

        // On refusal the target is cleared, so no insertion line is drawn and the selection
        // highlight is removed.
        boolean b = this.getDnDModel().canDrop(this.d_dragPaths,
                this.d_dropTarget);

        if (b)
        {
            this.getSelectionModel().setSelectionPath(path);
            ctx.setCursor(DragSource.DefaultMoveDrop);
        }
        else
        {
            this.getSelectionModel().clearSelection();
            this.d_dropTarget = null;
            this.d_dropIndex = -1;
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent e)
    {
    }

    /**
     * Only the cursor changes; the drop target found so far is kept.
     */
    @Override
    public void dragExit(DragSourceEvent e)
    {
        e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

    /**
     * Runs at the end of every drag, dropped or not, and empties the per-drag lists so the next
     * gesture starts fresh.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent e)
    {
        this.d_dropTarget = null;
        this.d_dropIndex = -1;
        this.d_renderNodes.clear();
        this.d_dragPaths.clear();

        // The current paths are cleared and set again after setDragging(false), so selection
        // listeners get new events once the model no longer reports a drag.
        TreePath[] paths = this.getSelectionModel().getSelectionPaths();
        this.getSelectionModel().clearSelection();
        this.getDnDModel().setDragging(false);
        this.getSelectionModel().setSelectionPaths(paths);

        this.repaint();
    }

    /**
     * Row 0 and rows outside the row count never scroll.
     */
    private void autoscroll(Point p)
    {
        int row = this.getClosestRowForLocation(p.x, p.y);
        if (row < 0 || row == 0)
        {
            return;
        }

        if (row >= this.getRowCount())
        {
            return;
        }

        // Adding the tree's y within its parent gives the pointer's distance from the parent's top
        // edge. When scrolled by 200 the tree is at y = -200, so p.y = 208 gives 8, which is at
        // most 12, and the view scrolls up.
        boolean up = (p.y + this.getBounds().y <= 12);

        if (up)
        {
            this.scrollRowToVisible(row - 1);
        }
        else
        {
            // scrollRowToVisible does nothing for a row already shown, so this only scrolls when
            // the next row is out of view.
            this.scrollRowToVisible(row + 1);
        }
    }

    /**
     * Off-screen image of one renderer component, with the row bounds it started from. Its size is
     * the renderer's preferred size, so a zero width or height makes the BufferedImage constructor
     * throw.
     */
    private class RenderNode
    {
        public final Image nodeImg;
        public final Rectangle bounds;

        public RenderNode(Component c, Rectangle b)
        {
            int w = c.getPreferredSize().width;
            int h = c.getPreferredSize().height;

            this.nodeImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics g = this.nodeImg.getGraphics();

            SwingUtilities.paintComponent(g, c, AbstractDnDTree.CONTAINER, 0,
                    0, w, h);

            c.paint(g);
            g.dispose();

            this.bounds = b;
        }
    }

    /**
     * Wraps the dragged objects and returns them from getTransferData whatever flavor is asked
     * for.
     */
    private class TransferAdapter implements Transferable
    {
        private final Object d_obj;

        public TransferAdapter(Object obj)
        {
            this.d_obj = obj;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return AbstractDnDTree.FLAVORS;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(AbstractDnDTree.FLAVOR_OBJ_ARR);
        }

        @Override
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException
        {
            return this.d_obj;
        }
    }

    /**
     * Toggles d_lastPath when the hover delay ends; collapsing goes through the overridden
     * collapsePath and so follows d_selectParentOnCollapse.
     */
    private class HoverTimerListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (AbstractDnDTree.this.isExpanded(AbstractDnDTree.this.d_lastPath))
            {
                AbstractDnDTree.this.collapsePath(AbstractDnDTree.this.d_lastPath);
            }
            else
            {
                AbstractDnDTree.this.expandPath(AbstractDnDTree.this.d_lastPath);
            }
        }
    }

    /**
     * Fires once, 1000 ms after restart, and stop also clears the red outline.
     */
    private class HoverTimer extends Timer
    {
        public HoverTimer()
        {
            super(1000, new HoverTimerListener());
            this.setRepeats(false);
        }

        /**
         * Ignored until stop has been called, which keeps the timer from restarting on each
         * dragOver while the pointer stays on the handle.
         */
        @Override
        public void restart()
        {
            if (AbstractDnDTree.this.d_canHover)
            {
                super.restart();
                AbstractDnDTree.this.d_hoverFeedback = true;
                AbstractDnDTree.this.d_canHover = false;
            }
        }

        @Override
        public void stop()
        {
            super.stop();
            AbstractDnDTree.this.d_hoverFeedback = false;
            AbstractDnDTree.this.d_canHover = true;
        }
    }

    /**
     * Orders paths by display row: rows 7 and 3 give 4, so the row-3 path sorts first. A path that
     * is not shown has row -1 and sorts before all shown rows.
     */
    private class PathSorter implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            assert (obj1 instanceof TreePath);
            assert (obj2 instanceof TreePath);

            return (AbstractDnDTree.this.getRowForPath((TreePath) obj1)
                    - AbstractDnDTree.this.getRowForPath((TreePath) obj2));
        }
    }

    /**
     * Listeners are removed and re-added so this one is registered first and sees presses before
     * the look-and-feel handler. A press on an already selected row is consumed, so listeners that
     * skip consumed events leave the multi-row selection in place for dragging.
     */
    private class MultiSelectHack extends MouseAdapter
    {
        public MultiSelectHack(JTree tree)
        {
            MouseListener[] listeners = tree.getMouseListeners();

            for (int i = 0; i < listeners.length; i++) {
                tree.removeMouseListener(listeners[i]);
            }

            tree.addMouseListener(this);

            for (int i = 0; i < listeners.length; i++) {
                tree.addMouseListener(listeners[i]);
            }
        }

        @Override
        public void mousePressed(MouseEvent evt)
        {
            // Only plain left presses; Ctrl-clicks keep their normal selection toggling.
            if (evt.getButton() != MouseEvent.BUTTON1)
            {
                return;
            }

            if (evt.isControlDown()) {
                return;
            }

            JTree tree = (JTree) evt.getSource();
            TreePath[] paths = tree.getSelectionPaths();

            if (paths == null || paths.length == 0) {
                return;
            }

            TreePath path = AbstractDnDTree.this.getPathForLocation(evt.getX(),evt.getY());

            if (path == null) {
                return;
            }

            boolean consume = false;

            // Stops at the first selected path equal to the pressed row.
            for (int i = 0; !consume && i < paths.length; i++)
            {
                consume = paths[i].equals(path);
            }

            if (consume)
            {
                evt.consume();
            }
        }
    }
}
