/*
 * Converts one legacy solid material record into a new-model surface description and registers any
 * materials it creates with the given MaterialManager. Each public method reads legacy fields
 * through Convert helpers using the string keys declared below. The material-based paths build one
 * or more Materials, each run through taskMakeUnique and then taskAdd, and wrap them in a
 * single-layer SurfComposition inside a LayeredSurfDesc. The heater path instead returns a
 * ConstantTempSurfDesc built by getTempRegulation. The charring and thermoplastic paths share
 * getSolidReacRate, and every path reports fields it leaves out to the WarningReport through
 * Convert's unused-field checks.
 */
package eltabex.io.eltabexV4V5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Warning;
import melvotra.util.WarningReport;

/**
 * Contains conversion code needed to handle things from the older MATERIALS-SOLID and
 * SURFACE.
 */
public class CvtSolid {

    // Material fields:
    private static final String HEAT_OF_VAPORIZATION = "HEAT_OF_VAPORIZATION";
    private static final String HEAT_OF_COMBUSTION = "HEAT_OF_COMBUSTION";
    private static final String BURNING_RATE_MAX = "BURNING_RATE_MAX";
    private static final String HRRPUA = "HRRPUA";
    private static final String FUEL_FRACTION = "FUEL_FRACTION";
    private static final String EMISSIVITY = "EMISSIVITY";
    private static final String E_COEFFICIENT = "E_COEFFICIENT";
    private static final String BACKING = "BACKING";
    private static final String MASS_FLUX_CRITICAL = "MASS_FLUX_CRITICAL";
    /**
     * A and E together decide the branch taken in getSolidReacRate: defining either one selects
     * the AESpec rate.
     */
    private static final String A = "A";
    private static final String E = "E";
    private static final String TMPWAL = "TMPWAL";
    private static final String TAU_Q = "TAU_Q";
    private static final String RAMP_Q = "RAMP_Q";
    private static final String HEAT_FLUX = "HEAT_FLUX";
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
    private static final String C_DELTA_RHO = "C_DELTA_RHO";
    private static final String PHASE = "PHASE";
    private static final String MOISTURE_FRACTION = "MOISTURE_FRACTION";
    private static final String POROSITY = "POROSITY";
    private static final String PARTICLES = "PARTICLES";
    private static final String PART_ID = "PART_ID";
    private static final String NPPC = "NPPC";


    /**
     * Returns the number held in ud, expressed in the SI unit that the legacy Material schema
     * assigns to the field named matLegacyName. The unit comes from the field name, not from ud,
     * so the name passed must be the field ud was read from.
     */
    private static double getUDVal(String matLegacyName, UnitDouble ud) {
        return ud.getValue(SIUS.unit(Convert.fromLegacyUnitType(Material.getUnitType(matLegacyName))));
    }

    /**
     * Builds the rate for the single reaction of a charring or thermoplastic material. With
     * neither A nor E defined, it returns a RefSpec rate gated on TMPIGN. Otherwise A is divided
     * by the layer thickness in metres: for example, A = 1000 in its SI unit and a thickness of
     * 0.02 m give A_mod = 50000, paired with E unchanged.
     */
    private static SolidReaction.Rate getSolidReacRate(Material legacyMat, UnitDouble deltaStrip, WarningReport warRep) {
        if (!legacyMat.isDefined(A) && !legacyMat.isDefined(E)) {
            // The legacy approach seemed to be that, if there was an explicit "TMPIGN",
            // not to let the material burn until that TMPIGN was reached.
            // TODO - Cover hierarchy of TMPIGN.  If TMPIGN not there, maybe surf?  if not there, maybe prop?
            double tfn = 0.0; // The fall-back TF number.  0 means "not used".
            UnitDouble tfU = null;
            if (legacyMat.isDefined(TMPIGN)) {
                tfn = 1.0; // We'll use it!
                tfU = Convert.getUD(legacyMat, TMPIGN);
            }
            // The second argument stays 0.0 with a null temperature when TMPIGN is absent, and
            // becomes 1.0 with the TMPIGN value when it is present.
            return new SolidReaction.Rate(1.0, tfn, tfU,
                                      new SolidReaction.Rate.RefSpec());
        }
        else {
            // A and E defined.  Use them.

            UnitDouble A = Convert.getUD(legacyMat, CvtSolid.A);
            // Reached when at least one of A or E is defined; both are read through Convert.getUD.
            UnitDouble E = Convert.getUD(legacyMat, CvtSolid.E);

            // Scale A by the inverse of the layer thickness.
            UnitDouble A_mod = SIUS.newud(getUDVal(CvtSolid.A, A) / deltaStrip.getValue(SI.METER), 50);

            // Passes 0.0 and null for the temperature gate, so TMPIGN is not consulted on this
            // branch even when it is defined.
            return new SolidReaction.Rate(1.0, 0.0, null, new SolidReaction.Rate.AESpec(A_mod, E));
        }
    }

