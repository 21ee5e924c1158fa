/*
 * Defines a tool that turns one drawn axis-aligned box into a single obstruction and adds it with
 * its own task. The box geometry comes from the base tool. createAlignedBlock and later property
 * edits both pass through updateAlignedBlock, which applies the chosen surface, colour and three
 * option flags. Properties come from the shared new-floor set, while the surface list is limited
 * by the Obstruction class's own filter.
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

import melvotra.geometry.objs.AABoxGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

public class NewObstructionTool extends ANewAABoxObjectTool<Obstruction> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("floor16.png");

	public NewObstructionTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Block");
	}

	@Override
	protected Task getAddTask(Obstruction newBlock) {
		return getMV().getNewObstructionGroup().taskAdd(newBlock);
	}

	@Override
	protected Obstruction createAlignedBlock(AABoxGeom geom, FDSObjectProps props) {
		// The surface passed here is replaced right away by updateAlignedBlock, which makes the
		// update method the one place that decides the surface.
		Obstruction newBlock = new Obstruction(Intl.__("Obstruction"), geom, new Surface[] {props.getSurface()});
		updateAlignedBlock(newBlock, props);
		return newBlock;
	}

	@Override
	protected void updateAlignedBlock(Obstruction block, FDSObjectProps props) {
		// Builds a new one-element array on every update, so the obstruction never shares its
		// surface array with the property set.
		block.setSurfaces(new Surface[] {props.getSurface()});
		block.setColors(props.getColor());
		block.setOptions(1, props.isThicken());
		// Stored inverted: a true sawtooth property clears this option.
		block.setOptions(2, !props.isSawtooth());
		block.setOptions(4, props.permitsHoles());
	}

	@Override
	protected int getEditOptions() {
		return 508;
	}

	@Override
	protected FDSObjectProps getProps() {
		return getMV().getNewFloorProps();
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		return Obstruction.getSurfaceFilter();
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Obstruction Properties");
	}
}
