package melvotra.license;

/**
 * The old CrypKey licence manager the dialogs of this package ask.
 */
public interface LicenseManager {
	/**
	 * @return 0 when authorised, else an error code
	 */
	public int getAuthorization(int useUpRun);
	/**
	 * Sets up an evaluation licence.
	 * @return 0 on success, else an error code
	 */
	public int readyToTryDays(int authBits, short numDays, short trialVersion, short numCopies);
	public int getVersion();
	public int getLevel();
	public String getLicenseDesc();
	public String explainErr(int func, int err);
	/**
	 * Unlike the int calls, this returns its result with a code and message as an LMReturn.
	 */
	public LMReturn killLicense();
}
