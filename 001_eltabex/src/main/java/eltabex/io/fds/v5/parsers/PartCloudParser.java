/*
 * Builds particle clouds and particle fillers from PART and INIT records. The collection-level
 * process runs first: it scans the PART records for STATIC particles and stores them in an
 * identity set, then passes all records to the base class. The per-record process sends PART
 * records to processAsPart, which names the particle by ID. It sends INIT records to
 * processAsInit, which names it by PART_ID and adds the periodic insertion fields. Both call
 * parsePartCloud, which adds one PartCloud when the XB field is present and otherwise runs a
 * FillGridsWithPartsTask over every grid.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Collection;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.FillGridsWithPartsTask;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitDouble;
import melvotra.util.IdentityHashSet;

/**
 * Reads and creates both particle clouds ({@link PartCloud}) and initial
 * particles ({@link FillGridsWithPartsTask}). Particle clouds consist of a
 * fixed number of particles. This parser will be used for {@code PART} and
 * {@code INIT} records.
 * 
 * 
 */

public class PartCloudParser extends AFDS5Parser{

  /**
   * Filled from the STATIC flags before any single record is parsed. parsePartCloud looks
   * particles up here by instance identity, so it only matches the same Particle objects that
   * findParticle returns.
   */
  private Set<Particle> d_staticParticles = new IdentityHashSet();
  
  public PartCloudParser( FDS5ParsingInfo info ){
    super( info);
  }

  @Override
  public void getRecordTypes( Set<String> types){
    types.add("PART");
    types.add("INIT");
  }
  
  @Override
  public void getUnsupportedFields( String type, Set<String> fields){

  }

  @Override
  public void process( Collection<FDSParseRecord> beginRecords,
      Collection<FDSParseRecord> endRecords ) throws FDSRecordFormatException{

    // First loop through all of the PART records and look for static
    // particles. This information helps in the creation of the clouds.

    for( FDSParseRecord record : beginRecords ){
      if( record.getType().equals( "PART") ){
        boolean isStatic = record.getBoolean( "STATIC", true);
        if( isStatic ){
          String particleID = record.getString( "ID");
          Particle part = null;
          // A PART record without an ID, or with an unknown ID, is skipped here without a warning;
          // findParticle reports that case later.
          if( particleID != null ){
            part = getParsingInfo().findParticle( particleID);
          }
          if( part != null ){
            d_staticParticles.add( part);
          }
        }
      }
    }
    
    // The static scan must finish before this call, because parsePartCloud reads d_staticParticles
    // to set each cloud's static flag.
    super.process( beginRecords, endRecords);
  }

  @Override
  public boolean process( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    if( record.getType().equals( "PART") ){
      return processAsPart( record);
    }
    else if( record.getType().equals( "INIT") ){
      return processAsInit( record);
    }
    
    // Records of any other type are reported as not handled.
    return false;
  }

  protected boolean processAsPart( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    // PART records pass null for the insertion and mass-per-time names, so parseInsertion can only
    // build an insert-once insertion from MASS_PER_VOLUME.
    return parsePartCloud( record, (String) record.get( "ID"),
        "NUMBER_INITIAL_DROPLETS", "MASS_PER_VOLUME",
        null, null, "XB");
  }
  
  protected boolean processAsInit( FDSParseRecord record )
    throws FDSRecordFormatException{
    
    return parsePartCloud( record, record.getString( "PART_ID"),
        "NUMBER_INITIAL_DROPLETS", "MASS_PER_VOLUME",
        "DT_INSERT", "MASS_PER_TIME", "XB");
  }
  
