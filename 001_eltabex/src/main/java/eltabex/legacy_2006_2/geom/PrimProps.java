package eltabex.legacy_2006_2.geom;

import java.awt.Color;
import java.io.Serializable;

import eltabex.legacy_2006_2.domain.Material;

/**
 * Persistent properties of a primitive
 */
public class PrimProps implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;
	/**
	 * The material attached to the primitive (may be null)
	 */
	private Material d_mat;
	
	/**
	 * The color information attached to the primitive
	 */
	private Color d_color;
	
	/**
	 * Empty Constructor.  Sets everything to null.
	 */
	public PrimProps() {}
	
	/**
	 * Constructor.
	 * 
	 * @param mat the material
	 * @param color the color information
	 */
	public PrimProps(Material mat, Color color) {
		d_mat = mat;
		d_color = color;
	}
	
	/**
	 * value comparison of the PrimProps object
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PrimProps)) return false;
		
		PrimProps p = (PrimProps) o;
		
		if (p == this) return true;
		else return (
			(d_mat != null ? d_mat.equals(p.d_mat) : p.d_mat == null) && 
			(d_color != null ? d_color.equals(p.d_color) : p.d_color == null)
		);
	}
	
	@Override
	public Object clone() {
		try {
			// A shallow copy: the material and color references are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, since the class implements Cloneable.
			return null;
		}
	}
	
	/**
	 * @return the color
	 */
	public Color getColor() {
		return d_color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		d_color = color;
	}

	/**
	 * Set the material.
	 *
	 * @param material The material to set.
	 */
	public void setMaterial(Material material) {
		d_mat = material;
	}

	/**
	 * Get the material.
	 *
	 * @return The material
	 */
	public Material getMaterial() {
		return d_mat;
	}

}
