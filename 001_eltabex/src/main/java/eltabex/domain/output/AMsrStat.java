package eltabex.domain.output;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.AReplaceRefTask;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Abstract base class for measurement statistics
 */
public abstract class AMsrStat extends NamedPyroObject implements IMeasurementStat, IDirectDependent {
    static final long serialVersionUID = 1;

    // Our measurement
    private final Measurement d_msr;

    // List of stats to include in the table
    private Set<Integer> d_stats;

    // Where and what shape of geometry the statistics are written for
    private IGeom d_geom;

    // Visibility flag
    private boolean d_visible;

    // Colors for displaying the view geometry
    private static final Color s_boxColor = new Color(0.2f, 0.2f, 1, 0.3f);
    private static final Color s_pointColor = new Color(0.2f, 0.2f, 1, 1);

    /**
     * @return The set of the given measurements that can be written for this.
     * Must be a superset of the default measurement.
     */
    public abstract Set<Measurement> getValidMeasurements(Measurements msrMgr);

    /**
     * Create a statistic rule for the given measurement.
     * @param name Name of the statistic
     * @param msr Measurement on which statistics get written
     * @param stats Sequence of statistic types to include in final file
     * @param geom Geometry in which to write statistics
     */
    public AMsrStat(String name,
                    Measurement msr,
                    Collection<Integer> stats,
                    IGeom geom) {
        super(name);
        d_msr = msr;
        // The stats are copied so the caller's collection is not shared.
        d_stats = new HashSet<Integer>(stats);

        // Only checked with assertions on; setGeom instead ignores geometries that are not valid.
        assert isValidGeom(geom);
        d_geom = geom;
        d_visible = true;
    }

