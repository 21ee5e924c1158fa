/*
 * Turns each PART input record into a PartRecord and adds it to the container's particle list. The
 * constructor reads the units from the FdsSISystem instance once. process then walks the keys
 * present in the record: dimensioned values go through extractDouble with those units and the
 * range PartRecord gives for the field, and plain values are cast directly. Any cast, null or
 * other failure becomes an FDSRecordFormatException for the record, while a format exception
 * raised inside is rethrown unchanged. done does nothing.
 */
package eltabex.legacy_2006_2.io;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;

/**
 * Processes PART record data.
 * 
 * 
 */
public class PartProcessor extends AFDSRecordProcessor {
	/**
	 * The system of units used in the simulation.
	 */
	private UnitSystem d_unitSystem;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_densityUnit;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_tempUnit;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_specHeatUnit;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_specEnergyUnit;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_diameterUnit;

	/**
	 * Used for unit conversions.
	 */
	private Unit d_timeUnit;

	/**
	 * The units are fetched once here and reused for every record, so each dimensioned value is
	 * extracted and read back in the same unit it is then stored with.
	 */
	public PartProcessor(FDSParsingInfo info) {
		super(info);

		// get the units in use (for conversions)
		d_unitSystem = FdsSISystem.getInstance();
		d_densityUnit = d_unitSystem.getDensityUnit();
		d_tempUnit = d_unitSystem.getTempUnit();
		d_specHeatUnit = d_unitSystem.getSpecHeatUnit();
		d_specEnergyUnit = d_unitSystem.getSpecEnergyUnit();
		d_diameterUnit = d_unitSystem.getDiameterUnit();
		d_timeUnit = d_unitSystem.getTimeUnit();
	}

	/**
	 * Returns the FDS input type parsed. This method must be implemented.
	 */
	@Override
	public String getFDSTypeParsed() {
		return "PART";
	}

