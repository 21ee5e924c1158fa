package melvotra.gui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A JFileChooser that can give the selected file as a path string.
 */
public class guiFileChooser extends JFileChooser {
	public guiFileChooser() {
		super();
	}

	/**
	 * @return the path of the selected file, or null if none is selected
	 */
	public String getFilename() {
		File f = getSelectedFile();
		return f != null ? f.getPath() : null;
	}
}
