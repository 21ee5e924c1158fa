/*
 * Defines a grid-aligned drawing tool that makes holes from pairs of corner points and adds them,
 * as one task, to the same new-obstruction group that blocks use. Colour is the only property a
 * hole takes from the shared property set. The surface filter answers true for every surface, so
 * the surface choice does not depend on which surface is offered.
 */
package eltabex.mv.tools;

import java.util.Collection;

import javax.swing.Icon;
import javax.vecmath.Point3d;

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

public class GridHoleTool extends AGridAlignedObjectTool<Hole> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("hole16.gif");
	
	public GridHoleTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Holes");
	}

	@Override
	protected Task getAddTask(Collection<Hole> newBlocks) {
		// The parameter name is shared with the block tool, but the items added here are holes.
		return getMV().getNewObstructionGroup().taskAddAll(newBlocks);
	}

	@Override
	protected Hole createAlignedObject(Point3d corner1, Point3d corner2, FDSObjectProps props) {
		Hole newHole = new Hole(Intl.__("Hole"), 
				new AABoxGeom(corner1, corner2, 0));
		// The update path sets only the colour, so a hole's geometry is fixed when the hole is
		// built.
		updateAlignedObject(newHole, props);
		return newHole;
	}

	@Override
	protected void updateAlignedObject(Hole object, FDSObjectProps props) {
		object.setColors(props.getColor());
	}

	@Override
	protected int getEditOptions() {
		return 45;
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		// Returns true for any surface, including null, so its answer never depends on the surface
		// passed in.
		return new IObjectFilter<Surface>(){

			@Override
			public boolean shouldFilter(Surface obj) {
				return true;
			}
			
		};
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Block Hole Properties");
	}
}
