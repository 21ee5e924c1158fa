/*
 * Collects DEVC records that carry STATISTICS and turns them into gas- or solid-phase measurement
 * statistics. process validates the statistic name, quantity and geometry, then files the
 * statistic flag under a StatHash key in one of two maps. Records with equal geometry and
 * measurement share a key, so their flags merge. done, called after all records, builds one
 * GasMsrStat or SolidMsrStat per key and adds it to the container's statistic manager.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatGeom;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.StatisticMap;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

public class StatisticsParser extends AFDS5Parser {

	/**
	 * Each value is the set of statistic flags requested for one geometry and measurement pair; a
	 * location asking for two statistics of the same quantity becomes one entry with two flags.
	 */
	private Map<StatHash, Set<Integer>> d_solidStatMap;
	private Map<StatHash, Set<Integer>> d_gasStatMap;


	public StatisticsParser(FDS5ParsingInfo info) {
		super(info);

		d_solidStatMap = new HashMap<StatHash, Set<Integer>>();
		d_gasStatMap = new HashMap<StatHash, Set<Integer>>();
	}


	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("DEVC");
	}


	@Override
	public void getUnsupportedFields(String recordType, Set<String> unsupportedFields) {
	}


	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		// A DEVC record without STATISTICS is accepted without recording anything here.
		String statName = (String)rec.get("STATISTICS", false);
		if (statName == null)	// See if this is even a statistic
			return true;

		Integer statFlag = StatisticMap.getPyroVal(statName);

		if (statFlag == null){
			this.addWarning(rec,
					String.format(Intl.__("Unrecognized statistic: %s"), statName),
					Intl.__("Ignoring statistic."));
			return true;
		}


		Measurement msr = this.parseQuantity(rec, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID",
				statFlag, Intl.__("Ignoring statistic."), true, false);
		if (msr == null)
			return true;

		// Measurement type 0 = gas phase, 1 = solid phase
		if ((msr.getType() != 0 &&
			msr.getType() != 1) ||
			(msr.getOutputTypes() & 1) != 1){
			this.addWarning(rec,
					String.format(Intl.__("Statitistics can only be measured for solid and gas phase quantities.")),
					Intl.__("Ignoring statistic."));
			return true;
		}

		// Every bit of the statistic flag must appear in the measurement's output types for the
		// pair to be accepted.
		if ((msr.getOutputTypes() & statFlag) != statFlag){
			this.addWarning(rec,
					String.format(Intl.__("Invalid statistic for quantity %s."), rec.getString("QUANTITY")),
					Intl.__("Ignoring statistic."));
			return true;
		}
		IGeom geom = parseGeom(rec, msr, statName, statFlag);
		if (geom == null)
			return true;

		// After the type check above, any type other than 1 is type 0, so it goes to the gas map.
		if (msr.getType() == 1)
			parseSolidStat(rec, msr, statFlag, geom);
		else
			parseGasStat(rec, msr, statFlag, geom);

		return true;
	}


	private IGeom parseGeom(FDSParseRecord rec, Measurement msr, String statName, int statFlag) throws FDSRecordFormatException {
		UnitPoint3D pt = null;
		UnitPoint3D[] xb = null;
		UnitPoint3D locPt = null;

		if (rec.contains("XB")) {
			 xb = parseXB(rec, Intl.__("Gas-phase statistics"), "XB", true);
			 // The midpoint of the XB corners is kept so that a point statistic can fall back on
			 // it when there is no XYZ.
			 Point3d center = Util3D.getMidPoint(xb[0].getPoint3dValue(Geometry.LU), xb[1].getPoint3dValue(Geometry.LU));
			 locPt = new UnitPoint3D(center, Geometry.LU);
		}
		if (rec.contains("XYZ"))
			pt = parseLoc(rec, "DEVC", "XYZ", true);

		if (xb == null && pt == null) {
			this.addWarning(rec, Intl.__("Statistics must define either an XB or XYZ."), Intl.__("Ignoring statistic."));
			return null;
		}

		IGeom geom;
		// An area statistic needs XB; with only XYZ, toRect receives null and the record is
		// ignored with a warning.
		if (statFlag == 4194304) { // Area statistics
			AARectangle area = toRect(xb);
			if (area == null) {
				this.addWarning(rec, String.format(Intl.__("%s statistics must specify an area."), statName), Intl.__("Ignoring statistic."));
				return null;
			}

			geom = area;
		}
		else if (statFlag == 16777216) { // Point statistics
			// XYZ takes precedence over the XB midpoint when both are given.
			if (pt != null) {
				geom = new Point(pt.getPoint3dValue(Geometry.LU));
			}
			else {
				assert locPt != null;
				geom = new Point(locPt.getPoint3dValue(Geometry.LU));
			}
		}
		else { // Volume types
			if (xb != null)
				geom = new AABoxGeom(toBox(xb).getValue(Geometry.LU));
			else {
				// A volume statistic without XB covers the whole grid that contains its XYZ point.
				Grid g = getGridForPoint(pt);
				if (g == null) {
					this.addWarning(rec, String.format(Intl.__("Could not find grid for point %s."), pt.toString()), Intl.__("Ignoring statistic."));
					return null;
				}

				geom = new StatGeom.GridGeom(g);
			}
		}

		return geom;
	}


	private void parseGasStat(FDSParseRecord rec, Measurement msr, int statFlag, IGeom geom) throws FDSRecordFormatException {
		StatHash sh = new StatHash(rec, geom, msr);
		// The first record for a key stays as the map key, and later equal records only add their
		// flag, so the statistic's name comes from that first record.
		Set<Integer> devids = d_gasStatMap.get(sh);

		if (devids == null) {
			devids = new HashSet<Integer>();
			d_gasStatMap.put(sh, devids);
		}

		devids.add(statFlag);
	}


	private AARectangle toRect(UnitPoint3D[] arr) {
		return arr != null ? AARectangle.construct(arr[0].getPoint3dValue(Geometry.LU),
				arr[1].getPoint3dValue(Geometry.LU)) : null;
	}


	private UnitAABox toBox(UnitPoint3D[] arr) {
		return arr != null ? new UnitAABox(arr[0], arr[1]) : null;
	}


	private void parseSolidStat(FDSParseRecord rec, Measurement msr, int statFlag, IGeom geom)
			throws FDSRecordFormatException {
		StatHash sh = new StatHash(rec, geom, msr);
		Set<Integer> devcIDs = d_solidStatMap.get(sh);

		if (devcIDs == null) {
			devcIDs = new HashSet<Integer>();
			d_solidStatMap.put(sh, devcIDs);
		}

		devcIDs.add(statFlag);
	}


	private Grid getGridForPoint(UnitPoint3D pt) {
		// Bounds are inclusive and the first matching grid is returned, so a point on a face
		// shared by two grids goes to the grid visited first.
		Point3d loc = pt.getValue(SI.METER);

		for (Object mod : this.getParsingInfo().getSourceContainers()) {
			for (Grid g : ((PyroMod) mod).getGridManager()) {
				Point3d min = g.getMinPoint().getValue(SI.METER);
				Point3d max = g.getMaxPoint().getValue(SI.METER);

				if (loc.x >= min.x && loc.x <= max.x &&
					loc.y >= min.y && loc.y <= max.y &&
					loc.z >= min.z && loc.z <= max.z) {
					return g;
				}
			}
		}

		return null;
	}


	@Override
	protected void done() throws FDSRecordFormatException {
		// Each map entry yields exactly one statistic carrying its merged flag set.
		for (Map.Entry<StatHash, Set<Integer>> me : d_solidStatMap.entrySet()) {
			StatHash sh = me.getKey();
			String name = this.getName(sh.rec);

			SolidMsrStat stat = new SolidMsrStat(name, sh.msr, sh.geom,
					Collections.<Surface>emptyList(), me.getValue());
			this.getContainer().getMsrStatMgr().taskAdd(stat).run();
			this.flagObjectAdded(stat);
		}

		for (Map.Entry<StatHash, Set<Integer>> me : d_gasStatMap.entrySet()) {
			StatHash sh = me.getKey();
			String name = this.getName(sh.rec);

			GasMsrStat stat = new GasMsrStat(name, sh.msr, sh.geom, me.getValue());

			this.getContainer().getMsrStatMgr().taskAdd(stat).run();
			this.flagObjectAdded(stat);
		}
	}


	private String getName(FDSParseRecord rec) {
		String name = rec.getString("ID", false);
		String statName = rec.getString("STATISTICS");
		assert (statName != null);

		if (name == null){ // No ID
			// Generated names start from the base "STAT" and are made unique against the statistic
			// manager.
			name = Util.getUniqueName(this.getContainer().getMsrStatMgr(), "STAT");

			this.addWarning(rec,
					Intl.__("Statistic has no name."),
					String.format(Intl.__("Assigning name to \"%s.\""), name));

			return name;
		}

		// Example: ID "T1_MEAN" with STATISTICS "MEAN" becomes "T1"; an ID equal to "_MEAN" fails
		// the length check and is kept as is.
		if (name.length() > statName.length() + 1 && name.endsWith("_" + statName)) // Removing EltaBex statistic naming
			name = name.substring(0, name.lastIndexOf("_" + statName));

		// Uniqueness is checked against statistics already in the manager, which includes those
		// added earlier in done.
		String fixedName = Util.getUniqueName(this.getContainer().getMsrStatMgr(), name);

		// The desired name was not unique and needed to be changed
		if (!fixedName.equals(name)){
			this.addWarning(rec,
					Intl.__("Statistic did not have a unique name."),
					String.format(Intl.__("Changing name from \"%1$s\" to \"%2$s.\""), name, fixedName));
		}

		return fixedName;
	}



	/**
	 * For merging together similar Statistic records.
	 */
	private static class StatHash {

		public final FDSParseRecord rec;
		public final IGeom geom;
		public final Measurement msr;


		public StatHash(FDSParseRecord rec, IGeom geom, Measurement msr) {
			this.rec = rec;
			this.geom = geom;
			this.msr = msr;
		}


		/**
		 * The record is left out of the hash, matching equals, so records differing only in ID or
		 * statistic merge.
		 */
		@Override
		public int hashCode() {
			return this.geom.hashCode() + this.msr.hashCode();
		}


		@Override
		public boolean equals(Object o) {
			StatHash sh = (StatHash)o;
			return this.geom.equals(sh.geom) &&
				   this.msr.equals(sh.msr);
		}

	}

}
