/*
 * Replaces selected holes or obstructions with one new object whose geometry groups all of theirs.
 * The constructor does all the work: it merges per-primitive colors and surfaces, builds the
 * replacement as a hole or an obstruction depending on the requested type, and queues a removal
 * subtask for every selected object followed by one subtask that adds the replacement under their
 * common parent. Nothing changes in the domain until the composite runs those queued subtasks, in
 * that order.
 */
package eltabex.domain.tasks;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.util.CompositeTask;
import melvotra.util.FilteredCollection;

/**
 * groups selected holes or obsts.
 */
public class GroupGeomTask extends CompositeTask<PyroMod> {
    /**
     * conversion type
     */
    public enum ConvertType {HOLE, OBSTRUCTION}

    /**
     * @param domain   domains to include
     * @param selObjs  selected objects
     * @param convType convert type
     */
    public GroupGeomTask(PyroMod domain,
                         Collection<? extends FDSObject> selObjs,
                         ConvertType convType) {
        super(domain);

        enqueueTasks(selObjs, convType);
    }

    /**
     * The task is built with a single domain, so the first domain the composite holds is the one
     * passed to the constructor.
     */
    private PyroMod getDomain() {
        return getDomains().iterator().next();
    }

    /**
     * queue subtasks based on settings
     */
    private void enqueueTasks(Collection<? extends FDSObject> selObjs,
                              ConvertType convType) {
        /* get the default surface */
        Surface inert = getDomain().getSurfaceMgr().get("INERT");

        /* flatten colors and surfaces to one dimental array */
        List<Surface> surfs = new ArrayList<Surface>(
                selObjs.size());
        List<Color> colors = new ArrayList<Color>(selObjs.size());
        List<IGeom> geoms = new ArrayList<IGeom>(selObjs.size());
        // Each object's colors and surfaces are expanded to one entry per primitive and appended
        // in selection order, so the merged arrays line up with the grouped geometry, which lists
        // the members in the same order.
        for (FDSObject val : selObjs) {
            Color[] flatColors =
                    flatten(
                            Color.class,
                            val.getColors(),
                            val.getGeom().getNumPrims(7));
            Surface[] flatSurfs;
            // Holes carry no surfaces of their own, so each of their primitives gets the INERT
            // surface fetched above.
            if (val instanceof IObstruction)
                flatSurfs =
                        flatten(
                                Surface.class,
                                ((IObstruction) val).getSurfaces(),
                                val.getGeom().getNumPrims(1));
            else {
                // holes are transparent
                flatSurfs = new Surface[val.getGeom().getNumPrims(1)];
                for (int i = 0; i < flatSurfs.length; ++i)
                    flatSurfs[i] = inert;
            }
            surfs.addAll(Arrays.asList(flatSurfs));
            colors.addAll(Arrays.asList(flatColors));
            geoms.add(val.getGeom());
        }
        Color[] colorsArray = colors
                .toArray(new Color[colors.size()]);
        Surface[] surfsArray = surfs
                .toArray(new Surface[surfs.size()]);
        // When every merged entry is equal, for example two objects both fully red, the array
        // collapses to that single entry, the same one-element form that flatten expands.
        if (GeomUtil.isUniform(colorsArray))
            colorsArray = new Color[]{colorsArray[0]};
        if (GeomUtil.isUniform(surfsArray))
            surfsArray = new Surface[]{surfsArray[0]};
        GeomGroup newGeom = new GeomGroup(
                geoms);

        /* create new object */
        FDSObject newObj;
        if (convType == ConvertType.OBSTRUCTION)
            newObj = convertToObst(selObjs, newGeom,
                    colorsArray, surfsArray);
        else
            newObj = convertToHole(selObjs, newGeom,
                    colorsArray);

        /* common parent */
        FDSComposite commonParent = FDSComposite
                .getCommonParentFromRoot(selObjs,
                        getDomain().getObstructions());
        // The common parent is looked up while the selected objects are still in place; the
        // removals below are only queued, so they run before the add but after this lookup.
        assert commonParent != null;

        /* remove selected objects before adding the new object */
        for (FDSObject val : selObjs)
            addTask(val.getParent().taskRemove(
                    val, null));

        /* insert new object */
        addTask(commonParent.taskAdd(
                newObj));
    }

    /**
     * Clones the first selected obstruction, if any, so the replacement keeps its other settings,
     * then gives the clone the grouped geometry and merged surfaces. With no obstruction selected,
     * as when grouping holes into an obstruction, a new one gets a localized default name.
     * SneakyThrows lets a checked exception from clone propagate undeclared.
     */
    @SneakyThrows
    private static IObstruction convertToObst(
            Collection<? extends FDSObject> selObjs, IGeom newGeom,
            Color[] colors, Surface[] surfs) {
        IObstruction newObst;
        Collection<IObstruction> oldObsts = new FilteredCollection<IObstruction>(
                selObjs, IObstruction.class);
        if (!oldObsts.isEmpty()) {
            IObstruction oldObst = oldObsts.iterator().next();
            newObst = (IObstruction) oldObst.clone();
            newObst.setGeom(newGeom);
            newObst.setSurfaces(surfs);
        } else
            newObst = new Obstruction(Intl.__("Obstruction"),
                    newGeom, surfs);
        newObst.setColors(colors);
        return newObst;
    }

    /**
     * Same as convertToObst but for holes, which take no surfaces; the merged colors go on either
     * the clone or the new hole.
     */
    @SneakyThrows
    private static IHole convertToHole(
            Collection<? extends FDSObject> selObjs, IGeom newGeom,
            Color[] colors) {
        IHole newHole;
        Collection<IHole> oldHoles = new FilteredCollection<IHole>(selObjs,
                IHole.class);
        if (!oldHoles.isEmpty()) {
            IHole oldHole = oldHoles.iterator().next();
            newHole = (IHole) oldHole.clone();
            newHole.setGeom(newGeom);
        } else
            newHole = new Hole(Intl.__("Hole"), newGeom);
        newHole.setColors(colors);
        return newHole;
    }

    /**
     * Expands a single shared value: a one-element array with destLen 4 yields four references to
     * that element. Any other array must already have destLen entries and is returned as is,
     * without copying; one element with destLen 1 also takes this branch.
     */
    private static <T> T[] flatten(Class<T> clz, T[] array,
                                   int destLen) {
        T[] retval;
        if (array.length == 1 && destLen != 1) {
            @SuppressWarnings("unchecked")
            T[] expanded = (T[]) Array.newInstance(clz, destLen);
            for (int i = 0; i < expanded.length; ++i)
                expanded[i] = array[0];
            retval = expanded;
        } else {
            assert array.length == destLen;
            retval = array;
        }
        return retval;
    }
}
