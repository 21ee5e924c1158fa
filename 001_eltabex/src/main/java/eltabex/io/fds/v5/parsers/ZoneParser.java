/*
 * Collects ZONE records into an indexed list whose slot 0 is the container's outer zone, so the
 * first parsed zone gets index 1. Each record's LEAK_AREA list is positional, with entry i being
 * the leak to zone i, and leaks are only stored during parsing. done checks every leak index,
 * names unnamed zones with zero-padded numbers, adds the zones to the zone manager and then
 * creates one Leak per zone pair, so it must run after all ZONE records.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.OuterZone;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.legacy_2006_2.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;

public class ZoneParser extends AFDS5Parser {
   
   /**
    * Unordered pair of zone indices: (1,3) and (3,1) are equal and share the hash 4, so a leak
    * given from either side lands in one entry.
    */
   private static class LeakKey {

      private final int ix1;
      private final int ix2;

      public LeakKey(int a, int b) {
         ix1 = a;
         ix2 = b;
      }

      @Override
      public int hashCode() {
         return ix1 + ix2;
      }

      @Override
      public boolean equals(Object obj) {
         if (!(obj instanceof LeakKey)) {
            return false;
         }
         LeakKey other = (LeakKey) obj;
         return (ix1 == other.ix1 && ix2 == other.ix2)
                || (ix1 == other.ix2 && ix2 == other.ix1);
      }
   }


   /**
    * Keeps the first record and area seen for each zone pair.
    */
   private final Map<LeakKey,Pair<FDSParseRecord,UnitDouble>> d_leaks =
      new HashMap<LeakKey,Pair<FDSParseRecord,UnitDouble>>();
   /**
    * List position is the zone index used by LEAK_AREA and LeakKey.
    */
   private final List<Zone> d_zoneList = new ArrayList<Zone>();
   
   private static final String BASE_NAME = Intl.__("ZONE");

   public Zone get(int ix) {
      // Returns null outside the list; index 0 is the outer zone.
      if (ix < 0 || ix >= d_zoneList.size()) {
          return null;
      }
      return d_zoneList.get(ix);
   }

   @Override
   public void getRecordTypes(Set<String> types) {  types.add("ZONE");  }

   @Override
   public void getUnsupportedFields(String type, Set<String> fields)
      {  }
   
   public ZoneParser(FDS5ParsingInfo parsingInfo) {
       super(parsingInfo);
       // Seeding the outer zone at index 0 makes a LEAK_AREA entry at index 0 a leak to the
       // outside.
       OuterZone outer = getContainer().getZoneMgr().getOuter();
       d_zoneList.add(outer);
   }

   @Override
   public boolean process(FDSParseRecord rec)
          throws FDSRecordFormatException {
      String name = rec.getString("ID");
      UnitAABox zone;
      if (rec.contains("XB")) {
          UnitPoint3D[] p = parseXB(rec, "ZONE", "XB", true);
          zone = new UnitAABox(p[0], p[1]);
      }
      else {
          // Without XB, the zone box comes from the grids of every source container, each written
          // into the same AABox b.
          AABox b = new AABox();
          for (PyroMod cont : getParsingInfo().getSourceContainers()) {
              for (Grid g : cont.getGridManager()) {
                  g.getGeom().getBoundingBox(b);
              }
          }
          zone = new UnitAABox(b, Geometry.GEOM_LENGTH_UNIT);
      }

      Zone newZone = new Zone(name, zone);
      List<UnitDouble> leakAreas = rec.getList("LEAK_AREA", false);
      if (leakAreas != null) {
         // Example: with the outer zone and one parsed zone listed, this record becomes zone 2; a
         // nonzero entry at i=2 is its own index and is ignored, while i=0 or i=1 keys a leak
         // between 2 and i. Indices beyond the list end are kept and checked only in done.
         for (int i = 0; i < leakAreas.size(); ++i) {
            UnitDouble area = leakAreas.get(i);
            if (area != null && area.getValueNoUnit() != 0) {
               if (i == d_zoneList.size()) {
                  addWarning(
                     rec,
                     Intl.__("Leak area specified with own ZONE."),
                     Intl.__("Ignoring leak area.")
                  );
               }
               else {
                  if (area.getValueNoUnit() < 0) {
                     addWarning(
                        rec,
                        Intl.__("Negative leak area specified for ZONE record."),
                        Intl.__("Made leak area positive.")
                     );
                     area = area.abs();
                  }

                  LeakKey key = new LeakKey(d_zoneList.size(), i);
                  Pair<FDSParseRecord,UnitDouble> record = d_leaks.get(key);
                  if (record != null) {
                     // An equal repeat is silent; only a different area warns, and the first
                     // definition stays.
                     if (!record.v2.equals(area)) {
                        addWarning(
                           rec,
                           String.format(
                              Intl.__(
                                 "Leak area between ZONES %d and %d already specified with a different area."
                              ),
                              i,
                              d_zoneList.size()
                           ),
                           Intl.__("Ignoring second leak area definition.")
                        );
                     }
                  }
                  else {
                     d_leaks.put(key, new Pair<FDSParseRecord,UnitDouble>(rec, area));
                  }
               }
            }
         }
      }
      
      // Added after the leak loop, so d_zoneList.size() above was this zone's own index.
      d_zoneList.add(newZone);
      return true;
   }

   private void checkZoneIx(FDSParseRecord rec, int ix)
      throws FDSRecordFormatException
   {
      if (ix < 0 || ix >= d_zoneList.size()) {
         throw new FDSRecordFormatException(
            rec,
            String.format(
               Intl.__("Leak area specified for an invalid ZONE index: %d."),
               ix
            )
         );
      }
   }

   @Override
   protected void done() throws FDSRecordFormatException {
      // Validation covers every leak first, so an index beyond the final zone count throws before
      // any zone reaches the zone manager.
      for (Map.Entry<LeakKey,Pair<FDSParseRecord,UnitDouble>> entry : d_leaks.entrySet()) {
         LeakKey key = entry.getKey();
         Pair<FDSParseRecord,UnitDouble> data = entry.getValue();
         checkZoneIx(data.v1, key.ix1);
         checkZoneIx(data.v1, key.ix2);
      }

      // Width of the largest index: with 12 parsed zones, digits is 2 and an unnamed zone 3 gets
      // BASE_NAME plus "03".
      int digits = Integer.toString(d_zoneList.size()-1).length();
      ZoneMgr zoneMgr = getContainer().getZoneMgr();
      // Starts at 1 to skip the outer zone, which the zone manager already holds.
      for (int i = 1; i < d_zoneList.size(); ++i) {
         Zone zone = d_zoneList.get(i);
         if (zone.getName() == null) {
            String suffix = String.format("%0" + digits + "d", i);
            zone.taskSetName(BASE_NAME + suffix).run();
         }
         // Names are made unique before each zone is added.
         zoneMgr.taskMakeUnique(zone).run();
         zoneMgr.taskAdd(zone).run();
         flagObjectAdded(zone);
      }

      // Leaks are created only after all zones are added, so both ends of each leak are already
      // registered.
      for (Map.Entry<LeakKey,Pair<FDSParseRecord,UnitDouble>> entry : d_leaks.entrySet()) {
         LeakKey key = entry.getKey();
         Pair<FDSParseRecord,UnitDouble> data = entry.getValue();
         Zone simZone1 = d_zoneList.get(key.ix1);
         Zone simZone2 = d_zoneList.get(key.ix2);
         Leak newLeak = new Leak(simZone1, simZone2, data.v2);
         getContainer().getZoneLeakMgr().taskAdd(newLeak).run();
         flagObjectAdded(newLeak);
      }
   }

}
