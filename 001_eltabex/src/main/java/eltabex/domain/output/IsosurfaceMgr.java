/*
 * Keeps the domain's isosurfaces in a LinkedIdentityHashSet and looks them up by linear scans.
 * getExisting matches a whole isosurface through equals, while getIso matches on the measurement
 * alone; duplicates are never offered a way to become unique.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.managers.APyroSet;
import eltabex.domain.measure.Measurement;

import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Task;

/**
 * Manages the set of isosurfaces
 */
public class IsosurfaceMgr extends APyroSet<Isosurface> implements Serializable {
    static final long serialVersionUID = 1;

    //////////////////////////////
    // Construction
    //////////////////////////////

    public IsosurfaceMgr() { }

    // AMultiDomainObject
    @Override
    public Class<Isosurface> getType() { return Isosurface.class; }

    // AMultiDomainObject
    @Override
    protected Set<Isosurface> createSet() {
        return new LinkedIdentityHashSet<Isosurface>();
    }

    // AMultiDomainObject
    @Override
    public Isosurface getExisting(Isosurface iso) {
        // Returns the first isosurface in iteration order that is equal to iso, comparing
        // measurement, contours and sign, or null when none matches.
        for (final Isosurface thisIso : this) {
            // Is this isosurface exactly equivalent to iso?
            if (thisIso.equals(iso)) {
                return thisIso;
            }
        }
        return null;
    }

    // AMultiDomainObject
    @Override
    public boolean canMakeUnique(Isosurface toCheck) {
        return false;
    }

    // AMultiDomainObject
    @Override
    public Task taskMakeUnique(Isosurface toMakeUnique) {
        return null;
    }

    //////////////////////////////
    // Interface
    //////////////////////////////

    public Isosurface getIso(Measurement msr) {
        // A null measurement finds nothing. Otherwise the first isosurface drawn on msr is
        // returned, and a null result is what lets Isosurface's replacer switch to msr.
        if (msr == null) {
            return null;
        }
        for (final Isosurface thisIso : this) {
            if (thisIso.getMeasurement().equals(msr)) {
                return thisIso;
            }
        }
        return null;
    }

    @Override
    public String describeObject(Isosurface obj) {
        // Objects are described by their measurement's description alone.
        return obj.getMeasurement().getDescription();
    }
}
