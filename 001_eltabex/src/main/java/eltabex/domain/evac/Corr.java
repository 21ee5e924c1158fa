/*
 * Keeps an evacuation corridor's settings in a string-keyed property map, filled with defaults at
 * construction. TO_NODE is its only tracked dependency. setProp fires changedEvt only when a value
 * really changes. The replacement task rewrites TO_NODE in both directions, so undo restores the
 * previous node.
 */
package eltabex.domain.evac;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Corr extends NamedPyroObject implements IDirectDependent
{
	static final long serialVersionUID = 1;

	private Map<String,Object> d_props = new HashMap<String,Object>();

	public Corr(String name)
	{
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Corr corr)
	{
		corr.setProp("FYI",                null);
		corr.setProp("MAX_HUMANS_INSIDE",     0);
		corr.setProp("TO_NODE",            null);
		corr.setProp("XB1",                null);
		corr.setProp("XB2",                null);
		corr.setProp("FAC_SPEED",         1.0);
		corr.setProp("EFF_LENGTH",         null);
	}

	/**
	 * Returns the names in props whose values differ between the two Pers objects, compared with
	 * theUtil.equal; an empty props gives an empty set.
	 */
	public static Collection<String> diff(Collection<String> props, Pers one, Pers two)
	{
		Collection<String> diffs = new HashSet<String>();

		for(String prop : props)
		{
			if(!theUtil.equal(one.getProp(prop), two.getProp(prop)))
				diffs.add(prop);
		}

		return diffs;
	}

	/**
	 * The asserts reject ID and XB as keys only when assertions are enabled.
	 */
	public Object getProp(String prop)
	{
		assert !"ID".equals(prop);
		assert !"XB".equals(prop);
		return d_props.get(prop);
	}
	/**
	 * Comparing before storing keeps a repeated set of the same value from firing changedEvt.
	 */
	public void setProp(String prop, Object val)
	{
		assert !"ID".equals(prop);
		assert !"XB".equals(prop);
		if(!theUtil.equal(d_props.get(prop), val))
		{
			d_props.put(prop, val);
			changedEvt();
		}
	}

	// IDirectDependent
	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		return snapshot.add(this, (IPyroObject)getProp("TO_NODE"));
	}
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> set)
	{
		set.remove(this);
	}
	/**
	 * The task never checks oldDep against the current value. run writes newDep to TO_NODE and
	 * undo writes oldDep back.
	 */
	public Task taskReplaceDep(final IPyroObject oldDep, final IPyroObject newDep)
	{
		return new AUndoableTask()
		{
			public void run()
			{
				Corr.this.setProp("TO_NODE", newDep);
			}
			public void undo()
			{
				Corr.this.setProp("TO_NODE", oldDep);
			}
		};
	}
}
