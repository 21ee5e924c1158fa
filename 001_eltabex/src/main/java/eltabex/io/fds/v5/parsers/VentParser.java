/*
 * Builds Vent objects from VENT records and adds them to the model. Geometry comes from the first
 * source found: an XB box, rejected when countDimensions reports more than two dimensions; a PBX,
 * PBY or PBZ plane that spans the union of all grid bounds; or an MB mesh face, which yields one
 * hidden vent per grid. Every vent then goes through addVent, which attaches texture origin, fire
 * spread, colour, control input, outline flag, evacuation and OPEN boundary properties. The grid
 * union is cached in d_gridMin and d_gridMax the first time a plane vent finds grids, so later
 * grids do not widen it.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.Vent;
import eltabex.domain.tasks.AddGridBoundaryVentsTask;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.LinkedIdentityHashMap;

public class VentParser extends AFDSObjParser {

   /**
    * Handed to markSingleInputForRetrieval together with DEVC_ID and CTRL_ID for every vent added.
    */
   private final PinConnParser d_pinConns;
   /**
    * Maps MASS_FRACTION positions to species: list entry i is looked up as getSpec(i).
    */
   private final ExSpecParser d_specParser;
   /**
    * Lower and upper corners of all grids, filled once by calcDomainExtents; both stay null while
    * the container has no grids, and then plane vents are not created.
    */
   private Point3d d_gridMin;
   private Point3d d_gridMax;

   public VentParser(
      FDS5ParsingInfo parsingInfo,
      PinConnParser pinConns,
      ExSpecParser specParser)
   {
      super(parsingInfo);
      d_pinConns = pinConns;
      d_specParser = specParser;
   }

   @Override
   public void getRecordTypes(Set<String> types) {  types.add("VENT");  }

   @Override
   public void getUnsupportedFields(String type, Set<String> fields)
      {  }

   @Override
   public boolean process(FDSParseRecord rec)
         throws FDSRecordFormatException 
   {
      // The surface is resolved once, before the geometry branch, so the XB, plane and MB paths
      // all share it.
      Surface surf = getSurfaceSafe(
         rec,
         (String) rec.get("SURF_ID", false),
         Vent.getSurfaceFilter()
      );

      // Precedence is XB, then PBX, then PBY, then PBZ; MB is used only when none of these is
      // present, and a record with no geometry key at all is rejected.
      if (rec.contains("XB") || rec.contains("PBX")
          || rec.contains("PBY") || rec.contains("PBZ"))
      {
         String name = generateName(rec, Intl.__("Vent"));
         Vent newVent;
         if (rec.contains("XB")) {
            UnitPoint3D[] p = parseXB(rec, "VENT", "XB", true);
            // A box with extent in all three axes cannot be a vent, so this is a hard error rather
            // than a warning.
            if (countDimensions(p[0], p[1]) > 2) {
               throw new FDSRecordFormatException(
                  rec,
                  Intl.__("Vents must be specified as two-dimensional objects.")
               );
            }
            newVent = new Vent(
                name,
                surf,
                AARectangle.construct(
                    p[0].getPoint3dValue(Geometry.LU),
                    p[1].getPoint3dValue(Geometry.LU)
                )
            );
            // IOR is an integer axis code that GeomUtil.toWorldVec turns into a world vector;
            // without IOR no normal is set here.
            if (rec.contains("IOR")) {
                newVent.setNormal(GeomUtil.toWorldVec(
                        rec.getInteger("IOR", false)));
            }
         }
         else if (rec.contains("PBX")) {
            // With PBX=3, for example, the rectangle lies in the plane x=3 and covers the full y
            // and z range of all grids.
            calcDomainExtents();
            newVent = createXPlaneVent(
               name,
               surf,
               rec.getUnitDouble("PBX", false).getValue(Geometry.LU),
               d_gridMin,
               d_gridMax
            );
         }
         else if (rec.contains("PBY")) {
            calcDomainExtents();
            newVent = createYPlaneVent(
               name,
               surf,
               rec.getUnitDouble("PBY", false).getValue(Geometry.LU),
               d_gridMin,
               d_gridMax
            );
         }
         else {
            calcDomainExtents();
            newVent = createZPlaneVent(
               name,
               surf,
               rec.getUnitDouble("PBZ", false).getValue(Geometry.LU),
               d_gridMin,
               d_gridMax
            );
         }
         // Only the plane branches can give null, when there are no grids yet; the record still
         // counts as handled but nothing is added.
         if (newVent != null) {
            addVent(rec, newVent);
            addObject(newVent);
         }
      }
      else if (rec.contains("MB")) {
         // getMeshFace yields the face code 0 to 5 that addVentsForGridFace maps to a side of each
         // grid.
         addVentsForGridFace(
            rec,
            surf,
            (String) rec.get("MB", false),
            getMeshFace(rec, "MB")
         );
      }
      else {
         throw new FDSRecordFormatException(
            rec,
            Intl.__("Vents must have geometry specified.")
         );
      }
      
      return true;
   }
   
   /**
    * Applies the optional attributes shared by every geometry path; the vent's bounding box is
    * computed once, its minimum corner goes to parseTexLoc and the whole box bounds the fire
    * spread origin.
    */
   private void addVent(FDSParseRecord rec, Vent v)
      throws FDSRecordFormatException
   {
      AABox b = v.getGeom().getBoundingBox(new AABox());
      v.setTextureOrigin(parseTexLoc(
         rec,
         b.getMin(),
         "VENT",
         "TEXTURE_ORIGIN"
      ));
      v.setFireSpread(parseFireSpread(rec, v.getSurface(), b));
      applyColor(v, parseColor(rec, "RGB", "COLOR", "TRANSPARENCY", false));
      markSingleInputForRetrieval(rec, v, d_pinConns, "DEVC_ID", "CTRL_ID");
      v.setOptions(1, rec.getBoolean("OUTLINE", true));
      v.setEvac(parseEvac(rec, "EVACUATION", "MESH_ID"));

      // OPEN properties are kept only on a vent whose surface is named OPEN; on any other surface
      // they are dropped with a warning.
      Vent.OpenProps props = parseOpenProps(rec);
      if (props != null) {
         if (v.getSurface().getName().equals("OPEN")) {
            v.setOpenProps(props);
         }
         else {
            addWarning(
               rec,
               Intl.__("OPEN vent properties specified for a non-OPEN vent."),
               Intl.__("Ignoring OPEN vent properties")
            );
         }
      }

      // Runs after every attribute is set, for both directly parsed vents and the per-grid face
      // vents.
      flagObjectAdded(v);
   }

   /**
    * Returns null when none of the four OPEN keys is present, which addVent treats as no OPEN
    * properties.
    */
   private Vent.OpenProps parseOpenProps(FDSParseRecord rec)
      throws FDSRecordFormatException
   {
      if (!rec.contains("TMP_EXTERIOR") && !rec.contains("MASS_FRACTION")
            && !rec.contains("PRESSURE_RAMP")
            && !rec.contains("DYNAMIC_PRESSURE")) {
         return null;
      }

      UnitDouble tmp = rec.getUnitDouble("TMP_EXTERIOR", true);
      List<UnitDouble> massFracs = rec.getList("MASS_FRACTION", true);
      // Keyed by species object identity.
      Map<ExSpec, UnitDouble> map = new IdentityHashMap<ExSpec, UnitDouble>();

      // MASS_FRACTION is positional, so the record's first entry is index 0 and getSpec(0); null
      // or zero entries are skipped, and the warning reports the 1-based position.
      for (int i = 0; i < massFracs.size(); ++i) {
         UnitDouble val = massFracs.get(i);
         if (val != null && val.getValueNoUnit() != 0) {
            ExSpec spec = d_specParser.getSpec(i);
            if (spec == null) {
               addWarning(
                  rec,
                  String.format(Intl.__("Could not find SPEC %d"), i+1),
                  String.format(Intl.__("Ignoring MASS_FRACTION(%d)"), i+1)
               );
            }
            else {
               map.put(spec, val);
            }
         }
      }
      
      // Only a warning: the ramp is still parsed below and paired with whatever DYNAMIC_PRESSURE
      // gave.
      if (rec.contains("PRESSURE_RAMP") && !rec.contains("DYNAMIC_PRESSURE"))
      {
         addWarning(rec,
             Intl.__("PRESSURE_RAMP specified without DYNAMIC_PRESSURE"),
             "");
      }

      UnitDouble dynP= rec.getUnitDouble("DYNAMIC_PRESSURE", true);
      TimeFunction pressRamp = parseTimeFunction(
          rec, (String) null, "PRESSURE_RAMP", false);
      // The dynamic pressure and its optional ramp travel together as one time-based value.
      TimeBasedValue<UnitDouble> dynPress = new TimeBasedValue<UnitDouble>(
          dynP, pressRamp);
      return new Vent.OpenProps(tmp, dynPress, map);
   }

   /**
    * Returns a FireSpread only when SPREAD_RATE is positive, the surface passes
    * Vent.isValidFireSpreadSurf, an XYZ origin is given and that origin lies inside the vent's
    * bounds; after a positive rate, each failed check warns and returns null.
    */
   private FireSpread parseFireSpread(
      FDSParseRecord rec,
      Surface surf,
      AABox ventBounds)
      throws FDSRecordFormatException
   {
      UnitDouble rate = rec.getUnitDouble("SPREAD_RATE");
      if (rate != null && rate.getValueNoUnit() > 0) {
         if (!Vent.isValidFireSpreadSurf(surf)) {
            addWarning(
               rec,
               String.format(Intl.__(
                     "%s is not a valid surface for spreading a fire on a vent."
                  ),
                  surf.getName()
               ),
               Intl.__("Ignoring fire spread on vent.")
            );
         }
         else {
            UnitPoint3D origin = parseLoc(
               rec, Intl.__("Vent"), "XYZ", false, false);
            if (origin == null) {
               addWarning(
                  rec,
                  Intl.__("Vent with a fire spread rate did not specify a spread origin."),
                  Intl.__("Ignoring fire spread on vent.")
               );
            }
            else {
               // Every comparison is inclusive, so a vent from (0,0,2) to (1,1,2) accepts the
               // origin (0.5,0.5,2) but rejects (0.5,0.5,2.1).
               UnitPoint3D min = new UnitPoint3D(
                  ventBounds.getMin(), Geometry.LU
               );
               UnitPoint3D max = new UnitPoint3D(
                  ventBounds.getMax(), Geometry.LU
               );
               if (min.xu().compareTo(origin.xu()) <= 0
                     && max.xu().compareTo(origin.xu()) >= 0
                     && min.yu().compareTo(origin.yu()) <= 0
                     && max.yu().compareTo(origin.yu()) >= 0
                     && min.zu().compareTo(origin.zu()) <= 0
                     && max.zu().compareTo(origin.zu()) >= 0) {
                  return new FireSpread(origin, rate);
               }
               else {
                  addWarning(
                     rec,
                     Intl.__("The fire spread origin must lie on the vent."),
                     Intl.__("Ignoring fire spread on vent.")
                  );
               }
            }
         }
      }
      return null;
   }

   /**
    * Makes one hidden vent per grid on the chosen face of that grid's own bounding box, named from
    * the MB value and the grid name, and hands them all to AddGridBoundaryVentsTask in a single
    * run.
    */
   private void addVentsForGridFace(
      FDSParseRecord rec,
      Surface surf,
      String meshName,
      int face)
      throws FDSRecordFormatException
   {
      Map<Grid, Collection<Vent>> map = new LinkedIdentityHashMap<Grid, Collection<Vent>>();

      for (Grid g : getContainer().getGridManager()) {
         AABox b = g.getGeom().getBoundingBox(new AABox());
         Point3d min = b.getMin();
         Point3d max = b.getMax();
         String name = String.format(
            Intl.__("Vent %1$s for %2$s"),
            meshName,
            g.getName()
         );
         
         Vent newVent;
         // Face codes pair up by axis, with even meaning the low side and odd the high side; face
         // 3, for example, puts a y-plane at the grid's max.y.
         switch (face) {
            case 0:
               newVent = createXPlaneVent(name, surf, min.x, min, max);
               break;
            case 1:
               newVent = createXPlaneVent(name, surf, max.x, min, max);
               break;
            case 2:
               newVent = createYPlaneVent(name, surf, min.y, min, max);
               break;
            case 3:
               newVent = createYPlaneVent(name, surf, max.y, min, max);
               break;
            case 4:
               newVent = createZPlaneVent(name, surf, min.z, min, max);
               break;
            case 5:
               newVent = createZPlaneVent(name, surf, max.z, min, max);
               break;
            default:
               assert(false);
               newVent = null;
               break;
         }
         // Hidden before addVent runs; applyColor can hide a vent but never shows it, so these
         // vents stay hidden.
         newVent.setVisible(false);
         map.put(g, Arrays.asList(newVent));
         addVent(rec, newVent);
      }

      // Unlike the direct path, these vents are not passed to addObject; the task receives all of
      // them at once.
      new AddGridBoundaryVentsTask(getContainer(), map).run();
   }

   /**
    * Builds the rectangle in the plane at the given x across the y and z range of the given
    * corners, or returns null when a corner is missing. The leading byte, 0 here, 1 for y and 2
    * for z, goes with the plane's fixed coordinate.
    */
   private static Vent createXPlaneVent(
      String name,
      Surface surf,
      double x,
      Point3d gridMin,
      Point3d gridMax)
   {
      if (gridMin == null || gridMax == null) {
         return null;
      }
      return new Vent(
         name,
         surf,
         new AARectangle((byte) 0, x, gridMin.y, gridMin.z,
            gridMax.y, gridMax.z)
      );
   }

   /**
    * Same as createXPlaneVent, with y fixed and the x and z ranges spanned.
    */
   private static Vent createYPlaneVent(
      String name,
      Surface surf,
      double y,
      Point3d gridMin,
      Point3d gridMax)
   {
      if (gridMin == null || gridMax == null) {
         return null;
      }
      return new Vent(
         name,
         surf,
         new AARectangle((byte) 1, y, gridMin.x, gridMin.z,
            gridMax.x, gridMax.z)
      );
   }

   /**
    * Same as createXPlaneVent, with z fixed and the x and y ranges spanned.
    */
   private static Vent createZPlaneVent(
      String name,
      Surface surf,
      double z,
      Point3d gridMin,
      Point3d gridMax)
   {
      if (gridMin == null || gridMax == null) {
         return null;
      }
      return new Vent(
         name,
         surf,
         new AARectangle((byte) 2, z, gridMin.x, gridMin.y,
            gridMax.x, gridMax.y)
      );
   }

   private void applyColor(Vent obj, Color col) {
      // INVISIBLE_COLOR is compared by identity; it hides the vent and clears its colours instead
      // of being applied as a colour.
      if (col == INVISIBLE_COLOR) {
         obj.setVisible(false);
         obj.setColors((Color) null);
      }
      else {
         obj.setColors(col);
      }
   }

   private void calcDomainExtents() {
      // Computes the corners only while both are null and grids exist; once set, they are reused
      // for every later plane vent.
      if (d_gridMin == null && d_gridMax == null
            && getContainer().getGridManager().size() != 0) {
         AABox extents = eltabex.util.GeomUtil.getBounds(
            getContainer().getGridManager().toCollection());
         d_gridMin = extents.getMin();
         d_gridMax = extents.getMax();
      }
   }

}
