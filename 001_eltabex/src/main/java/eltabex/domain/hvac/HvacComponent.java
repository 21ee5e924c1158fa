/*
 * HVAC parts keep all their attributes in one string-keyed map rather than in fields. setProp
 * stores a value and raises changedEvt only when the value differs from the stored one, and it
 * rejects the key "ID" by assertion, as getProp also does. When a referenced object is replaced,
 * the same map is handed to MultiKeyReplTask. addDep turns one stored property into a dependency
 * entry.
 */
package eltabex.domain.hvac;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.evac.MultiKeyReplTask;

import melvotra.util.Task;
import melvotra.util.theUtil;

//------------------------------------------------------------------------------
// Abstract class representing the common components of an HVAC system
//------------------------------------------------------------------------------
public abstract class HvacComponent extends NamedPyroObject
										  implements IDirectDependent {
	static final long serialVersionUID = 1;
	
	protected Map<String,Object> d_props = new HashMap<String,Object>();
	
	protected HvacComponent (String id)
	{
		super(id);
	}
	
	//--------------------------------------------------------------------------
	// setProp/getProp
	//--------------------------------------------------------------------------
	
	public Object getProp (String identifier) {
		assert !"ID".equals(identifier);
		return d_props.get(identifier);
	}
	public void setProp (String identifier, Object value) {
		assert !"ID".equals(identifier);
		// Comparing first means that writing the value already stored raises no change event.
		if (!theUtil.equal(d_props.get(identifier), value)) {
			d_props.put(identifier, value);
			changedEvt();
		}
	}
	
	//--------------------------------------------------------------------------
	// IDirectDependent
	//--------------------------------------------------------------------------
	
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements (T val,Set<T> repl) {
		// An object cannot stand in for itself, so it is dropped from the candidate replacements.
		repl.remove(this);
	}
	@Override
	public Task taskReplaceDep (IPyroObject oldObj, IPyroObject newObj) {
		return new MultiKeyReplTask(this, d_props, oldObj, newObj);
	}
	
	//--------------------------------------------------------------------------
	// Utility
	//--------------------------------------------------------------------------
	
	protected boolean addDep (DepSnapshot deps, String identifier) {
		// An unset (null) property returns true without touching deps; any other value must be an
		// IPyroObject or the cast throws.
		return getProp(identifier) == null ? true :
			deps.add(this, (IPyroObject)getProp(identifier));
	}
}
