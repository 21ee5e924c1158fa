/*
 * Builds Material objects from MATL records: thermal properties, then a liquid or solid pyrolysis
 * model, then custom values. Each new material is registered with the container's material manager
 * and the measurement map. A RESIDUE name can refer to a material defined later in the file; in
 * that case getResidueMat creates a placeholder Material. When process later meets a MATL with
 * that ID, it fills in the same placeholder object, so earlier references see the full definition.
 * done must run after all records: it fails on any residue name that never resolved and on any
 * material whose residue chain loops.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.boundcond.mat.IPyrolysis;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.Pair;

/**
 * Parse MATL records into Material.
 */
public class MaterialParser extends AFDS5Parser {

    /**
     * Placeholder Material objects for residue names not yet defined, keyed by name; process
     * reuses these instances when the real MATL arrives.
     */
    private final Map<String, Material> d_matPlaceholderMap =
                                                        new HashMap<String, Material>();
    /**
     * For each placeholder name, the record that first referenced it; this is the record reported
     * if the name never resolves. Entries are not removed, so done checks each name again against
     * the parsing info.
     */
    private final Map<String, FDSParseRecord> d_placeholderRefMap =
                                                    new HashMap<String, FDSParseRecord>();
    /**
     * Each material actually added, paired with its source record, so done can check residue
     * cycles and report the right record.
     */
    private final List<Pair<Material, FDSParseRecord>> d_parsedMats = new ArrayList<Pair<Material, FDSParseRecord>>();

    public MaterialParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    @Override public void getRecordTypes(Set<String> rtn) {
        rtn.add("MATL");
    }
    @Override public void getUnsupportedFields(String recTyp, Set<String> fieldset) {}

    @Override public void done() throws FDSRecordFormatException {
        // Verify that every placeholder has a real material defined in this file

       for (Map.Entry<String, FDSParseRecord> entryObj : d_placeholderRefMap.entrySet()) {

            // The check goes through the parsing info rather than the placeholder map, because a
            // placeholder stays in the map even after its MATL record fills it in.
            if (getParsingInfo().findMaterial(entryObj.getKey()) == null) {
                // Not found, still a placeholder
                throw new FDSRecordFormatException(entryObj.getValue(),
                    String.format(Intl.__("Could not find MATL %s."),
                                                        entryObj.getKey()));
            }
        }

        // Verify all residues + current mats are not cyclical
        for (Pair<Material, FDSParseRecord> pair : d_parsedMats) {
            // This runs only after every material exists, because a cycle such as A leaving
            // residue B and B leaving residue A can only be seen once both are defined.
            if (!pair.v1.hasValidResidues()) {
                // Bad
                throw new FDSRecordFormatException(pair.v2,
                    Intl.__("Material contains a residue cycle."));
            }
        }
    }

    @Override public boolean process(final FDSParseRecord rec)
                                                throws FDSRecordFormatException {
        final String exampleMatID = (String) rec.get("ID", false);
        // Without an ID the material could neither be found as a residue nor matched to a
        // placeholder, so the record is rejected.
        if (!checkName(rec, exampleMatID)) {
            // ID required
            return false;
        }

        // Reusing a placeholder keeps identity with residue references already handed out to
        // earlier reactions.
        Material material = d_matPlaceholderMap.get(exampleMatID);

        if (material == null) {
            material = new Material(exampleMatID);
        }

        final String fyi = (String) rec.get("FYI");
        if (fyi != null) {
            material.setFYI(fyi);
        }

        // Properties are set before the existence check, so a placeholder instance is filled in
        // even when that check stops the add.
        material.setThermalProps(getThermalProps(rec));
        material.setPyrolysis(getPyrolysis(rec));
        material.setCustomFDSProps(getCustomVals(rec));

        final int existsStatus = existsStatus(rec, material, Material.class);
        // A nonzero status from the existence check ends processing here, and convertToReturn maps
        // it to this method's result; the material is then not added and not kept for the cycle
        // check.
        if (existsStatus != 0) {
            return convertToReturn(existsStatus);
        }

        // Now add it
        getContainer().getMaterialMgr().taskAdd(material).run();
        flagObjectAdded(material);
        getMeasurementMap().addMeasurementsFor(material);

        // Done
        d_parsedMats.add(new Pair<Material, FDSParseRecord>(material, rec));
        return true;
    }

