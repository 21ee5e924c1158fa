/*
 * Looks up localized text by key in the "eltabex.EltaBexIntl" package.
 */
package eltabex;

import melvotra.util.IntlPackage;

public class Intl {
    private static final IntlPackage s_intlPackage = new IntlPackage("eltabex.EltaBexIntl");
 
    public static String __(String key) {
        return s_intlPackage.getText(key);
    }
}
