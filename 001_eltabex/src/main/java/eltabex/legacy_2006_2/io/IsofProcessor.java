package eltabex.legacy_2006_2.io;

import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.IsofRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**Sub-class of AFDSRecordProcessor to be used for parsing FDS ISOF records (which must contain only the 
QUANTITY, VALUE, and DTSAM variables defined, if they are present at all).*/
public class IsofProcessor extends AFDSRecordProcessor
    {
    /**Default constructor; merely passes parsingInfo to next higher constructor.*/
    public IsofProcessor(FDSParsingInfo parsingInfo)
        {
        super(parsingInfo);
        }

    /**Abstract method from parent that tells the .fds type that this class is designed to parse.*/
    public String getFDSTypeParsed()
        {return "ISOF";}

    /**Called to parse one record away.*/
    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException
        {
        int                    uncaughtExceptionOccurred;
	    FDSRecordFormatException isofException = null;
        
        uncaughtExceptionOccurred = 0;

        try
            {
            // The checked Exception is caught below and turned into a generic
            // FDSRecordFormatException for this record.
            if (rec.getType() == null) throw new Exception(); // Reported as a formatting error
            if ("ISOF".equals(rec.getType()) == false) return false; // Processor cannot process this type
            
            // A missing QUANTITY makes quanNameStr null, and the equals call then throws
            // NullPointerException, which is reported as a format error.
            String                 quanNameStr = (String)rec.getValue("QUANTITY");
            UnitDouble             dtsam = null;
            boolean                hasAtLeastOneValue;
            Unit                   quanUnit;
	        Vector                 valsV = new Vector();
            
            // Only these four quantities have a unit, because each VALUE is stored in the unit of
            // its quantity.
            if (quanNameStr.equals("TEMPERATURE"))
                quanUnit = FdsSISystem.getInstance().getTempUnit();
            else if (quanNameStr.equals("HRRPUV"))
                quanUnit = FdsSISystem.getInstance().getHRRPUVUnit();
            else if (quanNameStr.equals("DENSITY"))
                quanUnit = FdsSISystem.getInstance().getDensityUnit();
            else if (quanNameStr.equals("MIXTURE_FRACTION"))
                quanUnit = FdsSISystem.getInstance().getMixFracUnit();
            else
                throw new FDSRecordFormatException(rec, "Only the following gas phase quantities " +
                        "are allowed for ISOF records in FDS:\n" +
                        "DENSITY\nTEMPERATURE\nHRRPUV\nMIXTURE_FRACTION");

            Vector valueKeysV = new Vector();
            String[] fields = rec.getKeys();
            for (int f = 0, len = fields.length; f < len; f++)
                {
                // Values are matched by the prefix "VALUE(", so any number of indexed entries such
                // as VALUE(1) and VALUE(2) are collected.
                if (fields[f].startsWith("VALUE("))
                    valueKeysV.add(fields[f]);
                if (fields[f].equals("DTSAM"))
                    {
                    // DTSAM is optional; when it is absent, dtsam stays null and the IsofRecord
                    // receives null.
                    double dtsamDb = ((Double)rec.getValue(fields[f])).doubleValue();
                    dtsam = new UnitDouble(dtsamDb, FdsSISystem.getInstance().getTimeUnit());
                    }
                }
            
            // At least one VALUE must be present, otherwise the ISOF record doesn't make sense.
            hasAtLeastOneValue = (valueKeysV.size() != 0);

            // quanNameStr is never null here, so any record without a VALUE entry fails.
            if (!hasAtLeastOneValue && quanNameStr != null) throw new Exception(); // Reported as a formatting error
            
            // Values are kept in the order that getKeys returns them.
            for (int v = 0; v < valueKeysV.size(); v++)
                {
                Double valueDb = (Double)rec.getValue(valueKeysV.elementAt(v).toString());
                valsV.add(new UnitDouble(valueDb.doubleValue(), quanUnit));
                }
	        IsofRecord isof = new IsofRecord(valsV, quanNameStr, dtsam);
            this.getContainer().getIsofList().taskAdd(isof).run();
            // Marks IsofRecord as changed so that the parsing info knows something related to
            // IsofRecords was modified.
            this.flagPyroTypeAffected(IsofRecord.class); // For parsing info to know when we have changed something related to IsofRecords
            }
        catch(NullPointerException ex) {uncaughtExceptionOccurred = 1;}
        catch(ClassCastException ex) {uncaughtExceptionOccurred = 1;}
        catch(ArrayIndexOutOfBoundsException ex) {uncaughtExceptionOccurred = 1;}
	    catch(FDSRecordFormatException ex) {isofException = ex; uncaughtExceptionOccurred = 1;}
        catch(Exception ex) {uncaughtExceptionOccurred = 1;}

        if (uncaughtExceptionOccurred != 0)
	    {
	    // A specific message, such as the list of allowed quantities, is preserved; every other
	    // failure becomes a generic format error.
	    if (isofException != null) throw isofException;
            else                       throw new FDSRecordFormatException(rec);
	    }
        return true;
        }

    /**Abstract method from parent; called when done.*/
    public void done()
        {
        }
    }
