package melvotra.license;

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
import melvotra.license2.crypkey.CrypKeyAPI;

//====================================================================
// RegisterDlg
//
// Shows the Site Code and takes the Site Key the user got for it. The key
// is handed to CrypKey; the licence manager then says whether it is
// authorised.
//====================================================================

public class RegisterDlg extends guiDialog
{
	private LicenseManager d_ck;
	private guiTFWithButton d_siteKeyField;

	public RegisterDlg(LicenseManager ck)
	{
		// 9 is OK | CANCEL (1 | 8), as in BGImageDlg. With a null owner, the dialog has no parent
		// frame.
		super((JFrame)null, Intl.__("Register"), 9);
		d_ck = ck;
	}

	//--------------------------------------------------------------------
	// doModal
	//--------------------------------------------------------------------
	// Returns 1 only when the key was saved and authorization then passes.
	//--------------------------------------------------------------------
	public int doModal()
	{
		Container p = getDialogPane();
		p.setLayout(new GridBagLayout());
		int y = 0;

		GridBagUtil.add(p, new MultiLineLabel(d_ck.getLicenseDesc()), 0, y++, 2, 1, 6, 0, 0, 0);

		GridBagUtil.add(p, new guiLabel(Intl.__("Site Code:")), 0, y, 1, 1, 12, 0, 0, 0, 0, 0.0, 0.0, 17);
		guiTFWithButton siteCode = new guiTFWithButton(new ClipboardTextArea(CrypKeyAPI.getSiteCode2()));
		// Read-only: the user only copies the site code out.
		siteCode.getTextField().setEditable(false);
		siteCode.setButtonCommand(new guiTFWithButton.CopyCmd(siteCode.getTextField()));
		siteCode.setPreferredSize(new Dimension(300, (int)siteCode.getPreferredSize().getHeight()));
		GridBagUtil.add(p, siteCode, 1, y++, 1, 1, 12, 12, 0, 0, 2, 1.0, 1.0, 17);

		GridBagUtil.add(p, new guiLabel(Intl.__("Site Key:")), 0, y, 1, 1, 12, 0, 0, 0, 0, 0.0, 0.0, 17);
		d_siteKeyField = new guiTFWithButton(new ClipboardTextArea());
		// The site key field gets a paste button, where the site code has a copy button.
		d_siteKeyField.setButtonCommand(new guiTFWithButton.PasteCmd(d_siteKeyField.getTextField()));
		GridBagUtil.add(p, d_siteKeyField, 1, y, 1, 1, 12, 12, 0, 0, 2, 1.0, 1.0, 17);

		// Anything but OK (1) is returned as it is, and no key is saved.
		int id = super.doModal();
		if (id != 1)
			return id;

		int rc = CrypKeyAPI.saveSiteKey(d_siteKeyField.getTextField().getValue());
		// A key that is refused ends the dialog with 8, the cancel code, so callers see it as not
		// registered.
		if (rc != 0)
		{
			JOptionPane.showMessageDialog(null,
				"Software Licensing Error (" + rc + ").\n" + d_ck.explainErr(3, rc),
				"Access Denied", JOptionPane.ERROR_MESSAGE);
			return 8;
		}
		// The key is checked after saving, because a saved key alone does not make the program
		// authorised.
		int auth = d_ck.getAuthorization(0);
		if (auth != 0)
		{
			JOptionPane.showMessageDialog(null,
				"Software Licensing Error (" + auth + ").\n" + d_ck.explainErr(1, auth),
				"Access Denied", JOptionPane.ERROR_MESSAGE);
			return 8;
		}
		return 1;
	}
}
