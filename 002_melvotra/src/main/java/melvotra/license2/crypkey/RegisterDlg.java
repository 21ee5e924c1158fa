package melvotra.license2.crypkey;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.license.ClipboardTextArea;

/**
* Shows the Site Code to the end user and asks for a Site Key.
* Checks if the license is available after entry.
*<p>The CrypKeyLM passed to the constructor is used to check the
* authorization after the Site Key is saved.</p>
*/
public class RegisterDlg extends guiDialog {
	private guiTFWithButton d_siteCodeField;
	private guiTFWithButton d_siteKeyField;
	private CrypKeyLM d_ck;
	
    /**Create a registration dialog with the passed parent and keyManager.
    * The keymanager is used to actually assess authorization.
    */
	public RegisterDlg(JFrame parent, CrypKeyLM keyManager) {
		super(parent, Intl.__("Register"), 9);
		
		d_ck = keyManager;
	}
	
	/**
	 * The layout is built on each doModal call rather than in the constructor, so the license
	 * description and site code are current when shown.
	 */
	public int doModal() {
		Container dlgPane = getDialogPane();
		dlgPane.setLayout(new GridBagLayout());
		
		int row = 0;
		GridBagUtil.add(dlgPane,
		                new MultiLineLabel(d_ck.getLicenseDesc()),
		                0, row++,
		                3, 1,
		                6,
		                0,0,0);
		
		// site code display
		guiLabel codeLabel = new guiLabel(Intl.__("Site Code:"));
		GridBagUtil.add(dlgPane, codeLabel, 0, row, 1, 1, 12, 
			            0,0,0,0, 0.0, 0.0, 17);
		d_siteCodeField = 
			new guiTFWithButton(new ClipboardTextArea(CrypKeyAPI.getSiteCode2()));
		d_siteCodeField.getTextField().setEditable(false);
		d_siteCodeField.setButtonCommand(new guiTFWithButton.CopyCmd(d_siteCodeField.getTextField()));
		
		// The width is held at 300 so the long site code does not widen the dialog. The natural
		// height is kept.
		d_siteCodeField.setPreferredSize(
			new Dimension(300, (int) d_siteCodeField.getPreferredSize().getHeight()) // severely limit it
		);
			
		GridBagUtil.add(dlgPane,
		                d_siteCodeField,
			              1, row++,
			              2, 1,
			              12,
			              12,0,0,2,
			              1.0, 1.0);
			
		GridBagUtil.add(dlgPane, new guiLabel(Intl.__("Site Key:")), 0, row, 1, 1, 12,
			            0,0,0,0, 0.0, 0.0, 17);
		d_siteKeyField = new guiTFWithButton(new ClipboardTextArea());
		d_siteKeyField.setButtonCommand(new guiTFWithButton.PasteCmd(d_siteKeyField.getTextField()));
		
		GridBagUtil.add(dlgPane, d_siteKeyField, 1, row, 1, 1, 12,
			            12,0,0,2, 1.0, 1.0, 17);
			
		int id = super.doModal();
		
		// On OK, the dialog returns 1 only if the key was saved and authorization passed.
		// Otherwise it returns 8. Other button ids pass through unchanged.
		if(id == 1) {
			if(register()) return 1;
			else return 8;
		}
		else {
			return id;
		}
	}
	
	/**Try to register with the provided site key
	*@return true if registration was successful
	*/
	public boolean register() {
		// Field data is validated before the key is read.
		super.validateData(true, true);
		
		// send it back to CrypKey 
		int rc = CrypKeyAPI.saveSiteKey(d_siteKeyField.getTextField().getValue());
		
		if(rc != 0) {
			// A nonzero code from saving the key is explained and shown. Authorization is not
			// checked in that case.
			String errMsg = CrypKeyAPI.explainErr(3, rc);
			
			JOptionPane.showMessageDialog(
				null,
			     "Software Licensing Error ("+rc+").\n"+
			     errMsg,
			     "Access Denied",
			     JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		
		// make sure we have a license now
		if(d_ck.isAuthorized()) {
			JOptionPane.showMessageDialog(
				null, 
				Intl.__("Registration Successful.")+"\n\n"+d_ck.getLicenseDesc(),
				Intl.__("Thank You"),
				JOptionPane.INFORMATION_MESSAGE
			);
			
			return true; // our work is done
		}
		else {
			JOptionPane.showMessageDialog(
				  this,
			      d_ck.getError(),
			      "Access Denied",
			      JOptionPane.INFORMATION_MESSAGE
			);
			
			return false;
		}
	}
}
