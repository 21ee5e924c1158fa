/*
 * Provides the dialogs and helpers that turn a model's write protection on and off. A password
 * becomes a salted MD5 digest stored in the PyroMod, and an empty byte array stands for "no
 * password". AddProtectionDlg collects an optional password and requires the retype to match.
 * RemoveProtectionDlg asks for the password only when the model has a digest, and checks it
 * through isCorrectPassword. Callers read the add dialog's getters and then call addProtection, or
 * call removeProtection once the remove dialog validates.
 */
package eltabex;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPasswordField;

import eltabex.legacy_2006_2.melvotra.gui.GridBagUtil;

import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class WriteProtect {
	/**
	 * Appends a fixed salt to the input, hashes its bytes in the platform default charset, and
	 * returns the 16-byte digest. If MD5 is unavailable it prints the stack trace and returns
	 * null.
	 */
	static private byte[] md5(String s) {
		String salt = s + "aZ1!2+8_Y";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(salt.getBytes());
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static public class AddProtectionDlg extends guiDialog {
		/** if password protection is selected */
		private guiCheckBox d_ckPassword;
		private JPasswordField d_fldPass;
		private JPasswordField d_fldRetype;

		public AddProtectionDlg(JFrame owner) {
			super(owner, Intl.__("Add Write Protection"), 9);
			guiLabel caption = new guiLabel(Intl.__("Enabling write protection will prevent changes to the model."));
			d_ckPassword = new guiCheckBox(Intl.__("Password Protect:"));
			guiLabel lblPassword = new guiLabel(Intl.__("Password:"));
			d_fldPass = new JPasswordField(14);
			guiLabel lblRetype = new guiLabel(Intl.__("Retype:"));
			d_fldRetype = new JPasswordField(14);
			LinkStatus.link(d_ckPassword, new Component[]{lblPassword, d_fldPass, lblRetype, d_fldRetype});
			
			final guiPanel p = getDialogPane();
			p.setLayout(new GridBagLayout());
			GridBagUtil.add(p, caption, 0, 0, 2, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 17);
			GridBagUtil.add(p, d_ckPassword, 0, 1, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
			GridBagUtil.add(p, lblPassword, 0, 2, 1, 1, 0, 18, 6, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(p, d_fldPass, 1, 2, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
			GridBagUtil.add(p, lblRetype, 0, 3, 1, 1, 0, 18, 0, 12, 0, 0.0, 0.0, 17);
			GridBagUtil.add(p, d_fldRetype, 1, 3, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
		}

		/**
		 * Runs the base checks first and compares the two fields only while the checkbox is
		 * selected. Two empty fields match, so an empty password passes.
		 */
		@Override
		public boolean validateData(boolean allowNotify, boolean includeDependentValidation) {
			boolean valid = super.validateData(allowNotify, includeDependentValidation);
			if( !valid )
				return false;
			
			if( d_ckPassword.isSelected() ) {
				char[] p1 = d_fldPass.getPassword();
				char[] p2 = d_fldRetype.getPassword();
				// Compares the characters one by one, so "abc" against "abd" fails and the dialog
				// stays open with a message.
				if( !Arrays.equals(p1, p2) ) {
					showInvalidEntryMessage(getOwner(), Intl.__("Password and retype do not match."));
					return false;
				}
			}
			
			return true;
		}
		
		/** If true, then the model will be password protected. */
		public boolean getPasswordProtection() {
			return d_ckPassword.isSelected();
		}
		
		/** Get password pulled out of dialog */
		public String getPassword() { return String.valueOf(d_fldPass.getPassword()); }
	}
	
	static public class RemoveProtectionDlg extends guiDialog {
		
		private JPasswordField d_fldPass;

		/**
		 * The password field is created only when passwordProtected is true. Otherwise it stays
		 * null, and validateData uses that null to skip the check.
		 */
		public RemoveProtectionDlg(JFrame owner, boolean passwordProtected) {
			super(owner, Intl.__("Remove Write Protection"), 9);
			guiLabel caption = new guiLabel(Intl.__("Disabling write protection will allow changes to the model."));		
			
			final guiPanel p = getDialogPane();
			p.setLayout(new GridBagLayout());
			
			GridBagUtil.add(p, caption, 0, 0, 2, 1, 0, 0, 12, 0, 0, 0.0, 0.0, 17);
			if( passwordProtected ) {
				guiLabel lblPassword = new guiLabel(Intl.__("Password:"));
				d_fldPass = new JPasswordField(14);
				GridBagUtil.add(p, lblPassword, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
				GridBagUtil.add(p, d_fldPass, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
			}
		}
		
		@Override
		public boolean validateData(boolean allowNotify, boolean includeDependentValidation) {
			if( !super.validateData(allowNotify, includeDependentValidation) )
				return false;
			
			if( d_fldPass != null ) {
				String password = String.valueOf(d_fldPass.getPassword());
				// Checks the typed text against the digest stored in the application's current
				// mediator model, not against a model passed in.
				if( !isCorrectPassword(EltaBex.getApp().getMediator(), password) ) {
					showInvalidEntryMessage(getOwner(), Intl.__("Incorrect Password"));
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * A model with write protection but no password holds an empty array, so this returns false
	 * for it.
	 */
	static public boolean isPasswordProtected(PyroMod pm) {
		final byte[] e = {};
		return !Arrays.equals(e, pm.getWriteProtectedPassHash());
	}

	/**
	 * A null password is compared as an empty array, so it matches only an unpassworded model. Any
	 * other text is hashed first and must equal the stored digest byte for byte.
	 */
	static public boolean isCorrectPassword(PyroMod pm, String password) {
		byte[] e1, e2;
		e1 = new byte[]{};
		if( password != null )
			e1 = md5(password);
		e2 = pm.getWriteProtectedPassHash();
		return Arrays.equals(e1, e2);
	}

	/**
	 * A null password stores the empty array, which leaves the model write-protected while
	 * isPasswordProtected reports false.
	 */
	static public void addProtection(PyroMod pm, String password) {
		final byte[] e = new byte[]{};
		byte[] pw = e;
		if( password != null )
			pw = md5(password);
		
		pm.setWriteProtected(true, pw);
	}
	
	static public void removeProtection(PyroMod pm) {
		pm.setWriteProtected(false, new byte[]{});
	}

}
