/*
 * Dialog that destroys the license on this computer and shows the confirmation code the license
 * manager returns. Controls are built in doModal rather than the constructor. KillNowCmd confirms
 * with the user, calls killLicense, refreshes authorization, shows the code in a read-only field
 * and appends it to a file. d_killed then disables the button and lets doModal quit the
 * application.
 */
package melvotra.license;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;
import melvotra.gui.Application;
import melvotra.gui.CmdButton;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;

public class KillLicenseDlg extends guiDialog
{
	// Controls
	private guiTFWithButton d_confCode;
	private CmdButton d_killButton;
	
	// The Object to modify
	private LicenseManager d_ck;
	
	// State Flags
	private boolean d_killed;

	//--------------------------------------------------------------------
	// KillLicenseDlg (Constructor)
	//--------------------------------------------------------------------
	public KillLicenseDlg(LicenseManager ck)
	{
		// Flag 0x10 is always set and 32 is added when the application has an open document; 0x10
		// equals 16, the result doModal tests before quitting.
		super((JFrame)null, Intl.__("Remove License"), 0x10 | (Application.getApp().getDocument() == null ? 0 : 32));
		setHelpIDString("kill_license");
		d_ck = ck;
		d_killed = false;
	}

	//--------------------------------------------------------------------
	// doModal
	//--------------------------------------------------------------------
	// Run the dialog
	//--------------------------------------------------------------------
	public int doModal()
	{
		Container p = getDialogPane();
		p.setLayout(new GridBagLayout());
		// y counts grid rows: each full-width row post-increments it, while the label and the code
		// field share the last row.
		int y = 0;

		GridBagUtil.add(p, new MultiLineLabel(d_ck.getLicenseDesc()), 0, y++, 2, 1, 6, 0, 0, 0);
		
		GridBagUtil.add(p, new MultiLineLabel(Intl.__("ATTENTION! Clicking 'Remove Now' will destroy the license on this computer.  " +
		"You will not be able to run the program again until you obtain a new license from Thunderhead Engineering Consultants. " +
		"You MUST provide Thunderhead with the Confirmation Code (shown after removing the license) to receive a new Site Key.")), 0, y++, 2, 1, 12, 0, 0, 0);
		
		d_killButton = new CmdButton(new KillNowCmd());
		GridBagUtil.add(p, d_killButton, 0, y++, 3, 1, 18, 0, 0, 0, 0, 0.0, 0.0, 10);
		
		// Add confirmation code field to form
		GridBagUtil.add(p, new guiLabel(Intl.__("Confirmation Code")), 0, y, 1, 1, 18, 0, 0, 0, 3, 0.0, 1.0, 17);
		d_confCode = new guiTFWithButton(new ClipboardTextArea());
		// The code can only be read or copied; its button runs a CopyCmd on this text field.
		d_confCode.getTextField().setEditable(false);
		d_confCode.setButtonCommand(new guiTFWithButton.CopyCmd(d_confCode.getTextField()));
		int height = (int)d_confCode.getPreferredSize().getHeight();
		// Keeps the preferred height but fixes the width at 250.
		d_confCode.setPreferredSize(new Dimension(250, height));
		GridBagUtil.add(p, d_confCode, 1, y, 1, 1, 18, 12, 0, 0, 2, 1.0, 0.0, 17);
		
		// Packing after every control is added sizes the dialog to fit them.
		pack();

		// The application quits only when the result is 16 and a removal succeeded; any other
		// result returns normally, even after a removal.
		int ret = super.doModal();
		
		// If kill, then shut down the software
		if (ret == 16 && d_killed)
			Application.getApp().quit();

		return ret;
	}

	//--------------------------------------------------------------------
	// KillNowCmd
	//--------------------------------------------------------------------
	// Destroy this authorization
	//--------------------------------------------------------------------
	class KillNowCmd extends AbstractCommand
	{
		public KillNowCmd()
		{
			super(Intl.__("Remove Now"), "");
		}

		public String helpText()
		{
			return Intl.__("Destroy authorization to run the software on this computer");
		}

		public boolean isEnabled()
		{
			// After a successful removal the command stays disabled, so the license cannot be
			// removed a second time from this dialog.
			return !d_killed;
		}

		public void execute()
		{
			// Cancelling or closing the confirmation skips the whole removal.
			int ret = JOptionPane.showConfirmDialog(KillLicenseDlg.this, Intl.__("Permenantly Terminate this Installation of Petrasim?"),
					Intl.__("Remove License"), JOptionPane.OK_CANCEL_OPTION);
			
			// If confirmed, then do kill operation
			if (ret == JOptionPane.OK_OPTION)
			{
				// Kill the key
				LMReturn lmr= d_ck.killLicense();

				// Refresh the key state
				d_ck.getAuthorization(0);

				// Get the conf code
				String confCode = null;
				
				// On failure confCode stays null, so nothing is written and d_killed stays false,
				// which leaves the button enabled.
				if (lmr.success())
				{
					confCode = lmr.getMessage();
					
					// Write to text field
					d_confCode.getTextField().setText(confCode);
					d_killed = true;
				}
				else
					JOptionPane.showMessageDialog(KillLicenseDlg.this, Intl.__("Error removing license") + " (" + lmr.getError() + ")\n" + lmr.getMessage(),
							Intl.__("Couldn't Remove License"), JOptionPane.ERROR_MESSAGE);
				
				// Also append the code to a file
				if (confCode != null)
				{
					// If writing fails, the code is repeated in a warning message so it can still
					// be recorded.
					try
					{
						// The relative path resolves against the working directory, and append
						// mode keeps codes from earlier removals.
						FileWriter fw = new FileWriter("KillConf.txt", true);
						fw.write(confCode);
						fw.close();
					}
					catch (IOException e)
					{
						JOptionPane.showMessageDialog(KillLicenseDlg.this, Intl.__("WARNING: Failed to write Confirmation Code to a file, so BE\n" +
								"SURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\n" +
								"you a replacement Site Key if you don't provide the correct\n" +
								"Confirmation Number.\n\n" + "Confirmation Code:") + confCode,
								Intl.__("Important"), JOptionPane.WARNING_MESSAGE);
					}
				}
				
				// Step on the kill button - should be dead
				d_killButton.updateEnabled();
			}
		}
	}

}
