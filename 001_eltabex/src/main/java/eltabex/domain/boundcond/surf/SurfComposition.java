package eltabex.domain.boundcond.surf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Surface composition related data... this is described as a number of material
 * layers (each described by a thickness and its components) that are contained
 * in the surface
 *
 */
public class SurfComposition implements Serializable
{
	static final long serialVersionUID = 1;
	
	/** A particular composition layer of a surface */
	public static class SurfLayer implements IDirectDependent, Serializable
	{
		static final long serialVersionUID = 1;
		public final UnitDouble d_thickness;
		
		public SurfLayer(UnitDouble thk, Collection<SurfComponent> components)
		{
			d_thickness = thk;
			// Keyed by material identity in insertion order, so the component order is kept and a
			// repeated material keeps only its last component.
			d_components = new LinkedIdentityHashMap<Material,SurfComponent>();
			for(SurfComponent comp : components)
				d_components.put(comp.d_material,comp);
		}
		
		/**
		 * A particular component of a composite material. The value is a
		 * mass fraction
		 */
		public static class SurfComponent implements Serializable
		{
			static final long serialVersionUID = 1L;
			public final double d_massFraction;
			public final Material d_material;
			public SurfComponent(double mf, Material mat)
			{
				d_massFraction = mf;
				d_material = mat;
			}
			@Override
			public boolean equals(Object o)
			{
				if(!(o instanceof SurfComponent))
					return false;
				SurfComponent comp = (SurfComponent)o;
				// Mass fractions are compared exactly, so tiny rounding differences make layers
				// unequal.
				return d_massFraction == comp.d_massFraction
					&& d_material.equals(comp.d_material);
			}
		}

		private final Map<Material,SurfComponent> d_components;
		
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof SurfLayer))
				return false;
			SurfLayer layer = (SurfLayer)o;
			return d_thickness.equals(layer.d_thickness)
				&& d_components.equals(layer.d_components);
		}
		
		public Collection<SurfComponent> getComponents()
		{
			return d_components.values();
		}
		
		public boolean takeDepSnapshot(DepSnapshot snap)
		{
			return snap.add(this,d_components.keySet());
		}
		
		public <T extends IPyroObject> void
			removeInvalidReplacements(T refToSwap, Set<T> replCandidates)
		{
			// The final argument differs from the other removeInvalidReplacements implementations;
			// only Material candidates remain afterward.
			Util.removeAllNotOfType(replCandidates,Material.class,true);
		}
		
		public Task taskReplaceDep(IPyroObject oldRef, IPyroObject newRef)
		{
			if(!d_components.containsKey(oldRef))
				return null;
			return new AUndoableTask()
			{
				private Map<Material,SurfComponent> d_oldComp;
				
				public void undo()
				{
					d_components.clear();
					d_components.putAll(d_oldComp);
					d_oldComp = null;
				}
				
				public void run()
				{
					// The full map is snapshotted before editing so that undo can restore both the
					// entries and their order.
					d_oldComp = new LinkedIdentityHashMap<Material,SurfComponent>(d_components);
					SurfComponent oldSurfComp = d_components.remove(oldRef);
					SurfComponent existingComp = d_components.get(newRef);
					SurfComponent newSurfComp;
					// When the new material is not yet a component, it takes over the old mass
					// fraction unchanged.
					if(existingComp == null)
					{
						newSurfComp = new SurfComponent(
							oldSurfComp.d_massFraction, (Material)newRef);
						d_components.put((Material)newRef,newSurfComp);
					}
					else
					{
						// Replacing onto a material that is already present merges the two: with
						// fractions of 0.3 and 0.2, the result is a single component with 0.5.
						newSurfComp = new SurfComponent(
							oldSurfComp.d_massFraction + existingComp.d_massFraction,
							(Material)newRef);
						d_components.put((Material)newRef, newSurfComp);
					}
				}
			};
		}
	}
	
	/**
	 * Initial surface temperature.
	 * If null, temperature is set to value of TMPA
	 * from MISCgroup.
	 */
	public final UnitDouble d_initInnerTemp;
	
	/**
	 * Time function for ramping the interior temperature of the surface.
	 */
	public final TimeFunction d_tempRamp;
	
	/** this backing describes a layer that is beyond the list of layers
	 * to be solved for
	 * 
	 */
	public final Backing d_backing;
	
	/**
	 * If set, then the surface is to be treated as if it had a porous
	 * backing, which permits the flux of gases generated during the
     * simulation into solid phase pores in the direction of the
     * solid interior. Set to true for porous, false
     * for not
	 */
	public final boolean d_porous;
	
	/**
	 * If non null, this represents a "cut-off" that slices the layer list in two pieces.
	 * This "cut-off" is value 0 when it is at the front of the list and non-zero (up to the
	 * number of layers) as it moves into the list.
	 */
	public final Double d_layerDivide;
	
	/** list of layers ordered from front to back */
	public final List<SurfLayer> d_layers;
	
	/** Default of only the backing layer */
	public SurfComposition()
	{
		this(
			null,
			TimeFunction.newDefault(),
			Backing.newDefault(),
			false,
			null,
			new ArrayList<SurfLayer>(0));
	}
	
	/**
	 * Full ctor
	 */
	public SurfComposition(
		UnitDouble init,
		TimeFunction rampup,
		Backing backing,
		boolean porous,
		Double layerDivide,
		List<SurfLayer> layers)
	{
		d_initInnerTemp = init;
		d_tempRamp = rampup;
		d_backing = backing;
		d_porous = porous;
		d_layerDivide = layerDivide;
		// The layers are wrapped, not copied, so later changes to the caller's list still show
		// through.
		d_layers = Collections.unmodifiableList(layers);
		// The divide lies between 0 and the layer count inclusive; with 3 layers, 3.0 is allowed
		// and 3.5 is not.
		assert d_layerDivide == null ||
			(d_layerDivide <= d_layers.size() && d_layerDivide >= 0);
	}
	
	public boolean equals(Object o)
	{
		if(!(o instanceof SurfComposition))
			return false;
		SurfComposition other = (SurfComposition)o;
		// The backing and temperature ramp must be non-null in this object; the initial
		// temperature and divide may be null.
		return d_porous == other.d_porous &&
			d_backing.equals(other.d_backing) &&
			theUtil.equal(d_layerDivide, other.d_layerDivide) &&
			theUtil.equal(d_initInnerTemp, other.d_initInnerTemp) &&
			d_tempRamp.equals(other.d_tempRamp) &&
			d_layers.equals(other.d_layers);
	}
}