    /**
     * Builds a two-material charring model. A char material has no reactions. A virgin material
     * has one reaction that yields fuel and loss, with the char material and heat of vaporization
     * given to its byproducts. An optional water component is added by moisture fraction. A review
     * warning is always added to warRep.
     */
    public static ISurfDesc getDescCharringFuel(Material legacyMat, MaterialManager matMgr,
                                          ParticleInjection partInj, WarningReport warRep) {

        // HEAT_OF_VAPORIZATION is read without a presence check here, while HEAT_OF_COMBUSTION
        // below becomes null when absent.
        UnitDouble hov = Convert.getUD(legacyMat, HEAT_OF_VAPORIZATION);
        UnitDouble heatOfCombustion = (legacyMat.isDefined(HEAT_OF_COMBUSTION)) ?
                                      Convert.getUD(legacyMat, HEAT_OF_COMBUSTION) : null;

        // Specific heat is always included on this path, whereas the thermoplastic and forced-HRR
        // paths take that choice as a parameter.
        Convert.ThermalThickness tht = Convert.getThermalProps(legacyMat, true, warRep);

        UnitDouble deltaStrip = tht.d_thickness;
        ThermalProps tp = tht.d_thermalProps;

        ThermalProps cTheProps = Convert.getThermalPropsOfChar(legacyMat, true, warRep);
        // The name comes from the translated "%s_CHAR" pattern; with the untranslated pattern, a
        // legacy material "WOOD" gives "WOOD_CHAR". The empty reaction list means the char does
        // not react further.
        eltabex.domain.boundcond.mat.Material cMat = new eltabex.domain.boundcond.mat.Material(
                        String.format(Intl.__("%s_CHAR"), legacyMat.getName()),
                        new SolidPyrolysis(null, new ArrayList<>(0)), cTheProps);
        // The char material is registered before the reaction that references it is built below.
        // Each task is run immediately rather than queued.
        matMgr.taskMakeUnique(cMat).run();
        matMgr.taskAdd(cMat).run();

        // Make the solid reaction.
        SolidReaction.Rate srRate = getSolidReacRate(legacyMat, deltaStrip, warRep);
        // Fixed split of the reacting mass: 0.5 fuel, 0.0 residue and 0.5 loss, summing to 1.0
        // whatever the legacy fields say.
        double mLoss = 0.5;
        double mResidue = 0.0;
        double mFuel = 0.5;

        ReacByproducts rByProds = new ReacByproducts(mFuel, mResidue, mLoss, cMat, hov);
        SolidReaction rxn = new SolidReaction(srRate, rByProds);

        // The virgin material carries the heat of combustion, which may be null, and the single
        // reaction referencing cMat.
        eltabex.domain.boundcond.mat.Material vMat = new eltabex.domain.boundcond.mat.Material(
                String.format(Intl.__("%s_VIRGIN"), legacyMat.getName()),
                new SolidPyrolysis(heatOfCombustion, Arrays.asList(rxn)),
                tp);

        matMgr.taskMakeUnique(vMat).run();
        matMgr.taskAdd(vMat).run();

        // TODO - Handle SPREAD_RATE - Maybe later when HRRPUA factor is better understood.

        // The water stuff:

        double h2oFrac = Convert.getD(legacyMat, MOISTURE_FRACTION, 0);
        // The layer is split by mass between virgin material and water: a MOISTURE_FRACTION of 0.2
        // gives 0.8 virgin and 0.2 water. The default of 0 leaves one virgin component at 1.0.
        double vFrac = 1.0 - h2oFrac;

        List<SurfLayer.SurfComponent> comps = new ArrayList<SurfLayer.SurfComponent>();
        comps.add(new SurfLayer.SurfComponent(vFrac, vMat));

        // The water component and its material are created only for a strictly positive moisture
        // fraction.
        if (h2oFrac > 0) {
            // Virgin material is mixed with water.
            // TODO - Expand this beyond the hacky level where a single material is automatically made for water.

            // Todo - Look at massFrac, decide what the min rel mass is...
            String h2oName = Intl.__("Water");

            // Constructed only to supply a default absorption coefficient to the water material's
            // ThermalProps below.
            ThermalProps h2OProps = new ThermalProps();

            // The water reaction uses the same temperature gate form as getSolidReacRate, with
            // factor 1.0 at 100 °C. Its byproducts send all mass to residue (1.0) with a null
            // residue material.
            SolidReaction h2oReac = new SolidReaction(
                    new SolidReaction.Rate(1.0, 1.0, new UnitDouble(100, SI.CELSIUS),
                                       new SolidReaction.Rate.AESpec(SIUS.newud(1E20, 50), SIUS.newud(162000, 54)) ),
                    new ReacByproducts(0.0, 1.0, 0.0, null, SIUS.newud(2260.0, 47)  ));

            // TODO - I'm making a totally bogus absorption coefficient here!
            // TODO - Doesn't really account for spec heats!
            eltabex.domain.boundcond.mat.Material h2oMat = new eltabex.domain.boundcond.mat.Material(
                    h2oName, new SolidPyrolysis(null, Arrays.asList(h2oReac)),
                    new ThermalProps(new IHeatBasedValue.Constant(SIUS.newud(0.6, 19)), SIUS.newud(1000, 4),
                                     new IHeatBasedValue.Constant(SIUS.newud(4.19, 11)), 1.0, h2OProps.d_absorptionCoeff));

            // Looks up a material by the translated "Water" name. An existing material that equals
            // the freshly built one is reused, so repeated moist conversions can share a single
            // water material; otherwise the new one is made unique and added.
            eltabex.domain.boundcond.mat.Material mi = matMgr.get(h2oName);
            if (mi == null || !mi.equals(h2oMat)) {
                // If it's not here, or it's different, create this fellah.
                matMgr.taskMakeUnique(h2oMat).run();
                matMgr.taskAdd(h2oMat).run();
            } else {
                // It exists, and its contents match, so use the existing mat.
                h2oMat = mi;
            }

            // Together with the virgin component above, the fractions in this layer sum to 1.0.
            comps.add(new SurfLayer.SurfComponent(h2oFrac, h2oMat));
        }

        // Layer in the component list.
        SurfLayer sLayer = new SurfLayer(deltaStrip, comps);

        // BACKING is cast to String, and Convert.getBacking maps that string, possibly null when
        // the field is unset, to the composition's backing.
        String backing = (String) legacyMat.getValue(BACKING);  // might need to change this to BackingSurf

        // TMPWAL0 is optional; null is passed to SurfComposition when it is not defined.
        UnitDouble temperW0 = legacyMat.isDefined(TMPWAL0) ? Convert.getUD(legacyMat, TMPWAL0) : null;
        // A single-layer composition with the default time function; the same constructor shape is
        // used by every layered path in this class.
        SurfComposition surfComp = new SurfComposition(temperW0, TimeFunction.newDefault(),
                Convert.getBacking(backing), false, null, Arrays.asList(sLayer));

        // BURN_AWAY defaults to false and SURFACE_DENSITY to null when absent.
        boolean burnAway = Convert.getB(legacyMat, BURN_AWAY, false);
        UnitDouble surfDensMassPerArea = Convert.getUD(legacyMat, SURFACE_DENSITY, null);

        // Fuel.MaterialReac is passed, so burning follows the materials' own reactions; species
        // injection is null.
        LayeredSurfDesc lSurfDesc =
            new LayeredSurfDesc(LayeredSurfDesc.Geometry.FLAT, ISlip.DEFAULT, new Fuel.MaterialReac(),
                                surfComp, null, partInj, burnAway, null, surfDensMassPerArea);

        // TODO - Check for reserved SPREAD_RATE here it gets added
        Convert.checkForUnusedMatFieldsFromUnused(legacyMat, warRep, BURNING_RATE_MAX,
                                                  MASS_FLUX_CRITICAL, FUEL_FRACTION,
                                                  ALPHA, WALL_POINTS, DX_SOLID);

        // Only the charring conversion adds this review warning, keyed by the legacy material
        // name.
        warRep.addWarning(new Warning(String.format(Intl.__("SURF: %s"), legacyMat.getName()),
                Intl.__("Converted from a charring fuel.  Please review.")));

        return lSurfDesc;
    }

