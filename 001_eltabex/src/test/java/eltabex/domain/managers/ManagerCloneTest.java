package eltabex.domain.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Slice;
import eltabex.domain.output.SliceList;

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

    /** Adding to a cloned list manager leaves the original as it was. */
    @Test
    public void listCloneKeepsItsOwnList() {
        SliceList list = new SliceList();
        list.taskAdd(new Slice(Measurements.TEMPERATURE, false)).run();

        SliceList copy = (SliceList) list.clone();
        copy.taskAdd(new Slice(Measurements.DENSITY, false)).run();

        assertEquals(1, list.size());
        assertEquals(2, copy.size());
    }
}
