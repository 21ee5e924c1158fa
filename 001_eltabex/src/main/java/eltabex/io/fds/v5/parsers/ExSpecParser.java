/*
 * Turns each SPEC record into an ExSpec and registers it with the container's species list and the
 * measurement map. Predefined species are built from their stored definition and take only FYI and
 * the initial mass fraction. Other species also read molecular weight, extinction coefficient,
 * absorption and the grouped DNS parameters. Every accepted species is also kept in parse order,
 * so getSpec can fetch it by position.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

public class ExSpecParser extends AFDS5Parser {
	
	private int d_specIx = 0;
	
	/**
	 * Species accepted by this parser, in the order their records were processed.
	 */
	private final List<ExSpec> d_parsedSpecs = new ArrayList<> ();
	
	/**
	 * @param parsingInfo Target parsing info
	 */
	public ExSpecParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("SPEC");
	}
	
	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
	}

	public ExSpec getSpec(int index) {
		// An index past the end gives null; a negative index still reaches get and throws.
		if (index >= d_parsedSpecs.size())
			return null;
		return d_parsedSpecs.get(index);
	}

	@Override
	public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process SPEC record: ID missing"),
					Intl.__("SPEC Record Ignored"));
			return false;
		}

		ExSpecList species = getContainer().getExSpecList();
		
		String specId = record.getString("ID");
		boolean definedSpec = ExSpecList.isPredefinedSpecies(specId);

		// A duplicate species ID is not renamed, as it is for the evacuation records; the whole
		// record is dropped.
		if (species.get(specId) != null) {
			addWarning(
					record,
					Intl.__("Unable to process SPEC record: Duplicate ID"),
					Intl.__("SPEC Record Ignored"));
			return false;
		}
		
		ExSpec spec;
		if (definedSpec) {
			spec = new ExSpec(ExSpecList.getPredefinedSpecies(specId));
		} else {
			spec = new ExSpec(specId, false);
		}

		// Standard for everyone
		spec.setFYI(record.getString("FYI", false));
		if (record.contains("MASS_FRACTION_0")) {
			spec.setMassFraction0(record.getDouble("MASS_FRACTION_0"));
		}

		// If it's a standard species, this is all the information we need
		if (definedSpec) {
			addSpec(spec);
			return true;
		}

		if (record.contains("MW")) {
			spec.setMolWt(record.getUnitDouble("MW"));
		}
		spec.setMassExtinctionCoeff(record.getUnitDouble("MASS_EXTINCTION_COEFFICIENT", true));
		
		// Leonard-Jones parameters must be given together
		if ((record.contains("SIGMALJ") || record.contains("EPSILONKLJ")) && 
				(!record.contains("SIGMALJ") || !record.contains("EPSILONKLJ"))) {
			addWarning(
					record,
					Intl.__("Incorrect specification of Leonard-Jones DNS parameters"),
					Intl.__("DNS Parameters Ignored"));
		}
		if (record.contains("SIGMALJ") &&record.contains("EPSILONKLJ")) {
			spec.setDNSLJ(
					record.getUnitDouble("SIGMALJ"),
					record.getUnitDouble("EPSILONKLJ"));
		}

		// Viscosity, conductivity and diffusivity must be given together
		if ((record.contains("VISCOSITY") || record.contains("CONDUCTIVITY") || record.contains("DIFFUSIVITY")) && 
				(!record.contains("VISCOSITY") || !record.contains("CONDUCTIVITY") || !record.contains("DIFFUSIVITY"))) {
			addWarning(
					record,
					Intl.__("Incorrect specification of DNS parameters."),
					Intl.__("DNS Parameters Ignored"));
		}
		if (record.contains("VISCOSITY") && record.contains("CONDUCTIVITY") && record.contains("DIFFUSIVITY")) {
			spec.setDNSAlt(
					record.getUnitDouble("VISCOSITY"), 
					record.getUnitDouble("CONDUCTIVITY"),
					record.getUnitDouble("DIFFUSIVITY"));
		}

		if (record.contains("ABSORBING")) {
			spec.setAbsorb(record.getBoolean("ABSORBING"));
		}
		// Put it in the manager.
		addSpec(spec);
		return true;
	}

	private void addSpec(ExSpec spec) {
		// Both return paths of process go through here, so each accepted species is listed,
		// measured, flagged and recorded for getSpec in the same way.
		getContainer().getExSpecList().taskAdd(spec).run();
		getMeasurementMap().addMeasurementsFor(spec);
		flagObjectAdded(spec);
		d_parsedSpecs.add(spec);
	}
}
