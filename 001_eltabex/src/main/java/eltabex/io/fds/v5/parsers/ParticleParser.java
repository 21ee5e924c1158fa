package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.ParticleQuantityMap;

import melvotra.units.UnitDouble;

/**
 * Reads any type of particle.
 * 
 */

public class ParticleParser extends AFDS5Parser{

  public ParticleParser( FDS5ParsingInfo info ){
    super( info);
  }

  @Override
  public void getRecordTypes( Set<String> types){
    types.add("PART");
  }

  @Override
  public void getUnsupportedFields( String recordType, Set<String> fields ){
    fields.add("HORIZONTAL_VELOCITY");
    fields.add("VERTICAL_VELOCITY");
  }
  
  @Override
  public boolean process( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    // Get particle name.
    
    String name = (String) record.get( "ID", false);
    // A record whose name fails the check is rejected before any description is parsed.
    if( !checkName( record, name)){
      return false;
    }
    
    // Parse particle description.
    
    IParticleDesc desc = parsePartDesc( getParsingInfo(), record);
    
    // Create base particle and set remaining properties.
    
    Particle particle = new Particle( name, desc);
    particle.setFYI( record.getString( "FYI", false));
    particle.setCustomFDSProps( getCustomVals( record)); 
    
    // Add particle to container.
    
    int existsStatus = existsStatus( record, particle, Particle.class);
    // A non-zero status means a particle with the same identity already exists. The status is
    // mapped to the return value, and the particle is neither added nor measured.
    if( existsStatus != 0 ){
      return convertToReturn( existsStatus);
    }
    
    getContainer().getPartList().taskAdd( particle).run();
    flagObjectAdded( particle);
    
    // Create measurements for the particle.
    
    getMeasurementMap().addMeasurementsFor( particle);
    
    return true;
  }
  
  /**
   * Parses the particle description for the given record.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * The record to parse.
   * 
   * @return The particle description for the record.
   * 
   * @throws FDSRecordFormatException
   * If the record has incorrect formatting.
   */
  public static IParticleDesc parsePartDesc( FDSParsingInfo info,
      FDSParseRecord record ) throws FDSRecordFormatException{
    
    // Try to parse known particles, starting with tracers, before falling
    // back to a generic particle.
    
    TracerPartDesc tracerDesc = parseTracer( info, record);
    if( tracerDesc != null ){
      return tracerDesc;
    }
    
    WaterPartDesc waterDesc = parseWater( info, record);
    if( waterDesc != null ){
      return waterDesc;
    }
    
    FuelPartDesc fuelDesc = parseFuel( info, record);
    if( fuelDesc != null ){
      return fuelDesc;
    }
    
    return parseGeneric( info, record);
  }
  
  /**
   * Creates a tracer particle if the record has MASSLESS=true.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * The record to parse.
   * 
   * @return A tracer description, if MASSLESS is true, {@code null} otherwise.
   * 
   * @throws FDSRecordFormatException
   * If the record has incorrect formatting.
   */
  private static TracerPartDesc parseTracer( FDSParsingInfo info,
      FDSParseRecord record ) throws FDSRecordFormatException{

    if( !record.getBoolean( "MASSLESS", true) ){
      return null;
    }
    // A tracer colour is parsed with required=true, so an absent colour falls back to the record
    // default, unlike the optional constant colouring.
    Color color = parseColor( info, record, "RGB", "COLOR", null, true);
    // Tracers default to a sampling factor of 1, while all other particle kinds default to 10.
    Output output = parseOutput( record, 1);
    
    return new TracerPartDesc( color, output);
  }
  
  /**
   * Creates a WATER particle if the record has WATER=true.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * The record to parse.
   * 
   * @return A water particle, if WATER=true, {@code null} otherwise.
   * 
   * @throws FDSRecordFormatException
   * If the record has incorrect formatting.
   */
  private static WaterPartDesc parseWater( FDSParsingInfo info,
      FDSParseRecord record ) throws FDSRecordFormatException{
    
    if( !record.getBoolean( "WATER", true) ){
      return null;
    }
    ThermalProps props = parseThermalPropsWater( record);
    Pyrolysis pyrolysis = parsePyrolysisWater( record);
    SizeDistribution dist = parseSizeDist( info, record);
    Output output = parseOutput( record, 10);
    IColoring coloring = parseColoring( info, record);
    // An unboxed int is used here, so this relies on DROPLETS_PER_SECOND always having a default
    // value.
    int dps = record.getInteger( "DROPLETS_PER_SECOND", true);

    return new WaterPartDesc( props, pyrolysis, dist, output, coloring, dps);
  }
  
