/*
 * Extends the manager-backed measurement box. While collapsed, it hides object measurements behind
 * one entry for each producer kind. Choosing an entry opens a modal dialog that pairs a producer
 * combo with a quantity combo. The quantity picked there is then selected and remembered, so it
 * stays listed in its own group. Separators split the groups and are never selected. Every list
 * rebuild re-packs the enclosing window.
 */
package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.particle.Particle;

import melvotra.gui.GridBagHelper;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;

public class MeasurementComboBox extends PyroComboBox<Measurement> {
	/**
	 * Object measurements picked through the dialog, kept in pick order, and shown as the second
	 * group while collapsed.
	 */
	private final Set<ObjectMsr> d_importedObjMsrs;
	/**
	 * True shows the base list unchanged, with no entries, separators or picked group.
	 */
	private boolean d_expandObjMsrs;

	/**
	 * Creates a view for measurements of the types {@code typeFilter} and {@code more}.
	 * 
	 * @param mm the measurement manager used as a source
	 * @param typeFilter what types of measurements to show by default
	 */
	public MeasurementComboBox(Measurements mm, int typeFilter, int... more) {
		super(mm, Measurement.class);
		d_importedObjMsrs = new LinkedHashSet<>();
		init(new Measurements.TypeFilter(typeFilter, more));
	}

	/**
	 * Creates a view based on {@code filter}.
	 * 
	 * @param mm the measurement manager used as a source
	 * @param filter the object filter used to select shown objects
	 */
	public MeasurementComboBox(Measurements mm, IObjectFilter<Measurement> filter) {
		super(mm, Measurement.class);
		d_importedObjMsrs = new LinkedHashSet<>();
		init(filter);
	}

	public MeasurementComboBox(Measurements mm, String nullName, IObjectFilter<Measurement> filter) {
		super(mm, nullName, Measurement.class);
		d_importedObjMsrs = new LinkedHashSet<>();
		init(filter);
	}

	private void init(IObjectFilter<Measurement> filter) {
		setFilter(filter);
		setMaximumRowCount(12);
		setObjectMsrsExpanded(false);
	}

	public void setObjectMsrsExpanded(boolean expand) {
		if (d_expandObjMsrs == expand)
			return;
		d_expandObjMsrs = expand;
		updateList();
	}

	@Override
	protected void updateList() {
		super.updateList();
		// The box's size can change with its entries, so the enclosing window, if there is one, is
		// re-packed.
		Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
		if (window != null)
			window.pack();
	}

	@Override
	public void setSelectedItem(Object item) {
		// An entry is never selected itself. It opens the dialog over the base list, and only if
		// the dialog returns 1 does this call re-enter with the chosen measurement. Otherwise the
		// old selection stays.
		if (item instanceof ObjectMsrEntry) {
			Collection<?> defList = super.getDefaultList();
			ObjMsrDlg omsel = new ObjMsrDlg(this, defList, (ObjectMsrEntry) item);
			setPopupVisible(false);
			if (omsel.doModal() == 1) {
				setSelectedItem(omsel.saveData());
				return;
			}
		} else if (item instanceof ObjectMsr) {
			// A first pick rebuilds the list so the measurement shows up in the picked group.
			// updateList quietly restores the old selection, and the next call then selects the
			// new one and notifies listeners.
			if (d_importedObjMsrs.add((ObjectMsr) item))
				updateList(); // reset view, object measurements should've appeared
			super.setSelectedItem(item);
		} else if (!(item instanceof Component))
			super.setSelectedItem(item);
	}

	@Override
	protected Collection<?> getDefaultList() {
		// For example, a plain measurement T plus object measurements of a particle and of a
		// material, with nothing picked yet, become material entry, particle entry, separator, T,
		// with the entries in text order.
		Collection<?> objList = super.getDefaultList();
		if (d_expandObjMsrs)
			return objList;

		List<ObjectMsrEntry> objmsrs = getObjMsrEntries(objList);
		List<Object> items = new ArrayList<>(objList.size() + objmsrs.size() + 1);

		items.addAll(objmsrs);
		if (!objmsrs.isEmpty())
			items.add(new JSeparator());

		// The null test covers the PyroComboBox constructor, which builds the list before this
		// class assigns the set.
		if (d_importedObjMsrs != null && !d_importedObjMsrs.isEmpty()) {
			items.addAll(d_importedObjMsrs);
			items.add(new JSeparator());
		}

		// A filter returning true drops the item, so only measurements that are not object
		// measurements remain.
		items.addAll(new FilteredCollection<Object>(objList, Object.class, new IObjectFilter<Object>() {
			@Override
			public boolean shouldFilter(Object item) {
				return item instanceof ObjectMsr;
			}
		}));

		return items;
	}

	private static List<ObjectMsrEntry> getObjMsrEntries(Collection<?> objList) {
		// Get all object measurement types
		Comparator<ObjectMsrEntry> cmp = new Comparator<MeasurementComboBox.ObjectMsrEntry>() {
			@Override
			public int compare(ObjectMsrEntry o1, ObjectMsrEntry o2) {
				return o1.comboDesc.compareToIgnoreCase(o2.comboDesc);
			}
		};
		final Set<ObjectMsrEntry> objMsrs = new TreeSet<>(cmp);
		final int total = ObjectMsrEntry.values().length;

		for (Object o : objList) {
			if (!(o instanceof ObjectMsr))
				continue;
			ObjectMsrEntry mt = findEntryFor(((ObjectMsr) o).getSource());
			if (mt != null) {
				objMsrs.add(mt);
				if (objMsrs.size() == total)
					break; // we're done
			}
		}

		return new ArrayList<>(objMsrs);
	}

