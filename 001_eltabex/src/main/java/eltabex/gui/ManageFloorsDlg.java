package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.texture.ModelImage;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;

/** Dialog for creating new floors and renaming/altering existing floors. */
public class ManageFloorsDlg extends guiDialog {

	/**
	 * Column indexes are model indexes; rows can be sorted, so view rows are converted before they
	 * are reported.
	 */
	private static final int NAME_COL = 0;
	private static final int BOTTOM_COL = 1;
	private static final int TOP_COL = 2;
	private static final int BG_COL = 3;

	private guiTable d_table;

	private PyroMod d_mediator;

	private UnitSystem d_unitSystem;

	private FloorBGImageEditor.EditBGImageAction d_editImageAction;

	private BGImageTableCell d_bgImageCell;

	/**
	 * Create a new ManageFloorsDlg.
	 * 
	 * @param parent The parent frame
	 * @param mediator The application mediator (for floor information)
	 * @param editImageAction The action used to edit background images
	 */
	public ManageFloorsDlg(JFrame parent, PyroMod mediator,
			FloorBGImageEditor.EditBGImageAction editImageAction) {
		// Paired with release in dispose so that the image action is held only while the dialog
		// exists.
		super(parent, Intl.__("Manage Floors"), 9);

		d_mediator = mediator;
		d_editImageAction = editImageAction;
		d_editImageAction.acquire();
		
		Container dlg = getDialogPane();
		d_unitSystem = ((EltaBex)Application.getApp()).getUnitSystem();

		Unit unit = d_unitSystem.getLengthUnit();
		String[] colNames = {
				Intl.__("Name"),
				Intl.__("Floor Location") + " (" + unit + ")",
				Intl.__("Ceiling Location") + " (" + unit + ")", 
				Intl.__("Background Image")
		};
		Class<?>[] colTypes = {
				String.class, Double.class, Double.class, ModelImage.class
		};

		// Allows from zero rows up to Integer.MAX_VALUE.
		d_table = guiTableUtil.fixedColumnTable
		(colNames, colTypes, 0, Integer.MAX_VALUE, 31);
		d_table.setSortOrder(NAME_COL);
		
		// register custom renderer/editor for the background images
		d_bgImageCell = new BGImageTableCell();
		// The same object serves as renderer and editor for ModelImage cells.
		d_table.setDefaultRenderer(ModelImage.class, d_bgImageCell);
		d_table.setDefaultEditor(ModelImage.class, d_bgImageCell);
		
		guiTableEditor tableEd = new guiTableEditor(d_table, 18);
		d_table.autoSizeColumns(350);
		
		dlg.add(tableEd);

		loadValues();
		setDisposeAfterModal(false);
		setResizable(true);
		setMinimumSizeEnabled(true);
	}
	/** {@inheritDoc} */
	@Override
	public boolean validateData(boolean checkFields, boolean verbose) {
		if(! super.validateData(checkFields, verbose)) {
			return false;
		}
		TableModel model = d_table.getModel();
		for(int i=0; i<model.getRowCount(); i++) {
			// Every row needs a name, a bottom and a top; the background image may be null.
			if(model.getValueAt(i, NAME_COL) == null || 
					model.getValueAt(i, BOTTOM_COL) == null ||
					model.getValueAt(i, TOP_COL) == null) {
				// Row numbers are reported one-based in view order, so a message matches what the
				// user sees after sorting.
				int viewRow = d_table.convertRowIndexToView(i);
				JOptionPane.showMessageDialog(
						this, Intl.__("Error on Row") + " " + (viewRow + 1) + ": "
								+ Intl.__("Each Floor must have a Name, Ceiling Location,"
										+ " and Floor Location."), 
								Intl.__("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Pairwise comparison, O(n²), reporting only the first duplicate pair found. Names are not
		// null here because the first loop has already passed.
		for(int i=0; i<model.getRowCount(); i++) {
			String name = (String)model.getValueAt(i, NAME_COL);
			for(int j=i+1; j<model.getRowCount(); j++) {
				if(name.equals(model.getValueAt(j, NAME_COL))){
					int viewRow1 = d_table.convertRowIndexToView(i);
					int viewRow2 = d_table.convertRowIndexToView(j);
					JOptionPane.showMessageDialog(
							this, Intl.__("Error on Rows") + " " + (viewRow1 + 1) +
									" " + Intl.__("and") + " " + (viewRow2 + 1) + ": "
									+ Intl.__("Each floor must have a unique name."), 
									Intl.__("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public void dispose() {
		d_editImageAction.release();
		super.dispose();
	}
	
	/** {@inheritDoc} */
	@Override
	public int doModal() {
		loadPreferredSize(PyroPrefs.LastManageFloorsDlgSizeX.key,
				PyroPrefs.LastManageFloorsDlgSizeY.key);
		int retval = super.doModal();
		savePreferredSize(PyroPrefs.LastManageFloorsDlgSizeX.key,
				PyroPrefs.LastManageFloorsDlgSizeY.key);
		// Disposal is left to the caller on OK, since setDisposeAfterModal(false) keeps the dialog
		// alive for saveValues; any other result disposes it here.
		if(retval != 1) dispose();
		return retval;
	}
	
	/** Load all floor information into the table. */ 
	private void loadValues() {
		Unit unit = d_unitSystem.getLengthUnit();
		guiDefaultTableModel model = (guiDefaultTableModel)d_table.getModel();
		Iterator<Floor> it = d_mediator.getFloorManager().iterator();
		// Row i matches the i-th floor in the manager's iteration order; values are shown in the
		// current length unit.
		for(int i=0; i<d_mediator.getFloorManager().size(); i++) {
			Floor fl = it.next();
			model.setValueAt(fl.getName(), i, NAME_COL);
			double bottom = fl.getBottom().getValue(unit);
			double top = fl.getTop().getValue(unit);
			model.setValueAt(new Double(bottom), i, BOTTOM_COL);
			model.setValueAt(new Double(top), i, TOP_COL);
			model.setValueAt(fl.getBgImage(), i, BG_COL);
		}
	}

	/** Put dialog values into the Floor Manager. */
	public void saveValues() {
		// Must be balanced by resumeUpdates below; an exception in between would leave updates
		// paused.
		d_mediator.pauseUpdates();
		
		FloorManager fm = d_mediator.getFloorManager();
		
		/*
		 * We create a new floor for each name from the table. If no floor with
		 * that name already exists, then the new floor is added to the
		 * floorsToAdd list. If a floor with that name already exists but no
		 * longer has the same ceiling and floor values (or background image),
		 * we alter the existing floor's bottom and top (and background image).
		 * Any floor that already exists with a name from the table is added to
		 * the list of floors to keep. Any floor that is not in the list of floors
		 * to keep, then, is to be deleted.
		 */
		LinkedList<Floor> floorsToAdd = new LinkedList<Floor>();
		LinkedList<Floor> floorsToDelete = new LinkedList<Floor>();
		Map<String,Floor> floorsToKeep = new TreeMap<String,Floor>();
		
		Floor currentFloor, newFloor;
		String name;
		double bottom, top;
		ModelImage img;

		Unit unit = d_unitSystem.getLengthUnit();

		guiDefaultTableModel model = (guiDefaultTableModel)d_table.getModel();
		int rowCount = model.getRowCount();
		
		for(int row = 0; row < rowCount; row++){
			name = (String)model.getValueAt(row, NAME_COL);
			bottom = guiTableUtil.getDouble(model, row, BOTTOM_COL);
			top = guiTableUtil.getDouble(model, row, TOP_COL);
			img = (ModelImage) model.getValueAt(row, BG_COL);
			// Floors are matched by name, so renaming a row counts as deleting the old floor and
			// adding a new one.
			currentFloor = fm.get(name);
			newFloor = new Floor(name, bottom, top, unit, img);
			if(currentFloor != null) {
				// Matched floors are changed in place, keeping their identity, and only when a
				// value differs.
				if(!newFloor.equals(currentFloor)) { // then we need to change the current floor
					currentFloor.set(name, new UnitDouble(bottom,unit), new UnitDouble(top,unit), img);
				}
				floorsToKeep.put(name, currentFloor);
			} else {
				floorsToAdd.add(newFloor);
			}
		}
		
		// Any existing floor whose name is no longer in the table gets deleted.
		for(Floor f: fm) {
			if(floorsToKeep.get(f.getName()) == null) {
				floorsToDelete.add(f);
			}
		}
		// The tasks run directly and are not passed to the task manager the HVAC dialog uses.
		fm.taskAddAll(floorsToAdd).run();
		fm.taskRemoveAll(floorsToDelete, null).run();
		d_mediator.resumeUpdates();
	}
	
	/**
	 * BGImageTableCell is responsible for rendering and editing the contents of a
	 * cell containing a background image. It works by rendering a dummy Floor
	 * object that contains the given background image. The Floor object is
	 * rendered using FloorBGImageEditor objects for the editor and renderer
	 * components. Clicks on the edit or delete button, or double clicks, start
	 * editing the cell.
	 */
	private class BGImageTableCell extends AbstractCellEditor 
	implements TableCellEditor, TableCellRenderer {

		private FloorBGImageEditor d_editor;
		private FloorBGImageEditor d_renderer;
		private DefaultTableCellRenderer d_defaultRend;
		private DefaultCellEditor d_defaultEditor;

		/**
		 * Create a new BGImageTableCell 
		 */
		public BGImageTableCell() {
			d_defaultRend = new DefaultTableCellRenderer();
			d_defaultEditor = new DefaultCellEditor(new JTextField());

			d_editor = new FloorBGImageEditor(null, d_editImageAction);
			d_renderer = new FloorBGImageEditor(null, d_editImageAction);

			// An edit or delete in either image editor ends cell editing, so getCellEditorValue
			// reads the result.
			ActionListener cancel = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
			};

			d_editor.addFloorEditedListener(cancel);
			d_editor.addFloorDeletedListener(cancel);
			d_renderer.addFloorEditedListener(cancel);
			d_renderer.addFloorDeletedListener(cancel);
		}
		/** {@inheritDoc} */
		@Override
		public boolean isCellEditable(EventObject ev) {
			// For mouse events, editing starts only on a click inside the edit or delete button,
			// or on a double click. Any other kind of event always starts editing.
			if(ev instanceof MouseEvent) {
				MouseEvent mev = (MouseEvent)ev;
				guiTable table = (guiTable)mev.getSource();
				Rectangle cell = table.getCellRect(table.rowAtPoint(mev.getPoint()), 
						table.columnAtPoint(mev.getPoint()), false);
				// The click point is made relative to the cell so it can be tested against button
				// bounds, which are relative to the renderer.
				Point pt = new Point(mev.getX() - cell.x, mev.getY() - cell.y);
				// The renderer's bounds are used because it is the component laid out inside the
				// cell.
				Rectangle[] buttons = new Rectangle[] {d_renderer.getEditButton().getBounds(), 
						d_renderer.getDeleteButton().getBounds()};
				for(Rectangle r: buttons) {
					if(r.contains(pt)){
						return true;
					}
				}
				if(mev.getClickCount() >= 2) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}
		/** {@inheritDoc} */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int column) {
			Component comp = d_defaultEditor.getTableCellEditorComponent
			(table, value, isSelected, row, column);
			return getComponent(d_editor, comp, table, value, 
					row, column, true, true);
		}
		/** {@inheritDoc} */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = 
				d_defaultRend.getTableCellRendererComponent(table, value, 
						isSelected, hasFocus, row, column);
			return getComponent(d_renderer, comp, table, value, 
					row, column, isSelected, hasFocus);
		}
		/** {@inheritDoc} */
		@Override
		public Object getCellEditorValue() {
			// The image is read from the editor's placeholder floor, which the edit and delete
			// actions change.
			return d_editor.getEditingFloor().getBgImage();
		}
		/**
		 * Return a customized instance of the requested renderer or editor 
		 * component.
		 */
		private Component getComponent(FloorBGImageEditor fE, Component c, 
				JTable table, Object value, int row, int column, 
				boolean isSelected, boolean hasFocus) {
			// The placeholder floor carries only the row's name and image; 0.0 for bottom and top
			// is never stored back.
			String name = (String)table.getValueAt(row, NAME_COL);
			if(name == null) name = "";
			ModelImage img = (ModelImage)value;
			fE.setEditingFloor(new Floor
					(name, 0.0, 0.0, ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit(), img));

			// The default component is only used to copy the table's selection background and
			// focus border.
			Color bg = c.getBackground();
			Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
			if(c instanceof JComponent) {
				border = ((JComponent)c).getBorder();
			}
			fE.setBorder(border);
			fE.setBackground(bg);

			return fE;
		}
	}
}
