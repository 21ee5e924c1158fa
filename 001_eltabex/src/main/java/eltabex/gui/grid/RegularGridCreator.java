package eltabex.gui.grid;

import static eltabex.Intl.__;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;

import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/** UI for creating uniform grids. */
public class RegularGridCreator implements GridCreator {
	private static final DecimalFormat		FMT2 = new DecimalFormat("0.00");
	private static final DecimalFormat		FMT3 = new DecimalFormat("0.000");
	private static final DecimalFormat		FMT4 = new DecimalFormat();
	private static final Icon		ICON_GOOD = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/good.png"));
	private static final Icon		ICON_MAYBE = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/maybe.png"));
	private static final Icon		ICON_BAD = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/bad.png"));
	private static final Icon		ICON_NONE = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/none.png"));

	private PyroMod			d_pyMod = EltaBex.getApp().getMediator();
	private guiLabel		d_labX;
	private guiLabel		d_labY;
	private guiLabel		d_labZ;
	private guiIntField		d_fldX;
	private guiIntField		d_fldY;
	private guiIntField		d_fldZ;
	private guiLabel		d_labWarnRatioX;	// Warnings for efficiency.
	private guiLabel		d_labWarnRatioY;	// Warnings for efficiency.
	private guiLabel		d_labWarnRatioZ;	// Warnings for efficiency.
	private MultiLineLabel	d_warningLabel;
	private guiLabel		d_labCellsForGrid;	// Number of cells for this grid only (will be different if model has multiple grids).
	private guiLabel		d_labTotalCells;	// Number of cells in the full model.
	private guiLabel		d_labCellSz;		// Per-cell size feedback.
	private Grid			d_currentGrid;		// Used to remove count of cells for this grid from model when updating label.
	private guiPanel		d_panel;
	private final Comm		d_comm = new Comm();	// Notifies client of grid changes (e.g., #cells).
	private GridPanel	d_gp;

	/** Darkened orange used for warning text. */
	private static final Color		ORANGE_TEXT = Color.ORANGE.darker().darker().darker().darker();


	/**
	 * The panel must be built before setValues, because setValues writes to the fields that
	 * createPanel creates.
	 */
	public RegularGridCreator(GridPanel gp) {
		d_gp = gp;
		d_panel = createPanel();
		setValues(null);
		updateWarnings();
	}

	@Override
	public void addObserver(Observer l) {
		d_comm.addObserver(l);
	}

	@Override
	public void deleteObserver(Observer l) {
		d_comm.deleteObserver(l);
	}

	@Override
	public guiPanel getPanel() {
		return d_panel;
	}

