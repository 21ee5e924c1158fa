package melvotra.license2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/**Dialog to display while waiting for a network license
*/
public class NetworkWaitDlg extends guiDialog {
	private LicenseManager d_lm;
	private JButton d_detailsBtn, d_quitBtn;
	
	/**Make a new dialog
	*@param parent the parent, passed up to the superclass ctor
	*@param lm the licence manager
	*/
	public NetworkWaitDlg(JFrame parent, LicenseManager lm) {
		super(parent, "Network License");
		d_lm = lm;
		
		// The button is labeled Retry, but it runs a manual authorization check. It closes the
		// dialog only once the license is granted.
		d_detailsBtn = new JButton("Retry...");
		d_detailsBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			if(!d_lm.isAuthorized()) {
				JOptionPane.showMessageDialog(null, d_lm.getError(),
					"License Details", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				NetworkWaitDlg.this.setVisible(false);
			}
		}});
		
		d_quitBtn = new JButton("Quit");
		d_quitBtn.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// The license manager is ended before exit so its resources are released.
			d_lm.endLicenseManager();
			System.exit(0);
		}});
		
		setButtons(new JComponent[]{d_detailsBtn, d_quitBtn});
		
		MultiLineLabel ml = new MultiLineLabel("Waiting for network license.\n"+
			"Will retry automatically in 1 minute.");
		ml.setPreferredSize(new Dimension(200, 50));
		getDialogPane().add(ml);
	}
	
	/**Start a retry timer, then use modal dialog behavior from superclass*/
	public int doModal() {
		// The timer rechecks every 60000 ms, which matches the one minute promised in the label.
		// It repeats until the dialog closes.
		Timer t = new Timer(60000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(d_lm.isAuthorized()) {
				NetworkWaitDlg.this.setVisible(false);
			}
		}});
		t.setRepeats(true);
		t.start();
		
		// This blocks until the dialog is hidden, either by a successful check or by Quit. The
		// timer must be stopped afterwards, or it would keep firing and calling isAuthorized.
		int rc = super.doModal();
		System.out.println("(@*$)  Stopping timer...  (*&$%");
		t.stop();
		
		return rc;
	}
}
