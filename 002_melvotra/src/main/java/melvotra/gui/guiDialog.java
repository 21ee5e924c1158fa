package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import melvotra.Intl;
import melvotra.util.TeciProps;

/**
 * Base of the program's modal dialogs: a dialog pane over a row of standard buttons.
 * The button flags and the status codes are the DlgListener codes:
 * OK = 1, Apply = 2, Reset = 4, Cancel = 8, Close = 16, Help = 32.
 * doModal() shows the dialog and returns the code of the button that ended it.
 */
public class guiDialog extends JDialog implements Validateable {
	/**
	 * Parallel to LABELS and d_buttons: index i holds the flag, label and button of one standard
	 * button, in layout order.
	 */
	private static final int[] CODES = {1, 2, 4, 8, 16, 32};
	private static final String[] LABELS = {"OK", "Apply", "Reset", "Cancel", "Close", "Help"};

	/**
	 * Code of the button that ended the current or last doModal, 0 if none did.
	 */
	protected int d_status;
	protected final WindowListener d_cancelListener;

	private final guiPanel d_dialogPane;
	private final JPanel d_buttonPane;
	private final JButton[] d_buttons = new JButton[CODES.length];
	private final List<DlgListener> d_listeners = new ArrayList<DlgListener>();
	private boolean d_disposeAfterModal = true;
	private boolean d_minimumSizeEnabled = false;
	private String d_helpID;

	public guiDialog(Window owner) {
		this(owner, null, 0);
	}

	public guiDialog(Window owner, String title) {
		this(owner, title, 0);
	}