	private guiPanel createPanel() {
		guiPanel panel = new guiPanel();
		panel.setLayout(new GridBagLayout());

		d_fldX = new guiIntField();
		d_fldY = new guiIntField();
		d_fldZ = new guiIntField();

		// Every text edit notifies observers through d_comm, so clients see count changes even
		// without a key release.
		d_fldX.getDocument().addDocumentListener(d_comm);
		d_fldY.getDocument().addDocumentListener(d_comm);
		d_fldZ.getDocument().addDocumentListener(d_comm);

		//--Row: X
		int row = 0;
		d_labX = new guiLabel( __("X Cells") + ":");
		d_labWarnRatioX = mkRatioWarningLabel();
		GridBagUtil.add(panel, d_labX, 	    0, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_fldX,      1, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_labWarnRatioX, 2, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);

		//--Row: Y
		row++;
		d_labY = new guiLabel( __("Y Cells") + ":");
		d_labWarnRatioY = mkRatioWarningLabel();
		GridBagUtil.add(panel, d_labY, 	    0, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_fldY,      1, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_labWarnRatioY, 2, row, 1, 1, 0, 0, 5, 12, 0, 0.0, 0.0, 17);

		//--Row: Z
		row++;
		d_labZ = new guiLabel( __("Z Cells") + ":");
		d_labWarnRatioZ = mkRatioWarningLabel();
		GridBagUtil.add(panel, d_labZ, 	    0, row, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_fldZ,      1, row, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);
		GridBagUtil.add(panel, d_labWarnRatioZ, 2, row, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);

		d_labCellSz = new guiLabel();
		d_labCellsForGrid = new guiLabel( __("Number of cells for %s: %d"));
		d_labTotalCells = new guiLabel( __("Total number of cells: %d"));

		//--Row: cell size
		++row;
		GridBagUtil.add(panel, d_labCellSz, 0, row, 6, 1, 0, 0, 12, 5, 0, 0.0, 0.0, 17);

		//--Row: #cells for grid
		++row;
		GridBagUtil.add(panel, d_labCellsForGrid, 0, row, 6, 1, 0, 0, 12, 5, 0, 0.0, 0.0, 17);

		//--Row: total #cells
		++row;
		GridBagUtil.add(panel, d_labTotalCells, 0, row, 6, 1, 0, 0, 12, 5, 0, 0.0, 0.0, 17);

		//--Warning row (only displayed if needed)
		++row;
		d_warningLabel = new MultiLineLabel( __("The number of cells is potentially inefficient. For maximum efficiency, "
												+ "the number should be factorable by 2, 3 and 5."));
		d_warningLabel.setColumns(40);
		d_warningLabel.setForeground(Color.blue);
		d_warningLabel.setVisible(false);
		GridBagUtil.add(panel, d_warningLabel, 0, row, 6, 1, 0, 0, 12, 12, 0, 0.0, 0.0, 17);

		GridBagUtil.addGlue(panel);

		// Hook up range checking and listeners.
		d_fldX.setValueRange((ValueRange) IntVR.above(1, true));
		d_fldY.setValueRange((ValueRange) IntVR.above(1, true));
		d_fldZ.setValueRange((ValueRange) IntVR.above(1, true));

		UpdateComponentsListener l = new UpdateComponentsListener();
		d_fldX.addKeyListener(l);
		d_fldY.addKeyListener(l);
		d_fldZ.addKeyListener(l);
		// The listener is also attached to the grid panel, so keys typed there (such as bound
		// edits) refresh the warnings as well.
		d_gp.addKeyListener(l);

		// Give all ratio warning labels the same preferred size.
		Dimension min = calcMinWarningLblSize(d_labWarnRatioX);
		d_labWarnRatioX.setPreferredSize(min);
		d_labWarnRatioY.setPreferredSize(min);
		// Every ratio label gets the width measured for the longest possible text, so the column
		// does not shift as values change while typing.
		d_labWarnRatioZ.setPreferredSize(min);

		return panel;
	}

	/** Updates all warnings in the GUI. */
	public void updateWarnings() {
		updateInefWarning();
		updateRatioWarnings();
		updateCellSz();
		updateTotalCells();
	}

	/** Allocates a cell-size ratio warning label. */
	private guiLabel mkRatioWarningLabel() {
		guiLabel label = new guiLabel( __("Cell Size Ratio: %r"));
		label.setIcon(ICON_NONE);
		label.setToolTipText( __("<html>Ratio of this cell dimention to the shortest.<br>For best results, use cubic cells (ratio of 1.0)."));
		return label;
	}

	/** Returns the number of cells in grid 'g'. */
	private static int countCells(Grid g) {
		// The cell count is the product of the division counts on the three axes.
		return g.getXDivisions().length * g.getYDivisions().length * g.getZDivisions().length;
	}

	/** Updates the 'total number of cells' label in the GUI. To display correct number, this method
	 * needs to know: (1) what model this grid is in, (2) the # of cells in other grids, (3) # of cells in this grid. This method
	 * is robust in that it does not depend on whether this grid has already been set in the model. */
	public void updateTotalCells()
	{
		// Sum up cells for other grids.
		long otherCells = 0L;
		for (Grid g : d_pyMod.getGridManager()) {
			// The grid being edited is skipped by identity, and its count comes from the fields
			// instead. This way the total is right whether or not the grid is already in the
			// model.
			if (d_currentGrid == g)
				continue;		// This is the current grid we're getting values for.
			otherCells += countCells(g);
		}

		// Compute the cell count for this grid.
		int divsX, divsY, divsZ;
		try{	divsX = Math.max(1, Integer.parseInt(d_fldX.getText()));	}	catch (Throwable t)	{ divsX = 1; }
		try{	divsY = Math.max(1, Integer.parseInt(d_fldY.getText()));	}	catch (Throwable t)	{ divsY = 1; }
		try{	divsZ = Math.max(1, Integer.parseInt(d_fldZ.getText()));	}	catch (Throwable t)	{ divsZ = 1; }
		// The product is taken in long so that large per-axis counts cannot overflow int. Text
		// that cannot be parsed, or a value below 1, counts as 1, so the label always shows a
		// number.
		long thisGridCells = (long) divsX * divsY * divsZ;

		// Compute total cells in model.
		long totalCells = otherCells + thisGridCells;

		// Display per-mesh and total number of cells.
		String str = String.format( __("Number of cells for mesh: %s"), FMT4.format(thisGridCells));
		d_labCellsForGrid.setText(str);
		// The model total is shown only when there is more than one grid; with a single grid it
		// would equal the per-mesh count.
		if (d_pyMod.getGridManager().size() > 1) {
			str = String.format( __("Total number of cells in model: %s"), FMT4.format(totalCells));	// With more than one grid, show the total # of cells for all grids.
			d_labTotalCells.setText(str);
		} else {
			d_labTotalCells.setText("");
		}
	}

