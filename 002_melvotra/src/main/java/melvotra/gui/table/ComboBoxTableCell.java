package melvotra.gui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Edits a cell with the given combo box; shows the value as text.
 */
public class ComboBoxTableCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
	private final JComboBox<?> d_combo;
	private final DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();

	public ComboBoxTableCell(JComboBox<?> combo) {
		d_combo = combo;
		d_combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(d_combo.isShowing()) stopCellEditing();
			}
		});
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return d_renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		d_combo.setSelectedItem(value);
		return d_combo;
	}

	public Object getCellEditorValue() {
		return d_combo.getSelectedItem();
	}
}
