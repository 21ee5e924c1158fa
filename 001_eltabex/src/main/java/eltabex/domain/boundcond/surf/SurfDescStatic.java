/*
 * Fixed surface descriptions. Mirror, Open, Inert and Hvac hold no data and equal any instance of
 * their own class. Adiabatic also carries a slip and compares on it. Each one reports whether it
 * invokes the mixture fraction through ISurfDesc.
 */
package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.domain.APyroObject;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.util.Util;

/**
 * the static surface descriptions, subclassed for equals comparison.
 * 
 */
public abstract class SurfDescStatic extends APyroObject implements ISurfDesc
{
	static final long serialVersionUID = 1;

	public static class Mirror extends SurfDescStatic
	{
		static final long serialVersionUID = 1;
		@Override
		public boolean equals(Object o) { return o instanceof Mirror; }
	}
	public static class Open extends SurfDescStatic
	{
		static final long serialVersionUID = 1;
		@Override
		public boolean equals(Object o) { return o instanceof Open; }
	}
	public static class Inert extends SurfDescStatic
	{
		static final long serialVersionUID = 1;
		@Override
		public boolean equals(Object o) { return o instanceof Inert; }
	}
	public static class Adiabatic extends SurfDescStatic
	{
		static final long serialVersionUID = 1;
		public final ISlip slip;
		/**
		 * A plain adiabatic surface uses ISlip.DEFAULT.
		 */
		public Adiabatic() { this (ISlip.DEFAULT); }
		public Adiabatic(ISlip slip) { this.slip = slip; }
		@Override
		public boolean equals(Object o)
		{
			return o instanceof Adiabatic && slip.equals(((Adiabatic)o).slip);
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			int v = EltaBexObjectInputStream.getVersion(in);
			// For streams older than version 38, the slip is overwritten with ISlip.DEFAULT
			// through a reflective final-field assignment. Objects from those streams therefore
			// get the default instead of what defaultReadObject left.
			if(v < 38)
			{
				try
				{
					Util.assignFinalField(this, "slip", ISlip.DEFAULT);
				}
				catch(Exception e)
				{
					// Only the message of the reflection failure is kept in the IOException.
					throw new IOException(e.getLocalizedMessage());
				}
			}
		}
	}
	public static class Hvac extends SurfDescStatic
	{
		static final long serialVersionUID = 1;
		@Override
		public boolean equals(Object o) { return o instanceof Hvac; }
	}
}
