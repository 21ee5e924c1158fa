package eltabex.gui.grid;

import java.util.Observer;

import javax.swing.JOptionPane;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Grid;

import melvotra.gui.Comm;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Class used to create a grid through table input and interval subdivision.
 */
public class MeshmakerGridCreatorFDS extends MeshmakerGridCreator {
	// dialog which contains this panel
	private GridPanel d_gridDlg;
	
	// original grid we are editing
	private Grid d_currentGrid;

	// which sizes were chosen to be allowed to continue despite warning about
	// not being factorable by 2, 3 and 5?
	private int d_acceptX = Integer.MIN_VALUE;

	private int d_acceptY = Integer.MIN_VALUE;

	private int d_acceptZ = Integer.MIN_VALUE;

	// communication object to pass our notifications to our parent dialog
	private final Comm d_comm = new Comm();
	
	/**
	 * Constructs new creator.
	 * 
	 * @param gridDlg dialog which contains this panel
	 */
	public MeshmakerGridCreatorFDS(GridPanel gridDlg) {
		super();
		// Key presses in the table reach observers through d_comm, so the parent dialog learns of
		// edits as they are typed.
		d_table.addKeyListener(d_comm);
		d_gridDlg = gridDlg;
		
		// The panel starts with an empty table and no current grid.
		setValues(null);
	}
	
	/**
	 * Accessor method. This adds an observer to a list of observers.<p>
	 * 
	 * Observers are notified through Comm, which listens to the keys typed
	 * in the table.
	 */
	@Override
	public void addObserver(Observer obs) {
		d_comm.addObserver(obs);
	}

	/**
	 * Modifier method. This removes an observer from a list of observers.<p>
	 * See addObserver() for why Comm was used.
	 */
	@Override
	public void deleteObserver(Observer obs) {
		d_comm.deleteObserver(obs);
	}

	/**
	 * @return "Non-uniform" for the tab.
	 */
	@Override
	public String getPanelName() {
		return Intl.__("Non-uniform");
	}

	/**
	 * Sets the values (from an existing grid).
	 * 
	 * @param grid (<code>null</code> if you want an empty table) grid with the
	 *        values
	 */
	@Override
	public void setValues(Grid grid) {
		// The grid is remembered before the table is rebuilt. A null grid leaves the table empty
		// after clearing.
		d_currentGrid = grid;
		// first, clear table
		clearTable();
		// build lists of X,Y,Z
		Unit u = EltaBex.getApp().getUnitSystem().getLengthUnit();
		if (grid != null) {
			// grid null when on this panel first time
			double[] wx = new double[grid.getXDivisions().length];
			double[] wy = new double[grid.getYDivisions().length];
			double[] wz = new double[grid.getZDivisions().length];
			for (int i = 0; i < wx.length; i++) {
				wx[i] = grid.getXDivisions()[i].getValue(u);
			}
			for (int i = 0; i < wy.length; i++) {
				wy[i] = grid.getYDivisions()[i].getValue(u);
			}
			for (int i = 0; i < wz.length; i++) {
				wz[i] = grid.getZDivisions()[i].getValue(u);
			}
			// Each axis is turned into a linked list of entries. Each entry holds a cell count and
			// a value for one table row.
			MeshmakerGridCreator.MeshmakerEntry x = buildEntryList(wx, 0, null,
					null);
			MeshmakerGridCreator.MeshmakerEntry y = buildEntryList(wy, 0, null,
					null);
			MeshmakerGridCreator.MeshmakerEntry z = buildEntryList(wz, 0, null,
					null);
			// The row index carries on across all three loops, so the X rows come first, then Y,
			// then Z, in one table.
			int i = 0;
			while (x != null) {
				d_table.getModel().setValueAt(new String("X"), i, 0);
				d_table.getModel().setValueAt(new Integer(x.numCells), i, 1);
				d_table.getModel().setValueAt(new Double(x.value), i, 2);
				i++;
				x = x.next;
			}
			while (y != null) {
				d_table.getModel().setValueAt(new String("Y"), i, 0);
				d_table.getModel().setValueAt(new Integer(y.numCells), i, 1);
				d_table.getModel().setValueAt(new Double(y.value), i, 2);
				i++;
				y = y.next;
			}
			while (z != null) {
				d_table.getModel().setValueAt(new String("Z"), i, 0);
				d_table.getModel().setValueAt(new Integer(z.numCells), i, 1);
				d_table.getModel().setValueAt(new Double(z.value), i, 2);
				i++;
				z = z.next;
			}
		}
	}

	/**
	 * Converts all the input in this panel into a grid.
	 * 
	 * @param min minimum for grid
	 * @param max maximum for grid
	 * @return <code>Grid</code> object representing input
	 */
	@Override
	public Grid createGrid(UnitPoint3D min, UnitPoint3D max) {
		// The cell sizes are recomputed from the table before the grid is built, so the grid
		// reflects the latest input.
		calcCellSizes();
		Unit u = EltaBex.getApp().getUnitSystem().getLengthUnit();
		// Sizes are wrapped in the current length unit, to match the unit used when setValues
		// filled the table.
		UnitDouble[] xSizes = new UnitDouble[d_XCells.length];
		UnitDouble[] ySizes = new UnitDouble[d_YCells.length];
		UnitDouble[] zSizes = new UnitDouble[d_ZCells.length];
		for (int i = 0; i < xSizes.length; i++) {
			xSizes[i] = new UnitDouble(d_XCells[i], u);
		}
		for (int i = 0; i < ySizes.length; i++) {
			ySizes[i] = new UnitDouble(d_YCells[i], u);
		}
		for (int i = 0; i < zSizes.length; i++) {
			zSizes[i] = new UnitDouble(d_ZCells[i], u);
		}
		// create grid
		Grid grid = new Grid("Mesh", min, max, xSizes, ySizes, zSizes);
		return grid;
	}

