/*
 * Routes every translated-text lookup through one static IntlPackage bound to the MelvotraIntl
 * bundle name.
 */
package melvotra;

import melvotra.util.IntlPackage;

public class Intl {
	private static final IntlPackage s_intl = new IntlPackage("melvotra.MelvotraIntl");
	
	public static String __(String key) {
		return s_intl.getText(key);
	}	
}
