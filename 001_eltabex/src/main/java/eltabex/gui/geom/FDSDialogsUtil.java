/*
 * Static load/save pairs that move values between dialog widgets and a selection of FDSObjects.
 * Loading reduces the selection to one shown value and marks differing values with check box state
 * 2 or an empty numeric field. Saving skips widgets still in that state, so each object keeps its
 * own value. Numeric saves run between mod.pauseUpdates and mod.resumeUpdates.
 */
package eltabex.gui.geom;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiTextField;

/**
 * Static utility methods that simplify Save/Load methods.
 */
public class FDSDialogsUtil {

	/**
	 * One object shows its own name, and any other count shows a placeholder. For example, 3
	 * objects give "<3 Objects Selected>", and an empty selection gives "<0 Objects Selected>".
	 */
	public static void loadName(final Collection<? extends FDSObject> objs, final guiTextField wdgtName) {
		if (objs.size()==1) {
			wdgtName.setText(objs.iterator().next().getName());
		}
		else {
			wdgtName.setText("<" + objs.size() + " Objects Selected>");
		}
	}
	
	/**
	 * Unless forced, an unedited field is not written, so the placeholder set by loadName is not
	 * saved as a name. Every object gets the same text through its own rename task.
	 */
	public static void saveName(final boolean force, final Collection<? extends FDSObject> objs, final guiTextField wdgtName) {
		if (force || wdgtName.isModified()) {
			for (FDSObject obj : objs) {
				obj.taskSetName(wdgtName.getText()).run();
			}
		}
	}

	// Check box state 2 marks non-uniform (indeterminate) values.
	public static<ObjT extends FDSObject> void loadBoolean(final Collection<? extends ObjT> objs, final guiMultiStateCheckBox wdgtBoolean, FDSComposite.IObjectProp<ObjT,Boolean> prop) {
		// A value that is neither NON_UNIFORM nor a Boolean leaves the check box as it was.
		Object val = FDSComposite.getProperty(prop, objs);
		if (val==FDSComposite.NON_UNIFORM) {
			wdgtBoolean.setState(2);
		}
		else if (val instanceof Boolean) {
			wdgtBoolean.setSelected((Boolean)val);
		}
	}
	
	public static<ObjT extends FDSObject> void saveBoolean(final PyroMod mod, final Collection<? extends ObjT> objs, final guiMultiStateCheckBox wdgtBoolean, FDSComposite.IObjectProp<ObjT,Boolean> prop) {
		if (wdgtBoolean.getState() != 2) {
			FDSComposite.setProperty(prop, wdgtBoolean.isSelected(), objs);
		}
	}
	
	public static void loadColor(final Collection<? extends FDSObject> objs, guiMultiStateCheckBox wdgtCb, ColorButton wdgtColor) {
		// NOT_SUPPORTED leaves both widgets untouched. A null array, or a uniform one, checks the
		// box only when the first color is non-null and shows that color. A non-uniform array gets
		// state 2.
		Object colorsProp = FDSComposite.getProperty(FDSComposite.colorProp, objs);
		if (colorsProp == FDSComposite.NON_UNIFORM) {
			wdgtCb.setState(2);
		}
		else if (colorsProp != FDSComposite.NOT_SUPPORTED) {
			Color[] colors = (Color[])colorsProp;
			if (colors==null || GeomUtil.isUniform(colors)) {
				wdgtCb.setSelected(colors != null && colors[0] != null);
				if (colors != null && colors[0] != null) {
					wdgtColor.setColor(colors[0]);
				}
			}
			else {
				wdgtCb.setState(2);
			}
		}
	}
	
	public static void saveColor(final PyroMod mod, final Collection<? extends FDSObject> objs, guiMultiStateCheckBox wdgtCb, ColorButton wdgtColor) {
		if (wdgtCb.getState() != 2) {
			// Only a single color is edited; an unchecked box stores a null color.
			Color[] colors = new Color[1];
			if (wdgtCb.isSelected()) {
				colors[0] = wdgtColor.getColor();
			}
			FDSComposite.setProperty(FDSComposite.colorProp, colors, objs);
		}
	}
	
