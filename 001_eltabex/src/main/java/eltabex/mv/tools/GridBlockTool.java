/*
 * Defines a grid-aligned drawing tool that makes obstructions from pairs of corner points and adds
 * them to the model as one undoable batch. The base tool supplies the corners and the property
 * set. createAlignedObject builds each box and passes it through updateAlignedObject, so new and
 * re-edited blocks get the same surface, colour and option flags. getAddTask then wraps the whole
 * collection in a single task on the model view's new-obstruction group.
 */
package eltabex.mv.tools;

import java.util.Collection;

import javax.swing.Icon;
import javax.vecmath.Point3d;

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

public class GridBlockTool extends AGridAlignedObjectTool<Obstruction> {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("cube16.png");

	public GridBlockTool(GeomDisplayMgr drawManager, ModelView mv) {
		super(drawManager, mv);
	}

	@Override
	protected String getTaskDesc() {
		return Intl.__("Add Blocks");
	}

	@Override
	protected Task getAddTask(Collection<Obstruction> newBlocks) {
		// One task adds every block in the collection, so a single drag that yields many blocks
		// becomes one task entry.
		return getMV().getNewObstructionGroup().taskAddAll(newBlocks);
	}

	@Override
	protected Obstruction createAlignedObject(Point3d corner1, Point3d corner2, FDSObjectProps props) {
		// The surface goes into the constructor and is set again by updateAlignedObject, so the
		// one update path decides the final state.
		Obstruction newBlock = new Obstruction(Intl.__("Obstruction"), 
				new AABoxGeom(corner1, corner2, 0), new Surface[] {props.getSurface()});
		updateAlignedObject(newBlock, props);
		return newBlock;
	}

	@Override
	protected void updateAlignedObject(Obstruction object, FDSObjectProps props) {
		object.setSurfaces(new Surface[] {props.getSurface()});
		object.setColors(props.getColor());
		object.setOptions(1, props.isThicken());
		// The option is stored as the inverse of the sawtooth property.
		object.setOptions(2, !props.isSawtooth());
		object.setOptions(4, props.permitsHoles());
	}

	@Override
	protected int getEditOptions() {
		return 509;
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		return Obstruction.getSurfaceFilter();
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Block Properties");
	}
}
