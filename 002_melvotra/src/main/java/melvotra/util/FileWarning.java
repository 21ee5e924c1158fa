/*
 * A Warning that also records a line number, exposed under key WARNINGINFO_LINENUMBER (1000);
 * getWarningInfo passes every other key on to Warning.
 */
package melvotra.util;

import melvotra.Intl;

/**
 * Represents a warning relevant to a location in a file.
 */
public class FileWarning extends Warning {
	public static final int WARNINGINFO_LINENUMBER = 1000;
	
	private int d_lineNumber;
	
	public FileWarning(int lineNumber, String warning, String actionTaken) {
		super(warning, actionTaken);
		d_lineNumber = lineNumber;
	}
	
	public int getLineNumber() {
		return d_lineNumber;
	}
	
	public static int[] getWarningInfoTypes() {
		// The keys are in the same order as getWarningInfoDescriptions, so each position pairs a
		// key with its column label.
		return new int[] { WARNINGINFO_LINENUMBER, 0, 1 };
	}
	
	public static String[] getWarningInfoDescriptions() {
		return new String[] {
				Intl.__("Line Number"),
				Intl.__("Warning"),
				Intl.__("Action Taken") 
		};
	}
	
	@Override
	public Comparable getWarningInfo(int warningInfo) {
		if (warningInfo == WARNINGINFO_LINENUMBER) {
			return d_lineNumber;
		}
		else {
			return super.getWarningInfo(warningInfo);
		}
	}
}