    /**
     * Builds one material named with a "_MATL" suffix whose single reaction has no char and no
     * residue material. The FUEL_FRACTION value becomes the fuel fraction of that reaction.
     */
    public static ISurfDesc getDescThermoplastic(Material legacyMat, MaterialManager matMgr,
                                          ParticleInjection partInj, boolean includeSpecHeat, WarningReport warRep) {
        // TODO - This is a very-under-implemented version.  Expand.

        UnitDouble hov = Convert.getUD(legacyMat, HEAT_OF_VAPORIZATION);
        UnitDouble heatOfCombustion = (legacyMat.isDefined(HEAT_OF_COMBUSTION)) ?
                                      Convert.getUD(legacyMat, HEAT_OF_COMBUSTION) : null;

        // Specific heat is included only if the caller asks for it.
        Convert.ThermalThickness tht = Convert.getThermalProps(legacyMat, includeSpecHeat, warRep);

        UnitDouble deltaStrip = tht.d_thickness;
        ThermalProps tp = tht.d_thermalProps;

        // Skip the char.
        double residue = Convert.getD(legacyMat, FUEL_FRACTION, 0);

        // Make the solid reaction.
        SolidReaction.Rate srRate = getSolidReacRate(legacyMat, deltaStrip, warRep);
        double mLoss = 0.0;
        double mResidue = 0.0;
        // FUEL_FRACTION, default 0, becomes the fuel fraction, with loss and residue fixed at 0.0.
        // A value of 0.7, for example, gives fractions 0.7, 0.0 and 0.0.
        double mFuel = residue;

        // The residue material is null because this path creates no char material.
        ReacByproducts rByProds = new ReacByproducts(mFuel, mResidue, mLoss, null, hov);
        SolidReaction rxn = new SolidReaction(srRate, rByProds);

        // The "_MATL" suffix is appended directly rather than through Intl, unlike the charring
        // names.
        eltabex.domain.boundcond.mat.Material vMat =
                new eltabex.domain.boundcond.mat.Material(legacyMat.getName() + "_MATL", new SolidPyrolysis(heatOfCombustion, Arrays.asList(rxn)),
                                                          tp);

        matMgr.taskMakeUnique(vMat).run();
        matMgr.taskAdd(vMat).run();

        // Layer in the component list.
        SurfLayer sLayer = new SurfLayer(deltaStrip, Arrays.asList(new SurfLayer.SurfComponent(1.0, vMat)));

        // Same backing, initial temperature and composition handling as the charring path, with a
        // one-component layer at fraction 1.0.
        String backing = (String) legacyMat.getValue(BACKING);  // might need to change this to BACKING_SHEET

        UnitDouble temperW0 = legacyMat.isDefined(TMPWAL0) ? Convert.getUD(legacyMat, TMPWAL0) : null;
        SurfComposition surfComp = new SurfComposition(temperW0, TimeFunction.newDefault(),
                Convert.getBacking(backing), false, null, Arrays.asList(sLayer));

        boolean burnAway = Convert.getB(legacyMat, BURN_AWAY, false);
        UnitDouble surfDensMassPerArea = Convert.getUD(legacyMat, SURFACE_DENSITY, null);

        LayeredSurfDesc lSurfDesc =
            new LayeredSurfDesc(LayeredSurfDesc.Geometry.FLAT, ISlip.DEFAULT, new Fuel.MaterialReac(),
                                surfComp, null, partInj, burnAway, null, surfDensMassPerArea);

        // FUEL_FRACTION is left out of this list because this path consumes it, unlike the
        // charring path.
        Convert.checkForUnusedMatFieldsFromUnused(legacyMat, warRep, BURNING_RATE_MAX,
                                                  MASS_FLUX_CRITICAL, ALPHA, WALL_POINTS, DX_SOLID);

        // TODO - What about some kind of reaction on the vMat?
        return lSurfDesc;
    }

