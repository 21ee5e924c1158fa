package melvotra.gui;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the library's own icons and cursors from melvotra/gui/graphics.
 */
public class guiUtil {
	private static final String GRAPHICS = "/melvotra/gui/graphics/";

	public static Icon loadTeciIcon(String name) {
		// The leading '/' resolves the name from the class-path root, not from this class's
		// package.
		return new ImageIcon(guiUtil.class.getResource(GRAPHICS + name));
	}

	/**
	 * @param label name of the cursor
	 * @param name image file in melvotra/gui/graphics
	 * @param x hot spot
	 * @param y hot spot
	 */
	public static Cursor createTeciCursor(String label, String name, int x, int y) {
		// x and y are image pixels from the top left corner.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image img = tk.getImage(guiUtil.class.getResource(GRAPHICS + name));
		return tk.createCustomCursor(img, new Point(x, y), label);
	}
}
