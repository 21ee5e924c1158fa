package melvotra.gui.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel with settable column classes and limits on how far guiTable may grow it.
 */
public class guiDefaultTableModel extends DefaultTableModel implements ResizableTableModel {
	private final boolean d_rowsResizable;
	private final int d_maxRows;
	private final boolean d_colsResizable;
	private final int d_maxCols;
	private final Map<Integer, Class<?>> d_columnClasses = new HashMap<Integer, Class<?>>();
	private Class<?> d_defaultClass = Object.class;

	public guiDefaultTableModel() {
		this(0, 0);
	}

	public guiDefaultTableModel(int rows, int cols) {
		this(rows, cols, true, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
	}

	/**
	 * @param rowsResizable whether rows may be added or removed
	 * @param maxRows most rows
	 * @param colsResizable whether columns may be added
	 * @param maxCols most columns
	 */
	public guiDefaultTableModel(int rows, int cols, boolean rowsResizable, int maxRows,
			boolean colsResizable, int maxCols) {
		super(rows, cols);
		d_rowsResizable = rowsResizable;
		d_maxRows = maxRows;
		d_colsResizable = colsResizable;
		d_maxCols = maxCols;
	}

	/**
	 * @return the most rows guiTable may grow the model to
	 */
	public int getMaxRowCount() {
		return d_rowsResizable ? d_maxRows : getRowCount();
	}

	/**
	 * @return the most columns guiTable may grow the model to
	 */
	public int getMaxColumnCount() {
		return d_colsResizable ? d_maxCols : getColumnCount();
	}

	public void setColumnClass(int col, Class<?> c) {
		d_columnClasses.put(col, c);
	}

	/**
	 * Sets the class of every column without a class of its own.
	 */
	public void setColumnClass(Class<?> c) {
		d_defaultClass = c;
	}

	/**
	 * Writing past the last row first grows the model up to that row, as callers fill a new
	 * table row by row.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(row >= getRowCount() && row < getMaxRowCount()) setRowCount(row + 1);
		super.setValueAt(value, row, col);
	}

	@Override
	public Class<?> getColumnClass(int col) {
		Class<?> c = d_columnClasses.get(col);
		return c != null ? c : d_defaultClass;
	}
}
