/*
 * Holds the state that the FDS 5 record parsers fill in and read back during one parse: ramp
 * points by ramp ID, table rows by table ID, multipliers by ID, and a MeasurementMap built from
 * the measurement model. Ramp points are gathered one at a time with addRampValue and turned into
 * Ramp objects on request by getRamp. Ramps driven by a DEVC are queued so that finishRamps can
 * later connect each one to that device's output pin through the PinConnParser. finishRamps
 * therefore has to run after the getRamp calls that queue ramps and after the device outputs have
 * been registered with the pin-connection parser.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;

public class FDS5ParsingInfo
    extends
        FDSParsingInfo
{
    //ID -> RampInfo
    private final Map<String, RampInfo> d_rampValMap = new HashMap<String, RampInfo>();
    
    //ID -> rows
    private final Map<String, List<List<Double>>> d_tableValMap = new HashMap<String, List<List<Double>>>();

    //ID -> Multiplier
    private final Map<String, Multiplier> d_multMap = new HashMap<String, Multiplier>();
    
    /**
     * Built once in the constructor from the measurement model's measurements.
     */
    private final MeasurementMap d_measurementMap;
    
    /**
     * Ramps returned by getRamp with _finish set whose RampInfo names a DEVC; finishRamps reads
     * this list.
     */
    private final List<Pair<Ramp, RampInfo>> d_rampsToFinish;
    
    public FDS5ParsingInfo(
        String  _fileName,
        PyroMod _modToPopulate,
        PyroMod _measureMod)
    {
        super(_fileName, _modToPopulate, _measureMod);
        d_measurementMap = new MeasurementMap(_measureMod.getMeasurements());
        d_rampsToFinish = new ArrayList<Pair<Ramp, RampInfo>>();
    }
    
    public MeasurementMap   getMeasurementMap()
    {
        return d_measurementMap;
    }
    
    /**
     * A multiplier whose ID is already present replaces the earlier one.
     */
    public void addMultipler(Multiplier _val)
    {
        d_multMap.put(_val.getID(), _val);
    }
    
    public Multiplier   getMultiplier(String _id)
    {
        return d_multMap.get(_id);
    }
    
    /**
     * Appends one (T, F) point to the ramp with that ID, creating its RampInfo on the first call.
     * Points keep call order and are never sorted or deduplicated.
     */
    public void addRampValue(
        FDSParseRecord  _rec, 
        String          _id, 
        double          _t, 
        double          _f,
        String          _devcID)
    {
        RampInfo info = d_rampValMap.get(_id);
        if(info == null)
        {
            info = new RampInfo(_rec);
            d_rampValMap.put(_id, info);
        }
        info.entries.add(new double[]{_t, _f});

        if(_devcID != null)
        {
            // Only the first DEVC ID seen for a ramp is kept, and info.rec is switched to that
            // record so later errors and warnings point at it. Later DEVC IDs for the same ramp
            // are ignored.
            if(info.devcID == null)
            {
                info.rec = _rec;
                info.devcID = _devcID;
            }
        }
    }
    
    /**
     * Returns the ramp with id, {@code _id}. If a ramp cannot be returned
     * {@code null} is returned.
     * 
     * @param _id               The id of the ramp
     * @param _input            The type of the ramp. 
     * @param _outputUnitType   The unit type of the output data. Used to 
     *                          interpret the proper units for the output data
     *                          column of the ramp.
     * @param _finish           Indicates to add this ramp to the to-be-finished
     *                          list if there is an unfinished DEVC assigned to
     *                          the ramp.
     * @param _addMissingZero   Adds T=0,F=0 if needed and no DEVC drives the
     *                          ramp.
     * @return                  The created ramp or null.
     */
    public Ramp getRamp(
        String      _id, 
        IRampInput  _input,
        int         _outputUnitType,
        boolean     _finish,
        boolean     _addMissingZero)
    {
        RampInfo info = d_rampValMap.get(_id);
        if(info == null)
        {
            return null;
        }
        
        // The T column takes its unit from the input's unit type and the F column from
        // _outputUnitType.
        Unit inputUnit = SIUS.unit(_input.getUnitType());
        Unit outputUnit = SIUS.unit(_outputUnitType);
        List<Ramp.Entry> entries = new ArrayList<Ramp.Entry>(
            info.entries.size());
        
        boolean hasT0F0 = false;
        for(double[] arr : info.entries)
        {
            Ramp.Entry entry = new Ramp.Entry(
                new UnitDouble(arr[0], inputUnit), 
                new UnitDouble(arr[1], outputUnit));
            // Only T is tested, so a point such as (0, 5) also counts as the T=0 entry.
            if(arr[0] == 0)
            {
                hasT0F0 = true;
            }
            entries.add(entry);
        }
        
        if(_addMissingZero)
        {
            // The zero point is skipped when a DEVC drives the ramp. Otherwise it is inserted
            // first: points (10, 1), (20, 2) become (0, 0), (10, 1), (20, 2), and a warning is
            // raised against the ramp's record.
            if(!hasT0F0 && info.devcID == null)
            {
                entries.add(0, new Ramp.Entry(
                    new UnitDouble(0, inputUnit),
                    new UnitDouble(0, outputUnit)));
                
                addWarning(
                    info.rec,
                    String.format(
                        Intl.__("Ramp %s should contain a T=0 entry."),
                        _id),
                    Intl.__("Adding T=0,F=0."));
            }
        }
        
        Ramp rval = new Ramp(entries, _input, _outputUnitType);
        // Each call with _finish queues a new Ramp, so asking for the same DEVC-driven ramp twice
        // queues two separate objects, and each gets its input set.
        if(_finish)
        {
            if(info.devcID != null)
            {
                d_rampsToFinish.add(new Pair<Ramp, RampInfo>(rval, info));
            }
        }
        return rval;
    }
    
    public void finishRamps(PinConnParser rampInputLocator)
        throws FDSRecordFormatException
    {
        for(Pair<Ramp, RampInfo> pair : d_rampsToFinish)
        {
            Ramp ramp = pair.v1;
            RampInfo info = pair.v2;
            

            assert info.devcID != null;
            // Fails when the pin-connection parser has no output registered under the DEVC ID.
            if(!rampInputLocator.outputNameExists(info.devcID))
            {
                throw new FDSRecordFormatException(
                    info.rec, 
                    String.format(
                        Intl.__("Could not find DEVC: %s"),
                        info.devcID));
            }
            
            IDoubleOutPin devcPin = null;
            // Uses the first double-valued pin among those registered for the device. If there is
            // none, the DEVC cannot drive a ramp and an error is thrown.
            for(IOutPin pin : rampInputLocator.getPins(info.devcID))
            {
                if(pin instanceof IDoubleOutPin)
                {
                    devcPin = (IDoubleOutPin)pin;
                    break;
                }
            }
            
            if(devcPin == null)
            {
                throw new FDSRecordFormatException(
                    info.rec,
                    String.format(
                        Intl.__(
                            "Cannot use DEVC, %s, as an input to a RAMP."), 
                        info.devcID));
            }
            else
            {
                SignalInput rampInput = new SignalInput(devcPin);
                // taskSetInput returns a task, which is run here straight away.
                ramp.taskSetInput(rampInput).run();
            }
        }
    }
    
    /**
     * Rows are appended in call order. getTable returns this same list, or null for an ID that
     * never received a row.
     */
    public void addTableRow(String _id, List<Double> _row)
    {
        List<List<Double>> table = d_tableValMap.get(_id);
        if(table == null)
        {
            table = new ArrayList<List<Double>>();
            d_tableValMap.put(_id, table);
        }
        table.add(_row);
    }
    
    public List<List<Double>>   getTable(String _id)
    {
        return d_tableValMap.get(_id);
    }
    
    /**
     * Per-ramp accumulator: the record used for error reports, the raw (T, F) pairs in arrival
     * order, and the driving DEVC ID.
     */
    private static class RampInfo
    {
        public FDSParseRecord   rec;
        public List<double[]>   entries;
        public String           devcID; //The ID of the DEVC that is driving the ramp. null if none. 
        
        public RampInfo(
            FDSParseRecord  _rec)
        {
            rec = _rec;
            entries = new ArrayList<double[]>();
            devcID = null;
        }
    }
}
