/*
 * Holds one combustion reaction as a name plus a table of optional numeric properties, keyed by
 * the string constants below and described by the static s_valueInfo table, which gives each
 * property a unit type id, an optional default, an allowed range and a parsing type. Values live
 * in d_table as UnitDouble objects. readObject wraps plain Double entries from a stream and clamps
 * them, and getInputRecords turns them back into plain numbers in FdsSISystem units when it builds
 * a REAC record. Changes go through setValue, setName or imprint, which fire ReactionDomainEvents,
 * and ImprintTask wraps imprint with a snapshot so it can be undone.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnTask;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.events.ReactionDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import melvotra.util.Task;

public class Reaction extends ADomainObject<PyroMod> 
	implements Serializable, Cloneable, IPyroDependedOn, IFDSRenderable
{
	static final long serialVersionUID = 1;

	//property names
	public static final String NAME = "ID";
	public static final String NU_O2 = "NU_O2";
	public static final String NU_H2O = "NU_H2O";
	public static final String NU_FUEL = "NU_FUEL";
	public static final String NU_CO2 = "NU_CO2";
	public static final String MW_FUEL = "MW_FUEL";
	public static final String SOOT_YIELD = "SOOT_YIELD";
	public static final String CO_YIELD = "CO_YIELD";
	public static final String EPUMO2 = "EPUMO2";
	public static final String RADIATIVE_FRACTION = "RADIATIVE_FRACTION";
	public static final String FUEL_N2 = "FUEL_N2";
	public static final String Z_CONSTANT = "Z_CONSTANT";
	public static final String X_O2_LL = "X_O2_LL";
	public static final String CRITICAL_FLAME_TEMPERATURE = "CRITICAL_FLAME_TEMPERATURE"; 
	public static final String MASS_EXTINCTION_COEFFICIENT = "MASS_EXTINCTION_COEFFICIENT";
	public static final String VISIBILITY_FACTOR = "VISIBILITY_FACTOR";
	public static final String BOF = "BOF";
	public static final String DELTAH = "DELTAH";
	public static final String E = "E";
	public static final String FUEL = "FUEL";
	public static final String MAXIMUM_VISIBILITY = "MAXIMUM_VISIBILITY";
	public static final String XNO = "XNO";
	public static final String XNF = "XNF";
	public static final String Y_F_INLET = "Y_F_INLET";
	public static final String Y_O2_INFTY = "Y_O2_INFTY";
	
	/**
	 * Name used by getDefaultReaction; it differs from DEFAULT_NAME, which the constructor falls
	 * back to for a null or empty name.
	 */
	public static final String DEF_NAME = "PROPANE";
	
	/**
	 * Maps each property key to its ValueInfo. Its key set is the full list of optional keys used
	 * by imprint, getInputRecords and readObject, and entries are only added in the static block
	 * below.
	 */
	private static final Hashtable s_valueInfo = new Hashtable(24);
	
	// first argument of each ValueInfo is the unit type id
	static
	{
		s_valueInfo.put(NU_O2, new ValueInfo(28, 5.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(NU_H2O, new ValueInfo(28, 4.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(NU_FUEL, new ValueInfo(28, 1.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(NU_CO2, new ValueInfo(28, 3.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(MW_FUEL, new ValueInfo(17, 44.0, dmr(0.0, false), Double.class));
		s_valueInfo.put(SOOT_YIELD, new ValueInfo(28, 0.01, dmMr(0.0, 1.0, true, true), Double.class));
		// CO_YIELD, BOF, E and FUEL use the constructor without a default, so getDefaultReaction
		// leaves these four keys undefined.
		s_valueInfo.put(CO_YIELD, new ValueInfo(28, dmMr(0.0, 1.0, true, true), Double.class));
		s_valueInfo.put(EPUMO2, new ValueInfo(10, 13100.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(RADIATIVE_FRACTION, new ValueInfo(28, 0.35, dmMr(0.0, 1.0, true, true), Double.class));
		s_valueInfo.put(FUEL_N2, new ValueInfo(28, 0.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(Z_CONSTANT, new ValueInfo(28, 1.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(X_O2_LL, new ValueInfo(28, 0.15, dmr(0.0, true), Double.class));
		s_valueInfo.put(CRITICAL_FLAME_TEMPERATURE, new ValueInfo(1, 1427.0, dur(), Double.class));
		s_valueInfo.put(MASS_EXTINCTION_COEFFICIENT, new ValueInfo(16, 7600.0, dmr(0.0, false), Double.class));
		s_valueInfo.put(VISIBILITY_FACTOR, new ValueInfo(28, 3.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(BOF, new ValueInfo(14, dur(), Double.class));
		s_valueInfo.put(DELTAH, new ValueInfo(10, 40000.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(E, new ValueInfo(15, dur(), Double.class));
		s_valueInfo.put(FUEL, new ValueInfo(28, dmr(0.0, true), Double.class));
		s_valueInfo.put(MAXIMUM_VISIBILITY, new ValueInfo(0, 30.0, dmr(0.0, true), Double.class));
		s_valueInfo.put(XNO, new ValueInfo(28, 1.0, dur(), Double.class));
		s_valueInfo.put(XNF, new ValueInfo(28, 1.0, dur(), Double.class));
		s_valueInfo.put(Y_F_INLET, new ValueInfo(28, 1.0, dmMr(0.0, 1.0, true, true), Double.class));
		s_valueInfo.put(Y_O2_INFTY, new ValueInfo(28, 0.23, dmMr(0.0, 1.0, true, true), Double.class));
	}
	
	/**
	 * These helpers build the plain DoubleValueRange that ValueInfo turns into a unit-aware range:
	 * dmr checks a minimum, dMr a maximum, dmMr both, and dur checks neither; each boolean is
	 * passed along with its bound.
	 */
	private static DoubleValueRange dmr(double min, boolean inc)
	{
		return DoubleValueRange.createCheckedMin(min, inc);
	}
	
	private static DoubleValueRange dMr(double max, boolean inc)
	{
		return DoubleValueRange.createCheckedMax(max, inc);
	}
	
	private static DoubleValueRange dmMr(double min, double max, boolean sinc, boolean linc)
	{
		return DoubleValueRange.createCheckedMinAndMax(min, max, sinc, linc);
	}
	
	private static DoubleValueRange dur()
	{
		return DoubleValueRange.createUncheckedRange();
	}
	
	private String d_name;
	/**
	 * Maps a property key to its value, normally a UnitDouble; only keys present count as defined,
	 * and only imprint with purify removes a key.
	 */
	private Hashtable d_table;
	
    /**
	 * This is the default reaction ID that is given to Reaction objects
	 * created without a name.
	 */
	public static String DEFAULT_NAME = "Unnamed Reaction";
    
	public Reaction(String name)
	{
		// A null or empty name falls back to DEFAULT_NAME, so d_name is not null after
		// construction.
		if ((name != null) && !name.equals(""))
			d_name = name;
		else
			d_name = DEFAULT_NAME;
		
		d_table = new Hashtable();
	}
	
	private void readObject(ObjectInputStream p_ois) throws IOException, ClassNotFoundException
	{
		p_ois.defaultReadObject();
		// An object stored with no table gets an empty one, so later lookups need no null check.
		if (d_table == null) d_table = new Hashtable();
		else
		{
			FdsSISystem sys = FdsSISystem.getInstance();
			// Keys and values are paired by advancing both iterators in step, which relies on the
			// two views of the same Hashtable iterating in the same order.
			Iterator ktr = d_table.keySet().iterator();
			Iterator vtr = d_table.values().iterator();
			while (ktr.hasNext())
			{
				String key = (String)ktr.next();
				Object val = vtr.next();
				// Plain Double values are wrapped as UnitDouble in the FdsSISystem unit for the
				// key's unit type, and unknown keys keep their raw value; putting a new value
				// under an existing key does not change the table's structure, so the iterators
				// stay valid.
				if (val instanceof Double)
				{
					ValueInfo vi = (ValueInfo)s_valueInfo.get(key);
					if (vi != null)
					{
						Unit unit = sys.getUnit(vi.d_unitType);
						UnitDouble uVal = new UnitDouble(((Double)val).doubleValue(), unit);
						d_table.put(key, uVal);
					}
				}
			}
		}
		
		// Streams that are not EltaBex streams, or are below version 13, have every known value
		// clamped into its range. For example a SOOT_YIELD of 1.2 becomes 1.0.
		if (!(p_ois instanceof EltaBexObjectInputStream) || (p_ois instanceof EltaBexObjectInputStream && ((EltaBexObjectInputStream)p_ois).getVersion() < 13))
		{
			Iterator ktr = d_table.keySet().iterator();
			Iterator vtr = d_table.values().iterator();
			while (ktr.hasNext())
			{
				String key = (String)ktr.next();
				Object val = vtr.next();
				if (val instanceof UnitDouble)
				{
					ValueInfo vi = (ValueInfo)s_valueInfo.get(key);
					if (vi != null)
					{
						// Each clamped value goes through setValue, so one domain event with
						// dependent updates fires per known key.
						setValue(key, vi.d_valueRange.clampValue((UnitDouble)val));
					}
				}
			}
		}
	}
	
	public Object clone()
	{
		// The copy starts with the same name and an empty table; imprint without purify then fills
		// every key defined here, putting the same value objects into the new table.
		Reaction reac = new Reaction(this.d_name);
		reac.imprint(this, false);
		return reac;
	}
	
	public static ValueInfo getValueInfo(String key) 
	{
		// Returns null for a key that is not in s_valueInfo.
		return (ValueInfo)s_valueInfo.get(key);
	}
	
	public static DoubleValueRange getDoubleVR(String key, UnitSystem sys)
	{
		ValueInfo vi = getValueInfo(key);
		// Requires a known key, since the ValueInfo is used without a null check; the range is
		// then expressed as plain doubles in sys's unit for that unit type.
		return vi.d_valueRange.getDoubleRange(sys.getUnit(vi.d_unitType));
	}
	
	public static Collection getOptionalKeySet() 
	{
		// Returns the static table's own key view, not a copy.
		return s_valueInfo.keySet();
	}
	
	public static String[] getOptionalKeys()
	{
		// The array follows the Hashtable's iteration order, not the order of the static block.
		return (String[])s_valueInfo.keySet().toArray(new String[s_valueInfo.size()]); 
	}
	
	public boolean equals(Object obj)
	{
		// Two reactions are equal when their names match and their tables hold equal entries, so
		// value comparison rests on UnitDouble.equals.
		if (!(obj instanceof Reaction)) return false;
		Reaction reac = (Reaction)obj;
		if (this.d_name.equals(reac.d_name) &&
			this.d_table.equals(reac.d_table))
		{
			return true;
		}
		else return false;
	}
	
	public String getFDSType()
	{
		return "REAC";
	}
	
	public void getInputRecords(Collection<FDSInputRecord> inputRecords)
	{
		FDSInputRecord rec = new FDSInputRecord();
		rec.setType("REAC");
		// The name goes in as a one-element Vector under the ID key, separate from the optional
		// values.
		Vector idVec = new Vector(1);
		idVec.add(this.getName());
		rec.setValue(NAME, idVec);
		
		FdsSISystem sys = FdsSISystem.getInstance();
		String[] k = getOptionalKeys();
		for (int i = 0; i < k.length; i++)
		{
			Object value = this.getValue(k[i]);
			// Undefined keys are left out of the record entirely.
			if (value != null)
			{
				if (value instanceof UnitDouble)
				{
					ValueInfo vi = getValueInfo(k[i]);
					if (vi != null)
					{
						// UnitDouble values become a plain Double in the FdsSISystem unit for the
						// key's unit type; any other value type is written unchanged.
						Unit unit = sys.getUnit(vi.d_unitType);
						double d = ((UnitDouble)value).getValue(unit);
						value = new Double(d);
					}
				}
				rec.setValue(k[i], value);
			}
		}
		inputRecords.add(rec);
	}
	
	public String getName()
	{
		return d_name;
	}
	
	public Task taskSetName(String newName)
	{
		// The returned task applies the rename through setID, and setName fires its event without
		// dependent updates.
		return new AChangePyroDepOnIDTask(this, newName, this.getDomains())
			{
				public void setID(String newID)
				{
					Reaction.this.setName(newID);
				}
			};
	}
	
	protected void setName(String newName)
	{
		d_name = newName;
		// Passing false skips the dependent-update task; setValue passes true instead.
		fireDomainEvent(new ReactionDomainEvent(this, 5), false);
	}
	
	public Object getValue(Object key)
	{
		return d_table.get(key);
	}
	
	public void setValue(Object key, Object val)
	{
		// A null value is ignored and fires no event, so setValue cannot undefine a key.
		if (val != null)
		{
			d_table.put(key, val);
			fireDomainEvent(new ReactionDomainEvent(this, 5), true);
		}
	}
	
	public boolean isDefined(Object key)
	{
		return d_table.containsKey(key);
	}
	
	/**
	 * The single-argument form purifies, so this reaction's optional values end up an exact copy
	 * of p_imp's; the name is never copied.
	 */
	public void imprint(Reaction p_imp) { imprint(p_imp, true); }
	
	public Task taskImprint(Reaction p_imp, boolean purify)
	{
		return new ImprintTask(this, p_imp, purify);
	}
	
	public void imprint(Reaction p_imp, boolean purify)
	{
		// Updates stay paused while keys are copied, so listeners get the one event passed to
		// resumeUpdates instead of one per key.
		pauseUpdates(false);
		
		String[] k = getOptionalKeys();
		int len = k.length;
		for (int i = 0; i < len; i++)
		{
			if (p_imp.isDefined(k[i]))
			{
				// For example, with purify true and p_imp defining only NU_O2, this reaction ends
				// with only NU_O2 defined; with purify false, keys that p_imp lacks keep their
				// current values.
				d_table.put(k[i], p_imp.getValue(k[i]));
			}
			else if (purify)
			{
				d_table.remove(k[i]);
			}
		}
		
		resumeUpdates(new ReactionDomainEvent(this, 5));
	}
	
	/**
	 * Returns a propane reaction with all the default values predefined
	 */
	public static Reaction getDefaultReaction()
	{
		Reaction reac = new Reaction(DEF_NAME);
		Iterator ktr = s_valueInfo.keySet().iterator();
		Iterator vtr = s_valueInfo.values().iterator();
		while (ktr.hasNext())
		{
			String k = (String)ktr.next();
			ValueInfo vi = (ValueInfo)vtr.next();
			// Entries without a default have a null d_defaultValue, which setValue ignores, so
			// those keys stay undefined; every other key fires its own event.
			reac.setValue(k, vi.d_defaultValue);
		}
		return reac;
	}

	public boolean fireDomainEvent(IDomainEvent domainEvent, boolean updateDependents)
	{
		// The base event and, when requested, an AChangePyroDepOnTask over this object's domains
		// both run inside one pauseUpdates and resumeUpdates pair.
		pauseUpdates();
		boolean success = super.fireDomainEvent(domainEvent);
		if (updateDependents) new AChangePyroDepOnTask(this, this.getDomains()).run();
		resumeUpdates();
		return success;
	}
	
	public void resumeUpdates(IDomainEvent domainEvent, boolean updateDependents)
	{
		super.resumeUpdates(domainEvent);
		// Does the same as the base resumeUpdates, then runs the dependent-update task when
		// updateDependents is true.
		if (updateDependents) new AChangePyroDepOnTask(this, this.getDomains()).run();
	}
	
	public String getUniqueID()
	{
		// The name doubles as the unique ID, so renaming changes the ID.
		return getName();
	}
	
	public String getTypeDescription()
	{
		return "Reaction";
	}
	
	public Object getUniqueTypeKey()
	{
		return getFDSType();
	}
	/**
	 * Describes one optional property: the unit type id resolved through FdsSISystem, the default
	 * as a UnitDouble in that unit (null when none is given), the range made unit-aware, and the
	 * data type used for parsing.
	 */
	public static class ValueInfo
	{
		public int d_unitType;
		public UnitDouble d_defaultValue;
		public UnitDoubleValueRange d_valueRange;
		public Class d_fdsParsingDataType;
	
		public ValueInfo(int unitType, DoubleValueRange vr, Class parsingDataType)
		{
			FdsSISystem sys = FdsSISystem.getInstance();
			Unit unit = sys.getUnit(unitType);
			
			d_unitType = unitType;
			d_valueRange = UnitDoubleValueRange.createCheckedRange(vr, unit);
			d_fdsParsingDataType = parsingDataType;
		}
		
		public ValueInfo(int unitType, double defaultValue, DoubleValueRange vr, Class parsingDataType)
		{
			FdsSISystem sys = FdsSISystem.getInstance();
			Unit unit = sys.getUnit(unitType);
			
			d_unitType = unitType;
			d_defaultValue = new UnitDouble(defaultValue, unit);
			d_valueRange = UnitDoubleValueRange.createCheckedRange(vr, unit);
			d_fdsParsingDataType = parsingDataType;
		}
	}

	/**
	 * The snapshot is taken at construction, not at run: d_holder gets a purified copy of the
	 * target's values then, so undo restores exactly the keys the target had when the task was
	 * made. For example, a target with only NU_O2 set, run with data holding only SOOT_YIELD and
	 * purify true, ends with SOOT_YIELD alone, and undo brings back NU_O2 alone. The name is not
	 * part of the snapshot.
	 */
	private static class ImprintTask implements Task
	{
		private final Reaction d_target;
		private final Reaction d_holder;
		private final Reaction d_newData;
        private final boolean d_purify;
		
		public ImprintTask(Reaction target, Reaction p_imp, boolean purify)
		{
			d_target = target;
			d_newData = p_imp;
			
			d_holder = new Reaction(d_target.getName());
			d_holder.imprint(d_target);
            
            d_purify = purify;
		}
		
		public boolean canUndo()
		{
			return true;
		}
		
		public void undo()
		{
			d_target.imprint(d_holder, true);
		}
		
		public int getEst()
		{
			return 0;
		}
		
		public void run()
		{
			d_target.imprint(d_newData, d_purify);
		}
	}
}
