/*
 * Water particle descriptor that reuses the generic descriptor's state and equality, and differs
 * only in its type check, hash salt and default color.
 */
package eltabex.domain.particle;

import java.awt.Color;

public class WaterPartDesc extends GenericPartDesc {
    static final long serialVersionUID = 1L;

		public WaterPartDesc()
		{
			super();
		}

		public WaterPartDesc(ThermalProps thermalProps, Pyrolysis pyrolysis, SizeDistribution sizeDist,
							 Output output, IColoring coloring, int reactionFlags)
		{
			super(thermalProps, pyrolysis, sizeDist, output, coloring, reactionFlags);
		}

		@Override
		public boolean equals(Object obj)
		{
			// This check keeps a water descriptor unequal to a plain generic one with the same
			// settings.
			if (!(obj instanceof WaterPartDesc))
				return false;
			return super.equals(obj);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode() + 140656618;
		}

		@Override
		public Color getColor()
		{
			// Any coloring other than ConstColoring is shown as plain blue.
			if (!(d_coloring instanceof ConstColoring))
				return Color.BLUE;
			return super.getColor();
		}
}