    /**
     * Heat release is prescribed rather than driven by reactions. HRRPUA gives the peak rate,
     * TAU_Q or RAMP_Q give its time function, and E_COEFFICIENT gives the coefficient; ignition is
     * gated on TMPIGN. The material created here has no reactions.
     */
    public static ISurfDesc getDescForcedHRR(Material legacyMat, MaterialManager matMgr,
                                             ParticleInjection partInj, boolean inclSpecHt, WarningReport warRep) {

        // Take care of fields shared no matter what:

        String backing = (String) legacyMat.getValue(BACKING);
        UnitDouble temperW0 = legacyMat.isDefined(TMPWAL0) ? Convert.getUD(legacyMat, TMPWAL0) : null;


        UnitDouble heatOfCombustion = (legacyMat.isDefined(HEAT_OF_COMBUSTION)) ?
                                      Convert.getUD(legacyMat, HEAT_OF_COMBUSTION) : null;

        // The material keeps the optional heat of combustion but has an empty reaction list, since
        // burning is set by manualReac.
        SolidPyrolysis pyrolysis = new SolidPyrolysis(heatOfCombustion, new ArrayList<>(0));

        // TMPIGN and E_COEFFICIENT are read without presence checks, while HEAT_OF_VAPORIZATION
        // below may become null.
        UnitDouble tmpIgn = Convert.getUD(legacyMat, TMPIGN);
        UnitDouble eCoef = Convert.getUD(legacyMat, E_COEFFICIENT);

        UnitDouble hov = (legacyMat.isDefined(HEAT_OF_VAPORIZATION)) ?
                             Convert.getUD(legacyMat, HEAT_OF_VAPORIZATION) : null;


        // TODO - For now, just using forced HRR:
        // Also, right now, only handling MAX_RATE (identical to HRRPUA).
        UnitDouble maxRate = Convert.getUD(legacyMat, HRRPUA);
        // Uses the same TAU_Q/RAMP_Q pair as getTempRegulation to build the time function.
        TimeFunction tf = Convert.tfFromMaterial(legacyMat, TAU_Q, RAMP_Q);

        HeatRelease.HRRType hrrType = new HeatRelease.HRRType(maxRate, tf);
        // Combines the prescribed heat release, the optional heat of vaporization and the ignition
        // temperature into the fuel model that replaces Fuel.MaterialReac.
        Fuel.ManualReac manualReac =
                    new Fuel.ManualReac(new HeatRelease(hrrType,
                            eCoef), hov, new Fuel.ManualReac.TemperatureIgnite(tmpIgn));


        Convert.ThermalThickness tht = Convert.getThermalProps(legacyMat, inclSpecHt, warRep);

        UnitDouble deltaStrip = tht.d_thickness;
        ThermalProps tp = tht.d_thermalProps;

        eltabex.domain.boundcond.mat.Material vMat =
                new eltabex.domain.boundcond.mat.Material(legacyMat.getName() + "_MATL", pyrolysis, tp);

        matMgr.taskMakeUnique(vMat).run();
        matMgr.taskAdd(vMat).run();


        // Single component at fraction 1.0 in a single layer of the converted thickness.
        List<SurfComposition.SurfLayer.SurfComponent> mc =
                Arrays.asList( new SurfComposition.SurfLayer.SurfComponent(1.0, vMat));

        List<SurfComposition.SurfLayer> layers =
                Arrays.asList(new SurfComposition.SurfLayer(deltaStrip, mc));

        SurfComposition surfComp =
                new SurfComposition(temperW0, TimeFunction.newDefault(),
                                Convert.getBacking(backing), false, null, layers);

        SpecInjList specInj = null;

        boolean burnAway = Convert.getB(legacyMat, BURN_AWAY, false);
        // FUEL_FRACTION and POROSITY are among the fields reported as unconverted below, since
        // this path reads neither.
        UnitDouble surfDensMassPerArea = Convert.getUD(legacyMat, SURFACE_DENSITY, null);

        // TODO - Handle SPREAD_RATE
        Convert.checkForUnusedMatFieldsFromUnused(legacyMat, warRep, FUEL_FRACTION,
                                                  POROSITY, ALPHA, WALL_POINTS, DX_SOLID);

        // TODO - Hmm, maybe don't use a layered surf desc when not required?
        LayeredSurfDesc lSurfDesc =
            new LayeredSurfDesc(LayeredSurfDesc.Geometry.FLAT, ISlip.DEFAULT, manualReac,
                                    surfComp, specInj, partInj, burnAway, null, surfDensMassPerArea);


        // The layered description pairs manualReac with a composition whose material does not
        // react.
        return lSurfDesc;
    }


