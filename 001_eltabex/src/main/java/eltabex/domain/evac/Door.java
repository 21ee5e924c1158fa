/*
 * Keeps an evacuation door's settings in a string-keyed property map with defaults, including an
 * XB box of six zero-metre values. Four properties refer to other domain objects: TO_NODE,
 * MESH_ID, VENT_FFIELD and FLOW_FIELD_ID. takeDepSnapshot reports these four. Replacing a
 * dependency hands the live map to MultiKeyReplTask, and setProp fires changedEvt only on a real
 * change.
 */
package eltabex.domain.evac;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Door extends NamedPyroObject implements IDirectDependent
{
	static final long serialVersionUID = 1;

	private Map<String,Object> d_props = new HashMap<String,Object>();

	public Door(String name)
	{
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Door door)
	{
		door.setProp("FYI",           null);
		door.setProp("XYZ",           null);
		door.setProp("MESH_ID",       null);
		door.setProp("IOR",              0);
		door.setProp("TO_NODE",       null);
		door.setProp("EXIT_SIGN",     Boolean.FALSE);
		door.setProp("KEEP_XY",       Boolean.FALSE);
		door.setProp("VENT_FFIELD",   null);
		door.setProp("FLOW_FIELD_ID", null);
		door.setProp("RGB",           null);
		door.setProp("TIME_OPEN",     null);
		door.setProp("TIME_CLOSE",    null);
		// A new array of fresh values is built on every call, so no two doors share their XB box.
		door.setProp("XB", new UnitDouble[] {
				new UnitDouble(0.0, SI.METER),		//XB1
				new UnitDouble(0.0, SI.METER),		//XB2
				new UnitDouble(0.0, SI.METER),		//XB3
				new UnitDouble(0.0, SI.METER),		//XB4
				new UnitDouble(0.0, SI.METER),		//XB5
				new UnitDouble(0.0, SI.METER)		//XB6
				});

	}

	/**
	 * Lists the property names in props whose values differ between the two Pers objects; an empty
	 * props yields an empty set.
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

	public Object getProp(String prop)
	{
		assert !"ID".equals(prop);
		assert !"COLOR".equals(prop);
		return d_props.get(prop);
	}
	/**
	 * Skips the store and changedEvt when the new value equals the stored one.
	 */
	public void setProp(String prop, Object val)
	{
		assert !"ID".equals(prop);
		assert !"COLOR".equals(prop);
		if(!theUtil.equal(d_props.get(prop), val))
		{
			d_props.put(prop, val);
			changedEvt();
		}
	}

	// IDirectDependent
	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		// Each reference property is passed to add even when it is null. The OR makes the result
		// true if any add returned true.
		boolean changed = false;
		changed |= snapshot.add(this, (IPyroObject)getProp("TO_NODE"));
		changed |= snapshot.add(this, (IPyroObject)getProp("MESH_ID"));
		changed |= snapshot.add(this, (IPyroObject)getProp("VENT_FFIELD"));
		changed |= snapshot.add(this, (IPyroObject)getProp("FLOW_FIELD_ID"));
		return changed;
	}
	/**
	 * Only this door itself is removed from the candidate replacements.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> set)
	{
		set.remove(this);
	}
	public Task taskReplaceDep(final IPyroObject oldDep, final IPyroObject newDep)
	{
		return new MultiKeyReplTask(this, d_props, oldDep, newDep);
	}
}
