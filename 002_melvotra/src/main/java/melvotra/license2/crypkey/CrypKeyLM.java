package melvotra.license2.crypkey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.license2.LicenseManager;
import melvotra.license2.NetworkWaitDlg;

/**License manager for Crypkey Software Licensing.
*<p>This class provides an implementation of 
* {@link melvotra.license2.LicenseManager}. Most of the functionality
* is implemented via the {@link CrypKeyAPI} JNI wrapper.  This class
* does provide enhancements for dialog behavior.
*<p>Some things to note:
* <ul>
*<li> once you register, future calls to getLicenseDesc() will describe
*the new license</li>
*<li> not all errors from CrypKeyAPI are mapped to a message shown to end users.
*You can create a subclass to provide explanations for more of these errors
*if you wish.</li>
*</ul>
*/
public class CrypKeyLM implements LicenseManager {
	private String   d_filepath, d_masterKey, d_userKey;
	private String   d_currError;
	private int      d_requiredLevel;
	private ReadyToTryConfig d_rttc;
	private boolean  d_firstAuth = true;
	
	/**
	 * This is the option-bit count passed to every getOption and getLevel call. All of those calls
	 * must agree on it.
	 */
	private static final int NUM_OPTION_BITS = 25;
	/**
	 * 9 * 60 = 540, passed to initCrypkey as the network check time.
	 */
	private static final int NETWORK_MAX_CHECKTIME = 9 * 60;
	private static final boolean ALLOW_FLOPPY = false;
	
	private static final String APP_NOT_AUTHORIZED = Intl.__("Application not authorized. Please obtain a Site Key.");
	private final static String OPTION_NOT_ALLOWED = Intl.__("The requested operation is not authorized. It can be enabled by obtaining a new Site Key.");
	private final static String LEVEL_TOO_LOW      = Intl.__("The current license will not work with this version. Please obtain a new Site Key.");
	
	/**Create a CrypKey license manager of the given parameters.
	*Node-locked and floating licenses are handled transparently.
	*<p>This class just makes sure that the current CrypKey level is at
	*least the <code>requiredLevel</code>.
	*Use {@link #isLevelAllowed(int)} to check a specific level
	*or {@link #isLevelAllowed()} to check the <code>requiredLevel</code>
	*of this manager.
	*<p>Read the documentation for {@link ReadyToTryConfig} for help on
	*specifying evaluation licenses.
	*
	*@param filePath the filepath in which CrypKey puts stuff
	*@param masterKey the CrypKey master key
	*@param userKey the CrypKey user key
	*@param readyToTryConfig a ReadyToTryConfig which describes any
	*evaluation period
	*@param requiredLevel the minimum allowed level
	*@see ReadyToTryConfig*/
	public CrypKeyLM(String    filePath,
	                 String    masterKey,
	                 String    userKey,
	                 ReadyToTryConfig readyToTryConfig,
	                 int       requiredLevel) {
		d_filepath = filePath;
		d_masterKey = masterKey;
		d_userKey = userKey;
		d_rttc = readyToTryConfig;
		d_requiredLevel = requiredLevel;
	}
	
	/**Get the ready to try info for getAuthorization2.*/
	private int readyToTry(ReadyToTryConfig rttConfig) {
		int rdyToTryDays         = rttConfig.getCount();
		int rdyToTryAuth         = rttConfig.getAuthBits();
		int rdyToTrialVersionFlg = rttConfig.getTrialVer();
		
		return CrypKeyAPI.readyToTryDays(rdyToTryAuth,
		                          (short) rdyToTryDays,
		                          (short) rdyToTrialVersionFlg,
		                          (short) 1);
	}
	