    /**
     * Builds an inert material with no heat of combustion and no reactions, in a single layer with
     * Fuel.MaterialReac.
     */
    public static ISurfDesc getDescNonFlammable(Material legacyMat, MaterialManager matMgr,
                                          ParticleInjection partInj, boolean includeSpecHeat, WarningReport warRep) {

        String backing = (String) legacyMat.getValue(BACKING);  // might need to change this to BackingSurf

        UnitDouble temperW0 = legacyMat.isDefined(TMPWAL0) ? Convert.getUD(legacyMat, TMPWAL0) : null;

        // A null heat of combustion and no reactions leave this material nothing to burn.
        SolidPyrolysis pyrolysis = new SolidPyrolysis(null, new ArrayList<>(0));
        Convert.ThermalThickness tht = Convert.getThermalProps(legacyMat, includeSpecHeat, warRep);

        UnitDouble deltaStrip = tht.d_thickness;
        ThermalProps tp = tht.d_thermalProps;

        eltabex.domain.boundcond.mat.Material vMat =
                new eltabex.domain.boundcond.mat.Material(legacyMat.getName() + "_MATL", pyrolysis, tp);

        matMgr.taskMakeUnique(vMat).run();
        matMgr.taskAdd(vMat).run();

        List<SurfComposition.SurfLayer.SurfComponent> mc = new ArrayList<SurfLayer.SurfComponent>();
        mc.add(new SurfLayer.SurfComponent(1.0, vMat));

        List<SurfComposition.SurfLayer> layers = new ArrayList<SurfLayer>();

        layers.add(new SurfComposition.SurfLayer(deltaStrip, mc));

        SurfComposition surfComp = new SurfComposition(temperW0, TimeFunction.newDefault(),
                Convert.getBacking(backing), false, null, layers);

        Fuel.MaterialReac materialReac = new Fuel.MaterialReac();

        SpecInjList specInj = null;

        boolean burnAway = Convert.getB(legacyMat, BURN_AWAY, false);
        UnitDouble surfDensMassPerArea = Convert.getUD(legacyMat, SURFACE_DENSITY, null);

        // TODO - Hmm, maybe don't use a layered surf desc when not required?
        LayeredSurfDesc lSurfDesc =
            new LayeredSurfDesc(LayeredSurfDesc.Geometry.FLAT, ISlip.DEFAULT, materialReac,
                                    surfComp, specInj, partInj, burnAway, null, surfDensMassPerArea);

        // Uses the FromUsed variant, passing the fields this conversion accepts, rather than the
        // FromUnused lists of unconverted fields used by the fuel paths.
        Convert.checkForUnusedMatFieldsFromUsed(legacyMat, warRep, BACKING, EMISSIVITY, PARTICLES, NPPC, PART_ID,
                                                PHASE, TMPWAL0, KS, RAMP_KS, C_P, RAMP_C_P,
                                                DELTA, DENSITY, C_DELTA_RHO, BURN_AWAY, SURFACE_DENSITY);

        return lSurfDesc;
    }

