package eltabex.legacy_2006_2.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.legacy_2006_2.melvotra.gui.ADomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * An event about a set of objects of type E, optionally grouped by parent C. Merging may empty
 * either event's object set, and merge() reports which event survives from which sets are left
 * empty.
 */
public class PyroDomainEvent <C, E> extends ADomainEvent {

	//Selection of the objects in this event changed
	public static final int SELECTION_CHANGED = 0;

	//Visibility changed 
	public static final int VISIBILITY_CHANGED = 1;

	//Change in the order of the objects of the relevant parent
	public static final int OBJECT_ORDER_CHANGED = 2;
	
	//Added to the Parent object of the objects in this event
	public static final int OBJECT_ADDED = 3;
	
	//Removed from the Parent object of the objects in this event
	public static final int OBJECT_REMOVED = 4;

	//objects changed but are in same position - data change rather than position
	public static final int OBJECT_CHANGED = 5;
	
	//Strings associated with each type
	protected static final String[] TYPE_DESC = {
		"Selection Changed",
		"Visibility Changed",
		"Object Order Changed",
		"Added",
		"Removed",
		"Modified"
	};

	/**
	 * the objects that this event effects
	 */
	private Set<E> d_objects = new HashSet<E>();

	/**
	 * If necessary, we keep track of the parents of the children.  This is only used
	 * if we're dealing with a child creation and deletion.
	 */
	private Map<C, Set<E>> d_parentChildMap;
	
	/**
	 * the event type
	 */
	private final int d_eventType;

	/**
	 * The object type
	 */
	private final Class<E> d_objType;

	/**
	 * Constructs an event for the specified object. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param object
	 * @param objType
	 * @param eventType
	 */
	@SuppressWarnings("unchecked")
	public PyroDomainEvent(E object, final Class<E> objType, int eventType){
		// Wraps the single object as a one-element list and delegates to the collection
		// constructor.
		this(new VectorFromArray(object), objType, eventType);
	}
	
	/**
	 * Constructs an event for the specified objects. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param objects
	 * @param objType
	 * @param eventType
	 */
	public PyroDomainEvent(final E[] objects, final Class<E> objType, int eventType){
		this(new VectorFromArray<E>(objects), objType, eventType);
	}
	
	/**
	 * Constructs an event for the specified objects. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param objects
	 * @param objType
	 * @param eventType
	 */
	public PyroDomainEvent(final Collection<? extends E> objects, final Class<E> objType, int eventType){
		// Added and removed events must use a parent constructor, because merging them goes
		// through the parent map, which stays null here.
		assert(eventType != OBJECT_ADDED 
			&& eventType != OBJECT_REMOVED);
		
		// Duplicates collapse because the objects are held in a set.
		d_objects.addAll(objects);
		d_eventType = eventType;
		d_objType = objType;
	}
	
	/**
	 * Constructs an event for the specified child object and its
	 * parent.
	 * 
	 * @param parent
	 * @param child
	 */
	public PyroDomainEvent(C parent, E child, final Class<E> objType, int eventType){
		this(parent, Arrays.asList(child), objType, eventType);
	}
	
	/**
	 * Constructs an event for the specified child objects and their
	 * parent.
	 * 
	 * @param parent
	 * @param children
	 */
	public PyroDomainEvent(C parent, final Collection<? extends E> children, final Class<E> objType, int eventType) {
		
		d_objType = objType;
		d_eventType = eventType;

		//set up the parent child relationship
		d_parentChildMap = new HashMap<C, Set<E>>();
		d_parentChildMap.put(parent, new HashSet<E>(children));
		d_objects.addAll(children);
	}
	
