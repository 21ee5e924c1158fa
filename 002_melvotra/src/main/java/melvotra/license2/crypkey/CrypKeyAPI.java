package melvotra.license2.crypkey;

import melvotra.license.LMReturn;

/**
 * STAND-IN for the CrypKey licensing library (a native Windows library reached through JNI),
 * which is not part of this build.
 * <p>
 * Every call answers as the library does when it cannot find a licence: initialisation and
 * authorisation return an error code, options and levels are refused, no site key is accepted
 * and nothing is killed. It never makes a key or lets a check pass.
 */
public class CrypKeyAPI {
	/** The error code every refused call returns. */
	private static final int NOT_AVAILABLE = -1;
	private static final String NOT_AVAILABLE_MSG = "The CrypKey licensing library is not available";

	public static int initCrypkey(String filePath, String masterKey, String userKey, short autoExit, int networkMaxCheckTime) {
		// Returns the error code, so startup never gets a licence from this class.
		return NOT_AVAILABLE;
	}

	public static void endCrypkey() {
	}

	/**
	 * @return 0 when authorised; never, here
	 */
	public static int getAuthorization2(int useUpRun) {
		return NOT_AVAILABLE;
	}

	public static int readyToTryDays(int authBits, short numDays, short trialVersion, short numCopies) {
		return NOT_AVAILABLE;
	}

	public static String explainErr(int func, int err) {
		// The error code is kept in the text. func is not used.
		return NOT_AVAILABLE_MSG + " (" + err + ").";
	}

	/**
	 * @return 1 allowed, 0 not licensed, -1 not authorised; always -1 here
	 */
	public static int getOption(int numBits, int option) {
		// Never 1, so no option is ever allowed.
		return -1;
	}

	public static int getLevel(int numBits) {
		// Level 0 for any numBits.
		return 0;
	}

	/**
	 * @return 0 perpetual, 1 day-limited, 2 run-limited; -1 (none) here
	 */
	public static int getAuthOpt() {
		return -1;
	}

	public static int getNumMultiUsers() {
		return 0;
	}

	public static int getNumUsed() {
		return 0;
	}

	public static int getNumAllowed() {
		return 0;
	}

	public static String getSiteCode2() {
		return "";
	}

	/**
	 * @return 0 when the key is accepted; no key is accepted here
	 */
	public static int saveSiteKey(String siteKey) {
		// Every key is refused, so RegisterDlg always shows an error and returns 8.
		return NOT_AVAILABLE;
	}

	public static LMReturn killLicense() {
		// Fails with the same code and message as the other calls.
		return LMReturn.createFail(NOT_AVAILABLE, NOT_AVAILABLE_MSG + ".");
	}
}
