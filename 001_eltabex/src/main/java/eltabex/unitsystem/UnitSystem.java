package eltabex.unitsystem;

import org.jscience.physics.units.Unit;

/**
 * The units values are shown and entered in. Each kind of quantity has a "magic number" unit
 * type (the index of {@link #getUnit(int)}); the named getters return the unit of one type.
 */
public abstract class UnitSystem {

    private final String d_name;
    private final Unit[] d_units;

    /**
     * @param name  system name, shown in the menu and stored in the preferences
     * @param units unit of each unit type; null where a type has none
     */
    protected UnitSystem(String name, Unit[] units) {
        d_name = name;
        // The array is kept, not copied. Its index is the unit type, and its entries may be null.
        d_units = units;
    }

    public String getSystemName() {
        return d_name;
    }

    @Override
    public String toString() {
        return d_name;
    }

    /**
     * Get a unit based on "magic number index".  Returns null for an unknown index.
     */
    public Unit getUnit(int index) {
        // The range check gives null, not an exception, for an index outside the array. An unset
        // slot also gives null; in SIUS, getUnit(14) and getUnit(77) both return null.
        return (index >= 0 && index < d_units.length) ? d_units[index] : null;
    }

    /**
     * Each getter's index must match the slot with that meaning in every subclass table; 0 is
     * length in both SIUS and EnglishUS.
     */
    public Unit getLengthUnit()                   { return getUnit(0); }
    public Unit getTempUnit()                     { return getUnit(1); }
    public Unit getTimeUnit()                     { return getUnit(2); }
    public Unit getRtiUnit()                      { return getUnit(3); }
    public Unit getDensityUnit()                  { return getUnit(4); }
    public Unit getAtmGradUnit()                  { return getUnit(5); }
    public Unit getAccelUnit()                    { return getUnit(6); }
    public Unit getAmbientPressureUnit()          { return getUnit(7); }
    public Unit getVelocityUnit()                 { return getUnit(8); }
    public Unit getSpecHeatUnit()                 { return getUnit(11); }
    public Unit getPipePressureUnit()             { return getUnit(12); }
    public Unit getAbsorptionCoefficientUnit()    { return getUnit(13); }
    public Unit getVisibilityUnit()               { return getUnit(16); }
    public Unit getMolecularWeightUnit()          { return getUnit(17); }
    public Unit getMassFractionUnit()             { return getUnit(18); }
    public Unit getConductivityUnit()             { return getUnit(19); }
    public Unit getExtinguishingCoefficientUnit() { return getUnit(21); }
    public Unit getHRRPUAUnit()                   { return getUnit(22); }
    public Unit getSurfaceDensityUnit()           { return getUnit(23); }
    public Unit getVolumeFluxUnit()               { return getUnit(24); }
    public Unit getHRRPUVUnit()                   { return getUnit(25); }
    public Unit getDiffusionUnit()                { return getUnit(27); }
    public Unit getAngleUnit()                    { return getUnit(29); }
    public Unit getVolumeFlowrateUnit()           { return getUnit(30); }
    public Unit getObscurationUnit()              { return getUnit(31); }
    /**
     * Named without "Unit", but returns a unit like the others; this one is heat flux, type 33.
     */
    public Unit getHeatFlux()                     { return getUnit(33); }
    public Unit getMassFlowrateUnit()             { return getUnit(38); }
    public Unit getViscosityUnit()                { return getUnit(41); }
    public Unit getMLRPUA()                       { return getUnit(44); }
    public Unit getHeatOfVaporization()           { return getUnit(46); }
    public Unit getHeatOfReaction()               { return getUnit(47); }
    public Unit getHeatOfCombustion()             { return getUnit(48); }
    public Unit getMassExtinctionCoeff()          { return getUnit(52); }
    public Unit getActivationEnergy()             { return getUnit(54); }
    public Unit getDropletDensity()               { return getUnit(55); }
    public Unit getMomentOfInertia()              { return getUnit(66); }
    public Unit getForce()                        { return getUnit(69); }

    /** Lennard-Jones length of a gas species. */
    public abstract Unit getLJSigmaUnit();
    /** Lennard-Jones energy of a gas species over Boltzmann's constant. */
    public abstract Unit getLJEpsilonKUnit();
    /** Absorption coefficient of the radiation model. */
    public abstract Unit getKappa0Unit();
    /** Lengths of small parts, such as a thermocouple bead. */
    public abstract Unit getSmallLengthUnit();
    /** Number of agents entering per unit time. */
    public abstract Unit getAgentInsertRate();
}