	/** Updates the cell-size feedback in the GUI. */
	public void updateCellSz()
	{
		int divsX, divsY, divsZ;
		double sizeX, sizeY, sizeZ;
		try {
			divsX = Integer.parseInt(d_fldX.getText());
			divsY = Integer.parseInt(d_fldY.getText());
			divsZ = Integer.parseInt(d_fldZ.getText());
			if (divsX < 1 || divsY < 1 || divsZ < 1)	return;
			// Bounds come from the grid panel and may throw or be empty. In either case the
			// previous cell-size text is kept.
			sizeX = d_gp.tryGetMaxX() - d_gp.tryGetMinX();
			sizeY = d_gp.tryGetMaxY() - d_gp.tryGetMinY();
			sizeZ = d_gp.tryGetMaxZ() - d_gp.tryGetMinZ();
			if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
				return;

		} catch (Throwable t) {
			return;
		}
		// Each size is the extent divided by the cell count. For example, 10.0 over 20 divisions
		// gives cells of 0.50.
		sizeX /= divsX;		// Average cell size.
		sizeY /= divsY;
		sizeZ /= divsZ;
		String sz = FMT2.format(sizeX) + " x " + FMT2.format(sizeY) + " x " + FMT2.format(sizeZ);
		String s = String.format( __("Cell Size (%1$s): %2$s"), d_gp.getUnit().toString(), sz);
		d_labCellSz.setText(s);
	}

