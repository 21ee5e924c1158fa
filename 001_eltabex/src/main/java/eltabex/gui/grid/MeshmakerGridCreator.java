/*
 * Holds a three-column table of direction, cell count and cell size rows for building a
 * non-uniform mesh; subclasses supply the grid-building part of GridCreator. validateData checks
 * the rows. calcCellSizes expands them into one size per cell along each axis in d_XCells,
 * d_YCells and d_ZCells. buildEntryList does the reverse: it run-length compresses a per-cell
 * array into a linked list of count and size pairs, merging neighbours within TOL. clearTable
 * empties the table, and the message helpers report problems next to it.
 */
package eltabex.gui.grid;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import eltabex.Intl;

import melvotra.gui.guiPanel;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;

public abstract class MeshmakerGridCreator implements GridCreator {

	/**
	 * Two cell sizes closer than this count as equal when buildEntryList merges them into one run.
	 */
	protected static double TOL = 0.0001d;
	
	protected guiTable d_table;
	
	private guiDefaultTableModel d_mod;
	
	private guiTableEditor d_editor;
	
	/**
	 * Filled only by calcCellSizes, one entry per cell in table row order; they keep their old
	 * contents until it is called again.
	 */
	protected double[] d_XCells;
	protected double[] d_YCells;
	protected double[] d_ZCells;
	
	// the onus is on the subclasses to 
	// implement the rest of the contract
	// GridCreator
	
	public MeshmakerGridCreator() {	
		
		d_mod = new guiDefaultTableModel(0, 3, true, 1000, false, 5);
		d_mod.setColumnClass(0, String.class);
		d_mod.setColumnClass(1, Integer.class);
		// Column order is fixed: validateData and calcCellSizes read direction at 0, count at 1
		// and size at 2.
		d_mod.setColumnClass(2, Double.class);
		
		d_table = new guiTable(d_mod, 24);
		d_table.setNullValuesAllowed(false);
		
		final TableColumnModel mod = d_table.getColumnModel();
		mod.getColumn(0).setHeaderValue(Intl.__("Dir") + " (X, Y, Z)");
		mod.getColumn(1).setHeaderValue(Intl.__("Num Cells"));
		mod.getColumn(2).setHeaderValue(Intl.__("Size"));
		
		d_table.setColumnOptions(0, new String[] {"X", "Y", "Z"});
		
		d_editor = new guiTableEditor(d_table, 30);
		d_editor.setPreferredSize(new Dimension(400, 250));
		
	}

	public guiPanel getPanel() {
		return d_editor;
	}
	
	public String getPanelName() {
		return "Meshmaker";
	}
	
	/**
	 * Direction matching ignores case and accepts X or NX, and likewise for Y and Z. Example: rows
	 * (X, 1, 0.5) and (x, 1, 0.2) total 2 X cells and pass the count check. A single (X, 1, 0.5)
	 * totals 1 and fails. An empty table fails at the X check.
	 */
	public boolean validateData(final boolean msg, final boolean component) {
		
		int rows = d_mod.getRowCount();
		
		int xcells = 0;
		int ycells = 0;
		int zcells = 0;
		
		for (int i = 0; i < rows; i++) {
			
			int num = (Integer) d_mod.getValueAt(i, 1);
			double size = guiTableUtil.getDouble(d_mod, i, 2);
			
			if (num <= 0) {
				if (msg) {
					showMessageBox("All cell counts must be greater than 0.");
				}
				return false;				
			} else if (size <= 0) {
				if (msg) {
					showMessageBox(Intl.__("All cell sizes must be greater than 0."));					
				}
				return false;
			} else {
				
				String dir = ((String)d_mod.getValueAt(i, 0));
							
				if (dir.equalsIgnoreCase("x") || dir.equalsIgnoreCase("nx")) {
					xcells += num;
				} else if (dir.equalsIgnoreCase("y") || dir.equalsIgnoreCase("ny")) {
					ycells += num;
				} else if (dir.equalsIgnoreCase("z") || dir.equalsIgnoreCase("nz")) {
					zcells += num;
				} else {
					if (msg) {
						showMessageBox("In valid entry in direction column (row: "
								+ (i+1) + ").");						
					}
					return false;
				}
				
			}
		}
		
		if (!validateCellCount(xcells, "X", msg, component)) {
			return false;
		} else if (!validateCellCount(ycells, "Y", msg, component)) {
			return false;
		} else if (!validateCellCount(zcells, "Z", msg, component)) {
			return false;
		}	
		
		return true;
		
	}
		
	/**
	 * Needs more than one cell per axis, so a total of 0 or 1 is rejected.
	 */
	private boolean validateCellCount(final int cells, 
			final String coord, boolean msg, boolean focus) {
		if (cells <= 1) {
			if (msg) {
				showMessageBox(String.format(Intl.__("The total cell count in the %s direction must be greater than 1."), coord));				
			}
			return false;
		} else {
			return true;
		}		
	}
	
