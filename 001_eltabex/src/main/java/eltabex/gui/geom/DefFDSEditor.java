/*
 * Default editor for an FDSObject dialog. It adds the dialog's own control-input and color rows
 * according to two flags and adds no extra tabs. Load and save do nothing, and validation always
 * succeeds. The class object and title are only stored and handed back to the dialog.
 */
package eltabex.gui.geom;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSObject;

import melvotra.gui.guiPanel;
import melvotra.util.Pair;

/**
 * Implementation of {@link FDSObjectDialog.IEditor} providing the default behavior of
 * control inputs and colors.
 */
public class DefFDSEditor<T extends FDSObject> implements FDSObjectDialog.IEditor<T> {

	private final Class<T> d_clazz;
	private final String d_title;
	private final boolean d_color;
	private final boolean d_control;
	
	/**
	 * Enables both the color row and the control-input row.
	 */
	public DefFDSEditor(Class<T> clazz, String title) {
		this(clazz, title, true, true);
	}
	
	public DefFDSEditor(Class<T> clazz, String title, boolean enableColor, boolean enableControl) {
		d_clazz = clazz;
		d_title = title;
		d_color = enableColor;
		d_control = enableControl;
	}

	@Override
	public void load(PyroMod mod, Collection<? extends T> col) {
		// default is no-op
	}

	@Override
	public void save(PyroMod mod, Collection<? extends T> col) {
		// default is no-op
	}

	@Override
	public int add(FDSObjectDialog dialog, guiPanel panel, int y,
			int gridX, int width, int height, int insets) {

		// Each dialog add method returns the next free row, which is passed on, so the control
		// input sits above the color row. gridX, width, height and insets are not used here.
		if (d_control) {
			y = dialog.addControlInput(panel, y);
		}
		
		if (d_color) {
			y = dialog.addColor(panel, y);
		}
		return y;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Pair<String, guiPanel>> getExtraTabs() {
		// Raw immutable empty list, hence the unchecked suppression; the dialog gets no extra
		// tabs.
		return Collections.EMPTY_LIST;
	}
	
	@Override
	public String getDialogTitle() {
		return d_title;
	}

	@Override
	public Class<T> getType() {
		return d_clazz;
	}

	@Override
	public boolean validateData(boolean proceed, boolean modal) {
		// default is no-op
		return true;
	}
}
