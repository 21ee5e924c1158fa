package eltabex.gui.output;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.ComboBoxTableCell;
import melvotra.gui.table.LimitedTableClipboard;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.AOneTimeTask;

public class SlcfDialog extends guiDialog
{

	private PyroMod d_pyroMod = null;
	private guiTableEditor d_editor;
	private guiTable table;
	private Unit d_lengthUnit;


	private static final String OPT_YES = Intl.__("YES"),
								OPT_NO = Intl.__("NO");


   /**
	* Constructor for Dialog to edit SLCF data.
	*/

	public SlcfDialog(JFrame parent)
	{
		// The dialog title and the value 9 go straight to guiDialog. The column header built below
		// shows d_lengthUnit, so the length unit is fixed for as long as this dialog exists.
		super(parent, Intl.__("Animated Planar Slices"), 9);

		d_pyroMod = ((EltaBex)Application.getApp()).getMediator();
		d_lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();

		// Set up a panel to act as the dialog subcontent
		guiPanel subcont = getDialogPane();
		subcont.setLayout(new GridBagLayout());

		// Create data table.
		String colNames[] = { Intl.__("XYZ Plane"),
							  Intl.__("Plane Value") + " (" + d_lengthUnit + ")",
							  Intl.__("Gas Phase Quantity"),
							  Intl.__("Use Vector?") };

		// Column types match, by index, the values loadData writes and getSlices reads: 0 plane
		// letter, 1 location, 2 Measurement, 3 YES/NO option.
		Class colObjTypes[] = { String.class,
							   Double.class,
							   Measurement.class,
							   String.class };

		d_editor = new guiTableEditor(guiTableUtil.fixedColumnTable(colNames,colObjTypes), 30);
		table = d_editor.getTable();
		// No cell may be null. noTwoPointsSame and SliceHash call methods on every key cell
		// without null checks, and they depend on this.
		table.setNullValuesAllowed(false);
		table.setColumnOptions(0, new String[] { "X", "Y", "Z" });
		MeasurementComboBox msrCombo = new MeasurementComboBox(d_pyroMod.getMeasurements(),
															   128,
															   new int[]{0});

		// Special cell editor that allows the measurement combo box to be in a table cell:
		ComboBoxTableCell msrCombo2 = new ComboBoxTableCell(msrCombo);
		// The same 128 and 0 arguments passed to the combo box also limit which quantities may be
		// pasted into column 2.
		table.setClipboard(2, new LimitedTableClipboard(
			d_pyroMod.getMeasurements().getQuantities(128, 0)));

		table.getColumnModel().getColumn(2).setCellRenderer(msrCombo2);
		table.getColumnModel().getColumn(2).setCellEditor(msrCombo2);
		table.setColumnOptions(3, new String[] { SlcfDialog.OPT_YES, SlcfDialog.OPT_NO });
		loadData();
		table.autoSizeColumns(200);
		GridBagUtil.add(subcont, d_editor, 0,0, 2,1, 0,0,0,0, GridBagConstraints.BOTH,1,1,GridBagConstraints.WEST);

		// Grow each row by one pixel
		int rh = table.getRowHeight();
		// This adds one pixel to each row on top of the table's own row height.
		table.setRowHeight(rh+1);

		// Prep dialog
		setResizable(true);
		setMinimumSizeEnabled(true);
		// The size is saved again in doModal whatever the result, so the next dialog opens at the
		// size the user left.
		super.loadPreferredSize(PyroPrefs.LastSlcfDlgSizeX.key,PyroPrefs.LastSlcfDlgSizeY.key);
	}

   /**
	* Verifies data contained on the dialog.
	* Validation is by way of guiDialog's validateData()
	* and some additional logic to ensure that no two table rows
	* share the same plane, location and measurement.
	*/

	public boolean validateData(boolean isAutomatic, boolean vetoSet)
	{
		if (!super.validateData(isAutomatic, vetoSet))
			return false;

		// The base validation runs first, so duplicate detection only sees cells that already
		// passed it.
		if (!noTwoPointsSame())
		{
			showMessageBox(Intl.__("Error: Duplicate values of the same quantity are not permitted."));
			requestFocusHack();
			return false;
		}

		return true;
	}


   /**
	* Pass in a collection of planar slices to set initial row selection.
	*/

	public void setInitialSel(Collection<? extends Slice> ss)
	{
		table.clearSelection();
		table.setColumnSelectionInterval(0,3);

		for (Slice s : ss)
		{
			// This assumes table row i matches position i in the slice list, the order loadData
			// filled them. Slices not in the list are skipped, not reported.
			int ix = d_pyroMod.getSlcfList().indexOf(s);
			if (ix < 0) continue;
			table.addRowSelectionInterval(ix,ix);
		}
	}


   /**
	* Loads data out of the SlcfList and into the table.
	*/