  /**
   * Creates a fuel particle if the record has FUEL=true.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * The record to parse.
   * 
   * @return A fuel particle, if FUEL=true, {@code null} otherwise.
   * 
   * @throws FDSRecordFormatException
   * If the record has incorrect formatting.
   */
  private static FuelPartDesc parseFuel( FDSParsingInfo info,
      FDSParseRecord record ) throws FDSRecordFormatException{
    
    if( !record.getBoolean( "FUEL", true) ){
      return null;
    }
    ThermalProps props = parseThermalProps( record);
    FuelPyrolysis pyrolysis = parseFuelPyrolysis( record);
    SizeDistribution dist = parseSizeDist( info, record);
    Output output = parseOutput( record, 10);
    IColoring coloring = parseColoring( info, record);
    // Here the value is kept boxed as an Integer, unlike the water and generic branches.
    Integer dps = record.getInteger( "DROPLETS_PER_SECOND", true);
    
    return new FuelPartDesc( props, pyrolysis, dist, output, coloring, dps);
  }
  
  /**
   * Creates a generic particle as a last attempt to parse any particle. This
   * method assumes that the record defines a real particle.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * The record to parse.
   * 
   * @return The particle in the record.
   * 
   * @throws FDSRecordFormatException
   * If the record has incorrect formatting.
   */
  private static GenericPartDesc parseGeneric( FDSParsingInfo info,
      FDSParseRecord record ) throws FDSRecordFormatException{
    
    ThermalProps props = parseThermalProps( record);
    Pyrolysis pyrolysis = parseGenericPyrolysis( info, record);
    SizeDistribution dist = parseSizeDist( info, record);
    Output output = parseOutput( record, 10);
    IColoring coloring = parseColoring( info, record);
    int dps = record.getInteger( "DROPLETS_PER_SECOND", true);
    
    return new GenericPartDesc( props, pyrolysis, dist, output, coloring, dps);
  }
  
  private static ThermalProps parseThermalProps( FDSParseRecord record ){
    return new ThermalProps( record.getUnitDouble( "DENSITY", true),
        record.getUnitDouble( "SPECIFIC_HEAT", true),
        record.getUnitDouble( "INITIAL_TEMPERATURE", true));
  }
  
  /**
   * Creates thermal properties for a water particle. The difference between
   * this method and the standard {@link #parseThermalProps(FDSParseRecord)}
   * is that the specific heat of water is used as a default if it is missing.
   * 
   * @param record
   * The parse record to read.
   * 
   * @return The thermal properties for the water particle.
   */
  private static ThermalProps parseThermalPropsWater(FDSParseRecord record){
    UnitDouble specHeat = record.getUnitDouble( "SPECIFIC_HEAT");
    if( specHeat == null ){
      // Use water's spec heat.
      specHeat = new UnitDouble( 4.184, SI.KILO( SI.JOULE).divide(
          SI.KILOGRAM.multiply( SI.KELVIN)));
    }
    return new ThermalProps( record.getUnitDouble( "DENSITY", true),
        specHeat, record.getUnitDouble( "INITIAL_TEMPERATURE", true));
  }
  
