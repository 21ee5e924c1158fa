package eltabex.mv.displays;

import java.lang.ref.WeakReference;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.IGeomSrc;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.util.EventChannel;
import melvotra.util.Events;

public abstract class AFilterableDisplayManager<T, D extends IDisplayable> extends ADisplayManager<T, D> {
	/**
	 * A weak reference, so the manager never keeps a floor alive; null means no floor is selected.
	 */
	private WeakReference<Floor> d_currentFloor = new WeakReference<Floor>(null);
	
	public AFilterableDisplayManager(PyroMod mediator,
			ModelScene scene,
			Class<T> type,
			DisplayFilter filter)
	{ super(mediator, scene, type, filter); }

	
	public void setCurrentFloor(Floor newFloor) {
		// Comparison is by identity. Setting the same floor again does no visibility pass.
		if (newFloor == d_currentFloor.get())
			return;
		
		d_currentFloor = new WeakReference<Floor>(newFloor);
		updateVisibility();
	}
    
    public Floor getCurrentFloor() {
    	return d_currentFloor.get();
    }
    
    public void processEvents(Events events,
            Collection<EventChannel> changes,
            EventResult mainStatus)
    {
    	// The local strong reference keeps the floor reachable while its channels are checked.
    	Floor cf = d_currentFloor.get(); //keep in this pointer, so it doesn't get gc'd before we get to check changes on it
        // This returns when no floor is set, so the loop below only runs with cf non-null.
        if (cf == null) return;
        
        for (EventChannel cpt: events.getAffectedChannels(Floor.class)) {
        	// Every affected channel seen is counted, including the one that stops the loop.
        	mainStatus.eventProcessed();
        	if (cpt.isChanged(cf)) {
                updateVisibility();
                break;
            }
        }
    }
    
    public void updateVisibility() {
    	updateVisibility(getDisplayMap().keySet());
    }
	
    protected void updateVisibility(Collection<? extends T> nodesToUpdate) {
		for (T nodeToUpdate: nodesToUpdate) {
			updateVisibility(nodeToUpdate);
		}
	}
    
    protected void updateVisibility(T nodeToUpdate) {
		D disp = getDisplay(nodeToUpdate);
		if(disp == null)
			return;
		updateVisibility(nodeToUpdate, disp);
	}
    
	protected void updateVisibility(T node, D disp) {
		setVisibility(node, disp, getCurrentFloor());
	}
	
    /**
     * room is null when no floor is selected; inCurrentRoom then treats every object as shown.
     */
    protected abstract void setVisibility(T node, D disp, Floor room);
	
	 /**
     * Given an IGeomSrc object and room, determines whether the object appears in the room.
     *  If the room is null, it assumes that everything appears in the room.
     * @param n - an IGeomSrc object
     * @param room - a Floor object or null 
     * @return Whether the object appears in the room, or, if the room is null, true
     */
	protected static boolean inCurrentRoom(IGeomSrc n, Floor room) {
    	return (room != null) ? room.isInRoom(n) : true;
    }
}
