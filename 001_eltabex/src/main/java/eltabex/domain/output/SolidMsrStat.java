/*
 * Measurement statistic over a solid region that also tracks a set of Surfaces. The surfaces count
 * toward equality, the dependency snapshot and dependency replacement. A replaced Surface is
 * swapped inside the set through SetReplacementTask, and every other dependency is handled by
 * AMsrStat.
 */
package eltabex.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.SetReplacementTask;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

public class SolidMsrStat extends AMsrStat
{
    static final long serialVersionUID = 1L;

    private final Set<Surface> d_surfaces;
    
    /**
     * Defaults to a unit box at the origin without any func meshes
     * or surfaces.
     * 
     * @param name
     * @param msr
     */
    public SolidMsrStat(String name, Measurement msr)
    {
        // The default region is the box from (0,0,0) to (1,1,1), with no surfaces and no func mesh
        // ids.
        this(name, msr,
            new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
            Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    /**
     * @param name
     * @param msr
     * @param geom
     * @param surf
     * @param funcMeshIds
     */
    public SolidMsrStat(String name, Measurement msr, IGeom geom,
        Collection<Surface> surf, Collection<Integer> funcMeshIds)
    {
        super(name, msr, funcMeshIds, geom);
        // Copies the given surfaces into a set this object owns, so later changes to the caller's
        // collection do not reach it.
        d_surfaces = new IdentityHashSet<Surface>(surf);
    }

    public boolean equals(Object o)
    {
        return o == this || o instanceof SolidMsrStat 
            && super.equals(o)
            && ((SolidMsrStat) o).d_surfaces.equals(d_surfaces);
    }

    public Set<Measurement> getValidMeasurements(Measurements measurements)
    {
        return measurements.getQuantities(1, 1);
    }

    /**
     * @return Set<Surf>, unmodifiable
     */
    public Set<Surface> getSurfaces()
    {
        // A read-only view over the live set, so it reflects later setSurfaces calls.
        return Collections.unmodifiableSet(d_surfaces);
    }

    public void setSurfaces(Collection<Surface> surfaces)
    {
        // Replaces the contents in place; the set object stays the same, so views already returned
        // by getSurfaces show the new surfaces.
        d_surfaces.clear();
        d_surfaces.addAll(surfaces);
        changedEvt();
    }

    public boolean takeDepSnapshot(final DepSnapshot snapshot)
    {
        // The non-short-circuit | makes sure the surfaces are added even when the base snapshot
        // already returned true; the result is true if either add reported true.
        return super.takeDepSnapshot(snapshot)
            | snapshot.add(this, d_surfaces);
    }

    public <T extends IPyroObject> void removeInvalidReplacements(final T old,
        final Set<T> replacements)
    {
        super.removeInvalidReplacements(old, replacements);
    }

    public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement)
    {
        // Surfaces live in this class's own set, so their replacement is handled here rather than
        // in AMsrStat.
        if (old instanceof Surface)
        {
            return new SetReplacementTask<Surface>(this, d_surfaces, old,
                replacement);
        }
        else
        {
            return super.taskReplaceDep(old, replacement);
        }
    }
}
