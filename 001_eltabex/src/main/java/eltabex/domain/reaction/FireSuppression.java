/*
 * Pairs a plain-number limiting oxygen index with a critical flame temperature that carries a
 * unit. The default is 0.15 and 1427 °C. equals compares the index with == and the temperature
 * through theUtil.equal, which lets the temperature be null.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class FireSuppression implements Serializable
{
	static final long			serialVersionUID	= 1L;
	
	public final double			d_limitingOxygenIndex;
	public final UnitDouble		d_criticalFlameTemp;
	
	public FireSuppression()
	{
		this(.15, new UnitDouble(1427, SI.CELSIUS));
	}
	
	public FireSuppression(double limitOxIndex, UnitDouble critFlameTemp)
	{
		d_limitingOxygenIndex = limitOxIndex;
		d_criticalFlameTemp = critFlameTemp;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FireSuppression))
		{
			return false;
		}
		FireSuppression s = (FireSuppression) o;
		return	this.d_limitingOxygenIndex == s.d_limitingOxygenIndex &&
				theUtil.equal(this.d_criticalFlameTemp, s.d_criticalFlameTemp);
	}
}
