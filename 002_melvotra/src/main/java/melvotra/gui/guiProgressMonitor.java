/*
 * Shows a modal progress dialog that opens and closes itself as the progress bar's value and
 * indeterminate flag change. The dialog's modal loop runs on a separate thread started by show,
 * which records a cancel whenever doModal returns anything but 1. checkProgress, called from
 * setProgress and setIndeterminate, opens the dialog while work remains and closes it with 1 once
 * the value reaches the maximum. Callers poll isCancelled to stop.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import melvotra.Intl;

public class guiProgressMonitor {
	private guiDialog d_dialog;
	private guiLabel d_noteLbl;
	private guiLabel d_messageLbl;
	private JProgressBar d_progBar;
	private boolean d_indeterminate;
	/**
	 * Volatile because the modal thread writes these flags while other threads read them.
	 */
	private volatile boolean d_cancelled;
	private volatile boolean d_showingProgress;

	private Component d_parent;
	private String d_title;
	private String d_note;
	private String d_message;

	public guiProgressMonitor(Component c, String message, String note, int min, int max) {
		// createDialog casts the parent to one of these two types.
		assert(c instanceof JFrame || c instanceof JDialog);
		d_cancelled = false;
		d_showingProgress = false;

		d_parent = c;
		d_title = Intl.__("Progress");
		d_note = note;
		d_message = message;
		d_progBar = new JProgressBar();
		setMinimum(min);
		setMaximum(max);
		d_noteLbl = new guiLabel(d_note);
		d_messageLbl = new guiLabel(d_message);
		// d_dialog is never null, so setMessage, setNote and close can be called before the dialog
		// is first shown.
		d_dialog = new guiDialog(null);
	}

	public void setIndeterminate(boolean indeterminate) {
		d_progBar.setIndeterminate(indeterminate);
		checkProgress();
	}

	public boolean isIndeterminate() {
		return d_progBar.isIndeterminate();
	}

	public void show() {
		// The flag is set before the thread starts, so a checkProgress call in between does not
		// open a second dialog.
		d_showingProgress = true;
		d_dialog = createDialog();
		Thread t = new Thread() {
			public void run() {
				if(d_dialog.doModal() != 1) {
					d_cancelled = true;
					d_showingProgress = false;
				}
			}
		};
		t.start();
	}

	public void close() {
		// Passes 16 rather than the 1 used by checkProgress; the thread in show treats any doModal
		// result other than 1 as a cancel.
		close(16);
	}

	private void close(int ret) {
		d_showingProgress = false;
		d_dialog.endModal(ret);
	}

	public int getMaximum() {
		return d_progBar.getMaximum();
	}

	public void setMaximum(int v) {
		d_progBar.setMaximum(v);
	}

	public int getMinimum() {
		return d_progBar.getMinimum();
	}

	public void setMinimum(int v) {
		d_progBar.setMinimum(v);
	}

	public String getMessage() {
		return d_message;
	}

	public void setMessage(String message) {
		d_message = message;
		d_messageLbl.setText(d_message);
		d_dialog.repaint();
	}

	public String getNote() {
		return d_note;
	}

	public void setNote(String note) {
		d_note = note;
		d_noteLbl.setText(d_note);
		d_dialog.repaint();
	}

	public boolean isCancelled() {
		return d_cancelled;
	}

	public void setProgress(int n) {
		d_progBar.setValue(n);
		checkProgress();
	}

	private guiDialog createDialog() {
		final guiDialog ret = d_parent instanceof JFrame
			? new guiDialog((JFrame)d_parent, d_title, 8)
			: new guiDialog((JDialog)d_parent, d_title, 8);

		Icon icon = UIManager.getIcon("OptionPane.informationIcon");
		guiLabel iconLbl = new guiLabel(icon);

		// Fixes the bar's preferred width at 200 pixels and keeps its natural height.
		d_progBar.setPreferredSize(new Dimension(200, d_progBar.getPreferredSize().height));
		guiPanel iconPnl = new guiPanel(new BorderLayout());
		iconPnl.add(iconLbl, BorderLayout.NORTH);

		guiPanel textPnl = new guiPanel(new GridBagLayout());
		// The same labels and bar are reused by every dialog built here, so a reopened dialog
		// shows the current texts and value.
		GridBagUtil.add(textPnl, d_messageLbl, 0, 0, 1, 1, 0, 6, 6, 0,
			GridBagConstraints.NONE, 1, 1, GridBagConstraints.WEST);
		GridBagUtil.add(textPnl, d_noteLbl, 0, 1, 1, 1, 0, 6, 6, 0,
			GridBagConstraints.NONE, 1, 1, GridBagConstraints.WEST);
		GridBagUtil.add(textPnl, d_progBar, 0, 2, 1, 1, 0, 6, 0, 0,
			GridBagConstraints.HORIZONTAL, 1, 1, GridBagConstraints.WEST);

		guiPanel pane = ret.getDialogPane();
		pane.setLayout(new BorderLayout());
		pane.add(iconPnl, BorderLayout.WEST);
		pane.add(textPnl, BorderLayout.CENTER);
		ret.setResizable(true);

		return ret;
	}

	// shows the dialog while work remains and closes it once the maximum is reached
	private void checkProgress() {
		// Example with minimum 0 and maximum 100: setProgress(40) opens the dialog if it is not
		// showing, and setProgress(100) closes it with 1 unless the bar is indeterminate.
		if(!d_showingProgress) {
			// Reopens whenever work remains and the user has not cancelled, so setting a lower value
			// after completion shows a new dialog.
			if(!d_cancelled && (d_progBar.getValue() < d_progBar.getMaximum() || d_progBar.isIndeterminate())) {
				show();
			}
		}else if(d_progBar.getValue() >= d_progBar.getMaximum() && !d_progBar.isIndeterminate()) {
			close(1);
		}
	}
}
