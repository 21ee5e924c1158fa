/*
 * Models surface slip as three serializable kinds. NoSlip and FreeSlip have private constructors,
 * so the only instances are the shared NO_SLIP and FREE_SLIP constants, and they are compared by
 * identity. RoughSlip carries a roughness and compares by value.
 */
package eltabex.domain.boundcond.surf;

import java.io.ObjectStreamException;
import java.io.Serializable;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * 3 types of Slips:
 * <ul>
 * <li> no slip
 * <li> free slip (no friction)
 * <li> rough slip (anything in between here)
 * </ul>
 * 
 */
public interface ISlip extends Serializable
{
	public static class NoSlip implements ISlip
	{
		static final long serialVersionUID = 1;
		private NoSlip() { }
		/**
		 * Swaps the freshly read object for NO_SLIP, so deserialized no-slips stay identical to
		 * the constant, since NoSlip keeps Object's identity equals.
		 */
		private Object readResolve() throws ObjectStreamException
		{
			return ISlip.NO_SLIP;
		}
	}
	
	public static class FreeSlip implements ISlip
	{
		static final long serialVersionUID = 1;
		private FreeSlip() { }
		private Object readResolve() throws ObjectStreamException
		{
			return ISlip.FREE_SLIP;
		}
	}
	
	public static class RoughSlip implements ISlip
	{
		static final long serialVersionUID = 1;
		public final UnitDouble roughness;
		public RoughSlip(UnitDouble r) { roughness = r; }
		@Override
		public boolean equals(Object o)
		{
			// roughness must be non-null here, because equals is called on it directly.
			return o instanceof RoughSlip && ((RoughSlip)o).roughness.equals(roughness);
		}
	}
	
	public static final ISlip DEFAULT = new RoughSlip(SIUS.newud(0,0));
	public static final FreeSlip FREE_SLIP = new FreeSlip();
	public static final NoSlip NO_SLIP = new NoSlip();
}
