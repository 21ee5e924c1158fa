package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/** This class encapsulates gas species; predefined species names can be found in [ExSpecList]. */
public class ExSpec extends NamedPyroObject implements Serializable, Cloneable, IMsrProducer {
	static final long serialVersionUID = 1L;

	public static final int MSR_MASS_FRACTION = 0;
	public static final int MSR_VOLUME_FRACTION = 1;
	public static final int MSR_MASS_FLUX_X = 2;
	public static final int MSR_MASS_FLUX_Y = 3;
	public static final int MSR_MASS_FLUX_Z = 4;
	public static final int MSR_MASS_FLUX = 5;
	public static final int MSR_DENSITY = 6;
	public static final int MSR_VISIBILITY = 7;
	public static final int MSR_OPTICAL_DENSITY = 8;
	/**
	 * Count of measurement types, one past MSR_OPTICAL_DENSITY. A new MSR_ constant needs this
	 * raised.
	 */
	public static final int MAX_MSRS = 9;
	
	public static final int ID_NONE = 0;
	
	public static final int DNS_NONE = 0;
	public static final int DNS_LJ = 1;
	public static final int DNS_ALT = 2;
	
	/** registers a gas measurement (data type 0) with the common gas capability flags */
	static private void registerGasMsrCaps(int msrType, String msrName, int mask, int expand) {
		// The common flags are OR-ed with expand, so expand can add caps but never clear one.
		registerMsrCaps(msrType, msrName, mask, 0, 0xe1 | expand);
	}
	
	/** registers a solid measurement (data type 1) with the common solid capability flags */
	static private void registerSolidMsrCaps(int msrType, String msrName, int mask, int expand) {
		registerMsrCaps(msrType, msrName, mask, 1, 0x11 | expand);
	}
	
	static private void registerMsrCaps(int msrType, String msrName, int mask, int dataType, int caps) {
		ObjectMsr.registerCaps(ExSpec.class, msrType, Intl.__("Extra Species"),
				msrName, mask, dataType, caps, false);
	}

	static {
		// Runs when the class loads, so the caps are registered before any ExSpec can build an
		// ObjectMsr.
		registerMsrCaps();
	}

	private static void registerMsrCaps() {
		registerGasMsrCaps(MSR_MASS_FRACTION, Intl.__("Mass Fraction"), 18, 18808832);
		
		registerGasMsrCaps(MSR_VOLUME_FRACTION, Intl.__("Volume Fraction"), 32, 18808832);
		
		registerGasMsrCaps(MSR_MASS_FLUX_X, Intl.__("Mass Flux in X Direction"), 45, 23003136);
		
		registerGasMsrCaps(MSR_MASS_FLUX_Y, Intl.__("Mass Flux in Y Direction"), 45, 23003136);
		
		registerGasMsrCaps(MSR_MASS_FLUX_Z, Intl.__("Mass Flux in Z Direction"), 45, 23003136);
		
		// The only measurement registered with the solid data type.
		registerSolidMsrCaps(MSR_MASS_FLUX, Intl.__("Mass Flux"), 45, 458752);
		
		registerGasMsrCaps(MSR_DENSITY, Intl.__("Density"), 4, 20905984);
		
		registerGasMsrCaps(MSR_VISIBILITY, Intl.__("Visibility"), 16, 18808832);
		
		registerGasMsrCaps(MSR_OPTICAL_DENSITY, Intl.__("Optical Density"), 63, 18808832);
	}
	
	/** specie ID for "special" species used in mixture fraction plots */
	private int d_id;

	/** a string that tells more information about the species. Sometimes this is used
	 *  to give further references */
	private String d_fyi;
	
	/** indicates that this is a predefined spec, so user cannot edit */
	private boolean d_isPredefined;

	/** initial mass fraction of species, dimensionless */
	private double d_massFrac0;

	/** molecular weight of species default SIUS:g/mol */
	private UnitDouble d_molWt;

	/** whether the species is absorbed */
	private boolean d_absorb;

	/** type of (dense) gas description */
	private int d_dnsType;

	/** used for directly setting collision diameter in Leonard-Jones method
	 *  default SIUS:|Angstrom| */
	private UnitDouble d_sigma;

	/** used for directly setting characteristic energy in Leonard-Jones method
	 *  default SIUS:|Kelvin| */
	private UnitDouble d_epsilonK;

