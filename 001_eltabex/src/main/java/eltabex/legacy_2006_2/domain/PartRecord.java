/*
 * Holds the settings of one particle type and turns them into a single FDS "PART" input record.
 * Values are set through setters that each fire a PyroDomainEvent, and most of them also run an
 * AChangePyroDepOnTask so that objects depending on this particle are updated. Bulk changes
 * (setToDefaults, imprint) first pause updates and then resume with one event. Physical quantities
 * are kept as UnitDouble in whatever unit the caller supplied and are converted to FdsSISystem
 * units only when the record is written. Custom deserialization reads older field layouts and, for
 * older streams, replaces out-of-range values with constructor defaults.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnTask;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import melvotra.util.Task;
import melvotra.util.ValueRange;

/**
 *	Record class for the information in &PART records.
 **/
public class PartRecord extends ADomainObject<PyroMod> 
		implements Serializable, Cloneable, IPyroDependedOn, IFDSRenderable {

	// serialVersionUID used for loading older files
	static final long serialVersionUID = 1L;

	/**
	 * Null quantity, corresponding to FDS's "none" quantity.
	 **/
	public static final String NO_QUANTITY = "none";
	
	// General particle ID to distinguish particle among others.
	private String d_ID;

	// Emperical constants for calulating rate of evaporation. (default 2.4)
	private double d_gamma;

	// Sampling factor for droplets dumped in output.
	private int d_sample;

	// Initial number of droplets
	private int d_initDrop;

	// Droplets inserted per second.
	private int d_dropSec;

	/**
	 * If true, no droplets have mass. Default true.
	 **/
	private boolean d_massless;
	
	/**
	 * If true and particle has mass, droplets stay at same position.
	 **/
	private boolean d_static;

	/**
	 * If true and particle has mass, particle is a fuel. 
	 **/
	private boolean d_fuel;

	/**
	 * If true and particle has mass, particle is water.
	 **/
	private boolean d_water;

	/**
	 * If true and particle has mass, particle takes on the temperature 
	 * calculated by FDS for the containing cell upon insertion into the 
	 * simulation.  When false, the initial temperature is given explicitly.
	 **/
	private boolean d_initTempFDS;
	
	// Quantity that the particle is representing.  Will in most cases be NO_QUANTITY.
	private String d_quantity;
	
	// Scalar that the particle assigns colors to.  Most likely TEMPERATURE.
	private String d_quantityScalar;
	
	// Color associated with the particle.
	private String d_quantityColor;
	
	/**
	 * Ten unit-carrying quantities. Each is created in FdsSISystem units by initUDs or
	 * setToDefaults, but a setter may replace it with a value in any Unit. getInputRecords always
	 * converts back to FdsSISystem units, so the stored unit does not change the written number.
	 */
	private UnitDouble d_udDensity;		private UnitDouble d_udVapTemp;
	private UnitDouble d_udMeltTemp;	private UnitDouble d_udSpecHeat;
	private UnitDouble d_udHeatVap;		private UnitDouble d_udDiameter;
	private UnitDouble d_udHeatCombust;	private UnitDouble d_udMassVol;
	private UnitDouble d_udAge;			private UnitDouble d_udInitTemp;
	
	//for particle value ranges.
	private final static Hashtable<String, ValueRange> d_ranges;
	// initialize the ranges
	static {
		//cache the unit system
		FdsSISystem system = FdsSISystem.getInstance();
		// Static table shared by every instance and filled once when the class loads. Callers look
		// ranges up by the FDS keyword used in getInputRecords, and readObject uses the same keys
		// to repair loaded values.
		d_ranges = new Hashtable<String, ValueRange>(2);
		// Integer ranges with only a lower bound: initial droplets start at 0 and droplets per
		// second start at 1, so a value of 0 for the rate falls outside its range.
		d_ranges.put("NUMBER_INITIAL_DROPLETS", IntValueRange.createCheckedMin(0, true));
		d_ranges.put("DROPLETS_PER_SECOND", IntValueRange.createCheckedMin(1, true));
		// Unit-aware lower bounds of 0.0, each expressed in the same FdsSISystem unit that
		// getInputRecords uses when writing that quantity.
		d_ranges.put("AGE", UnitDoubleValueRange.createCheckedMin(0.0, system.getTimeUnit(), false));
		d_ranges.put("DENSITY", UnitDoubleValueRange.createCheckedMin(0.0, system.getDensityUnit(), false));
		d_ranges.put("DIAMETER", UnitDoubleValueRange.createCheckedMin(0.0, system.getDiameterUnit(), true));
		d_ranges.put("HEAT_OF_COMBUSTION", UnitDoubleValueRange.createCheckedMin(0.0, system.getSpecEnergyUnit(), true));
		d_ranges.put("HEAT_OF_VAPORIZATION", UnitDoubleValueRange.createCheckedMin(0.0, system.getSpecEnergyUnit(), true));
		d_ranges.put("MASS_PER_VOLUME", UnitDoubleValueRange.createCheckedMin(0.0, system.getDensityUnit(), true));
		d_ranges.put("SPECIFIC_HEAT", UnitDoubleValueRange.createCheckedMin(0.0, system.getSpecHeatUnit(), true));
	}
/**
	 * Returns the valuerange for the given key.
	 * @param type the key of the range you want.
	 * @return the range (or null).
	 */
	public static ValueRange getValueRange(String type) {
		// Keys not put in the static block, such as "GAMMA_D" or "SAMPLING_FACTOR", give null, so
		// callers must check for null before calling checkValue.
		return d_ranges.get(type);
	}

	/**
	 *	Create new PartRecord, with ID set to the passed String.
	 **/
	public PartRecord(String ID) {
		// initUDs runs first so no UnitDouble field is null. setToDefaults then replaces every
		// field with its default, so a new record always matches the values set in setToDefaults.
		d_ID = ID;
		initUDs();
		setToDefaults();
	}

	//implement cloneable
	public Object clone() {
		// The copy from super.clone() is passed through imprint, which gives it its own cloned
		// UnitDouble fields and fires a change event on the new object.
		PartRecord pr = (PartRecord) super.clone();
		pr.imprint(this);
		return pr;
	}
	//implement imprintable
	public void imprint(Object r) {
		// Any argument that is not a PartRecord is ignored silently, with no event.
		if (!(r instanceof PartRecord)) return;
		// Updates are paused so that the many field assignments below produce a single event when
		// resumeWithEvent runs at the end, instead of one event per field.
		this.pauseUpdates(false);
		PartRecord record = (PartRecord) r;
		// The ID is changed through the same task used for user edits, so objects that refer to
		// this particle by ID follow the rename. Every other field is assigned directly.
		this.taskSetID(record.d_ID).run();
		d_gamma = record.d_gamma;
		d_sample = record.d_sample;
		d_initDrop = record.d_initDrop;
		d_dropSec = record.d_dropSec;
		d_massless = record.d_massless;
		d_static = record.d_static;
		d_fuel = record.d_fuel;
		d_water = record.d_water;
		d_initTempFDS = record.d_initTempFDS;
		d_quantity = record.d_quantity;
		d_quantityScalar = record.d_quantityScalar;
		d_quantityColor = record.d_quantityColor;
		// Each quantity is taken through clone() rather than by copying the reference, so the two
		// records do not hold the same UnitDouble object.
		d_udDensity = (UnitDouble) record.d_udDensity.clone();
		d_udVapTemp = (UnitDouble) record.d_udVapTemp.clone();
		d_udMeltTemp = (UnitDouble) record.d_udMeltTemp.clone();
		d_udSpecHeat = (UnitDouble) record.d_udSpecHeat.clone();
		d_udHeatVap = (UnitDouble)	record.d_udHeatVap.clone();
		d_udDiameter = (UnitDouble) record.d_udDiameter.clone();
		d_udHeatCombust = (UnitDouble) record.d_udHeatCombust.clone();
		d_udMassVol = (UnitDouble) record.d_udMassVol.clone();
		d_udAge = (UnitDouble) record.d_udAge.clone();
		d_udInitTemp = (UnitDouble) record.d_udInitTemp.clone();
		// Passing true also runs AChangePyroDepOnTask, so dependents see the imprinted values.
		this.resumeWithEvent(true);
	}
	
	/**
	 * Gives every quantity a 0.0 value in its FdsSISystem unit. It fires no event and does not
	 * touch the primitive or String fields.
	 */
	public void initUDs(){
		UnitSystem system = FdsSISystem.getInstance();
		d_udDensity = new UnitDouble(0.0, system.getDensityUnit());
		d_udVapTemp = new UnitDouble(0.0, system.getTempUnit());
		d_udMeltTemp = new UnitDouble(0.0, system.getTempUnit());
		d_udSpecHeat = new UnitDouble(0.0, system.getSpecHeatUnit());
		d_udHeatVap = new UnitDouble(0.0, system.getSpecEnergyUnit());
		d_udDiameter = new UnitDouble(0.0, system.getDiameterUnit());
		d_udHeatCombust = new UnitDouble(0.0, system.getSpecEnergyUnit());
		d_udMassVol = new UnitDouble(0.0, system.getDensityUnit());
		d_udAge = new UnitDouble(0.0, system.getTimeUnit());
		d_udInitTemp = new UnitDouble(0.0, system.getTempUnit());
	}

	/** 
	 *	Reset values to defaults.
	 **/
	public void setToDefaults() {
		// The pause/resume pair wraps all assignments, so listeners receive one event after the
		// whole reset. For example, the droplet rate becomes 1000 and the record becomes massless,
		// so only ID, MASSLESS, SAMPLING_FACTOR and AGE would be written.
		UnitSystem system = FdsSISystem.getInstance();
		this.pauseUpdates(false);
		d_udDensity = new UnitDouble(1000.0, system.getDensityUnit());	
		d_udVapTemp = new UnitDouble(100.0, system.getTempUnit());
		d_udMeltTemp = new UnitDouble(0.0, system.getTempUnit());
		d_udSpecHeat = new UnitDouble(4.184, system.getSpecHeatUnit());
		d_udHeatVap = new UnitDouble(2259.0, system.getSpecEnergyUnit());
		d_udDiameter = new UnitDouble(100.0, system.getDiameterUnit());
		d_udHeatCombust = new UnitDouble(0.0, system.getSpecEnergyUnit());
		d_udMassVol = new UnitDouble(1.0, system.getDensityUnit());
		d_udAge = new UnitDouble(100000.0, system.getTimeUnit());
		d_udInitTemp = new UnitDouble(20.0, system.getTempUnit());
		d_gamma = 2.4;
		d_massless = true;
		d_static = false;
		d_fuel = false;
		d_water = false;
		d_sample = 1;
		d_quantity = NO_QUANTITY;
		d_quantityScalar = "TEMPERATURE";
		d_quantityColor = "RED";
		d_initDrop = 0;
		d_dropSec = 1000;
		d_initTempFDS = true;
		this.resumeWithEvent(true);
	}

	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Setting methods /////////////////////////
	///////////////////////////////////////////////////////////////////////
	public Task taskSetID(String pid) {
		// Returns a Task instead of changing the ID, so nothing changes until the caller runs it.
		// The anonymous subclass routes the task's setID back to the private setID of this record.
		return new AChangePyroDepOnIDTask(this, pid, getDomains()) {
			public void setID(String id) {
				PartRecord.this.setID(id);
			}
		};
	}
	private void setID(String pid) {
		d_ID = pid;
		// Passes false, so fireDomainEvent does not start its own AChangePyroDepOnTask for an ID
		// change.
		this.fireChangeEvent(false);
	}

	/**
	 * Like the other setters, this stores the value without consulting d_ranges. Validation is up
	 * to callers, who can use getValueRange. Each setter fires a change event that also updates
	 * dependents.
	 */
	public void setDensity(double density, Unit unit) {
		d_udDensity = new UnitDouble(density, unit);
		this.fireChangeEvent(true);
	}

	public void setVapTemp(double vaporizationTemp, Unit unit) {
		d_udVapTemp = new UnitDouble(vaporizationTemp, unit);
		this.fireChangeEvent(true);
	}

	public void setMeltTemp(double meltTemp, Unit unit) {
		d_udMeltTemp = new UnitDouble(meltTemp, unit);
		this.fireChangeEvent(true);
	}

	public void setSpecificHeat(double specificHeat, Unit unit) {
		d_udSpecHeat = new UnitDouble(specificHeat, unit);
		this.fireChangeEvent(true);
	}

	public void setHeatVap(double heatVap, Unit unit) {
		d_udHeatVap = new UnitDouble(heatVap, unit);
		this.fireChangeEvent(true);
	}

	public void setDiameter(double diameter, Unit unit) {
		d_udDiameter = new UnitDouble(diameter, unit);
		this.fireChangeEvent(true);
	}

	public void setGamma(double gam) {
		d_gamma = gam;
		this.fireChangeEvent(true);
	}

	public void setMassless(boolean m) {
		d_massless = m;
		this.fireChangeEvent(true);
	}

	public void setStatic(boolean s) {
		d_static = s;
		this.fireChangeEvent(true);
	}

	public void setFuel(boolean f) {
		d_fuel = f;
		this.fireChangeEvent(true);
	}

	public void setHeatCombust(double heatCombust, Unit unit) {
		d_udHeatCombust = new UnitDouble(heatCombust, unit);
		this.fireChangeEvent(true);
	}

	public void setWater(boolean w) {
		d_water = w;
		this.fireChangeEvent(true);
	}

	/**
	 * Sampling factor has no entry in d_ranges, so no table check applies to it here or when
	 * loading.
	 */
	public void setSample(int samp) {
		d_sample = samp;
		this.fireChangeEvent(true);
	}

	public void setQuantity(String q) {
		d_quantity = q;
		this.fireChangeEvent(true);
	}

	public void setQuantityScalar(String qs) {
		d_quantityScalar = qs;
		this.fireChangeEvent(true);
	}

	public void setQuantityColor(String qc) {
		d_quantityColor = qc;
		this.fireChangeEvent(true);
	}

	public void setInitDrop(int init) {
		d_initDrop = init;
		this.fireChangeEvent(true);
	}
	
	public void setMassVol(double massVol, Unit unit) {
		d_udMassVol = new UnitDouble(massVol, unit);
		this.fireChangeEvent(true);
	}

	public void setDropSec(int drop) {
		d_dropSec = drop;
		this.fireChangeEvent(true);
	}

	public void setAge(double real, Unit unit) {
		d_udAge = new UnitDouble(real, unit);
		this.fireChangeEvent(true);
	}
	
	public void setInitTemp(double value, Unit unit) {
		if (d_udInitTemp == null) {
			d_udInitTemp = new UnitDouble(value, unit);
		} else {
			d_udInitTemp = new UnitDouble(value, unit);
		}
		this.fireChangeEvent(true);
	}

	/**
	 * Unlike the overload above, this stores the caller's UnitDouble instance itself rather than
	 * building a new one.
	 */
	public void setInitTemp(UnitDouble initTemp) {
		d_udInitTemp = initTemp;
		this.fireChangeEvent(true);
	}

	public void setInitTempFDS(boolean isFDS) {
		d_initTempFDS = isFDS;
		this.fireChangeEvent(true);
	}
	
	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Getting methods /////////////////////////
	///////////////////////////////////////////////////////////////////////
	public String getID() { return d_ID; }	
	/**
	 * Getters return the stored UnitDouble in whatever unit it was set with. Convert with
	 * getValue(unit) when a specific unit is needed.
	 */
	public UnitDouble getDensity() { return d_udDensity; }
	public UnitDouble getVapTemp() { return d_udVapTemp; }
	public UnitDouble getMeltTemp() { return d_udMeltTemp; }
	public UnitDouble getSpecificHeat() { return d_udSpecHeat; }
	public UnitDouble getHeatVap() { return d_udHeatVap; }
	public UnitDouble getDiameter() { return d_udDiameter; }
	public double getGamma() { return d_gamma; }
	public boolean getMassless() { return d_massless; }
	public boolean getStatic() { return d_static; }
	public boolean getFuel() { return d_fuel; }
	public UnitDouble getHeatCombust() { return d_udHeatCombust; }
	public boolean getWater() { return d_water; }
	public int getSample() { return d_sample; }
	
	public String getQuantity() {
		return d_quantity;
	}
	
	public String getQuantityScalar() {
		return d_quantityScalar;
	}
	
	public String getQuantityColor() {
		return d_quantityColor;
	}
	

	/**
	 * @return true if a &PART #INIT record should be written for the particle.
	 **/
	public boolean getInitDropFDS() {
		// Example: 10 initial droplets on a particle with mass gives true. The same count on a
		// massless particle, or 0 droplets, gives false. getInputRecords applies the same pair of
		// conditions.
		return getInitDrop() > 0 && !getMassless();
	}
	
	public int getInitDrop() { return d_initDrop; }
	public UnitDouble getMassVol() { return d_udMassVol; }
	public int getDropSec() { return d_dropSec; }
	public UnitDouble getAge() { return d_udAge; }
	public UnitDouble getInitTemp() { return d_udInitTemp; }
	public boolean getInitTempFDS() { return d_initTempFDS; }

	///////////////////////////////////////////////////////////////////////
	///////////////////////////// FDS Renderable /////////////////////////
	///////////////////////////////////////////////////////////////////////
	/**
	 *	Return the FDS Type of this renderable item.
	 **/
	public String getFDSType() { return "PART"; }

	/**
	 * Gets FDS input records corresponding to this IFDSRenderable.
	 * Adds each record to the passed Collection.
	 **/
	public void getInputRecords(Collection<FDSInputRecord> c) {
		// Builds one record. Optional keywords are added only when the flags make them meaningful,
		// and every quantity is converted to the FdsSISystem unit before it is stored as a Double.
		FDSInputRecord r = new FDSInputRecord();
		r.setType("PART");
		
		UnitSystem system = FdsSISystem.getInstance();
		
		r.setValue("ID", getID());
		// ID, MASSLESS, SAMPLING_FACTOR and AGE are written for every particle, massless or not.
		r.setValue("MASSLESS", new Boolean(getMassless()));
		
		r.setValue("SAMPLING_FACTOR", new Integer(getSample()));
		
		// An age stored in another time unit is converted first. The default 100000.0 is already
		// in the system time unit and is written unchanged.
		r.setValue("AGE", new Double(getAge().getValue(system.getTimeUnit())));
		// Most particles have no quantity
		if (!getQuantity().equals(NO_QUANTITY))
			r.setValue("QUANTITY", getQuantity());
		
		// All physical properties apply only to particles with mass. A massless particle stops
		// after AGE and QUANTITY.
		if (!getMassless()) {
			r.setValue("DENSITY", new Double(getDensity().getValue(system.getDensityUnit())));
			r.setValue("VAPORIZATION_TEMPERATURE", new Double(getVapTemp().getValue(system.getTempUnit())));
			r.setValue("MELTING_TEMPERATURE", new Double(getMeltTemp().getValue(system.getTempUnit())));
			r.setValue("SPECIFIC_HEAT", new Double(getSpecificHeat().getValue(system.getSpecHeatUnit())));
			r.setValue("HEAT_OF_VAPORIZATION", new Double(getHeatVap().getValue(system.getSpecEnergyUnit())));
			r.setValue("DIAMETER", new Double(getDiameter().getValue(system.getDiameterUnit())));
			r.setValue("GAMMA_D", new Double(getGamma()));
			
			r.setValue("FUEL", new Boolean(getFuel()));
			// HEAT_OF_COMBUSTION is only meaningful for fuel, so it is written only when the fuel
			// flag is set.
			if (getFuel())
				r.setValue("HEAT_OF_COMBUSTION", new Double(getHeatCombust().getValue(system.getSpecEnergyUnit())));
			
			r.setValue("WATER", new Boolean(getWater()));
			
			// STATIC and MASS_PER_VOLUME are tied to having initial droplets. Inside this branch,
			// the test matches getInitDropFDS.
			if (getInitDrop() > 0) {
				r.setValue("STATIC", new Boolean(getStatic()));
				r.setValue("NUMBER_INITIAL_DROPLETS", new Integer(getInitDrop()));
				r.setValue("MASS_PER_VOLUME", new Double(getMassVol().getValue(system.getDensityUnit())));
			}
			
			r.setValue("DROPLETS_PER_SECOND", new Integer(getDropSec()));
			
			// When FDS supplies the cell temperature, INITIAL_TEMPERATURE is left out, so the
			// stored d_udInitTemp is ignored.
			if (!getInitTempFDS()) { 
				r.setValue("INITIAL_TEMPERATURE", new Double(getInitTemp().getValue(system.getTempUnit())));
			}
		}

		// Exactly one record is added to the collection per call.
		c.add(r);
	}
	
	/**
	 *	Method to test for equality.
	 **/
	public boolean equals(Object obj) {
		// Compares all 23 instance fields. UnitDoubles are compared with their own equals, which
		// is unshown, so whether the same quantity in different units counts as equal depends on
		// UnitDouble. Gamma is compared with ==.
		if (obj == this) return true;
		if (obj instanceof PartRecord) {
			return ((PartRecord) obj).d_ID.equals(d_ID)
				   && ((PartRecord) obj).d_udInitTemp.equals(d_udInitTemp)
				   && ((PartRecord) obj).d_udDensity.equals(d_udDensity)
				   && ((PartRecord) obj).d_udVapTemp.equals(d_udVapTemp)
				   && ((PartRecord) obj).d_udMeltTemp.equals(d_udMeltTemp)
				   && ((PartRecord) obj).d_udSpecHeat.equals(d_udSpecHeat)
				   && ((PartRecord) obj).d_udHeatVap.equals(d_udHeatVap)
				   && ((PartRecord) obj).d_udDiameter.equals(d_udDiameter)
				   && ((PartRecord) obj).d_gamma == d_gamma
				   && ((PartRecord) obj).d_udHeatCombust.equals(d_udHeatCombust)
				   && ((PartRecord) obj).d_sample == d_sample
				   && ((PartRecord) obj).d_udMassVol.equals(d_udMassVol)
				   && ((PartRecord) obj).d_initDrop == d_initDrop
				   && ((PartRecord) obj).d_dropSec == d_dropSec
				   && ((PartRecord) obj).d_udAge.equals(d_udAge)
				   && ((PartRecord) obj).d_massless == d_massless
				   && ((PartRecord) obj).d_static == d_static
				   && ((PartRecord) obj).d_fuel == d_fuel
				   && ((PartRecord) obj).d_water == d_water
				   && ((PartRecord) obj).d_quantity.equals(d_quantity)
				   && ((PartRecord) obj).d_quantityScalar.equals(d_quantityScalar)
				   && ((PartRecord) obj).d_quantityColor.equals(d_quantityColor)
				   && ((PartRecord) obj).d_initTempFDS == d_initTempFDS;
		}
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////
	//////////////////////////// Implementation of Serializable ////////////////
	///////////////////////////////////////////////////////////////////////
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Fields are read by name through GetField instead of defaultReadObject, so streams
		// written with older field sets still load, and missing fields take the defaults given
		// here.
		ObjectInputStream.GetField f = in.readFields();
		d_ID = (String) f.get("d_ID", null);
		d_gamma = f.get("d_gamma", (double) 0);
		d_udAge = (UnitDouble) f.get("d_udAge", null);
		// Age falls back through three layouts: d_udAge, then a double d_ageReal, then an int
		// d_age. For example, a stream holding only d_age = 50 gives 50.0 in the FdsSISystem time
		// unit.
		if (f.defaulted("d_udAge")) {
			double ageReal = f.get("d_ageReal", (double) -1);
			if (f.defaulted("d_ageReal")) {
				int ageInt = f.get("d_age", 0);
				d_udAge = new UnitDouble(ageInt, FdsSISystem.getInstance().getTimeUnit());
			} else {
				d_udAge = new UnitDouble(ageReal, FdsSISystem.getInstance().getTimeUnit());
			}
		}
		UnitSystem system = FdsSISystem.getInstance();
		d_udDensity = (UnitDouble) f.get("d_udDensity", null);
		// Whether d_udDensity exists decides the layout. If it is present, all eight unit
		// quantities are read as UnitDouble objects.
		if (!f.defaulted("d_udDensity")) {
			d_udVapTemp = (UnitDouble) f.get("d_udVapTemp", null);
			d_udMeltTemp = (UnitDouble) f.get("d_udMeltTemp", null);
			d_udSpecHeat = (UnitDouble) f.get("d_udSpecHeat", null);
			d_udHeatVap = (UnitDouble) f.get("d_udHeatVap", null);
			d_udDiameter = (UnitDouble) f.get("d_udDiameter", null);
			d_udHeatCombust = (UnitDouble) f.get("d_udHeatCombust", null);
			d_udMassVol = (UnitDouble) f.get("d_udMassVol", null);
		} else {
			// Older layouts stored plain doubles, which are taken to be in FdsSISystem units. Each
			// missing one becomes 0.0.
			d_udDensity = new UnitDouble(f.get("d_density", (double) 0), system.getDensityUnit());
			d_udVapTemp = new UnitDouble(f.get("d_vapTemp", (double) 0), system.getTempUnit());
			d_udMeltTemp = new UnitDouble(f.get("d_meltTemp", (double) 0), system.getTempUnit());
			d_udSpecHeat = new UnitDouble(f.get("d_specificHeat", (double) 0), system.getSpecHeatUnit());
			d_udHeatVap = new UnitDouble(f.get("d_heatVap", (double) 0), system.getSpecEnergyUnit());
			d_udDiameter = new UnitDouble(f.get("d_diameter", (double) 0), system.getDiameterUnit());
			d_udHeatCombust = new UnitDouble(f.get("d_heatCombust", (double) 0), system.getSpecEnergyUnit());
			d_udMassVol = new UnitDouble(f.get("d_massVol", (double) 0), system.getDensityUnit());
		}
		// Missing primitives default to 0 or false. This can give d_dropSec = 0, which the repair
		// step below turns into the default rate for older streams.
		d_sample = f.get("d_sample", 0);
		d_initDrop = f.get("d_initDrop", 0);
		d_dropSec = f.get("d_dropSec", 0);
		d_massless = f.get("d_massless", false);
		d_static = f.get("d_static", false);
		d_fuel = f.get("d_fuel", false);
		d_water = f.get("d_water", false);
		d_quantity = (String) f.get("d_quantity", "");
		d_quantityScalar = (String) f.get("d_quantityScalar", "");
		d_quantityColor = (String) f.get("d_quantityColor", "");
		// Missing flag defaults to true, so INITIAL_TEMPERATURE is not written for streams that
		// predate it.
		d_initTempFDS = f.get("d_initTempFDS", true);

		//older files may not hold the initial temperature, so set to zero in case
		d_udInitTemp = (UnitDouble) f.get("d_udInitTemp", null);
		// A null initial temperature becomes 0.0 in the system temperature unit, so getInitTemp
		// never returns null after loading.
		if (d_udInitTemp == null)
			d_udInitTemp = new UnitDouble(0.0, system.getTempUnit());
		
		// Fix any existing out-of-range values.
		if ((!(in instanceof EltaBexObjectInputStream)) || in instanceof EltaBexObjectInputStream &&
			((EltaBexObjectInputStream) in).getVersion() < 13) {
			// The out-of-range repair runs for any stream that is not a EltaBexObjectInputStream,
			// or one whose version is below 13. Out-of-range values are replaced by the
			// constructor defaults, for example an initial-droplet count of -5 becomes 0 and a
			// droplets-per-second of 0 becomes 1000.
			PartRecord def = new PartRecord("default");
			// The throwaway default record supplies the replacement values. For example, a stored
			// diameter of -3 fails the DIAMETER range (minimum 0.0) and becomes 100.0 in the
			// diameter unit. Vaporization, melting and initial temperatures have no range entries
			// and are kept as read.
			if (!getValueRange("NUMBER_INITIAL_DROPLETS").checkValue(d_initDrop))
				d_initDrop = def.d_initDrop;
			if (!getValueRange("DROPLETS_PER_SECOND").checkValue(d_dropSec))
				d_dropSec = def.d_dropSec;
			if (!getValueRange("AGE").checkValue(d_udAge))
				d_udAge = def.d_udAge;
			// These quantities are checked only when non-null, so a null read from the stream
			// stays null rather than reaching checkValue.
			if (d_udDensity != null && !getValueRange("DENSITY").checkValue(d_udDensity))
				d_udDensity = def.d_udDensity;
			if (d_udDiameter != null && !getValueRange("DIAMETER").checkValue(d_udDiameter))
				d_udDiameter = def.d_udDiameter;
			if (d_udHeatCombust != null && !getValueRange("HEAT_OF_COMBUSTION").checkValue(d_udHeatCombust))
				d_udHeatCombust = def.d_udHeatCombust;
			if (d_udHeatVap != null && !getValueRange("HEAT_OF_VAPORIZATION").checkValue(d_udHeatVap))
				d_udHeatVap = def.d_udHeatVap;
			if (d_udMassVol != null && !getValueRange("MASS_PER_VOLUME").checkValue(d_udMassVol))
				d_udMassVol = def.d_udMassVol;
			if (d_udSpecHeat != null && !getValueRange("SPECIFIC_HEAT").checkValue(d_udSpecHeat))
				d_udSpecHeat = def.d_udSpecHeat;
		}
	}
		
	///////////////////////////////////////////////////////////////////////
	/////////////////////// Implementation of IPyroDependedOn //////////////
	///////////////////////////////////////////////////////////////////////
	public String getUniqueID() { return getID(); }
	/**
	 * For dependency tracking the particle is identified by its ID, labelled "Particle", and
	 * grouped under the FDS type key "PART".
	 */
	public String getTypeDescription() { return "Particle"; }
	public Object getUniqueTypeKey() { return getFDSType(); }

	///////////////////////////////////////////////////////////////////////
	////////////////////////////// Events /////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	private void fireChangeEvent(boolean updateDependents) {
		// Every change event for this record is built the same way, with PartRecord.class as the
		// source class. The flag only decides whether dependents are updated after it fires.
		fireDomainEvent(new PyroDomainEvent(this, PartRecord.class, 5), updateDependents);
	}

	private void resumeWithEvent(boolean updateDependents) {
		resumeUpdates(new PyroDomainEvent(this, PartRecord.class, 5), updateDependents);
	}
	
	/**
	 * The super call and the optional dependents task run between pauseUpdates and resumeUpdates.
	 * The value returned is the result of the super call alone, not affected by the dependents
	 * task.
	 */
	public boolean fireDomainEvent(IDomainEvent ide, boolean updateDependents) {
		this.pauseUpdates();
		boolean result = super.fireDomainEvent(ide);
		if (updateDependents) new AChangePyroDepOnTask(this, getDomains()).run();
		this.resumeUpdates();
		return result;
	}
	
	/**
	 * Called at the end of setToDefaults and imprint. It resumes with the given event and then, if
	 * asked, runs the dependents task once for the whole batch of changes.
	 */
	public void resumeUpdates(IDomainEvent ide, boolean updateDependents) {
		super.resumeUpdates(ide);
		if (updateDependents) new AChangePyroDepOnTask(this, getDomains()).run();
	}
}