	/**
	 * Makes sure that all data is proper.
	 * 
	 * @param popup <code>true</code> if user should be alerted to problems
	 * @param checkNoBlank passed on to the base validation
	 * @return <code>true</code> if data is good
	 */
	@Override
	public boolean validateData(boolean popup, boolean checkNoBlank) {
		// first, do the regular grid creator validation
		if (!super.validateData(popup, checkNoBlank)) {
			return false;
		}
		// The cell arrays are rebuilt from the table here, so the checks below see the current
		// edits rather than values left over from an earlier call.
		calcCellSizes();
		// make sure the cell counts are factorable by 2, 3 and 5
		if ((d_XCells.length != d_acceptX)
				&& (!RegularGridCreator.div235(d_XCells.length))) {
			// Without a popup the user cannot confirm, so an unfactorable count always fails
			// silently.
			if (!popup) {
				return false;
			}
			int ret = JOptionPane.showConfirmDialog(null, Intl
					.__("The number of cells in the x direction is potentially inefficient: ")
					+ d_XCells.length
					+ "\n"
					+ Intl.__("The number must be factorable by 2, 3 and 5.")
					+ "\n"
					+ "Valid totals include "
					+ RegularGridCreator
							.getNextDiv235Down(d_XCells.length)
					+ " and "
					+ RegularGridCreator.getNextDiv235Up(d_XCells.length) + ".\n"
					+ Intl.__("Press OK to ignore this warning."), Intl
					.__("Invalid Cell Count"), JOptionPane.OK_CANCEL_OPTION);
			if (ret != JOptionPane.OK_OPTION) {
				// Cancelling clears any earlier acceptance, so the next validation asks again even
				// if the count has not changed.
				d_acceptX = Integer.MIN_VALUE;
				return false;
			}
			// Only this exact count is accepted. If the count changes, the check applies again.
			d_acceptX = d_XCells.length;
		}
		if ((d_YCells.length != d_acceptY)
				&& (!RegularGridCreator.div235(d_YCells.length))) {
			if (!popup) {
				return false;
			}
			int ret = JOptionPane.showConfirmDialog(null, Intl
					.__("The number of cells in the y direction is potentially inefficient: ")
					+ d_YCells.length
					+ "\n"
					+ Intl.__("The number must be factorable by 2, 3 and 5.")
					+ "\n"
					+ "Valid totals include "
					+ RegularGridCreator
							.getNextDiv235Down(d_YCells.length)
					+ " and "
					+ RegularGridCreator.getNextDiv235Up(d_YCells.length) + ".\n"
					+ Intl.__("Press OK to ignore this warning."), "Invalid Cell Count",
					JOptionPane.OK_CANCEL_OPTION);
			if (ret != JOptionPane.OK_OPTION) {
				d_acceptY = Integer.MIN_VALUE;
				return false;
			}
			d_acceptY = d_YCells.length;
		}
		if ((d_ZCells.length != d_acceptZ)
				&& (!RegularGridCreator.div235(d_ZCells.length))) {
			if (popup) {
				int ret = JOptionPane.showConfirmDialog(null, Intl
						.__("The number of cells in the z direction is potentially inefficient: ")
						+ d_ZCells.length
						+ "\n"
						+ Intl.__("The number must be factorable by 2, 3 and 5.")
						+ "\n"
						+ "Valid totals include "
						+ RegularGridCreator
								.getNextDiv235Down(d_ZCells.length)
						+ " and "
						+ RegularGridCreator.getNextDiv235Up(d_ZCells.length)
						+ ".\n" + Intl.__("Press OK to ignore this warning."),
						"Invalid Cell Count", JOptionPane.OK_CANCEL_OPTION);
				if (ret != JOptionPane.OK_OPTION) {
					d_acceptZ = Integer.MIN_VALUE;
					return false;
				}
				d_acceptZ = d_ZCells.length;
			} else {
				return false;
			}
		}
		// make sure sums are correct
		double sum;
		// Index 0, 1 and 2 select x, y and z. The extents come from the containing dialog, so the
		// table must add up to the bounds shown there.
		double dimension = d_gridDlg.getMax(0) - d_gridDlg.getMin(0);
		double dimensionY = d_gridDlg.getMax(1) - d_gridDlg.getMin(1);
		double dimensionZ = d_gridDlg.getMax(2) - d_gridDlg.getMin(2);
		sum = 0.0;
		for (int i = 0; i < d_XCells.length; i++) {
			sum += d_XCells[i];
		}
		// The sum is compared within TOL rather than exactly, because adding many doubles collects
		// rounding error. For example, ten cells of 0.1 add up to 0.9999999999999999, not 1.0.
		if (Math.abs(sum - dimension) > TOL) {
			if (popup) {
				showDimensionError("X", sum, dimension, TOL);
			}
			return false;
		}
		sum = 0.0;
		for (int i = 0; i < d_YCells.length; i++) {
			sum += d_YCells[i];
		}
		if (Math.abs(sum - dimensionY) > TOL) {
			if (popup) {
				showDimensionError("Y", sum, dimensionY, TOL);
			}
			return false;
		}
		sum = 0.0;
		for (int i = 0; i < d_ZCells.length; i++) {
			sum += d_ZCells[i];
		}
		if (Math.abs(sum - dimensionZ) > TOL) {
			if (popup) {
				showDimensionError("Z", sum, dimensionZ, TOL);
			}
			return false;
		}
		return true;
	}
}
