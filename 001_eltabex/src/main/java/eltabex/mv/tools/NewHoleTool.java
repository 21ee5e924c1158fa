/*
 * Defines a tool that turns one drawn axis-aligned box into a single hole and adds it with its own
 * task. The base tool supplies the finished AABoxGeom, and createAlignedBlock wraps it. It reads
 * properties from the model view's new-floor property set, which the obstruction, init-region and
 * particle-cloud tools share, so a property changed in one of these tools also applies in the
 * others.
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

import melvotra.geometry.objs.AABoxGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

public class NewHoleTool extends ANewAABoxObjectTool<Hole> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("floor_hole.png");

	public NewHoleTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Hole");
	}

	@Override
	protected Task getAddTask(Hole newBlock) {
		// Adds exactly one hole per task, unlike the grid tool, which adds a whole collection.
		return getMV().getNewObstructionGroup().taskAdd(newBlock);
	}

	@Override
	protected Hole createAlignedBlock(AABoxGeom geom, FDSObjectProps props) {
		Hole newBlock = new Hole(Intl.__("Hole"), geom);
		updateAlignedBlock(newBlock, props);
		return newBlock;
	}

	/**
	 * Colour is the only property applied, both when the hole is created and when it is edited
	 * later.
	 */
	@Override
	protected void updateAlignedBlock(Hole block, FDSObjectProps props) {
		block.setColors(props.getColor());
	}

	@Override
	protected int getEditOptions() {
		return 44;
	}

	@Override
	protected FDSObjectProps getProps() {
		return getMV().getNewFloorProps();
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		// Gives the same answer for every surface, so surface choice does not affect holes.
		return new IObjectFilter<Surface>(){

			@Override
			public boolean shouldFilter(Surface obj) {
				return true;
			}
			
		};
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Hole Properties");
	}
}
