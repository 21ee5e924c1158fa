package eltabex.domain.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;

public class ManagerCloneTest {

    /** Adding to a cloned set manager leaves the original as it was. */
    @Test
    public void setCloneKeepsItsOwnSet() {
        IsosurfaceMgr mgr = new IsosurfaceMgr();
        mgr.taskAdd(new Isosurface(Measurements.TEMPERATURE)).run();

        IsosurfaceMgr copy = (IsosurfaceMgr) mgr.clone();
        copy.taskAdd(new Isosurface(Measurements.DENSITY)).run();

        assertEquals(1, mgr.size());
        assertEquals(2, copy.size());
    }

}
