package melvotra.license2.crypkey;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.guiAction;

/**
* guiAction that removes a license
*/
public class KillLicenseAction extends guiAction {
	private KillLicenseDlg d_dlg;
	
	/**Make a new action which will pop up a KillLicenseDlg with the given parent
	*and license manager
	*/
	public KillLicenseAction(JFrame parent, CrypKeyLM lm) {
		super(Intl.__("Kill License")+"...");
		// The dialog is built once, when the action is made. Its license description is therefore
		// fixed at that moment.
		d_dlg = new KillLicenseDlg(parent, lm);
	}
	
	/**Popup the dlg.*/
	public void actionPerformed(ActionEvent e) {
		d_dlg.doModal();
		// The application quits once the user confirmed removal, since the license is gone.
		if(d_dlg.isKilled()) {
			Application.getApp().quit();
		}
	}
}
