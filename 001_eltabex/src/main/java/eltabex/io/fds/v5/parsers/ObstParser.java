package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitDouble;
import melvotra.util.IObjectFilter;

/**
 * Reads and creates a new {@link Obstruction}.
 * 
 */

public class ObstParser extends AFDSObjParser{

  // Instance Data //

  /**
   * Reference to the parser for the {@code SIMPARAMS} group. This is used for
   * default values.
   */
  private final SimParamsParser d_spParser;
  
  /**
   * Reference to the parser for pin connections. This is used to mark
   * obstruction properties that must later be retrieved from devices or
   * controls.
   */
  private final PinConnParser d_pinConns;

  // Methods //

  public ObstParser( FDS5ParsingInfo info, PinConnParser pinConns,
      SimParamsParser spParser ){
    super( info);
    d_pinConns = pinConns;
    d_spParser = spParser;
  }

  @Override
  public void getRecordTypes( Set<String> types){
    types.add("OBST");
  }
  
  @Override
  public void getUnsupportedFields( String type, Set<String> fields){
    fields.add("BNDF_FACE");
  }

  @Override
  public boolean process( FDSParseRecord record )
    throws FDSRecordFormatException {

    // The generated name is used when the record carries no explicit ID; the localized word is the
    // base for that name.
    String name = generateName( record, Intl.__("Obstruction"));
    // The geometry comes from XB and is needed before anything else, because the texture origin
    // below is resolved relative to geom.min.
    AABoxGeom geom = parseXBGeom( record, "OBST", "XB", true);
    Surface[] surfs = getSurfs( record);
    Obstruction obst = new Obstruction( name, geom, surfs);
    
    // Set color and transparency.
    Color color = parseColor( record, "RGB", "COLOR", "TRANSPARENCY", false);
    // This compares by reference against the shared INVISIBLE_COLOR constant, so only the exact
    // object returned by parseColor triggers hiding. An equal colour built elsewhere would not.
    if( color == INVISIBLE_COLOR ){
      obst.setVisible( false);
      // A hidden obstruction keeps no colour, so a null colour is stored rather than the invisible
      // marker.
      obst.setColors( (Color)null);
    }
    else{
      obst.setColors( color);
    }
    
    // Set evac and all types of booleans.
    obst.setEvac( parseEvac( record, "EVACUATION", "MESH_ID"));
    // THICKEN and BNDF_OBST fall back to the SIMPARAMS defaults when absent, unlike the flags
    // below, which use the record's own defaults.
    parseOption( record, obst, 1, "THICKEN");
    parseOption( record, obst, 16, "BNDF_OBST");
    boolean b = record.getBoolean( "SAWTOOTH", true);
    // Option bit 2 is stored inverted: it is set when SAWTOOTH is false. For example,
    // SAWTOOTH=.FALSE. sets bit 2.
    obst.setOptions( 2, !b);
    b = record.getBoolean( "PERMIT_HOLE", true);
    obst.setOptions( 4, b);
    b = record.getBoolean( "ALLOW_VENT", true);
    obst.setOptions( 8, b);
    b = record.getBoolean( "OUTLINE", true);
    obst.setOptions( 32, b);
    b = record.getBoolean( "REMOVABLE", true);
    obst.setOptions( 64, b);
    
    // Only a positive bulk density is stored. Zero or negative values leave the obstruction's bulk
    // density unset.
    UnitDouble ud = record.getUnitDouble( "BULK_DENSITY", true);
    if( ud.getValueNoUnit() > 0 ){
      obst.setBulkDensity( ud);
    }
    
    // Set texture coordinates.
    obst.setTextureOrigin( parseTexLoc( record, geom.min, "OBST", "TEXTURE_ORIGIN"));
    
    // Only one of DEVC_ID or CTRL_ID is recorded so it can be linked once the devices and controls
    // have been parsed.
    markSingleInputForRetrieval( record, obst, d_pinConns, "DEVC_ID", "CTRL_ID");
    
    // Create multiplier.
    FDSObject mult = applyMult( record, "MULT_ID", obst);
    if( mult != null ){
      addObject( mult);
    }
    
    return true;
  }
  
