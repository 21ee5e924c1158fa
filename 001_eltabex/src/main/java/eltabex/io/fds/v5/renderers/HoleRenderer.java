/*
 * Builds an FDS HOLE record for each hole object. Both template overloads funnel into the public
 * renderBlock. The rasterized path takes one colour per face from the face props, and the direct
 * path uses the hole's own geometry and colours. The HOLE record gets the comment, bounding-box
 * XB, evacuation and colour fields. The record is then passed to the shared pin-connection
 * renderer, which also renders the hole's connections.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;

public class HoleRenderer extends AFDSObjRenderer<IHole>
{
	private final PinConnectionRenderer d_pinConns;

	////

	public
	HoleRenderer(FDSRasterization raster, PinConnectionRenderer pinConns)
	{
		super(raster);
		d_pinConns = pinConns;
	}

	////////////////////////////////////////////////////////////////
	// IFDS5Renderer impl
	////////////////////////////////////////////////////////////////

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(IHole.class);
	}
	
	////////////////////////////////////////////////////////////////
	// AFDSObjRenderer template methods
	////////////////////////////////////////////////////////////////

	@Override protected boolean
	renderBlock(IFDSRecordRenderer rend, AABoxGeom box, IHole hole, FaceProps[] faceProps)
	{
		// Colours are copied in the same order as faceProps, one per face.
		Color[] colors = new Color[faceProps.length];

		for (int i = 0; i < faceProps.length; i++)
			colors[i] = faceProps[i].color;
		
		return renderBlock(rend, box, hole, colors);
	}

	@Override protected boolean
	renderBlock(IFDSRecordRenderer rend, IHole hole)
	{
		// Used when the hole is not rasterized; its own geometry and colours are used unchanged.
		return renderBlock(rend, hole.getGeom(), hole, hole.getColors());
	}

	////////////////////////////////////////////////////////////////
	// Internal implementation
	////////////////////////////////////////////////////////////////

	public boolean
	renderBlock(IFDSRecordRenderer rend, IGeom geom, IHole hole, Color[] colors)
	{
		FDSRenderRecord holeRec = FDS5Const.newRenderRecord("HOLE");

		holeRec.setComment(hole.getName());
		// Only the bounding box is written, so any geometry is emitted as the axis-aligned box
		// that encloses it.
		renderAABox(holeRec, "XB", geom.getBoundingBox(new AABox()));
		renderEvac(holeRec, "EVACUATION", "MESH_ID", hole.getEvac());
		// Only the first colour is written, so the array needs at least one entry; visibility
		// decides whether colour fields are set.
		renderColor(holeRec, hole.isVisible(), colors[0], "RGB", "COLOR", "TRANSPARENCY");

		// Registers this record with the pin renderer, naming CTRL_ID and DEVC_ID as the fields
		// available for the hole's input pin.
		d_pinConns.markForInputRetrieval(hole.getInputPin(), holeRec, "CTRL_ID", "DEVC_ID");
		d_pinConns.renderConnections(rend, hole);

		return true;
	}
}
