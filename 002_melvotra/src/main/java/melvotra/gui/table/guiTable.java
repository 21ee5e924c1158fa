package melvotra.gui.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;
import melvotra.gui.Command;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.Validateable;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * A JTable with sorting on one column (sort order 0 = as entered, 1 = ascending,
 * 2 = descending), pasting of tab-separated text, and commands to insert, remove and move rows.
 * Rows are inserted and moved only while the table is not sorted. The flags choose the commands
 * of the context menu (2 insert, 8 move up/down, 16 remove, 32 paste). A table with flags whose
 * model can grow ends with an empty add row: typing into it adds a row to the model.
 */
public class guiTable extends JTable implements Validateable, ContextMenuModel {
	private static final int INSERT = 2;
	private static final int MOVE = 8;
	private static final int REMOVE = 16;
	private static final int PASTE = 32;

	private final int d_flags;
	private int d_sortColumn = 0;
	private int d_sortOrder = 0;
	private boolean d_nullValuesAllowed = true;
	private int d_rowLimit = Integer.MAX_VALUE;
	private final Set<Integer> d_readOnlyColumns = new HashSet<Integer>();
	private final Map<Integer, LimitedTableClipboard<?>> d_clipboards = new HashMap<Integer, LimitedTableClipboard<?>>();

	private final InsertRowCmd d_insertCmd = new InsertRowCmd();
	private final RemoveRowCmd d_removeCmd = new RemoveRowCmd();
	private final MoveRowCmd d_moveUpCmd = new MoveRowCmd(true);
	private final MoveRowCmd d_moveDownCmd = new MoveRowCmd(false);
	private final PasteCmd d_pasteCmd = new PasteCmd();

