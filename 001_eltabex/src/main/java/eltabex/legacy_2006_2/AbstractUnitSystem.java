/*
 * Maps integer unit indices from older saved data onto the UnitSystem getters. Each getter is left
 * to concrete subclasses, so every unit system resolves indices through this one table.
 */
package eltabex.legacy_2006_2;

import org.jscience.physics.units.Unit;

// ============================================================
public abstract class AbstractUnitSystem implements UnitSystem {

    // Get a unit based on "magic number index".  Returns null for
    // an unknown index.
    public Unit getUnit(int index) {
        // Indices 0 to 29 each pick one getter by position, so stored numbers depend on this exact
        // order. For example 9 gives getDiameterUnit and 12 gives getPipePressureUnit; renumbering
        // a case would make old data resolve to a different unit.
        switch(index) {
            case 0  : return getLengthUnit();
            case 1  : return getTempUnit();
            case 2  : return getTimeUnit();
            case 3  : return getRtiUnit();
            case 4  : return getDensityUnit();
            case 5  : return getAtmGradUnit();
            case 6  : return getAccelUnit();
            case 7  : return getAmbientPressureUnit();
            case 8  : return getVelocityUnit();
            case 9  : return getDiameterUnit();
            case 10 : return getSpecEnergyUnit();
            case 11 : return getSpecHeatUnit();
            case 12 : return getPipePressureUnit();
            case 13 : return getAbsorptionCoefficientUnit();
            case 14 : return getREACPreExpFactorUnit();
            case 15 : return getEnergyPerMolUnit();
            case 16 : return getVisibilityUnit();
            case 17 : return getMolecularWeightUnit();
            case 18 : return getMassFractionUnit();
            case 19 : return getConductivityUnit();
            case 20 : return getBurningRateUnit();
            case 21 : return getExtinguishingCoefficientUnit();
            case 22 : return getHRRPUAUnit();
            case 23 : return getSurfaceDensityUnit();
            case 24 : return getVolumeFluxUnit();
            case 25 : return getHRRPUVUnit();
            case 26 : return getMixFracUnit();
            case 27 : return getDiffusionUnit();
            case 28 : return getUnitlessUnit();
            case 29 : return getAngleUnit();
            // Index 30 shares the default branch, so it, any negative index and anything above 30
            // all yield null, which callers must handle.
            case 30 :
            default :
                return null;
        }
    }

}
