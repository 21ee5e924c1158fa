package melvotra.license3;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.SplashScreen;

/**
 * Reminds the user to renew a licence that ends soon.
 */
public class LicensePrompt {
	/**
	 * When the licence is authorised and ends within the given number of days, hides the splash
	 * screen and tells the user where to renew; Renew runs the register action.
	 * @return whether the prompt was shown
	 */
	public static boolean checkRenewPrompt(JFrame owner, ILicenseManager lm, String product, String url,
			Icon icon, Action registerAction, int days, SplashScreen splash) {
		// An unauthorised licence is never prompted for, however close its end.
		if(!lm.isAuthorized()) return false;
		int left = lm.getDaysRemaining();
		// A negative value means the licence never ends. Example: with days 30, a licence with 0
		// to 30 days left is prompted for, and 31 is not.
		if(left < 0 || left > days) return false;

		// The splash is hidden before the modal dialog opens.
		if(splash != null) splash.hideSplash();
		String renew = Intl.__("Renew...");
		String later = Intl.__("Later");
		int opt = JOptionPane.showOptionDialog(owner,
			String.format(Intl.__("Your %s licence ends in %d days.\nPlease renew it at %s."), product, left, url),
			String.format(Intl.__("%s Licence"), product),
			JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, icon,
			new Object[] {renew, later}, renew);
		// 0 is the first option, Renew. Later, or closing the dialog (-1), still returns true,
		// since the prompt was shown.
		if(opt == 0) {
			registerAction.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, null));
		}
		return true;
	}
}
