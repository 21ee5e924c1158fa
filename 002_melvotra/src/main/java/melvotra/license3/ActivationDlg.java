package melvotra.license3;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTFWithButton;
import melvotra.gui.guiTextField;
import melvotra.util.TeciProps;

/**
 * Asks where the licence is: a folder of licence files, or a licence server. Activate saves the
 * choice in the preferences and restarts the licence manager on it; the dialog ends (returning 1)
 * only when the licence manager then reports the program authorised. The dialog itself neither
 * makes nor checks a key.
 */
public class ActivationDlg extends guiDialog {
	private final ILicenseManager d_lm;
	private final String d_product;
	private final TeciProps d_props;
	private final TeciProps.Prop<String> d_dirProp;
	private final TeciProps.Prop<String> d_serverProp;
	private final JRadioButton d_dirRB;
	private final JRadioButton d_serverRB;
	private final guiTFWithButton d_dirFld;
	private final guiTextField d_serverFld;

	public ActivationDlg(JFrame owner, ILicenseManager lm, String product, Icon icon, TeciProps props,
			TeciProps.Prop<String> licenseDirProp, TeciProps.Prop<String> licenseServerProp) {
		super(owner, String.format(Intl.__("%s Activation"), product), 9);
		d_lm = lm;
		d_product = product;
		d_props = props;
		d_dirProp = licenseDirProp;
		d_serverProp = licenseServerProp;

		// Button 1 is OK. Only its label changes, so doModal still returns 1 for it.
		getButton(1).setText(Intl.__("Activate"));

		d_dirRB = new JRadioButton(Intl.__("Licence folder:"));
		d_serverRB = new JRadioButton(Intl.__("Licence server (port@host):"));
		new guiButtonGroup(new JRadioButton[] {d_dirRB, d_serverRB});

		d_dirFld = new guiTFWithButton();
		d_dirFld.getTextField().setColumns(30);
		d_dirFld.getTextField().setText(d_props.getString(d_dirProp));
		guiFileChooser chooser = new guiFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		d_dirFld.setButtonCommand(new guiTFWithButton.BrowseFileCmd(d_dirFld.getTextField(), chooser));

		d_serverFld = new guiTextField(d_props.getString(d_serverProp));
		d_serverFld.setColumns(30);

		// The server option starts selected only when a server is saved. An empty or missing
		// server selects the folder.
		boolean useServer = d_serverFld.getText().length() > 0;
		d_serverRB.setSelected(useServer);
		d_dirRB.setSelected(!useServer);
		LinkStatus.link(d_dirRB, d_dirFld);
		LinkStatus.link(d_serverRB, d_serverFld);

		MultiLineLabel msg = new MultiLineLabel(String.format(
				Intl.__("No valid licence for %s was found.\nPlease give the location of your licence."), product)
				+ "\n\n" + d_lm.getDescription());
		msg.setColumns(40);

		guiPanel form = new guiPanel(new GridBagLayout());
		GridBagUtil.add(form, msg,
			0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		GridBagUtil.add(form, d_dirRB, 0, 1, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0);
		GridBagUtil.add(form, d_dirFld, 1, 1, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		GridBagUtil.add(form, d_serverRB, 0, 2, 1, 1, 0, 0, 0, 6, GridBagConstraints.NONE, 0.0, 0.0);
		GridBagUtil.add(form, d_serverFld, 1, 2, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);

		guiPanel pane = getDialogPane();
		pane.setLayout(new BorderLayout(12, 0));
		if(icon != null) {
			JLabel iconLbl = new JLabel(icon);
			iconLbl.setBorder(BorderFactory.createEtchedBorder());
			pane.add(iconLbl, BorderLayout.WEST);
		}
		pane.add(form, BorderLayout.CENTER);
	}

	/**
	 * Activates with the chosen location.
	 * @return whether the licence manager then reports the program authorised
	 */
	public boolean validateData(boolean showMsg, boolean alterUI) {
		String dir = d_dirFld.getTextField().getText().trim();
		// Server text counts only while its button is selected, so saving with the folder chosen
		// writes an empty server, clearing the saved one.
		String server = d_serverRB.isSelected() ? d_serverFld.getText().trim() : "";
		// A non-empty server wins over the folder.
		String path = server.length() > 0 ? server : dir;
		// With no location, the field of the selected option is flagged and the dialog stays open.
		if(path.length() == 0) {
			return invalidateFld(showMsg, alterUI,
				d_serverRB.isSelected() ? d_serverFld : d_dirFld.getTextField(),
				Intl.__("Please give the location of your licence."));
		}

		// Both are saved before the attempt, so they stay in the preferences even when activation
		// fails.
		d_props.set(d_dirProp, dir);
		d_props.set(d_serverProp, server);

		// Any licence held is released before restarting on the new path. startLM succeeding is
		// not enough; isAuthorized must also hold.
		d_lm.closeLM();
		if(d_lm.startLM(path) && d_lm.isAuthorized()) return true;

		// On failure this returns false, so the dialog stays open and the user can change the
		// location.
		if(showMsg) {
			JOptionPane.showMessageDialog(this,
				String.format(Intl.__("No valid licence for %s was found at:\n%s"), d_product, path)
					+ "\n\n" + d_lm.getDescription(),
				getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
}
