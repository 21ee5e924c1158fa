/*
 * Event observer that hands subclasses the current deep selection of one object class whenever
 * objects of that class are added or removed, or their selection changes.
 */
package eltabex.util;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;

public abstract class ASelectionChangedListener<T extends IPyroObject>
        implements IEventObserver {

    private final PyroMod     d_domain;
    private final Class<T>    d_clazz;

    public ASelectionChangedListener(PyroMod domain, Class<T> clazz) {
        d_domain = domain;
        d_clazz  = clazz;
    }

    protected abstract void updateSelection(Collection<T> coll);

    @Override
    public void update(Events evts) {
        // Only events recorded for d_clazz are examined, so events for other classes never trigger
        // a refresh.
        IEventRecord events = evts.getEvents(d_clazz);
        if (events.hasAddedObjs() || events.hasRemovedObjs()
                || events.containsChange(PyroMod.EVT_SEL))
            updateSelection(d_domain.getDeeplySelectedObjs(d_clazz));
    }

}
