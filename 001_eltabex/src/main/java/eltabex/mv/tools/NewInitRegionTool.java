/*
 * Defines a tool that turns one drawn axis-aligned box into an initial-conditions region and adds
 * it with a single task. The region's physical state comes from the template region held in the
 * shared new-floor property set. createAlignedBlock and later edits both run through
 * updateAlignedBlock, which copies density, extra species and temperature from that template.
 */
package eltabex.mv.tools;

import java.util.IdentityHashMap;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.InitRegion;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

public class NewInitRegionTool extends ANewAABoxObjectTool<InitRegion> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("init16.png");

	public NewInitRegionTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Init Region");
	}

	@Override
	protected Task getAddTask(InitRegion newBlock) {
		return getMV().getNewObstructionGroup().taskAdd(newBlock);
	}

	@Override
	protected InitRegion createAlignedBlock(AABoxGeom geom, FDSObjectProps props) {
		InitRegion newBlock = new InitRegion(Intl.__("Init Region"), geom);
		updateAlignedBlock(newBlock, props);
		return newBlock;
	}

	/**
	 * Requires props.getInitTemplate() to return a region; a null template would fail on the first
	 * getter.
	 */
	@Override
	protected void updateAlignedBlock(InitRegion region, FDSObjectProps props) {
		InitRegion template = props.getInitTemplate();
		region.setDensity(template.getDensity());
		// Wraps the species map in a new IdentityHashMap, so adding or removing entries on the
		// region leaves the template's map unchanged. The species keys and values themselves stay
		// the same shared objects, and keys are compared by identity rather than by equals.
		region.setExtraSpecies(new IdentityHashMap<>(template.getExtraSpecies()));
		region.setTemperature(template.getTemperature());
	}

	@Override
	protected int getEditOptions() {
		return 8204;
	}

	@Override
	protected FDSObjectProps getProps() {
		// Shares the new-floor property set with the hole, obstruction and particle-cloud tools.
		return getMV().getNewFloorProps();
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		return new IObjectFilter<Surface>(){

			@Override
			public boolean shouldFilter(Surface obj) {
				return true;
			}
			
		};
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Init Region Properties");
	}
}
