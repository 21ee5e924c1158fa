/*
 * Models an FDS SURF entry: a named material with a colour, an optional texture, a table of keyed
 * values and a profile path, and writes itself out as FDS input records. A static registry maps
 * every known value name to a ValueInfo that gives its default, unit type, range and the
 * conversion between the stored form and the form read or written in FDS input; a second map picks
 * out the six ramp entries. Instances keep their values in a Hashtable, and the mutators report
 * changes through domain events, most of which also run a task that updates objects depending on
 * this one. Four shared predefined materials are built at class load, and of these only the
 * adiabatic one is written. The PART_ID value links a material to a PartRecord, which drives the
 * dependency methods and the SetValueTask used to retarget or undo that link.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.TextureDB;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnTask;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.events.MaterialDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import melvotra.util.Task;
import melvotra.util.ValueRange;
import melvotra.util.Warning;

public class Material
   extends ADomainObject<PyroMod>
   implements Serializable, Cloneable, IDependent, IPyroDependedOn, IFDSRenderable
{
   static final long serialVersionUID = 1L;

   ////////////// INERT/OPEN/MIRROR/OTHER PREDEFINED MATERIAL DEFINITION
   public static final String INERT = "INERT";
   public static final String OPEN = "OPEN";
   public static final String MIRROR = "MIRROR";
   public static final String ADIABATIC_MAT = "ADIABATIC";
   /**
    * Static initialisers run in text order, so these four are built before s_valueInfo is
    * assigned; their profile paths are computed only in the later static block, once every value
    * entry is registered. The same four instances are shared for the life of the class.
    */
   private static final Material s_inert = new Material(INERT, new Color(0.5f, 0.5f, 0.5f));
   private static final Material s_open = new Material(OPEN, new Color(0,1,1));
   private static final Material s_mirror = new Material(MIRROR, new Color(0,1,1));
   private static final Material s_adiabatic = new Material(ADIABATIC_MAT, new Color(0.8f, 0.8f, 0.8f));
   static{
      // Marks the shared adiabatic surface with ADIABATIC set to TRUE, so its value table starts
      // with one entry while the other predefined materials start empty.
      s_adiabatic.setValue(Material.ADIABATIC, Boolean.TRUE);
   }
   /**
    * Keyed by material name and filled in the later static block; because it is declared after the
    * static block above, entries can only be added once this line has run.
    */
   private static Hashtable<String, Material> d_predefinedMaterials = new Hashtable<String, Material>(4);

   public static ValueInfo<?, ?> getValueInfo(String name)
   {
      return s_valueInfo.get(name);
   }

   /**
    * Live view of the static registry's keys; since the registry is a TreeMap, the names come back
    * in alphabetical order.
    */
   public static Set<String> getValueNames()
   {
      return s_valueInfo.keySet();
   }

   /**
    * Unknown keys get 28, the same unit type that the short ValueInfo constructor assigns to
    * values without a unit; readObject treats 28 as no unit conversion, so an unknown key keeps
    * its raw value.
    */
   public static int getUnitType(String key)
   {
      ValueInfo info = s_valueInfo.get(key);
      if( info == null )
      {
         return 28;
      }
      else
      {
         return info.d_unitType;
      }
   }

   /**
    * Returns the default as it is held in the ValueInfo, not the unit-system form of
    * ValueInfo.getDefaultValue(UnitSystem). For a UDValueInfo key such as DENSITY this is a
    * UnitDouble of 450.0 in FDS SI units, not a plain Double. Unknown keys yield null.
    */
   public static Object getDefaultValue(String key)
   {
      ValueInfo info = s_valueInfo.get(key);
      if( info == null )
      {
         return null;
      }
      else
      {
         return info.d_defaultValue;
      }
   }
   /**
    * checks if a value is set by default and should be ignored at some points
    * @param key a value name
    * @return true if the value is set by default, or if the key is unknown
    */
   public static boolean isValueSetByDefault(String key)
   {
      ValueInfo info = s_valueInfo.get(key);
      if( info == null )
      {
         return true;
      }
      else
      {
         return info.d_defaultSet;
      }
   }

   /**
    * Only the double, unit-double and int entries carry a range. Boolean, string, vector and ramp
    * entries return null, as do unknown keys.
    */
   public static ValueRange getValueRange(String key)
   {
      ValueInfo info = s_valueInfo.get(key);
      if( info == null )
      {
         return null;
      }
      else
      {
         return info.d_valueRange;
      }
   }

   /**
    * Checks if material is one of the predefined materials
    * @param materialName
    * @return whether predefined or not
    */
   public static boolean isPredefinedMaterial(String materialName)
   {
      // Exact, case-sensitive lookup, so INERT is predefined while inert is not. A null name
      // throws, because Hashtable rejects null keys.
      return d_predefinedMaterials.get(materialName) != null;
   }

   /**
    * Gets a predefined material
    * @param materialName
    * @return the predefined material, or null if the material name does not match a predefined material
    */
   public static Material getPredefinedMaterial(String materialName)
   {
      return d_predefinedMaterials.get(materialName);
   }

   /**
    * Live view of the shared map's values. The returned objects are the shared predefined
    * instances, so a change to one is seen by every user.
    */
   public static Collection<Material> getPredefinedMaterials()
   {
      return d_predefinedMaterials.values();
   }
   /**
    * default value for velocity profile descriptions
    */
   public static final String DEF_VEL_PROFILE_DESC = "Top Hat (Default)";

   public static final String TOPHAT_PROFILE = "TOP_HAT";
   /**
    * parabolic velocity profile
    */
   public static final String PARABOLIC_PROFILE = "PARABOLIC";
   /**
    * atmospheric velocity profile
    */
   public static final String ATMOSPHERIC_PROFILE = "ATMOSPHERIC";


   public static final String  A = "A";
   public static final String  ALPHA = "ALPHA";
   public static final String  BACKING = "BACKING";
   public static final String  BURNING_RATE_MAX = "BURNING_RATE_MAX";
   public static final String  C_DELTA_RHO = "C_DELTA_RHO";
   public static final String  CHAR_DENSITY = "CHAR_DENSITY";
   public static final String  C_P = "C_P";
   public static final String  C_P_CHAR = "C_P_CHAR";
   public static final String  DELTA = "DELTA";
   public static final String  DENSITY = "DENSITY";
   public static final String  DX_SOLID = "DX_SOLID";
   public static final String  E = "E";
   public static final String  E_COEFFICIENT = "E_COEFFICIENT";
   public static final String  EMISSIVITY = "EMISSIVITY";
   public static final String  FUEL_FRACTION = "FUEL_FRACTION";
   public static final String  FYI = "FYI";
   public static final String  HEAT_FLUX = "HEAT_FLUX";
   public static final String  HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
   public static final String  HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
   public static final String  HRRPUA = "HRRPUA";
   public static final String  KS = "KS";
   public static final String  KS_CHAR = "KS_CHAR";
   public static final String  MASS_FLUX_CRITICAL = "MASS_FLUX_CRITICAL";
   public static final String  MOISTURE_FRACTION = "MOISTURE_FRACTION";
   public static final String  NPPC = "NPPC";
   public static final String  PART_ID = "PART_ID";
   public static final String  PHASE = "PHASE";
   public static final String  PLE = "PLE";
   public static final String  POROSITY = "POROSITY";
   public static final String  PROFILE = "PROFILE";
   public static final String  RAMP_C_P = "RAMP_C_P";
   public static final String  RAMP_C_P_CHAR = "RAMP_C_P_CHAR";
   public static final String  RAMP_KS = "RAMP_KS";
   public static final String  RAMP_KS_CHAR = "RAMP_KS_CHAR";
   public static final String  RAMP_Q = "RAMP_Q";
   public static final String  RAMP_V = "RAMP_V";
   public static final String  SURFACE_DENSITY = "SURFACE_DENSITY";
   public static final String  TAU_Q = "TAU_Q";
   public static final String  TAU_V = "TAU_V";
   public static final String  TMPIGN = "TMPIGN";
   public static final String  TMPWAL = "TMPWAL";
   public static final String  TMPWAL0 = "TMPWAL0";
   public static final String  VBC = "VBC";
   public static final String  VEL = "VEL";
   public static final String  VEL_T = "VEL_T";
   public static final String  VOLUME_FLUX = "VOLUME_FLUX";
   public static final String  Z0 = "Z0";
   public static final String  NAME = "ID";
   public static final String  COLOR = "RGB";

   public static final String  TEXTURE_MAP = "TEXTURE_MAP";
   public static final String  TEXTURE_WIDTH = "TEXTURE_WIDTH";
   public static final String  TEXTURE_HEIGHT = "TEXTURE_HEIGHT";
   public static final String  PARTICLES = "PARTICLES";
   public static final String  WALL_POINTS = "WALL_POINTS";
   public static final String  BURN_AWAY = "BURN_AWAY";
   public static final String  LEAKING = "LEAKING";
   public static final String  ADIABATIC = "ADIABATIC";

	//values used by eltaBex
   /**
    * value used by EltaBex for liquids
    */
   public static final String LIQUID = "LIQUID";
   /**
    * value used by EltaBex for char materials
    */
   public static final String CHAR = "CHAR";
   /**
    * value used by EltaBex for solid materials
    */
   public static final String SOLID = "SOLID";
   /**
    * back side insulated value
    */
   public static final String INSULATED = "INSULATED";
   /**
    * back side exposure value
    */
   public static final String EXPOSED = "EXPOSED";
   

   ////////////////STATIC VALUE INIT
   
   
   private static DoubleValueRange dur()
   {
      return DoubleValueRange.createUncheckedRange();
   }
   private static IntValueRange iur()
   {
      return IntValueRange.createUncheckedRange();
   }
   /**
    * Sorted by name, so getValueNames and imprint visit keys in alphabetical order.
    */
   private static final TreeMap<String, ValueInfo<? extends Object, ? extends Object>> s_valueInfo;
   /**
    * an unordered list of rampInfo used for import/export
    */
   private static final Hashtable<String, RampInfo> s_rampInfo;
   static {
      /**
       * an ordered map of value information, sorted by value name
       */
      s_valueInfo = new TreeMap<String, ValueInfo<? extends Object, ? extends Object>>();
      // Each entry fixes how one key is stored. UDValueInfo keeps a UnitDouble in the FDS SI unit
      // of its unit type; DValueInfo, IValueInfo, BValueInfo and SValueInfo keep plain Java
      // values; VValueInfo keeps a Vector of member values; RampInfo marks keys that hold a Ramp.
      // The boolean argument is d_defaultSet: true means the default already holds in FDS and need
      // not be written.
      s_valueInfo.put(ADIABATIC, new BValueInfo(false, true));
      s_valueInfo.put(A, new UDValueInfo( 8,
                          650000, false,  dur() ) );
      s_valueInfo.put(ALPHA, new UDValueInfo( 27,
            0, false,  dur() ) );
      s_valueInfo.put(BACKING, new SValueInfo(null, true));
      s_valueInfo.put(BURN_AWAY, new BValueInfo(false, true));      
      s_valueInfo.put(BURNING_RATE_MAX, new UDValueInfo(20,
                      0.1, true,  dur()));
      // The default is computed as 0.35 * 90 = 31.5.
      s_valueInfo.put(C_DELTA_RHO, new UDValueInfo(0,
                      0.35 * 90, true,  dur()));
      s_valueInfo.put(CHAR_DENSITY, new UDValueInfo( 4,
                       120, true,  dur() ) );
      s_valueInfo.put(C_P, new UDValueInfo( 11,
                  0.7, false,  dur() ) );
      s_valueInfo.put(C_P_CHAR, new UDValueInfo( 11,
                       0.7, false,  dur() ) );
      s_valueInfo.put(DELTA, new UDValueInfo( 0,
            0.1, false,  dur() ) );
      s_valueInfo.put(DENSITY, new UDValueInfo( 4,
                  450.0, false,  dur() ) );
      s_valueInfo.put(DX_SOLID, new UDValueInfo( 0,
                  0.0001, false,  dur() ) );
      s_valueInfo.put(E, new UDValueInfo( 15,
                  0.0, false,  dur() ) );
      s_valueInfo.put(E_COEFFICIENT, new UDValueInfo( 21,
                       0, true,  dur() ) );
      s_valueInfo.put(EMISSIVITY, new DValueInfo(0.9, true,  dur() ) );
      s_valueInfo.put(FUEL_FRACTION, new DValueInfo(1.0, true,  dur() ) );
      s_valueInfo.put(HEAT_FLUX, new UDValueInfo( 22,
                           0.0, true,  dur() ) );
      s_valueInfo.put(HEAT_OF_COMBUSTION, new UDValueInfo( 10,
                           0, false,  dur() ) );
      s_valueInfo.put(HEAT_OF_VAPORIZATION, new UDValueInfo( 10,
            0, true,  dur() ) );
      s_valueInfo.put(HRRPUA, new UDValueInfo( 22,
                       0, true,  dur() ) );
      s_valueInfo.put(KS, new UDValueInfo( 19,
                       0, false,  dur() ) );
      s_valueInfo.put(KS_CHAR, new UDValueInfo( 19,
            0.1, false,  dur() ) );
      s_valueInfo.put(LEAKING, new BValueInfo(false, true));
      s_valueInfo.put(MASS_FLUX_CRITICAL, new DValueInfo(0.02, false,  dur() ) );
      s_valueInfo.put(MOISTURE_FRACTION, new DValueInfo(0.0, true,  dur() ) );
      s_valueInfo.put(NPPC, new IValueInfo(1, true,  iur() ) );
      s_valueInfo.put(PARTICLES, new BValueInfo(false, true));
      s_valueInfo.put(PART_ID, new SValueInfo( null, true ) );
      s_valueInfo.put(PHASE, new SValueInfo(Material.SOLID, true) );
      s_valueInfo.put(POROSITY, new DValueInfo(0.0, true,  dur() ) );
      s_valueInfo.put(PLE, new DValueInfo(0.3, true,  dur() ) );
      s_valueInfo.put(PROFILE, new SValueInfo(TOPHAT_PROFILE, true) );
      s_valueInfo.put(RAMP_C_P, new RampInfo(null, false, RAMP_C_P, 1, 11, "Temperature", "Specific Heat") );
      s_valueInfo.put(RAMP_C_P_CHAR, new RampInfo(null, false, RAMP_C_P_CHAR, 1, 11, "Temperature", "Specific Heat") );
      s_valueInfo.put(RAMP_KS, new RampInfo(null, false, RAMP_KS, 1, 19, "Temperature", "Conductivity") );
      s_valueInfo.put(RAMP_KS_CHAR, new RampInfo(null, false, RAMP_KS_CHAR, 1, 19, "Temperature", "Conductivity") );
      s_valueInfo.put(RAMP_Q, new RampInfo(null, false, RAMP_Q, 2, 28, "Time", "Fraction"));
      s_valueInfo.put(RAMP_V, new RampInfo(null, false, RAMP_V, 2, 28, "Time", "Velocity Fraction"));
      s_valueInfo.put(SURFACE_DENSITY, new UDValueInfo( 23,
                       45, false,  dur() ) );
      s_valueInfo.put(TAU_Q, new UDValueInfo( 2,
                       1.0, false,  dur() ) );
      s_valueInfo.put(TAU_V, new UDValueInfo( 2,
                       1.0, false,  dur() ) );
      s_valueInfo.put(TMPIGN, new UDValueInfo( 1,
            5000.0, false,  dur() ) );
      s_valueInfo.put(TMPWAL, new UDValueInfo( 1,
                       20, true,  dur() ) );
      s_valueInfo.put(TMPWAL0, new UDValueInfo( 1,
                       20, false,  dur() ) );
      s_valueInfo.put(VBC, new DValueInfo(0.5, false,  dur() ) );
      s_valueInfo.put(VEL, new UDValueInfo( 8,
                  0.0, true,  dur()) );
      // A two-element vector whose members follow a UDValueInfo with unit type 8 and default 0.0,
      // so its default is two member defaults in the requested unit system.
      s_valueInfo.put(VEL_T, new VValueInfo(2, false,
                       new UDValueInfo( 8,
                                        0.0, false,  dur())));
      s_valueInfo.put(VOLUME_FLUX, new UDValueInfo( 24,
            0.0, false,  dur() ) );
      s_valueInfo.put(WALL_POINTS, new IValueInfo(20, true,  iur() ) );
      s_valueInfo.put(Z0, new UDValueInfo( 0,
                  10, true,  dur() ) );
      // The predefined materials get their profile paths here, after every ValueInfo entry is
      // registered.
      s_inert.recalcProfilePath();
      s_open.recalcProfilePath();
      s_mirror.recalcProfilePath();
      s_adiabatic.recalcProfilePath();
      // Each is registered under its own name, so the keys are INERT, OPEN, MIRROR and ADIABATIC.
      d_predefinedMaterials.put(s_inert.getName(), s_inert);
      d_predefinedMaterials.put(s_open.getName(), s_open);
      d_predefinedMaterials.put(s_mirror.getName(), s_mirror);      
      d_predefinedMaterials.put(s_adiabatic.getName(), s_adiabatic);     
      // The cast pulls the very RampInfo objects stored in s_valueInfo, so both maps share
      // instances. A non-RampInfo entry under a ramp key would fail here at class load with
      // ClassCastException.
      s_rampInfo = new Hashtable<String, RampInfo>(6);
      s_rampInfo.put(RAMP_C_P, RampInfo.class.cast(s_valueInfo.get(RAMP_C_P)));
      s_rampInfo.put(RAMP_C_P_CHAR, RampInfo.class.cast(s_valueInfo.get(RAMP_C_P_CHAR)));
      s_rampInfo.put(RAMP_KS, RampInfo.class.cast(s_valueInfo.get(RAMP_KS)));
      s_rampInfo.put(RAMP_KS_CHAR, RampInfo.class.cast(s_valueInfo.get(RAMP_KS_CHAR)));
      s_rampInfo.put(RAMP_Q, RampInfo.class.cast(s_valueInfo.get(RAMP_Q)));
      s_rampInfo.put(RAMP_V, RampInfo.class.cast(s_valueInfo.get(RAMP_V)));
   }


   /**
    * Boolean value, stored and parsed as Boolean, with no range and unit type 28.
    */
   public static class BValueInfo extends ValueInfo<Boolean, Boolean>
   {
      public BValueInfo(boolean defaultVal, boolean defaultSet)
      {
         super(Boolean.class, defaultVal, defaultSet, null, Boolean.class);
      }
   }


   public static class SValueInfo extends ValueInfo<String, String>
   {
      public SValueInfo(String defaultVal, boolean defaultSet)
      {
         super(String.class, defaultVal, defaultSet, null, String.class);
      }
   }


   public static class DValueInfo extends ValueInfo<Double, Double>
   {
      public DValueInfo(double defaultVal, boolean defaultSet, ValueRange<Double> range)
      {
         super(Double.class, defaultVal, defaultSet, range, Double.class);
      }
   }


   /**
    * Numeric value with a unit. It is stored as a UnitDouble and is parsed from and written to FDS
    * as a plain Double in the FDS SI unit for its unit type.
    */
   public static class UDValueInfo extends ValueInfo<UnitDouble, Double>
   {
      /**
       * @param unitType the unit type of the value
       * @param defaultVal the default value in FDS' SI units
       * @param defaultSet whether the default is set in FDS and doesn't need to be written
       */
      public UDValueInfo(int unitType, double defaultVal, boolean defaultSet, 
                         DoubleValueRange valueRange)
      {
         // Both the default and the range are expressed in the FDS SI unit of unitType; for
         // example, TMPWAL's default becomes a UnitDouble of 20 in that unit.
         super(UnitDouble.class, unitType,
               new UnitDouble(defaultVal, d_si.getUnit(unitType)),
               defaultSet,
               UnitDoubleValueRange.createCheckedRange(valueRange, d_si.getUnit(unitType)),
               Double.class);
      }

      /**
       * Static and shared by all instances. Class initialisation sets it before any constructor
       * can run, which is why the constructor can use it in the super call.
       */
      private static UnitSystem d_si = FdsSISystem.getInstance();
      @Override
      public UnitDouble convertFDSValueToPyroValue(Double fdsValue){
         // Wraps the parsed number without converting it, since FDS values are taken as already
         // being in FDS SI units.
         return new UnitDouble(fdsValue, FdsSISystem.getInstance().getUnit(d_unitType));
      }

      @Override
      public Double convertPyroValueToFDSValue(UnitDouble pyroValue){
         // Reads the stored quantity back in the FDS SI unit, so a value held in another unit is
         // converted before it is written.
         return pyroValue.getValue(d_si.getUnit(d_unitType));
      }
      /**
       * @return the default value as a plain number in the units of the given unit system
       */
      @Override
      public Object getDefaultValue(UnitSystem system) {
         // Converts the stored UnitDouble default into the given system's unit of the same type
         // and returns a plain number. With the FDS SI system itself, C_P's default comes back as
         // 0.7.
         UnitDouble  u = (UnitDouble)super.getDefaultValue( system );
         return u.getValue(system.getUnit(d_unitType));
      }
   }

   /**
    * value info for Vector type
    */
   public static class VValueInfo<T,T2> extends  ValueInfo<Vector, Vector>
   {
      /**
       * Element conversions and element defaults are delegated to this member info.
       */
      private final ValueInfo<T,T2> d_memberInfo;
      /**
       * Length of the default vector only; it does not limit the vectors passed to the converters.
       */
      private final int d_size;

      public VValueInfo(int size, boolean defaultSet, ValueInfo<T,T2> memberInfo)
      {
         // No default vector is stored: getDefaultValue builds one on request, and the unit type
         // is copied from the member info.
         super(Vector.class,  memberInfo.d_unitType, null, defaultSet, null, Vector.class);
         d_memberInfo = memberInfo;
         d_size = size;
      }

      @Override
      public Vector<T> convertFDSValueToPyroValue(Vector vector){
         // Each element is cast to the member's FDS parsing type before conversion, so an element
         // of another class throws ClassCastException. For VEL_T, a vector of two Doubles becomes
         // two UnitDoubles.
         Vector result = new Vector(vector.size());
         for (Object fdsVal: vector){
            result.add(d_memberInfo.convertFDSValueToPyroValue(
                  d_memberInfo.d_fdsParsingDataType.cast(fdsVal)));
         }
         return result;
      }

      @Override
      public Vector<T2> convertPyroValueToFDSValue(Vector vector){
         // The reverse direction: each stored element is cast to the member's stored type and
         // converted back to its FDS form.
         Vector result = new Vector(vector.size());
         for (Object fdsVal: vector){
            result.add(d_memberInfo.convertPyroValueToFDSValue(
                  d_memberInfo.d_type.cast(fdsVal)));
         }
         return result;
      }
      @Override
      public Object getDefaultValue(UnitSystem system) {
         // Builds a fresh vector of d_size member defaults on every call, so callers may modify
         // it; for VEL_T it holds two entries.
         Vector v = new Vector(d_size);
         for(int i=0; i<d_size; i++){
            v.add(d_memberInfo.getDefaultValue( system ));
         }
         return v;
      }
   }



   /**
    * Integer value whose FDS parsing type is Object, so the base cast never rejects the parsed
    * value; the override below does the conversion.
    */
   public static class IValueInfo extends ValueInfo<Integer, Object>
   {
      public IValueInfo(int defaultVal, boolean defaultSet,
                        IntValueRange valueRange)
      {
         super(Integer.class, defaultVal, defaultSet, valueRange, Object.class);
      }

      @Override
      public Integer convertFDSValueToPyroValue(Object fdsValue){
         // Parsed numbers arrive as Double and are truncated by intValue: 20.0 gives 20 and 2.7
         // gives 2. A non-Double argument throws ClassCastException.
         return ((Double)fdsValue).intValue();
      }
      @Override
      public Integer convertPyroValueToFDSValue(Integer pyroValue){
         return pyroValue;
      }
   }

   /**
    * Describes one key: the class it is stored as (d_type), the class FDS parsing produces
    * (d_fdsParsingDataType), its unit type, its default and an optional range. The base
    * conversions are plain casts between the two classes, which works when both are the same
    * class.
    */
   public static class ValueInfo<T, T2>
   {
      /**
       * Unit type index handed to a UnitSystem's getUnit. 28 is what the short constructor assigns
       * and what readObject skips.
       */
      public final int d_unitType;
      private final T d_defaultValue;
      /**
       * indicates that a "set" value is set because it is a default and we don't care about writing it.
       */
      public final boolean d_defaultSet;
      public final ValueRange<T> d_valueRange;
      public final Class<T2> d_fdsParsingDataType;
      public final Class<T> d_type;

      /**
       * @param defaultVal
       * @param defaultSet i.e. the default is set as a default in FDS and doesn't need to be written
       */
      public ValueInfo(Class<T> type, int unitType, T defaultVal, boolean defaultSet,
                       ValueRange<T> valueRange, Class<T2> dataType)
      {
         d_unitType = unitType;
         d_defaultValue = defaultVal;
         d_valueRange = valueRange;
         d_fdsParsingDataType = dataType;
         d_type = type;
         d_defaultSet = defaultSet;
      }
      /**
       * @param defaultVal
       * @param defaultSet i.e. the default is set as a default in FDS and doesn't need to be written
       */
      public ValueInfo(Class<T> type, T defaultVal, boolean defaultSet,
                       ValueRange<T> valueRange, Class<T2> dataType)
      {
         // Delegates with unit type 28, which the boolean, string, double, int and ramp infos all
         // use.
         this(type, 28, defaultVal, defaultSet, valueRange, dataType);
      }

      public T convertFDSValueToPyroValue(T2 fdsValue){
         // Throws ClassCastException unless the parsed value already has the stored class;
         // subclasses whose two classes differ override this.
         return d_type.cast(fdsValue);
      }
      public T2 convertPyroValueToFDSValue(T pyroValue){
         return d_fdsParsingDataType.cast(pyroValue);
      }
      /**
       * @return the value to be returned when a get on a setting that hasn't yet been set get called.
       */
      public Object getDefaultValue(UnitSystem system){
         // The base ignores the unit system; UDValueInfo and VValueInfo override this to convert
         // the value or to build it.
         return d_defaultValue;
      }
   }

   /**
    * Marks a key whose value is a Ramp. Ramps are written as separate records, so the two
    * conversions return null. The extra fields give the unit types and axis labels of the ramp's
    * two columns, for example Temperature against Specific Heat for RAMP_C_P.
    */
   public static class RampInfo extends ValueInfo<Ramp, String>
   {
      /**
       * Same string as the key the RampInfo is registered under.
       */
      public final String d_rampType;
      public final int d_tUnit;
      public final int d_fUnit;
      public final String d_tDesc;
      public final String d_fDesc;

      public RampInfo(Ramp defaultVal, boolean defaultSet,
                      String rampType, int tUnit, int fUnit, String tDesc, String fDesc)
      {
         super(Ramp.class, defaultVal, defaultSet, null, String.class);
         d_tUnit = tUnit;
         d_fUnit = fUnit;
         d_tDesc = tDesc;
         d_fDesc = fDesc;
         d_rampType = rampType;
      }
      @Override
      public Ramp convertFDSValueToPyroValue(String fdsValue){
         assert false; // ramps are exported as separate records
         return null;
      }
      @Override
      public String convertPyroValueToFDSValue(Ramp pyroValue){
         assert false; // ramps are exported as separate records
         return null;
      }
   }

   /**
    * Null for any key that is not one of the six ramp types.
    */
   public static RampInfo getRampInfo(String rampType)
   {
      return s_rampInfo.get(rampType);
   }
   /**
    * Live view of the ramp map's keys, in Hashtable order rather than sorted.
    */
   public static Collection<String> getRampTypes(){
      return s_rampInfo.keySet();
   }
