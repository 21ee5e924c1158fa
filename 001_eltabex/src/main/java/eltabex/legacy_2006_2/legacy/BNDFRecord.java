/*
 * Serves only as a holder for the nested ExtraParam, a serializable pair of a name and a double
 * value.
 */
package eltabex.legacy_2006_2.legacy;

import java.io.Serializable;

public class BNDFRecord
{
	public static class ExtraParam implements Serializable
	{
		public double d_dValue;
		public String d_sName;

		private static final long serialVersionUID = -3787083572685316498L;

		public ExtraParam(String sName, double dValue)
		{
			d_dValue = dValue;
			d_sName = sName;
		}
	}

}
