package melvotra.license2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/**Dialog to display when there's an authorization error at startup
*/
public class AuthFailedDlg extends guiDialog {
	private LicenseManager d_lm;
	private JButton d_registerBtn, d_detailsBtn, d_quitBtn;
	
	/**Construct a dialog with the specified parent, license manager, 
	*and error message.
	*@param parent the parent frame (or null), passed up to the parent
	*class constructor
	*@param lm the license manager
	*@param message an error message
	*/
	public AuthFailedDlg(JFrame parent, LicenseManager lm, String message) {
		// The Register button closes the dialog with status 1 only when registration succeeds. A
		// failed registration leaves the dialog open so the user can retry, see details or quit.
		super(parent, "Access Denied");
		d_lm = lm;
		
		d_registerBtn = new JButton(Intl.__("Register")+"...");
		d_registerBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			boolean success = d_lm.register();
			if(success) {
				// d_status is the value the inherited modal behavior reports, so 1 here marks a
				// successful registration to the caller.
				d_status = 1;
				AuthFailedDlg.this.setVisible(false);
			}
		}});
		
		d_detailsBtn = new JButton(Intl.__("Details")+"...");
		d_detailsBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// Details shows the manager's error only while still unauthorized. Calling
			// isAuthorized here can itself change the stored error text.
			if(!d_lm.isAuthorized()) {
				JOptionPane.showMessageDialog(null, d_lm.getError(),
					"License Details", JOptionPane.INFORMATION_MESSAGE);
			}
		}});
		
		d_quitBtn = new JButton(Intl.__("Quit"));
		d_quitBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// The license manager is shut down before exit so its resources are released.
			// System.exit never returns.
			d_lm.endLicenseManager();
			System.exit(0);
		}});
		
		setButtons(new JComponent[]{d_registerBtn, d_detailsBtn, d_quitBtn});
		
		MultiLineLabel ml = new MultiLineLabel(message);
		// A fixed preferred size keeps a long message from stretching the dialog. MultiLineLabel
		// wraps within it.
		ml.setPreferredSize(new Dimension(200, 50));
		getDialogPane().add(ml);
	}
}
