/*
 * Dialog shown when a UniqueElement that is in use is about to be removed. It shows a warning
 * naming the element, a prompt whose article depends on the type description, and a combo box of
 * candidate replacements sorted by unique ID. When no default is given, a None entry is added;
 * otherwise the default is preselected. getReplacer reads the final choice back, typed through the
 * Class token.
 */
package eltabex.legacy_2006_2;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import eltabex.legacy_2006_2.domain.UniqueElement;
import eltabex.legacy_2006_2.melvotra.gui.GridBagUtil;
import eltabex.legacy_2006_2.melvotra.gui.guiComboBox;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * A dialog which prompts the user to select a replacement for a
 * UniqueElement they are currently attempting to remove.
 */
public class ReplaceDlg<E extends UniqueElement> extends guiDialog {
	private static final String NONE = "None";

	public ReplaceDlg(String title,
			E toReplace,
			Collection<E> replacementOptions,
			E defaultOption,
			Class<E> type) {
		super(Application.getApp().getMainFrame(), title,
				9);
		
		this.d_type = type;
		this.d_replacementOptions = replacementOptions;
		this.d_toReplace = toReplace;
		this.d_defaultOption = defaultOption;
		// d_defaultOption is assigned above; the cell renderer compares each item against that
		// field when drawing.
		d_combo = getCombo(replacementOptions, defaultOption);

		String typeDescription = toReplace.getTypeDescription();
		guiLabel label1 = new guiLabel("Warning!  The "
				+ typeDescription + ", "
				+ toReplace.getUniqueID()
				+ ", is in use.");

		guiLabel label2;
		// Picks the article from the first letter, and only lowercase a, e, i, o or u gives "an".
		// So "material" reads "a material", "obstruction" reads "an obstruction", a capitalised
		// "Element" still gets "a", and an empty description gets "a".
		if (typeDescription.length() > 0 &&
				      (typeDescription.charAt(0) == 'a' ||
				      typeDescription.charAt(0) == 'e' ||
				      typeDescription.charAt(0) == 'i' ||
				      typeDescription.charAt(0) == 'o' ||
				      typeDescription.charAt(0) == 'u'))
			label2 = new guiLabel("Please select an "
											+ typeDescription
											+ " that will replace "
											+ toReplace.getUniqueID() + ".");

		else	
			label2 = new guiLabel("Please select a "
						+ typeDescription
						+ " that will replace "
						+ toReplace.getUniqueID() + ".");
		guiLabel label3 = new guiLabel("Replace with:");

		//--- Dialog layout ---
		guiPanel dPane = getDialogPane();
		dPane.setLayout(new GridBagLayout());

		// The two message lines span two columns on rows 0 and 1; row 2 holds "Replace with:" in
		// column 0 and the combo in column 1.
		GridBagUtil.add(dPane, label1, 0, 0, 2, 1, 0, 0,
				6,
				0,
				0, 0.0, 0.0, 17);
		GridBagUtil.add(dPane, label2, 0, 1, 2, 1, 0, 0,
				12,
				0,
				0, 0.0, 0.0, 17);
		GridBagUtil.add(dPane, label3, 0, 2, 1, 1, 0, 0,
				0,
				12,
				0, 0.0, 0.0, 17);
		GridBagUtil.add(dPane, d_combo,
				1, 2, 1, 1, 0, 0,
				0,
				0,
				0, 0.0, 0.0);
	}

	/**
	 * Returns null when the None entry or nothing is chosen. Any UniqueElement is cast to the
	 * requested type, and Class.cast throws ClassCastException if it is not of that type.
	 */
	public E getReplacer() {
		Object o = d_combo.getSelectedItem();
		if (o instanceof UniqueElement) {
			return d_type.cast(o);			
		} else {			
			return null;
		}
	}

	////////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////////

	//-------------------------------------------------------------------
	/** Returns a combobox containing the given items.   If the combo
	 *  box has a default option, it will be selected.
	 *  <br><b>Parms:</b>
	 *  <ul>
	 *      <li><b>options:</b> Collection of replacement options
	 *      <li><b>defOpt:</b> Option to default select, or null.
	 *  </ul>
	 *  <br><b>Returns:</b> Populated combo box.
	 */
	private guiComboBox getCombo(Collection<E> options, E defOpt) {
		// Build combo items
		Vector data = new Vector(options.size());
		// None is added only when no default is given, and getReplacer maps it to null.
		if (defOpt == null) data.add(NONE);
		for (UniqueElement s : options) {
			data.add(s);
		}

		// Sort
		Object[] items = data.toArray();
		// Any non-UniqueElement, which here is only the None entry, sorts first; elements sort by
		// unique ID in String order. So "B2" comes before "a1", because uppercase letters compare
		// lower.
		Arrays.sort(items, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				if (!(o1 instanceof UniqueElement)) return -1;
				if (!(o2 instanceof UniqueElement)) return 1;
				return ((UniqueElement) o1).getUniqueID().compareTo(
						((UniqueElement) o2).getUniqueID());
			}
		});

		// Build combo box
		guiComboBox combo = new guiComboBox(items);
		combo.setRenderer(new UniqueElementCellRenderer());
		// Preselects the default so getReplacer returns it if the user changes nothing.
		if (defOpt != null) combo.setSelectedItem(defOpt);
		return combo;
	}

	//-------------------------------------------------------------------
	//-------------------------------------------------------------------
	private class UniqueElementCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			// The base renderer sets colours and the default text first; only UniqueElements get
			// their text replaced, so the None string is drawn as is.
			JLabel label = (JLabel) super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
			if (value instanceof UniqueElement) {
				String id = ((UniqueElement) value).getUniqueID();
				// Identity comparison: only the exact default object gets the suffix and a bold
				// font, for example "Steel" is shown as "Steel (Default)".
				if (value == d_defaultOption) {
					id += " (Default)";
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				}
				label.setText(id);
			}
			return (label);
		}
	}

	private Collection<E> d_replacementOptions = null;
	private E d_toReplace = null;
	private E d_defaultOption = null;
	private Class<E> d_type = null;
	private guiComboBox d_combo = null;
}
