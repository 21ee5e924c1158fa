package eltabex.legacy_2006_2.melvotra.gui;

import java.util.Set;

/**
 * An object that reports to a set of mediators (its domains).
 */
public interface IDomainObject< T extends Mediator >
{
    /**
     * getDomains returns a Set, so a domain is held at most once.
     */
    public void addDomain( T domain );

    public void removeDomain( T domain );

    public Set< T > getDomains();
}
