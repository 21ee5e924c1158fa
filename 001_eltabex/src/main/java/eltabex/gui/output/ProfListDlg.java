/*
 * Edits a list of solid profile records in a six-column table: ID, X/Y/Z in the given length unit,
 * orientation and quantity. init copies a ProfList into rows. validateData rejects IDs that repeat
 * when case is ignored. taskSaveTo returns one composite task that clears the list and then adds a
 * record for each row. Orientation codes ±1, ±2 and ±3 are shown as the strings "X+" to "Z-"
 * through ior2str and read back through str2ior.
 */
package eltabex.gui.output;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.ProfRec;

import melvotra.gui.guiDialog;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitPoint3D;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class ProfListDlg extends guiDialog {
	private guiTableEditor d_tableEd;
	private Unit d_uLen;
	
	public ProfListDlg(JFrame parent, Unit uLen, Measurements possMsrs) {
		super(parent, "Edit Solid Profiles", 9);
		d_uLen = uLen;
		String lenSuffix = " (" + uLen.toString() + ")";
		// The three coordinate headers carry the unit suffix, so each header matches the unit used
		// to fill and read those columns.
		String []colNames = new String[] { Intl.__("ID"), Intl.__("X")+lenSuffix, Intl.__("Y")+lenSuffix, Intl.__("Z")+lenSuffix, Intl.__("ORIENT"), Intl.__("QUANTITY") };
		Class []colClasses = new Class[] { String.class, Double.class, Double.class, Double.class, String.class, Measurement.class };
		d_tableEd = new guiTableEditor(guiTableUtil.fixedColumnTable(colNames, colClasses), 30);
		d_tableEd.getTable().setNullValuesAllowed(false);
		
		guiTable table = d_tableEd.getTable();
		// The offered choices are produced by ior2str, so each one maps back to its code in
		// str2ior.
		table.setColumnOptions(4, new String[] { ior2str(1), ior2str(-1), ior2str(2), ior2str(-2), ior2str(3), ior2str(-3) });
		table.setColumnOptions(5, Measurements.sort(possMsrs.getQuantities(256)));
		
		// give the default renderers a fixed preferred width before auto-sizing the columns
		Dimension prefSize = ((DefaultTableCellRenderer)table.getDefaultRenderer(Double.class)).getPreferredSize();
		// The same Dimension, now 50 wide, is given to both the Double and the String renderer.
		prefSize.width = 50;
		((DefaultTableCellRenderer)table.getDefaultRenderer(Double.class)).setPreferredSize(prefSize);
		((DefaultTableCellRenderer)table.getDefaultRenderer(String.class)).setPreferredSize(prefSize);
		table.autoSizeColumns(50);
		
		Container dialogPane = getDialogPane();
		dialogPane.setLayout(new BorderLayout());
		dialogPane.add(d_tableEd, BorderLayout.CENTER);
	}
	
	/**
	 * Records are written from row 0 in the list's iteration order; rows are only set, not
	 * cleared.
	 */
	public void init(ProfList psp) {
		int r = 0;
		for (ProfRec pr : psp)
			setRow(r++, pr);
	}
	
	private void setRow(int row, ProfRec pr) {
		TableModel tm = d_tableEd.getTable().getModel();
		Measurement msr = pr.getQuantity();
		// The point is converted into d_uLen so the numbers match the unit shown in the column
		// headers.
		Point3d location = pr.getPoint().getPoint3dValue(d_uLen);
		tm.setValueAt(pr.getName(), row, 0);
		tm.setValueAt(location.x, row, 1);
		tm.setValueAt(location.y, row, 2);
		tm.setValueAt(location.z, row, 3);
		tm.setValueAt(ior2str(pr.getIOR()), row, 4);
		tm.setValueAt(msr, row, 5);
	}
	
	public Task taskSaveTo(PyroMod model, ProfList psp) {
		CompositeTask task = new CompositeTask(model);
		// The clear is added before any additions, so when the task runs the list ends up holding
		// exactly the table's rows.
		task.addTask(psp.taskClear());
		
		guiTable table = d_tableEd.getTable();
		// The last table row is left out here and in validateData; for example, with 4 rows only
		// rows 0 to 2 are saved.
		int rowCount = table.getRowCount() - 1;
		for (int r = 0; r < rowCount; r++) {
			String name = (String)table.getValueAt(r, 0);
			double x = (Double)table.getValueAt(r, 1);
			double y = (Double)table.getValueAt(r, 2);
			double z = (Double)table.getValueAt(r, 3);
			int ior = str2ior((String)table.getValueAt(r, 4));
			Measurement qty = (Measurement)table.getValueAt(r, 5);
			// The typed numbers are wrapped in d_uLen, the same unit used when loading them.
			UnitPoint3D coordPt = new UnitPoint3D(x, y, z, d_uLen);
			task.addTask(psp.taskAdd(new ProfRec(name, ior, qty, coordPt)));
		}
		
		return task;
	}
	
	@Override
    public boolean validateData(boolean noisy, boolean issueSaveCommand) {
		if (!super.validateData(noisy, issueSaveCommand)) return false;
		
		guiTable table = d_tableEd.getTable();
		List<String> idList = new ArrayList<String>();
		
		int rowCount = table.getRowCount() - 1;
		for (int r = 0; r < rowCount; r++) {
			String id = (String)table.getValueAt(r, 0);
			// Upper-casing makes "p1" and "P1" count as the same ID.
			String idUpper = id.toUpperCase();
			if (idList.contains(idUpper)) {
				showMessageBox(Intl.__("Error: Duplicate ID ") + "\"" + id + "\"" + "\n" + Intl.__("Please enter a unique ID for each profile."));
				requestFocusHack();
				return false;
			} else {
				idList.add(idUpper);
			}
		}
		
		return true;
	}
	
	private int str2ior(String orient) {
		if (orient.equals("X+")) return 1;
		if (orient.equals("X-")) return -1;
		if (orient.equals("Y+")) return 2;
		if (orient.equals("Y-")) return -2;
		if (orient.equals("Z+")) return 3;
		if (orient.equals("Z-")) return -3;
		// Any string other than the six listed gives 0.
		return 0;
	}
	
	private String ior2str(int ior) {
		switch (ior) {
		case 1: return "X+";
		case -1: return "X-";
		case 2: return "Y+";
		case -2: return "Y-";
		case 3: return "Z+";
		case -3: return "Z-";
		}
		
		// Any code outside ±1, ±2 and ±3, including 0, is shown as "?".
		return "?";
	}
	
}
