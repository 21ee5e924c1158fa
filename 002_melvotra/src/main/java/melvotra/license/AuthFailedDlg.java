/*
 * Dialog shown when a license check fails, offering Register, Details and Quit buttons whose inner
 * command classes share the enclosing dialog's license manager and status field. The status starts
 * as QUIT and becomes 1 only when the registration dialog reports 1, and doModal returns it.
 * Details queries the license manager and picks an explanation from its authorization, trial,
 * version and level results.
 */
package melvotra.license;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;
import melvotra.gui.CmdButton;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

//====================================================================
// This is the dialog that pops up when the key can't be authorized.
// It lets the user register the key, or cancel, or show the reason
// for the authorization failure.
//====================================================================

public class AuthFailedDlg extends guiDialog
{
	/**
	 * Status doModal returns after Quit; a successful registration returns 1 instead.
	 */
	public final static int QUIT=10;
	
	private LicenseManager d_ck;
	private CmdButton d_registerBtn;
	private CmdButton d_quitBtn;
	private int d_status;

	//--------------------------------------------------------------------
	// AuthFailedDlg (constructor)
	//--------------------------------------------------------------------
	// ck->	license manager
	//--------------------------------------------------------------------
	public AuthFailedDlg(JFrame owner, LicenseManager ck)
	{
		super(owner, "Access Denied");
		d_ck = ck;
		// Starting at QUIT means that if the dialog ends without a successful registration,
		// doModal still reports QUIT.
		d_status = QUIT;
		setHelpIDString("site_key");

		d_registerBtn = new CmdButton(new RegisterCmd());
		d_quitBtn = new CmdButton(new QuitCmd());

		setButtons(new JComponent[]
		{
			d_registerBtn,
			new CmdButton(new DetailsCmd()),
			d_quitBtn
		});

		MultiLineLabel msglabel = new MultiLineLabel(
			"To continue using PetraSim you must register your Site Code with Thunderhead.  Click 'Register' to register now."
		);
		msglabel.setPreferredSize(new Dimension(200, 50));
		getDialogPane().add(msglabel);
	}

	//--------------------------------------------------------------------
	// doModal
	//--------------------------------------------------------------------
	// Display the form modally
	//--------------------------------------------------------------------
	public int doModal()
	{
		// The base result is ignored; callers get d_status as left by the commands.
		super.doModal();
		return d_status;
	}

	//--------------------------------------------------------------------
	// QuitCmd
	//--------------------------------------------------------------------
	// Cancel and quit the application
	//--------------------------------------------------------------------
	class QuitCmd extends AbstractCommand
	{
		public QuitCmd()
		{
			super("Quit", "");
		}

		public boolean isEnabled()
		{
			return true;
		}
		public void execute()
		{
			// The status is set before hiding so doModal returns QUIT.
			d_status = AuthFailedDlg.QUIT;
			AuthFailedDlg.this.setVisible(false);
		}
	}

	//--------------------------------------------------------------------
	// DetailsCmd
	//--------------------------------------------------------------------
	// Show the reason for the authorization failure.
	//--------------------------------------------------------------------
	class DetailsCmd extends AbstractCommand
	{
		public DetailsCmd()
		{
			super("Details", "");
		}

		public boolean isEnabled()
		{
			return true;
		}
		public void execute()
		{
			String msg = null;
			// A trial is tried only when authorization returns nonzero, so tth stays 0 when auth
			// is 0.
			int auth = d_ck.getAuthorization(0);
			int tth = 0;
			if (auth != 0)
				tth = d_ck.readyToTryDays(-125829120, (short)5, (short)2, (short)1);
			int version = d_ck.getVersion();
			int level = d_ck.getLevel();
			// The license description is shown when there is no trial error, version is 0 or 1 and
			// level is 0 or 3; for example auth 5, tth 0, version 1, level 3 still shows the
			// description. Otherwise the branches below give the first matching cause.
			if (tth == 0 && version <= 1 && version >= 0
					&& (level == 0 || level == 3))
			{
				msg = d_ck.getLicenseDesc();
			}
			else
			{
				// Causes are checked in order: nonzero auth, then level 1 or 2, then version above
				// 1, then version below 0; for example auth 0, level 2, version 5 reports the
				// level message, not the version one.
				if (auth != 0)
				{
					// The explanations use 1 as the first argument for the authorization code and
					// 9 for the trial code.
					String authtxt = d_ck.explainErr(1, auth);
					String ttxt = d_ck.explainErr(9, tth);
					msg =
						"Software Licensing Error (" + auth + ").\n"
								+ authtxt
								+ "\n\nCouldn't establish trial license (" + tth + ")\n" + ttxt;
				}
				else if (level == 1 || level == 2)
					msg =
						"Software Licensing Error.\n\nThis license is for an Educational "
								+ "or Research version of PetraSim.\nPlease install the correct "
								+ "version and run again.";
				else if (version > 1)
					msg =
						"Software Licensing Error.\n\nThis license is for a newer version of PetraSim.\nPlease install the latest version and run again.";
				else if (version < 0)
					msg =
						"Software Licensing Error.\n\nThis license is for an older version of PetraSim. Please contact\nThunderhead Engineering for a new Site Key and run again.";
				else
					msg = "Unknown Software Licensing Error.";
			}
			// The message box is given no parent, so it is not attached to this dialog.
			JOptionPane.showMessageDialog(null, msg, "License Details",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	//--------------------------------------------------------------------
	// RegisterCmd
	//--------------------------------------------------------------------
	// Open the registration form
	//--------------------------------------------------------------------
	class RegisterCmd extends AbstractCommand
	{
		public RegisterCmd()
		{
			super(Intl.__("Register"), "");
		}

		public boolean isEnabled()
		{
			return true;
		}
		public void execute()
		{
			// Create a new register dialog and run it
			RegisterDlg dlg = new RegisterDlg(d_ck);
			// Only a result of 1 closes this dialog with status 1; any other result leaves it open
			// so the user can retry, view details or quit.
			if ((dlg.doModal() == 1))
			{
				d_status = 1;
				AuthFailedDlg.this.setVisible(false);
			}
		}
	}
}