	private static ObjectMsrEntry findEntryFor(IMsrProducer prod) {
		// Returns the first constant in declaration order whose producer class is the producer's
		// class or a supertype of it, or null if none matches.
		for (ObjectMsrEntry oe : ObjectMsrEntry.values())
			if (oe.producerType.isAssignableFrom(prod.getClass()))
				return oe;
		return null;
	}

	private enum ObjectMsrEntry {
		PART(Intl.__("Particle:"), Intl.__("[Particle Quantity]..."), Particle.class), //
		MATL(Intl.__("Material:"), Intl.__("[Material Quantity]..."), Material.class), //
		SPEC(Intl.__("Extra Species:"), Intl.__("[Extra Species Quantity]..."), ExSpec.class);

		public final Class<? extends IMsrProducer> producerType;
		public final String comboDesc;
		public final String typeName;

		ObjectMsrEntry(String name, String desc, Class<? extends IMsrProducer> type) {
			this.typeName = name;
			this.comboDesc = desc;
			producerType = type;
		}

		@Override
		public String toString() {
			// The base renderer uses toString for values that are not measurements, so this is the
			// text an entry shows.
			return comboDesc;
		}
	}

	private static class ObjMsrDlg extends guiDialog {
		private final List<ObjectMsr> d_msrs;
		private final guiComboBox<? extends IMsrProducer> d_producerCB;
		private final guiComboBox<ObjectMsr> d_msrCB;

		public ObjMsrDlg(Component parent, Collection<?> defItems, final ObjectMsrEntry type) {
			super((JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, parent), Intl.__("Choose Quantity"),
					9);

			// Keeps object measurements whose source is of this entry's kind. The asserts hold
			// because an entry is listed only when such a measurement exists.
			Collection<ObjectMsr> omsrs = new FilteredCollection<>(defItems, ObjectMsr.class,
					new IObjectFilter<ObjectMsr>() {
						@Override
						public boolean shouldFilter(ObjectMsr item) {
							return !type.producerType.isInstance(item.getSource());
						}
					});
			assert !omsrs.isEmpty();
			d_msrs = new ArrayList<>(omsrs);
			Collection<? extends IMsrProducer> prods = getProducers(d_msrs);
			assert !prods.isEmpty();
			d_producerCB = new guiComboBox<>(prods);

			d_producerCB.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof INamed)
						setText(((INamed) value).getName());
					return c;
				}
			});
			// Only SELECTED events refill the quantities, because each change also fires
			// DESELECTED for the old producer.
			d_producerCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						updateMsrCombo();
				}
			});

			d_msrCB = new guiComboBox<>();
			d_msrCB.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof ObjectMsr)
						setText(((ObjectMsr) value).getName());
					return c;
				}
			});
			// Must run after d_msrCB exists, since it reads that combo's selection and fills it.
			updateMsrCombo();

			// layout
			GridBagHelper gbh = new GridBagHelper(getDialogPane(), true);
			gbh.addRow(new Object[] { type.typeName, d_producerCB });
			gbh.addRow(new Object[] { Intl.__("Quantity:"), d_msrCB });
			gbh.finalizeRows();
		}

		private void updateMsrCombo() {
			final IMsrProducer src = (IMsrProducer) d_producerCB.getSelectedItem();
			assert src != null;
			ObjectMsr sel = (ObjectMsr) d_msrCB.getSelectedItem();
			Collection<ObjectMsr> imsrs = new FilteredCollection<>(d_msrs, ObjectMsr.class, new IObjectFilter<ObjectMsr>() {
				@Override
				public boolean shouldFilter(ObjectMsr item) {
					return item.getSource() != src;
				}
			});
			d_msrCB.setItems(imsrs);
			// Keeps the quantity by name, ignoring case, when the producer changes. With Mass
			// chosen for particle P1, switching to P2 selects P2's measurement named mass, if P2
			// has one.
			if (sel != null) {
				for (ObjectMsr m : imsrs) {
					if (sel.getName().equalsIgnoreCase(m.getName())) {
						d_msrCB.setSelectedItem(m);
						break;
					}
				}
			}
		}

		private static Collection<? extends IMsrProducer> getProducers(Collection<? extends ObjectMsr> msrs) {
			// The identity set lists each producer object once, even when it has many
			// measurements.
			Set<IMsrProducer> prods = new IdentityHashSet<>();
			for (ObjectMsr m : msrs)
				prods.add(m.getSource());
			List<IMsrProducer> plist = new ArrayList<IMsrProducer>(prods);
			Collections.sort(plist, new Comparator<IMsrProducer>() {
				@Override
				public int compare(IMsrProducer o1, IMsrProducer o2) {
					if (o1 instanceof INamed && o2 instanceof INamed)
						return ((INamed) o1).getName().compareToIgnoreCase(((INamed) o2).getName());
					return -1;
				}
			});
			return plist;
		}

		public ObjectMsr saveData() {
			// The caller reads this only after doModal returned 1.
			return (ObjectMsr) d_msrCB.getSelectedItem();
		}
	}
}