	/** used to set viscosity in alternate dense gas description method
	 *  default SIUS:kg/(m*s) */
	private UnitDouble d_visc;

	/** used to set heat conductivity in alternate dense gas description method
	 *  default SIUS:W/(m*K) */
	private UnitDouble d_con;

	/** used to set diffusion coefficient in alternate dense gas description method
	 *  default SIUS:m^2/s */
	private UnitDouble d_diff;

	/** mass extinction coefficient, used in the optical density calculation;
	 *  null when not set */
	private UnitDouble d_massExtCoeff;

	public ExSpec(String name, boolean isPredefinedSpecies) {
		this(name, isPredefinedSpecies, ID_NONE);
	}

	/**
	 * Defaults: molecular weight 29 g/mol, every dense gas value 0 in SI units, dense gas type
	 * none, no mass extinction coefficient.
	 */
	protected ExSpec(String name, boolean isPredefinedSpecies, int id) {
		super(name);
		UnitSystem us = SIUS.getInstance();
		d_id = id;
		d_isPredefined = isPredefinedSpecies;
		d_massFrac0 = 0.0;
		d_molWt = new UnitDouble(29.0, us.getMolecularWeightUnit());
		d_absorb = false;
		d_dnsType = DNS_NONE;
		d_sigma = new UnitDouble(0.0, us.getLJSigmaUnit());
		d_epsilonK = new UnitDouble(0.0, us.getLJEpsilonKUnit());
		d_visc = new UnitDouble(0.0, us.getViscosityUnit());
		d_con = new UnitDouble(0.0, us.getConductivityUnit());
		d_diff = new UnitDouble(0.0, us.getDiffusionUnit());
		d_massExtCoeff = null;
	}

	/** constructor for creating placeholder contexts */
	public ExSpec(int id) {
		// The empty name is never shown for a known id, because getName then returns the MixFrac
		// name.
		this("", false, id);
	}
   
	/** copy constructor */
	public ExSpec(ExSpec spec) {
		// The UnitDouble fields are shared with the source, not duplicated, so the copy and the
		// source hold the same value objects.
		taskSetName(spec.getName()).run();
		d_id = spec.d_id;
		d_isPredefined = spec.d_isPredefined;
		d_massFrac0 = spec.d_massFrac0;
		d_molWt = spec.d_molWt;
		d_absorb = spec.d_absorb;
		d_dnsType = spec.d_dnsType;
		d_sigma = spec.d_sigma;
		d_epsilonK = spec.d_epsilonK;
		d_visc = spec.d_visc;
		d_con = spec.d_con;
		d_diff = spec.d_diff;
		d_massExtCoeff = spec.d_massExtCoeff;
	}
   
	/**
	 * Species with an id hash on the id alone, matching equals. For example, id 3 gives 2330624.
	 */
	public int hashCode() {
		if( d_id == ID_NONE )
			return super.hashCode();
		else
			return 2330621 + d_id;
	}
	