	/**
	 * Given another parent map, it will join these objects to it 
	 * where necessary.
	 * 
	 * @param parentObjects
	 */
	private void mergeParentChildMapWithExisting(final Map<C, Set<E>> parentObjects) {
		for (Map.Entry<C, Set<E>> ent : parentObjects.entrySet()) {
			C parent = ent.getKey();
			
			Collection<E> parentColl = ent.getValue();
			
			Set<E> ourChildren = d_parentChildMap.get(parent);

			if (ourChildren == null) {
				// The set is copied, so this map never shares a set with the other event, whose
				// sets may be cleared afterwards.
				ourChildren = new HashSet<E>(parentColl);
				d_parentChildMap.put(parent, ourChildren);
			}
			else {
				ourChildren.addAll(parentColl);
			}
			
			//note we don't need to modify the sets relating to parents
			d_objects.addAll(parentColl);
		}
	}
	
	
	/**
	 * For each relationship in the map, we search our 
	 * parent children relationship and we subtract where necessary.
	 * 
	 * @param parentObjects
	 */
	private void removeParentChildMapWithExisting(final Map<C, Set<E>> parentObjects) {
		for (Map.Entry<C, Set<E>> ent : parentObjects.entrySet()) {
			C parent = ent.getKey();
			
			Collection<E> parentColl = ent.getValue();
			
			Collection<E> ourChildren = d_parentChildMap.get(parent);

			// Parents unknown to this event have nothing to subtract.
			if (ourChildren == null) continue;
			
			ourChildren.removeAll(parentColl);
			// Parents left with no children are dropped so that empty entries never stay in the
			// map.
			if (ourChildren.isEmpty()) d_parentChildMap.remove(parent);
		}
		
		//we need to rebuild the shapes
		rebuildAffectedObjects();
	}
	
	
	/**
	 * This will find all overlaps between the shapes and remove them
	 * @param otherEvent
	 */
	private void cancelParentChildMapWithExisting(final PyroDomainEvent<C, E> otherEvent) {
		// Children present in both events cancel out. For example, if this event has {a,b} under P
		// and the other has {b} under P, then afterwards this one holds {a} and the other holds
		// nothing.
		boolean changed = false;
		
		for (Map.Entry<C, Set<E>> ent : otherEvent.d_parentChildMap.entrySet()) {
			C parent = ent.getKey();
			
			Collection<E> parentColl = ent.getValue();
			
			Collection<E> ourChildren = d_parentChildMap.get(parent);

			if (ourChildren == null) continue;
			
			Collection<E> removed = new ArrayList<E>(parentColl.size());
			for (E child : parentColl) {
				if (ourChildren.remove(child)) {
					removed.add(child);
					changed = true;
				}
			}
			// The other event's own set is edited in place here, which the later clearEmptyParents
			// on it depends on.
			parentColl.removeAll(removed);
		}
		
		if (changed) {
			// Empty parents are cleared and the object sets rebuilt only on change, so objects are
			// otherwise kept as they are.
			clearEmptyParents();
			otherEvent.clearEmptyParents();
		}
	}
	
	private void clearEmptyParents() {
		//remove all empty parents
		Map<C, Set<E>> newChildParent = new HashMap<C, Set<E>>(d_parentChildMap.size());
		
		for (Map.Entry<C, Set<E>> e : d_parentChildMap.entrySet()) {
			if (!e.getValue().isEmpty()) newChildParent.put(e.getKey(), e.getValue());
		}
		
		d_parentChildMap = newChildParent;
		
		//we need to update the shapes
		rebuildAffectedObjects();
	}
	

	/**
	 * rebuilds the set of shapes that are effected
	 * by this
	 */
	private void rebuildAffectedObjects(){
		// Derived only from the map; any object not listed under a parent is dropped.
		Set<E> objs = new HashSet<E>(d_objects.size());
		for (Map.Entry<C, Set<E>> e : d_parentChildMap.entrySet()) {
			objs.addAll(e.getValue());
		}
		
		d_objects = objs;
	}
	
	/**
	 * Merges this event with the next one and reports which of the two should be kept.
	 */
	@Override
	public MergeResult merge(IDomainEvent other) {
		//we can only handle PyroDomainEvent objects
		if (!(other instanceof PyroDomainEvent)) return MergeResult.keepBoth();

		@SuppressWarnings("unchecked")
		final PyroDomainEvent<C, E> otherE = (PyroDomainEvent<C, E>) other;

		//ensure that the properties we're holding match; and if they don't then we
		//shouldn't merge them.
		if (!d_objType.isAssignableFrom(otherE.getObjectType())) return MergeResult.keepBoth();
		
		//do the merge
		merge(otherE);
		
		//we should now return a special object that will say what should be removed
		//if both sets are zero it means both can be removed
		if (d_objects.isEmpty() && otherE.d_objects.isEmpty()) {
			return MergeResult.keepNeither();
		}
		//if we're empty, we should return the other event instead.
		else if (d_objects.isEmpty()) {
			return MergeResult.keepNext();
		}
		//if the other is empty then keep the current
		else if (otherE.d_objects.isEmpty()) {
			return MergeResult.keepCurrent();
		}
		//if we get here then both events should be kept.
		//this would occur if say a part was selected and a part was de-selected.
		else {
			return MergeResult.keepBoth();
		}
	}
	
