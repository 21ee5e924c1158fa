/*
 * Answers an IResponder question by showing a modal question dialog whose buttons are the given
 * options, and returns the chosen option.
 */
package melvotra.gui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import melvotra.util.IResponder;

public class guiResponder implements IResponder<String> {
	private final Component d_parent;

	public guiResponder() {
		this(null);
	}

	public guiResponder(Component parent) {
		d_parent = parent;
	}

	@Override
	public String getResponse(Object source, Object question, String defVal, String... options) {
		JOptionPane op = new JOptionPane(question,
			JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
			null, options, defVal);
		// source supplies the title, so it must be non-null; setVisible blocks until the modal
		// dialog closes.
		JDialog dlg = op.createDialog(d_parent, source.toString());
		dlg.setVisible(true);

		 return (String)op.getValue();
	}

}
