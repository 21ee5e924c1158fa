/*
 * Converts a legacy liquid fuel material record into a flat layered surface descriptor.
 * getDescLiqFuel reads the ignition temperature, the heats of vaporization and combustion and the
 * fuel fraction. It has getLiquidPyrolysis build a liquid pyrolysis model from them, then wraps
 * that model and the thermal properties in a new material registered with the material manager.
 * That material becomes the only component of a single layer. The surface's initial temperature,
 * backing, burn-away flag and surface density come from the same record, and the given particle
 * injection is passed through unchanged.
 */
package eltabex.io.eltabexV4V5;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.WarningReport;

/**
 Converts a surface type Liquid into a SurfDesc.
 */
public class CvtLiquid
{
  private static final String HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
  private static final String HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
  private static final String BURNING_RATE_MAX = "BURNING_RATE_MAX";
  private static final String FUEL_FRACTION = "FUEL_FRACTION";
  private static final String EMISSIVITY = "EMISSIVITY";
  private static final String BACKING = "BACKING";
  private static final String TMPWAL0 = "TMPWAL0";
  private static final String KS = "KS";
  private static final String RAMP_KS = "RAMP_KS";
  private static final String C_P = "C_P";
  private static final String RAMP_C_P = "RAMP_C_P";
  private static final String DELTA = "DELTA";
  private static final String DENSITY = "DENSITY";
  private static final String SURFACE_DENSITY = "SURFACE_DENSITY";
  private static final String ALPHA = "ALPHA";
  private static final String WALL_POINTS = "WALL_POINTS";
  private static final String DX_SOLID = "DX_SOLID";
  private static final String BURN_AWAY = "BURN_AWAY";
  private static final String TMPIGN = "TMPIGN";
  private static final String PHASE = "PHASE";
  private static final String PARTICLES = "PARTICLES";
  private static final String PART_ID = "PART_ID";
  private static final String NPPC = "NPPC";

  static public ISurfDesc getDescLiqFuel(Material m, MaterialManager matMgr,
                        ParticleInjection partInj, WarningReport rep)
  {
    UnitDouble tmpWal = Convert.getUD(m, TMPWAL0);
    String backingStr = (String)m.getValue(BACKING);
    UnitDouble hov = null, hoc = null;
    if (m.isDefined(HEAT_OF_VAPORIZATION)) hov = Convert.getUD(m, HEAT_OF_VAPORIZATION);
    if (m.isDefined(HEAT_OF_COMBUSTION)) hoc = Convert.getUD(m, HEAT_OF_COMBUSTION);
    // TMPIGN defaults to 100 °C and FUEL_FRACTION to 0.0, and the soot yield is always 0.0. A heat
    // that is not defined stays null here and is dealt with in getLiquidPyrolysis.
    IPyrolysis pyrolysis = getLiquidPyrolysis(
        m.isDefined(TMPIGN) ? Convert.getUD(m, TMPIGN) : new UnitDouble(100.0, SI.CELSIUS),
        hov, hoc,
        Convert.getD(m, FUEL_FRACTION, 0.0),
        0.0);
    Convert.ThermalThickness thermalProps = Convert.getThermalProps(m, true, rep);
    
    // The generated name is the record name plus _MATL, so a record named HEPTANE yields
    // HEPTANE_MATL. taskAdd returns a task, which is run straight away so the manager receives the
    // material before the surface is built around it.
    eltabex.domain.boundcond.mat.Material mat =
        new eltabex.domain.boundcond.mat.Material(
            m.getName() + "_MATL",
            pyrolysis, thermalProps.d_thermalProps);
    matMgr.taskAdd(mat).run();
    List<SurfComposition.SurfLayer.SurfComponent> components = new ArrayList<>();
    components.add(new SurfComposition.SurfLayer.SurfComponent(1.0, mat));
    List<SurfComposition.SurfLayer> layers = new ArrayList<>();
    // The layer thickness and the material's thermal properties come from the same getThermalProps
    // result, and the single component is given fraction 1.0.
    layers.add(new SurfComposition.SurfLayer(thermalProps.d_thickness, components));
    SurfComposition composition
        = new SurfComposition(tmpWal, TimeFunction.newDefault(), Convert.getBacking(backingStr), false, null, layers);

    // When absent, BURN_AWAY defaults to false and SURFACE_DENSITY to null.
    boolean burnAway = Convert.getB(m, BURN_AWAY, false);
    UnitDouble surfDens = Convert.getUD(m, SURFACE_DENSITY, null);
    Fuel.MaterialReac reac = new Fuel.MaterialReac();
    
    // The listed names are the fields this converter accounts for, and the record is checked
    // against them so that leftover fields can be reported in rep.
    Convert.checkForUnusedMatFieldsFromUsed(m, rep, HEAT_OF_VAPORIZATION, HEAT_OF_COMBUSTION, BACKING, EMISSIVITY, PARTICLES, NPPC, PART_ID, PHASE,
        TMPWAL0, KS, RAMP_KS, C_P, RAMP_C_P, DELTA, DENSITY, TMPIGN, FUEL_FRACTION, BURN_AWAY, SURFACE_DENSITY);
    
    return new LayeredSurfDesc(LayeredSurfDesc.Geometry.FLAT, ISlip.DEFAULT, reac,
        composition, null, partInj, burnAway, null, surfDens);
  }

  /**
   * A missing heat of vaporization is replaced by a zero value, while a missing heat of combustion
   * is passed on as null. The returned model gets its own reaction, built from the
   * ignition-temperature rate and the byproducts.
   */
  private static IPyrolysis getLiquidPyrolysis(UnitDouble tmpIgn, UnitDouble hov,
                            UnitDouble hoc, double fuelFrac, double soot)
  {
    LiquidReaction.Rate rate = new LiquidReaction.Rate(tmpIgn);
    if (hov == null) hov = SIUS.newud(0.0, 46);
    ReacByproducts byproducts = new ReacByproducts(fuelFrac, soot, 0.0, null, hov);
    // default instance supplies the initial vapor flux
    LiquidPyrolysis p = new LiquidPyrolysis();
    LiquidReaction reac = new LiquidReaction(rate, byproducts);
    return new LiquidPyrolysis(hoc, p.d_iniVaporFlux, reac);
  }
}
