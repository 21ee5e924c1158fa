/*
 * Turns each Material into one multi-line MATL record and then writes any ramps that its
 * temperature-dependent properties need. render builds the record in stages: thermal properties,
 * where a non-constant specific heat or conductivity is replaced by a ramp ID and its ramp is
 * collected into a map; then solid or liquid pyrolysis data; then custom properties. Per-reaction
 * values are gathered into parallel lists with one slot per reaction, and a slot is left unset
 * where the value is a default. Each rendered material is remembered by identity so wasRendered
 * can report it later.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitDouble;
import melvotra.util.IdentityHashSet;
import melvotra.util.Lists;

public class MaterialRenderer extends AFDS5Renderer {

    /**
     * Identity-based, so two equal but distinct Material objects are tracked separately; an entry
     * is added only at the end of render.
     */
    private final Set<Material> d_renderedMats;
    private final FDSNameMap    d_nameMap;
    private final PinConnectionRenderer d_pinConns;

    public MaterialRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConns) {
        d_nameMap = nameMap;
        d_renderedMats = new IdentityHashSet<>();
        d_pinConns = pinConns;
    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
        pyroTypes.add(Material.class);
    }

    /**
     * True only once render has finished for this exact instance.
     */
    public boolean wasRendered(Material mat) {
        return d_renderedMats.contains(mat);
    }

    @Override
    public boolean render(IFDSRecordRenderer renderer, IPyroObject pyro) {
        Material mat = (Material) pyro;

        FDSRenderRecord record = FDS5Const.newRenderRecord("MATL");
        record.setValue("ID", mat.getName());

        // A blank or whitespace-only note writes no FYI item.
        String fyi = mat.getFYI().trim();
        if (fyi.length() > 0)
            record.setValue("FYI", fyi);

        //Swap out the properties for temperature dependent components with
        //ramps.
        Map<String, Ramp> ramps = new HashMap<>();
        // Fills ramps as a side effect; this must run before RampRenderer.render below, which
        // writes out the collected map.
        writeThermalProps(renderer, mat, record, ramps);
        writePyrolysis(record, mat.getPyrolysis());

        renderCustomFDSProps(record, mat.getCustomFDSProps());

        // Multi-line layout is meant only for this record; the push/pop pair restores the previous
        // settings so the ramps and later records use the old layout.
        renderer.props().pushProps();

        renderer.props().setRenderMultiLine(true);

        renderer.render(record, pyro);

        renderer.props().popProps();

        // Ramps are written after the MATL record that refers to them by ID.
        RampRenderer.render(renderer, ramps, d_pinConns);

        d_renderedMats.add(mat);

        return true;
    }

    private void writeThermalProps(
        IFDSRecordRenderer renderer,
        Material mat,
        FDSRenderRecord record,
        Map<String, Ramp> ramps)
    {
        ThermalProps props = mat.getThermalProps();

        // For example, a custom specific heat puts an ID from RampRenderer.createID into
        // SPECIFIC_HEAT_RAMP and writes no SPECIFIC_HEAT.
        writeTempDepVal(mat, record, ramps, "SPECIFIC_HEAT", "SPECIFIC_HEAT_RAMP", props.d_specificHeat);
        writeTempDepVal(mat, record, ramps, "CONDUCTIVITY", "CONDUCTIVITY_RAMP", props.d_conductivity);
        record.setValue("DENSITY", props.d_density, false);
        record.setValue("ABSORPTION_COEFFICIENT", props.d_absorptionCoeff, false);
        record.setValue("EMISSIVITY", props.d_emissivity, false);
    }

    /**
     * A pyrolysis that is neither solid nor liquid, including null, adds no reaction items.
     */
    private void writePyrolysis(FDSRenderRecord record, IPyrolysis pyro) {
        if (pyro instanceof SolidPyrolysis) {
            writeSolidPyrolysis(record, (SolidPyrolysis) pyro);
        }
        else if (pyro instanceof LiquidPyrolysis) {
            writeLiquidPyrolysis(record, (LiquidPyrolysis) pyro);
        }
    }

    private void writeSolidPyrolysis(FDSRenderRecord record, SolidPyrolysis solidPyro) {
        if (solidPyro.d_heatOfCombustion != null)
            record.setValue("HEAT_OF_COMBUSTION", solidPyro.d_heatOfCombustion, false);
        // N_REACTIONS is written even when it is zero, and the lists below are then empty.
        record.setValue("N_REACTIONS", solidPyro.getReactions().size(), false);

        List<ReacByproducts> byproducts =
            new ArrayList<>(solidPyro.getReactions().size());
        List<SolidReaction.Rate> rates =
            new ArrayList<>(solidPyro.getReactions().size());

        // Each reaction is split into byproducts and rate so the two writers can emit one list per
        // item, with index i always matching reaction i.
        for (SolidReaction reac : solidPyro.getReactions()) {
            byproducts.add(reac.d_byproducts);
            rates.add(reac.d_rate);
        }

        writeReacByproducts(record, byproducts);
        writeSolidReacRates(record, rates);
    }

    private void writeLiquidPyrolysis(FDSRenderRecord record, LiquidPyrolysis liqPyro) {
        LiquidReaction reac = liqPyro.d_reaction;

        if (liqPyro.d_heatOfCombust != null)
            record.setValue("HEAT_OF_COMBUSTION", liqPyro.d_heatOfCombust, false);
        record.setValue("INITIAL_VAPOR_FLUX", liqPyro.d_iniVaporFlux, false);

        // A liquid has a single reaction, so the list writers get one-element lists.
        writeReacByproducts(
            record,
            Arrays.asList(reac.d_byproducts));

        writeLiquidReacRate(record, reac.d_rate);
    }

    private void writeReacByproducts(
        FDSRenderRecord record,
        List<ReacByproducts> byprodss)
    {
        // set(i) is called on these lists below, so each must already hold one entry per reaction.
        List<UnitDouble> heats = Lists.filled(byprodss.size(), null);
        List<Double> nuFuels = Lists.filled(byprodss.size(), null);
        List<Double> nuWaters = Lists.filled(byprodss.size(), null);
        List<Double> nuResidues = Lists.filled(byprodss.size(), null);
        List<String> residues = Lists.filled(byprodss.size(), null);

        for (int i = 0; i < byprodss.size(); ++i) {
            ReacByproducts byprods = byprodss.get(i);

            if (byprods.d_heat != null)
                heats.set(i, byprods.d_heat);
            // Yields of zero or less leave the slot unset; e.g. a reaction with nuFuel 0.0 and
            // nuResidue 0.4 fills only NU_RESIDUE and RESIDUE at its index.
            if (byprods.d_nuFuel > 0.0)
                nuFuels.set(i, byprods.d_nuFuel);
            if (byprods.d_nuWater > 0.0)
                nuWaters.set(i, byprods.d_nuWater);
            // A positive residue yield requires a residue material, whose name goes into RESIDUE
            // at the same index.
            if (byprods.d_nuResidue > 0.0) {
                nuResidues.set(i, byprods.d_nuResidue);
                assert byprods.getResidue() != null;
                residues.set(i, byprods.getResidue().getName());
            }
        }

        record.setValue("HEAT_OF_REACTION", heats, false);
        record.setValue("NU_FUEL", nuFuels, false);
        record.setValue("NU_WATER", nuWaters, false);
        record.setValue("NU_RESIDUE", nuResidues, false);
        record.setValue("RESIDUE", residues, false);
    }

    private void writeSolidReacRates(
        FDSRenderRecord record,
        List<SolidReaction.Rate> rates)
    {
        List<Double> nTs = Lists.filled(rates.size(), null);
        List<UnitDouble> thresholdTemps = Lists.filled(rates.size(), null);
        List<Double> nSs = Lists.filled(rates.size(), null);
        List<UnitDouble> as = Lists.filled(rates.size(), null);
        List<UnitDouble> es = Lists.filled(rates.size(), null);
        List<UnitDouble> refTemps = Lists.filled(rates.size(), null);
        List<UnitDouble> heatingRates = Lists.filled(rates.size(), null);
        List<UnitDouble> pyrolysisRanges = Lists.filled(rates.size(), null);

        // The field specs give the element initial values; a heating rate or pyrolysis range equal
        // to that value stays unset for its reaction.
        FDSRecordSpec.ListFld<UnitDouble> heatingRateFld =
            (FDSRecordSpec.ListFld) record.getSpec().fields.get("HEATING_RATE");

        FDSRecordSpec.ListFld<UnitDouble> pyrolysisRangeFld =
            (FDSRecordSpec.ListFld) record.getSpec().fields.get("PYROLYSIS_RANGE");

        for (int i = 0; i < rates.size(); ++i) {
            SolidReaction.Rate rate = rates.get(i);

            // An N_T of 0 counts as the default, so neither N_T nor THRESHOLD_TEMPERATURE is
            // written for that reaction.
            if (rate.d_tempExponent != 0.0) {
                nTs.set(i, rate.d_tempExponent);
                thresholdTemps.set(i, rate.d_thresholdTemp);
            }

            // N_S is written only when it differs from 1.0.
            if (rate.d_massFracExponent != 1.0) {
                nSs.set(i, rate.d_massFracExponent);
            }

            // Each reaction uses either the A/E form or the reference-temperature form, and the
            // other group stays unset; e.g. reaction 0 with AESpec and reaction 1 with RefSpec
            // give A=[a0, unset] and REFERENCE_TEMPERATURE=[unset, t1].
            if (rate.d_spec instanceof SolidReaction.Rate.AESpec) {
                SolidReaction.Rate.AESpec s = (SolidReaction.Rate.AESpec) rate.d_spec;

                as.set(i, s.d_a);
                es.set(i, s.d_e);
            }
            else {
                assert rate.d_spec instanceof SolidReaction.Rate.RefSpec;
                SolidReaction.Rate.RefSpec s = (SolidReaction.Rate.RefSpec) rate.d_spec;

                refTemps.set(i, s.d_refTemp);
                if (!s.d_heatingRate.equals(heatingRateFld.elementChecker.initialValue))
                    heatingRates.set(i, s.d_heatingRate);
                if (!s.d_pyrolysisRange.equals(pyrolysisRangeFld.elementChecker.initialValue))
                    pyrolysisRanges.set(i, s.d_pyrolysisRange);
            }
        }

        record.setValue("N_T", nTs, false);
        record.setValue("THRESHOLD_TEMPERATURE", thresholdTemps, false);
        record.setValue("N_S", nSs, false);
        record.setValue("A", as, false);
        record.setValue("E", es, false);
        record.setValue("REFERENCE_TEMPERATURE", refTemps, false);
        record.setValue("HEATING_RATE", heatingRates, false);
        record.setValue("PYROLYSIS_RANGE", pyrolysisRanges, false);
    }

    private void writeLiquidReacRate(FDSRenderRecord record, LiquidReaction.Rate rate) {
        record.setValue("BOILING_TEMPERATURE", rate.d_boilingTemp, true);
    }

    private void writeTempDepVal(
        Material mat,
        FDSRenderRecord record,
        Map<String, Ramp> ramps,
        String constItemName,
        String rampItemName,
        IHeatBasedValue val)
    {
        // A Constant is written directly under constItemName; any other value must be Custom,
        // whose ramp is stored in the map under a generated ID that the record refers to.
        if (val instanceof IHeatBasedValue.Constant)
            record.setValue(constItemName, ((IHeatBasedValue.Constant) val).value, false);
        else {
            assert val instanceof IHeatBasedValue.Custom;
            // The ID is derived from the name map, the material name and the ramp item name.
            String rampID = RampRenderer.createID(d_nameMap, mat.getName(), rampItemName);
            ramps.put(
                rampID,
                ((IHeatBasedValue.Custom) val).value);
            record.setValue(rampItemName, rampID, false);
        }
    }
}
