/*
 * Shows the mediator's object model as a Swing drag-and-drop tree with a hidden root and keeps it
 * in step with the mediator's selection and events. PyroTreeSelectionHandler links the tree's
 * selection to the mediator's selection model, and its lock() / unlock() pair gates every place
 * where one side pushes changes to the other. Each event batch from the mediator goes through
 * update(): first the handler's preUpdate, then the tree model, then expansion tracking, then the
 * handler's own update. Toolbar buttons, the context menu, mouse listeners and key bindings let
 * the user expand, collapse, rename and select nodes.
 */
package eltabex.treeview;

import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBexSelectionModel;
import eltabex.gui.guiUtil;

import melvotra.gui.AbstractDnDTree;
import melvotra.gui.BooleanAction;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.IDnDTreeModel;
import melvotra.gui.guiAction;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IdentityHashSet;
import melvotra.util.Pair;

/**
 * Implements ContextMenuModel so that the ContextMenuListener added in the constructor can ask
 * getContextMenu for a menu, and IEventObserver so that the mediator's event batches reach
 * update().
 */
public class PyroTreeView extends AbstractDnDTree implements ContextMenuModel, IEventObserver {
    private final PyroMod d_mediator;
    private final PyroTreeModel d_model;
    private final PyroTreeSelectionHandler d_selectionHandler;
    /**
     * Re-expands the top-level nodes after a whole-model change and, while selection tracking is
     * on, expands the parents of added or newly selected objects.
     */
    private final FriendlyExpansionHack d_expansionHack;
    /**
     * Scrolls the tree to the new lead selection path, but only while it is enabled; it starts
     * disabled.
     */
    private final SelectionScroller d_selScroll;

    /**
     * These three actions are created the first time their toolbar button is requested and then
     * reused; selection tracking and scrolling stay off until getAutoExpandButton first runs.
     */
    private AutoExpandAction d_autoExpandAction;
    private CollapseAllAction d_collapseAllAction;
    private ExpandAllAction d_expandAllAction;

    public PyroTreeView(PyroMod mediator) {
        super(new PyroTreeModel(mediator));
        // The superclass constructor received the model, so the field is read back from getModel()
        // and cast to the type created just above.
        d_model = (PyroTreeModel) getModel();
        d_mediator = mediator;
        // Selecting a node must not expand its ancestors by itself; that expansion is left to
        // FriendlyExpansionHack, and only while tracking is on.
        setExpandsSelectedPaths(false);
        setRootVisible(false);
        setShowsRootHandles(true);
        setScrollsOnExpand(true);
        setLargeModel(true);
        setSelectNodeOnCollapse(false);
        setCellRenderer(new PyroTreeCellRenderer(this, d_mediator));
        setToggleClickCount(0); // Disable expanding/collapse when double click
                                // on a node(labels edit double click).
        setEditable(true);

        // The editor is given the renderer set just above, which is why the cast to
        // PyroTreeCellRenderer holds here.
        PyroTreeCellEditor editor = new PyroTreeCellEditor(d_mediator, this, (PyroTreeCellRenderer) getCellRenderer());
        setCellEditor(editor);

        // Wraps the tree's own selection model so that tree selection and the mediator's selection
        // model can be kept in step in both directions.
        d_selectionHandler = new PyroTreeSelectionHandler(d_mediator, getSelectionModel(),
                (PyroTreeModel) getModel());
        d_expansionHack = new FriendlyExpansionHack(this, d_mediator);
        d_selScroll = new SelectionScroller(this, d_model);

        addMouseListener(new MouseEditListener());
        addMouseListener(new SelectionRemovalListener());
        // Enter is bound to the shared edit-node action, so the keyboard starts the same rename as
        // a double click.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EditNode");
        getActionMap().put("EditNode", Actions.getEditNodeAction());
        addMouseListener(new ContextMenuListener(this));
        // Runs after the model, renderer and listeners are set up, so the top-level managers start
        // out expanded.
        expandRootNodes();

        // Unbind the copy, paste and cut shortcuts in the tree's input map.
        getInputMap().put((KeyStroke) Actions.getCopyAction().getValue(Action.ACCELERATOR_KEY), "none");
        // Mapping a keystroke to the name "none", which has no entry in the action map, makes the
        // tree ignore it, so the application's copy, paste and cut accelerators are not handled by
        // the tree.
        getInputMap().put((KeyStroke) Actions.getPasteAction().getValue(Action.ACCELERATOR_KEY), "none");
        getInputMap().put((KeyStroke) Actions.getCutAction().getValue(Action.ACCELERATOR_KEY), "none");

        // Registration comes last so that update() never runs on a view whose fields are not yet
        // assigned.
        d_mediator.getEvents().addObserver(this);
    }