	/**
	 * True for any non-zero id, whether or not a MixFrac uses that id.
	 */
	public boolean isMixFracOnly() { return d_id != ID_NONE; }
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		
		// upgrade data read from older file versions
		if( s instanceof EltaBexObjectInputStream ) {
			int version = ((EltaBexObjectInputStream) s).getVersion();
			if( version < 28 ) {
				// From versions below 28, a zero coefficient is read as unset (null).
				if( d_massExtCoeff != null && d_massExtCoeff.getValueNoUnit() == 0.0 )
					d_massExtCoeff = null;
			}
			
			if( version < 30 ) {
				// Streams below version 30 load with ID_NONE, so none of their species become
				// mixture fraction species.
				d_id = ID_NONE;
			}
		}
	}
	
	public String getFYI() {
		// A null fyi reads as an empty string.
		return d_fyi == null ? "" : d_fyi;
	}

	public void setFYI(String fyi) { d_fyi = fyi; changedEvt(); }

	/** copies via the copy constructor */
	public Object clone() {
		return new ExSpec(this);
	}

	/** mixture fraction species compare by id, all others by value */
	public boolean equals(Object o) {
		if( !(o instanceof ExSpec) )
			return false;
		ExSpec s = (ExSpec) o;
		// With an id, only the ids are compared, so a placeholder equals its MixFrac spec whatever
		// the other fields hold.
		if( d_id != ID_NONE )
			return s.d_id == d_id;
		// Otherwise every field counts. The mass extinction coefficient may be null on either
		// side.
		return getName().equals(s.getName()) &&
			   d_isPredefined == s.d_isPredefined &&
			   d_massFrac0 == s.d_massFrac0 &&
			   d_molWt.equals(s.d_molWt) &&
			   d_absorb == s.d_absorb &&
			   d_dnsType == s.d_dnsType &&
			   d_sigma.equals(s.d_sigma) &&
			   d_epsilonK.equals(s.d_epsilonK) &&
			   d_visc.equals(s.d_visc) &&
			   d_con.equals(s.d_con) &&
			   d_diff.equals(s.d_diff) &&
			   theUtil.equal(d_massExtCoeff, s.d_massExtCoeff);
	}
   
	public int getID() {
		return d_id;
	}
	
	public ExSpecList.MixFrac getMFSpec() {
		// Returns null for ID_NONE and for an id that no MixFrac uses.
		if( d_id == ID_NONE )
			return null;
		
		for( ExSpecList.MixFrac msf : ExSpecList.MixFrac.values() ) {
			if( msf.spec.getID() == d_id )
				return msf;
		}
		
		return null;
	}
   
	public String getName() {
		// For id species the MixFrac name wins, and the stored name is ignored.
		ExSpecList.MixFrac mf = getMFSpec();
		if( mf == null )
			return super.getName();
		else
			return mf.name;
	}
	
	/** returns absorption as toggled */
	public boolean getAbsorb() { return d_absorb; }
	/**
	 * Fires an event only on change. The other setters fire one even when the value is unchanged.
	 */
	public void setAbsorb(boolean absorb) { if( d_absorb != absorb ) { d_absorb = absorb; changedEvt(); } }
	
	public UnitDouble getConductivity() { return d_con; }
	public UnitDouble getDiffusivity() { return d_diff; }
	/** user sets Kelvin */
	public UnitDouble getEpsilonK() { return d_epsilonK; }
	public boolean isPredefined() { return d_isPredefined; }
	public double getMassFrac0() { return d_massFrac0; }
	/** user set if custom, defaults to grams. */
	public UnitDouble getMolWt() { return d_molWt; }
	/** user sets |Angstrom| */
	public UnitDouble getSigma() { return d_sigma; }
	public UnitDouble getViscosity() { return d_visc; }
	
	/** type of imperfect dense gas description used<br>
	 *  one of {@link #DNS_NONE}, {@link #DNS_LJ}
	 *  or {@link #DNS_ALT}
	 */
	public int getDNSType() {
		return d_dnsType;
	}

	public void setMassFraction0(double massFrac0) {
		d_massFrac0 = massFrac0;
		changedEvt();
	}
	
	public void setMolWt(UnitDouble molWt) {
		d_molWt = molWt;
		changedEvt();
	}

	/** set the ExSpec to use no dense gas description */
	public void setDNSNone() {
		d_dnsType = DNS_NONE;
		changedEvt();
	}

	/** set the ExSpec to use a Leonard-Jones curve,
	 *  based on collision diameter and characteristic energy
	 *  @param sigma - collision diameter in |Angstrom|
	 *  @param epsilonK - characteristic energy in Kelvin
	 */
	public void setDNSLJ(UnitDouble sigma, UnitDouble epsilonK) {
		// Switching the type keeps the values of the other description, and d_dnsType picks which
		// set applies.
		d_dnsType = DNS_LJ;
		d_sigma = sigma;
		d_epsilonK = epsilonK;
		changedEvt();
	}

	/** set ExSpec to use the alternate gas description
	 *  with the given viscosity, conductivity and diffusivity
	 */
	public void setDNSAlt(UnitDouble visc, UnitDouble con, UnitDouble diff) {
		d_dnsType = DNS_ALT;
		d_visc = visc;
		d_con = con;
		d_diff = diff;
		changedEvt();
	}

	public UnitDouble getMassExtinctionCoeff() {
		return d_massExtCoeff;
	}
	
	public void setMassExtinctionCoeff(UnitDouble coeff) {
		d_massExtCoeff = coeff;
		changedEvt();
	}
	
	public List<ObjectMsr<ExSpec>> getMeasurements() {
		return Util.getMeasurements(this, MAX_MSRS);
	}
	
	public ObjectMsr<ExSpec> getMeasurement(int msrType) {
		return new ObjectMsr<ExSpec>(this, msrType);
	}

}
