package melvotra.gui.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows can be inserted and removed (as DefaultTableModel's).
 */
public interface ResizableTableModel extends TableModel {
	/**
	 * @param rowData the cells, or null for an empty row
	 */
	public void insertRow(int row, Object[] rowData);
	public void removeRow(int row);
}
