/*
 * Supplies the wall-specific parts of the shared wall-object tool. It builds an obstruction on the
 * drawn wall geometry with one surface, and copies the colour and option flags from the new-wall
 * properties. The obstruction is added to the new-obstruction group under the "Add Wall" label.
 */
package eltabex.mv.tools;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;

import melvotra.geometry.objs.WallGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

/**
 * Adds a wall (Obstruction).
 * 
 */

public class NewWallTool extends ANewWallObjectTool<Obstruction> {
	public static final Icon ICON = guiUtil.loadEltaBexIcon("block16_2.gif");
	
	public NewWallTool(GeomDisplayMgr dispMgr, ModelView mv) {
		super(dispMgr, mv);
	}
	
	protected String getTaskDesc() {
		return Intl.__("Add Wall");
	}

	protected Task getAddTask(Obstruction obs) {
		return getMV().getNewObstructionGroup().taskAdd(obs);
	}

	protected Obstruction createUnalignedObject(WallGeom geomWall, FDSObjectProps props) {
		// create obstruction from the current props
		Obstruction obs = new Obstruction(Intl.__("Wall"), 
				geomWall, 
				new Surface [] { 
					props.getSurface() 
				});
		obs.setColors( props.getColor() );
		// Options 1 and 4 copy the thicken and permits-holes settings as they are, while option 2
		// gets the negation of the sawtooth setting, so a sawtooth wall has option 2 off.
		obs.setOptions(1, props.isThicken());
		obs.setOptions(2, !props.isSawtooth());
		obs.setOptions(4, props.permitsHoles());
	
		return obs;
	}

	protected int getEditOptions() {
		return 509;
	}

	protected IObjectFilter<Surface> getSurfFilter() {
		return Obstruction.getSurfaceFilter();
	}

	protected String getPropsDescription() {
		return Intl.__("New Wall Properties");
	}
}
