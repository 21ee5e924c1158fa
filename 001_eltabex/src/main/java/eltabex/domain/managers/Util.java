/*
 * Builds a name that is not yet a key in a name-keyed manager by appending a counter formatted
 * with at least two digits.
 */
package eltabex.domain.managers;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import eltabex.domain.INamed;

public class Util {

	private static final NumberFormat FMT;

	static {
		FMT = new DecimalFormat("###00");
	}

	public static <T extends INamed> String getUniqueName(IUniquePyroManager<T> map, String suggest) {
		return getUniqueName(map, suggest, false);
	}

	public static <T extends INamed> String getUniqueName(IUniquePyroManager<T> map, String suggest,
			boolean init_number) {

		if (init_number || (map != null && map.get(suggest) != null)) {
			// numbering starts at 1 when forced, otherwise at 2
			int n = init_number ? 1 : 2;
			// If "Mat" is taken, this tries "Mat02", then "Mat03", and so on; when init_number is
			// set, it starts at "Mat01".
			String ret = suggest + FMT.format(n++);
			while (map.get(ret) != null) {
				ret = suggest + FMT.format(n++);
			}
			return ret;
		}

		return suggest;
	}
}
