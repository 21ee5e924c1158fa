/*
 * Gives domain events a default merge rule: an event of exactly the same runtime class is absorbed
 * into this one, and any other pair is kept.
 */
package eltabex.legacy_2006_2.melvotra.gui;

public class ADomainEvent implements IDomainEvent
{
    public IDomainEvent.MergeResult merge(IDomainEvent event)
    {
        if (event.getClass().equals(this.getClass()))
        {
            return IDomainEvent.MergeResult.keepCurrent();
        }
        else
        {
            return IDomainEvent.MergeResult.keepBoth();
        }
    }
    public void eventDispatched()
    {
    }
}
