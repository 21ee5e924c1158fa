/*
 * Interactive check of guiTableEditor that shows a resizable dialog holding an editor over a
 * three-column String, Double and Object table. Once the dialog returns, it validates the data and
 * reports in a message box whether any cell is still null.
 */
package melvotra.gui.table;

import java.awt.GridBagLayout;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import melvotra.gui.guiDialog;

public class tableTrial {

	private guiDialog d_dlg;

	private guiTableEditor d_editor;

	private guiTable d_table;

	public void show() {
		d_dlg = new guiDialog((guiDialog) null, "guiTableEditor test",
				16);
		d_dlg.setResizable(true);
		d_dlg.getDialogPane().setLayout(new GridBagLayout());
		if (false) {
			// tests
			JTable table = new JTable(
					new Object[][] { { "6", "5" }, { new Double(4), new Double(3) } },
					new String[] { "col1", "col2" });
			d_dlg.getDialogPane().add(table);
			d_dlg.doModal();
		} else {
			String[] columnNames = new String[] { "A String", "A Double", "An Object" };
			Class[] cellClasses = new Class[] { String.class, Double.class, Object.class };
			
			guiTable table = guiTableUtil.fixedColumnTable(columnNames, cellClasses, 24);
			guiTableEditor editor = new guiTableEditor(table,
					62);
			
			d_dlg.getDialogPane().add(editor);
			// The validation and the null check below run only after doModal returns.
			d_dlg.doModal();
			table.validateData(false, true);
			if (guiTableUtil.containsNull(table.getModel())) {
			  JOptionPane.showMessageDialog(d_dlg,"Contains NULLs." ,"Table Info",JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(d_dlg, "Does not contain NULLs.", "Table Info", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public static void main(String[] args) {
		new tableTrial().show();
		// Exits explicitly so the program ends once the report is dismissed, even though Swing
		// windows were created.
		System.exit(0);
	}
}
