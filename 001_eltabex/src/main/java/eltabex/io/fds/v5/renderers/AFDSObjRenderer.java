/*
 * Renders FDSObject geometry as blocks, sending objects through rasterization when the rasterizer
 * asks for it. If the rasterization options merge identical objects, the whole collection goes
 * through renderMerged. There, objects that need no rasterization are rendered whole, and the rest
 * are rasterized together. Otherwise the base loop rasterizes each object on its own. Subclasses
 * supply both renderBlock forms: one for a whole object and one for a single box with its face
 * properties.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.IFDSRecordRenderer;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.util.Pair;

public abstract class AFDSObjRenderer < T extends FDSObject > extends AFDS5Renderer {
	private final FDSRasterization d_raster;

	public AFDSObjRenderer(FDSRasterization i_raster) {
		d_raster = i_raster;
	}

	// -------------------------------------------------------------------------------------------
	// IFDS5Renderer

	@Override
	public boolean render(IFDSRecordRenderer i_renderer, Collection<? extends IPyroObject> i_objs) {
		boolean anyRendered = false;
		// The merged path does not use the base loop, so doneRendering is not called on it.
		if (d_raster.getRastOptions().mergeIdentical)
			anyRendered = renderMerged(i_renderer, i_objs);
		else
			anyRendered = super.render(i_renderer, i_objs);
		return anyRendered;
	}

	// -------------------------------------------------------------------------------------------

	protected abstract boolean renderBlock(IFDSRecordRenderer i_renderer, T i_obj);

	protected abstract boolean renderBlock(
			IFDSRecordRenderer i_renderer,
			AABoxGeom i_block,
			T i_srcObj,
			FaceProps[] i_props);

	// -------------------------------------------------------------------------------------------

	private boolean renderMerged(IFDSRecordRenderer i_renderer, Collection<? extends IPyroObject> i_objs) {
		boolean anyRendered = false;

		List<FDSObject> rastList = new ArrayList<>();

		for (IPyroObject objBase : i_objs) {
			// Every object in the collection is cast to FDSObject here and to T below.
			FDSObject obj = (FDSObject) objBase;
			obj.getGeom();
			if (!d_raster.shouldRasterize(obj))
				anyRendered |= renderBlock(i_renderer, (T) obj);
			else
				rastList.add(obj);
		}

		// One rasterization result may merge several source objects; the first source is passed to
		// renderBlock for every box it produced.
		for (FDSObjectRasterization objRast : d_raster.rasterize(rastList)) {
			FDSObject firstObj = objRast.sources.get(0);
			for (Pair<IGeom, FaceProps[]> rastGeom : objRast.geoms)
				anyRendered |= renderBlock(
					i_renderer,
					toBlock(rastGeom.v1),
					(T) firstObj,
					rastGeom.v2);
		}
		return anyRendered;
	}

	@Override
	protected boolean render(IFDSRecordRenderer i_renderer, IPyroObject i_objBase) {
		T obj = (T) i_objBase;
		obj.getGeom();
		// Objects that need no rasterization are rendered whole; otherwise each rasterized piece
		// becomes its own block.
		if (!d_raster.shouldRasterize(obj))
			return renderBlock(i_renderer, obj);
		else {
			boolean anyRendered = false;
			for (Pair<IGeom, FaceProps[]> rastGeom : d_raster.rasterize(obj).geoms)
				anyRendered |= renderBlock(
					i_renderer,
					toBlock(rastGeom.v1),
					obj,
					rastGeom.v2);
			return anyRendered;
		}
	}

	protected static AABoxGeom toBlock(IGeom i_isoSet) {
		// Box geometry passes through unchanged; any other shape is replaced by its bounding box,
		// so detail inside the box is lost.
		if (i_isoSet instanceof AABoxGeom)
			return (AABoxGeom) i_isoSet;
		AABox bbox = i_isoSet.getBoundingBox(new AABox());
		return new AABoxGeom(bbox.getMin(), bbox.getMax(), 0);
	}
}
