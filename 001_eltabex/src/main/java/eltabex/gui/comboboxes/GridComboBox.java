/*
 * Lists the grid list's grids and selects the first one.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.Grid;
import eltabex.domain.GridList;

public class GridComboBox extends PyroComboBox<Grid> {

	public GridComboBox(GridList gmgr) {
		super(gmgr, Grid.class);
	}

}