	public void loadData()
	{
		// Load data in table:

		Collection slcfs = d_pyroMod.getSlcfList().toCollection(PlanarSlice.class);
		int sz = slcfs.size();

		// An empty list leaves the table untouched, with no rows written.
		if (sz > 0)
		{
			// Load in data
			guiDefaultTableModel tm = (guiDefaultTableModel)table.getModel();
			int i=0;
			for (PlanarSlice w: (Collection<PlanarSlice>)slcfs)
			{
				String vectorOpt = w.includeFlowVector() ? OPT_YES : OPT_NO;
				String plane;
				// Planes 0, 1 and 2 map to X, Y and Z. Any other value shows as an empty string,
				// and getSlices saves that back as plane 2.
				switch (w.getPlane())
				{
					case 0: plane = "X"; break;
					case 1: plane = "Y"; break;
					case 2: plane = "Z"; break;
					default: plane = "";
				}

				tm.setValueAt(plane, i, 0);
				// The location is converted to the display unit, which is the unit named in the
				// column header.
				tm.setValueAt(w.getLocation().getValue(d_lengthUnit), i, 1);
				tm.setValueAt(w.getMeasurement(), i, 2);
				tm.setValueAt(vectorOpt, i, 3);
				i++;
			}
		}
	}

   /**
	* Saves data to the PyroMod.
	*/

	public void saveData()
	{
		// Read slices from the table
		final PlanarSlice[] slices = getSlices();

		// This clears the list and re-adds every row inside one task with updates paused.
		// Observers see one replacement rather than each step, and the saved order follows the
		// table row order.
		d_pyroMod.getTaskManager().exec(new AOneTimeTask()
		{
			public void run()
			{
				// Disable updates
 				d_pyroMod.pauseUpdates();

 				// Clear data in model
 				d_pyroMod.getSlcfList().taskClear().run();

 				// Add slices
 				for (int i=0; i < slices.length; i++)
 					d_pyroMod.getSlcfList().taskAdd(slices[i]).run();

 				// Re-enable updates.
 				d_pyroMod.resumeUpdates();
 			}
 		}, Intl.__("Save Slices"));
	}


   /**
	* Read data from table.
	*/

	private PlanarSlice[] getSlices()
	{
		TableModel tdm = d_editor.getTable().getModel();
		int sz = tdm.getRowCount();
		PlanarSlice[] slices = new PlanarSlice[sz];

		UnitSystem us = ((EltaBex)Application.getApp()).getUnitSystem();

		for (int i=0; i < sz; i++)
		{
			// Any value other than YES, including a translated NO, saves as no vector.
			boolean includeVector = tdm.getValueAt(i,3).equals(SlcfDialog.OPT_YES);
			String plane = (String)tdm.getValueAt(i,0);
			// Only the X and Y letters are tested. Everything else becomes plane 2.
			int pve;
			if (plane.equals("X"))
				pve = 0;
			else if (plane.equals("Y"))
				pve = 1;
			else
				pve = 2;

			PlanarSlice w = new PlanarSlice(pve,
						  					new UnitDouble(guiTableUtil.getDouble(tdm,i,1), us.getLengthUnit()),
			                  				(Measurement)tdm.getValueAt(i,2),
			                  				includeVector);
			slices[i] = w;
		}

		return slices;
	}

   /**
	* Checks that there are no two points with identical
	* plane, location, and measurement in the table.
	*
	* @return True if all forms of the same point in the table are unique; false otherwise.
	*/

	private boolean noTwoPointsSame()
	{
		// The key is the raw table values, and the location is compared exactly in display units.
		// For example, 1.0 and 1.0001 are different slices, while two rows that differ only in the
		// vector option count as duplicates.
		Set<SliceHash> pointSet = new HashSet<SliceHash>();

		TableModel tdm = d_editor.getTable().getModel();
		int nRows = tdm.getRowCount();
		for (int i=0; i < nRows; i++)
			if (!pointSet.add(new SliceHash((String)tdm.getValueAt(i,0),
												guiTableUtil.getDouble(tdm,i,1),
												(Measurement)tdm.getValueAt(i,2))))
												return false;

		return true;
	}

   /**
	* Use to detect duplicate slices.
	*/

	private static class SliceHash
	{
		private final String d_plane;
		private final Double d_loc;
		private final Measurement d_measurement;

		public SliceHash(String plane, double loc, Measurement msr)
			{ d_plane = plane; d_loc = loc; d_measurement = msr; }

		/**
		 * This sums the three hashes, which stays consistent with equals because both use the same
		 * three fields.
		 */
		public int hashCode() { return d_plane.hashCode() + d_loc.hashCode() + d_measurement.hashCode(); }

		public boolean equals(Object o)
		{
			// The unchecked cast is fine only because SliceHash is compared just with other
			// SliceHash entries in noTwoPointsSame.
			SliceHash that = (SliceHash)o;
			return that.d_plane.equals(d_plane) &&
				   that.d_loc.equals(d_loc) &&
				   that.d_measurement.equals(d_measurement);
		}
	}

	// Modal Dialog methods

	public int doModal()
	{
		int dlgRuv = super.doModal();
		savePreferredSize(PyroPrefs.LastSlcfDlgSizeX.key,PyroPrefs.LastSlcfDlgSizeY.key);
		// Changes are written to the model only when doModal returns 1. Any other result discards
		// the table edits.
		if (dlgRuv == 1) saveData();
		return dlgRuv;
	}
}
