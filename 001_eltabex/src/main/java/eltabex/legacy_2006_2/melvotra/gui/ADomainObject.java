/*
 * Lets a domain object join a set of Mediator domains and fan each listener, pause/resume and
 * event call out to every domain it currently belongs to. The static helpers do the fan-out for
 * any IDomainObject through its getDomains copy, and the instance methods just pass themselves to
 * those helpers. Listeners are not stored here but registered directly on each domain, so the
 * domain set must be filled before listeners are added. Pause and resume calls must be paired
 * because each Mediator counts them.
 */
package eltabex.legacy_2006_2.melvotra.gui;

import java.util.HashSet;
import java.util.Set;

public class ADomainObject< T extends Mediator > implements IDomainObject< T >, Cloneable
{
    /**
     * Transient, so serialization leaves it out; capacity 1 with load factor 1.0 keeps the table
     * minimal for a single domain and lets it grow as more are added.
     */
    private transient HashSet< T > d_domains;

    public ADomainObject()
    {
        d_domains = new HashSet< T >(1, 1.0f);
    }

    public Object clone()
    {
        ADomainObject< T > copy = null;

        try
        {
            copy = (ADomainObject< T >) super.clone();
            // Gives the copy its own empty set; without this the copy would share the original's
            // set, and membership changes on one would show on the other.
            copy.d_domains = new HashSet< T >(1, 1.0f);
        }
        catch (CloneNotSupportedException e)
        {
            // Unreachable in practice because the class implements Cloneable.
            assert(false);
        }

        return copy;
    }

    public void addDomain(T domain)
    {
        d_domains.add(domain);
    }
    public void addDomains(Set< T > domains)
    {
        for ( Mediator d : domains )
        {
            addDomain((T) d);
        }
    }

    /**
     * Works on any IDomainObject by going through its own addDomain, so overridden membership
     * rules still apply.
     */
    public static < T extends Mediator > void addDomains(IDomainObject< T > dobj, Set< T > domains)
    {
        for ( T d : domains )
        {
            dobj.addDomain(d);
        }
    }

    public void removeDomain(T domain)
    {
        d_domains.remove(domain);
    }
    public void removeDomains(Set< T > domains)
    {
        for ( Mediator d : domains )
        {
            removeDomain((T) d);
        }
    }

    public static < T extends Mediator > void removeDomains(IDomainObject< T > dobj, Set< T > domains)
    {
        for ( T d : domains )
        {
            dobj.removeDomain(d);
        }
    }

    public Set< T> getDomains()
    {
        // A shallow copy, so callers and the fan-out loops below can change the returned set, or
        // this object's membership, without disturbing one another.
        return (Set< T >) d_domains.clone();
    }

    public boolean belongsToADomain()
    {
        return (d_domains.isEmpty() == false);
    }
    public static < T extends Mediator > boolean belongsToADomain(IDomainObject< T > dobj)
    {
        return (dobj.getDomains().isEmpty() == false);
    }

    /**
     * Registers on the domains joined at this moment only; a domain added later does not receive
     * listeners that were added earlier.
     */
    public void addListener(IDomainListener< T > l)
    {
        addListener(this, l);
    }
    public static < T extends Mediator > void addListener(IDomainObject< T > dobj, IDomainListener< T > l)
    {
        for ( T d : dobj.getDomains() )
        {
            d.addListener(l);
        }
    }
    public void removeListener(IDomainListener< T > l)
    {
        removeListener(this, l);
    }
    public static < T extends Mediator > void removeListener(IDomainObject< T > dobj, IDomainListener< T > l)
    {
        for ( T d : dobj.getDomains() )
        {
            d.removeListener(l);
        }
    }


    public void pauseUpdates()
    {
        pauseUpdates(this);
    }
    public static < T extends Mediator > void pauseUpdates(IDomainObject< T > dobj)
    {
        for ( T d : dobj.getDomains() )
        {
            d.pauseUpdates();
        }
    }

    public void resumeUpdates()
    {
        resumeUpdates(this);
    }
    public static < T extends Mediator > void resumeUpdates(IDomainObject< T > dobj)
    {
        for ( T d : dobj.getDomains() )
        {
            d.resumeUpdates();
        }
    }
    /**
     * In Mediator, true keeps accepting events while paused and queues them, while false stops
     * accepting new events until the matching resume.
     */
    public void pauseUpdates(boolean listenToChangesWhilePaused)
    {
        pauseUpdates(this, listenToChangesWhilePaused);
    }
    public static < T extends Mediator > void pauseUpdates(IDomainObject< T > dobj, boolean listenToChangesWhilePaused)
    {
        for ( T d : dobj.getDomains() )
        {
            d.pauseUpdates(listenToChangesWhilePaused);
        }
    }

    /**
     * Mediator's resumeUpdates(e) ends the pause without passing queued events up a level, then
     * fires e on its own.
     */
    public void resumeUpdates(IDomainEvent e)
    {
        resumeUpdates(this, e);
    }
    public static < T extends Mediator >  void resumeUpdates(IDomainObject< T > dobj, IDomainEvent e)
    {
        for ( T d : dobj.getDomains() )
        {
            d.resumeUpdates(e);
        }
    }

    public boolean fireDomainEvent(IDomainEvent e)
    {
        return fireDomainEvent(this, e);
    }


    /**
     * True only if every domain accepted and fired the event at once; a domain that is paused or
     * not listening returns false. With no domains the loop never runs and the result is true;
     * with two domains where one is paused the result is false.
     */
    public static < T extends Mediator > boolean fireDomainEvent(IDomainObject< T > dobj, IDomainEvent e)
    {
        boolean allFired = true;
        for ( T d : dobj.getDomains() )
        {
            if (d.fireDomainEvent(e) == false)
            {
                allFired = false;
            }
        }

        return allFired;
    }
}