  /**
   * Parses an option for the obstruction and sets the value either to the
   * value in the record or the default according to the {@code SIMPARAMS}
   * group.
   * 
   * @param record
   * The record with the field.
   * 
   * @param obst
   * The object to modify.
   * 
   * @param mask
   * The mask for the option.
   * 
   * @param field
   * The field for the option.
   */
  private void parseOption( FDSParseRecord record, IObstruction obst,
      int mask, String field ){
    // Passing false means an absent field returns null rather than a default, which is how a
    // missing field is told apart from one set explicitly.
    Boolean b = record.getBoolean( field, false);
    if( b == null ){
      int defaultFlags = d_spParser.getObstDefaults(); 
      // The option is on only if every bit of the mask is set in the defaults. For example,
      // defaults 17 (binary 10001) with mask 16 give true, and with mask 2 give false.
      b = ( defaultFlags & mask ) == mask;
      obst.setOptions( mask, b);
    }
    else{
      obst.setOptions( mask, b);
    }
  }
  
  /**
   * Retrieves and creates the appropriate surface values for the obstruction
   * after parsing the record.
   * 
   * @param record
   * The parse record to read.
   * 
   * @return An array of surface values. The array may only have one item or it
   * may have up to 6.
   * 
   * @throws FDSRecordFormatException
   * If any format issue occurs while retrieving the surfaces.
   */
  private Surface[] getSurfs( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    IObjectFilter filter = Obstruction.getSurfaceFilter();
    Surface surf = null;

    Surface[] surfs;
    // The three SURF fields are checked in priority order SURF_ID, SURF_IDS, SURF_ID6. Only the
    // first one present is used.
    if( record.contains( "SURF_ID")){
      String surfID = record.getString( "SURF_ID", false);
      surf = getSurfaceSafe( record, surfID, filter);
      surfs = new Surface[]{ surf };
    }
    else if( record.contains( "SURF_IDS")){
      FDSArray ids = record.getArray( "SURF_IDS", false);
      // SURF_IDS lists three IDs in the order top, sides, bottom. Faces 0 to 3 all take the sides
      // entry (index 1), face 4 takes the bottom (index 2) and face 5 takes the top (index 0).
      surfs = new Surface[6];
      surfs[0] = getSurfaceSafe( record, (String) ids.get( 1), filter);
      surfs[1] = getSurfaceSafe( record, (String) ids.get( 1), filter);
      surfs[2] = getSurfaceSafe( record, (String) ids.get( 1), filter);
      surfs[3] = getSurfaceSafe( record, (String) ids.get( 1), filter);
      surfs[4] = getSurfaceSafe( record, (String) ids.get( 2), filter);
      surfs[5] = getSurfaceSafe( record, (String) ids.get( 0), filter);
    }
    else if( record.contains( "SURF_ID6")){
      // SURF_ID6 maps one to one onto the six faces, so the array must have at least six entries.
      FDSArray ids = record.getArray( "SURF_ID6", false);
      surfs = new Surface[6];
      surfs[0] = getSurfaceSafe( record, (String) ids.get( 0), filter);
      surfs[1] = getSurfaceSafe( record, (String) ids.get( 1), filter);
      surfs[2] = getSurfaceSafe( record, (String) ids.get( 2), filter);
      surfs[3] = getSurfaceSafe( record, (String) ids.get( 3), filter);
      surfs[4] = getSurfaceSafe( record, (String) ids.get( 4), filter);
      surfs[5] = getSurfaceSafe( record, (String) ids.get( 5), filter);
    }
    else{
      // With no SURF field at all, the obstruction gets the default material as its single
      // surface.
      surf = getDefaultMat();
      surfs = new Surface[]{ surf };
    }
    
    // If the surfs array is uniform, only return one value.
    if( surfs.length > 1 && GeomUtil.isUniform( surfs)){
      surfs = new Surface[]{ surfs[0] };
    }
    if( surfs.length == 1 ){
      return surfs;
    }
    else{
      // A new six-element array holding the same surfaces is returned.
      return new Surface[]{
          surfs[0],
          surfs[1],
          surfs[2],
          surfs[3],
          surfs[4],
          surfs[5]
      };
    }
  }

}
