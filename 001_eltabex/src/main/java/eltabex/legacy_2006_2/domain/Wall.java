package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.domain.rasterization.BlockFragGenerator;
import eltabex.legacy_2006_2.domain.rasterization.FDSRasterization;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A wall is an unaligned Obst rectangular prism used to represent walls in
 * a floor plan.
 */
public class Wall extends AUnalignedFDSObject
{
   /** For Serialization */
   static final long serialVersionUID = 1L;

   // If you add any new settings here then add get, set, and fill methods,
   // plus a line in fromLegacy, imprint(), and equals.
   /** See getPermitsHole() */
   private boolean d_permitHole = true;
   
   /** See getIsSawtoothed() */
   private boolean d_sawtooth = true;
   
   /** See getIsThickened() */
   private boolean d_thicken = false;
   
   /** Constructor for a copy */
   public Wall( Material a_mat )
   {
      super( a_mat );
   }

   /** Constructor for an added object */
   public Wall(
      String         a_base,
      Material       a_material )
   {
      super( a_base, a_material );
   }

   /** 
    * Constructor for an added object from two points, the z bounds and
    * the thickness.
    */
   public Wall(
      UnitPoint2D    a_lo,
      UnitPoint2D    a_hi,
      UnitDouble a_zLo,
      UnitDouble a_zHi,
      UnitDouble a_thickness,
      Material       a_mat )
   {
      super( a_lo, a_hi, a_zLo, a_zHi, a_thickness,
         "Obstruction", a_mat );
   }

   /** 
    * Constructor for an added object from two points, the z bounds, the
    * thickness and a base name.
    */
   public Wall(
      UnitPoint2D    a_lo,
      UnitPoint2D    a_hi,
      UnitDouble a_zLo,
      UnitDouble a_zHi,
      UnitDouble a_thickness,
      String         a_base,
      Material       a_mat )
   {
      super( a_lo, a_hi, a_zLo, a_zHi, a_thickness,
         a_base, a_mat );
   }

   /** Convert from a legacy wall object */
   public static Wall fromLegacy( 
      eltabex.legacy_2006_2.legacy.v16.Wall a_wall )
   {
      // The base-class fromLegacy copies the shared settings first; the three wall-only flags are
      // copied after it.
      Wall newWall = new Wall( a_wall.getMaterial() );
      fromLegacy( a_wall, newWall );
      newWall.d_permitHole = a_wall.permitsHole();
      newWall.d_sawtooth = a_wall.isSawtoothed();
      newWall.d_thicken = a_wall.isThickened();
      return newWall;
   }

   /** 
    * ENSURES: Creates a new BlockFace from the given data
    */
   protected IFace createFace(
      Wall a_wall, byte a_plane, Material a_mat )
   {
      return new BlockFace( a_wall, a_plane, a_mat );
   }

   /** Imprint an object */
   protected void imprint( Object a_obj )
   {
      if( !(a_obj instanceof Wall ) )
         return;
      // pause
      ADomainObject.pauseUpdates( this, false );
      super.imprint( a_obj );
      Wall fso=(Wall)a_obj;
      d_thicken=fso.d_thicken;
      d_permitHole = fso.d_permitHole;
      d_sawtooth = fso.d_sawtooth;
      // resume
      resumeUpdates( new FDSObjectDomainEvent(
         this, 5 ) );
   }

   /** Compare (include new property fields) */
   public boolean equals( Object a_obj ) 
   {
      if( !super.equals( a_obj ) )
         return false;
      // The cast relies on super.equals having returned false for anything that is not a
      // comparable wall.
      Wall wall=(Wall)a_obj;
      return d_thicken == wall.d_thicken
         && d_permitHole == wall.d_permitHole
         && d_sawtooth == wall.d_sawtooth;
   }

   /** Generate a hash (add field values here) */
   public String getPropertyHashString()
   {
      String hashStr = super.getPropertyHashString();
      // The flags are appended in a fixed order permitHole, thicken, sawtooth; changing the order
      // changes the hash string of every wall.
      return hashStr+d_permitHole+","+d_thicken+","+d_sawtooth+";";
   }

   /**
    * Overload to determine if this object is a type of "solid" object,
    * and hence whether it should "cut" holes in a vent drawn on its faces.
    */
   public boolean isSolid()
   {
      return true;
   }

   /** 
    * Overload to return the frag generator.
    */
   protected IFDSFragGenerator getFaceFragGenerator(
      IFace a_face )
   {
      final IFace f = a_face;
      // The face properties call back into this wall on each query, so later toggles of the flags
      // reach generators already built.
      return new BlockFragGenerator(
         new AFDSFaceProps( f ){
            public boolean isThickened()
            {
               return Wall.this.isThickened();
            }
   
            public boolean permitsHoles()
            {
               return Wall.this.permitsHole();
            }
   
            public boolean isSawtoothed()
            {
               return Wall.this.isSawtoothed();
            }
         },
         FDSRasterization.getCellPriority( false, true, permitsHole() )
      );
   }

   /** Get the FDS type */
   public String getFDSType(){
      return "OBST";
   }
   
   /** Fill in properties that are unique to this FDS Object type */
   protected void fillExtraRecords( FDSInputRecord a_outRec )
   {
      // These three keys carry the wall flags into the written input record alongside the shared
      // settings.
      a_outRec.setValue( "PERMIT_HOLE", new Boolean(d_permitHole));
      a_outRec.setValue( "SAWTOOTH", new Boolean(d_sawtooth));
      a_outRec.setValue( "THICKEN", new Boolean(d_thicken));
   }

   /** ENSURES: Returns true if holes are permitted */
   public boolean permitsHole(){
      return d_permitHole;
   }

   /** ENSURES: Returns true if it is sawtoothed */
   public boolean isSawtoothed(){
      return d_sawtooth;
   }
   
   /** ENSURES: Returns true if it is thickened */
   public boolean isThickened(){
      return d_thicken;
   }
   
   /** Toggles */
   public void setPermitsHole( boolean a_perm )
   {
      d_permitHole = a_perm;
      // Each setter fires a domain event even when the new value equals the old one.
      fireDomainEvent(
         new FDSObjectDomainEvent( this, 5 ) );
   }

   /** Toggles */
   public void setIsSawtoothed( boolean a_perm )
   {
      d_sawtooth = a_perm;
      fireDomainEvent(
         new FDSObjectDomainEvent( this, 5 ) );
   }
   
   /** Toggles */
   public void setIsThickened( boolean a_perm )
   {
      d_thicken = a_perm;
      fireDomainEvent(
         new FDSObjectDomainEvent( this, 5 ) );
   }
   
   /** Get the interior frag generator */
   public IFDSFragGenerator getInteriorFragGenerator(){
      // A wall supplies no interior generator; callers get null.
      return null;
   }
  
   /**
    * ENSURES: returns a description of this type of object
    */
   public String getTypeDescription(){
      return "Wall";
   }

   
}

/* class Wall */
