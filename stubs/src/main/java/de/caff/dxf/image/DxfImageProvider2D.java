/*
 * Stand-in for the DXF library's de.caff.dxf.image.DxfImageProvider2D, used by eltabex.dxf.ImageUtil
 * and eltabex.mv.ModelView: reads a DXF file and paints the
 * outlines of its model space entities, seen from above (x to the right, y up), scaled to fill an
 * image. Inserted blocks are painted through their transformations; entity types other than
 * LINE, POLYLINE, LWPOLYLINE, CIRCLE, ARC, ELLIPSE, 3DFACE, SOLID, TRACE and INSERT are skipped.
 */
package de.caff.dxf.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import de.caff.dxf.file.DxfARC;
import de.caff.dxf.file.DxfBLOCK;
import de.caff.dxf.file.DxfCIRCLE;
import de.caff.dxf.file.DxfColors;
import de.caff.dxf.file.DxfELLIPSE;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfException;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.file.DxfINSERT;
import de.caff.dxf.file.DxfLINE;
import de.caff.dxf.file.DxfLWPOLYLINE;
import de.caff.dxf.file.DxfPOLYLINE;
import de.caff.dxf.file.Dxf3DFACE;
import de.caff.dxf.file.DxfSOLID;
import de.caff.dxf.file.DxfTRACE;
import de.caff.dxf.file.DxfVERTEX;
import de.caff.trafo.Point3D;

public class DxfImageProvider2D {
	private final List<Shape> d_shapes = new ArrayList<Shape>();
	private final List<Color> d_colors = new ArrayList<Color>();
	private final Rectangle2D d_bounds;

	public DxfImageProvider2D(String path) throws DxfException {
		DxfFile df = new DxfFile(path);
		collect(df, df.getEntities().getModelSpaceEntitySet(), new AffineTransform(), 7);
		Rectangle2D b = null;
		for (Shape s : d_shapes) {
			Rectangle2D sb = s.getBounds2D();
			if (b == null)
				b = sb;
			else
				b.add(sb);
		}
		d_bounds = b == null ? new Rectangle2D.Double() : b;
	}

	/** @return the bounds of the drawing in drawing units */
	public Rectangle2D getBounds() {
		return (Rectangle2D)d_bounds.clone();
	}

