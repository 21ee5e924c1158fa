/*
 * Turns each ProfRec into one PROF record holding ID, XYZ location, IOR and QUANTITY, and writes
 * it through the output renderer. It relies on the MaterialRenderer having run first, because a
 * quantity whose source is a material is emitted only if that material was already rendered.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.ProfRec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

public class ProfRenderer extends AFDS5Renderer {
  private final MeasurementMap d_mmap;
  private final MaterialRenderer d_matRenderer;

  public ProfRenderer(MeasurementMap mmap, MaterialRenderer matRenderer) {
    d_mmap = mmap;
    d_matRenderer = matRenderer;
  }

  @Override public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
    pyroTypes.add(ProfRec.class);
  }

  @Override public boolean render(IFDSRecordRenderer out, IPyroObject obj) {
    ProfRec prof = (ProfRec) obj;
    FDSRenderRecord rec = FDS5Const.newRenderRecord("PROF");
    Measurement measure = prof.getQuantity();

    // skip the ProfRec if it refers to a Material that was not rendered
    if (measure instanceof ObjectMsr) {
      IMsrProducer source = ((ObjectMsr)measure).getSource();
      if (source instanceof Material && !d_matRenderer.wasRendered((Material)source)) {
        // Returning false reports that nothing was written for this object.
        return false;
      }
    }

    rec.setValue("ID", prof.getName());
    renderLoc(rec, "XYZ", prof.getPoint());
    rec.setValue("IOR", prof.getIOR());
    d_mmap.renderMeasurement(rec, "QUANTITY", null, null, null, measure);

    out.render(rec, obj);
    return true;
  }
}
