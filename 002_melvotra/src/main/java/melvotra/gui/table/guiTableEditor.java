package melvotra.gui.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import melvotra.gui.CmdButton;
import melvotra.gui.guiPanel;

/**
 * A guiTable in a scroll pane, with buttons for its commands. The flags choose them: 2 insert
 * row, 4 row numbers, 8 move up/down, 16 remove row, 32 paste. Any change to the table's data
 * marks the editor modified and reaches the row numbers.
 */
public class guiTableEditor extends guiPanel {
	private static final int INSERT = 2;
	private static final int ROW_HEADER = 4;
	private static final int MOVE = 8;
	private static final int REMOVE = 16;
	private static final int PASTE = 32;

	private final guiTable d_table;
	private final List<CmdButton> d_buttons = new ArrayList<CmdButton>();
	private boolean d_tableModified = false;

	public guiTableEditor(guiTable table, int flags) {
		super(new BorderLayout());
		d_table = table;

		JScrollPane sp = new JScrollPane(d_table);
		final guiRowHeader rowHeader = (flags & ROW_HEADER) != 0 ? new guiRowHeader(d_table) : null;
		if(rowHeader != null) sp.setRowHeaderView(rowHeader);
		add(sp, BorderLayout.CENTER);

		if((flags & INSERT) != 0) d_buttons.add(new CmdButton(d_table.getInsertRowCommand()));
		if((flags & REMOVE) != 0) d_buttons.add(new CmdButton(d_table.getRemoveRowCommand()));
		if((flags & MOVE) != 0) {
			d_buttons.add(new CmdButton(d_table.getMoveRowUpCommand()));
			d_buttons.add(new CmdButton(d_table.getMoveRowDownCommand()));
		}
		if((flags & PASTE) != 0) d_buttons.add(new CmdButton(d_table.getPasteCommand()));
		if(!d_buttons.isEmpty()) {
			JPanel bp = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
			for(CmdButton b : d_buttons) bp.add(b);
			add(bp, BorderLayout.SOUTH);
		}

		d_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		final TableModelListener tml = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				d_tableModified = true;
				if(rowHeader != null) rowHeader.tableChanged(e);
				updateButtons();
				d_comm.touch(guiTableEditor.this);
			}
		};
		d_table.getModel().addTableModelListener(tml);
		d_table.addPropertyChangeListener("model", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				((javax.swing.table.TableModel)e.getOldValue()).removeTableModelListener(tml);
				((javax.swing.table.TableModel)e.getNewValue()).addTableModelListener(tml);
			}
		});
		updateButtons();
	}

	private void updateButtons() {
		for(CmdButton b : d_buttons) b.updateEnabled();
	}

	public guiTable getTable() {
		return d_table;
	}

	public boolean isModified() {
		return d_tableModified || super.isModified();
	}

	public void setModified(boolean modified) {
		d_tableModified = modified;
		super.setModified(modified);
	}

	public boolean validateData(boolean showMsg, boolean alterUI) {
		return d_table.validateData(showMsg, alterUI) && super.validateData(showMsg, alterUI);
	}
}
