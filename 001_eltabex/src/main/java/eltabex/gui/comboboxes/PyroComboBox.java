package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.util.ANameSorter;

import melvotra.gui.guiComboBox;
import melvotra.util.Events;
import melvotra.util.FilteredCollection;
import melvotra.util.IEventObserver;
import melvotra.util.IObjectFilter;
import melvotra.util.theUtil;

/**
 * A pruned down object combo box that operates based on a manager. It attempts
 * to minimize false events and updates itself when the objects of the manager
 * change.
 */
public class PyroComboBox<T extends IPyroObject> extends guiComboBox<T> 
	implements IEventObserver {
	/**
	 * Only instances of this type are treated as selectable objects; other items are headers or
	 * separators.
	 */
	private final Class<T> d_objType;
	private final IPyroManager<T> d_manager;
	private final String d_nullName;
	private IObjectFilter<T> d_filter;

	/**
	 * Creates a pyro-combobox for the objects of type <code>type</code>
	 * in <code>mgr</code> and selects the first of them.
	 */
	public PyroComboBox(IPyroManager<T> mgr, Class<T> type) {
		// The double cast picks the (mgr, sel, type) constructor over the (mgr, nullName, type)
		// one.
		this(mgr, (T) (IPyroObject) null, type);
		selectFirstInstance();
	}

	/**
	 * Creates a pyro-combobox with an empty entry shown as
	 * <code>nullName</code> and selects the first object of type
	 * <code>type</code>.
	 */
	public PyroComboBox(IPyroManager<T> mgr, String nullName, Class<T> type) {
		this(mgr, (T) null, nullName, type);
		selectFirstInstance();
	}

	/**
	 * Creates a pyro-combobox for the objects in <code>mgr</code>, and
	 * selects <code>sel</code>.
	 */
	public PyroComboBox(IPyroManager<T> mgr, T sel, Class<T> type) {
		this(mgr, sel, null, type);
	}

	/**
	 * Builds the model from the manager, selects sel, then subscribes to domain events so the list
	 * follows changes.
	 */
	public PyroComboBox(IPyroManager<T> mgr, T sel, String nullName, Class<T> type) {
		d_manager = mgr;
		d_objType = type;
		d_nullName = nullName;
		setRenderer(createRenderer());
		Collection<?> objs = getObjList();
		setModel(createModel(objs.toArray(new Object[objs.size()])));

		setSelectedItem(sel);

		if (d_manager.getDomain() != null) {
			d_manager.getDomain().getEvents().addObserver(this);
		}

		// Fixes the minimum at the initial preferred size so layouts do not shrink it.
		setMinimumSize(getPreferredSize());
	}

	/**
	 * Selects the first entry of type <code>d_objType</code>.
	 */
	protected void selectFirstInstance() {
		// Skips a leading null entry and any non-object items; leaves the selection as it is if
		// there is no object.
		for (int i = 0; i < getModel().getSize(); i++) {
			Object o = getModel().getElementAt(i);
			if (d_objType.isInstance(o)) {
				setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * Creates the model for the box, using the input obects
	 */
	protected ComboBoxModel createModel(Object[] objs) {
		return new DefaultComboBoxModel<>(objs);
	}

	/**
	 * Returns the manager object that this combobox will use to get updates
	 */
	public IPyroManager<T> getManager() {
		return d_manager;
	}

	/**
	 * Sets a filter for the class type
	 */
	public void setFilter(IObjectFilter<T> filter) {
		d_filter = filter;
		updateList();
	}

	/**
	 * Creates the list cell renderer for the combobox.
	 */
	protected ListCellRenderer createRenderer() {
		return new UniqueObjCBRenderer();
	}

	/**
	 * Returns the displayable name of <code>obj</code>. By default, this
	 * method returns the description given by <code>mgr</code>.
	 */
	protected String getObjName(IPyroManager<T> mgr, T obj) {
		return mgr.describeObject(obj);
	}

	/**
	 * Returns the list of objects that are valid for this ComboBox. The items
	 * returned in this list can impact external views of data, so do not return
	 * an object in one instance of this method and not in the next!
	 * 
	 * @return the list of interned objects - objects are compared for equality
	 *         with the == operator.
	 */
	protected Collection<?> getDefaultList() {
		return theUtil.sort(new ANameSorter<T>() {
			@Override
			protected String getName(T obj) {
				return getObjName(d_manager, obj);
			}
		}, d_filter != null ? new FilteredCollection<T>(d_manager.toCollection(), d_objType, d_filter) : d_manager
				.toCollection());
	}

	/**
	 * Returns the list of objects that should be put into the ComboBox.
	 */
	protected Collection<?> getObjList() {
		Collection<?> objs = getDefaultList();
		if (d_nullName != null) {
			ArrayList<Object> items = new ArrayList<>(objs.size() + 1);
			items.add(null);
			items.addAll(objs);
			return items;
		}
		return objs;
	}

	/**
	 * Returns the first instance of class <code>d_objType</code> that is
	 * found in the list, or null if one is not found.
	 */
	private T findFirstInstance(Collection<?> list) {
		for (Object o : list)
			if (d_objType.isInstance(o))
				return d_objType.cast(o);
		return null;
	}

	/**
	 * Returns <code>true</code> if the input object is found in the input
	 * collection.
	 */
	private boolean isInList(Collection<?> list, T obj) {
		for (Object o : list)
			if (obj == o)
				return true;
		return false;
	}

	/**
	 * Updates the list of objects in the ComboBox following a change to the
	 * source. If possible, the same object remains selected as before;
	 * otherwise the first object of type <em>d_objType</em> is selected.
	 */
	@SuppressWarnings("unchecked")
	protected void updateList() {
		IPyroObject sel = (IPyroObject) getSelectedItem(); // Get the selection
		Collection<?> newList = getObjList(); // Get the update set

		T selObj = null;
		// A selection that no longer exists falls back to the first object, or null if there is
		// none.
		if (sel != null && !isInList(newList, (T) sel)) {
			// The object is obsolete, must be replaced
			selObj = findFirstInstance(newList); // get the first valid
		} else {
			selObj = (T) sel;
		}

		setModel(createModel(newList.toArray(new Object[newList.size()])));

		// Selection changed, notify the listeners
		if (selObj != sel)
			setSelectedItem(selObj);
		else {
			// restore the selection without notifying the listeners
			ActionListener[] als = getActionListeners();
			ItemListener[] ils = getItemListeners();
			for (ActionListener al : als)
				removeActionListener(al);
			for (ItemListener il : ils)
				removeItemListener(il);

			setSelectedItem(selObj);

			for (ActionListener al : als)
				addActionListener(al);
			for (ItemListener il : ils)
				addItemListener(il);
		}
	}

	protected class UniqueObjCBRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Components such as separators are drawn as they are.
			if (value instanceof Component)
				return (Component) value;

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			String objName = null;
			if (value == null) {
				// The null entry is drawn blank when no null name is set.
				if (d_nullName == null)
					return this;
				objName = d_nullName;
			} else if (d_objType.isInstance(value))
				objName = getObjName(d_manager, (T) value);
			else
				objName = value.toString();
			setText(objName);

			return this;
		}
	}

	/**
	 * Updates the list when objects of the shown type or the manager change.
	 */
	public void update(Events pb) {
		// Rebuilds when the object type's channel or the manager's channel is affected.
		if (!pb.getAffectedChannels(d_objType).isEmpty() || !pb.getAffectedChannels(d_manager.getClass()).isEmpty()) {
			updateList();
		}
	}

}
