/*
 * Converts an obstruction into FDS VERT and FACE records. The obstruction's display geometry is
 * exploded into primitives, and its faces become triangles whose corners are de-duplicated through
 * a shared vertex-index map. Every unique vertex is then written as a VERT record, followed by one
 * FACE record per triangle carrying its surface name and vertex numbers. Because the map keeps
 * insertion order, a vertex's map index plus one is its VERT position, which is the number each
 * FACE refers to. The static block registers both record layouts with FDS5Const when the class
 * loads, before any record is built.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.geom.IPyroDisplayProps;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Triangle;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.PropsBuilder;

public class GeomRenderer2 extends AFDS5Renderer
{
	private final PinConnectionRenderer d_pinRenderer;

	public GeomRenderer2(PinConnectionRenderer pinRenderer)
	{
		d_pinRenderer = pinRenderer;
	}

	////////////////////////////////////////////////////////////////
	// IFDS5Renderer implementation
	////////////////////////////////////////////////////////////////

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(IObstruction.class);
	}

	@Override protected boolean
	render(IFDSRecordRenderer rend, IPyroObject obj)
	{
		final IObstruction obstr = (IObstruction)obj;

		// Requests the geometry with holes cut out and a 0.1 approximation tolerance for both
		// faces and curves.
		DisplayGeom dg = obstr.getDisplayGeom(new IPyroDisplayProps()
		{
			public double getFaceError() { return 0.1; }
			public double getCurveError() { return 0.1; }
			@Override public boolean getCutHoles() { return true; }
		});

		// Insertion order matters: the VERT loop iterates this map, so vertices are written in
		// exactly the order their indices were handed out by indexOf. Equal points share one
		// index.
		LinkedHashMap<Point3d, Integer>	vertexIndices = new LinkedHashMap<Point3d, Integer>();
		// Holds three vertex indices per triangle.
		List<Integer> indices = new ArrayList<Integer>();	// 1-triangle per 3 indices
		PropsBuilder propsBuilder = new PropsBuilder();

		// Explode geom into triangles

		int primIx = 0;
		for (IPrimitive prim : GeomUtil.explodeToTypes(dg.geom, 7))
		{
			// The props index advances before the face check, so props stay paired with the
			// primitive at the same position even when non-face primitives are skipped.
			IPrimProps props = dg.props.get(primIx++);
			if (!(prim instanceof IFace))
				continue;

			IFace face = (IFace)prim;

			if (face instanceof Triangle)
			{
				Triangle trg = (Triangle)prim;

				indices.add(indexOf(vertexIndices, trg.p1));
				indices.add(indexOf(vertexIndices, trg.p2));
				indices.add(indexOf(vertexIndices, trg.p3));
				// Records one props entry for this single triangle, keeping props indexed by
				// triangle number.
				propsBuilder.add(props);
			}
			else
			{
				// mesh.indices holds three entries per triangle, so a face triangulated into 2
				// triangles yields 6 indices and gets its props recorded 2 times.
				Mesh mesh = face.triangulate(0.1);

				for (int i = 0; i < mesh.indices.length; i++)
					indices.add(indexOf(vertexIndices, mesh.vertices[mesh.indices[i]]));
				propsBuilder.add(props, mesh.indices.length / 3);
			}
		}

		IPropsSrc propsSrc = propsBuilder.finalizeProps();

		// Render mesh

		if (indices.isEmpty())	// nothing to render...
			return false;

		for (Point3d vt : vertexIndices.keySet())
		{
			FDSRenderRecord vert = FDS5Const.newRenderRecord(VERT);
			vert.setValue(VERT_X, new FDSArray(vt.x, vt.y, vt.z));
			rend.render(vert, obstr);
		}
		
		// i advances by three inside the N value, because the three i++ are evaluated left to
		// right; i / 3 is read first and gives the triangle number. At i = 6, triangle 2's props
		// are used, indices 6, 7 and 8 are written, and i becomes 9.
		for (int i = 0; i < indices.size(); )
		{
			FDSRenderRecord face = FDS5Const.newRenderRecord(FACE);
			IPrimProps props = propsSrc.get(i / 3);
			// Each triangle's material is expected to be a Surface, whose name fills SURF_ID.
			Surface surface = (Surface)props.getMaterial();
			face.setValue(FACE_SURF_ID, surface.getName());
			// Map indices start at 0 and VERT numbering starts at 1, so the first vertex written
			// is referenced as 1.
			face.setValue(FACE_N, new FDSArray((indices.get(i++) + 1),
												(indices.get(i++) + 1),
												(indices.get(i++) + 1)));
			rend.render(face, obstr);
		}
		
		return true;
	}

	////////////////////////////////////////////////////////////////
	// Internal implementation
	////////////////////////////////////////////////////////////////

	private static int indexOf(Map<Point3d, Integer> map, Point3d vert)
	{
		// Returns the index already assigned to an equal point, or assigns the next free one,
		// which is the current map size. Three distinct points get 0, 1 and 2, and a repeat of the
		// first returns 0 again.
		Integer ix = map.get(vert);
		if (ix == null)
		{
			ix = map.size();
			map.put(vert, ix);
		}
		
		return ix;
	}

	////////////////////////////////////////////////////////////////
	// Const block
	////////////////////////////////////////////////////////////////

	////////
	//	FACE record, VERT record, illustrated:
	//
	//	/---------------------------------------------------------\
	//	!	FACE ! SURF_ID | N, (N) = 3											!
	//	!----------------------------------------------------------
	//	!	VERT ! X (3)						 													!
	//	\---------------------------------------------------------/
	//
	////////

	//////// Record types

	public static final String FACE = "FACE";
	public static final String VERT = "VERT";

	//////// Fields

	public static final String FACE_N = "N";
	public static final String FACE_SURF_ID = "SURF_ID";
	public static final String VERT_X = "X";

	//////// Static initialization

	static
	{
		// FACE record

		FDSRecordSpec spec = new FDSRecordSpec(FACE);
		// FACE holds a SURF_ID string and N, an array of exactly 3 integers that default to -1.
		spec.addField(new FDSRecordSpec.StringFld(FACE_SURF_ID, null));
		spec.addField(new FDSRecordSpec.ArrayFld<Integer>(FACE_N, new FDSRecordSpec.IntFld(null, -1), 3));
		FDS5Const.addSpec(spec);

		// VERT record

		spec = new FDSRecordSpec(VERT);
		// VERT holds X, an array of 3 doubles that default to 0.0.
		spec.addField(new FDSRecordSpec.ArrayFld<Double>(VERT_X, new FDSRecordSpec.DoubleFld(null, 0.0), 3));
		FDS5Const.addSpec(spec);
	}
}
