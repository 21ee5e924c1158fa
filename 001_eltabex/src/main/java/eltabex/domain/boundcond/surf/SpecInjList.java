/*
 * Holds the species injections of a surface, keyed by species object, along with the injection
 * type and an optional background injection. For dependency tracking, takeDepSnapshot records the
 * injected species and removeInvalidReplacements keeps only ExSpec candidates. taskReplaceDep
 * returns an undoable task that moves an injection from one species to another.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/** Surface properties related to injection of species */
public class SpecInjList implements IDirectDependent, Serializable
{
	static final long serialVersionUID = 1;
	
	/**
	 * Values that injType takes; the default constructor uses MASS_FLUX.
	 */
	public static final int MASS_FLUX = 0;
	public static final int MASS_FRACTION = 1;
	
	public final int injType;
	
	/** for background injection */
	public final TimeBasedValue<Object> d_bgInjection;
	
	/**
	 * Identity map: two distinct ExSpec objects are separate keys even if equal.
	 */
	private final Map<ExSpec,SpeciesInjection> d_injections;
	
	public SpecInjList()
	{
		this(MASS_FLUX, null, new ArrayList<SpeciesInjection>(0));
	}
	
	/**
	 * Full constructor
	 * @param type injection type
	 * @param bgInj background injection
	 * @param injs manually injected species
	 */
	public SpecInjList(
		int type,
		TimeBasedValue<Object> bgInj,
		List<SpeciesInjection> injs)
	{
		injType = type;
		d_bgInjection = bgInj;
		d_injections = new IdentityHashMap<ExSpec,SpeciesInjection>(injs.size());
		// If two injections name the same species, the later one in the list replaces the earlier.
		for(SpeciesInjection inj : injs)
			d_injections.put(inj.species,inj);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof SpecInjList))
			return false;
		SpecInjList other = (SpecInjList)o;
		return injType == other.injType &&
			theUtil.equal(d_bgInjection,other.d_bgInjection) &&
			injectionsEqual(other);
	}
	
	/**
	 * Equal sizes plus every key found in the other map with an equal value means both hold the
	 * same species set.
	 */
	private boolean injectionsEqual(SpecInjList other)
	{
		if(d_injections.size() != other.d_injections.size())
			return false;
		for(Map.Entry<ExSpec,SpeciesInjection> e : d_injections.entrySet())
			if(!other.d_injections.containsKey(e.getKey()) ||
				!theUtil.equal(e.getValue(),other.d_injections.get(e.getKey())))
				return false;
		return true;
	}
	
	public Collection<SpeciesInjection> getInjections()
	{
		// This is the map's live values view, so it reflects later replacements made by
		// taskReplaceDep.
		return d_injections.values();
	}
	
	public boolean takeDepSnapshot(DepSnapshot snap)
	{
		return snap.add(this,d_injections.keySet());
	}
	
	public <T extends IPyroObject> void
		removeInvalidReplacements(T refToSwap, Set<T> replCandidates)
	{
		Util.removeAllNotOfType(replCandidates,ExSpec.class,false);
	}
	
	public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement)
	{
		// Returns null when old has no injection here, so there is nothing to replace.
		if(!d_injections.containsKey(old))
			return null;
		return new AUndoableTask()
		{
			private SpeciesInjection d_inj;
			private boolean d_replAdded;
			
			@Override
			public void undo()
			{
				// Removes the replacement only if run added it, so a species that was already
				// injected keeps its own entry.
				if(d_replAdded)
					d_injections.remove(replacement);
				d_injections.put(d_inj.species,d_inj);
			}
			
			@Override
			public void run()
			{
				// If replacement is null or already injected, the old injection is simply dropped.
				// For example, replacing A with B when B is already injected leaves only B's
				// entry. Otherwise B gets a copy of A's value and function.
				d_inj = d_injections.remove(old);
				if(replacement != null && !d_injections.containsKey(replacement))
				{
					SpeciesInjection newInj =
						new SpeciesInjection((ExSpec)replacement,d_inj.val,d_inj.func);
					d_injections.put((ExSpec)replacement,newInj);
					d_replAdded = true;
				}
				else
					d_replAdded = false;
			}
		};

	}
}
