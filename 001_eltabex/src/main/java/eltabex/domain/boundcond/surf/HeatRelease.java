package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;

/**
 * Defines a heat release surface type.
 * 
 */
public class HeatRelease implements Serializable
{
	static final long serialVersionUID = 1;

	/** The ways that a heat release can be defined (i.e. as an MLR or HRR)*/
	public static abstract class Type extends TimeBasedValue<UnitDouble>
	{
		static final long serialVersionUID = 1;

		public Type(UnitDouble val, TimeFunction func)
		{
			super(val, func);
		}

		@Override
		public boolean equals(Object o)
		{
			// A Type equals another only if it is also a Type and the base time-based value and
			// function match; subclasses narrow this further by their own class.
			return o instanceof Type && super.equals(o);
		}
		
		/** Does it have mixture frac surface values? */
		public abstract boolean invokesMixFrac();
	}
	
	public static class MLRType extends Type
	{
		static final long serialVersionUID = 6552285593797687956L;
		public MLRType(UnitDouble val, TimeFunction func) { super(val, func); }
		public MLRType()
		{
			// The default mass loss rate is zero, so a default MLR type never invokes the mixture
			// fraction.
			this(new UnitDouble(0, SIUS.unit(44)),
				TimeFunction.newDefault());
		}
		@Override
		public boolean equals(Object o)
		{
			return o instanceof MLRType && super.equals(o);
		}
		
		/**
		 * Only a strictly positive rate switches on the mixture fraction; zero or negative values
		 * leave it off.
		 */
		@Override
		public boolean invokesMixFrac() { return val.getValueNoUnit() > 0; }
	}
	
	public static class HRRType extends Type
	{
		static final long serialVersionUID = -2937414973907714621L;
		public HRRType(UnitDouble val, TimeFunction func) { super(val, func); }
		public HRRType()
		{
			// The default heat release rate is 500 in the given unit, which is positive, so a
			// default HRR type invokes the mixture fraction.
			this(new UnitDouble(500, SIUS.unit(22)),
				TimeFunction.newDefault());
		}	
		@Override
		public boolean equals(Object o)
		{
			return o instanceof HRRType && super.equals(o);
		}

		@Override
		public boolean invokesMixFrac() { return val.getValueNoUnit() > 0; }
	}

	/**
	 * the heat release type
	 */
	public final Type d_type;
	/**
	 * the extinction coefficient for the flames
	 */
	public final UnitDouble d_extingCoeff;

	/**
	 * default ctor: an HRR type with a zero extinction coefficient
	 */
	public HeatRelease()
	{
		// A default HeatRelease is therefore an HRR type that invokes the mixture fraction, with
		// an extinction coefficient of zero.
		this(new HRRType(), new UnitDouble(0, SIUS.unit(21)));
	}

	public HeatRelease(Type type, UnitDouble extingCoeff)
	{
		d_type = type;
		d_extingCoeff = extingCoeff;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Plain object streams carry no version, so the stored coefficient is kept as read.
		if(!(in instanceof EltaBexObjectInputStream))
			return;
		EltaBexObjectInputStream pin = (EltaBexObjectInputStream)in;
		// if deserializing V33 or earlier, inject a unit for extinction coeff
		if(pin.getVersion() < 34)
		{
			// Older streams keep the number but not a usable unit; the value is rewrapped in the
			// current unit while its magnitude stays unchanged.
			double val = d_extingCoeff.getValueNoUnit();
			UnitDouble ud = new UnitDouble(val,SIUS.unit(21));
			try
			{
				// The field is final, so reflection is needed after deserialization; any failure
				// there surfaces to the caller as an IOException.
				Util.assignFinalField(this,"d_extingCoeff",ud);
			}
			catch(Exception e)
			{
				throw new IOException(e);
			}
		}
	}

	/**
	 * Does it have mixture frac surface values?
	 */
	public boolean invokesMixFrac() { return d_type.invokesMixFrac(); }
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof HeatRelease))
			return false;
		HeatRelease other = (HeatRelease)o;
		return d_type.equals(other.d_type) &&
			d_extingCoeff.equals(other.d_extingCoeff);
	}
}
