package eltabex.domain.dependencies;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import eltabex.domain.IGeomSrc;
import eltabex.domain.evac.Corr;

public class DepSnapshotTest {

    /**
     * Two corridors leading to each other are snapshotted once each, each recorded as the other's
     * dependent, and a search through them ends.
     */
    @Test
    public void mutualDirectDependentsEndAndKeepBothEdges() {
        Corr a = new Corr("A");
        Corr b = new Corr("B");
        a.setProp("TO_NODE", b);
        b.setProp("TO_NODE", a);

        DepSnapshot snap = new DepSnapshot();
        snap.add((IDirectDependent) null, a);

        assertTrue(snap.getDependents(a).contains(b));
        assertTrue(snap.getDependents(b).contains(a));
        // Both are passed through by a geometry filter, as when the display looks for geometry
        // depending on a changed corridor.
        assertTrue(snap.findAllDependents(IGeomSrc.class, a).isEmpty());
    }
}