	/**Initializes CrypKey using the parameters supplied to the constructor.
	*Initiates a wait if it requires a network license.
	*/
	public final boolean startLicenseManager() {
		int auth = CrypKeyAPI.initCrypkey(d_filepath, d_masterKey, d_userKey,
		                          (short) 0, // AutoExit
		                          NETWORK_MAX_CHECKTIME);
		
		// A nonzero result from initialization is an error code. It is explained and startup fails
		// without trying authorization.
		if(auth != 0) {
			d_currError = CrypKeyAPI.explainErr(8, auth);
			return false;
		}
		
		// no ready-to-try settings here; a positive result means waiting for a network license
		auth = CrypKeyAPI.getAuthorization2(1);
		// A positive result blocks on NetworkWaitDlg, which polls isAuthorized, until a license is
		// granted or the user quits.
		if(auth > 0) {
			NetworkWaitDlg waitDlg = new NetworkWaitDlg(null, this);
			waitDlg.doModal();

			auth = CrypKeyAPI.getAuthorization2(0);
		}
		
		// d_firstAuth is cleared on success so that later failed checks report errors and do not
		// fall back to the evaluation settings again.
		if(auth == 0 || isAuthorized()) {
			d_firstAuth = false;
			return true;
		}
		
		return false;
	}
	
	
	
	/**Closes the CrypKeyAPI wrapper.*/
	public final void endLicenseManager() {
		CrypKeyAPI.endCrypkey();
	}
	
