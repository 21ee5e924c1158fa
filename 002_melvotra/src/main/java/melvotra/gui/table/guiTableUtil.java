/*
 * Builds guiTables whose columns have fixed header names and cell classes, and offers small
 * helpers that read, search or fill Swing table models. Every fixedColumnTable overload passes
 * defaults on to one of the two longest forms. Those forms check that names and classes pair up,
 * create a guiDefaultTableModel sized to the column count, then label each column and set its
 * class in one pass. The other helpers work only through the plain TableModel and
 * DefaultTableModel interfaces.
 */
package melvotra.gui.table;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class guiTableUtil {
	/**
	 * Creates new guiTable with columns of the type specified by classes.
	 * 
	 * @param columnNames names for columns. Length MUST equal classes length.
	 * @param classes of the columns. Length MUST equal columnNames length.
	 * 
	 * @return guiTable with columns of the types specified.
	 * 
	 * @throws IllegalArgumentException if the number of column names does not match the number of column classes.
	 */
	
	public static guiTable fixedColumnTable(String[] columnNames, Class[] classes) {
		
		
		// Defaults are no initial rows, Integer.MAX_VALUE as the row cap and ctrlmask 24; since 24
		// & 8 = 8, the model's boolean flag starts true.
		return fixedColumnTable(columnNames, classes, 0, Integer.MAX_VALUE, 24);
		
	}
	
	public static guiTable fixedColumnTable(String[] columnNames, Class[] classes, guiTable table) {
		
		
		return fixedColumnTable(columnNames, classes, 0, Integer.MAX_VALUE, 24, table);
		
	}
	
	
	
	/**
	 * Same defaults as the two-argument form, but the caller's ctrlmask sets the model flag; for
	 * example 16 & 8 = 0 gives false.
	 */
	public static guiTable fixedColumnTable(String[] columnNames, Class[] classes, int ctrlmask) {
		
		
		return fixedColumnTable(columnNames, classes, 0, Integer.MAX_VALUE, ctrlmask);
		
	}	


	public static guiTable fixedColumnTable(String[] columnNames, Class[] classes, int rows,int maxrows,int ctrlmask) {
		
		
		// Checked before any model is built, because the loop below indexes both arrays with the
		// same counter.
		if (columnNames.length != classes.length)
		{
			throw (new IllegalArgumentException("Must have same number of column headers as column classes."));
		}
		
		// Only the bit of ctrlmask with value 8 reaches the model, as a boolean; the whole mask
		// goes to the guiTable.
		guiDefaultTableModel model = new guiDefaultTableModel(
				
				rows, columnNames.length,
				(ctrlmask & 8) > 0,
				maxrows, false, columnNames.length);
		guiTable table = new guiTable(model, 	ctrlmask);
		TableColumnModel columnModel = table.getColumnModel();

		for (int ctr = 0; ctr < columnNames.length; ctr++) {
			columnModel.getColumn(ctr).setHeaderValue(columnNames[ctr]);
			model.setColumnClass(ctr, classes[ctr]);
		}
		
		return table;
		
	}
	
	public static guiTable fixedColumnTable(String[] columnNames, Class[] classes, int rows,int maxrows,int ctrlmask,guiTable table) {
		
		
		if (columnNames.length != classes.length)
		{
			throw (new IllegalArgumentException("Must have same number of column headers as column classes."));
		}
		
		guiDefaultTableModel model = new guiDefaultTableModel(
				
				rows, columnNames.length,
				(ctrlmask & 8) > 0,
				maxrows, false, columnNames.length);
		// The caller's table keeps its identity and gets a fresh model; the column model is read
		// after setModel so the headers land on the new model's columns.
		table.setModel(model);
		
		TableColumnModel columnModel = table.getColumnModel();

		for (int ctr = 0; ctr < columnNames.length; ctr++) {
			columnModel.getColumn(ctr).setHeaderValue(columnNames[ctr]);
			model.setColumnClass(ctr, classes[ctr]);
		}
		
		return table;
		
	}
	

	public static double getDouble(TableModel model, int row, int col) {
		// The cast throws ClassCastException for a cell that is not a Double, and the unboxing
		// throws NullPointerException for a null cell.
		return ((Double)model.getValueAt(row, col)).doubleValue();
	}

	public static int rowWithNullEntry(TableModel model) {
		// Scans row by row, left to right, and returns the index of the first row holding a null;
		// returns -1 when there is none, including for a model with no rows.
		for (int ctrR = 0; ctrR < model.getRowCount(); ctrR++) {
			for (int ctrC = 0; ctrC < model.getColumnCount(); ctrC++) {
				if (model.getValueAt(ctrR, ctrC) == null) {
					return ctrR;
				}
			}
		}
		
		return -1;
	}

	public static boolean containsNull(TableModel model) {
		// Same scan as rowWithNullEntry, but answers true at the first null found.
		for (int ctrR = 0; ctrR < model.getRowCount(); ctrR++) {
			for (int ctrC = 0; ctrC < model.getColumnCount(); ctrC++) {
				if (model.getValueAt(ctrR, ctrC) == null) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static void setColumnData(DefaultTableModel model, int col,
			double[] data) {
		if (model == null || data == null) {
			return;
		}
		// Resizing first makes every row index below valid. A 5-row model given 3 values loses
		// rows 3 and 4, and rows added for longer data get values only in col.
		model.setRowCount(data.length);
		for (int ctr = 0; ctr < data.length; ctr++) {
			model.setValueAt(new Double(data[ctr]), ctr, col);
		}
	}

}
