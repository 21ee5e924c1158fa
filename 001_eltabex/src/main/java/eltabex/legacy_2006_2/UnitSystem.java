package eltabex.legacy_2006_2;

import org.jscience.physics.units.Unit;

/**
 * The units of each kind of quantity in the 2006.2 model. {@link #getUnit(int)} returns them by
 * "magic number index".
 */
public interface UnitSystem {
    /**
     * The getters below are declared in the order FdsSISystem uses for indexes 0 to 29, length to
     * angle.
     */
    public Unit getUnit(int index);

    public Unit getLengthUnit();
    public Unit getTempUnit();
    public Unit getTimeUnit();
    public Unit getRtiUnit();
    public Unit getDensityUnit();
    public Unit getAtmGradUnit();
    public Unit getAccelUnit();
    public Unit getAmbientPressureUnit();
    public Unit getVelocityUnit();
    public Unit getDiameterUnit();
    public Unit getSpecEnergyUnit();
    public Unit getSpecHeatUnit();
    public Unit getPipePressureUnit();
    public Unit getAbsorptionCoefficientUnit();
    public Unit getREACPreExpFactorUnit();
    public Unit getEnergyPerMolUnit();
    public Unit getVisibilityUnit();
    public Unit getMolecularWeightUnit();
    public Unit getMassFractionUnit();
    public Unit getConductivityUnit();
    public Unit getBurningRateUnit();
    public Unit getExtinguishingCoefficientUnit();
    public Unit getHRRPUAUnit();
    public Unit getSurfaceDensityUnit();
    public Unit getVolumeFluxUnit();
    public Unit getHRRPUVUnit();
    public Unit getMixFracUnit();
    public Unit getDiffusionUnit();
    public Unit getUnitlessUnit();
    public Unit getAngleUnit();
    /**
     * Obscuration and kappa0 come after angle; FdsSISystem takes them from SIUS by name, not by
     * index.
     */
    public Unit getObscurationUnit();
    public Unit getKappa0Unit();
}
