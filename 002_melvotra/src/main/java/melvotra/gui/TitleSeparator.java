package melvotra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * A title followed by a horizontal line, heading a group of fields.
 */
public class TitleSeparator extends JComponent {
	private final JLabel d_label;

	public TitleSeparator(String title) {
		setLayout(new GridBagLayout());
		d_label = new JLabel(title);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		add(d_label, c);
		c.gridx = 1;
		// Only the line takes the spare width, so the title keeps its size while the line
		// stretches.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Leaves four pixels between the title and the line.
		c.insets = new Insets(0, 4, 0, 0);
		add(new JSeparator(), c);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// JComponent.setEnabled does not reach children, so this is the only place the label greys
		// out.
		d_label.setEnabled(enabled);
	}
}
