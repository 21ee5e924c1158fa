package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import eltabex.PyroMod;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;

/**
 * A display manager manages the display of a particular type of domain object. 
 * It links each domain object to the display object to which it corresponds. 
 */
public abstract class ADisplayManager<T,D extends IDisplayable> implements
	IDisplayManager<T>, Observer
{
    private final PyroMod d_mediator;
	private final Class<T> d_type;
	private ModelScene d_scene;
	private final Map<T,D> d_displayMap;
	private final DisplayFilter d_displayFilter;
	
	public ADisplayManager(PyroMod mediator,
			ModelScene scene,
			Class<T> type,
			DisplayFilter filter)
	{
		d_mediator = mediator;
		d_type = type;
		d_scene = scene;
		// Keys are matched by identity, not equals(), so two domain objects that compare equal
		// still get separate displays.
		d_displayMap = new IdentityHashMap<T,D>();
		d_displayFilter = filter;
		// The filter holds this manager only weakly, so registering here does not keep the manager
		// alive.
		if(d_displayFilter != null)
			d_displayFilter.addWeakObserver(this);
	}
	
	public abstract D createDisplay(T d);
	public abstract void updateDisplay(T d, D disp);
	
	public void addToScene(Collection<? extends IDisplayable> disps) {
		getScene().addObjects(disps);
	}
	
	public void removeFromScene(Collection<? extends IDisplayable> disps) {
		getScene().removeObjects(disps);
	}
	
	protected abstract Class[] getFilterTypes();
	
	/**
	 * Only notifications from this manager's own filter that carry a Class argument are acted on;
	 * anything else returns early.
	 */
	public void update(Observable o, Object arg) {
		if(d_displayFilter == null)
			return;
		if(o != d_displayFilter)
			return;
		if(arg == null)
			return;
		Class argCls = (Class)arg;
		
		for(Class type: getFilterTypes()) {
			// The check runs both ways: a filter on a supertype of a managed type, or on one of
			// its subtypes, can change what this manager shows.
			if(argCls.isAssignableFrom(type) || type.isAssignableFrom(argCls)) {
				filterChanged(d_displayFilter, argCls);
				return;
			}
		}
	}

	/**
	 * Only entries whose key is an instance of the changed type are refreshed, so a filter on a
	 * subtype leaves the other displays untouched.
	 */
	protected void filterChanged(DisplayFilter filter, Class type) {
		for(Map.Entry<T,D> disp: d_displayMap.entrySet())
			if(type.isAssignableFrom(disp.getKey().getClass()))
				this.updateVisibility(disp.getKey(), disp.getValue());
		//the class passed into this method is the runtime class of the filter that the filter has been changed for. 
		//This may not be the runtime class of the object that is actually filtered (or not). namely, if filtering 
		// is registered on all child classes of class X, but this class only accepts display on class Y, the 
		// second should not be updated.
	}
	
	protected void updateVisibility(T node, D disp) {
		//by default the whole display is updated
		updateDisplay(node, disp);
	}

	protected DisplayFilter getFilter() {
		return d_displayFilter;
	}
	
	protected boolean isFiltered(Object d) {
		return d_displayFilter != null && d_displayFilter.filter(d);
	}
	
	public D getDisplay(T elu) {
		return d_displayMap.get(elu);
	}
	
	public Collection<D> getDisplays(Collection<? extends T> elus) {
		ArrayList<D> retl = new ArrayList<D>(elus.size());
		for(T t: elus) {
			D disp = d_displayMap.get(t);
			if(disp != null)
				retl.add(disp);
		}
		return retl;
	}
	
	public PyroMod getMediator() {
		return d_mediator;
	}
	
	/**
	 * Get the scene displaying the elements that this class manages.
	 */
	public ModelScene getScene() {
		return d_scene;
	}
	
	/**
	 * Get the type of the elements this display manager manages.
	 */
	public Class<T> getType() {
		return d_type;
	}
	
	/**
	 * Gets the map linking the elements and the display objects. This method 
	 * is meant to be used with caution, as it allows the client access to 
	 * the display objects, and unfettered manipulation of them.
	 */
	protected Map<T,D> getDisplayMap() {
		return d_displayMap;
	}

	public void setScene(ModelScene newScene) {
		if(newScene == d_scene)
			return;
		// Displays are moved to the new scene, not recreated; the map is left as it is.
		removeFromScene(d_displayMap.values());
		d_scene = newScene;
		addToScene(d_displayMap.values());
	}
	
	/**
	 * Removes all displays from this display manager. The scene and the 
	 * display manager can both be modified. 
	 */
	public void removeAll() {
		//remove all nodes at once
		removeFromScene(d_displayMap.values());
		
		// Displays are disposed only after leaving the scene, so the scene never holds a disposed
		// display.
		for (D sgn: d_displayMap.values())
			sgn.dispose();
		d_displayMap.clear();
	}

	/** this method does not assume that the display of this object is added to the scene already.
	 */
	public void registerDisplay(T elu, D disp) {
		// A null display is not registered. An existing entry for the same element is replaced
		// without being disposed or removed from the scene.
		if(disp != null) {
			d_displayMap.put(elu, disp);
			addToScene(Arrays.asList(disp));
		}
	}
	
	/**
	 * Add the elements to the display manager. 
	 * An element should only be added if there is no value 
	 * for that element. 
	 * @param elus the elements to be added.
	 */
	public void addDisplays(T... elus) {
		addDisplays(Arrays.asList(elus));
	}
	
	/**
	 * Elements for which createDisplay returns null get no entry. All new displays go to the scene
	 * in one call.
	 */
	public void addDisplays(Collection<? extends T> elus) 	{
		if(elus.isEmpty())
			return;
		ArrayList<IDisplayable> disps = new ArrayList<IDisplayable>(elus.size());
		for (T elu: elus) {
			D disp = createDisplay(elu);
			if(disp != null) {
				// An element that already has a display gets it replaced; the old one stays in the
				// scene and is not disposed.
				d_displayMap.put(elu, disp);
				disps.add(disp);
			}
		}
		addToScene(disps);
	}
	
	/**
	 * Update all displays.
	 */
	public void updateAll() {	
		for (Map.Entry<T,D> nodeToUpdate: d_displayMap.entrySet()) {
			updateDisplay(nodeToUpdate.getKey(), nodeToUpdate.getValue());
		}
	}
	
	/**
	 * Update the displayed nodes. If some nodes
	 * are not yet displayed, they are ignored
	 */
	public void updateDisplays(T... elus) {
		updateDisplays(Arrays.asList(elus));
	}
	
	public void updateDisplays(Collection<? extends T> elus) {		
		for (T nodeToUpdate: elus) {
			updateDisplay(nodeToUpdate);
		}
	}
	
	public void updateDisplay(T elu) {
		D disp = d_displayMap.get(elu);
		if(disp != null)
			updateDisplay(elu, disp);
	}
	
	/**
	 * Removes the listed nodes from the display list and the scene, and 
	 * disposes their displays.
	 * @param nodes the nodes to be removed
	 */
	public void removeDisplays(T... nodes) {
		removeDisplays(Arrays.asList(nodes));
	}
	
	public void removeDisplays(Collection<? extends T> nodes) {
		if(nodes.isEmpty())
			return;
		ArrayList<IDisplayable> disps = new ArrayList<IDisplayable>(nodes.size());
		for (T nodeToRemove: nodes) {
			// Elements that have no display are skipped. Scene removal is batched before any
			// dispose.
			IDisplayable disp = d_displayMap.remove(nodeToRemove);
			if(disp != null)
				disps.add(disp);
		}
		removeFromScene(disps);
		
		for (IDisplayable disp: disps)
			disp.dispose();
	}
}
