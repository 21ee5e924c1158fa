package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public abstract class AbstractFace implements IFace, Serializable {
	static final long serialVersionUID = 1L;

	//
	// / ---------- Data Members ---------------
	//

	/** The material this face is coated with */
	private Material d_material;

	/** The Vents on this face */
	private Vector d_vents;

	/** TRUE when this face is selected, FALSE otherwise */
	private boolean d_selected;

	//
	// / ---------- CONSTRUCTORS ---------------
	//

	public AbstractFace() {
		d_vents = new Vector();
	}

	/**
	 * Does not add the face to the domains.
	 * 
	 * @param material
	 *            the material to use
	 */
	public AbstractFace(Material material) {
		d_material = material;
		d_vents = new Vector();
		d_selected = false;
	}

	//
	// / ---------- IFace METHODS ---------------
	//

	public Object clone() {
		// A shallow copy: the clone shares the vent vector and material with this face.
		try {
			return super.clone();
		} catch (CloneNotSupportedException exception) {
			return null;
		}
	}

	public Iterator getVentIterator() {
		return d_vents.iterator();
	}

	public Material getMaterial() {
		return d_material;
	}

	public void setMaterial(Material material) {
		d_material = material;
	}

	public boolean isSelected() {
		return d_selected;
	}

	public void setSelected(boolean state) {
		d_selected = state;
	}

	//
	// / ---------- OVERRIDDEN Object METHODS ---------------
	//

	public boolean equals(Object o) {
		if (!(o instanceof AbstractFace)) {
			return false;
		}

		AbstractFace face = (AbstractFace) o;

		if (d_material != face.d_material) {
			return false;
		}

		return true;
	}
}
