/*
 * Copies a SimParams object's settings into the shared singleton namelist records. The job title
 * goes to HEAD, time stepping to TIME, and environment, particle, calculation and miscellaneous
 * settings mostly to MISC. Output intervals go to DUMP, radiation detail to RADI, and global
 * person properties to PERS. fillSingletonRecords reads the SimParams sub-objects in a fixed
 * order, and several groups are gated: evacuation time steps on the domain's evac flag, turbulence
 * constants on DNS being off, radiation detail on radiation being on, and the PERS line on the
 * globals differing from defaults. Custom FDS properties for each record are added after the
 * standard keys.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.evac.Pers;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.units.UnitPoint3D;

/**
 * Holds no state besides the measurement map, which is used only to write the smoke quantity.
 */
public class SimParamsRenderer extends AFDS5Renderer {

    public SimParamsRenderer(MeasurementMap msrMap_) {
        this.d_msrMap = msrMap_;
    }

    /**
     * Registers SimParams as the domain type this renderer handles.
     */
    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types_) {
        types_.add(SimParams.class);
    }

    @Override
    public void fillSingletonRecords(SingletonRecords recs_, IPyroObject obj_) {

        // The cast assumes obj_ is a SimParams; any other type throws ClassCastException. A null
        // domain counts as evacuation disabled.
        SimParams simParams = (SimParams) obj_;
        //evac time props and the &PERS line are only written when evac is enabled
        boolean isEvacEnabled = simParams.getDomain() != null && simParams.getDomain().getFdsEvacEnabled();
        
        recs_.headRec.setValue("TITLE", simParams.getJobTitle(), false);


        // The boolean and integer time settings are boxed before setValue, while the time values
        // go in as returned.
        SimParams.Time simTime = simParams.getTime();
        recs_.timeRec.setValue("T_BEGIN", simTime.getStartTime(), false);
        recs_.timeRec.setValue("T_END", simTime.getStopTime(), false);
        recs_.timeRec.setValue("DT", simTime.getInitTimeStep(), false);
        recs_.timeRec.setValue("LOCK_TIME_STEP", Boolean.valueOf(simTime.lockTimeSteps()), false);
        recs_.timeRec.setValue("RESTRICT_TIME_STEP", Boolean.valueOf(simTime.restrictTimeSteps()), false);
        recs_.timeRec.setValue("WALL_INCREMENT", Integer.valueOf(simTime.getWallIncrement()), false);
        if (isEvacEnabled) {
            // Both evacuation time steps are read by name from the Time object's evac property
            // store.
            recs_.timeRec.setValue("EVAC_DT_FLOWFIELD", simTime.getEvacProp("EVAC_DT_FLOWFIELD"), false);
            recs_.timeRec.setValue("EVAC_DT_STEADY_STATE", simTime.getEvacProp("EVAC_DT_STEADY_STATE"), false);
        }

        SimParams.Environment simEnv = simParams.getEnvironment();
        // GVEC is written as a single three-component array built by setUP3DValue.
        setUP3DValue(recs_.miscRec, "GVEC", simEnv.getGravityAccel());
        recs_.miscRec.setValue("GROUND_LEVEL", simEnv.getGroundLevel(), false);
        recs_.miscRec.setValue("HUMIDITY", Double.valueOf(simEnv.getRelHumidity()), false);
        recs_.miscRec.setValue("LAPSE_RATE", simEnv.getAtmLapseRate(), false);
        recs_.miscRec.setValue("P_INF", simEnv.getAmbPressure(), false);
        recs_.miscRec.setValue("TMPA", simEnv.getAmbTemp(), false);
        // Ambient velocity is split into its x, y and z components under the separate U0, V0 and
        // W0 keys.
        recs_.miscRec.setValue("U0", simEnv.getAmbVel().xu(), false);
        recs_.miscRec.setValue("V0", simEnv.getAmbVel().yu(), false);
        recs_.miscRec.setValue("W0", simEnv.getAmbVel().zu(), false);

        SimParams.Particles particles = simParams.getParticles();
        recs_.miscRec.setValue("POROUS_FLOOR", Boolean.valueOf(particles.isPourousFloor()), false);
        recs_.miscRec.setValue("ALLOW_UNDERSIDE_DROPLETS", Boolean.valueOf(particles.getAllowUndersideDroplets()), false);
        // The per-mesh particle limit goes to DUMP, not MISC, although it is read with the
        // particle settings.
        recs_.dumpRec.setValue("MAXIMUM_DROPLETS", Integer.valueOf(particles.getMaxParticlesPerMesh()), false);
        
        SimParams.Calculations calcParams = simParams.getCalculations();
        // getCflRange must return at least two entries: index 0 is written as CFL_MIN and index 1
        // as CFL_MAX. VN_MIN and VN_MAX below use the same layout.
        recs_.miscRec.setValue("CFL_MIN", Double.valueOf(calcParams.getCflRange()[0]), false);
        recs_.miscRec.setValue("CFL_MAX", Double.valueOf(calcParams.getCflRange()[1]), false);
        recs_.miscRec.setValue("CSMAG", Double.valueOf(calcParams.getCsmag()), false);
        recs_.miscRec.setValue("DNS", Boolean.valueOf(calcParams.calcDNS()), false);
        recs_.miscRec.setValue("ISOTHERMAL", Boolean.valueOf(calcParams.calcIsothermal()), false);

        // The seven turbulence and transport constants are written only when DNS is off; with DNS
        // on they are skipped.
        if (!simParams.getCalculations().calcDNS()) {
            recs_.miscRec.setValue("BAROCLINIC", Boolean.valueOf(calcParams.isCorrectBaroclinicTorque()), false);
            recs_.miscRec.setValue("H_EDDY", Boolean.valueOf(calcParams.getUseMLTurbulentModel()), false);
            recs_.miscRec.setValue("PR", Double.valueOf(calcParams.getPrandtlNum()), false);
            recs_.miscRec.setValue("SC", Double.valueOf(calcParams.getSchmidtNum()), false);
            recs_.miscRec.setValue("C_FORCED", Double.valueOf(calcParams.getCForced()), false);
            recs_.miscRec.setValue("C_HORIZONTAL", Double.valueOf(calcParams.getCHorizontal()), false);
            recs_.miscRec.setValue("C_VERTICAL", Double.valueOf(calcParams.getCVertical()), false);
        }

        // Suppression and the VN limits are written whether or not DNS is on.
        recs_.miscRec.setValue("SUPPRESSION", Boolean.valueOf(calcParams.getGPFlameExtinction()), false);
        recs_.miscRec.setValue("VN_MIN", Double.valueOf(calcParams.getVnRange()[0]), false);
        recs_.miscRec.setValue("VN_MAX", Double.valueOf(calcParams.getVnRange()[1]), false);

        SimParams.RadiationTransport radiTransport = simParams.getRadiTransport();
        // The RADIATION flag is always written to MISC; the detailed settings go to RADI only when
        // it is true.
        recs_.miscRec.setValue("RADIATION", Boolean.valueOf(radiTransport.isRadiationOn()), false);
        
        if (radiTransport.isRadiationOn()) {
            recs_.radiRec.setValue("ANGLE_INCREMENT", Integer.valueOf(radiTransport.getAngleIncrement()), false);
            recs_.radiRec.setValue("CH4_BANDS", Boolean.valueOf(radiTransport.isIncludeExtraFuelBands()), false);
            recs_.radiRec.setValue("KAPPA0", radiTransport.getConstAbsorptionCoef(), false);
            recs_.radiRec.setValue("NMIEANG", Integer.valueOf(radiTransport.getNumPolarAngles()), false);
            recs_.radiRec.setValue("NUMBER_RADIATION_ANGLES", Integer.valueOf(radiTransport.getNumSolidAngles()), false);
            recs_.radiRec.setValue("PATH_LENGTH", radiTransport.getRadCalcPathLen(), false);
            recs_.radiRec.setValue("RADIATIVE_FRACTION", Double.valueOf(radiTransport.getRadiativeLossFraction()), false);
            recs_.radiRec.setValue("RADTMP", radiTransport.getAssumedRadSourceTemp(), false);
            recs_.radiRec.setValue("TIME_STEP_INCREMENT", Integer.valueOf(radiTransport.getTimeStepInc()), false);
            recs_.radiRec.setValue("WIDE_BAND_MODEL", Boolean.valueOf(radiTransport.isNonGrayGasAssumption()), false);
        }

        SimParams.FileOutput fileOutput = simParams.getFileOutput();
        // Every file output setting, booleans included, goes to the DUMP record.
        recs_.dumpRec.setValue("COLUMN_DUMP_LIMIT", Boolean.valueOf(fileOutput.isLimitCSVColumns()), false);
        recs_.dumpRec.setValue("DT_BNDF", fileOutput.getDtBoundaryFile(), false);
        recs_.dumpRec.setValue("DT_DEVC", fileOutput.getDtDeviceFiles(), false);
        recs_.dumpRec.setValue("DT_HRR", fileOutput.getDtHeatReleaseRateFiles(), false);
        recs_.dumpRec.setValue("DT_ISOF", fileOutput.getDtIsofFiles(), false);
        recs_.dumpRec.setValue("DT_MASS", fileOutput.getDtMassFiles(), false);
        recs_.dumpRec.setValue("DT_PART", fileOutput.getDtParticleFiles(), false);
        recs_.dumpRec.setValue("DT_PL3D", fileOutput.getDtPlot3dFile(), false);
        recs_.dumpRec.setValue("DT_PROF", fileOutput.getDtProfileDumpInterval(), false);
        recs_.dumpRec.setValue("DT_RESTART", fileOutput.getDtRestartFile(), false);
        recs_.dumpRec.setValue("DT_SLCF", fileOutput.getDtSliceFiles(), false);
        recs_.dumpRec.setValue("NFRAMES", Integer.valueOf(fileOutput.getNumOutputFrames()), false);
        recs_.dumpRec.setValue("MASS_FILE", Boolean.valueOf(fileOutput.isWriteSpeciesMassFile()), false);
        recs_.dumpRec.setValue("WRITE_XYZ", Boolean.valueOf(fileOutput.isWritePlot3dXYZFile()), false);
        recs_.dumpRec.setValue("SMOKE3D", Boolean.valueOf(fileOutput.isVisualize3dSmoke()), false);
        // SMOKE3D_QUANTITY is written through the measurement map only when a smoke quantity is
        // set, and no particle or material key is passed for it.
        if (fileOutput.getSmokeQuantity() != null) {
            d_msrMap.renderMeasurement(recs_.dumpRec, "SMOKE3D_QUANTITY", null, "SMOKE3D_SPEC_ID", null, fileOutput.getSmokeQuantity());
        }
        

        SimParams.Misc miscStuff = simParams.getMisc();
        // getSurfDefault must be non-null, since only its name is written.
        recs_.miscRec.setValue("SURF_DEFAULT", miscStuff.getSurfDefault().getName(), false);
        setUP3DValue(recs_.miscRec, "TEXTURE_ORIGIN", miscStuff.getTextureOrigin());
        recs_.miscRec.setValue("CO_PRODUCTION", Boolean.valueOf(miscStuff.predictCOProd()), false);
        recs_.miscRec.setValue("BACKGROUND_SPECIES", miscStuff.getBackgroundSpecies(), false);
        recs_.miscRec.setValue("RESTART", Boolean.valueOf(miscStuff.getAndClearResume()), false);
        //evac properties
        recs_.miscRec.setValue("EVACUATION_MC_MODE", miscStuff.getEvacProp("EVACUATION_MC_MODE"), false);
        // These four evacuation settings are written regardless of isEvacEnabled.
        // EVAC_SURF_DEFAULT must hold a non-null Surface, whose name is written.
        recs_.miscRec.setValue("EVAC_SURF_DEFAULT", ((Surface) miscStuff.getEvacProp("EVAC_SURF_DEFAULT")).getName(), false);
        recs_.miscRec.setValue("PRESSURE_ITERATIONS", miscStuff.getEvacProp("PRESSURE_ITERATIONS"), false);
        recs_.miscRec.setValue("TIME_ITERATIONS", miscStuff.getEvacProp("TIME_ITERATIONS"), false);

        //evac stuff
        Pers persGlobals = simParams.getPersGlobals();
        // Only the name is copied from the globals, so every other property of defaultPers keeps
        // its constructor value.
        Pers defaultPers = new Pers(persGlobals.getName()); //get default values to compare
        //if changes exist, render a &PERS line
        if (isEvacEnabled
                && (!Pers.diff(PersRenderer.GLOBAL_PROPS, persGlobals, defaultPers).isEmpty()
                    || !Pers.diff(PersRenderer.GLOBAL_PROPS_SPECIAL, persGlobals, defaultPers).isEmpty())) {
            // The PERS ID is the globals' name.
            recs_.persRec.setValue("ID", persGlobals.getName());
            // Once any global or special property differs, every GLOBAL_PROPS value is written,
            // whether changed or not.
            for (String propName : PersRenderer.GLOBAL_PROPS) {
                recs_.persRec.setValue(propName, persGlobals.getProp(propName), false);
            }

            //colors are rendered separately
            renderColor(recs_.persRec, true, (Color) persGlobals.getProp("AVATAR_COLOR"), "AVATAR_RGB", "AVATAR_COLOR", null);
            // Both colors are read as java.awt.Color, so these properties must hold Color values
            // or null.
            renderColor(recs_.persRec, true, (Color) persGlobals.getProp("DEAD_COLOR"), "DEAD_RGB", "DEAD_COLOR", null);
        }
        
        //write custom props last
        renderCustomFDSProps(recs_.timeRec, simParams.getCustomFDSProps("TIME"));
        renderCustomFDSProps(recs_.dumpRec, simParams.getCustomFDSProps("DUMP"));
        renderCustomFDSProps(recs_.miscRec, simParams.getCustomFDSProps("MISC"));
        // Custom RADI props are added even when radiation is off, so the RADI record can hold
        // values while RADIATION is false.
        renderCustomFDSProps(recs_.radiRec, simParams.getCustomFDSProps("RADI"));
        
        

    }

    /**
     * Converts a UnitPoint3D into a three-element FDSArray of its x, y and z values; for example,
     * gravity (0, 0, -9.81) becomes one array value under GVEC.
     */
    private static void setUP3DValue(FDSRenderRecord rec_, String varName_, UnitPoint3D up3D_) {

        rec_.setValue(varName_, new FDSArray(up3D_.xu(), up3D_.yu(), up3D_.zu()), false);

    }

    private final MeasurementMap d_msrMap;


    

}
