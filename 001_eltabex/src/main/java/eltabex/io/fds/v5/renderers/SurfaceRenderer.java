/*
 * Converts Surface objects into FDS 5 SURF records. The collection render first delegates to the
 * parent's render. When the renderer's props ask for the mixture fraction model, it also emits one
 * generated burner surface with a tiny heat release. The single-object render builds one SURF
 * record holding the ID, FYI, colour, texture and custom properties. It then dispatches on the
 * concrete type of the surface description to private helpers that add that type's fields. Helpers
 * that meet custom time functions put ramps into a map keyed by generated ramp ID, and those ramps
 * are rendered only after the SURF record itself.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.AirDuct;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.LeakSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.texture.TextureInfo;
import eltabex.domain.zones.Zone;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;
import melvotra.util.Sets;

public class SurfaceRenderer extends AFDS5Renderer {

    /** List of predefined FDS surface names. */
    private static Set<String> s_fdsPredefNames =
        Sets.fromArrayHS(new String[]{"INERT", "MIRROR", "OPEN", "HVAC"});

    // add'l rendering services
    final private FDSNameMap d_nameMap;
    /**
     * Supplies the count and order of the rendered extra species, so that species injection arrays
     * line up with the species slots.
     */
    final private ExSpecRenderer d_specRenderer;
    /**
     * Maps zones to the indices written into LEAK_PATH and DUCT_PATH.
     */
    final private ZoneRenderer d_zoneRenderer;
    /**
     * Handed to RampRenderer together with the ramps collected while building a SURF record.
     */
    final private PinConnectionRenderer d_pinConns;

    public SurfaceRenderer(
        FDSNameMap nmap, ExSpecRenderer specRenderer,
        ZoneRenderer zoneRenderer, PinConnectionRenderer pinConns) {
            
        d_specRenderer = specRenderer;
        d_nameMap = nmap;
        d_zoneRenderer = zoneRenderer;
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> classes) {
        // Only Surface is registered, and both render methods cast their objects to Surface on
        // that basis.
        classes.add(Surface.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean render(IFDSRecordRenderer renderer, Collection<?
        extends IPyroObject> things) {
            
        // The result of the parent's render is later combined with the extra surface's result
        // through |=, so the method returns true if either produced output.
        boolean ok = super.render(renderer, things);

        if (renderer.props().shouldInvokeMixFrac()) {

            // copy a default burner surface, replacing its heat release
            // with a tiny HRR per unit area
            BurnerSurfDesc theoBurner = new BurnerSurfDesc();
            // The heat release is 1E-3 built through SIUS, with a default time function, and it
            // keeps the default burner's extinction coefficient.
            HeatRelease theoHRR = new HeatRelease(
                new HeatRelease.HRRType(
                    SIUS.newud(1E-3, 22),
                    TimeFunction.newDefault()),
                    theoBurner.d_heatRelease.d_extingCoeff);

            // Rebuilt from the default burner's temperature regulation and the new heat release,
            // with null as the third argument.
            theoBurner = new BurnerSurfDesc(
                theoBurner.d_temperature, theoHRR, null);

            // register names for all surfs we have been given, so that
            // the generated name doesn't collide with an existing one
            for (IPyroObject o : things) {
                // Every given surface is mapped before the name is generated, so the generated ID
                // takes the existing names into account.
                d_nameMap.mapToName("SURF", (Surface)o);
            }
            // The base name is the localized "INERT_FIRE" text, and the name map derives the final
            // ID from it.
            String theoID = d_nameMap.generateName(
                "SURF", Intl.__("INERT_FIRE"));

            // render the extra surface on its own
            Surface theoSurf = new Surface(
                theoID, FDS5Const.DEF_SURF_COLOR, null, theoBurner);

            theoSurf.setFYI(Intl.__(
                "Forcefully invoke the mixture fraction model."));
                
            // Goes through the same single-object render as any other surface, including its ramp
            // rendering.
            ok |= this.render(renderer, theoSurf);
        }

        return ok;
    }

    @Override
    public boolean render(IFDSRecordRenderer renderer, IPyroObject thing) {
        Surface surf = (Surface)thing;

        // Predefined surfaces are left to FDS itself, so nothing is emitted and the caller sees
        // false.
        if (s_fdsPredefNames.contains(surf.getName())) {
            return false;
        }

        FDSRenderRecord surfRec = FDS5Const.newRenderRecord("SURF");
        surfRec.setValue("ID", surf.getName());

        // The FYI text is trimmed, so an FYI made only of whitespace writes no FYI key; getFYI
        // must not return null.
        String fyi = surf.getFYI().trim();
        if (fyi.length() > 0) {
            surfRec.setValue("FYI", fyi);
        }

        renderColor(surfRec, true, surf.getColor(),
            "RGB", "COLOR", "TRANSPARENCY");

        TextureInfo texInfo = surf.getTextureInfo();
        if (texInfo != null) {
            surfRec.setValue("TEXTURE_MAP", texInfo.getTexID());
            surfRec.setValue("TEXTURE_WIDTH", texInfo.getWidth(), false);
            surfRec.setValue("TEXTURE_HEIGHT", texInfo.getHeight(), false);
        }

        // Filled by the description helpers with ramps keyed by their generated IDs; it stays
        // empty when no custom time function is met.
        HashMap<String, Ramp> ramps = new HashMap<String, Ramp>();
        this.render(surfRec, ramps, surf, surf.getSurfDesc());

        renderCustomFDSProps(surfRec, surf.getCustomFDSProps());

        // The props are pushed before multi-line output is switched on and popped afterwards, so
        // the setting applies only to this SURF record.
        renderer.props().pushProps();
        renderer.props().setRenderMultiLine(true);
        renderer.render(surfRec, thing);
        renderer.props().popProps();

        // Runs after the SURF record is rendered, so the ramp records follow the surface that
        // refers to them.
        RampRenderer.render(renderer, ramps, d_pinConns);

        // Returns true for every surface whose name is not predefined, even if its description
        // added no fields.
        return true;
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, ISurfDesc desc) {
            
        // A description that matches none of these types adds no fields, and the record keeps only
        // the common keys written by the caller.
        if (desc instanceof SurfDescStatic.Inert) {
            this.render(rec, (SurfDescStatic.Inert)desc);
        }
        else if (desc instanceof SurfDescStatic.Adiabatic) {
            this.render(rec, (SurfDescStatic.Adiabatic)desc);
        }
        else if (desc instanceof BurnerSurfDesc) {
            this.render(rec, ramps, surf, (BurnerSurfDesc)desc);
        }
        else if (desc instanceof LayeredSurfDesc) {
            this.render(rec, ramps, surf, (LayeredSurfDesc)desc);
        }
        else if (desc instanceof ConstantTempSurfDesc) {
            this.render(rec, ramps, surf, (ConstantTempSurfDesc)desc);
        }
        else if (desc instanceof InFlowSurfDesc) {
            this.render(rec, ramps, surf, (InFlowSurfDesc)desc);
        }
        else if (desc instanceof FanSurfDesc) {
            this.render(rec, ramps, surf, (FanSurfDesc)desc);
        }
        else if (desc instanceof BlowerSurfDesc) {
            this.render(rec, ramps, surf, (BlowerSurfDesc)desc);
        }
        else if (desc instanceof LeakSurfDesc) {
            this.render(rec, ramps, surf, (LeakSurfDesc)desc);
        }
    }

    /**
     * An inert description adds nothing beyond the common keys.
     */
    private void render(FDSRenderRecord rec, SurfDescStatic.Inert inert) {}

    private void render(
        FDSRenderRecord rec, SurfDescStatic.Adiabatic adiabatic) {
        // An adiabatic surface writes ADIABATIC together with its slip condition.
        rec.setValue("ADIABATIC", Boolean.valueOf(true));
        renderSlip(rec, adiabatic.slip);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, FanSurfDesc fan) {
            
        // Fans pass vFlowNeg as false, so their flow value is not negated and no species
        // injections are written; the surface is also marked POROUS.
        renderAirFlow(rec, ramps, surf, fan.d_airFlow, false);
        rec.setValue("POROUS", Boolean.valueOf(true), false);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, LeakSurfDesc fan) {
            
        // Writes the leak's own porous flag, plus LEAK_PATH only when both zones of the path are
        // set.
        rec.setValue("POROUS", Boolean.valueOf(fan.d_porous), false);
        this.renderZoneConnection(rec, "LEAK_PATH", fan.d_leak);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, BurnerSurfDesc burner) {
            
        // Burners pass tempNonZero as false; constant-temperature surfaces pass true.
        this.renderTempRegulation(
            rec, ramps, surf, burner.d_temperature, false);
            
        this.renderHeatRelease(rec, ramps, surf, burner.d_heatRelease);
        this.renderParticlInj(rec, ramps, surf, burner.d_partInj);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, ConstantTempSurfDesc ctemp) {

        this.renderTempRegulation(
            rec, ramps, surf, ctemp.d_tempReg, true);

        this.renderParticlInj(rec, ramps, surf, ctemp.d_partInj);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, InFlowSurfDesc inflow) {

        this.renderAirFlow(rec, ramps, surf, inflow.d_airFlow, false);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, BlowerSurfDesc bFan) {

        // Blowers are the only case that passes vFlowNeg as true, which negates the flow value and
        // writes the air flow's species injections.
        this.renderTempRegulation(
            rec, ramps, surf, bFan.d_tempReg, false);

        this.renderAirFlow(
            rec, ramps, surf, bFan.d_airFlow, true);

        this.renderParticlInj(rec, ramps, surf, bFan.d_partInj);
    }

    private void render(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, LayeredSurfDesc layered) {

        // leak path
        this.renderZoneConnection(rec, "LEAK_PATH", layered.d_leakPath);
        // Only cylindrical and spherical geometries write GEOMETRY; any other geometry writes no
        // key. d_geom must not be null.
        if (layered.d_geom.equals(LayeredSurfDesc.Geometry.CYLINDRICAL)) {
            rec.setValue("GEOMETRY", "CYLINDRICAL");
        }
        else if (layered.d_geom.equals(LayeredSurfDesc.Geometry.SPHERICAL)) {
            rec.setValue("GEOMETRY", "SPHERICAL");
        }

        this.renderSlip(rec, layered.d_slip);

        // A material-based reaction writes nothing here; only a manual reaction adds heat release,
        // vaporization and ignition keys.
        this.renderReaction(rec, ramps, surf, layered.d_iReac);

        rec.setValue("BURN_AWAY", Boolean.valueOf(layered.d_burnAway), false);

        // SURFACE_DENSITY is written only when a value is set.
        if (layered.d_surfDensity != null) {
            rec.setValue("SURFACE_DENSITY", layered.d_surfDensity);
        }

        // surface comp
        this.renderSurfComp(rec, ramps, surf, layered.d_surfComp);

        // particle injection
        this.renderParticlInj(rec, ramps, surf, layered.d_partInj);

        // specific injections
        this.renderSpecInjs(rec, ramps, surf, layered.d_specInj);
    }

    private void renderSlip(FDSRenderRecord rec, ISlip slip) {
        // Any slip that is neither NoSlip nor FreeSlip is cast to RoughSlip, and only its
        // ROUGHNESS is written.
        if (slip instanceof ISlip.NoSlip) {
            rec.setValue("NO_SLIP", Boolean.valueOf(true), true);
        }
        else if (slip instanceof ISlip.FreeSlip) {
            rec.setValue("FREE_SLIP", Boolean.valueOf(true), true);
        }
        else {
            rec.setValue(
                "ROUGHNESS", ((ISlip.RoughSlip)slip).roughness, false);
        }
    }

    private void renderSpecInjs(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, SpecInjList injList) {
            
        // A null list writes none of the MASS_FLUX, MASS_FRACTION, RAMP_MF or TAU_MF keys.
        if (injList == null) {
            return;
        }

        // slot 0 is the background, the rest are the extra species
        final int nExSpec = d_specRenderer.getNumRendered();
        // Slot 0 is the background and slot k+1 is extra species k. For example, with two extra
        // species nel is 3, and the species with render index 1 lands in slot 2. Slots without an
        // injection stay null.
        int nel = (nExSpec + 1);
        List<Object> injs = Lists.filled(nel, null);
        List<UnitDouble> rates = Lists.filled(nel, null);
        List<String> rampIDs = Lists.filled(nel, null);

        // render bg first, if we have one (mass flux injections only)
        if (injList.d_bgInjection != null &&
            injList.injType == 0) {
            renderSpecInj(0, injList.d_bgInjection,
                surf, ramps, injs, rates, rampIDs);
        }

        // now ex spec, if we have any
        for (SpeciesInjection inj : injList.getInjections()) {
            // The species' render index is shifted by one to step past the background slot.
            int renderIndex = d_specRenderer.getRenderIndex(inj.species);
            renderIndex++;
            renderSpecInj(renderIndex, inj,
                surf, ramps, injs, rates, rampIDs);
        }

        // injType 0 writes the values as MASS_FLUX, and any other injType writes them as
        // MASS_FRACTION.
        rec.setValue(
            injList.injType == 0 ?
            "MASS_FLUX" : "MASS_FRACTION", injs, false);

        // The ramp IDs and rates are parallel to the value list, slot for slot.
        rec.setValue("RAMP_MF", rampIDs, false);
        rec.setValue("TAU_MF", rates, false);
    }

    @SuppressWarnings("unchecked")
    private void renderSpecInj(
        int relPos, TimeBasedValue<Object> inj,
        Surface surf, Map<String, Ramp> ramps, List<? super Object> vals,
        List<UnitDouble> rates, List<String> rampIDs) {
            
        // Each slot gets its value, then either a rate or a ramp ID depending on the time
        // function.
        vals.set(relPos, inj.val);
        
        // A TanH function's value is stored unchanged as the slot's rate.
        if (inj.func instanceof TimeFunction.TanH) {
            TimeFunction.TanH tanh = (TimeFunction.TanH)inj.func;
            rates.set(relPos, tanh.val);
        }
        else if (inj.func instanceof TimeFunction.TSquared) {
            // t-squared rates are written negated
            TimeFunction.TSquared tsq = (TimeFunction.TSquared)inj.func;
            // For example, a t-squared value of 5 is written as -5 in TAU_MF.
            rates.set(relPos, tsq.val.negate());
        }
        else {
            // Custom
            Ramp dataRamp = ((TimeFunction.Custom)inj.func).val;
            // Any function that is neither TanH nor TSquared is cast to Custom. Its ramp gets an
            // ID generated from the surface name and "RAMP_MF", and that ID is used both as the
            // ramps key and as the RAMP_MF entry.
            String dataRID = RampRenderer.createID(
                d_nameMap, surf.getName(), "RAMP_MF");

            ramps.put(dataRID, dataRamp);
            rampIDs.set(relPos, dataRID);
        }
    }

    private void renderParticlInj(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, ParticleInjection part) {

        // Without an injection, or without a particle, no particle key is written, not even NPPC
        // or DT_INSERT.
        if (part == null) {
            return;
        }

        if (part.getParticle() == null) {
            return;
        }

        rec.setValue("PART_ID", part.getParticle().getName());
        rec.setValue("NPPC", Integer.valueOf(part.d_numPartsPerCell), false);

        if (part.getMassFlux() != null) {
            // A zero mass flux skips both PARTICLE_MASS_FLUX and its time function.
            if (part.getMassFlux().val.getValueNoUnit() != 0.0) {
                rec.setValue("PARTICLE_MASS_FLUX", part.getMassFlux().val, false);

                this.renderTimeFunc(
                    rec, d_nameMap, ramps, surf.getName(),
                    part.getMassFlux().func, "RAMP_PART", "TAU_PART");
            }
        }

        rec.setValue("DT_INSERT", part.d_dtInsert, false);
    }

    private void renderBacking(FDSRenderRecord rec, Backing backing) {
        // A backing of none of the three types leaves this null, and null is passed as the BACKING
        // value.
        String backingRend = null;

        if (backing instanceof Backing.AirGap) {
            // An air gap also writes the air temperature behind it as TMP_BACK.
            backingRend = "VOID";
            rec.setValue(
                "TMP_BACK",
                ((Backing.AirGap)backing).d_airTemp, false);
        }
        else if (backing instanceof Backing.Exposed) {
            backingRend = "EXPOSED";
        }
        else if (backing instanceof Backing.Insulated) {
            backingRend = "INSULATED";
        }

        rec.setValue("BACKING", backingRend, false);
    }

    private void renderHeatRelease(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, HeatRelease hrr) {

        // An HRRType writes the value as heat release per unit area (HRRPUA); any other type
        // writes it as mass loss rate per unit area (MLRPUA). Both share RAMP_Q and TAU_Q.
        String hrrPUA = hrr.d_type instanceof HeatRelease.HRRType ?
            "HRRPUA" : "MLRPUA";

        this.renderTVal(
            rec, d_nameMap, ramps, surf.getName(),
            hrr.d_type, hrrPUA, "RAMP_Q", "TAU_Q", true);

        rec.setValue("E_COEFFICIENT", hrr.d_extingCoeff, false);
    }

    private void renderTempRegulation(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, TempRegulation treg, boolean tempNonZero) {

        // In net heat flux mode only NET_HEAT_FLUX is written, skipping the front temperature,
        // ramp and emissivity.
        if (treg.isNetHeatFluxTR()) {
            rec.setValue("NET_HEAT_FLUX", treg.d_netHeatFlux, true);
            return;
        }
        
        rec.setValue("TMP_FRONT", treg.d_temperature, tempNonZero);
        rec.setValue("CONVECTIVE_HEAT_FLUX", treg.d_heatFlux, false);

        String tanH = "RAMP_T";
        String tanHRate = "TAU_T";

        // A nonzero convective heat flux makes the ramp-up use the Q keys; for example, a flux of
        // 0 keeps RAMP_T and TAU_T.
        if (treg.d_heatFlux.getValueNoUnit() != 0.0) {
            tanH = "RAMP_Q";
            tanHRate = "TAU_Q";
        }

        renderTimeFunc(
            rec, d_nameMap, ramps, surf.getName(),
            treg.d_rampup, tanH, tanHRate);

        rec.setValue("EMISSIVITY", Double.valueOf(treg.d_emissivity), false);
    }

    private void renderAirDuct(FDSRenderRecord rec, AirDuct duct) {
        if (duct == null)
            return;

        Zone[] zones = duct.d_ductPath.getZones();
        // Both ends of the duct path must be set, or neither MAX_PRESSURE nor DUCT_PATH is
        // written.
        if (zones[0] == null || zones[1] == null)
            return;

        rec.setValue("MAX_PRESSURE", duct.d_maxPressure, false);
        renderZoneConnection(rec, "DUCT_PATH", duct.d_ductPath);
    }

    private void renderZoneConnection(
        FDSRenderRecord rec, String rootKey, ZonePath path) {

        if (path == null)
            return;

        Zone[] zones = path.getZones();
        // A path missing either zone writes nothing under rootKey.
        if (zones[0] == null || zones[1] == null)
            return;

        // The pair of zone indices comes from the zone renderer and is written as one FDS array.
        Integer[] dpInts = new Integer[] {
            d_zoneRenderer.indexOf(zones[0]),
            d_zoneRenderer.indexOf(zones[1])
        };

        FDSArray dpStrs = new FDSArray(dpInts);
        rec.setValue(rootKey, dpStrs);
    }

    private void renderAirFlow(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, AirFlow airFlow, boolean vFlowNeg) {

        // Only value-based rates write a flow value key. Other rates still write the time
        // function, VEL_T, the profile and the duct.
        if (airFlow.d_rate instanceof AirFlow.ValRate) {

            // MASS_FLUX_TOTAL is the key for any value rate that is neither a normal velocity nor
            // a volume flux.
            String velType = "MASS_FLUX_TOTAL";

            if (airFlow.d_rate instanceof AirFlow.NormalVel) {
                velType = "VEL";
            }
            else if (airFlow.d_rate instanceof AirFlow.VolumeFlux) {
                velType = "VOLUME_FLUX";
            }

            AirFlow.ValRate vrate = (AirFlow.ValRate)airFlow.d_rate;
            if (vFlowNeg) {
                // blower flow is written negated
                rec.setValue(velType, vrate.val.negate(), true);
            }
            else {
                // For example, a fan's velocity of 2 is written as 2, while a blower's velocity of
                // 2 is written as -2.
                rec.setValue(velType, vrate.val, true);
            }
        }

        renderTimeFunc(
            rec, d_nameMap, ramps, surf.getName(),
            airFlow.d_rate.func, "RAMP_V", "TAU_V");

        // The tangential velocity components U and V are written together as one array.
        rec.setValue("VEL_T", new FDSArray(
            airFlow.d_rate.tanVelU, airFlow.d_rate.tanVelV),
                false);

        if (airFlow.d_profile instanceof AirFlow.TopHatProf) {
            rec.setValue("PROFILE", FDS5Const.TOP_HAT, false);
        }
        else if (airFlow.d_profile instanceof AirFlow.ParabolicProf) {
            rec.setValue("PROFILE", "PARABOLIC", false);
        }
        else if (airFlow.d_profile instanceof AirFlow.AtmosphericProf) {
            // The atmospheric profile also writes its power-law exponent as PLE and its origin as
            // Z0.
            rec.setValue("PROFILE", "ATMOSPHERIC", false);

            AirFlow.AtmosphericProf atm =
                (AirFlow.AtmosphericProf)airFlow.d_profile;

            rec.setValue("PLE", Double.valueOf(atm.d_exponent), false);
            rec.setValue("Z0", atm.d_origin, false);
        }

        this.renderAirDuct(rec, airFlow.d_duct);

        // Species injections on air flow are written only for blowers.
        if (vFlowNeg) {
            this.renderSpecInjs(rec, ramps, surf, airFlow.d_rate.specInj);
        }
    }

    private void renderReaction(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, Fuel.IReaction iReac) {

        // Any reaction that is not material-based is cast to ManualReac.
        if (iReac instanceof Fuel.MaterialReac) {
            return;
        }

        Fuel.ManualReac manReac = (Fuel.ManualReac)iReac;
        this.renderHeatRelease(rec, ramps, surf, manReac.d_heatRelease);
        rec.setValue("HEAT_OF_VAPORIZATION", manReac.d_heatOfVap, true);

        // Only temperature ignition writes IGNITION_TEMPERATURE; other ignition types add no key.
        if (manReac.d_ignition instanceof Fuel.ManualReac.TemperatureIgnite) {
            rec.setValue("IGNITION_TEMPERATURE", ((Fuel.ManualReac.TemperatureIgnite)
                manReac.d_ignition).d_temperature, true);
        }
    }

    private void renderSurfComp(
        FDSRenderRecord rec, Map<String, Ramp> ramps,
        Surface surf, SurfComposition comp) {
            
        rec.setValue("POROUS", Boolean.valueOf(comp.d_porous), false);
        rec.setValue("TMP_INNER", comp.d_initInnerTemp, false);
        this.renderTimeFunc(
            rec, d_nameMap, ramps, surf.getName(), comp.d_tempRamp,
            "RAMP_T", "TAU_T");

        this.renderBacking(rec, comp.d_backing);

        // Material IDs and mass fractions are indexed by layer and component, while thicknesses
        // are indexed by layer alone.
        FDSArray matIDs = new FDSArray(
            FDS5Const.SURF_LAYER_DIMENSIONS);

        FDSArray matMassFracs = new FDSArray(
            FDS5Const.SURF_LAYER_DIMENSIONS);

        FDSArray thicknesses = new FDSArray(new int[]{
            FDS5Const.SURF_LAYER_DIMENSIONS[0]});

        // pos is reused across the loops: pos[0] holds the layer and pos[1] holds the component.
        // For example, the second component of the first layer sets MATL_ID at (0,1).
        int[] pos = new int[2]; // i, j

        for (int i = 0; i < comp.d_layers.size(); ++i) {
            SurfComposition.SurfLayer layer = comp.d_layers.get(i);
            
            thicknesses.set(layer.d_thickness, new int[]{i});
            // The component counter restarts at 0 for each layer, so every layer's components
            // start in column 0.
            int j = 0; // component curr
            pos[0] = i;

            for (SurfComposition.SurfLayer.SurfComponent lcomp : layer.getComponents()) {
                pos[1] = j++;
                matMassFracs.set(Double.valueOf(lcomp.d_massFraction), pos);
                matIDs.set(lcomp.d_material.getName(), pos);
            }
        }

        rec.setValue("MATL_ID", matIDs);
        rec.setValue("MATL_MASS_FRACTION", matMassFracs, false);
        rec.setValue("THICKNESS", thicknesses);
        rec.setValue("LAYER_DIVIDE", comp.d_layerDivide, false);
    }

}
