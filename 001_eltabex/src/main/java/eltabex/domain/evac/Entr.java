/*
 * Describes an evacuation entry through a string-keyed property map of defaults. The map holds an
 * XB box, MESH_ID, PERS_ID, flow and timing values, and a KNOWN_DOOR_PROBS map from doors to
 * probabilities. Its dependencies are the mesh, PERS_ID, the flow field and every door with a
 * non-zero probability. Replacement builds a KnownExitReplTask for exits or keys of the
 * probability map, and a MultiKeyReplTask for everything else.
 */
package eltabex.domain.evac;

import java.util.HashMap;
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

public class Entr extends NamedPyroObject implements IDirectDependent
{
	static final long serialVersionUID = 1;

	private Map<String,Object> d_props = new HashMap<String,Object>();

	public Entr(String name)
	{
		super(name);
		setDefaults(this);
	}

	public static void setDefaults(Entr entr)
	{
		entr.setProp("FYI",               null);
		// A new array is built per call, so entries never share box values.
		entr.setProp("XB",                new UnitDouble[] {
			new UnitDouble(0.0, SI.METER),		//XB1
			new UnitDouble(0.0, SI.METER),		//XB2
			new UnitDouble(0.0, SI.METER),		//XB3
			new UnitDouble(0.0, SI.METER),		//XB4
			new UnitDouble(0.0, SI.METER),		//XB5
			new UnitDouble(0.0, SI.METER)		//XB6
		});
		entr.setProp("MESH_ID",           null);
		entr.setProp("PERS_ID",           null);
		entr.setProp("IOR",               0);
		entr.setProp("MAX_FLOW",          null);
		entr.setProp("MAX_HUMANS",        null);
		entr.setProp("TIME_START",        null);
		entr.setProp("TIME_STOP",         null);
		entr.setProp("AVATAR_RGB",        null);
		entr.setProp("FLOW_FIELD_ID",     null);
		entr.setProp("KNOWN_DOOR_PROBS",  null);
	}

	/**
	 * The asserts keep ID, AVATAR_COLOR and KNOWN_DOOR_NAMES out of the map only when assertions
	 * are enabled.
	 */
	public Object getProp(String prop)
	{
		assert !"ID".equals(prop);
		assert !"AVATAR_COLOR".equals(prop);
		assert !"KNOWN_DOOR_NAMES".equals(prop);
		return d_props.get(prop);
	}
	/**
	 * Stores and fires changedEvt only when the value differs from the stored one.
	 */
	public void setProp(String prop, Object val)
	{
		assert !"ID".equals(prop);
		assert !"AVATAR_COLOR".equals(prop);
		assert !"KNOWN_DOOR_NAMES".equals(prop);
		if(!theUtil.equal(d_props.get(prop), val))
		{
			d_props.put(prop, val);
			changedEvt();
		}
	}

	// IDirectDependent
	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		boolean changed = false;
		changed |= snapshot.add(this, (IPyroObject)getProp("MESH_ID"));
		changed |= snapshot.add(this, (IPyroObject)getProp("PERS_ID"));
		changed |= snapshot.add(this, (IPyroObject)getProp("FLOW_FIELD_ID"));

		// Unchecked cast: KNOWN_DOOR_PROBS must be null or a map from domain objects to Double.
		Map<IPyroObject,Double> probs = (Map<IPyroObject,Double>)getProp("KNOWN_DOOR_PROBS");
		if(probs != null)
		{
			for(Map.Entry<IPyroObject,Double> prob : probs.entrySet())
			{
				// Entries with a null or zero probability are not dependencies; for example,
				// {A=0.0, B=0.4} adds only B.
				if(prob.getValue() != null && prob.getValue() != 0.0)
					changed |= snapshot.add(this, prob.getKey());
			}
		}

		return changed;
	}
	/**
	 * Removes nothing from the candidate set.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> set)
	{
		// Nothing
	}
	@SuppressWarnings("unchecked")
	public Task taskReplaceDep(final IPyroObject oldDep, final IPyroObject newDep)
	{
		// Exits and known doors are replaced inside the probability map. Other dependencies are
		// replaced by matching property values.
		Map<IPyroObject,Double> probs = (Map<IPyroObject,Double>)d_props.get("KNOWN_DOOR_PROBS");
		// A key with zero probability still takes this branch, because containsKey ignores the
		// value.
		if(oldDep instanceof Exit || (probs != null && probs.containsKey(oldDep)))
		{
			return new KnownExitReplTask(this, d_props, "KNOWN_DOOR_PROBS", oldDep, newDep);
		}
		else
		{
			return new MultiKeyReplTask(this, d_props, oldDep, newDep);
		}
	}
}
