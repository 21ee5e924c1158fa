/*
 * A storey between a bottom and a top height, with a name and an optional background image laid at
 * the bottom height. whereIs classifies objects by their z range against those bounds.
 * filterObjects and filterPointObjects keep transient caches of room items, floor obstructions and
 * point objects in step with that result. Changes are reported as FloorDomainEvent through a
 * domain helper. The transient fields are rebuilt empty on clone and on deserialization, so the
 * caches stay empty until objects are filtered again.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.FloorDomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.WeakHashSet;

public class Floor implements Serializable, IPyroObject {
	static final long serialVersionUID = 1;
	
	private String d_name;
	private UnitDouble d_bottom;
	private UnitDouble d_top;
	private ModelImage d_bgImage;

	/**
	 * Results of whereIs; point objects only ever get INSIDE or OUTSIDE.
	 */
	public final static int OUTSIDE = 0;
	public final static int INSIDE = 1;
	public final static int PART_INSIDE = 2;
	public final static int FLOOR = 3;

	/**
	 * Transient, and rebuilt empty in the constructor, in clone and in readObject. The getters
	 * hand out these sets themselves, not copies.
	 */
	private transient Set<FDSObject> d_roomObjs;
	private transient Set<FDSObject> d_floorObjs;
	private transient Set<DisplayablePointObject> d_pointObjs;

	private transient ADomainObject<PyroMod> d_domainHelper;

	/**
	 * 
	 *    WARNING unit should be compatible with length
	 * @param name
	 * @param bottom
	 * @param top
	 * @param unit
	 * @param bgImage
	 */
	public Floor( String name, double bottom, double top, Unit unit, ModelImage bgImage ){
		this( name, new UnitDouble( bottom, unit ), new UnitDouble( top, unit ), bgImage );
	}

	public Floor( String name, UnitDouble bottom, UnitDouble top, ModelImage bgImage ){
		d_roomObjs = new WeakHashSet<FDSObject>();
		d_floorObjs = new WeakHashSet<FDSObject>();
		d_pointObjs = new WeakHashSet<DisplayablePointObject>();

		d_domainHelper = new ADomainObject<PyroMod>();
		set( name, bottom, top, bgImage );
	}

	public Object clone(){
		try{
			// The copy gets its own empty caches, bounds, image and domain helper. Shared domains
			// would send events meant for one floor to
			// listeners of the other.
			Floor copy = (Floor) super.clone();

			copy.d_bottom = (UnitDouble) d_bottom.clone();
			copy.d_top = (UnitDouble) d_top.clone();

			copy.d_bgImage = d_bgImage == null ? null : (ModelImage) d_bgImage.clone();

			copy.d_domainHelper = new ADomainObject<PyroMod>();

			copy.d_roomObjs = new WeakHashSet<FDSObject>();
			copy.d_floorObjs = new WeakHashSet<FDSObject>();
			copy.d_pointObjs = new WeakHashSet<DisplayablePointObject>();

			return copy;
		}catch( CloneNotSupportedException e ){
			// Reached when super.clone refuses, which Object.clone does for a class that is not
			// Cloneable.
			return null;
		}
	}

	private void readObject( ObjectInputStream s ) throws IOException,
	  ClassNotFoundException {
		// After defaultReadObject the transient fields are null, so each one is recreated here
		// before any method uses it.
		s.defaultReadObject();

		d_roomObjs = new WeakHashSet<FDSObject>();
		d_floorObjs = new WeakHashSet<FDSObject>();
		d_pointObjs = new WeakHashSet<DisplayablePointObject>();
		d_domainHelper = new ADomainObject<PyroMod>();
	}

	public String getName(){
		return d_name;
	}

	
	private void setName( String name ){
		d_name = name;

		// Fires at once rather than through the pause used in set, so a rename is reported on its
		// own.
		d_domainHelper.fireDomainEvent( new FloorDomainEvent( this, 5 ) );	
	}
	
	public Task taskSetName( String newName ){
		// Routes the task's hooks to this floor; the private setName also fires the rename event.
		return new ASetNameTask( newName ) {
			public void setName( String name ){
				Floor.this.setName( name );
			}

			protected String getName(){
				return Floor.this.getName();
			}
		};
	}
	
	
	
	public UnitDouble getBottom(){
		return d_bottom;
	}

	public UnitDouble getTop(){
		return d_top;
	}

	public ModelImage getBgImage(){
		return d_bgImage;
	}

	public void set( String name, UnitDouble bottom, UnitDouble top,
						  ModelImage bgImage ){

		// Changes are wrapped between pauseUpdates and resumeUpdates, and resumeUpdates receives
		// one FloorDomainEvent; the event that setBgImage fires falls inside this window. bottom
		// and top must not be null.
		d_domainHelper.pauseUpdates( false );

		d_name = name;

		// Keeps the current instance when the new value is equal.
		if( ! bottom.equals( d_bottom ) ){
			d_bottom = bottom;
		}

		if( ! top.equals( d_top ) ){
			d_top = top;
		}

		// Comes after the bounds are stored, so the image takes the new bottom as its z location.
		setBgImage( bgImage );

		d_domainHelper.resumeUpdates( new FloorDomainEvent( this, 5 ) );
	}

	public void setBgImage( ModelImage bgImage ){
		d_bgImage = bgImage;
		if( d_bgImage != null )
			d_bgImage.setZLocationModel( getBottom() );

		d_domainHelper.fireDomainEvent( new FloorDomainEvent( this, 5 ) );
	}

	public void clearCachedPointObjects(){
		d_pointObjs.clear();
	}

	public void clearCachedFDSObjects(){
		d_roomObjs.clear();
		d_floorObjs.clear();
	}

	public void clearAllCachedObjects(){
		clearCachedPointObjects();
		clearCachedFDSObjects();
	}

	/**
	 * Composites are not classified themselves; the walk descends to their leaves. Each leaf ends
	 * up in at most one cache: INSIDE or PART_INSIDE go to room items, FLOOR goes to obstructions,
	 * and OUTSIDE is removed from both.
	 */
	public void filterObjects( Collection<? extends FDSObject> objs ){
		for( FDSObject o : objs ){
			if( o instanceof FDSComposite )
				filterObjects( ((FDSComposite) o).toCollection() );
			
			else{
				int i = whereIs( o );
				if( i == INSIDE || i == PART_INSIDE ){
					d_floorObjs.remove( o );
					d_roomObjs.add( o );
				}
				else if( i == FLOOR ){
					d_roomObjs.remove( o );
					d_floorObjs.add( o );
				}
				else if( i == OUTSIDE ){
					d_floorObjs.remove( o );
					d_roomObjs.remove( o );
				}
			}
		}
	}

	/**
	 * Point objects have only one cache, so anything not INSIDE is removed from it.
	 */
	public void filterPointObjects( Collection<? extends DisplayablePointObject> objs ){
		for( DisplayablePointObject o : objs ){
			if( whereIs( o ) == INSIDE ){
				d_pointObjs.add( o );
			}
			else{
				d_pointObjs.remove( o );
			}
		}
	}
	
	public void removeFilteredPointObjects( Collection<? extends DisplayablePointObject> objs ){
		d_pointObjs.removeAll( objs );
	}

	public void removeFilteredObjects( Collection<? extends FDSObject> objs ){
		for( FDSObject o : objs ){
			if( o instanceof FDSComposite )
				removeFilteredObjects( ((FDSComposite) o).toCollection() );
			
			else{
				d_floorObjs.remove( o );
				d_roomObjs.remove( o );
			}
		}
	}

	/**
	 * Example with bottom 0 m and top 3 m: z 0..3 is INSIDE, 2..4 and -1..1 are PART_INSIDE,
	 * -0.2..0 is FLOOR because it ends exactly at the bottom, and 3..5 is OUTSIDE because it
	 * starts at the top. An object that ends exactly at the bottom is FLOOR however far below it
	 * begins.
	 */
	public int whereIs( FDSObject o ){
		int ret;
		UnitDouble minZ = o.getMinPoint().zu();
		UnitDouble maxZ = o.getMaxPoint().zu();

		if( minZ.compareTo( d_top ) >= 0 )
			ret = OUTSIDE;

		else if( maxZ.compareTo( d_bottom ) < 0 )
			ret = OUTSIDE;

		else if( maxZ.compareTo( d_bottom ) == 0 )
			ret = FLOOR;

		else if( maxZ.compareTo( d_top ) <= 0 && minZ.compareTo( d_bottom ) >= 0 )
			ret = INSIDE;

		else
			ret = PART_INSIDE;

		return ret;
	}

	public int whereIs( DisplayablePointObject o ){
		int ret;

		UnitDouble z = o.getLocation().zu();

		// Half-open range: a point at z equal to top is OUTSIDE here, but INSIDE a floor whose
		// bottom is at that height.
		if( z.compareTo( d_top ) < 0 && z.compareTo( d_bottom ) >= 0 )
			ret = INSIDE;
		else
			ret = OUTSIDE;

		return ret;
	}

	public Set<FDSObject> getFloorObstructions(){
		return d_floorObjs;
	}

	public Set<FDSObject> getRoomItems(){
		return d_roomObjs;
	}

	public Set<DisplayablePointObject> getPointObjects(){
		return d_pointObjs;
	}

	/**
	 * Compares the image (null-safe), both bounds and the name; domains and caches play no part.
	 * The other floor's name must not be null.
	 */
	public boolean equals( Object o ){
		boolean ret;
		if( o instanceof Floor == false )
			ret = false;

		else{
			Floor floor = (Floor) o;
			ret = ( floor.d_bgImage == null ? d_bgImage == null : floor.d_bgImage
			  .equals( d_bgImage ) )
			  && floor.d_bottom.equals( d_bottom ) && floor.d_top.equals( d_top )
			  && floor.d_name.equals( d_name );
		}

		return ret;
	}

	/**
	 * sorts into asending order
	 * @param floors
	 */
	public static void sortByName( Floor[] floors ){
		// The comparison ignores case, and Arrays.sort on objects is stable, so names that differ
		// only in case keep their input order.
		Arrays.sort( floors, new CompareName() );
	}

	/**
	 * sorts into asending order
	 * @param floors
	 */
	public static void sortByLevel( Floor[] floors ){
		Arrays.sort( floors, new CompareLevel() );
	}

	static class CompareName implements Comparator {
		public int compare( Object obj1, Object obj2 ){
			Floor floor1 = (Floor) obj1;
			Floor floor2 = (Floor) obj2;
			return floor1.d_name.compareToIgnoreCase( floor2.d_name );
		}
	}

	static class CompareLevel implements Comparator {
		public int compare( Object obj1, Object obj2 ){
			Floor floor1 = (Floor) obj1;
			Floor floor2 = (Floor) obj2;
			// Bottoms are compared in metres, so mixed units sort correctly: 300 cm gives 3.0 and
			// 2.5 m gives 2.5, so the 2.5 m floor comes first. Equal levels keep their input order
			// because the sort is stable.
			double z1 = floor1.d_bottom.getValue( SI.METER );
			double z2 = floor2.d_bottom.getValue( SI.METER );

			return Double.compare( z1, z2 );
		}
	}

	public void addDomain( PyroMod domain ) {
		d_domainHelper.addDomain( domain );
	}
	
	public void removeDomain( PyroMod domain ) {
		d_domainHelper.removeDomain( domain );
	}
	
	public Set<PyroMod> getDomains(){
		return d_domainHelper.getDomains();
	}
	
	public String getTypeDescription(){
		return "Floor";
	}
}
