/*
 * Turns each INIT record that sets a density, a temperature or mass fractions into an InitRegion
 * over its XB box. A record with none of these is consumed without creating anything. The region
 * is named from the record's comment or, when that is empty, a default name. Mass fractions are
 * matched by position to species from the shared ExSpecParser. The region then goes through
 * applyMult with MULT_ID, and the result is added only when it is not null.
 */
package eltabex.io.fds.v5.parsers;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.InitRegion;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitDouble;

public class InitParser
    extends
        AFDSObjParser
{
    private final ExSpecParser           d_exSpecs;
    
    public InitParser(
        FDS5ParsingInfo     _outRetrievedInfo,
        ExSpecParser        _exSpecs)
    {
        super(_outRetrievedInfo);
        d_exSpecs = _exSpecs;
    }
    
    @Override
    public void getRecordTypes(Set<String> outRecordTypes)
    {
        outRecordTypes.add("INIT");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean process(FDSParseRecord rec)
        throws FDSRecordFormatException
    {
        UnitDouble density = rec.getUnitDouble("DENSITY");
        UnitDouble temp=rec.getUnitDouble("TEMPERATURE");
        List<UnitDouble> massFrac = rec.getList(
            "MASS_FRACTION", false);
        
        if( density == null && 
            temp == null && 
            massFrac == null)
        {
            //Nothing to initialize
            return true;
        }
        
        // The trimmed record comment becomes the region's name.
        String id = rec.getComment().trim();
        if(id == null || id.isEmpty())
        {
            //Default name
            id = Intl.__("Init Region");
        }
        
        AABoxGeom box = this.parseXBGeom(rec, "INIT", "XB", true);
        
        InitRegion region = new InitRegion(id, box);
        region.setDensity(density);
        region.setTemperature(temp);
        
        if(massFrac != null)
        {
            // The map compares species by object identity, so a species only matches the exact
            // object returned by the ExSpecParser.
            Map<ExSpec, UnitDouble> extraSpecies = new IdentityHashMap<ExSpec, UnitDouble>(massFrac.size());
            for(int i=0; i<massFrac.size(); ++i)
            {
                UnitDouble fraction = massFrac.get(i);
                // Null or zero fractions and positions with no known species are dropped. For
                // example, MASS_FRACTION=0.0,0.2 keeps only position 1, matched to
                // d_exSpecs.getSpec(1).
                if(fraction != null && fraction.getValueNoUnit() != 0)
                {
                    ExSpec spec = d_exSpecs.getSpec(i);
                    if(spec != null)
                    {
                        extraSpecies.put(spec, fraction);
                    }
                }
            }
            region.setExtraSpecies(extraSpecies);
        }
        
        // applyMult may return null, and in that case nothing is added for this record even though
        // it still counts as handled.
        FDSObject fdsObj = applyMult(rec, "MULT_ID", region);
        if(fdsObj != null)
        {
            addObject(fdsObj);
        }
        return true;
    }

    @Override
    public void getUnsupportedFields(String rec_type, Set<String> outUnsupportedFields)
    {
        //None!
    }
}
