package eltabex.gui;

import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

import eltabex.EltaBex;

/**
 * File > Preferences on first use: with no autosave interval stored yet, the dialog keeps its
 * default interval, so OK is accepted.
 */
public class PreferencesDialogTest {

	@Test
	public void acceptedWithNoStoredAutosaveInterval() {
		new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame()).createDocument();
		PreferencesDialog dlg = new PreferencesDialog();
		// Fails if the missing stored interval is read as invalid instead of falling back to the
		// dialog's default.
		assertTrue(dlg.validateData(false, false));
		dlg.dispose();
	}
}
