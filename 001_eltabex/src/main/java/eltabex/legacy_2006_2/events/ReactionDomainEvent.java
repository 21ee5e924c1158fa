package eltabex.legacy_2006_2.events;

import java.util.Collection;

import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.ReactionList;

/**
 * Domain event specific to the {@link Reaction} thing
 */
public class ReactionDomainEvent extends PyroDomainEvent<ReactionList, Reaction> {

	/**
	 * Constructs an event for the specified object. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param object
	 * @param eventType
	 */
	public ReactionDomainEvent(final Reaction object, int eventType){
		super(object, Reaction.class, eventType);
	}
	
	/**
	 * Constructs an event for the specified objects. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param objects
	 * @param eventType
	 */
	public ReactionDomainEvent(final Reaction[] objects, int eventType){
		super(objects, Reaction.class, eventType);
	}
	
	/**
	 * Constructs an event for the specified objects. This can be used
	 * for practically all situations except creating or deleting objects.
	 * 
	 * @param objects
	 * @param eventType
	 */
	public ReactionDomainEvent(final Collection<? extends Reaction> objects, int eventType){
		super(objects, Reaction.class, eventType);
	}
	
	/**
	 * Constructs an event for the specified child object and its
	 * parent.
	 * 
	 * @param parent
	 * @param child
	 */
	public ReactionDomainEvent(ReactionList parent, Reaction child, int eventType){
		super(parent, child, Reaction.class, eventType);
	}
	
	/**
	 * Constructs an event for the specified child objects and their
	 * parent.
	 * 
	 * @param parent
	 * @param children
	 */
	public ReactionDomainEvent(ReactionList parent, Collection<Reaction> children, int eventType){
		super(parent, children, Reaction.class, eventType);
	}
}