  /**
   * Creates the pyrolysis for a generic particle.
   * 
   * @param info
   * The objects parsed so far and other information used during parsing.
   * 
   * @param record
   * Record from which to read {@code MELTING_TEMPERATURE, VAPORIZATION_TEMPERATURE,
   * HEAT_OF_VAPORIZATION, EVAPORATE, SPEC_ID}.
   * 
   * @return The pyrolysis properties.
   */
  private static Pyrolysis parseGenericPyrolysis( FDSParsingInfo info,
      FDSParseRecord record ){
    
    UnitDouble meltingTemp = record.getUnitDouble( "MELTING_TEMPERATURE", true);
    
    // Evaporate on or off?
    
    if( record.getBoolean( "EVAPORATE", true) ){
      // Evaporate on.
      ExSpec spec = null;
      
      String specID = record.getString( "SPEC_ID", false);
      if( specID != null ){
        // Get species that will be created during evaporation.
        spec = info.findObject( ExSpec.class, specID);
        // An unknown species produces a warning, and evaporation still proceeds with a null
        // species.
        if( spec == null ){
          // Species could not be found and will be omitted as a consequence.
          info.addWarning( record,
              String.format(
              Intl.__("Could not find SPEC with ID \"%s.\""), specID),
              Intl.__("Ignoring vaporization species."));
        }
      }
      
      return Pyrolysis.evapOn( meltingTemp,
          record.getUnitDouble( "VAPORIZATION_TEMPERATURE", true),
          record.getUnitDouble( "HEAT_OF_VAPORIZATION", true),
          spec);
    }
    else{
      // Evaporate off.
      return Pyrolysis.evapOff( meltingTemp);
    }
  }
  
  /**
   * Parses pyrolysis properties for water particles. If evaporation
   * parameters are missing, water defaults will be used. Unlike with generic
   * particles, evaporation cannot be turned on or off.
   * 
   * @param record
   * The record to read.
   * 
   * @return Pyrolysis properties for the water particle.
   */
  private static Pyrolysis parsePyrolysisWater( FDSParseRecord record ){
    UnitDouble meltingTemp = record.getUnitDouble( "MELTING_TEMPERATURE");
    UnitDouble heatOfVap = record.getUnitDouble( "HEAT_OF_VAPORIZATION");
    UnitDouble vapTemp = record.getUnitDouble( "VAPORIZATION_TEMPERATURE");
    
    // Each missing water property is replaced by water's value: melting at 0 °C, vaporizing at 100
    // °C, with a heat of vaporization of 2259 kJ/kg.
    if( meltingTemp == null ){
      meltingTemp = new UnitDouble( 0, SI.CELSIUS);
    }
    if( heatOfVap == null ){
      heatOfVap = new UnitDouble( 2259, SI.KILO( SI.JOULE).divide( SI.KILOGRAM));
    }
    if( vapTemp == null ){
      vapTemp = new UnitDouble( 100, SI.CELSIUS);
    }

    // Water always evaporates and never names a species.
    return Pyrolysis.evapOn( meltingTemp, vapTemp, heatOfVap, null);
  }
  
  /**
   * Parses the pyrolysis properties for fuel particles.
   * 
   * @param record
   * The record to read.
   * 
   * @return Pyrolysis properties for the fuel particle.
   */
  private static Pyrolysis parsePyrolysisFuel( FDSParseRecord record ){
    // The values are read without defaults, so any of them may be null and stay null in the
    // result.
    UnitDouble meltingTemp = record.getUnitDouble( "MELTING_TEMPERATURE", false);
    UnitDouble vapTemp = record.getUnitDouble( "VAPORIZATION_TEMPERATURE", false);
    UnitDouble heatOfVap = record.getUnitDouble( "HEAT_OF_VAPORIZATION", false);
    
    return Pyrolysis.evapOn( meltingTemp, vapTemp, heatOfVap, null);
  }
  
  private static FuelPyrolysis parseFuelPyrolysis( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    UnitDouble heatOfCombust = (UnitDouble) record.get( "HEAT_OF_COMBUSTION", true);
    // A fuel particle without a heat of combustion makes the whole record fail instead of
    // producing a warning.
    if( heatOfCombust == null ){
      throw new FDSRecordFormatException( record,
          Intl.__("Fuel particles must specify a heat of combustion."));
    }
    
    Pyrolysis pyrolysis = parsePyrolysisFuel( record);
    
    // Only the three temperature and heat fields of the plain pyrolysis are copied into the fuel
    // pyrolysis.
    return new FuelPyrolysis( pyrolysis.d_meltingTemp,
        pyrolysis.d_vapTemp, pyrolysis.d_heatOfVap, heatOfCombust);
  }
  
