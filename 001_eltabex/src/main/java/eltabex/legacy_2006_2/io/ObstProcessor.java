package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.Rectifier;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.FDSColors;
import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Material;

/**
 * This object parses OBST records.
 */
class ObstProcessor extends AFDSRecordProcessor {

	/**
	 * Keyed by getPropertyHashString, so two OBST records with identical properties resolve to the
	 * first block parsed; used with EventParser.getCorrectObject below.
	 */
	private Map d_allObstructions = new TreeMap();
	/**
	 * Maps an obstruction name to the first block or composite registered under it, so later
	 * records with the same name are grouped together.
	 */
	private Hashtable d_compositesMap;
	/**
	 * Counter for generated names; only advances when a record has no comment to use as the name.
	 */
	private int d_nextObstNum = 1;

	public ObstProcessor(FDSParsingInfo info) {
		super(info);

		d_compositesMap = new Hashtable();
	}

	/**
	 * Tries to get the material. The default material will be returned if
	 * "surf" is null. If the material does not exist, a record format exception
	 * is thrown.
	 * 
	 */
	private Material getMaterialSafe(FDSInputRecord cur, String surf)
			throws FDSRecordFormatException {
		// A missing SURF id is not an error; it falls back to the parsing default.
		if (surf == null)
			return getParsingInfo().getDefaultMaterial();

		Material mat = getResource(surf, Material.class);

		if (mat == null)
			throw new FDSRecordFormatException(cur,
					"The SURF, " + surf + ", does not exist in the model.");

		return mat;
	}

	/**
	 * Returns "OBST", since this record processor parses the OBST record.
	 */
	@Override
	public String getFDSTypeParsed() {
		return "OBST";
	}

