/*
 * An undoable task that sends one domain event to each domain in a collection; run and undo do the
 * same thing, and the estimate is zero.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import melvotra.util.Task;

public class FireEventTask implements Task {
	private final IDomainEvent d_event; 
	private final Collection<PyroMod> d_domains;

	public FireEventTask( Collection<PyroMod> domains, IDomainEvent evt ){
		d_event = evt;
		// Stored as passed, so changes made to the collection before run are seen.
		d_domains = domains;
	}

	public boolean canUndo(){
		return true;
	}

	public int getEst(){
		return 0;
	}

	public void undo(){
		fireEvent();
	}

	public void run(){
		fireEvent();
	}

	private void fireEvent(){
		for( PyroMod domain : d_domains ){
			domain.fireDomainEvent( d_event );
		}
	}
}
