package melvotra.license2;

/**A trivial license manager with no authorization.
*/
public class SimpleLM implements LicenseManager {
	/**
	 * d_count is the remaining number of checks. It can drop below zero because every isAuthorized
	 * call decrements it.
	 */
	private int d_count;
	
	/**Create a simple license manager with 10000 authorization checks.*/
	public SimpleLM() {this(10000);}
	
	/**Create a simple license manager with the specified number of checks.
	*@param c the number of checks to allow
	*/
	public SimpleLM(int c) {
		d_count = c;
	}
	
	/**
	 * Starting the manager uses up one check.
	 */
	public boolean startLicenseManager() {return isAuthorized();}
	public void endLicenseManager() {}
	
	/**Returns true while checks remain; each call uses up one check.*/
	public boolean isAuthorized() {
		// a single instance of this could be used for multiple checks, go to zero then -1
		if(d_count-- > 0) return true;
		return false;
	}
	
	/**Always returns true.*/
	public boolean isOptionAllowed(int optionNum) {return true;}
	
	/**Always returns true.*/
	public boolean isLevelAllowed(int lowestLevel) {return true;}
	
	/**Returns "No errors.";*/
	public String getError() {return "No errors.";}	
	
	/**No licensing, but return true*/
	public boolean register() {return true;}
	
	/**No licensing.  Does nothing.*/
	public boolean kill() {return false;}
	
	/**Returns basic information about this license.
	*@return the number of checks remaining
	*/
	public String getLicenseDesc() {
		return "Checks remaining: "+d_count;
	}
}