	/** Updates the ratio warning labels for X, Y, and Z cells. */
	public void updateRatioWarnings()
	{
		// All three labels are reset first, so unparsable counts, counts below 1 or empty bounds
		// leave blank labels rather than stale results.
		d_labWarnRatioX.setText("");
		d_labWarnRatioY.setText("");
		d_labWarnRatioZ.setText("");
		d_labWarnRatioX.setIcon(ICON_NONE);
		d_labWarnRatioY.setIcon(ICON_NONE);
		d_labWarnRatioZ.setIcon(ICON_NONE);
		// The foreground of the total-cells label serves as the normal text colour for the labels.
		d_labWarnRatioX.setForeground(d_labTotalCells.getForeground());
		d_labWarnRatioY.setForeground(d_labTotalCells.getForeground());
		d_labWarnRatioZ.setForeground(d_labTotalCells.getForeground());
		int divsX, divsY, divsZ;
		double sizeX, sizeY, sizeZ;
		try {
			divsX = Integer.parseInt(d_fldX.getText());
			divsY = Integer.parseInt(d_fldY.getText());
			divsZ = Integer.parseInt(d_fldZ.getText());
			if (divsX < 1 || divsY < 1 || divsZ < 1)	return;
			sizeX = d_gp.tryGetMaxX() - d_gp.tryGetMinX();
			sizeY = d_gp.tryGetMaxY() - d_gp.tryGetMinY();
			sizeZ = d_gp.tryGetMaxZ() - d_gp.tryGetMinZ();
			if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)	return;
		} catch (Throwable t) {
			return;
		}
		if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
			return;
		double szX = sizeX / divsX;		// Compute size of each cell.
		double szY = sizeY / divsY;
		double szZ = sizeZ / divsZ;
		double smallest = min(szX, szY, szZ);
		updateRatioWarning(d_labWarnRatioX, divsX, szX, smallest);
		updateRatioWarning(d_labWarnRatioY, divsY, szY, smallest);
		updateRatioWarning(d_labWarnRatioZ, divsZ, szZ, smallest);
	}

	/** Returns the size needed for the warning label (assume size computed for a string of with the largest possible numbers). */
	private static Dimension calcMinWarningLblSize(guiLabel label) {
		String str = label.getText();
		// Both values are large and the ratio is above 1.25, so the measured text includes the
		// suggested-cells suffix and is the widest the label will show.
		label.setText(getWarning(10000, 10000.));
		Dimension size = label.getPreferredSize();
		// The original text is put back so that measuring leaves the label as it was.
		label.setText(str);
		return size;
	}


	/** Returns the warning message for cell size ratios. The message depends on whether the ratio
	 * indicates a potential problem. */
	private static String getWarning(int suggested, double ratio)
	{
		// The ratio is always shown with two decimals. Suggested cells are appended only above
		// 1.25, the same threshold used for the doubtful icon.
		String str = __("Cell Size Ratio: %r").replaceFirst("%r", FMT2.format(ratio));
		if(ratio > 1.25) {		// Show suggested cells only for ratios above 1.25.
			String tmp = " " + __("(suggested cells: %s)");
			str += tmp.replaceFirst("%s", Integer.toString(suggested));
		}
		return str;
	}

	/** Updates the quality warnings for a specific dimension X, Y, or Z.
	 * @param lbl Label to be updated.
	 * @param divs Number of cell divisions along this axis.
	 * @param szDim Size along this axis (ignoring position).
	 * @param smallest smallest dimension. */
	private static void updateRatioWarning(guiLabel lbl, int divs, double szDim, double smallest)
	{
		// Each axis is compared with the smallest cell edge, so the ratio is always at least 1.0.
		// For example, an X cell of 1.0 against a smallest edge of 0.5 with 10 divisions gives a
		// ratio of 2.0 and 20 suggested cells, which halves the X cell to match.
		double ratio = szDim / smallest;
		lbl.setText(getWarning((int)(ratio * divs), ratio));	
		// The checks run from worst to best. A ratio of 2 or more is bad, above 1.25 is doubtful,
		// and anything else is good. Only the bad case recolours the text; the normal colour was
		// restored beforehand by updateRatioWarnings.
		if(ratio >= 2) {
			lbl.setIcon(ICON_BAD);
			lbl.setForeground(ORANGE_TEXT);
		} else if (ratio > 1.25){
			lbl.setIcon(ICON_MAYBE);
		} else {
			lbl.setIcon(ICON_GOOD);
		}
	}

	/** Updates the warning message for inefficient cell counts. */
	private void updateInefWarning() {
		try {
			// Only the Y and Z counts are tested here, so the X label colour is not changed. Text
			// that cannot be parsed leaves the previous colours and visibility as they are.
			int divsY = Integer.parseInt(d_fldY.getText());
			int divsZ = Integer.parseInt(d_fldZ.getText());
			boolean invY = !div235(divsY);
			boolean invZ = !div235(divsZ);

			Color colNorm = Color.BLACK;
			Color colIne = Color.BLUE;
			d_labY.setForeground(invY ? colIne : colNorm);
			d_labZ.setForeground(invZ ? colIne : colNorm);
			d_warningLabel.setVisible(invY || invZ);
		} catch (NumberFormatException e) { 
			; //Pass
		}
	}

	/**
	 * Taking the first value separately guarantees at least one value, so no starting sentinel is
	 * needed.
	 */
	private double min(double a, double ... list) {
		double min = a;
		for (double v : list) {
			min = Math.min( min, v);
		}
		return min;
	}

	// Defaults:
	public int getDefaultDivsX() { return 20; }
	public int getDefaultDivsY() { return 20; }
	public int getDefaultDivsZ() { return 6; }

	@Override
	public String getPanelName() { return  __("Uniform"); }

	/** If 'grid' is not null, updates UI to show values from grid 'grid'. If 'grid' is null, 
	 * updates the GUI to display default values. 
	 * @param grid Current grid (will be used to remove this grid from total cell count display). Can be null to display defaults. */
	@Override
	public void setValues(Grid grid)
	{
		// The grid is stored before updateWarnings runs, so updateTotalCells excludes it from the
		// other-grid sum.
		d_currentGrid = grid;
		if (grid != null) {
			d_fldX.setValue(grid.getXDivisions().length);
			d_fldY.setValue(grid.getYDivisions().length);
			d_fldZ.setValue(grid.getZDivisions().length);
		} else {
			d_fldX.setValue(getDefaultDivsX());
			d_fldY.setValue(getDefaultDivsY());
			d_fldZ.setValue(getDefaultDivsZ());
		}
		updateWarnings();
	}


	@Override
	public boolean validateData(boolean clearOnError, boolean silent) {
		// The checks short-circuit, so once one field fails, the later fields are not validated or
		// cleared.
		return	d_fldX.validateData(clearOnError, silent) && 
				d_fldY.validateData(clearOnError, silent) && 
				d_fldZ.validateData(clearOnError, silent);
	}

	/** Returns the number of cells along X: an integer value, always >= 1. */
	public int getNumX()	{	return d_fldX.getValue();	  } 
	public int getNumY()	{	return d_fldY.getValue();	  } 
	public int getNumZ()	{	return d_fldZ.getValue();	  } 

	@Override
	public Grid createGrid(UnitPoint3D p1, UnitPoint3D p2) {
		// Each count becomes the number of equal divisions between p1 and p2.
		return new Grid("Mesh", p1, p2, getNumX(), getNumY(), getNumZ());			
	}	

	/** Returns true if n is divisible by a combination of 2's, 3's, and 5's only. */
	public static boolean div235(int n)
	{
		// Values below 1 and the value 1 itself both return false. Factors of 2, 3 and 5 are
		// stripped recursively, for example 60 -> 30 -> 15 -> 5 -> true, while 14 -> 7 -> false.
		if (n < 1)
			return false;
		else if (n == 2 || n == 3 || n == 5)
			return true;
		else if (n % 2 == 0)
			return div235(n / 2);
		else if (n % 3 == 0)
			return div235(n / 3);
		else if (n % 5 == 0)
			return div235(n / 5);
		else
			return false;
	}

	/** Returns the next value less than or equal to x that is divisible by a combination 
	 * of 2's, 3's, and 5's only. */
	public static int getNextDiv235Down(int x)
	{
		// The loop stops above 1, so an input of 1 or less, or no match, returns -1.
		for (int i = x; i > 1; i--)
			if (div235(i))
				return i;
		return -1;
	}

	/** Returns the next value greater than or equal to x that is divisible by a combination 
	 * of 2's, 3's, and 5's only. */
	public static int getNextDiv235Up(int x)
	{
		// The loop returns -1 only if it reaches Integer.MAX_VALUE without finding a match.
		for (int i = x; i < Integer.MAX_VALUE; i++)
			if (div235(i))
				return i;
		return -1;
	}

	/** Returns true if all cells in the grid are of equal size along each axis. */
	public static boolean isGridRegular(Grid grid)
	{
		Unit lengthUnit = EltaBex.getApp().getUnitSystem().getLengthUnit();
		// Index 0 is read on every axis, so each axis needs at least one division. Cells are
		// compared for exact double equality in the current length unit.
		double firstDivX = grid.getXDivisions()[0].getValue(lengthUnit);
		double firstDivY = grid.getYDivisions()[0].getValue(lengthUnit);
		double firstDivZ = grid.getZDivisions()[0].getValue(lengthUnit);
		for (int i = 0; i < grid.getXDivisions().length; i++)
			if (grid.getXDivisions()[i].getValue(lengthUnit) != firstDivX)
				return false;
		for (int i = 0; i < grid.getYDivisions().length; i++)
			if (grid.getYDivisions()[i].getValue(lengthUnit) != firstDivY)
				return false;
		for (int i = 0; i < grid.getZDivisions().length; i++)
			if (grid.getZDivisions()[i].getValue(lengthUnit) != firstDivZ)
				return false;
		return true;
	}

	/** Changing the fields in this panel may affect important feedback in other parts of the user interface (e.g., cell size). */
	private class UpdateComponentsListener implements KeyListener, ItemListener {
		@Override
		public void keyPressed(KeyEvent e) {}

		@Override
		public void keyReleased(KeyEvent e) { updateWarnings(); }

		@Override
		public void keyTyped(KeyEvent e) { }

		@Override
		public void itemStateChanged(ItemEvent e) { updateWarnings(); }
	}	

	/** Not used for RegularGridCreator. */
	@Override
	public void calcCellSizes() { ; }
}