	/**
	 * Paints the drawing onto a w x h area, fitted to it with its proportions kept: the extent is
	 * mapped onto the pixels 0 to w-1 and 0 to h-1, so that its far edges stay in the area.
	 */
	public void paint(Graphics2D g, int w, int h, Color background) {
		g.setColor(background);
		g.fillRect(0, 0, w, h);
		if (d_bounds.getWidth() <= 0 && d_bounds.getHeight() <= 0)
			return;
		double scale = Math.min((w - 1) / Math.max(d_bounds.getWidth(), 1e-12), (h - 1) / Math.max(d_bounds.getHeight(), 1e-12));
		AffineTransform at = new AffineTransform();
		at.translate(0, h - 1);
		at.scale(scale, -scale);
		at.translate(-d_bounds.getMinX(), -d_bounds.getMinY());
		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < d_shapes.size(); i++) {
			g.setColor(d_colors.get(i));
			g.draw(at.createTransformedShape(d_shapes.get(i)));
		}
	}

	private void collect(DxfFile df, DxfEntitySet set, AffineTransform at, int blockColor) {
		for (DxfEntity e : set.getEntities()) {
			int c = Math.abs(e.getColor() == 256 ? e.getLayer().getColor() : e.getColor() == 0 ? blockColor : e.getColor());
			if (e instanceof DxfINSERT) {
				DxfINSERT ins = (DxfINSERT)e;
				for (DxfEntity b : ins.getSubEntities(df).getEntities()) {
					Point3D bp = ((DxfBLOCK)b).getBasePoint();
					for (int r = 0; r < ins.getRows(); r++)
						for (int col = 0; col < ins.getColumns(); col++) {
							AffineTransform t = new AffineTransform(at);
							Point3D ip = ins.getInsertPoint();
							t.translate(ip.x, ip.y);
							t.rotate(ins.getRotation());
							t.translate(col * ins.getColumnDistance(), r * ins.getRowDistance());
							t.scale(ins.getScaleX(), ins.getScaleY());
							t.translate(-bp.x, -bp.y);
							collect(df, ((DxfBLOCK)b).getEntities(), t, c);
						}
				}
				continue;
			}
			Shape s = shape(e);
			if (s != null) {
				d_shapes.add(at.createTransformedShape(s));
				d_colors.add(new Color(DxfColors.red[c], DxfColors.green[c], DxfColors.blue[c]));
			}
		}
	}

	private static Shape shape(DxfEntity e) {
		if (e instanceof DxfLINE) {
			Point3D a = ((DxfLINE)e).getStartPoint(), b = ((DxfLINE)e).getEndPoint();
			return new Line2D.Double(a.x, a.y, b.x, b.y);
		} else if (e instanceof DxfARC) {
			DxfARC a = (DxfARC)e;
			double r = a.getRadius();
			double sa = Math.toDegrees(a.getStartAngle()), ea = Math.toDegrees(a.getEndAngle());
			double ext = ea - sa;
			if (ext <= 0)
				ext += 360;
			// y points up in the drawing, so angles are counted the other way round in Arc2D
			return new Arc2D.Double(a.getCenter().x - r, a.getCenter().y - r, 2 * r, 2 * r, -sa, -ext, Arc2D.OPEN);
		} else if (e instanceof DxfCIRCLE) {
			DxfCIRCLE a = (DxfCIRCLE)e;
			double r = a.getRadius();
			return new Ellipse2D.Double(a.getCenter().x - r, a.getCenter().y - r, 2 * r, 2 * r);
		} else if (e instanceof DxfELLIPSE) {
			DxfELLIPSE el = (DxfELLIPSE)e;
			double a = el.getAxisDir().length(), b = a * el.getAspectRatio();
			AffineTransform t = AffineTransform.getTranslateInstance(el.getCenter().x, el.getCenter().y);
			t.rotate(Math.atan2(el.getAxisDir().y, el.getAxisDir().x));
			return t.createTransformedShape(new Ellipse2D.Double(-a, -b, 2 * a, 2 * b));
		} else if (e instanceof DxfLWPOLYLINE) {
			Path2D p = new Path2D.Double();
			for (DxfLWPOLYLINE.LwVertex v : ((DxfLWPOLYLINE)e).getVertices()) {
				if (p.getCurrentPoint() == null)
					p.moveTo(v.getX(), v.getY());
				else
					p.lineTo(v.getX(), v.getY());
			}
			if ((((DxfLWPOLYLINE)e).getType() & 1) != 0 && p.getCurrentPoint() != null)
				p.closePath();
			return p;
		} else if (e instanceof DxfPOLYLINE) {
			Path2D p = new Path2D.Double();
			for (DxfEntity v : ((DxfPOLYLINE)e).getVertices().getEntities()) {
				if ((((DxfVERTEX)v).getType() & 128) != 0 && (((DxfVERTEX)v).getType() & 64) == 0)
					continue;
				Point3D pos = ((DxfVERTEX)v).getPosition();
				if (p.getCurrentPoint() == null)
					p.moveTo(pos.x, pos.y);
				else
					p.lineTo(pos.x, pos.y);
			}
			if ((((DxfPOLYLINE)e).getType() & 1) != 0 && p.getCurrentPoint() != null)
				p.closePath();
			return p;
		} else if (e instanceof Dxf3DFACE || e instanceof DxfSOLID || e instanceof DxfTRACE) {
			Point3D[] c = e instanceof Dxf3DFACE ? ((Dxf3DFACE)e).getCorners()
				: e instanceof DxfSOLID ? ((DxfSOLID)e).getCorners() : ((DxfTRACE)e).getCorners();
			Path2D p = new Path2D.Double();
			// SOLID and TRACE corners 3 and 4 are in the order of a "Z", 3DFACE corners go round
			int[] order = e instanceof Dxf3DFACE ? new int[] { 0, 1, 2, 3 } : new int[] { 0, 1, 3, 2 };
			p.moveTo(c[order[0]].x, c[order[0]].y);
			for (int i = 1; i < 4; i++)
				p.lineTo(c[order[i]].x, c[order[i]].y);
			p.closePath();
			return p;
		}
		return null;
	}
}