    /**
     * No material is created, so no MaterialManager is needed; the surface is described only by
     * its temperature regulation and the particle injection.
     */
    public static ISurfDesc getDescHeater(Material legacyMat, ParticleInjection partInj, WarningReport warRep) {

        TempRegulation tempReg = getTempRegulation(legacyMat, warRep);

        // The listed fields are those that getTempRegulation and the particle injection handle for
        // a heater.
        Convert.checkForUnusedMatFieldsFromUsed(legacyMat, warRep, PARTICLES, NPPC, PART_ID, PHASE, TMPWAL,
                                                HEAT_FLUX, TAU_Q, RAMP_Q, EMISSIVITY);

        return new ConstantTempSurfDesc(tempReg, partInj);
    }

    /**
     * TMPWAL is optional and passed as null when absent, HEAT_FLUX is read without a presence
     * check, and EMISSIVITY defaults to 0.0. The time function comes from TAU_Q and RAMP_Q.
     */
    public static TempRegulation getTempRegulation(Material legacyMat, WarningReport warRep) {

        return TempRegulation.newFixedHeatFluxTR(
                legacyMat.isDefined(TMPWAL) ? Convert.getUD(legacyMat, TMPWAL) : null,
                Convert.getUD(legacyMat, HEAT_FLUX),
                Convert.tfFromMaterial(legacyMat, TAU_Q, RAMP_Q),
                Convert.getD(legacyMat, EMISSIVITY, 0.0));
    }


}
