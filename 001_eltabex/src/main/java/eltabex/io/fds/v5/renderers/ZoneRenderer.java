/*
 * Writes FDS5 ZONE records, each with a LEAK_AREA list giving the leak area to each other zone.
 * The collection render first numbers every non-outer zone from 1 in iteration order, with the
 * outer zone fixed at 0, and files every leak under both of its zones. It then passes the
 * collection to the base renderer. The per-object render uses that numbering and leak map, emits
 * nothing for a Leak, and writes each leak once, under the first of its two zones to be rendered.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.Zone;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.util.Lists;

public class ZoneRenderer extends AFDS5Renderer
{
    /**
     * Holds the rendered index of each non-outer zone, keyed by identity; the outer zone is never
     * stored here.
     */
    private Map<Zone, Integer> d_zoneIxes = new IdentityHashMap<Zone, Integer>();
    /**
     * Holds the leaks already written into some zone's LEAK_AREA. It is shared across zones, so a
     * leak between two zones is written only once.
     */
    private Set<Leak> d_renderedLeaks = new HashSet<Leak>();
    /**
     * Lists the leaks touching each zone, keyed by identity. Every leak is filed under both its
     * zones.
     */
    private Map<Zone, List<Leak>> d_leaks = new IdentityHashMap<Zone, List<Leak>>();

    public void getPyroTypes(Set<Class<? extends IPyroObject>> classes)
    {
        classes.add(Zone.class);
        classes.add(Leak.class);
    }

    public Integer indexOf(Zone zone)
    {
        // the outer zone is always zone 0
        if (zone.isOuter())
          return 0;
        // This returns null for a non-outer zone that the collection render did not number.
        return d_zoneIxes.get(zone);
    }

    private void mapZoneLeak(Zone zone, Leak leak)
    {
        List<Leak> leaks = d_leaks.get(zone);
        if (leaks == null) {
            leaks = new ArrayList<Leak>();
            d_leaks.put(zone, leaks);
        }
        leaks.add(leak);
    }

    public boolean render(IFDSRecordRenderer out, Collection<? extends IPyroObject> objs)
    {
        Iterator<? extends IPyroObject> iter = objs.iterator();

        while (iter.hasNext()) {
            IPyroObject obj = (IPyroObject)iter.next();
            if (obj instanceof Leak) {
                Leak leak = (Leak)obj;
                mapZoneLeak(leak.zone1, leak);
                mapZoneLeak(leak.zone2, leak);
            } else if (obj instanceof Zone) {
                Zone zone = (Zone)obj;
                if (zone.isOuter()) // outer zone assumed to be zone 0
                  continue;
                // Indexes count up from 1, so the first non-outer zone met gets 1, the next gets
                // 2, and so on.
                d_zoneIxes.put(zone, Integer.valueOf(d_zoneIxes.size() + 1));
            }
        }

        return super.render(out, objs);
    }

    /** Renders a ZONE record together with its leak areas */
    protected boolean render(IFDSRecordRenderer out, IPyroObject obj)
    {
        if (obj instanceof Leak)
          return true;

        // An outer zone produces no record, and a call with anything other than a Zone or a Leak
        // returns false.
        if (!(obj instanceof Zone) || ((Zone)obj).isOuter())
          return false;

        Zone zone = (Zone)obj;

        FDSRenderRecord rec = FDS5Const.newRenderRecord("ZONE");
        rec.setValue("ID", zone.getName());
        UnitAABox aab = GeomUtil.getUnitBounds(zone);
        renderXB(rec, "XB", aab.getMin(), aab.getMax());

        // Create areas vector indexed by *rendered* zone indexes
        List<Object> areas = Lists.filled(d_zoneIxes.size() + 1, null);
        List<Leak> leaks = d_leaks.get(zone);
        if (leaks != null) {
            Iterator<Leak> iter = leaks.iterator();
            while (iter.hasNext()) {
                Leak leak = iter.next();
                if (!d_renderedLeaks.add(leak))
                  continue; // already added this leak...
                Integer ix = indexOf(leak.otherZone(zone));
                if (ix == null) {
                    continue; // the other zone has no rendered index
                }
                areas.set(ix.intValue(), leak.area);
            }
        }

        rec.setValue("LEAK_AREA", areas, false);

        out.render(rec, obj);

        return true;
    }
}
