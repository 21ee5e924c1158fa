/*
 * Turns each Slice into one SLCF record. The measurement is written through the shared measurement
 * map and the flow-vector flag is added. A planar slice also gets its position under PBX, PBY or
 * PBZ, chosen by its plane index. The finished record is passed to the supplied record renderer
 * together with the slice.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Slice;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

/**
 * Renderer for Slice.
 */
public class SliceRenderer extends AFDS5Renderer {

    public SliceRenderer(MeasurementMap msrMap_) {

        this.d_measurementMap = msrMap_;

    }

    @Override
    public void getPyroTypes(Set<Class<? extends IPyroObject>> types_) {

        types_.add(Slice.class);

    }

    /**
     * Always returns true, since every slice yields exactly one record.
     */
    @Override
    public boolean render(IFDSRecordRenderer renderer_, IPyroObject obj_) {

        Slice slc = (Slice) obj_;

        FDSRenderRecord rec = FDS5Const.newRenderRecord("SLCF");

        // Writes the measurement with QUANTITY, PART_ID and SPEC_ID keys and no material key.
        d_measurementMap.renderMeasurement(rec, "QUANTITY", "PART_ID", "SPEC_ID", null, slc.getMeasurement());

        rec.setValue("VECTOR", Boolean.valueOf(slc.includeFlowVector()), false);

        if (slc instanceof PlanarSlice) {

            PlanarSlice ps = (PlanarSlice) slc;

            //plane index: 0 = x, 1 = y, 2 = z
            String pbRecName;
            switch (ps.getPlane()) {

                case 0:

                    pbRecName = "PBX";
                    break;

                case 1:

                    pbRecName = "PBY";
                    break;

                case 2:

                    pbRecName = "PBZ";
                    break;
                default:
                    assert (false);
                    pbRecName = "";
                    break;

            }

            // For example, plane 1 writes the slice's location under PBY.
            rec.setValue(pbRecName, ps.getLocation());

        }

        renderer_.render(rec, obj_);

        return true;

    }

    private final MeasurementMap d_measurementMap;

}
