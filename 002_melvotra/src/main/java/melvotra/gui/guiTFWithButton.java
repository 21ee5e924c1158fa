package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import melvotra.Intl;

/**
 * A text field with a button beside it that runs a command on the field (copy, paste, browse).
 */
public class guiTFWithButton extends JPanel {
	private final guiTextField d_textField;
	private final JButton d_button;
	private Command d_command;

	public guiTFWithButton() {
		this(new guiTextField());
	}

	public guiTFWithButton(guiTextField field) {
		super(new BorderLayout(4, 0));
		d_textField = field;
		d_button = new JButton();
		// Disabled and blank until setButtonCommand is called.
		d_button.setEnabled(false);
		d_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(d_command != null) d_command.execute();
			}
		});
		add(d_textField, BorderLayout.CENTER);
		add(d_button, BorderLayout.EAST);
	}

	public guiTextField getTextField() {
		return d_textField;
	}

	public void setButtonCommand(Command cmd) {
		d_command = cmd;
		// The command's name, icon and enabled state are read only here; later changes to the
		// command do not reach the button.
		d_button.setText(cmd.name());
		d_button.setIcon(cmd.icon());
		d_button.setEnabled(cmd.isEnabled());
	}

	/**
	 * Copies the field's text to the system clipboard.
	 */
	public static class CopyCmd extends AbstractCommand {
		private final guiTextField d_field;

		public CopyCmd(guiTextField field) {
			super(Intl.__("Copy"), null);
			d_field = field;
		}

		public void execute() {
			super.execute();
			StringSelection sel = new StringSelection(d_field.getText());
			// The selection also serves as its own clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
		}
	}

	/**
	 * Replaces the field's text with the text on the system clipboard.
	 */
	public static class PasteCmd extends AbstractCommand {
		private final guiTextField d_field;

		public PasteCmd(guiTextField field) {
			super(Intl.__("Paste"), null);
			d_field = field;
		}

		public void execute() {
			super.execute();
			try {
				// Any failure, such as a clipboard with no text or one in use, leaves the field
				// unchanged.
				String s = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
				// Pasted text is trimmed.
				d_field.setText(s.trim());
			}catch(Exception e) {
				// nothing to paste as text
			}
		}
	}

	/**
	 * Lets the user choose a file, starting from the one in the field, and puts its path in the
	 * field.
	 */
	public static class BrowseFileCmd extends AbstractCommand {
		private final guiTextField d_field;
		private final guiFileChooser d_chooser;

		public BrowseFileCmd(guiTextField field, guiFileChooser chooser) {
			super(Intl.__("Browse..."), null);
			d_field = field;
			d_chooser = chooser;
		}

		public void execute() {
			super.execute();
			// An empty field leaves the chooser where it was.
			if(d_field.getText().length() > 0) d_chooser.setSelectedFile(new File(d_field.getText()));
			// The field changes only when the user approves a file.
			if(d_chooser.showOpenDialog(d_field) == JFileChooser.APPROVE_OPTION) {
				d_field.setText(d_chooser.getFilename());
			}
		}
	}
}
