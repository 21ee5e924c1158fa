/*
 * Turns each HOLE record into a Hole shaped by the XB box and named from the record or a default.
 * It applies the record's colour and evacuation settings and registers the hole with the shared
 * PinConnParser for a DEVC_ID or CTRL_ID input. Every HOLE record yields a hole, and the parser
 * reports no unsupported fields.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.geom.Hole;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.geometry.objs.AABoxGeom;

public class HoleParser
    extends
        AFDSObjParser
{
    private final PinConnParser d_pinConns;
    
    public HoleParser(
        FDS5ParsingInfo _parsingInfo,
        PinConnParser   _pinConns)
    {
        super(_parsingInfo);
        d_pinConns = _pinConns;
    }

    @Override
    public void getRecordTypes(Set<String> recordTypes)
    {
        recordTypes.add("HOLE");
    }

    @Override
    public boolean process(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        String id = generateName(rec, Intl.__("Hole"));
        AABoxGeom box = this.parseXBGeom(rec, "HOLE", "XB", true);
        
        Hole shape = new Hole(id, box);
        
        Color c = parseColor(
            rec, 
            "RGB", 
            "COLOR", 
            "TRANSPARENCY", 
            false);
        // This is an identity comparison against the INVISIBLE_COLOR marker. When it matches, the
        // hole is hidden and its colours are cleared rather than given that marker colour.
        if(c == INVISIBLE_COLOR)
        {
            shape.setVisible(false);
            shape.setColors((Color)null);
        }
        else
        {
            shape.setColors(c);
        }
        shape.setEvac(parseEvac(rec, "EVACUATION", "MESH_ID"));
        
        // Registers the shape with the shared pin-connection parser under whichever of DEVC_ID and
        // CTRL_ID the record gives, so its input can be connected once the pins are known.
        markSingleInputForRetrieval(
            rec,
            shape, 
            d_pinConns,
            "DEVC_ID",
            "CTRL_ID");
        
        addObject(shape);
        return true;
    }
    
    @Override
    public void getUnsupportedFields(String rec_type, Set<String> outUnsupportedFields)
    {
        //None
    }
}
