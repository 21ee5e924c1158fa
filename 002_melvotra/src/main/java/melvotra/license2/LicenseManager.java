package melvotra.license2;

/**
 * A licence manager: started once, then asked whether the program, an option or a level is
 * authorised.
 */
public interface LicenseManager {
	/**
	 * @return whether a licence was obtained
	 */
	public boolean startLicenseManager();
	public void endLicenseManager();
	/**
	 * When this returns false, getError gives the reason.
	 */
	public boolean isAuthorized();
	public boolean isOptionAllowed(int optionNum);
	public boolean isLevelAllowed(int lowestLevel);
	/**
	 * @return the reason the last check failed
	 */
	public String getError();
	/**
	 * Lets the user register the program.
	 * @return whether registration succeeded
	 */
	public boolean register();
	/**
	 * Lets the user remove the licence.
	 * @return whether it was removed
	 */
	public boolean kill();
	public String getLicenseDesc();
}
