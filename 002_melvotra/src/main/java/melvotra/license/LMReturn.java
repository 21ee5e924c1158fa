/*
 * Result of a license-manager call: a success flag, an error code and a message, set only through
 * createSuccess or createFail and never changed afterwards. KillLicenseDlg takes the message as
 * the confirmation code on success and shows the error and message on failure.
 */
package melvotra.license;

//==================================================================================
// LMReturn
//
// A class to store results of CK and LM calls.
//==================================================================================

public class LMReturn
{
	private boolean d_success;
	private int d_err;
	private String d_msg;
	
	public static LMReturn createSuccess(int err, String msg)
	{ return new LMReturn(true, err, msg); }
	
	public static LMReturn createFail(int err, String msg)
	{ return new LMReturn(false, err, msg); }
	
	private LMReturn(boolean success, int err, String msg)
	{
		d_success = success;
		d_err = err;
		d_msg = msg;
	}
		
	public int getError() { return d_err; }
	public String getMessage() { return d_msg; }
	public boolean success() { return d_success; }

}
