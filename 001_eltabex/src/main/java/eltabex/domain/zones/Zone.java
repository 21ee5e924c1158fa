package eltabex.domain.zones;

import java.awt.Color;

import eltabex.domain.IGeomSrc;
import eltabex.domain.NamedPyroObject;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitAABox;

/**
 * <p>
 * The definition of a zone: a named box in the model with a display color.
 * OuterZone is a special instance of this class.
 * </p>
 */
public class Zone extends NamedPyroObject implements IGeomSrc {
	static final long serialVersionUID = 1L;

	public static final Color DEF_COLOR = new Color(0.8f, 0.1f, 0.1f, 0.4f);

	private UnitAABox d_box;
	private boolean   d_visible;
	private Color     d_color;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 * 
	 * @param name The name of the zone.
	 * @param box The 3D bounding box of the zone area.
	 */
	public Zone(String name, UnitAABox box) {
		super(name);
		
		d_box     = box;
		d_visible = true;
		d_color   = DEF_COLOR;
	}

	public boolean isOuter() {
		return false;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof Zone))
			return false;

		Zone zone = (Zone)obj;
		// Visibility is not part of equality. No hashCode override accompanies this equals.
		return getName().equals(zone.getName()) && d_box.equals(zone.d_box) && d_color.equals(zone.d_color);
	}

	public Object clone() {
		try {
			return (Zone)super.clone();
		} catch (Throwable t) {
			// Rethrows the original exception unchecked instead of wrapping it.
			throw rethrow(t);
		}
	}
	public void getBounds(AABox aabox) {
		// Grows the given box to include this zone's extent; it does not reset the box first.
		aabox.add(d_box.getValue(Geometry.LU));
	}
	public UnitAABox getBox() {
		return d_box;
	}
	public void setBox(UnitAABox box) {
		// A change event fires only when the box actually differs. A null argument leaves the box
		// as it is, but a null d_box would throw here.
		if (!d_box.equals(box)) {
			d_box = box;
			
			changedEvt();
		}
	}
	public Color getColor() {
		return d_color;
	}
	public void setColor(Color color) {
		if (!d_color.equals(color)) {
			d_color = color;
			
			changedEvt();
		}
	}

	//
	// implementation of IGeomSrc interface methods
	//
	
	@Override
	public IGeom getGeom() {
		return new BlockGeom(d_box.getMin(Geometry.LU), d_box.getMax(Geometry.LU), (short)0);
	}
	@Override
	public void setGeom(IGeom geom) {
		// Geometry of any type other than AABoxGeom is ignored without raising an error.
		if (geom instanceof AABoxGeom) {
			AABoxGeom block = (AABoxGeom)geom;
			
			d_box = new UnitAABox(block.min, block.max, Geometry.LU);
			
			changedEvt();
		}
	}
	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), new IPrimProps.Face(d_color, null, true));
	}
	@Override
	public boolean isVisible() {
		return d_visible;
	}
	@Override
	public void setVisible(boolean visible) {
		if (d_visible != visible) {
			d_visible = visible;
			
			changedEvt();
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T)ex; }
}
