package melvotra.gui;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The application's Metal theme.
 */
public class guiTheme extends DefaultMetalTheme {
	public guiTheme() {
		super();
	}

	public String getName() {
		// The name the Metal look and feel reports for this theme.
		return "melvotra";
	}
}
