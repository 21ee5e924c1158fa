/*
 * Turns mouse clicks on view objects into changes to the mediator's selection and opens context
 * menus. Both public entry points drop null objects and pass the rest to handleSelectionClick,
 * which pauses updates, clears the selection unless Ctrl is held, and collects disjoint sets of
 * objects to select and deselect. Alt lifts an object to its parent composite. Ctrl toggles an
 * object, or, when a composite on the object's path is selected, breaks that composite up into its
 * other children.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.util.FilteredSet;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;

public class MouseSelectionLogic {

	private final PyroMod d_mediator;

	private final Component d_parentComp;

	public MouseSelectionLogic(final PyroMod mediator, final Component parentComp) {
		d_mediator = mediator;
		d_parentComp = parentComp;
	}

	/**
	 * Wraps the objects in a FilteredSet whose filter flags null entries.
	 */
	private Set<Object> filterObjects(final Object... objects) {
		return new FilteredSet<Object>(Arrays.asList(objects), Object.class, new IObjectFilter<Object>() {
			@Override
			public boolean shouldFilter(final Object obj) {
				return obj == null;
			}
		});
	}

	/**
	 * Uses the first remaining object; with none, a left click passes a single null, so only the
	 * clear without Ctrl takes effect.
	 */
	public void handleSelectionSingle(final MouseEvent event, final Collection<Integer> options,
			final Object... objects) {
		Object obj = null;
		final Set<Object> filtered = filterObjects(objects);
		if (!filtered.isEmpty()) {
			obj = filtered.iterator().next();
		}
			if (event.getButton() == MouseEvent.BUTTON1) {
				handleSelectionClick(event, options, Arrays.asList(obj));

				if (event.getClickCount() == 2) {
					Actions.editSelectedNode();
				}
			} else if (event.isMetaDown()) {
				// A meta click on an object that is not yet selected selects it first, while one
				// on an already selected object keeps the current multi-selection for the menu.
				if (obj != null && !d_mediator.getSelectionModel().isSelected(obj)) {
					handleSelectionClick(event, options, Arrays.asList(obj));
				}
				final JPopupMenu contextMenu = Actions.getContextMenu(d_mediator.getSelectionModel().getSelection());
				if (contextMenu != null) {
					contextMenu.show(d_parentComp, event.getX(), event.getY());
				}
			}
	}

	/**
	 * Unlike the single case, the click is always applied, and the menu is built from the clicked
	 * objects, not the whole selection.
	 */
	public void handleSelectionMultiple(final MouseEvent event, final Collection<Integer> options,
			final Object... objects) {
		final Set<Object> filtered = filterObjects(objects);
		handleSelectionClick(event, options, filtered);
		if (event.isMetaDown()) {
			final JPopupMenu contextMenu = Actions.getContextMenu(filtered);
			if (contextMenu != null) {
				contextMenu.show(d_parentComp, event.getX(), event.getY());
			}
		}
	}

	private void handleSelectionClick(final MouseEvent event, final Collection<Integer> options, final Collection<Object> objects) {
		d_mediator.pauseUpdates();
		if (!event.isControlDown()) {
			d_mediator.getSelectionModel().clearSelection();
		}

		if (objects == null) {
			d_mediator.resumeUpdates();
			return;
		}

		final FDSComposite obst = d_mediator.getObstructions();
		final Set<Object> selLst = new IdentityHashSet<Object>();
		final Set<Object> deselLst = new IdentityHashSet<Object>();

		objectLoop: for (Object obj : objects) {
			if (obj == null) {
				continue objectLoop;
			}
			boolean sel = true;
			if (obj instanceof FDSObject) {

				if (event.isAltDown()) {
					final FDSComposite parent = ((FDSObject) obj).getParent();
					if (parent != null) {
						obj = parent;
					}
				}
				// Example: if the path holds one selected composite A with children B and C,
				// Ctrl-clicking B deselects A and B and selects C. Once a selected level is found,
				// every level below it is also split up, keeping the child that continues the
				// path.
				if (event.isControlDown()) {
					final FDSComposite[] path = FDSComposite.getPath(((FDSObject) obj), obst);
					boolean hasLeaf = false;
					if (path != null && !event.isAltDown()) {
						final Collection<?> lst = objects;
						final int lastIx = path.length - 1;
						for (int ix = 0; ix < path.length; ix++) {
							if (path[ix].isSelected() || hasLeaf) {
								hasLeaf = true;
								selLst.remove(path[ix]);
								deselLst.add(path[ix]);
								for (final Iterator<FDSObject> itr = path[ix].iterator(); itr.hasNext();) {
									final Object fdsObj = itr.next();
									if (ix < lastIx && fdsObj != path[ix + 1] || ix == lastIx && !lst.contains(fdsObj)) {
										deselLst.remove(fdsObj);
										selLst.add(fdsObj);
									}
								}
							}
						}
						sel = false;
					}
					if (!hasLeaf) {
						sel = !d_mediator.getSelectionModel().isSelected(obj);
					}
				}
			} else if (event.isControlDown()) {
				sel = !d_mediator.getSelectionModel().isSelected(obj);
			}
			if (sel) {
				deselLst.remove(obj);
				// Grid objects are selected only when options contains 71.
				if (!(obj instanceof Grid) || options.contains(71)) {
					selLst.add(obj);
				}
			} else {
				selLst.remove(obj);
				deselLst.add(obj);
			}
		}

		// Deselects before selecting; the removes above keep the two sets disjoint.
		d_mediator.getSelectionModel().deselectAll(deselLst);
		d_mediator.getSelectionModel().selectAll(selLst);
		d_mediator.resumeUpdates();
	}
}