	/**
	 * buttons is an OR of the flags. Example: 1 | 8 = 9 gives OK and Cancel, laid out in that
	 * order.
	 */
	public guiDialog(Window owner, String title, int buttons) {
		super(owner, title, ModalityType.APPLICATION_MODAL);

		d_dialogPane = new guiPanel();
		d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		d_buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(d_dialogPane, BorderLayout.CENTER);
		getContentPane().add(d_buttonPane, BorderLayout.SOUTH);

		for(int i = 0; i < CODES.length; ++i) {
			if((buttons & CODES[i]) != 0) {
				final int code = CODES[i];
				JButton b = new JButton(Intl.__(LABELS[i]));
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonPressed(code);
					}
				});
				d_buttons[i] = b;
				d_buttonPane.add(b);
			}
		}
		// Enter presses OK when the dialog has an OK button.
		if(d_buttons[0] != null) getRootPane().setDefaultButton(d_buttons[0]);

		// Escape and the window's close box both cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Held in a field, so it can be removed to stop the close box from cancelling.
		d_cancelListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				buttonPressed(8);
			}
		};
		addWindowListener(d_cancelListener);
		getRootPane().registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonPressed(8);
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * OK and Apply go ahead only when the data validate; OK, Cancel and Close end the dialog.
	 */
	private void buttonPressed(int code) {
		// Validation runs, with message and focus change, before any listener hears of OK or
		// Apply. On failure nothing else happens and the dialog stays open.
		if((code == 1 || code == 2) && !validateData(true, true)) return;
		// For OK, Cancel and Close the code is set before the listeners run and again by endModal
		// after them, so that code is what doModal returns.
		if(code == 1 || code == 8 || code == 16) d_status = code;
		fireButtonPressed(code);
		// Apply, Reset and Help leave the dialog open.
		if(code == 1 || code == 8 || code == 16) endModal(code);
	}

	public guiPanel getDialogPane() {
		return d_dialogPane;
	}

	/**
	 * @return the standard button with the given code, or null if the dialog has none.
	 */
	public JButton getButton(int code) {
		for(int i = 0; i < CODES.length; ++i) {
			if(CODES[i] == code) return d_buttons[i];
		}
		return null;
	}

	/**
	 * Replaces the row of buttons.
	 */
	public void setButtons(JComponent[] buttons) {
		// getButton still returns the standard buttons after they are removed from the row.
		d_buttonPane.removeAll();
		for(JComponent b : buttons) {
			d_buttonPane.add(b);
		}
		d_buttonPane.revalidate();
	}

	/**
	 * Puts an extra button before the standard ones.
	 */
	public void addButton(JButton button) {
		d_buttonPane.add(button, 0);
		d_buttonPane.revalidate();
	}

	public void addDlgListener(DlgListener l) {
		d_listeners.add(l);
	}

	protected void fireButtonPressed(int code) {
		// Iterates a copy, so a listener may add listeners while being told.
		for(DlgListener l : new ArrayList<DlgListener>(d_listeners)) {
			// Codes other than the six flags reach no listener.
			switch(code) {
				case 1: l.okPressed(); break;
				case 2: l.applyPressed(); break;
				case 4: l.resetPressed(); break;
				case 8: l.cancelPressed(); break;
				case 16: l.closePressed(); break;
				case 32: l.helpPressed(); break;
			}
		}
	}

	/**
	 * Shows the dialog and waits until it is hidden.
	 * @return the code of the button that ended it (0 if it was hidden otherwise)
	 */
	public int doModal() {
		// Reset so that a dialog hidden by setVisible(false) alone returns 0.
		d_status = 0;
		// Packed only when no size was set, so a size from loadPreferredSize is kept.
		if(getWidth() == 0 || getHeight() == 0) pack();
		if(d_minimumSizeEnabled) setMinimumSize(getPreferredSize());
		setLocationRelativeTo(getOwner());
		// The dialog is application-modal, so this blocks until it is hidden.
		setVisible(true);
		// Disposed by default after each showing; setDisposeAfterModal(false) keeps it for reuse.
		if(d_disposeAfterModal) dispose();
		return d_status;
	}

	/**
	 * Hiding the dialog ends a pending doModal, which then returns status.
	 */
	public void endModal(int status) {
		d_status = status;
		setVisible(false);
	}

	public void setDisposeAfterModal(boolean dispose) {
		d_disposeAfterModal = dispose;
	}

	/**
	 * When enabled the dialog cannot be made smaller than its preferred size.
	 */
	public void setMinimumSizeEnabled(boolean enabled) {
		d_minimumSizeEnabled = enabled;
	}

	public void setHelpIDString(String id) {
		d_helpID = id;
	}

	/**
	 * Sets the size stored under the two preference keys, if any was stored.
	 */
	public void loadPreferredSize(String xKey, String yKey) {
		TeciProps props = Application.getApp().getPrefs();
		// -1 marks a missing key; a stored width or height of 0 or less is ignored too.
		int w = props.getInt(xKey, -1);
		int h = props.getInt(yKey, -1);
		if(w > 0 && h > 0) {
			// With the minimum size enabled the result is never below the preferred size. Example:
			// stored 300 x 200 with preferred 400 x 150 gives 400 x 200.
			Dimension min = d_minimumSizeEnabled ? getPreferredSize() : new Dimension(0, 0);
			setSize(Math.max(w, min.width), Math.max(h, min.height));
		}
	}

	public void savePreferredSize(String xKey, String yKey) {
		TeciProps props = Application.getApp().getPrefs();
		props.set(xKey, getWidth());
		props.set(yKey, getHeight());
	}

	/**
	 * By default the data of the dialog pane are validated.
	 */
	public boolean validateData(boolean showMsg, boolean alterUI) {
		return d_dialogPane.validateData(showMsg, alterUI);
	}

	/**
	 * Reports an invalid field: shows msg when showMsg is set and puts the focus in the field when
	 * alterUI is set.
	 * @return always false, so validateData can return it directly
	 */
	public boolean invalidateFld(boolean showMsg, boolean alterUI, JComponent fld, String msg) {
		if(showMsg) showInvalidEntryMessage(this, msg);
		if(alterUI) fld.requestFocusInWindow();
		return false;
	}

	public void showMessageBox(String message) {
		JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
	}

	public static void showInvalidEntryMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, Intl.__("Invalid Entry"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Requests the focus once pending events have been processed.
	 */
	protected void requestFocusHack() {
		// Deferred so that focus changes caused by events already queued happen first and this
		// request comes last.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
	}
}