    private ThermalProps getThermalProps(final FDSParseRecord rec) throws
                                                        FDSRecordFormatException {
        // Conductivity, specific heat and ramps
        final IHeatBasedValue conductivity = getRampableValue(rec, "CONDUCTIVITY",
                                "CONDUCTIVITY_RAMP", RampInputs.HEAT, 19);
        final IHeatBasedValue specHeat = getRampableValue(rec, "SPECIFIC_HEAT",
                            "SPECIFIC_HEAT_RAMP", RampInputs.HEAT, 11);
        final UnitDouble density = rec.getUnitDouble("DENSITY", true);
        final UnitDouble absorption = rec.getUnitDouble("ABSORPTION_COEFFICIENT", true);
        // Emissivity is read as a primitive double, unlike the unit-carrying density and
        // absorption values.
        final double emissivity = rec.getDouble("EMISSIVITY", true);

        return new ThermalProps(conductivity, density, specHeat,
                                                emissivity, absorption);
    }

    private IPyrolysis getPyrolysis(final FDSParseRecord rec) throws
                                                    FDSRecordFormatException {
        // Check for liquid
        final LiquidPyrolysis lp = getLiquidPyrolysis(rec);
        if (lp != null) {
            return lp;
        }
        // No, try for solid
        return getSolidPyrolysis(rec);
    }

    private LiquidPyrolysis getLiquidPyrolysis(final FDSParseRecord rec) throws
                                            FDSRecordFormatException {
        final UnitDouble temp = rec.getUnitDouble("BOILING_TEMPERATURE", false);
        if (temp == null) {
            // Probably solid, not liquid
            return null;
        }

        final Integer nReactions = rec.getInteger("N_REACTIONS", false);
        // An absent N_REACTIONS is accepted as one reaction; any explicit value other than 1, for
        // example 2, is an error.
        if (nReactions != null && nReactions.intValue() != 1) {
            throw new FDSRecordFormatException(rec,
                    Intl.__("Liquid materials must have one reaction."));
        }

        final LiquidReaction.Rate rate = new LiquidReaction.Rate(temp);

        // Exactly one set of byproducts is read, matching the single liquid reaction.
        List<ReacByproducts> byProducts = getReacByproducts(rec, 1);
        // A missing heat of reaction is replaced by a zero value with a warning rather than
        // rejecting the record.
        if (byProducts.get(0).d_heat == null) {
            // Manually add a heat of reaction
            final UnitDouble unit = SIUS.newud(0d, 46);
            addWarning(rec,
                String.format(Intl.__("Liquid materials should specify %s."),
                                "HEAT_OF_REACTION"),
                String.format(Intl.__("Assuming a %1$s of %2$s."),
                                "HEAT_OF_REACTION", Global.format(unit)));

            final ReacByproducts prods = byProducts.get(0);
            // ReacByproducts is rebuilt with the zero heat, keeping the original yields and
            // residue; only element 0 of the list is used afterwards.
            byProducts = Arrays.asList(new ReacByproducts(
                prods.d_nuFuel,
                prods.d_nuWater, prods.d_nuResidue, prods.getResidue(), unit));
        }
        final LiquidReaction r = new LiquidReaction(rate, byProducts.get(0));

        final UnitDouble heatCombust = rec.getUnitDouble("HEAT_OF_COMBUSTION", false);
        // Heat of combustion for a liquid is read without defaults (false), unlike the solid
        // branch.
        final UnitDouble vaporFlux = rec.getUnitDouble("INITIAL_VAPOR_FLUX", true);

        return new LiquidPyrolysis(heatCombust, vaporFlux, r);
    }

