package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import melvotra.util.IWarning;
import melvotra.util.WarningReport;

/**
 * Shows a message over a table of the warnings in a report, one column per kind of warning
 * information.
 */
public class WarningDlg extends guiDialog {
	/**
	 * Column names come from getInfoDescriptions and cells from getInfoTypes, so the two must list
	 * the kinds of information in the same order. Each warning becomes one row.
	 */
	public WarningDlg(Window owner, String title, String message, WarningReport<? extends IWarning> report) {
		// 1 is the OK flag, so OK is the only button.
		super(owner, title, 1);

		int[] types = report.getInfoTypes();
		DefaultTableModel model = new DefaultTableModel(report.getInfoDescriptions(), 0) {
			// The table only shows the warnings; no cell can be edited.
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		for(IWarning w : report.getWarnings()) {
			Object[] row = new Object[types.length];
			for(int j = 0; j < types.length; ++j) {
				row[j] = w.getWarningInfo(types[j]);
			}
			model.addRow(row);
		}
		JScrollPane sp = new JScrollPane(new JTable(model));
		sp.setPreferredSize(new Dimension(600, 250));

		MultiLineLabel label = new MultiLineLabel(message);
		label.setColumns(50);

		guiPanel pane = getDialogPane();
		pane.setLayout(new BorderLayout(0, 8));
		pane.add(label, BorderLayout.NORTH);
		pane.add(sp, BorderLayout.CENTER);
		setResizable(true);
	}

	/**
	 * A WarningDlg over the window that holds parent.
	 */
	public static WarningDlg create(Component parent, String title, String message, WarningReport<? extends IWarning> report) {
		// The parent's window must be a Window, since the cast is unchecked.
		return new WarningDlg((Window)Utils.findParentWindow(parent), title, message, report);
	}
}
