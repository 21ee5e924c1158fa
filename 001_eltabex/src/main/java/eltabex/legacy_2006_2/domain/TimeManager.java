package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.PyroMod.TimeRecord;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Special manager holding the single time record of a PyroMod, used to
 * retrieve the time record in a manner consistent with other objects (for
 * dependency and copy and paste purposes)
 */
public class TimeManager extends APyroDomainManager<TimeRecord,TimeRecord>
{
   /** The time record we coordinate */
   private final TimeRecord d_timeRec;

   /** Initialize from record */
   public TimeManager( PyroMod a_domain )
   {
      // The manager always holds exactly one record, created here from the domain; later adds
      // imprint onto it instead of replacing it.
      super();
      d_timeRec = new TimeRecord( a_domain );
      this.addDomain( a_domain );
   }
   
   /** Get the time record from the domain */
   public TimeRecord getTimeRecord()
   {
      return d_timeRec;
   }
   
   /** Get a collection of all objects */
   public Collection< ? extends TimeRecord> toCollection()
   {
      return new PyroCollection<TimeRecord>( this );
   }

   /** Imprints the given record onto the time record */
   protected boolean add( TimeRecord a_rec )
   {
      // Adding copies the given record's settings into the existing record, so references held
      // elsewhere to getTimeRecord() stay valid.
      getTimeRecord().imprint( a_rec );
      return true;
   }

   /** No removing objects */
   protected boolean remove( TimeRecord a_rec )
   {
      // Removal is a no-op that reports success, so the single record can never leave the manager.
      return true;
   }

   /** Find object with key */
   public boolean contains(TimeRecord a_key)
   {
      // Only a record equal to the held one counts as contained; any other key gives false.
      return d_timeRec.equals( a_key );
   }

   /** Get the one time record */
   public TimeRecord get(TimeRecord a_key)
   {
      // The key is ignored; every lookup yields the one held record.
      return getTimeRecord();
   }

   /** Always contains one */
   public int size()
   {
      return 1;
   }

   /** Always returns false */
   public boolean isEmpty()
   {
      return false;
   }

   /** Get array containing time record */
   public TimeRecord[] toArray()
   {
      return new TimeRecord[]{ getTimeRecord() };
   }

   /** Get array containing time record */
   public TimeRecord[] toArray( TimeRecord[] a_template )
   {
      // Writes into slot 0 of the caller's array and returns that same array; an empty template is
      // replaced by a new one-slot array.
      if( a_template.length == 0 )
         a_template = new TimeRecord[1];
      a_template[0]=getTimeRecord();
      return a_template;
   }

   /** iterator over time record */
   public Iterator<TimeRecord> iterator()
   {
      return new VectorFromArray<TimeRecord>( getTimeRecord() ).iterator();
   }

   /** Get class */
   public Class<TimeRecord> getVClass(){
      return TimeRecord.class;
   }

   /** Get class */
   public Class<TimeRecord> getKClass(){
      return TimeRecord.class;
   }

   /** Returns false */
   public boolean canMakeUnique(TimeRecord a_rec){
      return false;
   }

   /** Returns null */
   public String describeObject(TimeRecord a_rec)
   {
      return null;
   }

   /** Does nothing */
   public Task taskMakeUnique(TimeRecord a_rec)
   {
      return null;
   }

   /** Task that imprints the given records, cannot be undone */
   public Task taskAddAll( 
      final Collection<? extends TimeRecord> a_objsToAdd )
   {
      // The task routes its adds to this manager's imprint, and undo is refused because the
      // settings overwritten by the imprint are not kept.
      return new APyroManAddTask<TimeRecord,TimeRecord>(
         this, a_objsToAdd ){
         public boolean add( TimeRecord a_rec ){
            return TimeManager.this.add( a_rec );
         }
         public boolean remove( TimeRecord a_rec ){
            return TimeManager.this.remove( a_rec );
         }
         public boolean canUndo(){ return false; }
      };
   }

   /** Imprint objects */
   public Task taskRemoveAll(
      final List<TimeRecord> a_objsToModify,
      final List<TimeRecord> a_replacements ){
      // Replacing goes through the same imprint and no-op remove, so the held record is
      // overwritten in place and cannot be undone.
      return new APyroManReplaceTask<TimeRecord,TimeRecord>(
                  this, a_objsToModify, a_replacements ){
         public boolean add( TimeRecord a_rec ){
            return TimeManager.this.add( a_rec );
         }
         public boolean remove( TimeRecord a_rec ){
            return TimeManager.this.remove( a_rec );
         }
         public boolean canUndo(){ return false; }
      };
   }
}

/* class TimeManager */