    /**
     * Shows the value in the field, or clears the field if the value is not valid.
     */
    private static void setDFValue(guiDoubleField field, double val, boolean isValid) {
    	if (isValid) {
    		field.setValue(val);
    	}
    	else {
    		field.setText("");
    	}
    }
    
    /**
     * Generic interface that is required for loading / saving properties of pointers.
     */
    public interface Field<DataType, ObjType extends FDSObject> {
        DataType getValue(ObjType obj);
        void setValue(ObjType obj, DataType val);
    }
    
    /**
     * The first object's array sets the shown values. Each later object clears the uniform flag
     * for any index whose value differs by exact comparison. Example: {1,2} and {1,3} show 1 in
     * the first field and leave the second empty. An empty selection leaves the fields untouched.
     */
    public static<T extends FDSObject> void loadDoubles(Collection<? extends T> objs, Field<double[], T> prop, guiDoubleField... textFields) {
    	
		if (objs.isEmpty()) return;
		
		Iterator<? extends T> it = objs.iterator();
		
		FDSObject o;
		o = it.next();
		double[] values = new double[textFields.length];
		double [] propVals = prop.getValue((T)o);
		assert propVals.length == textFields.length;
		for (int i=0; i<values.length; i++) {
			values[i] = propVals[i];
		}
		
		boolean[] isUniform = new boolean[values.length];
		Arrays.fill(isUniform, true);
		
		while (it.hasNext()) {
			o = it.next();
			propVals = prop.getValue((T)o);
			assert propVals.length == values.length;
			
			for (int i=0; i<values.length; i++) {
				if (isUniform[i] && propVals[i]!=values[i]) {
					isUniform[i] = false;
				}
			}
		}
		
		for (int i=0; i<textFields.length; i++) {
			setDFValue(textFields[i], values[i], isUniform[i]);
		}
    }

    public static<T extends FDSObject> void saveDoubles(PyroMod mod, Collection<? extends T> objs, Field<double[], T> prop, guiDoubleField... textFields) {
    	
		mod.pauseUpdates();
		
		// An empty field keeps each object's own value at that index, so the blanks left by
		// loadDoubles preserve differing values. The array is still passed to setValue for every
		// object.
		for (FDSObject obj : objs) {
			double[] values = prop.getValue((T)obj);
			assert values.length == textFields.length;
			for (int i=0; i<values.length; i++) {
				if (!textFields[i].isEmpty()) {
				    values[i] = textFields[i].getValue();
				}
			}
			prop.setValue((T)obj, values);
		}
		
		mod.resumeUpdates();
    }
    
    public static<T extends FDSObject> void loadDouble(Collection<? extends T> objs, Field<Double, T> prop, guiDoubleField textField) {
    	
		if (objs.isEmpty()) return;
		
		Iterator<? extends T> it = objs.iterator();

		FDSObject o;
		o = it.next();
		// Values are compared with Double.equals, and the scan stops at the first mismatch, which
		// empties the field.
		Double value = prop.getValue((T)o);

		boolean isUniform = true;
		while (it.hasNext()) {
			o = it.next();
			if (!value.equals(prop.getValue((T)o))) {
				isUniform = false;
				break;
			}
		}
		
		setDFValue(textField, value, isUniform);
    }
    
    public static<T extends FDSObject> void saveDouble(PyroMod mod, Collection<? extends T> objs, Field<Double, T> prop, guiDoubleField textField) {
    	
    	// An empty field writes nothing and returns before pausing updates.
    	if (textField.isEmpty()) return;
    	
		mod.pauseUpdates();
		
		for (FDSObject obj : objs) {
			prop.setValue((T)obj, textField.getValue());
		}
		
		mod.resumeUpdates();
    }
	
}