	public guiTable(TableModel model, int flags) {
		super(model);
		d_flags = flags;
		setAutoCreateRowSorter(true);
		getActionMap().put("paste", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});
		addMouseListener(new ContextMenuListener(this));
	}

	// ---------------------------------------------------------------- sorting

	public void setSortColumn(int col) {
		d_sortColumn = col;
		applySort();
	}

	public void setSortOrder(int order) {
		d_sortOrder = order;
		applySort();
	}

	private void applySort() {
		RowSorter<?> sorter = getRowSorter();
		if(sorter == null) return;
		if(d_sortOrder == 0) {
			sorter.setSortKeys(null);
		}else {
			sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(d_sortColumn,
				d_sortOrder == 1 ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
		}
	}

	private boolean isSorted() {
		RowSorter<?> sorter = getRowSorter();
		return sorter != null && !sorter.getSortKeys().isEmpty();
	}

	// ---------------------------------------------------------------- rows

	public void setRowLimit(int limit) {
		d_rowLimit = limit;
	}

	private int getRowLimit() {
		if(getModel() instanceof guiDefaultTableModel) {
			return Math.min(d_rowLimit, ((guiDefaultTableModel)getModel()).getMaxRowCount());
		}
		return d_rowLimit;
	}

	private boolean isResizable() {
		return getModel() instanceof ResizableTableModel || getModel() instanceof DefaultTableModel;
	}

	private void insertModelRow(int row) {
		if(getModel() instanceof ResizableTableModel) {
			((ResizableTableModel)getModel()).insertRow(row, null);
		}else {
			((DefaultTableModel)getModel()).insertRow(row, (Object[])null);
		}
	}

	private void removeModelRow(int row) {
		if(getModel() instanceof ResizableTableModel) {
			((ResizableTableModel)getModel()).removeRow(row);
		}else {
			((DefaultTableModel)getModel()).removeRow(row);
		}
	}

	/**
	 * Whether a row can be added now (and the table shows its add row): the table has flags (one
	 * without keeps the rows it is given), the model can grow, is below the row limit and the
	 * table is not sorted.
	 */
	public boolean canAddRow() {
		return d_flags != 0 && isResizable() && !isSorted() && getModel().getRowCount() < getRowLimit();
	}

	/**
	 * Whether the view row is the add row, just past the model's rows.
	 */
	public boolean isAddRow(int row) {
		return canAddRow() && row == super.getRowCount();
	}

	@Override
	public int getRowCount() {
		return super.getRowCount() + (canAddRow() ? 1 : 0);
	}

	/**
	 * Unsorted, a view row is the model row of the same index; so is the add row the model row it
	 * would become.
	 */
	@Override
	public int convertRowIndexToModel(int row) {
		return isSorted() ? super.convertRowIndexToModel(row) : row;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return isAddRow(row) ? null : super.getValueAt(row, col);
	}

	/**
	 * The add row is empty; only typing into it (editingStopped) adds a row.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(!isAddRow(row)) super.setValueAt(value, row, col);
	}

	/**
	 * A value typed into the add row is set in a row added to the end of the model, which stays
	 * selected.
	 */
	@Override
	public void editingStopped(ChangeEvent e) {
		int row = getEditingRow();
		if(!isAddRow(row)) {
			super.editingStopped(e);
			return;
		}
		Object value = getCellEditor().getCellEditorValue();
		int col = getEditingColumn();
		removeEditor();
		insertModelRow(getModel().getRowCount());
		getModel().setValueAt(value, getModel().getRowCount() - 1, convertColumnIndexToModel(col));
		changeSelection(row, col, false, false);
	}

	/**
	 * The selected rows less the add row.
	 */
	private int[] getSelectedDataRows() {
		int[] sel = getSelectedRows();
		return sel.length > 0 && isAddRow(sel[sel.length - 1]) ? Arrays.copyOf(sel, sel.length - 1) : sel;
	}

	/**
	 * Removes the selected rows and selects the row that takes the place of the first.
	 */
	public void removeSelectedRows() {
		int[] sel = getSelectedDataRows();
		if(!isResizable() || sel.length == 0) return;
		if(isEditing()) getCellEditor().cancelCellEditing();
		int[] modelRows = new int[sel.length];
		for(int i = 0; i < sel.length; ++i) {
			modelRows[i] = convertRowIndexToModel(sel[i]);
		}
		Arrays.sort(modelRows);
		for(int i = modelRows.length - 1; i >= 0; --i) {
			removeModelRow(modelRows[i]);
		}
		int n = getRowCount();
		if(n > 0) {
			int row = Math.min(sel[0], n - 1);
			setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Moves the block of selected rows one up or down, keeping it selected.
	 */
	private void moveSelectedRows(boolean up) {
		int[] sel = getSelectedDataRows();
		if(isSorted() || sel.length == 0) return;
		int first = sel[0];
		int last = sel[sel.length - 1];
		int to = up ? first - 1 : first + 1;
		if(to < 0 || to + last - first >= getModel().getRowCount()) return;
		if(isEditing()) getCellEditor().stopCellEditing();

		TableModel m = getModel();
		if(m instanceof DefaultTableModel) {
			((DefaultTableModel)m).moveRow(first, last, to);
		}else {
			int lo = Math.min(first, to);
			int hi = Math.max(last, to + last - first);
			// the rows of the window lo..hi in their new order
			List<Integer> order = new ArrayList<Integer>();
			for(int r = lo; r <= hi; ++r) {
				if(r < first || r > last) order.add(r);
			}
			List<Integer> block = new ArrayList<Integer>();
			for(int r = first; r <= last; ++r) block.add(r);
			order.addAll(up ? 0 : order.size(), block);
			int cols = m.getColumnCount();
			Object[][] cells = new Object[hi - lo + 1][cols];
			for(int r = lo; r <= hi; ++r) {
				for(int c = 0; c < cols; ++c) cells[r - lo][c] = m.getValueAt(r, c);
			}
			for(int i = 0; i < order.size(); ++i) {
				for(int c = 0; c < cols; ++c) m.setValueAt(cells[order.get(i) - lo][c], lo + i, c);
			}
		}
		setRowSelectionInterval(to, to + last - first);
	}

	public InsertRowCmd getInsertRowCommand() {
		return d_insertCmd;
	}

	public RemoveRowCmd getRemoveRowCommand() {
		return d_removeCmd;
	}

	public Command getMoveRowUpCommand() {
		return d_moveUpCmd;
	}

	public Command getMoveRowDownCommand() {
		return d_moveDownCmd;
	}

	Command getPasteCommand() {
		return d_pasteCmd;
	}

	// ---------------------------------------------------------------- paste

	/**
	 * Only these values may be pasted into the column (model index).
	 */
	public void setClipboard(int col, LimitedTableClipboard<?> clipboard) {
		d_clipboards.put(col, clipboard);
	}

	/**
	 * Pastes the tab-separated text on the system clipboard at the selected cell (the first cell
	 * if none). The table is unsorted first, so the rows land in clipboard order; the model grows
	 * as far as it may to take all rows and columns. Each text is converted to the column's class
	 * where it reads as one, and otherwise is pasted as text.
	 */
	public void paste() {
		String text;
		try {
			text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}catch(Exception e) {
			return;
		}
		if(text == null) return;
		if(isEditing()) getCellEditor().stopCellEditing();
		ClipboardTableModel clip = new ClipboardTableModel(text);

		int row = getSelectedRow() < 0 ? 0 : convertRowIndexToModel(getSelectedRow());
		int col = getSelectedColumn() < 0 ? 0 : convertColumnIndexToModel(getSelectedColumn());
		if(isSorted()) setSortOrder(0);

		TableModel m = getModel();
		int cols = col + clip.getColumnCount();
		if(m instanceof DefaultTableModel && cols > m.getColumnCount()) {
			int max = m instanceof guiDefaultTableModel
				? ((guiDefaultTableModel)m).getMaxColumnCount() : Integer.MAX_VALUE;
			if(max > m.getColumnCount()) ((DefaultTableModel)m).setColumnCount(Math.min(cols, max));
		}
		int rows = row + clip.getRowCount();
		if(isResizable()) {
			while(m.getRowCount() < rows && m.getRowCount() < getRowLimit()) {
				insertModelRow(m.getRowCount());
			}
		}

		for(int r = 0; r < clip.getRowCount() && row + r < m.getRowCount(); ++r) {
			for(int c = 0; c < clip.getColumnCount() && col + c < m.getColumnCount(); ++c) {
				String s = (String)clip.getValueAt(r, c);
				if(s == null || d_readOnlyColumns.contains(col + c)) continue;
				m.setValueAt(convert(s, col + c), row + r, col + c);
			}
		}
	}

	private Object convert(String s, int col) {
		LimitedTableClipboard<?> lc = d_clipboards.get(col);
		if(lc != null) return lc.valueOf(s);
		Class<?> c = getModel().getColumnClass(col);
		try {
			if(c == Integer.class) return Integer.valueOf(s.trim());
			if(c == Double.class) return Double.valueOf(s.trim());
		}catch(NumberFormatException e) {
		}
		return s;
	}

	// ---------------------------------------------------------------- columns

	public void setColumnEditable(int col, boolean editable) {
		if(editable) d_readOnlyColumns.remove(col);
		else d_readOnlyColumns.add(col);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return !d_readOnlyColumns.contains(convertColumnIndexToModel(col)) && super.isCellEditable(row, col);
	}

	/**
	 * The cells of the column (model index) are chosen from the options.
	 */
	public void setColumnOptions(int col, Object[] options) {
		getColumnModel().getColumn(convertColumnIndexToView(col))
			.setCellEditor(new DefaultCellEditor(new JComboBox<Object>(options)));
	}

	public void setColumnOptions(int col, Collection<?> options) {
		setColumnOptions(col, options.toArray());
	}

	/**
	 * Sets each column's width to fit its header and cells, then widens the columns evenly if
	 * they fall short of minWidth.
	 * @return the total width
	 */
	public int autoSizeColumns(int minWidth) {
		int n = getColumnCount();
		int[] widths = new int[n];
		int total = 0;
		for(int c = 0; c < n; ++c) {
			Component h = getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(this, getColumnModel().getColumn(c).getHeaderValue(), false, false, -1, c);
			int w = h.getPreferredSize().width;
			for(int r = 0; r < getRowCount(); ++r) {
				Component comp = prepareRenderer(getCellRenderer(r, c), r, c);
				w = Math.max(w, comp.getPreferredSize().width);
			}
			widths[c] = w + 2 * getIntercellSpacing().width + 4;
			total += widths[c];
		}
		int extra = (n > 0 && total < minWidth) ? (minWidth - total) / n : 0;
		total = 0;
		for(int c = 0; c < n; ++c) {
			getColumnModel().getColumn(c).setPreferredWidth(widths[c] + extra);
			total += widths[c] + extra;
		}
		return total;
	}

	public int autoSizeColumns() {
		return autoSizeColumns(0);
	}

	/**
	 * @param fitViewport also make the scrollable viewport as wide as the columns
	 */
	public int autoSizeColumns(boolean fitViewport, int minWidth) {
		int w = autoSizeColumns(minWidth);
		if(fitViewport) {
			setPreferredScrollableViewportSize(new java.awt.Dimension(w, getPreferredScrollableViewportSize().height));
		}
		return w;
	}

	public int autoSizeColumns(boolean fitViewport) {
		return autoSizeColumns(fitViewport, 0);
	}

	// ---------------------------------------------------------------- validation

	public void setNullValuesAllowed(boolean allowed) {
		d_nullValuesAllowed = allowed;
	}

	/**
	 * Ends any edit, then checks for empty cells (the add row aside) unless they are allowed.
	 */
	public boolean validateData(boolean showMsg, boolean alterUI) {
		if(isEditing() && !getCellEditor().stopCellEditing()) return false;
		if(!d_nullValuesAllowed) {
			for(int r = 0; r < super.getRowCount(); ++r) {
				for(int c = 0; c < getColumnCount(); ++c) {
					if(getValueAt(r, c) == null) {
						flagInvalidCell(r, c, showMsg, alterUI, Intl.__("Empty cells are not allowed"));
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Reports an invalid cell (col -1: the whole row): selects it when alterUI is set and shows
	 * msg when showMsg is set.
	 */
	public void flagInvalidCell(int row, int col, boolean showMsg, boolean alterUI, String msg) {
		if(alterUI) {
			if(col < 0) {
				setRowSelectionInterval(row, row);
				if(getColumnCount() > 0) setColumnSelectionInterval(0, getColumnCount() - 1);
			}else {
				changeSelection(row, col, false, false);
			}
			scrollRectToVisible(getCellRect(row, Math.max(col, 0), true));
			requestFocusInWindow();
		}
		if(showMsg) guiDialog.showInvalidEntryMessage(this, msg);
	}

	// ---------------------------------------------------------------- context menu

	public JPopupMenu getContextMenu(MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		if((d_flags & INSERT) != 0) addItem(menu, d_insertCmd);
		if((d_flags & REMOVE) != 0) addItem(menu, d_removeCmd);
		if((d_flags & MOVE) != 0) {
			addItem(menu, d_moveUpCmd);
			addItem(menu, d_moveDownCmd);
		}
		if((d_flags & PASTE) != 0) addItem(menu, d_pasteCmd);
		return menu.getComponentCount() > 0 ? menu : null;
	}

	private static void addItem(JPopupMenu menu, final Command cmd) {
		JMenuItem item = new JMenuItem(cmd.name());
		item.setEnabled(cmd.isEnabled());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmd.execute();
			}
		});
		menu.add(item);
	}

	// ---------------------------------------------------------------- commands

	/**
	 * Inserts an empty row above the selected row, or at the end if none is selected.
	 */
	public class InsertRowCmd extends AbstractCommand {
		InsertRowCmd() {
			super(Intl.__("Insert Row"), null);
		}

		public boolean isEnabled() {
			return canAddRow();
		}

		public void execute() {
			super.execute();
			if(!canAddRow()) return;
			int sel = getSelectedRow();
			if(isEditing()) getCellEditor().stopCellEditing();
			insertModelRow(sel < 0 ? getModel().getRowCount() : convertRowIndexToModel(sel));
		}
	}

	public class RemoveRowCmd extends AbstractCommand {
		RemoveRowCmd() {
			super(Intl.__("Remove Row"), null);
		}

		public boolean isEnabled() {
			return isResizable() && getSelectedRowCount() > 0;
		}

		public void execute() {
			super.execute();
			removeSelectedRows();
		}
	}

	private class MoveRowCmd extends AbstractCommand {
		private final boolean d_up;

		MoveRowCmd(boolean up) {
			super(up ? Intl.__("Move Up") : Intl.__("Move Down"), null);
			d_up = up;
		}

		public boolean isEnabled() {
			return !isSorted() && getSelectedRowCount() > 0;
		}

		public void execute() {
			super.execute();
			moveSelectedRows(d_up);
		}
	}

	private class PasteCmd extends AbstractCommand {
		PasteCmd() {
			super(Intl.__("Paste"), null);
		}

		public void execute() {
			super.execute();
			paste();
		}
	}

	// ---------------------------------------------------------------- cell editors

	/**
	 * Edits a Double cell in a guiDoubleField; an empty entry gives null.
	 */
	public static class guiDoubleEditor extends DefaultCellEditor {
		public guiDoubleEditor() {
			super(new guiDoubleField());
			((guiDoubleField)getComponent()).setEmptyAllowed(true);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			guiDoubleField f = (guiDoubleField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			f.setValue((Double)value);
			return f;
		}

		public Object getCellEditorValue() {
			return ((guiDoubleField)getComponent()).getValue();
		}

		public boolean stopCellEditing() {
			if(!((guiDoubleField)getComponent()).validateData(false, false)) return false;
			return super.stopCellEditing();
		}
	}

	/**
	 * Edits a UnitDouble cell as a number in the given unit; an empty entry gives null.
	 */
	public static class UnitDoubleEditor extends DefaultCellEditor {
		public UnitDoubleEditor(Unit unit) {
			super(new guiUnitDoubleField(unit));
			((guiUnitDoubleField)getComponent()).setEmptyAllowed(true);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			guiUnitDoubleField f = (guiUnitDoubleField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			f.setValue((UnitDouble)value);
			return f;
		}

		public Object getCellEditorValue() {
			return ((guiUnitDoubleField)getComponent()).getValue();
		}

		public boolean stopCellEditing() {
			if(!((guiUnitDoubleField)getComponent()).validateData(false, false)) return false;
			return super.stopCellEditing();
		}
	}

	/**
	 * Shows a number as guiDoubleField does, right-aligned.
	 */
	public static class guiDoubleRenderer extends DefaultTableCellRenderer {
		public guiDoubleRenderer() {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		protected void setValue(Object value) {
			setText(value instanceof Number ? guiDoubleField.formatDouble(((Number)value).doubleValue()) : "");
		}
	}
}
