/*
 * Dialog that shows the current license description and a warning, then removes the local license
 * when the user confirms. Pressing the remove button runs killPressed, which asks again, calls
 * CrypKeyAPI.killLicense, and refreshes authorization. On success it puts the confirmation code in
 * a read-only field with a copy button and appends it to a file. The outcome is kept in d_killed,
 * which callers read through isKilled after doModal returns.
 */
package melvotra.license2.crypkey;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.license.ClipboardTextArea;
import melvotra.license.LMReturn;

/**Shows some licensing info and kills (destroys) the local copy
of the license, showing the confirmation code afterwards.
*/
public class KillLicenseDlg extends guiDialog {
	/**
	 * License manager whose getLicenseDesc fills the top label; the kill itself goes straight to
	 * CrypKeyAPI.
	 */
	private CrypKeyLM         d_ck;
	private guiTFWithButton   d_confCode;
	/**
	 * Set only when the kill succeeds and returns a non-null message.
	 */
	private String            d_confirmationCode;
	/**
	 * True once the user has answered Yes, whether or not the removal itself succeeded.
	 */
	private boolean           d_killed;
	
	public KillLicenseDlg(JFrame parent, CrypKeyLM lm) {
		super(parent, Intl.__("Remove License"), 16);
		d_ck = lm;
		
		Container dlgPane = getDialogPane();
		dlgPane.setLayout(new GridBagLayout());
		
		// getLicenseDesc does everything, option, level, etc.
		int row = 0;
		
		// manual status
		GridBagUtil.add(dlgPane,
		                new MultiLineLabel(d_ck.getLicenseDesc()),
		                0, row++,
		                2, 1,
		                6,
		                0,0,0);
		
		// warning msg
		GridBagUtil.add(dlgPane,
		                new MultiLineLabel(
		                	Intl.__("ATTENTION! Clicking 'Remove Now' will destroy the license on this computer.  You will not be able to run the program again until you obtain a new license from Thunderhead Engineering Consultants. You MUST provide Thunderhead with the Confirmation Code (shown after removing the license) to receive a new Site Key.")),
			    0, row++, 2, 1, 12, 0,0,0);
		
		// remove now btn
		JButton killBtn = new JButton(Intl.__("Remove Now")+"...");
		killBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// Disabling the button after a confirmed attempt keeps the user from running a second
			// kill from this dialog, so d_killed cannot be reset to false.
			d_killed = killPressed();
			if(d_killed) {
				((JButton)e.getSource()).setEnabled(false);
			}
		}});
		
		GridBagUtil.add(dlgPane, killBtn, 0, row++, 3, 1, 18, 0, 0, 0, 0,
			                0.0, 0.0, 10);
		
		// confirmation codes
		GridBagUtil.add(dlgPane, new guiLabel(Intl.__("Confirmation Code")), 0, row, 1, 1, 18, 0, 0, 0, 3, 
			                0.0, 1.0, 17);
			
		d_confCode = new guiTFWithButton(new ClipboardTextArea());
		d_confCode.getTextField().setEditable(false);
		d_confCode.setButtonCommand(new guiTFWithButton.CopyCmd(d_confCode.getTextField()));
		// Keeps the field's natural height but fixes its preferred width at 300 pixels.
		int prefHeight = (int) d_confCode.getPreferredSize().getHeight();
		d_confCode.setPreferredSize(new Dimension(300, prefHeight));
		GridBagUtil.add(dlgPane,
			              d_confCode,
			              1, row, 1, 1,
			              18,
			              12,0,0,2,
			              1.0, 0.0, 17);
			
		
		pack();
		pack();
	}
	
	/**
	 * Returns false only when the user does not pick Yes; every path past the confirmation returns
	 * true, including a failed removal.
	 */
	private boolean killPressed() {
		// warn again...
		int val = JOptionPane.showConfirmDialog(KillLicenseDlg.this,
		                     Intl.__("Are you sure you want to terminate this license and Exit?"),
		                     Intl.__("Remove License"),
		                     JOptionPane.YES_NO_OPTION);
		// Closing the confirmation window gives CLOSED_OPTION, which is handled the same as No.
		boolean userPickedYes = (val == JOptionPane.YES_OPTION);
		if(!userPickedYes) {
			return false;
		}
		
		// remove license
		LMReturn r = CrypKeyAPI.killLicense();
		// Queries authorization again so the license manager sees the removed license.
		CrypKeyAPI.getAuthorization2(0); // refresh the authorization state
		
		// Without both a success flag and a message, there is no code to show, so the error branch
		// reports r.getError() and the message instead.
		if(r.success() && r.getMessage() != null) {
			d_confirmationCode = r.getMessage();
			d_confCode.getTextField().setText(d_confirmationCode);
			
			// write to the current folder just to be sure that this is not lost
			FileWriter fw = null;
			try {
				// Append mode keeps codes from earlier removals; the relative name resolves
				// against the process's working directory.
				fw = new FileWriter("KillConf.txt", true);
				fw.write("License Killed. Date: "+
				         DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())+
				         " Confirmation Code: "+d_confirmationCode+"\n");
				fw.close();
			}
			catch(IOException ioe) {
				// The code is repeated in this warning so it can still be copied down when the
				// file write fails.
				JOptionPane.showMessageDialog(this, Intl.__("WARNING: Failed to write Confirmation Code to a file, so BE\nSURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\nyou a replacement Site Key if you don't provide the correct\nConfirmation Number.\n\nConfirmation Code:")+d_confirmationCode, Intl.__("Important"), JOptionPane.WARNING_MESSAGE);
			}
		}
		else {			
			JOptionPane.showMessageDialog(KillLicenseDlg.this,
		                          Intl.__("Error removing license")+" ("+r.getError()+")\n"+r.getMessage(),
		                          Intl.__("Couldn't Kill License"),
		                          JOptionPane.ERROR_MESSAGE);
		}
		
		return true;
	}
	
	/**Returns true if the user confirmed removing the license.*/
	public boolean isKilled() {return d_killed;}
}
