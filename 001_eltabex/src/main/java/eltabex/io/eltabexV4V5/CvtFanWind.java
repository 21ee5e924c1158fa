/*
 * Turns a legacy fan or wind material record into a surface descriptor. cvtFanWind reads the flow
 * value, using VOLUME_FLUX when it is defined and VEL otherwise, and picks a builder by its sign.
 * A negative value goes to createSupply, which makes a BlowerSurfDesc from temperature regulation,
 * air flow and particle injection. Zero or a positive value goes to createIntake, which makes an
 * InFlowSurfDesc that carries only the air flow. Both builders share getAirFlow, which stores only
 * the flow magnitude, so the direction is carried only by which descriptor is chosen.
 */
package eltabex.io.eltabexV4V5;

import java.util.Vector;

import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.particle.ParticleList;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.WarningReport;

/**
 Converts a surface type HVAC Fan or Wind into a SurfDesc.
 */
public class CvtFanWind
{
  private static final String TMPWAL = "TMPWAL";
  private static final String TAU_Q = "TAU_Q";
  private static final String RAMP_Q = "RAMP_Q";
  private static final String VEL = "VEL";
  private static final String VOLUME_FLUX = "VOLUME_FLUX";
  private static final String VEL_T = "VEL_T";
  private static final String TAU_V = "TAU_V";
  private static final String RAMP_V = "RAMP_V";
  private static final String VBC = "VBC";
  private static final String PROFILE = "PROFILE";
  private static final String PLE = "PLE";
  private static final String Z0 = "Z0";

  /**
   Returns a SurfDesc for a Fan.
   */
  static public ISurfDesc cvtFanWind(Material m, MaterialManager matMgr, ParticleList partList, WarningReport rep)
  {
    UnitDouble vel;
    // Only the sign is used here. For example, VEL = -2.0 gives exhaust = true and a supply
    // descriptor, and getAirFlow later stores 2.0.
    if (m.isDefined(VOLUME_FLUX)) vel = Convert.getUD(m, VOLUME_FLUX);
    else vel = Convert.getUD(m, VEL);
    boolean exhaust = (vel.getValueNoUnit() < 0); // if negative velocity, for exhaust
    if (exhaust) return createSupply(m, partList, rep);
    return createIntake(m, partList, rep);
  }

  /**
   Returns the AirFlow specific to an HVAC Fan.
   */
  static public AirFlow getAirFlow(Material m, WarningReport rep)
  {
    Vector<?> velT = Convert.getVUD(m, VEL_T);
    UnitDouble vel0, vel1;
    // VEL_T supplies the two velocity components as its first two entries. Without it, both
    // components default to zero.
    if (velT != null) {
      vel0 = (UnitDouble)velT.get(0);
      vel1 = (UnitDouble)velT.get(1);
    } else {
      vel0 = SIUS.newud(0.0, 8);
      vel1 = SIUS.newud(0.0, 8);
    }

    TimeFunction tf = Convert.tfFromMaterial(m, TAU_V, RAMP_V);

    AirFlow.ValRate vr;

    // VEL is checked first here, so when both VEL and VOLUME_FLUX are set the rate is a normal
    // velocity. In either branch a negative value is negated, so only its magnitude is kept.
    if (m.isDefined(VEL)) {
      UnitDouble v = Convert.getUD(m, VEL);
      if (v.getValueNoUnit() < 0.0) v = v.negate();
      vr = new AirFlow.NormalVel(v, vel0, vel1, tf, null);
    } else {
      UnitDouble v = Convert.getUD(m, VOLUME_FLUX);
      if (v.getValueNoUnit() < 0.0) v = v.negate();
      vr = new AirFlow.VolumeFlux(v, vel0, vel1, tf, null);
    }
    
    AirFlow.IProfile prof;
    String profVal = (String)m.getValue(PROFILE);
    // Only the exact strings PARABOLIC and ATMOSPHERIC select a special profile, and a missing or
    // any other value falls back to a top-hat profile. The atmospheric profile takes PLE, which is
    // 0.0 when absent, and Z0.
    if (profVal != null && profVal.equals("PARABOLIC")) prof = new AirFlow.ParabolicProf();
    else if (profVal != null && profVal.equals("ATMOSPHERIC")) {
      double ple = Convert.getD(m, PLE, 0.0);
      UnitDouble z0 = Convert.getUD(m, Z0);
      prof = new AirFlow.AtmosphericProf(ple, z0);
    } else prof = new AirFlow.TopHatProf();

    return new AirFlow(vr, prof, null); //velocity bias component not yet exported
  }

  /**
   Returns a SurfDesc for a negative flow fan, or positive Wind..
   */
  static public ISurfDesc createSupply(Material m, ParticleList partList,
                      WarningReport rep)
  {
    TempRegulation tempReg = CvtSolid.getTempRegulation(m, rep);
    AirFlow airFlow = getAirFlow(m, rep);
    ParticleInjection partInj = Convert.getPartInj(m, partList);
    return new BlowerSurfDesc(tempReg, airFlow, partInj);
  }
  
  /**
   Returns a SurfDesc for a positive flow fan, or negative Wind.
   */
  static public ISurfDesc createIntake(Material m, ParticleList partList,
                        WarningReport rep)
  {
    AirFlow airFlow = getAirFlow(m, rep);
    // An intake gets no temperature regulation, so the thermal fields TMPWAL, TAU_Q and RAMP_Q are
    // reported through rep as unused.
    Convert.checkForUnusedMatFieldsFromUnused(m, rep, TMPWAL, TAU_Q, RAMP_Q);
    return new InFlowSurfDesc(airFlow);
  }
}
