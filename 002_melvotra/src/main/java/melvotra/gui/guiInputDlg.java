/*
 * Builds a modal dialog with a prompt label and an editable field for a single Double, Integer or
 * UnitDouble value. The static getters construct the dialog and run doModal. They return the
 * field's value only when doModal returns 1, and null otherwise. The constructor that takes a
 * range picks the field type from the class token through getFieldFor, while the other constructor
 * accepts any ready-made field.
 */
package melvotra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * A simple dialog to show a specific type of data and get input to change it
 *
 *
 */
public class guiInputDlg<T> extends guiDialog {
	private final guiValueField<T> d_field;

	public guiInputDlg(JFrame owner, String title, String prompt, T data, ValueRange<T> vr, Class<T> clazz) {
		// getFieldFor is static, so it can run inside this() before the instance exists; the other
		// constructor then loads data into the field it returns.
		this(owner, title, prompt, getFieldFor(data, vr, clazz), data, clazz);
	}

	public guiInputDlg(JFrame owner, String title, String prompt, guiValueField<T> field, T data, Class<T> clazz) {
		super(owner, title, 9);
		d_field = field;
		// The field is given the starting value before it is laid out in the pane.
		d_field.setValue(data);

		guiPanel pane = getDialogPane();
		pane.setLayout(new GridBagLayout());
		guiPanel inner = new guiPanel(new GridBagLayout());
		GridBagUtil.add(inner, new guiLabel(prompt), 0, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.CENTER);
		GridBagUtil.add(inner, d_field, 0, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.CENTER);
		GridBagUtil.add(pane, inner, 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.CENTER);
	}

	public static <T> T getValue(JFrame owner, String title, String prompt, ValueRange<T> vr, T data, Class<T> clazz) {
		guiInputDlg<T> dlg = new guiInputDlg<T>(owner, title, prompt, data, vr, clazz);
		if(dlg.doModal() == 1) {
			return dlg.getValue();
		}
		return null;
	}
	public static <T> T getValue(JFrame owner, String title, String prompt, T data, Class<T> clazz) {
		// A null range is passed on to getFieldFor, which casts it and hands it to the field's
		// constructor.
		return getValue(owner, title, prompt, null, data, clazz);
	}
	
	public static Double getDouble(JFrame owner, String title, String prompt, DoubleVR vr, double data) {
		// The primitive data is boxed to Double here; the Integer getters box the same way.
		return getValue(owner, title, prompt, vr, data, Double.class);
	}	
	
	public static Double getDouble(JFrame owner, String title, String prompt, double data) {
		return getValue(owner, title, prompt, DoubleVR.UNBOUNDED, data, Double.class);
	}

	public static UnitDouble getUnitDouble(JFrame owner, String title, String prompt, UnitDoubleVR udvr, UnitDouble data) {
		return getValue(owner, title, prompt, udvr, data, UnitDouble.class);
	}
	
	public static UnitDouble getUnitDouble(JFrame owner, String title, String prompt, UnitDouble data) {
		return getValue(owner, title, prompt, UnitDoubleVR.UNBOUNDED, data, UnitDouble.class);
	}	

	public static Integer getInteger(JFrame owner, String title, String prompt, IntVR vr, int data) {
		return getValue(owner, title, prompt, vr, data, Integer.class);
	}	
	
	public static Integer getInteger(JFrame owner, String title, String prompt, int data) {
		return getValue(owner, title, prompt, IntVR.UNBOUNDED, data, Integer.class);
	}	

	@SuppressWarnings("unchecked")
	public T getValue() {
		return d_field.getValue();
	}

	@SuppressWarnings("unchecked")
	private static <T> guiValueField<T> getFieldFor(T data, ValueRange<T> vr, Class<T> clazz) {
		guiValueField f = null;

		// The class checks run in the order Double, UnitDouble, Integer; any other class leaves f
		// null, and null is returned.
		if(Double.class.isAssignableFrom(clazz)) {		
			f = new guiDoubleField((DoubleVR)vr);
		}else if(UnitDouble.class.isAssignableFrom(clazz)) {
			// data must be non-null here, because the field takes its unit from the starting
			// value.
			UnitDouble d = (UnitDouble)data;
			f = new guiUnitDoubleField(d.getUnit(), (UnitDoubleVR)vr);	
		}else if(Integer.class.isAssignableFrom(clazz)) {		
			f = new guiIntField((IntVR)vr);
		}

		if(f != null) {
			// Every created field gets the same width of 25 columns.
			f.setColumns(25);
		}
		return f;
	}
}
