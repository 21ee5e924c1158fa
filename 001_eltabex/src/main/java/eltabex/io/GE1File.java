/*
 * Exports every object of a model as flat polygons to a text file made of an appearance table
 * followed by a face list. writeFile first collects everything through getPolys, then writes the
 * two sections, each preceded by its count. getPolys explodes each object's display geometry,
 * gives each face an appearance index through getAppearance, and keeps triangles and quads as they
 * are while triangulating larger or holed polygons. Appearances are deduplicated by surface and
 * color, and the order in which they are first met sets the indices that face records refer to.
 */
package eltabex.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.texture.TextureInfo;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Triangle;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.theTimer;
import melvotra.util.theUtil;

public class GE1File
{
	/**
	 * Deduplication key: two appearances are equal when both their surfaces and their colors are
	 * equal, and hashCode combines the same two fields, so it agrees with equals.
	 */
	static private class Appearance
	{
		public final Surface d_surf;
		public final Color d_color;

		public Appearance(Surface surf, Color color)
		{
			d_surf = surf;
			d_color = color;
		}

		@Override public int hashCode() { return 35912251 + theUtil.hashCode(d_surf) + theUtil.hashCode(d_color); }

		@Override
		public boolean equals(Object o)
		{
			if(o==this) return true;
			if(!(o instanceof Appearance)) return false;
			Appearance app = (Appearance)o;
			return theUtil.equal(app.d_color, d_color) && theUtil.equal(app.d_surf, d_surf);
		}

		@Override
		public String toString()
		{
			// This text is written verbatim as the first line of each appearance entry; a missing
			// surface or color leaves its part empty, as in "Appearance[,r=255,g=0,b=0,a=255]".
			String name = (d_surf!=null) ? d_surf.getName() : "";
			String color = (d_color!=null) ? String.format("r=%d,g=%d,b=%d,a=%d", d_color.getRed(), d_color.getGreen(), d_color.getBlue(), d_color.getAlpha()) : "";
			return String.format("Appearance[%s,%s]", name, color);
		}
	}

	/**
	 * Pairs a polygon with its position in the appearance list.
	 */
	static private class PolyInfo
	{
		public final IPolygon poly;
		public final int appearanceIx;

		public PolyInfo(IPolygon poly, int appearanceIx)
		{
			this.poly = poly;
			this.appearanceIx = appearanceIx;
		}
	}

