/*
 * Writes each Vent as an FDS5 VENT record holding its surface name, bounding box, orientation,
 * color, texture, outline, evacuation and fire spread, plus exterior properties when the vent has
 * open properties. Time functions met while filling the record are gathered in a local map and
 * handed to RampRenderer after the vent itself has been dispatched. Vents whose surface is OPEN or
 * MIRROR are written straight to the output. Any other vent's record goes to the pin connection
 * renderer, which attaches its control or device input and renders it together with its
 * connections.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.Vent;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.common.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.units.UnitDouble;

/** Renders VENTs for FDS5 */
public class VentRenderer extends AFDS5Renderer
{
    /** For rendering initial mass fractions in OpenProperties */
    private final ExSpecRenderer d_specRend;

    /** For rendering VENT names map to appropriate FDS names. */
    private final FDSNameMap d_nameMap;
    /**
     * Attaches control inputs to the records of vents other than OPEN or MIRROR and renders those
     * vents with their connections. It is also passed to RampRenderer.
     */
    private final PinConnectionRenderer d_pinConns;

    /** Constructor. */
    public VentRenderer(
        PinConnectionRenderer pinConns,
        FDSNameMap nameMap,
        ExSpecRenderer specRend)
    {
        d_pinConns = pinConns;
        d_nameMap = nameMap;
        d_specRend = specRend;
    }

    public void getPyroTypes(Set<Class<? extends IPyroObject>> classes)
    {
        classes.add(Vent.class);
    }

    public boolean render(IFDSRecordRenderer out, IPyroObject obj)
    {
        Vent vent = (Vent)obj;

        FDSRenderRecord rec = FDS5Const.newRenderRecord("VENT");
        rec.setComment(vent.getName());
        rec.setValue("SURF_ID", vent.getSurface().getName());
        renderAABox(rec, "XB", vent.getGeom().getBoundingBox(new AABox()));

        // IOR is written only when GeomUtil.toFDSVec returns a nonzero value, so a normal that
        // maps to 0 leaves the key out.
        int ior = GeomUtil.toFDSVec(vent.getNormal());
        if (ior != 0)
          rec.setValue("IOR", Integer.valueOf(ior), true);
        // Only the first entry of the vent's color array is rendered.
        renderColor(
            rec, vent.isVisible(), vent.getColors()[0], "RGB", "COLOR", "TRANSPARENCY");
        renderTextureOrigin(rec, "TEXTURE_ORIGIN", vent, vent.getTextureOrigin());
        rec.setValue("OUTLINE", vent.getOptions(1), false);

        renderEvac(rec, "EVACUATION", "MESH_ID", vent.getEvac());

        FireSpread fs = vent.getFireSpread();
        if (fs != null) {
            renderLoc(rec, "XYZ", fs.d_source, true);
            rec.setValue("SPREAD_RATE", fs.d_spreadRate);
        }

        // renderOpenProps fills this map with the pressure ramp, and the map is rendered only
        // after the vent record has been dispatched.
        Map<String, Ramp> funcs = new HashMap<String, Ramp>();
        renderOpenProps(rec, vent, funcs);

        Surface surf = vent.getSurface();
        if (!(surf.getName().equals("OPEN") ||
            surf.getName().equals("MIRROR")))
        { // other vents are rendered together with their control connections
            d_pinConns.markForInputRetrieval(
                vent.getInputPin(), rec, "CTRL_ID", "DEVC_ID");

            d_pinConns.renderConnections(out, vent);
        } else {
            // OPEN and MIRROR vents are rendered directly
            out.render(rec, obj);
        }

        RampRenderer.render(out, funcs, d_pinConns);

        return true;
    }

    private void renderOpenProps(
        FDSRenderRecord rec,
        Vent vent,
        Map<String, Ramp> outFuncs)
    {
        // A vent without open properties gets none of the TMP_EXTERIOR, DYNAMIC_PRESSURE,
        // PRESSURE_RAMP or MASS_FRACTION keys.
        if (vent.getOpenProps() == null)
          return;

        Vent.OpenProps openProps = vent.getOpenProps();

        rec.setValue("TMP_EXTERIOR", openProps.temp, false);
        rec.setValue("DYNAMIC_PRESSURE", openProps.pressure.val, false);

        // The pressure ramp is only rendered for a positive dynamic pressure
        if (openProps.pressure.val.getValueNoUnit() > 0.0) {
            renderTimeFunc(
                rec, d_nameMap, outFuncs, vent.getName(),
                openProps.pressure.func, "PRESSURE_RAMP", null);
        }

        // The list has one slot per species the species renderer outputs, all null to start. For
        // example, with three rendered species and one at render index 1 with mass fraction 0.2,
        // the list becomes [null, 0.2, null].
        List<Object> massFractions = new ArrayList<Object>(d_specRend.getNumRendered());
        for (int i = 0; i < d_specRend.getNumRendered(); ++i)
          massFractions.add(null);

        Iterator<Map.Entry<ExSpec, UnitDouble>> iter =
            openProps.species.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ExSpec, UnitDouble> entry = iter.next();

            if (entry.getValue().getValueNoUnit() == 0.0)
              continue; // don't render MASS_FRACTION=0.0

            // getRenderIndex places each nonzero fraction at its species' slot, so the list order
            // follows the species renderer rather than the map's iteration order.
            massFractions.set(
                d_specRend.getRenderIndex(entry.getKey()), entry.getValue());
        }

        rec.setValue("MASS_FRACTION", massFractions, false);
    }

}