    private SolidPyrolysis getSolidPyrolysis(final FDSParseRecord rec) throws
                                                    FDSRecordFormatException {
        final UnitDouble heatCombust = rec.getUnitDouble("HEAT_OF_COMBUSTION", true);
        // N_REACTIONS sizes every per-reaction list read below, so all of them are indexed from 0
        // to n - 1.
        final Integer n = rec.getInteger("N_REACTIONS", true);
        final List<ReacByproducts> byproducts = getReacByproducts(rec, n);
        final List<SolidReaction.Rate> rates = getSolidRates(rec, n);

        final List<SolidReaction> reacs = new ArrayList<SolidReaction>(n);
        // Reaction i pairs the rate at index i with the byproducts at index i.
        for (int i = 0; i < n; i++) {
            reacs.add(new SolidReaction(rates.get(i),
                                                    byproducts.get(i)));
        }

        return new SolidPyrolysis(heatCombust, reacs);
    }

    private List<ReacByproducts> getReacByproducts(final FDSParseRecord rec,
                                final int n) throws FDSRecordFormatException {

        // Builds one ReacByproducts per reaction from parallel lists of length n, each read with
        // defaults applied.
        final List<ReacByproducts> SRPs = new ArrayList<ReacByproducts>(n);
        // NU_ values from 0 to 1
        final List<Double> NU_FUEL = rec.getList("NU_FUEL", n, true);
        final List<Double> NU_WATER = rec.getList("NU_WATER", n, true);
        final List<Double> NU_RESIDUE = rec.getList("NU_RESIDUE", n, true);
        final List<String> RESIDUE =  rec.getList("RESIDUE", n, true);
        final List<UnitDouble> H_REACS = rec.<UnitDouble>getList("HEAT_OF_REACTION", n, true);

        for (int i = 0; i < n; i++) {

            final double nuRes = NU_RESIDUE.get(i);
            Material resM = null;
            // A residue material is looked up only when the residue yield is positive; a zero
            // yield leaves the residue null even if RESIDUE names one.
            if (nuRes > 0) {
            // Residue material needed
                final String name = RESIDUE.get(i);
                if (name == null) {
                    throw new FDSRecordFormatException(rec,
                        String.format(Intl.__("A residue fraction was specified for " +
                        "reaction %d, but no residue material was specified."), i + 1));
                }

                resM = getResidueMat(rec, name);
            }

            // Percent fuel + water + res should add up to one
            final double total = NU_FUEL.get(i) + NU_WATER.get(i) + NU_RESIDUE.get(i);
            // An overfull yield only warns; fuel 0.5 + water 0.3 + residue 0.4 = 1.2 produces the
            // warning, and the reaction is still added.
            if (total > 1) {
                addWarning(rec, Intl.__("The total yield for a reaction must " +
                    "be less than or equal to 1."), Intl.__("None"));
            }

            SRPs.add(new ReacByproducts(NU_FUEL.get(i), NU_WATER.get(i),
                                                            nuRes, resM, H_REACS.get(i)));
        }

        return SRPs;
    }

    private List<SolidReaction.Rate> getSolidRates(final FDSParseRecord rec, final int n) throws
                                                FDSRecordFormatException {
        // Per-reaction rate inputs are read as parallel lists of length n and combined index by
        // index with the rate specifications.
        final List<Double> N_T = rec.getList("N_T", n, true);
        final List<Double> N_S = rec.getList("N_S", n, true);
        final List<UnitDouble> TH_TEMPS = rec.getList("THRESHOLD_TEMPERATURE", n, true);
        final List<SolidReaction.Rate.ISpecification> specs = getSolidRateSpecs(rec, n);

        final List<SolidReaction.Rate> rates = new ArrayList<SolidReaction.Rate>(n);
        for (int i = 0; i < n; i++) {
            rates.add(new SolidReaction.Rate(N_S.get(i), N_T.get(i), TH_TEMPS.get(i),
                                                    specs.get(i)));
        }

        return rates;
    }

