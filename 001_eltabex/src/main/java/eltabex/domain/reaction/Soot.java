/*
 * Soot properties: the hydrogen fraction, the maximum visibility in metres, a visibility factor
 * and a mass extinction coefficient. The default is 0.1, 30 m, 8700 in SIUS unit 52, and 3.0.
 * equals compares the doubles with == and dereferences both unit values, so neither may be null.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class Soot implements Serializable
{
	static final long			serialVersionUID	= 1L;
	
	public final double			d_hydrogenFrac;
	public final UnitDouble		d_maxVisibility;
	public final double			d_visFactor;
	public final UnitDouble		d_massExtCoeff;
	
	public Soot()
	{
		this(0.1, new UnitDouble(30.0, SI.METER), SIUS.newud(8700.0, 52), 3.0);
	}
	
	/**
	 * The mass extinction coefficient comes before the visibility factor here, which is the
	 * reverse of the order the fields are declared in.
	 */
	public Soot(double hydrogenFrac, UnitDouble maxVisibility, UnitDouble massExtCoeff, double visFactor)
	{
		d_hydrogenFrac = hydrogenFrac;
		d_maxVisibility = maxVisibility;
		d_massExtCoeff = massExtCoeff;
		d_visFactor = visFactor;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Soot))
		{
			return false;
		}
		Soot s = (Soot) o;
		return	this.d_hydrogenFrac == s.d_hydrogenFrac &&
				this.d_maxVisibility.equals(s.d_maxVisibility) &&
				this.d_massExtCoeff.equals(s.d_massExtCoeff) &&
				this.d_visFactor == s.d_visFactor;
	}
}
