/*
 * Turns each measurement statistic into DEVC records, one per requested statistic and, for solid
 * statistics, one per listed surface as well. render sends solid statistics down the surface-aware
 * path and all others down the gas path. Both paths build records through newStatRecord, which
 * names each device via the shared name map, writes the measurement and the statistic, and places
 * the device as a box or a point. Each finished record goes to the supplied renderer, and render
 * reports whether any record was produced.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatGeom;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.io.fds.v5.common.StatisticMap;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitPoint3D;

public class StatisticsRenderer extends AFDS5Renderer {

    public StatisticsRenderer(MeasurementMap msrMap_, FDSNameMap nameMap_) {

        this.d_msrMap = msrMap_;
        this.d_nameMap = nameMap_;

    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types_) {

        types_.add(IMeasurementStat.class);

    }

    /**
     * Any statistic that is not a SolidMsrStat is cast to GasMsrStat; the assert checks this only
     * when assertions are enabled.
     */
    @Override
    protected boolean render(IFDSRecordRenderer renderer_, IPyroObject obj_) {

        boolean renderedRecs = false;

        IMeasurementStat msrStat = (IMeasurementStat) obj_;

        if (msrStat instanceof SolidMsrStat) {

            renderedRecs = this.renderSolidStat(renderer_, (SolidMsrStat) msrStat);
        } else {

            assert (msrStat instanceof GasMsrStat);

            renderedRecs = this.renderGasStat(renderer_, (GasMsrStat) msrStat);

        }

        return renderedRecs;

    }

    /**
     * The device ID is generated by the name map from the PROP prefix and the given label, not
     * taken as-is.
     */
    private FDSRenderRecord newStatRecord(String fdsLabel_, IMeasurementStat stat_, String statFDSVal_) {

        String propId = this.d_nameMap.generateName("PROP", fdsLabel_);


        FDSRenderRecord dvcRec = FDS5Const.newRenderRecord("DEVC");

        dvcRec.setValue("ID", propId);    //generated unique prop id
        d_msrMap.renderMeasurement(dvcRec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID", stat_.getMeasurement());

        dvcRec.setValue("STATISTICS", statFDSVal_);

        IGeom stGeom = stat_.getGeom();

        //assign loc/xb based on geom type and spatial extents
        AABox geomBoundBox = stGeom.getBoundingBox(new AABox());


        // Non-grid geometry with a box of nonzero extent is written as an XB range. Grid geometry,
        // or a box whose min equals its max such as a single point, is written as an XYZ point at
        // the box center.
        if (!(stGeom instanceof StatGeom.GridGeom)
                && !geomBoundBox.getMin().equals(geomBoundBox.getMax())) {

            this.renderXB(dvcRec, "XB", geomBoundBox.getMin(), geomBoundBox.getMax());
        } else {


            Point3d centerPt = geomBoundBox.getCenter();
            // The center is wrapped in Geometry.LU units before rendering.
            this.renderLoc(dvcRec, "XYZ", new UnitPoint3D(centerPt, Geometry.LU));


        }

        return dvcRec;
    }

    /**
     * Writes one DEVC per statistic id; with no ids it writes nothing and returns false.
     */
    private boolean renderGasStat(IFDSRecordRenderer renderer_, GasMsrStat stat_) {

        boolean renderedRecs = false;

        //get all gas statistics
        for (Integer statId : stat_.getStats()) {

            String statFDSVal = StatisticMap.getFDSVal(statId);
            // The label joins the name and the FDS value; for example, a stat named Hall with
            // value V gives Hall_V.
            String fdsLabel = stat_.getName() + "_" + statFDSVal;
            FDSRenderRecord dvcRec = this.newStatRecord(fdsLabel, stat_, statFDSVal);

            renderer_.render(dvcRec, stat_);
            renderedRecs = true;

        }

        return renderedRecs;
    }

    /**
     * An empty surface list leads to one pass with a null surface, which covers all boundaries.
     * Otherwise each surface gets its own pass.
     */
    private boolean renderSolidStat(IFDSRecordRenderer renderer_, SolidMsrStat stat_) {


        //if no surface ids, do all boundaries, otherwise do stats on bcs with listed surf types
        if (stat_.getSurfaces().size() == 0) {

            return this.renderSolidStat(renderer_, null, stat_);

        } else {

            boolean renderedRecs = false;
            for (Surface surf : stat_.getSurfaces()) {


                //per surface stats
                //non-short-circuit or so every surface is rendered
                renderedRecs |= this.renderSolidStat(renderer_, surf, stat_);

            }

            // True when any surface produced at least one record.
            return renderedRecs;
        }

    }

    /**
     * For each statistic id, builds the label from the name, then the surface name if any, then
     * the FDS value; for example, W, S and V give W_S_V. SURF_ID is set only when a surface is
     * given.
     */
    private boolean renderSolidStat(IFDSRecordRenderer renderer_, Surface surf_, SolidMsrStat stat_) {


        boolean renderedRecs = false;

        //get all solid statistics
        for (Integer statId : stat_.getStats()) {

            String statFDSVal = StatisticMap.getFDSVal(statId);
            String fdsLabel = stat_.getName();

            if (surf_ != null) {

                fdsLabel += "_" + surf_.getName();
            }

            fdsLabel += "_" + statFDSVal;

            FDSRenderRecord dvcRec = this.newStatRecord(fdsLabel, stat_, statFDSVal);

            if (surf_ != null) {

                //if specified, add surf_id
                dvcRec.setValue("SURF_ID", surf_.getName());
            }

            renderer_.render(dvcRec, stat_);
            renderedRecs = true;
        }

        return renderedRecs;

    }

    private final MeasurementMap d_msrMap;
    private final FDSNameMap d_nameMap;

}