//****************************INSTANCE MATERIAL INFORMATION
   private Color d_color;
   private String d_name;
   private String d_texname;
   private TextureInfo d_texinfo;
   /**
    * Values keyed by the name constants above. An absent key means not set; null is never stored,
    * because setValue removes the key instead.
    */
   private Hashtable<String,Object> d_table;

   /**
    * Replaced by recalcProfilePath, setProfilePath and imprint; readObject rebuilds it if it is
    * missing.
    */
   private MaterialProfile.ProfilePath d_profilePath = null;



   /** Creates new Material */
   public Material(String name)
   {
      // Takes the colour of the shared inert material, so this constructor needs s_inert to be
      // built already.
      this(name, s_inert.getColor());
   }

   public Material(String name, Color col)
   {
      this(name, col, (TextureInfo)null);
   }

   public Material(final String name, Color col, String texname)
   {
      this(name, col, (TextureInfo)null);
   }

   /**
    * Starts with no values and a placeholder ProfilePath. A best-fit path comes only from
    * recalcProfilePath, setProfilePath or imprint.
    */
   public Material(String name, Color col, TextureInfo textureinfo)
   {
      d_name = name;
      d_color = col;
      d_texname = null;
      d_texinfo = textureinfo;
      d_table = new Hashtable<String, Object>();
      d_profilePath = new MaterialProfile.ProfilePath("Default Material Profile");
   }

   public void updateTextureInfo(TextureDB tdb)
   {
      // Rebuilds the texture info only when a texture name is set; otherwise the current d_texinfo
      // is kept.
      if (d_texname != null)
      {
         d_texinfo = new TextureInfo(d_texname);
      }
   }

   private void readObject(ObjectInputStream ois)
         throws IOException, ClassNotFoundException
   {
      // Default fields are read first. The fix-ups below apply only to an
      // EltaBexObjectInputStream; any other stream leaves the fields exactly as read.
      ois.defaultReadObject();

      if (!(ois instanceof EltaBexObjectInputStream)) return;

      // For streams reporting a version below 15, Double values and Double elements of Vectors are
      // wrapped as UnitDouble in the FDS SI unit of their key's unit type. Keys with unit type 28,
      // including unknown keys, keep their raw values.
      if (((EltaBexObjectInputStream)ois).getVersion() < 15)
      {
         if (d_table == null)
         {
            d_table = new Hashtable<String, Object>();
         }
         else
         {
            UnitSystem si = FdsSISystem.getInstance();

            // Putting a value back under an existing key does not change the table's structure, so
            // the entry-set iteration stays valid.
            for (Map.Entry<String, Object> e : d_table.entrySet())
            {
               String key = e.getKey();
               Object val = e.getValue();

               if (val instanceof Double)
               {
                  int unitType = getUnitType(key);
                  if (unitType != 28)
                  {
                     Unit u = si.getUnit(unitType);
                     UnitDouble ud = new UnitDouble(((Double) val).doubleValue(), u);
                     d_table.put(key, ud);
                  }
               }
               else if (val instanceof Vector)
               {
                  int unitType = getUnitType(key);
                  if (unitType != 28)
                  {
                     Unit u = si.getUnit(unitType);
                     Vector vec = (Vector) val;
                     // Elements are replaced in place and non-Double elements are left as they
                     // are; the same Vector is then stored again under its key.
                     for (int i = 0; i < vec.size(); i++)
                     {
                        Object vecval = vec.get(i);
                        if (vecval instanceof Double)
                        {
                           vec.set(i, new UnitDouble(((Double)vecval).doubleValue(), u));
                        }
                     }
                     d_table.put(key, vec);
                  }
               }
            }
         }

         // A stream without a profile path gets one recomputed from the converted values.
         if( d_profilePath == null )
         {
            recalcProfilePath();
         }
      }

   }

   /**
    * Starts from the name, colour and texture info, then imprint copies every known-key value,
    * builds a new TextureInfo from this one's, clones the ramps and recalculates the profile path
    * instead of sharing this one's. Other values are shared references.
    */
   public Object clone()
   {
      Material newmat = new Material(d_name, d_color, d_texinfo);
      newmat.imprint(this, false);

      return newmat;
   }

   public boolean equals (Object obj)
   {
      if (!(obj instanceof Material)) return false;
      Material mat = (Material)obj;
      boolean texinfoMatch = (d_texinfo == null && mat.d_texinfo == null)
            || (d_texinfo != null && d_texinfo.equals(mat.d_texinfo));

      // The part records are resolved from each material's PART_ID through the resource finder, so
      // the comparison uses the records found in each material's own domains, not just the ID
      // strings.
      return (d_name.equals(mat.d_name) && d_color.equals(mat.d_color)
              && texinfoMatch && d_table.equals(mat.d_table) &&
              (getPartRecord() == null ? mat.getPartRecord() == null : getPartRecord().equals(mat.getPartRecord())));
   }

   /**
    * Removes every value without firing a domain event or recalculating the profile path.
    */
   public void clearProps()
   {
      d_table.clear();
   }

   private PartRecord getPartRecord()
   {
      // The cast assumes PART_ID holds a String or is absent.
      String part_id = (String)getValue(PART_ID);

      if( part_id != null )
      {
         return PartRecord.class.cast(PyroResourceFinder.find(PartRecord.class, part_id, getDomains()));
      }

      return null;
   }
   public Color getColor()
   {
      return d_color;
   }

   public String getTextureName()
   {
      return d_texname;
   }

   public TextureInfo getTextureInfo()
   {
      return d_texinfo;
   }

   public String getFDSType()
   {
      return "SURF";
   }

   public void getInputRecords(Collection<FDSInputRecord> records)
   {
      // of the predefined surfaces only the adiabatic one is written
      if( isPredefinedMaterial(getName()) && !equals(s_adiabatic))
      {
         // Predefined names are skipped unless the material equals the shared adiabatic one in
         // full, so a material named ADIABATIC whose values differ is skipped too.
         return;
      }

      final FDSInputRecord rec = new FDSInputRecord();
      rec.setType( "SURF" );

      rec.setValue( NAME, getName() );

      {
         // RGB is written as three Doubles in the range 0 to 1 from getRGBColorComponents; the
         // inert grey gives 0.5, 0.5, 0.5.
         Vector colvec = new Vector(3);
         float[] colVals = getColor().getRGBColorComponents(null);
         colvec.add(new Double(colVals[0]));
         colvec.add(new Double(colVals[1]));
         colvec.add(new Double(colVals[2]));
         rec.setValue(COLOR, colvec);
      }

      if (d_texinfo != null)
      {
         // Texture keys are written only when texture info is present, and the sizes below are
         // read in metres.
         rec.setValue(TEXTURE_MAP, d_texinfo.getTexID());

         // Only output width if it is a positive number.
         double dw = d_texinfo.getWidth().getValue( SI.METER );
         if (dw > 0)
         {
            rec.setValue(TEXTURE_WIDTH, dw);
         }

         // Only output height if it is a positive number.
         double dh = d_texinfo.getHeight().getValue( SI.METER );
         if (dh > 0)
         {
            rec.setValue(TEXTURE_HEIGHT, dh);
         }
      }

      // Every used key needs a ValueInfo entry here, because its converter turns the stored value
      // into the form FDS expects.
      for (Iterator it = getUsedKeysC().iterator(); it.hasNext();)
      {
         String key = (String) it.next();
         Object val = getValue(key);

         if (val instanceof Ramp)
         {
            continue;
            //ramps are added after the other keys are added to the surface
         }
         else
         {
            // values equal to SOLID are not written
            if (val.equals(SOLID)) continue;

            // The raw ValueInfo cast lets the stored Object reach the typed converter; for
            // example, a DENSITY UnitDouble is written as its Double value in FDS SI units.
            rec.setValue(key, ((ValueInfo) getValueInfo(key)).convertPyroValueToFDSValue(val));
         }
      }

      // Ramp records follow the SURF record in records, in the order of getRampTypes.
      records.add(rec);

      //loop through the ramps
      for (Iterator it = getRampTypes().iterator(); it.hasNext();){
         final String rampKey = (String) it.next();
         final Ramp ramp = (Ramp) getValue(rampKey);
         // For a material named WALL, the RAMP_Q ramp is renamed RAMP_Q_WALL, that name is set on
         // the SURF record, and the ramp appends its own records. The rename changes the Ramp
         // stored in this material.
         if (ramp != null){
            //each ramp is named after its type and this material
            ramp.setName(rampKey + "_" +getName());
            rec.setValue(rampKey, ramp.getName());
            ramp.getInputRecords(records);
         }
      }
   }


   private void changed()
   {
      // Fires without running the dependency update task, unlike setValue.
      fireDomainEvent(new MaterialDomainEvent(this, 5), false);
   }

   /**
    * Create a {@link Task} to replace {@link #getName()}
    * @param name the name to replace the old value with
    * @return the task to perform the replacement
    */
   public Task taskSetName(String name){
      // The rename is returned as a task for the caller to run; setName is reached only through
      // setID, which that task invokes.
      return new AChangePyroDepOnIDTask(this, name, getDomains()){
         @Override
         public void setID(String name) {
            Material.this.setName(name);
         }
      };
   }

   public String getName()
   {
      return d_name;
   }

   /**
    * Fires a change event but does not rebuild the profile path.
    */
   protected void setName(String name)
   {
      d_name = name;
      changed();
   }

   public void setColor(Color col)
   {
      d_color = col;
      changed();
   }

   public void setTexture(String texname)
   {
      d_texname = texname;
      changed();
   }


   public void setTexture(TextureInfo texinfo)
   {
      d_texinfo = texinfo;
   }

   /**
    * Returns null both for a key that was never set and for an unknown key; defaults are not
    * filled in.
    */
   public Object getValue(String key)
   {
      Object value = d_table.get(key);

      return value;
   }

   public void setValue(String key, Object valobj)
   {
      setValue(key, valobj, false);
   }

   /**
    * Sets the value for a key
    * @param key
    * @param valobj the value, or null to remove the key
    * @param recalc if true, the path for this material is recalculated
    */
   public void setValue(String key, Object valobj, boolean recalc)
   {
      // A null value removes the key, which is how SetValueTask and validateMaterial clear a
      // value.
      if (valobj == null) d_table.remove(key);
      else d_table.put(key, valobj);
      if( recalc )
      {
         recalcProfilePath();
      }
      // Fired on every call, after the optional profile recalculation, and always with dependents
      // updated.
      fireDomainEvent(new MaterialDomainEvent(this, 5), true);
   }

   /**
    * recalcs the profile path of this material instance. Should be
    * called after any event that may affect the material profile path.
    */
   public void recalcProfilePath()
   {
      // The default profile rebuilds the best path from the current values, and the event then
      // updates dependents.
      d_profilePath = MaterialProfile.getDefaultProfile().buildBestPathForMat(this);
      fireDomainEvent(new MaterialDomainEvent(this, 5), true);
   }

   public String[] getUsedKeys()
   {
      // Returns a snapshot array, so callers can remove keys while walking it; getUsedKeysC is the
      // live view.
      return d_table.keySet().toArray(new String[d_table.size()]);
   }

   public Set<String> getUsedKeysC()
   {
      // Live key view: removing from it removes values from this material without any event.
      return d_table.keySet();
   }

   public boolean isDefined(Object key)
   {
      return d_table.containsKey(key);
   }

   /**
    * Imprints the surface reference in the material
    * @param mat
    * @see #imprint(Material, boolean)
    */
   public void imprint(Material mat)
   {
      imprint(mat, true);
   }

   /**
    * Imprints the surface reference in the material
    * @param mat the reference material to imprint
    * @param resetProfile if true, keys not defined in mat are removed and the profile path of mat is taken;
    *        otherwise the profile path is recalculated
    * @see #imprint(Material)
    */
   public void imprint(Material mat, boolean resetProfile)
   {
      // Updates are paused for the whole copy, so the setValue calls in the ramp loop fire while
      // paused; resumeUpdates at the end passes one event and updates dependents.
      pauseUpdates(false);

      d_color = mat.d_color;
      d_texname = mat.d_texname;
      if (mat.d_texinfo != null)
      {
         d_texinfo = new TextureInfo(mat.d_texinfo);
      }
      else
      {
         d_texinfo = null;
      }

      // Only keys registered in s_valueInfo are copied, and they are copied by reference; keys
      // outside the registry are left alone. With resetProfile false this merges: a key that mat
      // lacks keeps this material's value, so a DENSITY set here survives when mat has none.
      for(String key : getValueNames() )
      {
         if (mat.isDefined(key))
         {
            d_table.put(key, mat.getValue(key));
         }
         else
         {
            if( resetProfile )
            {
               d_table.remove(key);
            }
         }
      }
      try{
         // The loop above copied ramps by reference, so here they are replaced by clones and the
         // two materials do not share one Ramp. If a clone throws, the loop stops, and that ramp
         // and any later ones stay shared.
         for(String rampType : getRampTypes()){
            final Ramp matRamp = (Ramp) mat.getValue(rampType);
            if(matRamp!=null){
               setValue(rampType, matRamp.clone());
            }
         }
      } catch (CloneNotSupportedException e){}

      // With resetProfile, mat's path object itself is taken; otherwise a path is rebuilt for the
      // merged values.
      if( resetProfile )
      {
         d_profilePath = mat.d_profilePath;
      }
      else
      {
         recalcProfilePath();
      }
      resumeUpdates(new MaterialDomainEvent(this, 5), true);
   }

   /**
    * Sets the profile path for this material instance
    * @param path
    */
   public void setProfilePath(MaterialProfile.ProfilePath path)
   {
      d_profilePath = path;
      fireDomainEvent(new MaterialDomainEvent(this, 5), true);
   }

   /**
    * gets the profile path of this material instance.
    * should be updated using setProfilePath()
    * @return the profile path
    */
   public MaterialProfile.ProfilePath getProfilePath()
   {
      return d_profilePath;
   }


   public boolean fireDomainEvent(IDomainEvent event, boolean updateDependents)
   {
      // Updates stay paused while listeners run and while the dependency task runs synchronously,
      // then resume.
      pauseUpdates();

      boolean isConsumed = super.fireDomainEvent(event);

      if( updateDependents )
      {

         Task t = new AChangePyroDepOnTask(this, getDomains());
         t.run();
      }

      resumeUpdates();
      return isConsumed;
   }

   /**
    * Counterpart to pauseUpdates(false) in imprint: super.resumeUpdates receives the event, and
    * then the dependency task runs if asked.
    */
   public void resumeUpdates(IDomainEvent event, boolean updateDependents)
   {
      super.resumeUpdates(event);

      if( updateDependents )
      {
         Task t = new AChangePyroDepOnTask(this, getDomains());
         t.run();
      }
   }
   public String getTypeDescription()
   {
      return "Surface";
   }

   public String getUniqueID()
   {
      return getName();
   }

   public Object getUniqueTypeKey()
   {
      return getFDSType();
   }

   /**
    * Adds the PartRecord named by PART_ID, but only when the requested class can hold a
    * PartRecord. An unset PART_ID, or a record that is not found, adds nothing.
    */
   public void getObjectsDependedOn(Set<IDependedOn> s, Class<IDependedOn> cls)
   {
      // only look for an object if the current object requires dependence on that type
      if( cls.isAssignableFrom(PartRecord.class) )
      {
         String id = (String)getValue(PART_ID);
         if( id != null )
         {
            PartRecord pr = PartRecord.class.cast( PyroResourceFinder.find(cls, id, getDomains()) );

            if( pr != null )
            {
               s.add(pr);
            }
         }
      }
   }

   /**
    * True only for a PartRecord whose ID equals this material's PART_ID; an unset PART_ID never
    * matches.
    */
   public boolean dependsOnObject(IDependedOn object)
   {
      final boolean result;

      if( object instanceof PartRecord )
      {
         PartRecord rec = (PartRecord)object;
         String id = (String)getValue(PART_ID);

         if( id != null && rec.getID().equals(id) )
         {
            result = true;
         }
         else
         {
            result = false;
         }
      }
      else
      {
         result = false;
      }

      return result;
   }

   /**
    * Builds, without running it, a task that points PART_ID at the replacement's ID. A null
    * replacement yields a null value, which removes the key when the task runs.
    */
   public Task taskUpdateAfterDependedOnReplaced(IDependedOn old, IDependedOn newObject)
   {
      assert newObject == null || newObject instanceof PartRecord;

      PartRecord oldrec = (PartRecord)old;
      PartRecord newrec = (PartRecord)newObject;

      // there may not have been an dependency for this
      assert oldrec != null ? oldrec.getID().equals(getValue(PART_ID)) : getValue(PART_ID) == null;

      return new SetValueTask(this, PART_ID, newrec != null ? newrec.getID() : null);
   }


   /**
    * Returns a task that stores the new name in PART_ID, so the link still resolves after the
    * rename.
    */
   public Task taskUpdateBeforeDependedOnRenamed(IDependedOn object,
           String newName)
   {
      assert object instanceof PartRecord;

      PartRecord old = (PartRecord)object;

      assert old != null ? (old.getID().equals(getValue(PART_ID))) : getValue(PART_ID) == null;

      return new SetValueTask(this, PART_ID, newName);
   }

   public Task taskUpdateAfterDependedOnChanged(IDependedOn object, Object data)
   {
      // don't change or do anything with material
      return null;
   }

   /**
    * The {@link Task} to set a value in a {@link Material}.
    */
   private static class SetValueTask implements Task {

      private final Material d_owner;
      private final String d_key;
      /**
       * Captured by run and restored by undo, so it cannot be final.
       */
      private Object d_old;
      private final Object d_replacement;

      /**
       * Create the task to set the value in a {@link Material}.
       * @param owner The owner of the new value
       * @param key the key of the owner to set
       * @param replacement the object to set
       */
      public SetValueTask(Material owner, String key, Object replacement) {
         d_owner = owner;
         d_key = key;
         d_replacement = replacement;
      }

      public boolean canUndo() {
         return true;
      }

      public int getEst() {
         return 0;
      }

      /**
       * Restores the value captured by run and recalculates the profile path. Undo before run
       * passes null and so removes the key.
       */
      public void undo() {
         d_owner.setValue(d_key, d_old, true);
      }

      public void run() {
         // The old value is read just before the change, so undo returns exactly the state that
         // run replaced.
         d_old = d_owner.getValue(d_key);
         d_owner.setValue(d_key, d_replacement, true);
      }

   }


   /**
    * Checks the material against its own profile path. Each key the path does not expect yields a
    * warning and is then removed from mat, so this method changes its argument.
    */
   public static Collection<? extends Warning> validateMaterial(Material mat){
      final Collection<Warning> warnings = new ArrayList<Warning>();
      // get the list of values a surface expects by using the same method we used to initially populate it
      final Material P1 = new Material(mat.getName(), mat.getColor());
      final Set<String> expectedKeys = new HashSet<String>();
      mat.getProfilePath().initMat(P1, expectedKeys);
      // the object contains keys that aren't expected
      final Set<String> extraKeys = new HashSet<String>(mat.getUsedKeysC());
      extraKeys.removeAll(expectedKeys);
      
      for (final String extraKey : extraKeys) {
         // The first entry of the path map supplies the profile name; the map must not be empty,
         // or next() throws.
         final String profileName = mat.getProfilePath().getListPaths().values()
               .iterator().next().getProfileName();
         final String overviewMsg = "The surface, " + mat.getName() + ", appears to be "
               + "a type of "+profileName+", but it contains the field, " + extraKey + ".  This "
               + "field is not known to be valid for a "+profileName+".";
         final String fixMsg = "Removed field, " + extraKey + ", " + "from the surface, " + mat.getName()
               + ".";
         warnings.add(new Warning(overviewMsg, fixMsg));
      }
      // remove any extra keys
      for( final String usedKey : mat.getUsedKeys() )
      {
         if( !expectedKeys.contains(usedKey) )
         {
            mat.setValue(usedKey, null);
         }
      }

      return warnings;

   }

}