  /**
   * Parses the coloring. If there are quantities, a {@link DropletColoring}
   * is created. Otherwise, an attempt to create a {@link ConstColoring} is
   * made.
   * 
   * @param info
   * Data from file so far.
   * 
   * @param record
   * Record to parse.
   * 
   * @return A coloring option. This may be {@code null} if there are only
   * default values present.
   */
  private static IColoring parseColoring( FDSParsingInfo info,
      FDSParseRecord record ){

    // Check if coloring properties are present.
    
    if( record.contains( "QUANTITIES") ){
      // Create droplet coloring.
      
      List<String> quantStrs = record.getList( "QUANTITIES", false);
      List<Integer> quants = new ArrayList<Integer>( quantStrs.size());
      
      for( String strVal : quantStrs ){
        Integer quantVal = ParticleQuantityMap.getPyroVal( strVal);
        // An unknown quantity name is dropped with a warning. If every name is unknown, the
        // colouring is built from an empty list.
        if( quantVal == null ){
          // Invalid value.
          info.addWarning( record,
              String.format(
              Intl.__("Unknown particle coloring quantity, %s."), strVal),
              Intl.__("Ignoring coloring quantity."));
          continue;
        }
        quants.add( quantVal);
      }
      
      return new DropletColoring( quants);
    }
    
    // Creating droplet coloring failed. See if the const coloring is present.
    
    Color color = parseColor( info, record, "RGB", "COLOR", null, false);
    if( color != null ){
      return new ConstColoring( color);
    }
    
    // Creating droplet and const color failed. It must be absent.
    
    return null;
  }
  
  /**
   * Parses the size distribution. Defaults are given in the event that
   * properties are missing.
   * 
   * @param info
   * Container for the current parsing progress.
   * 
   * @param record
   * Record to parse.
   * 
   * @return A size distribution with defaults applied.
   */
  private static SizeDistribution parseSizeDist( FDSParsingInfo info,
      FDSParseRecord record ){
    UnitDouble diameter = (UnitDouble) record.get( "DIAMETER", true);
    
    SizeDistribution.Type dist;
    // MONODISPERSE uses only DIAMETER. The minimum and maximum diameters and the distribution
    // parameters are then ignored.
    if( (Boolean) record.get( "MONODISPERSE", true) ){
      dist = new SizeDistribution.Constant();
    }
    else{
      UnitDouble minDiam = (UnitDouble) record.get( "MINIMUM_DIAMETER", true);
      UnitDouble maxDiam = (UnitDouble) record.get( "MAXIMUM_DIAMETER", true);
      
      // Both diameters are compared in metres, so differing units compare correctly. For example,
      // min=2 mm and max=0.001 m get swapped.
      if( minDiam.getValue( SI.METER) > maxDiam.getValue( SI.METER) ){
        info.addWarning( new FDSParseWarning( record,
            String.format(
            Intl.__("The maximum diameter is less than the minimum diameter (min=%1$s, max=%2$s)."),
            minDiam.toString(), maxDiam.toString()),
            Intl.__("Switching minimum and maximum diameters.")));
        // Switch minimum and maximum diameters.
        UnitDouble temp = minDiam;
        minDiam = maxDiam;
        maxDiam = temp;
      }
      
      // Casting to an unboxed double means GAMMA_D must always have a default, while SIGMA_D may
      // stay null.
      double dGamma = (Double) record.get( "GAMMA_D", true);
      Double sigma = record.getDouble( "SIGMA_D", true);
      dist = new SizeDistribution.RosinRammler( dGamma, minDiam, maxDiam, sigma);
    }
    
    return new SizeDistribution( diameter, dist);
  }
  
  /**
   * Reads the particle's output from the given record.
   * 
   * @param record
   * The record to parse.
   * 
   * @param ifMissing
   * The sampling factor to use if SAMPLING_FACTOR is missing.
   * 
   * @return The particle output.
   */
  private static Output parseOutput( FDSParseRecord record, int ifMissing ){

    int samplingFactor = record.getInteger( "SAMPLING_FACTOR", true);
    // A value of -1 marks SAMPLING_FACTOR as absent. In that case the caller's fallback is used,
    // for example 1 for tracers and 10 otherwise.
    if( samplingFactor == -1 ){
      samplingFactor = ifMissing;
    }
    
    return new Output( record.getUnitDouble( "AGE", true),
        record.getUnitDouble( "DT_INSERT", true),
        samplingFactor);
  }

}
