/*
 * Lays out status panes side by side in one grid-bag row, with a vertical separator between
 * neighbours. Each pane has either a fixed pixel width or a share of the spare width. Text is
 * written to panes by index, and once a status message object is attached, it keeps pane 0 up to
 * date through the listener callback.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * A status bar with gridbag layout and embedded status parts
 *
 *
 */

public class guiStatusBar extends JPanel implements guiStatusMessageListener {
	public static javax.swing.border.Border BEVEL_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    public static final double SEPARATOR_HEIGHT_SCALE = 1.1d;

	private ArrayList<JComponent> d_labels;
	private int d_paneHeight;
	private int d_nextX;
	private Border d_border = EMPTY_BORDER;
	private guiStatusMessage d_message;

	public guiStatusBar() {
		super(new GridBagLayout());
		double[] ds = {-1};
		init(ds);
	}

	public guiStatusBar(String[] sa) {
		super(new GridBagLayout());
		// Builds the same single stretching pane as the no-argument constructor.
		double[] ds = {-1};
		init(ds);
	}

	public guiStatusBar(double[] pctOrPix) {
		super(new GridBagLayout());
		init(pctOrPix);

	}

	private void init(double[] pctOrPix) {
		d_labels = new ArrayList<JComponent>();
		d_nextX = 0;
		JLabel tmp = new JLabel(" ");
		// A label holding a single space has a non-zero text height, which sets every fixed pane's
		// height and the separators' height.
		d_paneHeight = tmp.getPreferredSize().height;
		for(int i = 0; i < pctOrPix.length; ++i) {
			// The measuring label becomes the first pane, and a new label is made for each later
			// one.
			addPane(tmp, pctOrPix[i]);
			tmp = new JLabel(" ");
		}
	}

	public int addPane(JComponent lbl, double pctOrPix) {
		int ret = d_labels.size();
		if(ret > 0) addSeparator();
		d_labels.add(lbl);

		Border inside = lbl.getBorder();
		// The bar's current border goes outside whatever border the component already had.
		lbl.setBorder(BorderFactory.createCompoundBorder(d_border, inside));

		// Example: {-1, 120, -2} gives a 120-pixel pane between two panes that split the spare
		// width 1:2, in grid columns 0, 2 and 4, with separators in columns 1 and 3.
		int fill = GridBagConstraints.VERTICAL;
		double wx = 0;

		// a negative size is a relative weight, otherwise a fixed pixel width
		if(pctOrPix < 0) {
			fill = GridBagConstraints.BOTH;
			wx = -pctOrPix;
		}else {
			lbl.setPreferredSize(new Dimension((int)pctOrPix, d_paneHeight));
		}

		GridBagUtil.add(this, lbl, d_nextX++, 0, 1, 1,
			0, 0, 0, 0, fill, wx, 1);
		return ret;
	}

	protected void addSeparator() {
		JSeparator sep = new JSeparator(JSeparator.VERTICAL) {
			public Dimension getPreferredSize() {
				// Separators are 10% taller than a pane, so a 16-pixel pane height gives 17.6,
				// which rounds to 18.
				return new Dimension(super.getPreferredSize().width,
					(int)Math.round(d_paneHeight * SEPARATOR_HEIGHT_SCALE));
			}

		};
		GridBagUtil.add(this, sep, d_nextX++, 0, 1, 1,
			0, 0, 0, 0, 0, 0, 0, GridBagConstraints.SOUTH);

	}

	public void setLabelBorder(Border newBdr) {
		d_border = newBdr;
		for(JComponent lbl : d_labels) {
			// Existing panes get the new border alone, while panes added later get it wrapped
			// around their own.
			lbl.setBorder(newBdr);
		}
	}

	public void setStatusMessage(guiStatusMessage message) {
		JButton b = new JButton();
		b.addActionListener(null);
		if(d_message != null) {
			d_message.removeStatusListener(this);
		}
		d_message = message;
		if(d_message != null) {
			d_message.addStatusListener(this);
		}
	}

	public guiStatusMessage getStatusMessage() {
		return d_message;
	}

	public void setMessage(String msg) {
		setMessage(0, msg);
	}

	public void setMessage(int idx, String msg) {
		// Empty text becomes a space so the label keeps its height.
		if(msg == null || msg.equals("")) {
			msg = " ";
		}
		JComponent c = d_labels.get(idx);
		if(c instanceof JLabel) {
			((JLabel)c).setText(msg);
		}else {
			// Panes that are not labels store the text as their component name.
			c.setName(msg);
		}
	}

	public void clearMessages() {
		for(int i = 0; i < d_labels.size(); ++i) {
			setMessage(i, "");
		}
	}

	@Override
	public void statusMessageChanged(String oldMessage, String message) {
		setMessage(message);
	}
}
