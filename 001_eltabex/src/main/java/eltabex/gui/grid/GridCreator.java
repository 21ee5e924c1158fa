/*
 * Contract for one mesh-creation algorithm. An implementation supplies its input panel and name,
 * computes cell sizes, builds a Grid between two corner points, validates its inputs, loads values
 * from an existing Grid, and notifies registered observers.
 */
package eltabex.gui.grid;

import java.util.Observer;

import eltabex.domain.Grid;

import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

public interface GridCreator 
{
	// the grid creation algorithms
	public static final int REGULAR = 0;
	public static final int NON_REGULAR = 1;

	// number of algorithms
	public static final int NUM_CREATORS = 2;
	
	public guiPanel getPanel();
	public String getPanelName();

	/** Calculates the cell sizes */
	public void calcCellSizes();
	public Grid createGrid(UnitPoint3D min, UnitPoint3D max);

	public boolean validateData(boolean warnErrors, boolean silent);
	public void setValues(Grid grid);
	
	public void addObserver(Observer o);
	public void deleteObserver(Observer o);
}
