package melvotra.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Tab-separated text (one row a line, as spreadsheets copy it) read as a table of strings. Rows
 * shorter than the widest give null for their missing cells; an empty cell between tabs is "".
 */
public class ClipboardTableModel extends AbstractTableModel {
	private final List<String[]> d_rows = new ArrayList<String[]>();
	private int d_cols = 0;

	public ClipboardTableModel(String text) {
		String[] lines = text.split("\r?\n", -1);
		int n = lines.length;
		// the newline ending the last row does not start another
		if(n > 0 && lines[n - 1].length() == 0) --n;
		for(int i = 0; i < n; ++i) {
			String[] cells = lines[i].split("\t", -1);
			d_rows.add(cells);
			d_cols = Math.max(d_cols, cells.length);
		}
	}

	public int getRowCount() {
		return d_rows.size();
	}

	public int getColumnCount() {
		return d_cols;
	}

	public Object getValueAt(int row, int col) {
		String[] cells = d_rows.get(row);
		return col < cells.length ? cells[col] : null;
	}
}