    private List<SolidReaction.Rate.ISpecification> getSolidRateSpecs(
                final FDSParseRecord rec, final int n) throws FDSRecordFormatException {

        // For each reaction, a given E selects the A-and-E form; otherwise REFERENCE_TEMPERATURE
        // selects the reference form. E and REFERENCE_TEMPERATURE are read without defaults, so
        // null means the field was not given for that reaction.
        final List<SolidReaction.Rate.ISpecification> specs = new ArrayList<SolidReaction.Rate.ISpecification>(n);
        final List<UnitDouble> A = rec.getList("A", n, true);
        final List<UnitDouble> E = rec.getList("E", n, false);
        final List<UnitDouble> REFERENCE_TEMPERATURE = rec.getList("REFERENCE_TEMPERATURE", n, false);
        final List<UnitDouble> HEATING_RATE = rec.getList("HEATING_RATE", n, true);
        final List<UnitDouble> PYROLYSIS_RANGE  = rec.getList("PYROLYSIS_RANGE", n, true);

        for (int i = 0; i < n; i++) {
            final UnitDouble e = E.get(i);
            if (e != null) {
                // A & E
                specs.add(new SolidReaction.Rate.AESpec(A.get(i), e));
            }
            else {
                // Ref temp
                final UnitDouble refTemp = REFERENCE_TEMPERATURE.get(i);
                // With neither E nor a reference temperature, the reaction has no usable rate and
                // the whole record fails.
                if (refTemp == null) {
                    throw new FDSRecordFormatException(rec, String.format(
                        Intl.__("Material is missing A and E parameters for reaction %d."),
                        i+1));
                }

                // The reference form uses PYROLYSIS_RANGE and HEATING_RATE, which were read with
                // defaults applied.
                specs.add(new SolidReaction.Rate.RefSpec(refTemp, PYROLYSIS_RANGE.get(i),
                                                        HEATING_RATE.get(i)));
            }
        }

        return specs;
    }

    private Material getResidueMat(final FDSParseRecord rec, final String name) {
        // Resolution order is materials already known to the parsing info, then existing
        // placeholders, then a new placeholder.
        Material m = getParsingInfo().findMaterial(name);
        if (m == null) {
            m = d_matPlaceholderMap.get(name);
        }

        if (m == null) {
            // Not found, put a placeholder and add it to the list to
            // resolve material later
            m = new Material(name);
            // Both maps are written only when the placeholder is first created, so the first
            // referencing record is the one reported by done.
            d_matPlaceholderMap.put(name, m);

            // Record now to check later
            d_placeholderRefMap.put(name, rec);

        }

        return m;
    }

    /**
     * Gets the value from fields <code>constantName</code> and <code>rampName</code>.
     * If a ramp is specified, it will be used. Else, a constant  will be returned.
     * If neither is there, null is returned.
     * @return IHeatBasedValue. Null if neither value is specified
     * @throws FDSRecordFormatException
     */
    private IHeatBasedValue getRampableValue(final FDSParseRecord rec,
        final String constantName, final String rampName, final IRampInput type,
                                int maxRamps) throws FDSRecordFormatException {

        final IHeatBasedValue v;
        final String rampVal = rec.getString(rampName);
        if (rampVal != null) {
            // Ramp specified, find it in the parsing info
            final Ramp r = getParsingInfo().getRamp(rampVal, type, maxRamps, true, false);
            if (r == null) {
                throw new FDSRecordFormatException(rec, Intl.__("Invalid ramp specified."));
            }
            v = new IHeatBasedValue.Custom(r);
        } else {
            final UnitDouble val = rec.getUnitDouble(constantName, true);
            if (val != null) {
                v = new IHeatBasedValue.Constant(val);
            }
            else {
                v = null;
            }
        }

        return v;
    }

}
