/*
 * Holds a particle coloring that uses one fixed color, which GenericPartDesc.getColor returns as
 * the particle's display color.
 */
package eltabex.domain.particle;

import java.awt.Color;

public class ConstColoring implements IColoring {
	static final long serialVersionUID = 1L;
	public final Color d_color;

	public ConstColoring(Color color) {
		d_color = color;
	}
	public boolean equals(Object o) { return (o instanceof ConstColoring &&
		d_color.equals(((ConstColoring)o).d_color)); }
	public int hashCode() { return d_color.hashCode() + 0x0044233f; }
}
