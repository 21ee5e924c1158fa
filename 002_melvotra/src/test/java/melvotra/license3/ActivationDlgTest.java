package melvotra.license3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import melvotra.util.TeciProps;

public class ActivationDlgTest {
	/** Finds no licence anywhere and remembers where it was asked to look. */
	private static class RefusingLM implements ILicenseManager {
		String d_path;
		/**
		 * Records the path and refuses it, so every activation fails.
		 */
		public boolean startLM(String path) { d_path = path; return false; }
		public void closeLM() {}
		public boolean isAuthorized() { return false; }
		public String getDescription() { return "Unlicensed"; }
		public int getDaysRemaining() { return -1; }
	}

	/**
	 * Activate stores the server location and restarts the licence manager on it; a refusal keeps
	 * the dialog from ending.
	 */
	@Test
	public void refusedActivationDoesNotEndDialog() {
		RefusingLM lm = new RefusingLM();
		TeciProps props = new TeciProps();
		TeciProps.Prop<String> dir = new TeciProps.Prop<String>("licenseDir", "/opt/lic");
		TeciProps.Prop<String> server = new TeciProps.Prop<String>("licenseServer", "27000@host");
		ActivationDlg dlg = new ActivationDlg(null, lm, "Test", null, props, dir, server);
		try {
			assertFalse(dlg.validateData(false, false));
			// The licence manager is restarted on the server location, not on the licence
			// directory.
			assertEquals("27000@host", lm.d_path);
			assertEquals("27000@host", props.getString(server));
			// Activating leaves the directory setting as it was.
			assertEquals("/opt/lic", props.getString(dir));
		}finally {
			// Disposing in finally releases the dialog even when an assertion fails.
			dlg.dispose();
		}
	}
}
