/*
 * Edits geometry sources whose geometry is an ExtrudedPoly, meaning a base polygon plus an
 * extrusion vector. load reads both values across the selected objects through two property
 * accessors and hands them to NormalPanel (the extrusion path) and PolygonEditor (the base
 * polygon). save reads the polygon first, derives the extrusion from it, and writes back only the
 * parts that are non-null. Each write swaps in a new ExtrudedPoly that keeps the object's other
 * part. The face count and face names follow the polygon's side count.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.vecmath.Vector3d;

import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.PropertyUtil;

public class ExtrudedPolyEditor extends guiPanel implements IGeomEditor<ExtrudedPoly> {

	private final NormalPanel d_normalPnl;
	private final PolygonEditor d_polyEditor;
	
	public ExtrudedPolyEditor() {
		super(new GridBagLayout());
		
		d_normalPnl = new NormalPanel();
		d_polyEditor = new PolygonEditor();
		
		int row = 0;
		
		TitleSeparator ts = new TitleSeparator(__("Base Polygon"));
		
		GridBagUtil.add(this, d_normalPnl,  0, row++,   1,1, 0,0,     0,0, 2, 1,0, GridBagConstraints.WEST);
		
		GridBagUtil.add(this, ts,           0, row++,   1,1, 6,0,     0,0, 2, 1,0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_polyEditor, 0, row++,   1,1, 6,12,    0,0, 1, 1,1, GridBagConstraints.WEST);
		
	}
	
	@Override
	public String[] getFaceNames() {
	    
	    // There are two end faces plus one side face per polygon edge. getNumFaces returns -1 when
	    // there are no sides, so any value below 1 yields an empty array. For example, 4 sides
	    // give 6 names: "Face 1", "Face 2", "Side 1" to "Side 4".
	    int numFaces = getNumFaces();
	    if (numFaces < 1) {
	        return new String[] {};
	    }
	    assert numFaces >= 2;
	    
		String[] result = new String[getNumFaces()];
		result[0] = String.format(__("Face %d"), 1);
		result[1] = String.format(__("Face %d"), 2);
		for (int i=2; i<result.length; i++) {
		    result[i] = String.format(__("Side %d"), i-1);
		}
		
		return result;
	}

	@Override
	public int getNumFaces() {
		// Zero sides is reported as -1 rather than 0, and getFaceNames reads it as "no faces". A
		// triangle gives 3+2 = 5.
		int n = d_polyEditor.getNumSides();
		if (n == 0) {
		    return -1;
		}
		else return n+2;
	}
	
	@Override
	public int[] getFaceOrder(IGeom geom) {
		return null;
	}

	@Override
	public String getGeomName() {
		return __("Slab");
	}

	@Override
	public guiPanel getPanel() {
		return this;
	}
	
	@Override
	public void load(Collection<? extends IGeomSrc> objs) {
		// Any result that is not an IPolygon becomes null, and so does an extrusion that is not a
		// Vector3d. A null in either one leaves both radio buttons in NormalPanel unselected.
		Object poly = PropertyUtil.getProperty(polyExtractorProp, objs);
		if (!(poly instanceof IPolygon)) {
			poly = null;
		}
		Object extrusion = PropertyUtil.getProperty(extrusionProp, objs);
		if (!(extrusion instanceof Vector3d)) {
			extrusion = null;
		}
		
		d_normalPnl.load((IPolygon)poly, (Vector3d)extrusion);
		d_polyEditor.load((IPolygon)poly);
	}

	@Override
	public void save(Collection<? extends IGeomSrc> objs) {
		// The polygon must be read before the extrusion, because the normal option scales the new
		// polygon's normal.
		IPolygon poly = d_polyEditor.save();
		Vector3d extrusion = d_normalPnl.save(poly);
		
		// A null part leaves the objects' current value alone. The two sets run in turn, so
		// extrusionProp.set reads the ExtrudedPoly already rebuilt with the new polygon, and the
		// result holds both new parts.
		if (poly != null) PropertyUtil.setProperty(polyExtractorProp, poly, objs);
		if (extrusion != null) PropertyUtil.setProperty(extrusionProp, extrusion, objs);
	}
	
	@Override
	public boolean validateData(Collection<? extends IGeomSrc> objs, boolean throwDialogs, boolean showNoErrors) {
	    // Only the polygon editor is checked; the extrusion fields add no checks here.
	    if (!d_polyEditor.validateData(objs, throwDialogs, showNoErrors)) 
	        return false;
	    
	    return true;
	}
	
	/**
	 * get casts each object's geometry to ExtrudedPoly, so every object passed in must hold one.
	 * set builds a new ExtrudedPoly from the given polygon and the current extrusion instead of
	 * changing the old one. equal uses PolyUtil.polysEqual to decide whether the selection shares
	 * one polygon.
	 */
	private final PropertyUtil.IProp<IGeomSrc, IPolygon> polyExtractorProp = new PropertyUtil.AProp<IGeomSrc, IPolygon>(IGeomSrc.class) {
		@Override
		public Object get(IGeomSrc t) {
			return ((ExtrudedPoly)t.getGeom()).poly;
		}
	
		@Override
		public void set(IGeomSrc t, IPolygon v) {
			ExtrudedPoly poly = (ExtrudedPoly)t.getGeom();
			t.setGeom(new ExtrudedPoly(v, poly.extrusion));
		}
		
		@Override
		public boolean equal(IPolygon a, IPolygon b) {
			return PolyUtil.polysEqual(a, b);
		}
	};
	
	/**
	 * Works like polyExtractorProp but for the extrusion vector; it does not override equal, so
	 * AProp's own comparison decides uniformity.
	 */
	private final PropertyUtil.IProp<IGeomSrc, Vector3d> extrusionProp = new PropertyUtil.AProp<IGeomSrc, Vector3d>(IGeomSrc.class) {
		@Override
		public Object get(IGeomSrc t) {
			return ((ExtrudedPoly)t.getGeom()).extrusion;
		}
	
		@Override
		public void set(IGeomSrc t, Vector3d v) {
			ExtrudedPoly poly = (ExtrudedPoly)t.getGeom();
			t.setGeom(new ExtrudedPoly(poly.poly, v));
		}
	};
	
	/**
	 * Holds two mutually exclusive radio buttons, each of which enables only its own fields
	 * through LinkStatus. The normal option stores a signed distance along the polygon normal, and
	 * the custom option stores the full vector.
	 */
	private static class NormalPanel extends guiPanel {
		
		private final guiRadioButton d_normalRB;
		private final guiUnitDoubleField d_distFld;
		
		private final guiRadioButton d_dirRB;
		private final Point3DPanel d_dirPnl;
		
		public NormalPanel() {
			super(new GridBagLayout());
			
			d_normalRB = new guiRadioButton(__("Normal to Polygon"));
			// Starts at a distance of 0.2 in the application's current length unit.
			d_distFld = new guiUnitDoubleField(0.2, EltaBex.getApp().getUnitSystem().getLengthUnit());
			guiLabel lbl = new guiLabel(__("Distance"));
			
			d_dirRB = new guiRadioButton(__("Custom Direction") + ":");
			d_dirPnl = new Point3DPanel(null, true);
			
			new guiButtonGroup(new AbstractButton[] {d_normalRB, d_dirRB});
			
			LinkStatus.link(d_normalRB, new Component[] {lbl, d_distFld});
			LinkStatus.link(d_dirRB, new Component[] {d_dirPnl});
			
			int row = 0;
			
			TitleSeparator ts = new TitleSeparator(__("Extrusion Path"));
			
			GridBagUtil.add(this, ts,        0, row,   10,1, 0,0,     0,0, 2, 1,0, GridBagConstraints.WEST);
			row++;
			GridBagUtil.add(this, d_normalRB,0, row,   1,1, 6,12,     0,0, 0, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, lbl,       1, row,   1,1, 6,6,      0,0, 0, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_distFld, 2, row,   1,1, 6,6,      0,0, 0, 0,0, GridBagConstraints.WEST);
			row++;
			
			GridBagUtil.add(this, d_dirRB, 0, row,   1,1, 6,12,     0,0,  0, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_dirPnl, 1, row,   5,1, 6,6,     0,0,  0, 0,0, GridBagConstraints.WEST);
		}
		
		public void load(IPolygon poly, Vector3d extrusion) {
			if (extrusion == null || poly == null) {
				d_normalRB.setSelected(false);
				d_dirRB.setSelected(false);
			}
			else {
				Vector3d normal = poly.getNormal();
				Vector3d extrusionDir = Util3D.normalize(extrusion);
				// The extrusion counts as normal when its unit direction matches the normal, or
				// the negated normal, within 1e-6 per component. In that case the distance gets
				// the sign of the direction. Example: normal (0,0,1) and extrusion (0,0,-0.5)
				// select the normal option with distance -0.5 in Geometry.LU, converted for
				// display.
				if (extrusionDir.epsilonEquals(normal, 1e-6)
						|| Util3D.negate(extrusionDir).epsilonEquals(normal, 1e-6)) {
					
					d_normalRB.setSelected(true);
					double d = extrusion.length();
					if (!extrusionDir.epsilonEquals(normal, 1e-6)) {
						d = -d;
					}
					d_distFld.setValue(UnitDouble.from(d, Geometry.LU,
							EltaBex.getApp().getUnitSystem().getLengthUnit()));
				}
				else {
					d_dirRB.setSelected(true);
					d_dirPnl.load(new UnitPoint3D(extrusion, Geometry.LU));
				}
			}
		}
		
		public Vector3d save(IPolygon poly) {
			// With neither option chosen, null is returned and save keeps the stored extrusion.
			// The custom direction does not use the polygon, but the normal option cannot work
			// without one.
			if (d_normalRB.isSelected() || d_dirRB.isSelected()) {
				if (d_dirRB.isSelected()) {
					return d_dirPnl.save().getVector3dValue(Geometry.LU);
				}
				else if (poly == null) {
					return null;
				}
				else {
					// The normal is copied so that scaling never changes the vector returned by
					// getNormal. For example, normal (0,0,1) with distance 0.2 gives (0,0,0.2).
					Vector3d normal = new Vector3d(poly.getNormal());
					normal.scale(d_distFld.getValue().getValue(Geometry.LU));
					return normal;
				}
			}
			else {
				return null;
			}
		}
		
	}
	
}
