/*
 * An axis-aligned box region carrying an optional initial density, temperature and mass fraction
 * for each extra species; null density or temperature means the value is unset. The mass fractions
 * live in the shared immutable Collections.EMPTY_MAP while empty and in an IdentityHashMap, keyed
 * by species identity, once non-empty. Every mutator switches between the two, because EMPTY_MAP
 * cannot be written. The species keys are reported as dependencies, and replacing a species runs
 * as an undoable task that merges its fraction into the replacement. Static property objects
 * expose density, temperature and a single species fraction for editing.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.geom.Geometry;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class InitRegion extends AFDSObject implements IDirectDependent
{
   static final long serialVersionUID = 1L;

   /**
    * (int)(255 * 0.2) = 51, so DEF_COLOR has alpha 51/255 = 0.2.
    */
   private static final int ALPHA = (int)(255.f * .2f);
   private static final Color DEF_COLOR =  new Color(.3f, .7f, .9f, (float)ALPHA / 255.f);

   // persistent data
   private AABoxGeom d_geom;

   private UnitDouble d_density;
   private UnitDouble d_temperature;
   /**
    * Invariant: this is exactly Collections.EMPTY_MAP when empty, and a mutable map otherwise.
    */
   private Map<ExSpec, UnitDouble> d_specMassFrac;

   public InitRegion()
   {
      this(Intl.__("Init Region"), new AABoxGeom(GeomConstants.PNT3D_ORIGIN, GeomConstants.PNT3D_ORIGIN, 0));
   }
   public InitRegion(String name, AABoxGeom geom)
   {
      super(name);
      d_geom = geom.optimize(Geometry.P3D_POOL);
      d_density = null;
      d_temperature = null;
      d_specMassFrac = Collections.EMPTY_MAP;
      setColors(DEF_COLOR);
   }

   public Object clone()
   {
      final InitRegion res = (InitRegion)super.clone();
      // Without this copy a clone would share the mutable map with the original. The empty map
      // stays shared because it is immutable.
      if(res.d_specMassFrac != Collections.EMPTY_MAP)
         res.d_specMassFrac = new IdentityHashMap<ExSpec, UnitDouble>(res.d_specMassFrac);
      return res;
   }
   
   public UnitDouble getDensity() {  return d_density; }
   public void setDensity(UnitDouble density)
   {
      d_density = density;
      changedEvt();
   }
   public UnitDouble getTemperature() {  return d_temperature; }
   public void setTemperature(UnitDouble temp)
   {
      d_temperature = temp;
      changedEvt();
   }
   /**
    * A read-only view, so it reflects later changes to the region's map.
    */
   public Map<ExSpec, UnitDouble> getExtraSpecies() {   return Collections.unmodifiableMap(d_specMassFrac);  }
   public void setExtraSpecies(Map<ExSpec, UnitDouble> specMassFrac)
   {
      // A non-empty map is stored as passed, so later changes the caller makes to it show through
      // here. It must also be mutable, because setSpecMF and the replace task write into it.
      d_specMassFrac = specMassFrac.isEmpty() ? Collections.EMPTY_MAP : specMassFrac;
      changedEvt();
   }
   
   /**
    * A null or zero fraction means absence. Setting 0 for a present species removes it and, if it
    * was the last one, reverts to EMPTY_MAP; setting 0 for an absent species changes nothing and
    * fires no event. A non-zero value creates the IdentityHashMap on first use.
    */
   public void setSpecMF(ExSpec spec, UnitDouble mf)
   {
      if(mf == null || mf.getValueNoUnit() == 0.) {
         if(d_specMassFrac.containsKey(spec)) {
            d_specMassFrac.remove(spec);
            if(d_specMassFrac.isEmpty())
               d_specMassFrac = Collections.EMPTY_MAP;
            changedEvt();
         }
      } else {
         if(d_specMassFrac == Collections.EMPTY_MAP)
            d_specMassFrac = new IdentityHashMap<ExSpec, UnitDouble>();
         d_specMassFrac.put(spec, mf);
         changedEvt();
      }
   }
   
   public IFDSObjProps getFragGenerator() {   return null; }
   
   public boolean takeDepSnapshot(DepSnapshot ss)
   {
      // Uses the non-short-circuit | so both snapshots are always taken; the result is true if
      // either call reports true.
      return super.takeDepSnapshot(ss) | ss.add(this, d_specMassFrac.keySet());
   }
   
   public <T extends IPyroObject> void removeInvalidReplacements(
      T invalidDep,Set<T> cands)
   {
      // Candidates replacing a species are narrowed by ExSpec type through
      // Util.removeAllNotOfType.
      if(invalidDep instanceof ExSpec)
         Util.removeAllNotOfType(cands, ExSpec.class, false);
      else
         super.removeInvalidReplacements(invalidDep, cands);
   }
   
   public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj)
   {
      if(!(oldObj instanceof ExSpec))
         return super.taskReplaceDep(oldObj, newObj);

      final ExSpec specOld = (ExSpec)oldObj;
      final ExSpec specRepl = (ExSpec)newObj;
      // run removes the old fraction. If the replacement is already present the two are summed,
      // for example 0.1 + 0.2 = 0.3, and 0.2 is kept for undo. If it is absent it takes 0.1, and a
      // null d_replVal records that it was new. A null replacement simply drops the old species,
      // reverting to EMPTY_MAP if nothing remains.
      return new AUndoableTask()
      {
         private UnitDouble d_oldVal, d_replVal;
         public void run()
         {
            // Requires the old species to be present in the map when the task runs.
            assert d_specMassFrac.containsKey(specOld);
            d_oldVal = d_specMassFrac.remove(specOld);
            if(specRepl != null) {
               if(d_specMassFrac.containsKey(specRepl)) {
                  d_replVal = d_specMassFrac.get(specRepl);
                  d_specMassFrac.put(specRepl, d_replVal.add(d_oldVal));
               } else {
                  d_replVal = null;
                  d_specMassFrac.put(specRepl, d_oldVal);
               }
            } else if(d_specMassFrac.isEmpty())
                  d_specMassFrac = Collections.EMPTY_MAP;
            changedEvt();
         }
         
         // Recreates a mutable map if run left it empty, restores the old fraction, then restores
         // or removes the replacement according to d_replVal.
         public void undo()
         {
            if(d_specMassFrac == Collections.EMPTY_MAP)
               d_specMassFrac = new IdentityHashMap<ExSpec, UnitDouble>();
            d_specMassFrac.put(specOld, d_oldVal);
            if(specRepl != null) {
               if(d_replVal == null)
                  d_specMassFrac.remove(specRepl);
               else
                  d_specMassFrac.put(specRepl, d_replVal);
            }
            changedEvt();
         }
      };
   }

	public DisplayGeom getDisplayGeom(IDisplayProps props)
	{
		final Color[] colors = getColors();
		// Uses only the first color, with face culling on.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(colors[0], null, true));
	}
   
   public AABoxGeom getGeom()
   {
      // Always returns a BlockGeom: a plain AABoxGeom is wrapped in a new BlockGeom with the same
      // min and max on each call, while the stored geometry stays as it is.
      return (d_geom instanceof BlockGeom) ? d_geom : new BlockGeom(d_geom.min, d_geom.max, (short)0);
   }

   public void setGeom(IGeom geom)
   {
      // Geometry that is not an AABoxGeom is ignored silently, with no change event.
      if(!(geom instanceof AABoxGeom))
         return;
      d_geom = (AABoxGeom)geom.optimize(Geometry.P3D_POOL);
      changedEvt();
   }

   // for use in setting single values
   public static class SpecMFProp extends FDSComposite.AObjectProp<InitRegion, UnitDouble>
   {
      /**
       * Must be set before get or set is called; get and set then act on whichever species is
       * currently held here.
       */
      public ExSpec currSpec;
      public SpecMFProp()
      {
         super(InitRegion.class);
      }
      
      public void set(InitRegion reg, UnitDouble mf)
      {
         reg.setSpecMF(currSpec, mf);
      }
      
      public Object get(InitRegion reg)
      {
         final UnitDouble mf = reg.d_specMassFrac.get(currSpec);
         // An absent species reads as a zero value built by SIUS.newud, matching setSpecMF, which
         // treats zero as absence.
         return mf == null ? SIUS.newud(0., 18) : mf;
      }
   }

   public static final FDSComposite.IObjectProp densityProp = new FDSComposite.AObjectProp<InitRegion,UnitDouble>(InitRegion.class)
   {
      public void set(InitRegion reg, UnitDouble density) {  reg.setDensity(density); }
      public Object get(InitRegion reg) {   return reg.getDensity();  }
   };
   public static final FDSComposite.IObjectProp tempProp = new FDSComposite.AObjectProp<InitRegion,UnitDouble>(InitRegion.class)
   {
      public void set(InitRegion reg, UnitDouble temp) {  reg.setTemperature(temp); }
      public Object get(InitRegion reg) {   return reg.getTemperature();  }
   };
}
