/*
 * Copies one MISC record into the container's single shared MiscRecord and reports whether the
 * record held any field it does not handle. Each extract call gets the MiscRecord's current value
 * as its fallback, and some also get a value range from PyroMod.MiscRecord. Names in REACTION and
 * SURF_DEFAULT are looked up as known resources first, and a missing one becomes a format error
 * that names it. Once the settings are applied, supported keys are removed from the record, and
 * false is returned if other keys are left. Cast and null failures become a generic
 * FDSRecordFormatException, while specific format errors are rethrown as they are.
 */
package eltabex.legacy_2006_2.io;

import java.util.HashSet;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**Class to be used for parsing FDS MISC records.*/
public class MiscProcessor extends AFDSRecordProcessor
    {
    /**Set of fields that are supported for import, as Strings. The ones
    on this list get removed from the FDSInputRecord objects on which process
    is called; once all the ones we can handle are removed, if there's something
    left over, we let the user know (through the return value of process()).*/
    private static final HashSet<String> d_supportedFields = new HashSet<String>(new VectorFromArray(
        new String[]
            {
            "DATABASE", "DATABASE_DIRECTORY", "RESTART",
            "DTCORE",
            "REACTION",
            "AUTOMATIC_Z", "SUPPRESSION", "DT0DZ", "TMPA", "PINF", "TMPO",
            "U0", "V0", "W0", "NFRAMES",
            "CHARACTERISTIC_VELOCITY", "GAUGE_TEMPERATURE",
            "POROUS_FLOOR",
            "DTSPAR", "DTSAM_PART", "DTPAR", "NPPS", "MAXIMUM_DROPLETS",
            "DNS", "ISOTHERMAL", "INCOMPRESSIBLE", "RADIATION",
            "CSMAG", "SC", "PR", "SMOKE3D", "BAROCLINIC",
            "GVEC",
            "SURF_DEFAULT" ,
            // Accepted but otherwise ignored:
            "RENDER_FILE"
            }));

    /**Default constructor; merely passes parsingInfo to next higher constructor.*/
    public MiscProcessor(FDSParsingInfo parsingInfo)
        {
        super(parsingInfo);
        }

    /**Abstract method from parent that tells the .fds type that this class is designed to parse.*/
    public String getFDSTypeParsed()
        {return "MISC";}

    /**Called to parse one record away.*/
    public boolean process(FDSInputRecord rec) throws FDSRecordFormatException
        {
        // Easy part:
        if ("MISC".equals(rec.getType()) == false)
            return false;
        
        // Hard part: parse all of the bits:
        int                    uncaughtExceptionOccurred = 0;
        // Holds a specific format error, such as a missing reaction, so it can be rethrown in
        // place of the generic one.
        FDSRecordFormatException    miscExcpct = null;

        try
            {
            // The MiscRecord is shared by the whole container, so later MISC records update the
            // values that earlier ones left in place.
            PyroMod.MiscRecord miscRec = this.getContainer().getMiscManager().getMiscRecord();

            String reactionName = (String)rec.getValue("REACTION");
            // With no REACTION key the reaction is left unchanged; a name that cannot be resolved
            // is a format error, not something silently ignored.
            if (reactionName != null)
                {
                Reaction reac = this.getResource(reactionName, Reaction.class);
                if (reac == null)
                    throw new FDSRecordFormatException(rec,
                       "The specified reaction, \"" + reactionName + ",\" does not exist.");
                else miscRec.taskSetReaction(reactionName).run();
                }

            String matName = (String)(rec.getValue("SURF_DEFAULT"));
            // SURF_DEFAULT goes into the parsing info rather than the MiscRecord, and the name
            // must already resolve to a known Material.
            if (matName != null)
                {
                Material matWItsName = this.getResource(matName,
                                                    Material.class);
                if (matWItsName == null)
                    throw new FDSRecordFormatException(rec,
                       "The specified default surface, \"" + matName + ",\" does not exist.");
                this.getParsingInfo().setDefaultMaterial(matWItsName);
                }
            
            // Set units:
            Unit timeUnit = FdsSISystem.getInstance().getTimeUnit();
            Unit atmLapseUnit = FdsSISystem.getInstance().getAtmGradUnit();
            Unit tempUnit = FdsSISystem.getInstance().getTempUnit();
            Unit ambPresUnit = FdsSISystem.getInstance().getAmbientPressureUnit();
            Unit velUnit = FdsSISystem.getInstance().getVelocityUnit();
            Unit accUnit = FdsSISystem.getInstance().getAccelUnit();

            // RESTART's current setting is the fallback here, as the current value is for each
            // extract call below.
            boolean restartFileMentioned = rec.extractBoolean("RESTART", miscRec.getRestart());
            miscRec.setRestart(restartFileMentioned);

            // DTCORE, PINF, DTSPAR, DTSAM_PART, DTPAR and the integer fields get their ranges from
            // PyroMod.MiscRecord; the temperatures, lapse rate and velocities get a null range.
            miscRec.setDtcore(rec.extractDouble("DTCORE", timeUnit, miscRec.getDtcore(),
                                      (UnitDoubleValueRange)PyroMod.MiscRecord.getValueRange("DTCORE")));
            miscRec.setAutoMFAdjust(rec.extractBoolean("AUTOMATIC_Z", miscRec.getAutoMFAdjust()));
            miscRec.setGPFSuppress(rec.extractBoolean("SUPPRESSION", miscRec.getGPFSuppress()));
            miscRec.setAtmTempLapse(rec.extractDouble("DT0DZ", atmLapseUnit, miscRec.getAtmTempLapse(), null));
            miscRec.setAmbientTemp(rec.extractDouble("TMPA", tempUnit, miscRec.getAmbientTemp(), null));
            miscRec.setAmbientPressure(rec.extractDouble("PINF", ambPresUnit, miscRec.getAmbientPressure(),
                                        (UnitDoubleValueRange)PyroMod.MiscRecord.getValueRange("PINF")));
            miscRec.setOutsideTemp(rec.extractDouble("TMPO", tempUnit, miscRec.getOutsideTemp(), null));
            // The velocity is rebuilt only if at least one component is given, and each missing
            // component keeps its existing value, or the DEF_INIT_VEL value when none is set yet.
            // For example, V0=2.0 alone with no existing velocity gives (DEF_INIT_VEL x, 2.0,
            // DEF_INIT_VEL z).
            if ((rec.getValue("U0") != null) || (rec.getValue("V0") != null) ||
                            (rec.getValue("W0") != null))
                {
                UnitDouble u = rec.extractDouble("U0", velUnit,
                                                 ((miscRec.getInitVel() != null)
                                                   ? miscRec.getInitVel().xu()
                                                   : FDSInputRecord.DEF_INIT_VEL.xu()), null);
                UnitDouble v = rec.extractDouble("V0", velUnit,
                                                 ((miscRec.getInitVel() != null) ? miscRec.getInitVel().yu()
                                                    : FDSInputRecord.DEF_INIT_VEL.yu()), null);
                UnitDouble w = rec.extractDouble("W0", velUnit,
                                                 miscRec.getInitVel() != null ? miscRec.getInitVel().zu()
                                                    : FDSInputRecord.DEF_INIT_VEL.zu(), null);
                // All three components are read back in velUnit so the new point has a single
                // consistent unit.
                miscRec.setInitVel(new UnitPoint3D(u.getValue(velUnit), v.getValue(velUnit),
                                                   w.getValue(velUnit), velUnit));
                }
            miscRec.setNumFrames(rec.extractInt("NFRAMES", miscRec.getNumFrames(),
                                        (IntValueRange)PyroMod.MiscRecord.getValueRange("NFRAMES")));
            miscRec.setCharVel(rec.extractDouble("CHARACTERISTIC_VELOCITY", velUnit, miscRec.getCharVel(), null));
            miscRec.setGaugeTemp(rec.extractDouble("GAUGE_TEMPERATURE", tempUnit, miscRec.getGaugeTemp(), null));

            miscRec.setPorousFloor(rec.extractBoolean("POROUS_FLOOR", miscRec.getPorousFloor()));
            miscRec.setSprkDtspar(rec.extractDouble("DTSPAR", timeUnit, miscRec.getSprkDtspar(),
                                        (UnitDoubleValueRange)PyroMod.MiscRecord.getValueRange("DTSPAR")));
            miscRec.setPartDtsam(rec.extractDouble("DTSAM_PART", timeUnit, miscRec.getPartDtsam(),
                                        (UnitDoubleValueRange)PyroMod.MiscRecord.getValueRange("DTSAM_PART")));
            miscRec.setPartDtpar(rec.extractDouble("DTPAR", timeUnit, miscRec.getPartDtpar(),
                                        (UnitDoubleValueRange)PyroMod.MiscRecord.getValueRange("DTPAR")));
            // NPPS is read only when present, so the -1 fallback is never stored; the integer is
            // wrapped as a UnitDouble in the time unit.
            if (rec.getValue("NPPS") != null)
                {
                int nppsInt = rec.extractInt("NPPS", -1,
                                                     (IntValueRange)PyroMod.MiscRecord.getValueRange("NPPS"));
                miscRec.setPartNpps(new UnitDouble(nppsInt, timeUnit));
                }
            miscRec.setPartMaxDrop(rec.extractInt("MAXIMUM_DROPLETS", miscRec.getPartMaxDrop(),
                                       (IntValueRange)PyroMod.MiscRecord.getValueRange("MAXIMUM_DROPLETS")));
            // CSMAG, SC and PR are unitless, so this extractDouble overload takes a plain
            // DoubleValueRange and no unit.
            miscRec.setSmag(rec.extractDouble("CSMAG", miscRec.getSmag(),
                                       (DoubleValueRange)PyroMod.MiscRecord.getValueRange("CSMAG")));
            miscRec.setSchmidt(rec.extractDouble("SC", miscRec.getSchmidt(),
                                       (DoubleValueRange)PyroMod.MiscRecord.getValueRange("SC")));
            miscRec.setPrandtl(rec.extractDouble("PR", miscRec.getPrandtl(),
                                       (DoubleValueRange)PyroMod.MiscRecord.getValueRange("PR")));

            miscRec.setIsothermal(rec.extractBoolean("ISOTHERMAL", miscRec.getIsothermal()));
            
            // Only if the ISOTHERMAL simulation is turned off do we process the RADIATION
            // field. Otherwise we keep the current setting.
            boolean radSolverOff = miscRec.getRadSolverOff();
            // RADIATION is read only when ISOTHERMAL, as just updated, is false. The stored flag
            // means solver off, so it is inverted both ways. For example, RADIATION=.FALSE.
            // returns false, which makes radSolverOff true.
            if (miscRec.getIsothermal() == false)
                radSolverOff = !rec.extractBoolean("RADIATION", !miscRec.getRadSolverOff());
            miscRec.setRadSolverOff(radSolverOff);
            miscRec.setIncompressible(rec.extractBoolean("INCOMPRESSIBLE", miscRec.getIncompressible()));
            
            // SMOKE3D uses the same double inversion: the current smoke-off flag is negated as the
            // fallback, and the result is negated back.
            miscRec.setSmokeOff(!rec.extractBoolean("SMOKE3D", !miscRec.getSmokeOff()));

            // DNS=.TRUE. selects simulation type 1.
            int simulationType = miscRec.getSimulationType();
            // A non-Boolean DNS value throws ClassCastException, which is caught and reported as a
            // generic format error.
            Boolean dnsFound = (Boolean)rec.getValue("DNS");
            // DNS=.FALSE. or an absent DNS keeps the existing simulation type; it does not reset
            // it.
            if (Boolean.TRUE.equals(dnsFound))
                simulationType = 1;
            miscRec.setSimulationType(simulationType);

            int baroclinic = miscRec.getBaroclinic();
            Boolean baroclinicFound = (Boolean)rec.getValue("BAROCLINIC");
            // As with DNS, only a true value changes the setting, to 1, and otherwise the existing
            // value stays.
            if ((baroclinicFound != null) && (baroclinicFound == Boolean.TRUE))
                baroclinic = 1;
            miscRec.setBaroclinic(baroclinic);

            // GVEC is taken as three Doubles, x, y and z, in the acceleration unit.
            Vector v = (Vector)rec.getValue("GVEC");
            if (v != null)
                miscRec.setGvec(new UnitPoint3D(((Double)v.elementAt(0)).doubleValue(),
                                         ((Double)v.elementAt(1)).doubleValue(),
                                         ((Double)v.elementAt(2)).doubleValue(),
                                         accUnit));
            // Tells the parsing info that MiscRecord data has changed.
            this.flagPyroTypeAffected(PyroMod.MiscRecord.class); // For parsing info to know when we have changed something related to the MiscRecord

            boolean allFieldsProcessed = true;
            // The keys are fetched after all parsing, so a removal here cannot hide a field from
            // the steps above.
            String[] fields = rec.getKeys(); // Supported fields are removed; if any others are present, the user is notified through the return value
            for (int f = 0; f < fields.length; f++)
                {
                // Every supported key is removed, including RENDER_FILE, which is accepted but not
                // used; any other key makes the method return false while the record is still
                // applied.
                if (d_supportedFields.contains(fields[f]))
                    rec.removeValue(fields[f]);
                else allFieldsProcessed = false;
                }
            // True means every field was recognised; false still means the settings were taken,
            // and only tells the caller that something was left over.
            return allFieldsProcessed;
            }

        catch(ClassCastException ex)
           {
           ex.printStackTrace();
           uncaughtExceptionOccurred = 1;
           }
        catch(NullPointerException ex)
           {
           ex.printStackTrace();
           uncaughtExceptionOccurred = 1;
           }
        catch(FDSRecordFormatException ex)
            {
            ex.printStackTrace();
            // Kept so the caller gets the message naming the missing reaction or surface, not a
            // generic one.
            miscExcpct = ex;
            uncaughtExceptionOccurred = 1;
            }

        if (uncaughtExceptionOccurred != 0)
            {
            // A stored specific error is preferred; cast and null failures have none, so they get
            // the generic exception built from the record.
            if (miscExcpct != null) throw miscExcpct;
            else throw new FDSRecordFormatException(rec);
            }
        return true;
        }

    /**Abstract method from parent; called when done.*/
    public void done() throws FDSRecordFormatException
        {
        }
    }
