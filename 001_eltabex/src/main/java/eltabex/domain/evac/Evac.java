/*
 * Describes an evacuation placement as a string-keyed property map of defaults: an XB box,
 * MESH_ID, NUMBER_INITIAL_PERSONS, PERS_ID and a KNOWN_DOOR_PROBS map from doors to probabilities.
 * The constructor ties it to a Pers through PERS_ID. Its dependencies are the mesh, PERS_ID, the
 * flow field and every door with a non-zero probability. Replacement builds a KnownExitReplTask
 * for exits or keys of the probability map, and a MultiKeyReplTask otherwise.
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

public class Evac extends NamedPyroObject implements IDirectDependent
{
	static final long serialVersionUID = 1;

	private Map<String,Object> d_props = new HashMap<String,Object>();

	/**
	 * Defaults must come first. Setting PERS_ID before setDefaults would let the null default
	 * overwrite the given pers.
	 */
	public Evac(String name, Pers pers)
	{
		super(name);
		setDefaults(this);
		setProp("PERS_ID", pers);
	}

	public static void setDefaults(Evac evac)
	{
		evac.setProp("FYI",          null);
		// A fresh array per call, so two placements never share box values.
		evac.setProp("XB",           new UnitDouble[] {
			new UnitDouble(0.0, SI.METER),		//XB1
			new UnitDouble(0.0, SI.METER),		//XB2
			new UnitDouble(0.0, SI.METER),		//XB3
			new UnitDouble(0.0, SI.METER),		//XB4
			new UnitDouble(0.0, SI.METER),		//XB5
			new UnitDouble(0.0, SI.METER)		//XB6
		});
		evac.setProp("MESH_ID",      null);
		evac.setProp("NUMBER_INITIAL_PERSONS",         0);
		evac.setProp("PERS_ID",      null);
		evac.setProp("ANGLE",        null);
		evac.setProp("AVATAR_RGB",   null);
		evac.setProp("FLOW_FIELD_ID",      null);
		evac.setProp("KNOWN_DOOR_PROBS",  null);
	}

	public Object getProp(String prop)
	{
		assert !"ID".equals(prop);
		assert !"AVATAR_COLOR".equals(prop);
		assert !"KNOWN_DOOR_NAMES".equals(prop);
		return d_props.get(prop);
	}
	/**
	 * Only a real change is stored and announced through changedEvt.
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
		// Each reference property is passed to add even when null; the OR makes the result true if
		// any add returned true.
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
				// Null or zero probabilities are skipped; for example, {A=0.0, B=0.7} adds only B.
				if(prob.getValue() != null && prob.getValue() != 0.0)
					changed |= snapshot.add(this, prob.getKey());
			}
		}

		return changed;
	}
	/**
	 * While a Pers is being replaced, null is dropped from the candidates, so PERS_ID cannot be
	 * replaced by nothing; other kinds are left unfiltered.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements(T obj, Set<T> set)
	{
		if(obj instanceof Pers)
			set.remove(null);
	}
	@SuppressWarnings("unchecked")
	public Task taskReplaceDep(final IPyroObject oldDep, final IPyroObject newDep)
	{
		// Exits and other doors keyed in the probability map are replaced inside that map.
		// Other dependencies are replaced by matching property values.
		Map<IPyroObject,Double> probs = (Map<IPyroObject,Double>)getProp("KNOWN_DOOR_PROBS");
		// An Exit takes this branch even when the map is null or lacks it.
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
