package eltabex.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;

/**
 * Usable as a region statistic
 */
public class GasMsrStat extends AMsrStat {
    static final long serialVersionUID = 1;

    //////////////////////////////
    // Construction
    //////////////////////////////

    public GasMsrStat(String name,
                      Measurement msr) {
        // Default region is a unit box from (0,0,0) to (1,1,1), with no stats chosen.
        this(name,
              msr,
              new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
              Collections.<Integer> emptyList());
    }

    /**
     * @param name Name of the statistic
     * @param msr Measurement on which statistics get written
     * @param geom Geometry in which to write statistics
     * @param stats Sequence of statistic types to include in final file
     */
    public GasMsrStat(String name,
                      Measurement msr,
                      IGeom geom,
                      Collection<Integer> stats) {
        super(name, msr, stats, geom);
    }

    // AMsrStat
    @Override
    public boolean equals(Object obj) {
        // Stricter than the base: a GasMsrStat is never equal to another AMsrStat subclass with
        // the same fields.
        return obj == this ||
            (obj instanceof GasMsrStat && super.equals(obj));
    }

    // AMsrStat
    @Override
    public Set<Measurement> getValidMeasurements(Measurements msrMgr) {
        // Only return the gas measurements
        return msrMgr.getQuantities(1, 0);
    }
}
