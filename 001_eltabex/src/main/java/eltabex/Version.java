/*
 * Holds the application name and revision, joins them into FULL_APP_NAME, and names the FDS
 * version used for design.
 */
package eltabex;

public class Version {
	public static final String
		REVISION		 = "2011.1.1409",
		LM_VERSION = "2012.02",
		APP_NAME = "EltaBex",
		FULL_APP_NAME = APP_NAME + " - Version " + REVISION;
	
	public static final FDSVersion
		FDS_DESIGN = FDSVersion.V5_5_3;
}
