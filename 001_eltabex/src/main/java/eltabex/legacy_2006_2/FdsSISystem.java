package eltabex.legacy_2006_2;

import org.jscience.physics.units.Unit;

import eltabex.unitsystem.SIUS;

/**
 * The SI units FDS input is written in. The indexes 0-29 of the 2006.2 model are the first
 * unit types of the current SI system, so the units are taken from it.
 */
public final class FdsSISystem extends AbstractUnitSystem {
    /**
     * Made eagerly; the private constructor keeps it the only instance.
     */
    private static final FdsSISystem s_instance = new FdsSISystem();

    public static FdsSISystem getInstance() {
        return s_instance;
    }

    private FdsSISystem() {
    }

    private static Unit si(int index) {
        // Looked up on every call, so the result is whatever SIUS holds for that index at the
        // time.
        return SIUS.getInstance().getUnit(index);
    }

    /**
     * Indexes 0 to 29 must stay in step with the order of SIUS's unit types; a type inserted there
     * shifts every getter below.
     */
    public Unit getLengthUnit()                   { return si(0); }
    public Unit getTempUnit()                     { return si(1); }
    public Unit getTimeUnit()                     { return si(2); }
    public Unit getRtiUnit()                      { return si(3); }
    public Unit getDensityUnit()                  { return si(4); }
    public Unit getAtmGradUnit()                  { return si(5); }
    public Unit getAccelUnit()                    { return si(6); }
    public Unit getAmbientPressureUnit()          { return si(7); }
    public Unit getVelocityUnit()                 { return si(8); }
    public Unit getDiameterUnit()                 { return si(9); }
    public Unit getSpecEnergyUnit()               { return si(10); }
    public Unit getSpecHeatUnit()                 { return si(11); }
    public Unit getPipePressureUnit()             { return si(12); }
    public Unit getAbsorptionCoefficientUnit()    { return si(13); }
    public Unit getREACPreExpFactorUnit()         { return si(14); }
    public Unit getEnergyPerMolUnit()             { return si(15); }
    public Unit getVisibilityUnit()               { return si(16); }
    public Unit getMolecularWeightUnit()          { return si(17); }
    public Unit getMassFractionUnit()             { return si(18); }
    public Unit getConductivityUnit()             { return si(19); }
    public Unit getBurningRateUnit()              { return si(20); }
    public Unit getExtinguishingCoefficientUnit() { return si(21); }
    public Unit getHRRPUAUnit()                   { return si(22); }
    public Unit getSurfaceDensityUnit()           { return si(23); }
    public Unit getVolumeFluxUnit()               { return si(24); }
    public Unit getHRRPUVUnit()                   { return si(25); }
    public Unit getMixFracUnit()                  { return si(26); }
    public Unit getDiffusionUnit()                { return si(27); }
    public Unit getUnitlessUnit()                 { return si(28); }
    public Unit getAngleUnit()                    { return si(29); }
    /**
     * These two have no index here, so SIUS gives them by name.
     */
    public Unit getObscurationUnit()              { return SIUS.getInstance().getObscurationUnit(); }
    public Unit getKappa0Unit()                   { return SIUS.getInstance().getKappa0Unit(); }
}
