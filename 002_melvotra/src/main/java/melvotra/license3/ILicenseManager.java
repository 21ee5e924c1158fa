package melvotra.license3;

/**
 * The program's licence manager, as the activation dialog and the renewal prompt use it.
 */
public interface ILicenseManager {
	/**
	 * Searches the licence path (';'-separated licence folders or files, or a licence server) for
	 * a licence.
	 * @return whether a licence was obtained
	 */
	public boolean startLM(String path);

	/**
	 * Releases the licence obtained by startLM.
	 */
	public void closeLM();

	/**
	 * ActivationDlg and LicensePrompt both require this before acting.
	 */
	public boolean isAuthorized();

	/**
	 * @return a description of the licence, or of why there is none
	 */
	public String getDescription();

	/**
	 * @return the days until the licence ends, or a negative number if it does not end
	 */
	public int getDaysRemaining();
}
