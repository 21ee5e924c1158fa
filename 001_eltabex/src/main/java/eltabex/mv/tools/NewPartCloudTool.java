/*
 * Defines a tool that turns one drawn axis-aligned box into a particle cloud and adds it with a
 * single task. createAlignedBlock builds the cloud from the box and the selected particle, then
 * runs updateAlignedBlock. That method sets the particle, insertion settings, static flag and
 * initial drop count from the shared new-floor property set, so later edits take the same path as
 * creation.
 */
package eltabex.mv.tools;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.PartCloud;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

public class NewPartCloudTool extends ANewAABoxObjectTool<PartCloud> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("partCloud16.gif");
	
	public NewPartCloudTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Particle Cloud");
	}

	@Override
	protected Task getAddTask(PartCloud newBlock) {
		return getMV().getNewObstructionGroup().taskAdd(newBlock);
	}

	@Override
	protected PartCloud createAlignedBlock(AABoxGeom geom, FDSObjectProps props) {
		// The particle is given to the constructor and then set again by updateAlignedBlock, so
		// the two values always match after creation.
		PartCloud newBlock = new PartCloud(Intl.__("Particle Cloud"), props.getParticle(), geom);
		updateAlignedBlock(newBlock, props);
		return newBlock;
	}

	@Override
	protected void updateAlignedBlock(PartCloud block, FDSObjectProps props) {
		block.setParticle(props.getParticle());
		block.setInsertion(props.getInsertion());
		block.setStatic(props.getIsStatic());
		// Sets the cloud's initial drop count from the property set.
		block.setInitDrops(props.getDropCount());
	}

	@Override
	protected int getEditOptions() {
		return 7692;
	}

	@Override
	protected FDSObjectProps getProps() {
		return getMV().getNewFloorProps();
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		// Answers true for every surface, since a particle cloud takes no surface choice from this
		// tool.
		return new IObjectFilter<Surface>(){

			@Override
			public boolean shouldFilter(Surface obj) {
				return true;
			}
			
		};
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Particle Cloud Properties");
	}

}