	/**
	 * Attempts to merge the events together. The sets are objects are manipulated.
	 * 
	 * @param otherE
	 */
	private void merge(PyroDomainEvent<C, E> otherE) {
		//now we've got 6 possible events we want to merge with.
		switch(getEventType()) {
		
			// Plain state events: a later removal strips the removed objects, a later addition has
			// no effect, and the same type pools into one event.
			case SELECTION_CHANGED:
			case VISIBILITY_CHANGED:
			case OBJECT_CHANGED:
				switch(otherE.getEventType()) {
					case OBJECT_ADDED:
						break;
					case OBJECT_REMOVED:
						d_objects.removeAll(otherE.d_objects);
						break;
					default:
						if (getEventType() == otherE.getEventType()) {
							// The objects move to the event that is strictly larger; on a tie they
							// move to the other event, which leaves this one empty.
							if (d_objects.size() > otherE.d_objects.size()) {
								d_objects.addAll(otherE.d_objects);
								otherE.d_objects.clear();
							}
							else {
								otherE.d_objects.addAll(d_objects);
								d_objects.clear();
							}
						}
						break;
				}
				break;
			// Later state changes to objects that were just added are absorbed by the add event.
			case OBJECT_ADDED:
				switch(otherE.getEventType()) {
				case SELECTION_CHANGED:
				case VISIBILITY_CHANGED:
				case OBJECT_CHANGED:
					otherE.d_objects.removeAll(d_objects);
					break;
				case OBJECT_ADDED:
					// The additions pool into the larger event, with ties kept here. Both sides
					// need parent maps, so both must come from the parent constructor.
					if (otherE.d_objects.size() <= d_objects.size()) {
						mergeParentChildMapWithExisting(otherE.d_parentChildMap);
						
						otherE.d_objects.clear();
						otherE.d_parentChildMap.clear();
					}
					else {
						otherE.mergeParentChildMapWithExisting(d_parentChildMap);
						
						d_objects.clear();
						d_parentChildMap.clear();
					}
					break;
					
				case OBJECT_REMOVED:
					// Adding then removing the same children cancels them out.
					cancelParentChildMapWithExisting(otherE);
					break;
				}
				break;
			case OBJECT_REMOVED:
				switch(otherE.getEventType()) {
				// Removing then re-adding the same children cancels them out.
				case OBJECT_ADDED:
					cancelParentChildMapWithExisting(otherE);
					break;
				case OBJECT_REMOVED:
					if (otherE.d_objects.size() <= d_objects.size()) {
						mergeParentChildMapWithExisting(otherE.d_parentChildMap);
						
						otherE.d_objects.clear();
						otherE.d_parentChildMap.clear();
					}
					else {
						otherE.mergeParentChildMapWithExisting(d_parentChildMap);
						
						d_objects.clear();
						d_parentChildMap.clear();
					}
					break;
				}
				break;
			// Not reached for types 0 to 5; it applies only to other type values.
			default:
				//for any other then we only handle the condition when
				//they are the same types.
				if (getEventType() == otherE.getEventType()) {
					if (d_objects.size() > otherE.d_objects.size()) {
						d_objects.addAll(otherE.d_objects);
						otherE.d_objects.clear();
					}
					else {
						otherE.d_objects.addAll(d_objects);
						d_objects.clear();
					}
				}
				break;
		}
	}
	
	/**
	 * @return the event type of this event
	 */
	public int getEventType() {
		return d_eventType;
	}
	
	/**
	 * @return the object type this event holds
	 */
	public Class<E> getObjectType() {
		return d_objType;
	}

	/**
	 * Returns the live set; merge operations may replace or clear it.
	 */
	public Collection<E> getObjects() {
		return d_objects;
	}
	
	/**
	 * Returns the map for relationship between child and parent
	 * @return The map is a 1 to many relationship between parent and children
	 */
	public Map<C, Set<E>> getParentChildMap() {
		return d_parentChildMap;
	}
	
	@Override
	public String toString() {
		// A type outside 0..5 throws ArrayIndexOutOfBoundsException here.
		return d_objType.getSimpleName() + "DomainEvent: " + TYPE_DESC[getEventType()] + " (" + d_objects.size() + " objects)";
	}
}
