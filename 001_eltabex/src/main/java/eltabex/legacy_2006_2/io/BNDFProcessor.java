package eltabex.legacy_2006_2.io;

import java.util.TreeSet;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.BNDFRecord;
import eltabex.legacy_2006_2.domain.SolidPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.SolidPhaseQuantity;
import eltabex.legacy_2006_2.domain.SolidPhaseQuantityParam;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
 * Imports BNDF records into the container. All boundary records share a single DTSam, the least
 * one seen in the source models or the input.
 */
public class BNDFProcessor extends AFDSRecordProcessor
{
	/**
	 * A TreeSet keeps the values ordered, so first() is the least. Equal values are stored only
	 * once.
	 */
	private TreeSet<UnitDouble> d_sortedDTSams;

	public BNDFProcessor(FDSParsingInfo parsingInfo)
	{
		super(parsingInfo);
		d_sortedDTSams = new TreeSet<UnitDouble> ();
		// Build a sorted set of the DTSams for the BNDF (boundary file) records
		// of the source containers.  The least DTSam will be taken as the one
		// that is used.
		for (PyroMod pyroMod : getSourceContainers())
		{
			BNDFList list = pyroMod.getBNDFList();
			for (BNDFRecord record : list)
			{
				if (record.getDTSam() != null)
				{
					d_sortedDTSams.add(record.getDTSam());
				}
			}
		}
	}

	/**
	 * @see FDSRecordProcessor#getFDSTypeParsed()
	 */
	public String getFDSTypeParsed()
	{
		return "BNDF";
	}

	/**
	 * @see FDSRecordProcessor#process(FDSInputRecord)
	 */
	public boolean process(FDSInputRecord inputRecord)
		throws FDSRecordFormatException
	{
		boolean processedWithErrors = false;
		FDSRecordFormatException caughtException = null;

		// Records of any other type are declined with false, so another processor can handle them.
		if ("BNDF".equals(inputRecord.getType()) == false)
		{
			return false;
		}

		try
		{
			// Get units
			FdsSISystem units = FdsSISystem.getInstance();

			// Get the DTSAM if there is one and store it for coordinating with
			// other potential slice and boundary files.
			UnitDouble DTSAMValue =
				inputRecord.extractDouble(
					"DTSAM",
					units.getTimeUnit(),
					null,
					(UnitDoubleValueRange)BNDFRecord.getValueRange("DTSAM"));
			if (DTSAMValue != null)
			{
				d_sortedDTSams.add(DTSAMValue);
			}

			// Get the quantity
			Object objectValue = inputRecord.getValue("QUANTITY");
			// If no quantity is specified, throw an exception; we will not try
			// to handle default quantities.
			if (objectValue == null)
			{
				// The record is rejected before anything is added, so a failed record leaves the
				// BNDF list unchanged.
				throw new FDSRecordFormatException(
					inputRecord,
					"The BNDF record requires that a quantity be specified.");
			}
			// Make sure the quantity is a String.
			if (objectValue instanceof String == false)
			{
				throw new FDSRecordFormatException(
					inputRecord,
					"QUANTITY must be a String.");
			}

			String quantity = (String)objectValue;
			SolidPhaseQuantitiesList quantitiesList = new SolidPhaseQuantitiesList();

			// If the quantity was not in the list, throw an exception
			if (quantitiesList.contains(quantity) == false
				|| quantity.equals(
					SolidPhaseQuantitiesList.INSIDE_WALL_TEMPERATURE
						.getName()))
			{
				throw new FDSRecordFormatException(
					inputRecord,
					quantity + " is not a valid BNDF quantity.");
			}
			else
			{
				BNDFRecord bndfRecord = new BNDFRecord(null, quantity);
				// We have a quantity, now set any extra parameters that may be
				// specified.
				SolidPhaseQuantity[] quantities =
					quantitiesList.getAllQuantities();
				for (int i = 0; i < quantities.length; i++)
				{
					if (quantity.equals(quantities[i].getName()))
					{
						// Each parameter given in the input record must be
						// a real number; it is stored with the parameter's
						// unit type.

						SolidPhaseQuantityParam[] params =
							quantities[i].getParams();
						for (int j = 0; j < params.length; j++)
						{
							// Only the parameters declared for the matched quantity are read. Any
							// other keys in the record are ignored here.
							objectValue = inputRecord.getValue(params[j].getName()); 
							if (objectValue != null)
							{
								// Make sure that the parsed value is a Double.
								if (objectValue instanceof Double == false)
								{
									throw new FDSRecordFormatException(
										inputRecord,
										params[j].getName()
											+ " must a Real number.");
								}
								else
								{
									Double realValue = (Double)objectValue;
									// Set the extra parameter using our
									// assumed unit type.
									bndfRecord.setExtraParam(
										params[j].getName(),
										new UnitDouble(
											realValue.doubleValue(),
											units.getUnit(
												params[j].getUnitType())),
										params[j].getUnitType());
								}
							}
						}
						// Quantity names are matched once, so the scan stops at the first match.
						break;
					}
				}

				// If anything passed-through, then use this record as our own.
				getContainer().getBNDFList().taskAdd(bndfRecord).run();
				// Have the BNDF record output to FDS.
				getContainer().getBNDFList().setOutputEnabled(true);
				// Flag that new BNDF records were added.
				flagPyroTypeAffected(BNDFRecord.class);
			}
		}
		catch (FDSRecordFormatException ex)
		{
			processedWithErrors = true;
			caughtException = ex;
		}
		catch (Exception e)
		{
			processedWithErrors = true;
		}

		if (processedWithErrors)
		{
			if (caughtException != null)
			{
				throw caughtException;
			}
			else
			{
				throw new FDSRecordFormatException(
					inputRecord,
					"An unknown error occured.");
			}
		}

		return true;
	}

	/**
	 * Copy the characteristic velocity and gauge temperature into the
	 * matching BNDF records and store the shortest time step value.
	 */
	public void done()
	{
		BNDFList bndfList = getContainer().getBNDFList();
		BNDFRecord bndf =
			bndfList.get(
				SolidPhaseQuantitiesList.PRESSURE_COEFFICIENT.getName());
		if (bndf != null)
		{
			bndf.setExtraParam(
				"CHARACTERISTIC_VELOCITY",
				getContainer().getMiscManager().getMiscRecord().getCharVel(),
				8);
		}

		bndf =
			bndfList.get(SolidPhaseQuantitiesList.GAUGE_HEAT_FLUX.getName());
		if (bndf != null)
		{
			bndf.setExtraParam(
				"GAUGE_TEMPERATURE",
				getContainer().getMiscManager().getMiscRecord().getGaugeTemp(),
				1);
		}

		if (d_sortedDTSams.size() > 0)
		{
			UnitDouble lowestDTSam;
			lowestDTSam = d_sortedDTSams.first();
			// The least DTSam overrides the value of every record, including those that gave their
			// own.
			for (BNDFRecord DTSam : bndfList)
			{
				DTSam.setDTSam(lowestDTSam);
			}
		}
	}

}