    // Object
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AMsrStat)) return false;
        AMsrStat stat = (AMsrStat) obj;
        // Name and visibility play no part in equality.
        return d_msr.equals(stat.d_msr) &&
            d_stats.equals(stat.d_stats) &&
            d_geom.equals(stat.d_geom);
    }

    // Object
    @Override
    public Object clone() {
        try {
            // super.clone is shallow: the copy shares d_msr and d_geom, so d_stats alone must be
            // copied.
            AMsrStat copy = (AMsrStat) super.clone();
            // The copy gets its own set of stats
            copy.d_stats = new HashSet<Integer>(d_stats);
            return copy;
        } catch (Throwable e) {
            // Passes the throwable through as it is, without wrapping it in a checked exception.
            throw rethrow(e);
        }
    }

    // Rethrows the given throwable unchanged, whether checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any throwable, checked or not, leaves with no wrapper;
        // the declared return type exists only so callers can write "throw rethrow(e)".
        throw (T) thrown;
    }

    // IMeasurementStat
    @Override
    public void setVisible(boolean visible) {
        // Fires a visibility event only on a real change.
        if (d_visible == visible) return;
        d_visible = visible;
        changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
    }

    // IMeasurementStat
    @Override
    public boolean isVisible() {
        return d_visible;
    }

    // IMeasurementStat
    @Override
    public Measurement getMeasurement() {
        return d_msr;
    }

    // IMeasurementStat
    @Override
    public void setStats(Collection<Integer> stats) {
        d_stats.clear();
        d_stats.addAll(stats);
        changedEvt();
    }

    // IMeasurementStat
    @Override
    public Set<Integer> getStats() {
        return Collections.unmodifiableSet(d_stats);
    }

    // Accepts point, box, rectangle and grid geometries
    public static boolean isValidGeom(IGeom geom) {
        return geom instanceof Point || 
            geom instanceof AABoxGeom ||
            geom instanceof AARectangle ||
            geom instanceof StatGeom.GridGeom;
    }

    // IMeasurementStat
    @Override
    public IGeom getGeom() {
        // Subclasses are tested before their base types: a BlockGeom or RestrictedRect goes back
        // as it is, while a plain box or rectangle is wrapped in a fresh object on each call.
        if (d_geom instanceof BlockGeom) {
            return d_geom;
        }
        if (d_geom instanceof AABoxGeom) {
            AABoxGeom cur = (AABoxGeom) d_geom;
            IGeom box = new BlockGeom(cur.min, cur.max, cur.swizzle);
            return box;
        }
        if (d_geom instanceof RestrictedRect) {
            return d_geom;
        }
        if (d_geom instanceof AARectangle) {
            IGeom rect = new RestrictedRect((AARectangle) d_geom);
            return rect;
        }
        return d_geom;
    }

    // IMeasurementStat
    @Override
    public void setGeom(IGeom geom) {
        // Invalid geometries are ignored with no error and no event.
        if (isValidGeom(geom)) {
            d_geom = geom;
            changedEvt();
        }
    }

    ///////////////////////////////////////
    // IGeomSrc
    ///////////////////////////////////////

    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props) {
        Color color = (d_geom instanceof Point ? s_pointColor : s_boxColor);
        
        // Points are drawn as 10-sized opaque vertices; other shapes as translucent faces.
        IPrimProps primProps = (d_geom instanceof Point ?
                                new IPrimProps.Vertex(color, 10) :
                                new IPrimProps.Face(color, null, true));

        return new DisplayGeom(d_geom, primProps);
    }

    ///////////////////////////////////////
    // IDependent  methods
    ///////////////////////////////////////

    // See IDependent, DepSnapshot for the following methods:
    @Override
    public boolean takeDepSnapshot(DepSnapshot snapshot) {
        boolean ret_val = false;

        // Grab the Measurement
        Measurement msr = d_msr;
        IMsrProducer msrSource = msr.getSource();
        // Add this statistics' dependent to the measurement
        ret_val |= snapshot.add(this, msrSource);

        // Add any dependence on a grid
        if (d_geom instanceof StatGeom.GridGeom) {
            // A stat on a grid also depends on that grid, so a grid being removed or replaced
            // reaches this stat.
            Grid grid = ((StatGeom.GridGeom) d_geom).grid;
            ret_val |= snapshot.add(this, grid);
        }

        return ret_val;
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(T dep,
                                                                  Set<T> matches) {
        // For a measurement source, the only replacement allowed is null, meaning the stat gets
        // removed.
        if (dep instanceof IMsrProducer) {
            // May replace this with empty source only.
            Iterator<T> entries = matches.iterator();
            while (entries.hasNext()) {
                T match = entries.next();
                if (match != null) {
                    entries.remove();
                }
            }
        }
    }

    @Override
    public Task taskReplaceDep(IPyroObject dep, IPyroObject replacement) {
        if (dep instanceof IMsrProducer) {
            assert replacement == null;
            if (getDomain() != null) {
                // A replaced source removes the stat. When the stat has no domain, this falls
                // through to the empty task at the end.
                return getDomain().getMsrStatMgr().taskRemove(this, null);
            }
        } else if (dep instanceof Grid) {
            // A deleted grid removes the stat; a replacement grid is swapped in through the
            // reference task.
            if (replacement == null && getDomain() != null) {
                return getDomain().getMsrStatMgr().taskRemove(this, null);
            }
            return new AReplaceRefTask<Grid>(dep, replacement) {
                @Override
                protected void set(Grid sub) {
                    setGeom(new StatGeom.GridGeom(sub));
                }
            };
        }
        return EmptyTask.INSTANCE;
    }

    @Override
    public boolean isMixFracOnly() {
        return d_msr.isMixFracOnly();
    }

    //////////////////////////////
    // Static
    //////////////////////////////

    /**
     * Rectangle whose degrees of freedom are always aligned
     */
    private static class RestrictedRect extends AARectangle {
        static final long serialVersionUID = 1;

        public RestrictedRect(AARectangle rect) {
            // Same bounds as the given rectangle, but its degrees of freedom are always reported
            // as aligned.
            super(rect.d_plane,
                  rect.d_planeVal,
                  rect.d_minx, rect.d_miny,
                  rect.d_maxx, rect.d_maxy);
        }

        // see IGeom
        @Override
        public IDOG getDOG() {
            return IDOG.ALIGNED;
        }
    }
}
