package melvotra.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * An application frame. Its close box runs the close command if one is set, otherwise close().
 */
public class guiFrame extends JFrame {
	private Command d_closeCommand;
	private View d_view;
	private WaitCursorMgr d_waitCursorMgr;

	public guiFrame() {
		this("");
	}

	public guiFrame(String title) {
		super(title);
		// The frame never closes by itself; the listener below decides.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// With a close command set, only the command runs; close() is not called.
				if(d_closeCommand != null) d_closeCommand.execute();
				else close();
			}
		});
	}

	public void setCloseCommand(Command cmd) {
		d_closeCommand = cmd;
	}

	public View getView() {
		return d_view;
	}

	/**
	 * Closes the frame.
	 * @return whether it closed (subclasses may refuse)
	 */
	public boolean close() {
		setVisible(false);
		dispose();
		return true;
	}

	/**
	 * Sizes the frame to the given fraction of the screen in each direction.
	 */
	public void setSize(double ratio) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The size is cut to whole pixels. Example: a 1920 x 1080 screen with ratio 0.75 gives
		// 1440 x 810.
		setSize((int)(screen.width * ratio), (int)(screen.height * ratio));
	}

	public void center() {
		setLocationRelativeTo(null);
	}

	public void beginWaitCursor() {
		// The manager is made on first use; endWaitCursor before any beginWaitCursor does nothing.
		if(d_waitCursorMgr == null) d_waitCursorMgr = new WaitCursorMgr(this);
		d_waitCursorMgr.beginWaitCursor();
	}

	public void endWaitCursor() {
		if(d_waitCursorMgr != null) d_waitCursorMgr.endWaitCursor();
	}
}
