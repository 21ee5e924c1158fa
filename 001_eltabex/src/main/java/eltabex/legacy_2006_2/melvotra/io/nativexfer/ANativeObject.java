package eltabex.legacy_2006_2.melvotra.io.nativexfer;

import eltabex.legacy_2006_2.melvotra.util.KeyableObject;

/**
 * An abstract implementation of INativeObject that tracks whether the
 * native data of an instance is dirty.
 */
public abstract class ANativeObject extends KeyableObject implements INativeObject {
	//
	// Data
	//

	static final long serialVersionUID=1L;

	/**
	 * <tt>true</tt> indicates that numerical, native data for this object is dirty,
	 * and is likely in need of being updated, <tt>false</tt> indicates the data is
	 * still likely valid, default is <tt>false</tt>.
	 */
	private boolean d_nativeDirty=false;

	//
	// Logic
	//

	protected void nativeConstructed(Class nativeClass) {
		// Invalidate the native peer of the top-level class
		if (nativeClass.equals(resolveNativeClass()))
			markNativeDirty();
	}
	
	/**
	 * By default this throws, which also makes clone throw.
	 */
	public void createPeer() {
		throw new UnsupportedOperationException(); // override if needed
	}

	public void dispose() {
		// override if needed
	}

	/**
	 * A clone shares no native peer: it asks for a new one, so a subclass that can be cloned must
	 * override createPeer.
	 */
	public Object clone() {
		ANativeObject nativeObject=(ANativeObject)super.clone();
		nativeObject.createPeer();
		return nativeObject;
	}

	public void markNativeDirty() {
		d_nativeDirty=true;
	}
	
	public void markNativeClean() {
		d_nativeDirty=false;
	}
	
	public final boolean isNativeDirty() {
		return d_nativeDirty;
	}
}
