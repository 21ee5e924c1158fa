package eltabex.legacy_2006_2.melvotra.gui;

import java.util.List;

/**
 * Receives the events a mediator sends out after a change.
 */
public interface IDomainListener< T extends Mediator >
{
    /**
     * Receives all events of one change together, along with the mediator that sent them.
     */
    public void domainChanged( List< IDomainEvent > events, T mediator );
}