	static public boolean writeFile(String path, PyroMod mod) throws IOException
	{
		System.out.println("Writing GE1 File...");
		theTimer timer = new theTimer();

		List<PolyInfo> prints = new ArrayList<PolyInfo>();
		List<Appearance> apps = new ArrayList<Appearance>();
		// Both lists are filled before any output, so their sizes can be written ahead of each
		// section.
		getPolys(mod, apps, prints);

		System.out.println(String.format("   %d polys",       prints.size()));
		System.out.println(String.format("   %d appearances", apps.size()));

		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path)));

		out.println("[APPEARANCE]");
		out.println(apps.size());
		writeAppearances(out, apps);

		out.println("[FACES]");
		out.println(prints.size());
		writePrims(out, prints);

		out.close();

		System.out.println("GE1 Written in " + timer.curr()*1000. + " ms");

		return true;
	}

	static private void getPolys(PyroMod mod, List<Appearance> apps, List<PolyInfo> prints)
	{
		// LinkedHashMap keeps insertion order, so copying its keys at the end gives a list whose
		// positions equal the indices stored in it.
		Map<Appearance, Integer> appset = new LinkedHashMap<Appearance, Integer>();

		for(FDSObject obj : mod.getFDSObjectManager())
		{
			// Every object is cast to IGeomSrc; one that does not implement it throws
			// ClassCastException.
			IGeomSrc geomsrc = (IGeomSrc)obj;

			DisplayGeom dg = geomsrc.getDisplayGeom(null);
			IPropsSrc props = dg.props;
			List prims = GeomUtil.explode(dg.geom, new Class[] { IPrimitive.class });

			// iappobj also advances past skipped non-face primitives, so props are looked up by
			// position in the full exploded list.
			for(int iappobj=0;iappobj<prims.size();iappobj++)
			{
				IPrimitive prim = (IPrimitive)prims.get(iappobj);
				if(!(prim instanceof IFace))
					continue;

				IFace f = (IFace)prim;

				IPrimProps appprops = props.get(iappobj);
				int appix = getAppearance(appprops, appset);

				Iterable<IPolygon> flatsolids = eltabex.domain.GeomUtil.toPolys(f, 0.1, false);
				for(IPolygon fsolid : flatsolids)
				{
					// polygons with holes or more than four points are split into triangles
					if(fsolid.getNumLoops()>1 || fsolid.getNumPoints(0) > 4)
					{
						Mesh mesh = fsolid.triangulate(0.1);
						// indices holds three vertex positions per triangle and t advances inside
						// the body, so 6 indices yield two triangles.
						for(int t=0;t<mesh.indices.length;)
						{
							Point3d p0 = mesh.vertices[mesh.indices[t++]];
							Point3d p1 = mesh.vertices[mesh.indices[t++]];
							Point3d p2 = mesh.vertices[mesh.indices[t++]];

							IPolygon poly = new Triangle(p0, p1, p2);
							prints.add(new PolyInfo(poly, appix));
						}
					}
					else
					{
						prints.add(new PolyInfo(fsolid, appix));
					}
				}
			}
		}

		apps.addAll(appset.keySet());
	}

	static private void writeAppearances(PrintWriter out, Collection<Appearance> apps)
	{
		Unit lengthunit = SIUS.getInstance().getLengthUnit();
		float[] col = new float[4];
		int i = 0;
		// i counts from 0 in the same order as the face records' indices and is written as the
		// entry's first number.
		for(Iterator<Appearance> appit=apps.iterator();appit.hasNext();i++)
		{
			Appearance app = appit.next();

			Surface surf = app.d_surf;
			Color color = app.d_color;
			out.println(app.toString());

			TextureInfo tinfo = null;
			if(surf!=null)
				tinfo = surf.getTextureInfo();
			// Without a texture, width and height are written as 0 and the texture line is empty.
			double width = (tinfo!=null) ? tinfo.getWidth().getValue(lengthunit) : 0.;
			double height = (tinfo!=null) ? tinfo.getHeight().getValue(lengthunit) : 0.;
			String tid = (tinfo!=null) ? tinfo.getTexID() : "";

			// getColor returns null when the props have neither color nor material; such
			// appearances are written as opaque white.
			(color!=null ? color : Color.WHITE).getComponents(col);
			// getComponents fills RGBA in the range 0 to 1; alpha is added as a seventh value only
			// when it is below 1, so Color(255,0,0,128) writes 1, 0, 0 and then about 0.502.
			if(col[3] < 1f)
				out.printf(Locale.US, "%d %f %f %f %f, %f, %f\n", i, col[0], col[1], col[2], width, height, col[3]);
			else
				out.printf(Locale.US, "%d %f %f %f %f, %f\n", i, col[0], col[1], col[2], width, height);

			out.println(tid);
		}
	}

	static private void writePrims(PrintWriter out, List<PolyInfo> polys)
	{
		for(int iprim=0;iprim<polys.size();iprim++)
		{
			PolyInfo pinfo = polys.get(iprim);

			// Only the outer loop is read; a record is written only for polygons with 3 or 4
			// points.
			int numpoints = pinfo.poly.getNumPoints(0);
			if(numpoints==3)
			{
				Point3d pa = pinfo.poly.getPoint(0, 0);
				Point3d pb = pinfo.poly.getPoint(0, 1);
				Point3d pc = pinfo.poly.getPoint(0, 2);
				// Triangles use the quad layout with the third point repeated, so every record has
				// four points.
				writeQuad(out, pinfo.appearanceIx, pa, pb, pc, pc);
			}
			else if(numpoints==4)
			{
				Point3d pa = pinfo.poly.getPoint(0, 0);
				Point3d pb = pinfo.poly.getPoint(0, 1);
				Point3d pc = pinfo.poly.getPoint(0, 2);
				Point3d pd = pinfo.poly.getPoint(0, 3);
				writeQuad(out, pinfo.appearanceIx, pa, pb, pc, pd);
			}
		}
	}

	private static void writeQuad(PrintWriter out, int appix, Point3d p0, Point3d p1, Point3d p2, Point3d p3)
	{
		//points
		writePoint(out, p0);
		writePoint(out, p1);
		writePoint(out, p2);
		writePoint(out, p3);
		// The appearance index closes the record after the twelve coordinates on the same line.
		out.println(appix);
	}

	private static void writePoint(PrintWriter out, Point3d p)
	{
		// Coordinates are narrowed to float before printing.
		out.print((float)p.x);
		out.print(" ");
		out.print((float)p.y);
		out.print(" ");
		out.print((float)p.z);
		out.print(" ");
	}

	static private int getAppearance(IPrimProps appprops, Map<Appearance, Integer> apps)
	{
		Surface surf = (Surface)appprops.getMaterial();
		Appearance app = new Appearance(surf, getColor(appprops));
		Integer appix = apps.get(app);
		if(appix==null)
		{
			// A new appearance takes the map's size before insertion as its index, so indices run
			// 0, 1, 2 in first-seen order.
			appix = apps.size();
			apps.put(app, appix);
		}
		return appix.intValue();
	}

	static private Color getColor(IPrimProps appprops)
	{
		// An explicit color takes precedence; otherwise the v1 part of the material's diffuse
		// value is used.
		if(appprops.getColor() != null)
			return appprops.getColor();
		else if(appprops.getMaterial() != null)
			return appprops.getMaterial().getDiffuse().v1;
		else
			return null;
	}
}