  protected boolean parsePartCloud( FDSParseRecord record,
      String particleName,
      String dropletsName, String massName,
      String insertName, String massPerTimeName,
      String xbName )
    throws FDSRecordFormatException{
    
    // Determine number of initial droplets.
    
    int dropletCount = (Integer) record.get( dropletsName, true);
    // A zero droplet count creates nothing, but the record still counts as handled.
    if( dropletCount == 0 ){
      return true;
    }
    
    // Determine particle being filled.
    
    Particle particle = findParticle( record, particleName);
    if( particle == null ){
      // findParticle has already added a warning, so the record is treated as handled and ignored.
      return true;
    }
    
    // Get name for particle cloud.
    
    String name = record.getComment().trim();
    // With no record comment, the particle name is used as is if it already contains the localized
    // word for cloud. Otherwise the name is formatted; for example, particle "Water" gives "Water
    // Cloud".
    if( name == null || name.isEmpty() ){
      if( particleName.contains( Intl.__("Cloud"))){
        name = particleName;
      }
      else{
        name = String.format( Intl.__("%s Cloud"), particleName);
      }
    }
    
    // Identify if particle is static.
    
    boolean isStatic = d_staticParticles.contains( particle);

    // Create number.
    
    PartCloud.ConstDropletCount numberOfDrops = new PartCloud.ConstDropletCount( dropletCount);
    
    // Determine insertion time.
    
    PartCloud.IInsertion insertion = parseInsertion( record, massName, insertName,
        massPerTimeName);
    
    // Create particle cloud or filler.
    
    if( record.contains( xbName) ){
      // Parse particle cloud geometry.
      AABoxGeom partCloudGeom = parseXBGeom( record, record.getType(), xbName, true);
      // The XB field gives one box-shaped cloud that holds all of the droplets.
      PartCloud cloud = new PartCloud( name, particle, partCloudGeom);
    
      cloud.setInsertion( insertion);
      cloud.setInitDrops( numberOfDrops);
      cloud.setStatic( isStatic);
      
      // The add task is run at once so the cloud sits in the obstruction list before it is flagged
      // as added.
      getContainer().getObstructions().taskAdd( cloud).run();
      flagObjectAdded( cloud);
    }
    else{
      // Create particle filler.
      FillGridsWithPartsTask filler = new FillGridsWithPartsTask( getContainer(),
          name, getContainer().getGridManager().toCollection(), particle,
          numberOfDrops, insertion, isStatic, false);
      // With no XB field, the filler covers every grid from the grid manager, and all objects it
      // created are flagged as added.
      filler.run();
      flagObjectsAdded( filler.getAddedObjects());
    }
    
    return true;
  }
  
  protected Particle findParticle( FDSParseRecord record, String particleName ){
    // Check for missing particle name.
    if( particleName == null ){
      addWarning( record, Intl.__("Missing PART_ID for initial droplets."),
          Intl.__("Ignoring initial droplets."));
      return null;
    }
    
    // Check that particle can actually be found.
    
    Particle particle = getParsingInfo().findParticle( particleName);

    if( particle == null ){
      // Missing droplet cloud particle.
      addWarning( record,
          String.format( Intl.__("Could not find particle, %s, for initial droplets."),
              particleName),
          Intl.__("Ignoring initial droplets."));
      return null;
    }
    return particle;
  }
  
  protected PartCloud.IInsertion parseInsertion( FDSParseRecord record, String massName,
      String insertName, String massPerTimeName ){
    
    // Determine insertion time.
    
    UnitDouble massVolUD = record.getUnitDouble( massName,
        (insertName==null) || !record.contains( insertName));
    
    PartCloud.IInsertion insertion;
    // A mass per volume means the particles are inserted once. The read sets its flag only when
    // there is no insertion field name or the record lacks DT_INSERT. If no value comes back,
    // insertion is periodic, using DT_INSERT and MASS_PER_TIME.
    if( massVolUD != null ){
      // Insert once.
      insertion = new PartCloud.InsertOnce( massVolUD);
    }
    else{
      // Insert periodically.
      
      UnitDouble dt = record.getUnitDouble( insertName);
      // This check only runs when Java assertions are enabled.
      assert dt != null;
      
      UnitDouble massTimeUD = record.getUnitDouble( massPerTimeName, true);
      insertion = new PartCloud.InsertPeriodically( dt, massTimeUD);
    }

    return insertion;
  }

}
