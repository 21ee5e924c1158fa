/*
 * Specializes the generic FDS parser for version 5 input by supplying the version 5 parsing info,
 * the record specs from FDS5Const, TAIL as the finishing record type and the set of record
 * parsers. createParsers builds the parsers that others depend on first, so one instance of each
 * (pin connections, controls, properties, zones, extra species, simulation parameters) can be
 * handed to every parser that needs it. The returned list ends with the pin-connection parser, the
 * pin-connection and ramp finishers and a TAIL handler. After the base class has parsed every
 * record, parseRecords passes the input pin of each extracted signal sink to Util.deleteNoops.
 */
package eltabex.io.fds.v5.parsers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.Util;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.IFDSRecordParser;
import eltabex.io.fds.v5.FDS5Const;

public class FDS5Parser
    extends
        FDSParser
{
    @Override
    protected List<? extends IFDSRecordParser> createParsers(
        FDSParsingInfo  parsingInfo)
    {
        // The cast holds for any info built by this class, because createParsingInfo always
        // returns an FDS5ParsingInfo.
        FDS5ParsingInfo fds5ParsingInfo = (FDS5ParsingInfo)parsingInfo;
        
        //Parsers shared amongst others are created first.
        ExSpecParser exSpecs = new ExSpecParser(fds5ParsingInfo);
        PinConnParser pinConns = new PinConnParser(fds5ParsingInfo);
        // ControlParser, DeviceParser, ObstParser, HoleParser, VentParser, RampFinisher and
        // PinConnFinisher all receive this same pinConns instance, so pin outputs registered
        // through one are visible to the others.
        ControlParser controls = new ControlParser(fds5ParsingInfo, pinConns);
        PropParser props = new PropParser(fds5ParsingInfo);
        ZoneParser zones = new ZoneParser(fds5ParsingInfo);
        SimParamsParser simParams = new SimParamsParser(fds5ParsingInfo);
        
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove parsers from it.
        return Arrays.asList(
            
            //Core
            new GridParser(fds5ParsingInfo),
            zones,
            new RampParser(fds5ParsingInfo),
            new TableParser(fds5ParsingInfo),
            new MultParser(fds5ParsingInfo),

            //Aux    
            exSpecs,
            new InitParser(fds5ParsingInfo, exSpecs),
            new ParticleParser(fds5ParsingInfo),
            new PartCloudParser(fds5ParsingInfo),
            new MaterialParser(fds5ParsingInfo),
            new SurfaceParser(fds5ParsingInfo, exSpecs, zones),
            new ReactionParser(fds5ParsingInfo),
            controls,
            props,
            
            //Misc
            new DeviceParser(fds5ParsingInfo, pinConns, props),
            simParams,
            new ObstParser(fds5ParsingInfo, pinConns, simParams),
            new HoleParser(fds5ParsingInfo, pinConns),
            new VentParser(fds5ParsingInfo, pinConns, exSpecs),
            new ProfParser(fds5ParsingInfo),
            new IsofParser(fds5ParsingInfo),
            new Plot3dParser(fds5ParsingInfo),
            new BoundaryParser(fds5ParsingInfo, props),
            new SliceParser(fds5ParsingInfo),
            new StatisticsParser(fds5ParsingInfo),
            
            //Evac
            new PersParser(fds5ParsingInfo),
            new EvssParser(fds5ParsingInfo),
            new ExitParser(fds5ParsingInfo),
            new EntrParser(fds5ParsingInfo),
            new CorrParser(fds5ParsingInfo),
            new DoorParser(fds5ParsingInfo),
            new EvacParser(fds5ParsingInfo),
            new EvhoParser(fds5ParsingInfo),
            
            //Finish
            pinConns,
            
            new PinConnFinisher(fds5ParsingInfo, pinConns, controls),
            new RampFinisher(fds5ParsingInfo, pinConns),
            new TailParser()
        );
    }
    
    /**
     * Registers TAIL as a known record type so that it is recognised, but does nothing with those
     * records and reports no unsupported fields.
     */
    private static class TailParser
        implements
            IFDSRecordParser
    {
        @Override
        public void getRecordTypes(Set<String> outRecordTypes)
        {
            // Must match the value returned by getFinishRecType.
            outRecordTypes.add("TAIL");
        }

        @Override
        public void getUnsupportedFields(
            String      rec_type,
            Set<String> outUnsupportedFields)
        {}
        
        @Override
        public void process(
            Collection<FDSParseRecord>  recs,
            Collection<FDSParseRecord>  recsThatChangedContainer)
            throws FDSRecordFormatException
        {}
    }

    @Override
    protected FDSParsingInfo createParsingInfo(
        String      _fileName,
        PyroMod     _modToPopulate,
        PyroMod     _measureMod)
    {
        return new FDS5ParsingInfo(_fileName, _modToPopulate, _measureMod);
    }
    
    @Override
    protected Map<String, FDSRecordSpec>    getRecordSpecs()
    {
        return FDS5Const.getRecordSpecs();
    }
    
    @Override
    protected String    getFinishRecType()
    {
        return "TAIL";
    }
    
    @Override
    protected void  parseRecords(
        List<FDSParseRecord>    recs,
        String                  _fileName, 
        FDSParsingInfo          parsingInfo) 
        throws 
            IOException, 
            FDSParseException
    {
        // The base parse has to run first, because extractedObjs is only filled by it.
        super.parseRecords(recs, _fileName, parsingInfo);
        
        for(IPyroObject obj : parsingInfo.getParseResult().extractedObjs)
        {
            if(obj instanceof ISignalSink)
            {
                // Only objects that implement ISignalSink are touched; every other extracted
                // object is left as it is.
                Util.deleteNoops(((ISignalSink)obj).getInputPin());
            }
        }
    }
}