	/**
	 * Returns false if the FDSInputRecord "cur" is not of type OBST.
	 */
	@Override
	public boolean process(FDSInputRecord cur) throws FDSRecordFormatException {
		boolean error = false;

		// make sure this record is of the proper type
		if (!("OBST".equals(cur.getType())))
			return false;

		AlignedBlock obst = null;

		try {
			// XB holds x0,x1,y0,y1,z0,z1, so even indices form one corner and odd indices the
			// other; a shorter list raises ArrayIndexOutOfBoundsException, reported as a format
			// error.
			Vector xb = (Vector) cur.getValue("XB");
			Point3d p0 = new Point3d(((Double) xb.get(0)).doubleValue(),
					((Double) xb.get(2)).doubleValue(),
					((Double) xb.get(4)).doubleValue());
			Point3d p1 = new Point3d(((Double) xb.get(1)).doubleValue(),
					((Double) xb.get(3)).doubleValue(),
					((Double) xb.get(5)).doubleValue());

			// rectify p0 and p1
			if (Rectifier.rectify(p0, p1)) {
			}

			Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
			UnitPoint3D up0 = new UnitPoint3D(p0, lengthUnit);
			UnitPoint3D up1 = new UnitPoint3D(p1, lengthUnit);

			String name = cur.getComment();
			if (name == null || name.equals(""))
				name = new String("Obstruction #" + d_nextObstNum++);

			obst = new AlignedBlock(up0, up1, name,
					getParsingInfo().getDefaultMaterial());

			// ////////////////////////////////////////////////////////////////
			// The order of the SURFs is important.

			// always check the SURF_ID parameter first
			Object o = cur.getValue("SURF_ID");

			// Precedence is SURF_ID, then SURF_IDS, then SURF_ID6; only the first one present is
			// applied and the rest are ignored.
			if (o != null) {
				// either 1 SURF_ID is given to apply to all the faces OR
				obst.setMaterial(getMaterialSafe(cur, o.toString()));
			} else {
				// there were more SURFs specified
				o = cur.getValue("SURF_IDS");

				if (o != null) {
					Vector surf = (Vector) o;

					// 3 SURF_IDs are given: the first for face 5, the second
					// for the four side faces 0-3, the third for face 4
					Material mainFromSurfIds = getMaterialSafe(cur, surf
							.elementAt(0).toString());
					Material sidesFromSurfIds = getMaterialSafe(cur, surf
							.elementAt(1).toString());
					Material interiorMaterialFromSurfIds = getMaterialSafe(cur,
							surf.elementAt(2).toString());

					// SURF_IDS needs at least three entries; element 0 goes to face 5, element 1
					// to side faces 0 to 3, element 2 to face 4.
					obst.setMaterial(5, mainFromSurfIds);
					obst.setMaterial(0, sidesFromSurfIds);
					obst.setMaterial(1, sidesFromSurfIds);
					obst.setMaterial(2, sidesFromSurfIds);
					obst.setMaterial(3, sidesFromSurfIds);
					obst.setMaterial(4, interiorMaterialFromSurfIds);
				} else {
					// all six SURFs must be given
					o = cur.getValue("SURF_ID6");

					if (o != null) {
						Vector surf = (Vector) o;
						obst.setMaterial(0, getMaterialSafe(cur,
								surf.elementAt(0).toString()));
						obst.setMaterial(1, getMaterialSafe(cur,
								surf.elementAt(1).toString()));
						obst.setMaterial(2, getMaterialSafe(cur,
								surf.elementAt(2).toString()));
						obst.setMaterial(3, getMaterialSafe(cur,
								surf.elementAt(3).toString()));
						obst.setMaterial(4, getMaterialSafe(cur,
								surf.elementAt(4).toString()));
						obst.setMaterial(5, getMaterialSafe(
								cur, surf.elementAt(5).toString()));
					} else {
						obst.setMaterial(getParsingInfo().getDefaultMaterial());
					}
				}
			}

			// get the color
			Color color = parseColor(cur);

			if (color != null)
				obst.setColor(color);
			else {
				// Reached only when parseColor found no color; a named COLOR is looked up in
				// FDSColors, and INVISIBLE also hides the block.
				String colorString = (String) cur.getValue("COLOR");
				if (colorString != null) {
					if (colorString.equalsIgnoreCase("INVISIBLE")) {
						obst.setVisible(false);
					}
					obst.setColor(FDSColors.getColor(colorString));
				}
			}

			// parse the remaining obst quantities
			Boolean thickened = (Boolean) cur.getValue("THICKEN");

			if (thickened != null)
				obst.setIsThickened(thickened);

			Boolean permitHole = (Boolean) cur.getValue("PERMIT_HOLE");

			if (permitHole != null)
				obst.setPermitsHole(permitHole);

			Boolean sawTooth = (Boolean) cur.getValue("SAWTOOTH");

			if (sawTooth != null)
				obst.setIsSawtoothed(sawTooth);
			
			// if there already exists an obstructions at this location,
			// then this this value is set true

			// check to see if our newly parsed obstruction already exists
			AlignedBlock exist = (AlignedBlock) EventParser
					.getCorrectObject(d_allObstructions, obst);

			// Reference comparison: getCorrectObject returns the new block itself when no equal
			// block is stored yet.
			boolean has = exist != obst;

			// if this obstruction already exists, then use that one. the
			// obstruction "obst" should be ignored.
			obst = exist;

			// standard events
			EventParser.parseEvents(
				this, obst, cur,
				new String[] { "T_CREATE" }, new String[] { "T_REMOVE" },
				"HEAT_CREATE", "HEAT_REMOVE", getContainer()
							.getHeatDetectors());
			
			// add the obstruction only if it did not exist in the model already
			if (!has) {
				// see if we need to make a composite for this obstruction
				FDSObject o2 = (FDSObject) d_compositesMap
						.get(obst.getName());

				// First block with this name: it is added directly and becomes the composite key
				// for later blocks of the same name.
				if (o2 == null || !o2.getName().equals(obst.getName())) {
					getContainer().getObstructions().taskAdd(obst)
							.run();
					flagPyroTypeAffected(AlignedBlock.class);

					// Blocks with an empty name are never grouped.
					if (!obst.getName().equals("")) {
						d_compositesMap.put(obst.getName(), obst);
					}
				} else {
					if (o2 instanceof FDSComposite) {
						((FDSComposite) o2).taskAdd(obst).run();
					} else {
						// find the object's index
						int i = 0;

						// Finds the position of the earlier block so the new composite can take
						// its place in the list order.
						for (i = 0; i < getContainer().getObstructions()
								.size(); ++i) {
							if (getContainer().getObstructions().get(
									Integer.valueOf(i)) == o2)
								break;
						}

						getContainer()
								.getObstructions()
								.taskRemove(i).run();

						// Second block with an existing name: the earlier block and this one are
						// wrapped in a composite, and the composite replaces the block in the map
						// for later records.
						FDSComposite composite = new FDSComposite();
						composite.taskSetName(o2.getName()).run();
						composite.taskAdd(o2).run();
						composite.taskAdd(obst).run();
						getContainer().getObstructions()
								.taskAdd(composite, i).run();
						d_compositesMap.put(o2.getName(), composite);
					}
				}

				// place in map for lookup later
				d_allObstructions.put(obst.getPropertyHashString(), obst);
			}
		}

		catch (NullPointerException npe) {
			// Missing or badly typed fields surface as these runtime exceptions and are rethrown
			// as a generic format error for the record.
			error = true;
		} catch (ClassCastException cce) {
			error = true;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			error = true;
		}

		if (error)
			throw new FDSRecordFormatException(cur);

		return true;
	}

	@Override
	public void done() {
	}

}
