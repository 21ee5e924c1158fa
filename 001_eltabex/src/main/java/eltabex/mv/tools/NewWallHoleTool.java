/*
 * Supplies the hole-specific parts of the shared wall-object tool: the undo label, a hole built on
 * the drawn wall geometry and coloured from the properties, the task that adds it to the
 * new-obstruction group, and the properties panel settings.
 */
package eltabex.mv.tools;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Hole;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;

import melvotra.geometry.objs.WallGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

/**
 * Adds a hole 
 * 
 */
public class NewWallHoleTool extends ANewWallObjectTool<Hole> {
	public static final Icon ICON = guiUtil.loadEltaBexIcon("wall_hole16.png");
	
	public NewWallHoleTool(GeomDisplayMgr dispMgr, ModelView mv) {
		super(dispMgr, mv);
	}

	protected String getTaskDesc() {
		return Intl.__("Add Hole");
	}

	protected Task getAddTask(Hole hole) {
		return getMV().getNewObstructionGroup().taskAdd(hole);
	}

	/**
	 * Only the colour is taken from the properties; no surface is passed to the hole.
	 */
	protected Hole createUnalignedObject(WallGeom geomWall, FDSObjectProps props) {
		Hole hole = new Hole(Intl.__("Wall Hole"), geomWall);
		hole.setColors( props.getColor() );
		
		return hole;
	}
	
	protected int getEditOptions() {
		return 45;
	}
	
	protected IObjectFilter<Surface> getSurfFilter() {
		// Answers true for every surface it is given, without looking at the surface.
		return new IObjectFilter<Surface>() {
			public boolean shouldFilter(Surface surf) {
				return true;
			}
		};
	}

	protected String getPropsDescription() {
		return Intl.__("New Wall Hole Properties");
	}	
}