	/**Check for current authorization.
	*<p>On the first check a failed authorization falls back to the
	*ready to try (evaluation) settings. The required level is checked too.
	*</p>
	*/
	public final boolean isAuthorized() {
		int auth = CrypKeyAPI.getAuthorization2(0);
		
		// After the first check, any nonzero authorization code is a plain failure.
		if(auth != 0 && !d_firstAuth) {
			d_currError = CrypKeyAPI.explainErr(1, auth);
			return false;
		}
		
		// Only on the first check does a failed authorization try the ready-to-try evaluation
		// settings. If those fail too, both explanations are combined.
		if(auth != 0 && d_firstAuth) {
			int rttd = readyToTry(d_rttc);
			
			if(rttd != 0) {
				// show both errors
				System.out.println(auth);
				d_currError = CrypKeyAPI.explainErr(1, auth)+
				              " ("+CrypKeyAPI.explainErr(9, rttd)+")";
				return false;
			}
		}
		
		// need to do this AFTER the first call to isAuthorized since otherwise
		// there's no license until readyToTry is called.
		if(d_firstAuth) {
			d_firstAuth = false;
			// This is a second authorization call that refreshes the license state once evaluation
			// is in place. isLevelAllowed always returns false until d_firstAuth is cleared.
			CrypKeyAPI.getAuthorization2(1);
		}
		
		if(isLevelAllowed()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**Check if an option is allowed.
	*<p>Checks authorization first, then the option bit.
	*</p>
	*/
	public final boolean isOptionAllowed(int n) {
		if(!isAuthorized()) {
			return false;
		}
		
		// getOption returns 1 for allowed, 0 for an option not licensed and -1 for no
		// authorization at all.
		int optAllowed = CrypKeyAPI.getOption(NUM_OPTION_BITS, n);
		
	    if(optAllowed == 0) {
	    	d_currError = OPTION_NOT_ALLOWED;
	    	return false;
	    }
	    else if(optAllowed == -1) {
	    	d_currError = APP_NOT_AUTHORIZED;
	    	return false;
	    }
		
		return true;
	}
	
	/**Determines if the required level is allowed.
	@return true if isLevelAllowed(requiredLevel)
	*/
	public final boolean isLevelAllowed() {
		return isLevelAllowed(d_requiredLevel);
	}
	
	/**Determines if level is allowed.
	@param level a level
	@return true if level is allowed
	*/
	public final boolean isLevelAllowed(int level) {
		// Levels are rejected until the first authorization has completed.
		if(d_firstAuth) {
			return false;
		}
		
		// A required level above the licensed level fails. Equal levels pass.
		if(level > CrypKeyAPI.getLevel(NUM_OPTION_BITS)) {
			d_currError = LEVEL_TOO_LOW;
			return false;
		}
		
		return true;
	}
	
	
	public String getError() {
		return d_currError;
	}
	
	
	
	/**
	*Describes an evaluation period, limited either by days or by runs.
	*/
	public static class ReadyToTryConfig {
		private int d_type;
		private int d_count;
		private int d_auth;
		private int d_trialVer;
		
		/**evaluation is based on <b>d</b>ays*/
		public static final int DAYS = 0;
		/**evaluation is based on <b>r</b>uns*/
		public static final int RUNS = 1;
		
		/**Create a ready to try configuration.
		* @param type a type (DAYS or RUNS)
		* @param count the count of days or runs
		* @param trialVersionFlag a CrypKeyAPI trial version flag
		* @param authBits the authorization bits
		*/
		public ReadyToTryConfig(int type, int count, int trialVersionFlag, int authBits) {
			d_type  = type;
			d_count = count;
			d_auth  = authBits;
			d_trialVer = trialVersionFlag;
		}
		
		public boolean isDaysLimited() {return d_type == DAYS;}
		public boolean isRunsLimited() {return d_type == RUNS;}
		public int getCount() {return d_count;}
		public int getTrialVer() {return d_trialVer;}
		public int getAuthBits() {return d_auth;}
	}
	
	/**Puts up a RegisterDlg, returns true if registration was successful.
	 */
	public final boolean register() {
		// put up user registration
		RegisterDlg dlg = new RegisterDlg(
			Application.getApp().getMainFrame(), this
		);
		
		// Status 1 means RegisterDlg saved the key and then confirmed authorization.
		int status = dlg.doModal();
		if(status == 1) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**Puts up a KillLicenseDlg, returns true if the license was killed.
	*/
	public final boolean kill() {
		KillLicenseDlg dlg = new KillLicenseDlg(
			Application.getApp().getMainFrame(), this);
		dlg.doModal();
		
		// isKilled is true once the user confirmed removal, even when the API reported an error.
		return dlg.isKilled();
	}
	
	/**Returns a description of the current license, specifically if it's
	* node locked or floating, what type it is, the number allowed and used,
	* and when support ends.
	*@return a multi-line description of the license
	*/
	public String getLicenseDesc() {
		int authType  = CrypKeyAPI.getAuthOpt();
		int maxLevel  = CrypKeyAPI.getLevel(NUM_OPTION_BITS);
		int maxUsers  = CrypKeyAPI.getNumMultiUsers();
		String str = Intl.__("Current License")+": ";
		
		// A positive multi-user count means a floating license. Zero or below is treated as
		// node-locked.
		if(maxUsers > 0) {
			str += Intl.__("Floating,")+" ";
		}
		else {
			str += Intl.__("Node-Locked,")+" ";
		}
		
		// authType is 0 for perpetual, 1 for day-limited and 2 for run-limited. Any other value is
		// shown as None.
		if(authType == 0) {
			str += Intl.__("Perpetual");
		}
		else if(authType == 1) {
			str += Intl.__("Time-Limited\nDays used")+": "+CrypKeyAPI.getNumUsed()+"\n"+
			           Intl.__("Days licensed")+": "+CrypKeyAPI.getNumAllowed();
		}
		else if(authType == 2) {
			str += Intl.__("Runs-limited\nRuns used")+": "+CrypKeyAPI.getNumUsed()+"\n"+
			           Intl.__("Runs licensed")+": "+CrypKeyAPI.getNumAllowed();
		}
		else {
			str += Intl.__("None");
		}
		
		if(maxUsers > 0) {
			str += "\n"+Intl.__("Max Users")+": "+maxUsers;
		}
		
		// each level adds one month of support
		Calendar c = Calendar.getInstance();
		// Support runs from a fixed base date plus one month per licensed level. For example,
		// level 3 gives February 2006.
		c.set(2005, Calendar.NOVEMBER, 5);
		c.add(Calendar.MONTH, maxLevel);
		
		SimpleDateFormat sdf = (SimpleDateFormat)
			          DateFormat.getDateInstance(DateFormat.SHORT);
		// The short date format is cast to SimpleDateFormat so the month-and-year pattern can be
		// applied.
		sdf.applyPattern("MMMM yyyy");
		
		str += "\n"+Intl.__("Support Ends")+": "+sdf.format(c.getTime());
		
		return str;
	}
}