	@Override
	public boolean process(FDSInputRecord record)
			throws FDSRecordFormatException {
		boolean error = false;
		FDSRecordFormatException exc = null;

		try {
			// A record with no type throws a plain Exception, which the last catch turns into a
			// format error for the record instead of treating it as another processor's record.
			if (record.getType() == null)
				throw new Exception();

			if (!("PART".equals(record.getType()))) {
				// Records of other types are declined without error, so the caller can offer them
				// to another processor.
				return false;
			}

			// get the id
			String id = (String) record.getValue("ID");
			// A missing or blank ID falls back to "Particle", and that default is not checked
			// against the existing particle list here.
			if (id == null || id.equals("")) {
				id = "Particle";
			} else {
				// if there already exists a particle with that communication
				// name
                if (getContainer().getPartList().contains(id)) {
                	// A repeated ID is reported with its own message; the FDSRecordFormatException
                	// catch below keeps it and rethrows it unchanged.
                	throw new FDSRecordFormatException(record, 
                			"Several particles in the model have the same id, " + 
                			"\"" + id + ".\" " + 
                			"Each particle in a model must have a unique id."); 
                }
			}

            PartRecord part = new PartRecord(id);
			Double d;

			// Only keys actually present in the record are visited, so fields not given keep
			// whatever PartRecord starts with, and keys not matched below are ignored.
			String[] v = record.getKeys();


			for (int i = 0; i < v.length; ++i) {
				if (v[i].equals("DENSITY")) {
					// extractDouble has no default here (null), and getValue reads the result back
					// in the density unit; for example, a DENSITY of 1000 is stored as 1000 in
					// that unit.
					part.setDensity(record.extractDouble("DENSITY",
							d_densityUnit, null, (UnitDoubleValueRange) PartRecord
                                    .getValueRange("DENSITY")).getValue(
							d_densityUnit), d_densityUnit);
				} else if (v[i].equals("VAPORIZATION_TEMPERATURE")) {
                    // The raw value is cast straight to Double without range checking; a value of
                    // another type throws ClassCastException and ends as a generic format error.
                    part
                            .setVapTemp(
                                    (Double) record
                                            .getValue("VAPORIZATION_TEMPERATURE"),
                                    d_tempUnit);
				} else if (v[i].equals("MELTING_TEMPERATURE")) {
                    part
                            .setMeltTemp(
                                    (Double) record
                                            .getValue("MELTING_TEMPERATURE"),
                                    d_tempUnit);
				} else if (v[i].equals("SPECIFIC_HEAT")) {
					part.setSpecificHeat(record.extractDouble(
							"SPECIFIC_HEAT", d_specHeatUnit, null,
							(UnitDoubleValueRange) PartRecord
                                    .getValueRange("SPECIFIC_HEAT")).getValue(
							d_specHeatUnit), d_specHeatUnit);
				} else if (v[i].equals("HEAT_OF_VAPORIZATION")) {
					part.setHeatVap(record.extractDouble(
							"HEAT_OF_VAPORIZATION", d_specEnergyUnit, null,
							(UnitDoubleValueRange) PartRecord
                                    .getValueRange("HEAT_OF_VAPORIZATION"))
							.getValue(d_specEnergyUnit), d_specEnergyUnit);
				} else if (v[i].equals("DIAMETER")) {
					part.setDiameter(record.extractDouble("DIAMETER",
							d_diameterUnit, null, (UnitDoubleValueRange) PartRecord
                                    .getValueRange("DIAMETER")).getValue(
							d_diameterUnit), d_diameterUnit);
				} else if (v[i].equals("GAMMA_D")) {
                    // GAMMA_D is taken as a plain Double with no unit.
                    part.setGamma((Double) record.getValue("GAMMA_D"));
				} else if (v[i].equals("MASSLESS")) {
                    part.setMassless((Boolean) record.getValue("MASSLESS"));
				} else if (v[i].equals("STATIC")) {
                    part.setStatic((Boolean) record.getValue("STATIC"));
				} else if (v[i].equals("FUEL")) {
                    part.setFuel((Boolean) record.getValue("FUEL"));
				} else if (v[i].equals("HEAT_OF_COMBUSTION")) {
					part.setHeatCombust(record.extractDouble(
							"HEAT_OF_COMBUSTION", d_specEnergyUnit, null,
							(UnitDoubleValueRange) PartRecord
                                    .getValueRange("HEAT_OF_COMBUSTION"))
							.getValue(d_specEnergyUnit), d_specEnergyUnit);
				} else if (v[i].equals("WATER")) {
                    part.setWater((Boolean) record.getValue("WATER"));
				} else if (v[i].equals("SAMPLING_FACTOR")) {
					d = (Double) record.getValue("SAMPLING_FACTOR");
                    // The factor is read as a Double and truncated by intValue, so 2.7 becomes 2.
                    part.setSample(d.intValue());
				} else if (v[i].equals("QUANTITY")) {
					String propName = (String) record.getValue("QUANTITY");

					// A null QUANTITY value throws NullPointerException here, which is reported as
					// a generic format error.
					if (!propName.equals("none")) {
                        part.setQuantity(propName);
					} else {
                        part.setQuantity("none");
					}
				} else if (v[i].equals("NUMBER_INITIAL_DROPLETS")) {
                    // extractInt gets 0 as its default value and the range PartRecord gives for
                    // this field.
                    part
                            .setInitDrop(record.extractInt("NUMBER_INITIAL_DROPLETS",
                                    0, (IntValueRange) PartRecord
                                            .getValueRange("NUMBER_INITIAL_DROPLETS")));
				} else if (v[i].equals("MASS_PER_VOLUME")) {
                    part.setMassVol(record.extractDouble("MASS_PER_VOLUME",
                            d_densityUnit, null, (UnitDoubleValueRange) PartRecord
                                    .getValueRange("MASS_PER_VOLUME"))
                            .getValue(d_densityUnit), d_densityUnit);
				} else if (v[i].equals("DROPLETS_PER_SECOND")) {
                    // Read the same way as NUMBER_INITIAL_DROPLETS, with 0 as the default and this
                    // field's own range.
                    part
                            .setDropSec(record.extractInt("DROPLETS_PER_SECOND", 0,
                                    (IntValueRange) PartRecord
                                            .getValueRange("DROPLETS_PER_SECOND")));
				} else if (v[i].equals("AGE")) {
					part.setAge(record.extractDouble("AGE", d_timeUnit, null,
							(UnitDoubleValueRange) PartRecord
                                    .getValueRange("AGE")).getValue(d_timeUnit),
							d_timeUnit);
                }
				else if (v[i].equals("INITIAL_TEMPERATURE")) {
					Double initTemp = (Double) record
							.getValue("INITIAL_TEMPERATURE");

					// A given temperature is stored and the FDS-default flag is cleared; a key
					// with a null value sets that flag instead.
					if (initTemp != null) {
						part.setInitTemp(initTemp.doubleValue(),
								d_tempUnit);
                        part.setInitTempFDS(false);
					} else {
                        part.setInitTempFDS(true);
					}
				}
			}
			
			// The particle is added only after every key has been read, so a record that fails
			// partway adds nothing to the list.
			getContainer().getPartList().taskAdd(part).run();
			flagPyroTypeAffected(PartRecord.class);
		} catch (NullPointerException npe) {
			error = true;
		} catch (ClassCastException cce) {
			error = true;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			error = true;
		} catch (FDSRecordFormatException fe) {
			error = true;
			exc = fe;
		} catch (Exception e) {
			error = true;
		}

		// A format exception caught above is rethrown as is to keep its message; every other
		// failure gets a generic exception for the record.
		if (error) {
			if (exc != null)
				throw exc;

			throw new FDSRecordFormatException(record);
		}

		return true;
	}

	/**
	 * Signals that all records in the simulation have been processd. This
	 * method allows a record processor to make some post-processing changes to
	 * all the parsed information.
	 *
	 */
	@Override
	public void done() {
	}

}
