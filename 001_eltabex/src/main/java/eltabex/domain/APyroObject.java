/*
 * Base for domain objects bound to a PyroMod. setDomain detaches an object from its old model and
 * attaches it to the new one through overridable hooks, with updates paused around each hook. The
 * enabled flag raises an enabled-changed event on the current model. The reference helpers hand
 * this object's model on to child objects, or clear it.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.PyroMod;

import melvotra.gui.ADomainObject;
import melvotra.gui.IDomainObject;

abstract public class APyroObject extends ADomainObject<PyroMod> implements IPyroObject {

	static final long serialVersionUID = 1L;

	public APyroObject() {
	}
	
	/**
	 * Gives a child the same model as this object. A null child is ignored, and setDomainForRef
	 * below does the same.
	 */
	public void addDomainRef(IDomainObject<PyroMod> dobj) {
		if( dobj != null )
			dobj.setDomain(getDomain());
	}
	
	public void removeDomainRef(IDomainObject<PyroMod> dobj) {
		if( dobj != null )
			dobj.setDomain((PyroMod) null);
	}
	
	public void setDomainForRef(IDomainObject<PyroMod> dobj) {
		if( dobj != null )
			dobj.setDomain(getDomain());
	}
	
	/** Override me to implement a add-to-domain policy.  This method should NOT register
	 *  any listeners. */
	protected void addToDomain(PyroMod pm) { /* up-call */ }
	
	/** Override me to implement a remove-from-domain policy.  This method must >>not<< unregister any
	 *  listeners. */
	protected void removeFromDomain(PyroMod pm) { /* up-call */ }
	
	public void setDomain(PyroMod pm) {
        // Returns early when the model is unchanged, so the hooks don't run twice for the same
        // model.
        if( getDomain() == pm ) return;
		if( getDomain() != null ) {
			pauseUpdates();
			// Runs with the old model before super.setDomain replaces it. Then addToDomain runs
			// with the new one.
			removeFromDomain(getDomain());
			resumeUpdates();
		}
		
		super.setDomain(pm);
		
		if( pm != null ) {
			pauseUpdates();
			addToDomain(getDomain());
			resumeUpdates();
		}
	}
	
	public boolean isMixFracOnly() { return false; }
	
	public boolean invokesMixFrac() { return false; }
	
	/**
	 * Raises no event when the value is unchanged or when the object has no model yet.
	 */
	public void setEnabled(boolean flag) {
		if( d_enabled == flag )
			return;
		
		d_enabled = flag;
		if( getDomain() != null )
			getDomain().getEvents().changed(this, new Object[]{PyroMod.EVT_ENABLED_CHANGED});
	}
	
	public boolean isEnabled() { return d_enabled; }
	
	private boolean d_enabled = true;
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Sets true before the default read, so a stream without this field leaves it enabled. A
		// stream that has the field overwrites it.
		d_enabled = true;
		s.defaultReadObject();
	}
	
}