    /**
     * The tree's selection changes during a drag are not passed on to the model, so after the drop
     * the model selection is made the tree's.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent e) {
        super.dragDropEnd(e);
        List<Object> sel = new ArrayList<Object>();
        TreePath[] paths = getSelectionPaths();
        // getSelectionPaths() returns null when nothing is selected; the null check then leaves
        // the list empty, so the mediator's selection is cleared.
        for (int i = 0; paths != null && i < paths.length; i++)
            sel.add(paths[i].getLastPathComponent());
        // The mediator's selection is set only if the handler's lock is obtained, and the lock is
        // held while it is set.
        if (d_selectionHandler.lock()) {
            d_mediator.getSelectionModel().setSelection(sel);
            d_selectionHandler.unlock();
        }
    }

    @Override
    public JPopupMenu getContextMenu(MouseEvent me) {
        // A disabled tree shows no context menu.
        if (!isEnabled()) {
            return null;
        }
        TreePath tp = getPathForLocation(me.getX(), me.getY());
        // A right click on empty space clears the selection and shows no menu.
        if (tp == null) {
            clearSelection();
            return null;
        }
        // Right-clicking an unselected row replaces the selection with that row; right-clicking a
        // row that is already selected keeps a multiple selection intact.
        if (!isPathSelected(tp)) {
            setSelectionPath(tp);
        }
        // Objects are collected by identity, so two distinct nodes that compare equal are both
        // passed to the menu.
        Set/* <Object> */selected = new IdentityHashSet();
        TreePath[] selectPaths = getSelectionModel().getSelectionPaths();
        for (int i = 0; i < selectPaths.length; i++) {
            selected.add(selectPaths[i].getLastPathComponent());
        }
        return Actions.getContextMenu(selected);
    }

    private void expandRootNodes() {
        Object root = getModel().getRoot();
        // The root is hidden, so before any expansion rows 0..n-1 are the root's n children.
        // Expanding a row inserts rows below it, so the loop goes backward: with 3 children it
        // expands rows 2, 1 and 0. Going forward, row 1 would already be the first child's first
        // child once row 0 was expanded.
        for (int i = getModel().getChildCount(root) - 1; i >= 0; i--) {
            expandRow(i);
        }
    }

    @Override
    public void update(Events events) {
        // If the lock cannot be taken, the whole event batch is skipped. Otherwise it is released
        // at once so that preUpdate runs unlocked.
        if (d_selectionHandler.lock()) {
            d_selectionHandler.unlock();
            d_selectionHandler.preUpdate(events);

            // The model and expansion updates run under the lock, so tree selection changes they
            // cause are not pushed to the mediator. The model must be updated before the expansion
            // hack looks up paths in it.
            d_selectionHandler.lock();
            d_model.update(events);
            d_expansionHack.update(events);
            d_selectionHandler.unlock();

            // Runs after the tree structure has been rebuilt, with the lock released.
            d_selectionHandler.update(events);
        }
    }

    public Action getRenameAction() {
        // A rename is offered only when exactly one node is selected; otherwise null is returned.
        if (getSelectionCount() == 1) {
            return getRenameAction(getSelectionPath());
        }
        return null;
    }

    public Action getRenameAction(TreePath tp) {
        // The node's entry point decides; by default only INamed objects can be renamed, and null
        // is returned otherwise.
        if (TVEntryPoints.ep(tp.getLastPathComponent()).canRename(d_mediator, tp.getLastPathComponent())) {
            return new BeginRenameAction(tp);
        }
        return null;
    }

    /**
     * 
     * Do not use to check for selection, only for checking for separate
     * selection-owners.
     * 
     */
    private boolean objectsParentIsSelected(Object obj) {
        PyroTreeModel ptm = (PyroTreeModel) getModel();
        Object p = ptm.parentForObject(obj);
        if (p != null) {
            return d_mediator.getSelectionModel().isSelected(p);
        }
        return false;
    }

    private class ExpandAllAction extends AbstractAction {
        public ExpandAllAction() {
            // The cast requires the installed UI to be a BasicTreeUI; the tree's collapsed-node
            // icon serves as the button icon.
            super(Intl.__("Expand All"), ((BasicTreeUI) getUI()).getCollapsedIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The mediator is the root object, so this expands every node that has children.
            expandAll(d_mediator);
        }
    }

    private class CollapseAllAction extends AbstractAction {
        public CollapseAllAction() {
            super(Intl.__("Collapse All"), ((BasicTreeUI) getUI()).getExpandedIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            collapseAll(d_mediator);
        }
    }

    private static class AutoExpandAction extends BooleanAction {
        private PyroTreeView d_tv;
        /**
         * The action is created selected, as its constructor's second argument shows, so tracking
         * and scrolling are switched on here to match.
         */
        public static final Icon ICON = guiUtil.loadTeciIcon("Refresh16.gif");

        public AutoExpandAction(PyroTreeView tv) {
            super(Intl.__("Auto Expand Selection"), true, ICON);
            d_tv = tv;
            d_tv.d_expansionHack.setEnableSelectionTracking(true);
            d_tv.d_selScroll.setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The new state is derived from the expansion hack's flag rather than from the
            // action's own state, and scrolling is kept in step with it.
            final boolean selected = !d_tv.d_expansionHack.isEnabledSelectionTracking();
            d_tv.d_expansionHack.setEnableSelectionTracking(selected);
            d_tv.d_selScroll.setEnabled(selected);
            // When tracking is turned on, every currently selected object that has a path in the
            // model is scrolled into view.
            if (selected) {
                EltaBexSelectionModel psm = d_tv.d_mediator.getSelectionModel();
                for (Object o : psm.getSelected(Object.class)) {
                    TreePath tp = d_tv.d_model.pathForObject(o);
                    if (tp != null) {
                        d_tv.scrollPathToVisible(tp);
                    }
                }
            }
        }
    }

    /**
     * Collapses in post-order: descendants are collapsed before their parent. JTree remembers the
     * expanded state of descendants, so collapsing only the parent would expose them again on the
     * next expand. Nodes without children, or without an entry point, are left alone.
     */
    public void collapseAll(Object parent) {
        TVEntryPoint pe = TVEntryPoints.ep(parent);
        if (pe == null) {
            return;
        }
        Collection children = pe.getChildren(d_mediator, parent);
        if (!children.isEmpty()) {
            // Collapse all descendents first.
            Iterator it = children.iterator();
            while (it.hasNext()) {
                collapseAll(it.next());
            }
            // The mediator is the hidden root, so it is never collapsed itself.
            if (parent != d_mediator) {
                TreePath tp = d_model.pathForObject(parent);
                if (tp != null) {
                    collapsePath(tp);
                }
            }
        }
    }

    /**
     * Expands in pre-order, parent before children. An object with no path in the model is not
     * expanded, but its children are still visited.
     */
    public void expandAll(Object parent) {
        TVEntryPoint pe = TVEntryPoints.ep(parent);
        if (pe == null) {
            return;
        }
        Collection children = pe.getChildren(d_mediator, parent);
        if (!children.isEmpty()) {
            TreePath tp = d_model.pathForObject(parent);
            if (tp != null) {
                expandPath(tp);
            }
            Iterator it = children.iterator();
            while (it.hasNext()) {
                expandAll(it.next());
            }
        }
    }

    public JToggleButton getAutoExpandButton() {
        if (d_autoExpandAction == null) {
            d_autoExpandAction = new AutoExpandAction(this);
        }
        // Each call returns a new button, but all of them share one action instance.
        return guiUtil.createToolbarToggleButton(d_autoExpandAction);
    }

    public JButton getCollapseAllButton() {
        if (d_collapseAllAction == null) {
            d_collapseAllAction = new CollapseAllAction();
        }
        return guiUtil.createToolbarButton(d_collapseAllAction);
    }

    public JButton getExpandAllButton() {
        if (d_expandAllAction == null) {
            d_expandAllAction = new ExpandAllAction();
        }
        return guiUtil.createToolbarButton(d_expandAllAction);
    }

    private class BeginRenameAction extends guiAction {
        private TreePath d_tp;

        private BeginRenameAction(TreePath tp) {
            super(Intl.__("Rename"));
            d_tp = tp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Editing works only because the constructor made the tree editable.
            startEditingAtPath(d_tp);
        }
    }

    private class MouseEditListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            TreePath tp = getPathForLocation(me.getX(), me.getY());
            if (tp != null) {
                TreeSelectionModel tsm = getSelectionModel();
                // Editing starts only on a left double click on a row that was already selected;
                // the constructor's toggle click count of 0 keeps that double click from also
                // expanding or collapsing the row.
                if (tsm.isPathSelected(tp) && getPathBounds(tp).contains(me.getPoint())) {
                    if (me.getButton() == MouseEvent.BUTTON1) {
                        if (me.getClickCount() == 2) {
                            Actions.editSelectedNode();
                        }
                    }
                }
            }
        }
    }

    private class SelectionRemovalListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent me) {
            // The pair holds the path under the point in v1 and a Boolean flag in v2; a null pair
            // means the click hit no row.
            Pair tpEx = getExtendedPathForLocationEx(me.getX(), me.getY());
            if (tpEx == null) {
                // No selection.
                d_mediator.getSelectionModel().clearSelection();
            } else {
                if (!((Boolean) tpEx.v2).booleanValue()) {
                    // Only a plain left click, without Control or Shift, replaces the mediator's
                    // selection with the clicked node; modifier clicks keep the tree's own
                    // multiple-selection handling.
                    if (me.getButton() == MouseEvent.BUTTON1 && !me.isControlDown() && !me.isShiftDown()) {
                        d_mediator.pauseUpdates();
                        d_mediator.getSelectionModel().clearSelection();
                        d_mediator.getSelectionModel().select(((TreePath) tpEx.v1).getLastPathComponent());
                        d_mediator.resumeUpdates();
                    }
                }
            }
        }
    }

    /**
     * Registers itself with the tree in its constructor and starts disabled until setEnabled(true)
     * is called.
     */
    private static class SelectionScroller implements TreeSelectionListener {
        private final JTree d_tree;
        private final IDnDTreeModel d_model;
        private boolean d_enabled;

        public SelectionScroller(JTree tree, IDnDTreeModel model) {
            d_tree = tree;
            d_model = model;
            d_tree.addTreeSelectionListener(this);
            d_enabled = false;
        }

        public void setEnabled(boolean enabled) {
            d_enabled = enabled;
        }

        public boolean isEnabled() {
            return d_enabled;
        }

        @Override
        public void valueChanged(TreeSelectionEvent tse) {
            // Scrolls only when the event adds a path, and never while a drag is in progress, so
            // the view does not move under the pointer during a drag.
            if (d_enabled && tse.isAddedPath() && !d_model.isDragging()) {
                d_tree.scrollPathToVisible(tse.getNewLeadSelectionPath());
            }
        }
    }

    private class DescendentComp implements Comparator<TreePath> {
        private final boolean d_forward;

        public DescendentComp() {
            this(true);
        }

        public DescendentComp(boolean forwardComp) {
            d_forward = forwardComp;
        }

        @Override
        public int compare(TreePath tp1, TreePath tp2) {
            if (tp1.equals(tp2)) {
                return 0;
            }
            int dir = d_forward ? 1 : -1;
            if (tp2.isDescendant(tp1)) {
                return dir;
            }
            if (tp1.isDescendant(tp2)) {
                return -dir;
            }
            return 0;
        }
    }

    private class FriendlyExpansionHack {
        private final PyroTreeView d_ptv;
        private boolean d_enableAutoExpand;

        public FriendlyExpansionHack(PyroTreeView ptv, PyroMod mediator) {
            d_ptv = ptv;
            d_enableAutoExpand = false;
        }

        public void setEnableSelectionTracking(boolean state) {
            d_enableAutoExpand = state;
        }

        public boolean isEnabledSelectionTracking() {
            return d_enableAutoExpand;
        }

        public void update(Events events) {
            PyroTreeModel ptm = (PyroTreeModel) d_ptv.getModel();
            // A whole-model change fires a structure change from the root and then re-expands the
            // top-level nodes; auto-expansion is skipped for that batch.
            if (events.getEvents(PyroMod.class).hasChangedObjs(new Object[] { PyroMod.EVT_MODEL_CHANGED })) {
                TreePath tp = ptm.pathForObject(ptm.getRoot());
                ptm.fireTreeStructureChanged(new TreeModelEvent(this, tp));
                PyroTreeView.this.expandRootNodes();
            } else if (d_enableAutoExpand) {
                // Parents are gathered by identity, so a parent shared by many added or selected
                // objects is expanded only once.
                Set/* <Object> */tpset = new IdentityHashSet();
                Iterator it = events.getAffectedChannels(Object.class, new Class[] { PyroMod.class }).iterator();
                while (it.hasNext()) {
                    EventChannel ec = (EventChannel) it.next();
                    // Channels whose object type has no entry point are not part of the tree and
                    // are skipped.
                    TVEntryPoint pe = TVEntryPoints.ep(ec.getObjectType());
                    if (pe == null) {
                        // Object is not part of the tree model, so ignore.
                        continue;
                    }
                    // A newly added object's parent is expanded so that the new object becomes
                    // visible.
                    for (final Iterator j = ec.getAddedObjs().iterator(); j.hasNext();) {
                        final Object o = j.next();
                        final Object parent = pe.getParent(d_mediator, o);
                        if (parent == null) {
                            // Object has no parent in the tree, so there is
                            // nothing to expand.
                            continue;
                        } else {
                            tpset.add(parent);
                        }
                    }
                    EltaBexSelectionModel psm = d_mediator.getSelectionModel();
                    for (final Iterator j = ec.getChangedObjs(new Object[] { PyroMod.EVT_SEL }).iterator(); j
                            .hasNext();) {
                        // Expand the parent of a newly selected object unless
                        // the parent itself is selected.
                        final Object o = j.next();
                        // The selection-change events include deselections, so only objects that
                        // are selected now have their parent expanded.
                        if (psm.isSelected(o)) {
                            final Object parent = pe.getParent(d_mediator, o);
                            if (!psm.isSelected(parent)) {
                                tpset.add(parent);
                            }
                        }
                    }
                }
                Iterator it2 = tpset.iterator();
                while (it2.hasNext()) {
                    Object parent = it2.next();
                    // Parents with no path in the model are skipped.
                    TreePath tp = d_model.pathForObject(parent);
                    if (tp != null) {
                        d_ptv.expandPath(tp);
                    }
                }
            }
        }
    }
}
