package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;

import lombok.SneakyThrows;

import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.LWArray;
import eltabex.util.Util;

import melvotra.geometry.objs.Mesh;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class AFDSObject extends NamedPyroObject implements
	FDSObject, IDirectDependent
{
	static final long serialVersionUID = 1L;

	/**
	 * Flag bits sit at the top of the int. FLAG_VIS is the sign bit, so flags must be compared
	 * with masks and not with less-than or greater-than.
	 */
	protected static final int FLAG_VIS = 0x80000000;
	protected static final int FLAG_SEL = 0x40000000;
	protected static final int DEF_FLAGS = FLAG_VIS;
	
	private transient FDSComposite d_parent = null;
	private OneLogicInPin d_inPin = new OneLogicInPin(this);
	private Object d_colors = null;
	private EvacProps d_evac = EvacProps.DEFAULT;
	private int d_flags = DEF_FLAGS;
	

	/**
	 * @param name
	 */
	public AFDSObject(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Identity equality keeps two geometrically identical objects distinct in sets and maps.
		return obj == this;
	}

	/**
	 * Deserialized objects always start out unselected.
	 * 
	 * @param stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream stream) 
		throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		// The selection bit is cleared after deserialization, so loaded objects are never
		// selected. Visibility is kept.
		d_flags &= ~FLAG_SEL;
	}
	
	@Override
	@SneakyThrows
	public Object clone()
	{
		AFDSObject other = (AFDSObject) super.clone();
		// The clone starts with no parent and gets its own input pin bound to itself, so it never
		// shares wiring with the source object.
		other.d_parent = null;
		other.d_inPin = (OneLogicInPin) d_inPin.clone(other);
		return other;
	}
	
	@Override
	public void setDomain(PyroMod dom)
	{
		// GeomUtil is told before the superclass switches domains, while the old domain is still
		// set.
		GeomUtil.domainChanging(this, dom);
		super.setDomain(dom);
	}

	@Override
	public boolean changedEvt(Object... evts)
	{
		// Updates are paused around the whole notification so that the parent, geometry and
		// superclass changes are handled as one batch.
		pauseUpdates();
		
		FDSComposite parent = getParent();
		if (parent != null)
		{
			// A change that is only a selection change does not mark the parent as changed.
			if (!changesExclusiveTo(evts, PyroMod.EVT_SEL))
			{
				parent.changedEvt();
			}
		}
		
		GeomUtil.changed(this, evts);
		boolean result = super.changedEvt(evts);
		
		resumeUpdates();
		return result;
	}
	
	/**
	 * @param objs
	 * @param okays
	 * @return true if and only if objs is not empty and every object in objs
	 * is one of the values in okays.
	 */
	protected static boolean changesExclusiveTo(
		Object[] objs, Object... okays)
	{
		// An empty event list counts as a general change, not as an exclusive one.
		if (objs.length == 0) return false;
		for (Object obj : objs)
		{
			boolean okay = false;
			for (Object otherObj : okays)
			{
				// Events are compared by identity, so only the same constant instances match.
				if (obj == otherObj)
				{
					okay = true;
					break;
				}
			}
			
			if (!okay)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param bits
	 * @return true if and only if all of the specified bits are set in the
	 * 			set flags
	 */
	protected boolean testFlags(final int bits)
	{
		return (d_flags & bits) == bits;
	}
	
	/**
	 * Sets or clears the flags specified by flags, firing a change event
	 * with the given events if the flags actually changed.
	 * @param flags
	 * @param set
	 * @param modEvts
	 * @see #getSetFlags()
	 */
	protected void setFlags(final int flags, boolean set, 
		Object... modEvts)
	{
		int oldFlags = d_flags;
		if (set)
		{
			d_flags |= flags;
		}
		else
		{
			d_flags &= ~flags;
		}
		// An event fires only on a real bit change. Setting a flag that is already set stays
		// silent.
		if (d_flags != oldFlags)
		{
			changedEvt(modEvts);
		}
	}
	
	/**
	 * @return an int as a bitmask whose bits correspond to the flags on
	 * 			this object, as described in {@link #setFlags(int, boolean, Object...)}
	 */
	protected int getSetFlags()
	{
		return d_flags;
	}

	/* (non-Javadoc)
	 * @see eltabex.domain.geom.FDSObject#getParent()
	 */
	@Override
	public FDSComposite getParent()
	{
		return d_parent;
	}

	/* (non-Javadoc)
	 * @see eltabex.domain.geom.FDSObject#setParent(eltabex.domain.geom.FDSComposite)
	 */
	@Override
	public void setParent(FDSComposite parent)
	{
		d_parent = parent;
	}
	
	public boolean isSelected()
	{
		return testFlags(FLAG_SEL);
	}

	public void setSelected(boolean select)
	{
		setFlags(FLAG_SEL, select, PyroMod.EVT_SEL);
	}

	public void setEvac(EvacProps evac)
	{
		// Because EvacProps instances are pooled, equal values skip the change event. A null
		// argument throws.
		if (evac.equals(d_evac)) return;
		d_evac = evac;
		changedEvt();
	}
	
	public EvacProps getEvac()
	{
		return d_evac;
	}

	public void setColors(Color... colors)
	{
		d_colors = LWArray.newArray(colors);
		changedEvt();
	}

	public Color[] getColors()
	{
		Color[] array = LWArray.toArray(d_colors, Color.class);
		// The result is never empty. When no colors are set, the array holds a single null entry.
		return array.length == 0 ? new Color[]{ null } : array;
	}
	
	public void setVisible(boolean visible)
	{
		setFlags(FLAG_VIS, visible, PyroMod.EVT_VISIBILITY_CHANGED);
	}

	public boolean isVisible()
	{
		return testFlags(FLAG_VIS);
	}

	public IInPin getInputPin()
	{
		return d_inPin;
	}
	
	@Override
	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		// The evacuation mesh is the only dependency recorded. It may be null when DEFAULT is
		// used.
		return snapshot.add(this, d_evac.mesh);
	}
	
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(
			T ref, Set<T> set)
	{
		if (ref instanceof Mesh) 
		{
			// Only a Grid can replace a Mesh reference, because EvacProps holds a Grid.
			Util.removeAllNotOfType(set, Grid.class, false);
		}
	}
	
	@Override
	public Task taskReplaceDep(final IPyroObject oldRef, final IPyroObject newRef)
	{
		if (oldRef == d_evac.mesh)
		{
			return new AReplaceRefTask<Grid>(oldRef, newRef)
			{
				@Override
				protected void set(Grid t)
				{
					// The evacuation mode is kept and only the mesh reference is swapped, using a
					// pooled instance.
					setEvac(EvacProps.get(d_evac.evacuation, t));
				}
			};
		}
		return EmptyTask.INSTANCE;
	}
}