	/**
	 * Rows with any other direction text are skipped here rather than rejected, so run
	 * validateData first. Example: X rows (3, 0.1) then (2, 0.2) give d_XCells = [0.1, 0.1, 0.1,
	 * 0.2, 0.2].
	 */
	public void calcCellSizes() {
		
		int rows = d_mod.getRowCount();
		
		Vector<Integer> xcells,ycells, zcells;
		xcells = new Vector<Integer>();
		ycells = new Vector<Integer>();
		zcells = new Vector<Integer>();
		
		Vector<Double> xsizes, ysizes, zsizes;
		xsizes = new Vector<Double>();
		ysizes = new Vector<Double>();
		zsizes = new Vector<Double>();
		
		for (int i = 0; i < rows; i++) {
			
			String type = (String)d_mod.getValueAt(i, 0);
						
			if ((type.compareToIgnoreCase("X") == 0) ||
					(type.compareToIgnoreCase("NX") == 0)) {
				xcells.add(((Integer)d_mod.getValueAt(i, 1)));
				xsizes.add(((Double)d_mod.getValueAt(i, 2)));
			} else if ((type.compareToIgnoreCase("Y") == 0) ||
					(type.compareToIgnoreCase("NY") == 0)) {
				ycells.add(((Integer)d_mod.getValueAt(i, 1)));
				ysizes.add(((Double)d_mod.getValueAt(i, 2)));
			} else if ((type.compareToIgnoreCase("Z") == 0) ||
					(type.compareToIgnoreCase("NZ") == 0)){
				zcells.add(((Integer)d_mod.getValueAt(i, 1)));
				zsizes.add(((Double)d_mod.getValueAt(i, 2)));
			}
		
		}
		
		d_XCells = this.calcSizes(xcells, xsizes);
		d_YCells = this.calcSizes(ycells, ysizes);
		d_ZCells = this.calcSizes(zcells, zsizes);
		
	}
	
	/**
	 * The first pass sums the counts to size the array. The second repeats each row's size count
	 * times, with k running across all rows. Counts are expected to be positive, as validateData
	 * checks.
	 */
	private double[] calcSizes(Vector<Integer> cells, Vector<Double> sizes) {
		
		int num_cells = 0;
		for (int i = 0; i < cells.size(); i++) {
			num_cells += cells.elementAt(i).intValue();
		}
		
		double[] c_sizes = new double[num_cells];
		
		int k = 0;
		for (int i = 0; i < cells.size(); i++) {
			
			for (int j = 0; j < cells.elementAt(i); j++) {
				c_sizes[k] = sizes.elementAt(i).doubleValue();
				k++;
			}
			
		}
				
		return c_sizes;
		
	}
	
	protected void showMessageBox(final String msg) {
		JOptionPane.showMessageDialog(d_table, msg, 
				Intl.__("Invalid Entry"), 
				JOptionPane.WARNING_MESSAGE);
	}
	
	protected void showDimensionError(String str, double mesh_length, double model_length, double delta) {
		
		String msg = "" + 
			Intl.__("Mesh dimensions do not match model dimensions along the") + " " + 
			str + " " + Intl.__("axis. ") + "\n";
		
		msg += Intl.__("Mesh axis length") + ": " + mesh_length + "\n";
		msg += Intl.__("Model axis length") + ": " + model_length + "\n";
		msg += Intl.__("Tolerance") + ": " + delta;
		
		showMessageBox(msg);
		
	}
	
	/**
	 * Each call handles one value and recurses with val_idx + 1. Index 0 starts the head entry,
	 * and the head is returned once the array is used up; an empty array returns firstentry as
	 * passed. Example: [0.1, 0.1, 0.2] gives (0.1, 2 cells) then (0.2, 1 cell).
	 */
	public static MeshmakerEntry buildEntryList(double[] values, int val_idx, MeshmakerEntry lastentry, MeshmakerEntry firstentry) {
		
		if (val_idx >= values.length) {
			return firstentry;
		} else {
			
			if (val_idx == 0) {
				MeshmakerEntry newentry = new MeshmakerEntry();			
				newentry.value = values[val_idx];
				newentry.numCells = 1;
				return buildEntryList(values, val_idx + 1, newentry, newentry);
			} else {
				
				// Each value is compared with the run's stored value, which is its first value. So
				// a run cannot drift: every member lies within TOL of its start.
				if (Math.abs(lastentry.value - values[val_idx]) < MeshmakerGridCreator.TOL) {
					lastentry.numCells++;
					return buildEntryList(values, val_idx + 1, lastentry, firstentry);
				} else {
					MeshmakerEntry newentry = new MeshmakerEntry();
					lastentry.next = newentry;
					newentry.numCells = 1;
					newentry.value = values[val_idx];
					return buildEntryList(values, val_idx + 1, newentry, firstentry);
				}
			}
		}
				
	}
	
	public void clearTable() {
		
		ResizableTableModel mod = ((ResizableTableModel)d_table.getModel());
		
		// delete all the rows
		for (int i = mod.getRowCount() - 1; i >= 0; i--) {
			mod.removeRow(i);
		}
		
	}	
	
	/**
	 * One run of equal cell sizes in the singly linked list built by buildEntryList; next is null
	 * on the last run.
	 */
	public static class MeshmakerEntry {

		public int numCells;
		public double value;	
		// pointer to the next
		// entry in the list;
		public MeshmakerEntry next = null;

	}
	
}
