/*
 * Models a measuring device whose region is an axis-aligned box, stored in unit-aware form and
 * converted to Geometry.LU coordinates whenever its geometry is drawn or edited. getGeom and
 * setGeom translate between the stored UnitAABox and scene geometry, and setBox raises changedEvt.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.devices.IAABoxDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitAABox;

public class AABoxMeasurer extends AMeasuringDevc implements IAABoxDevice {
	static final long serialVersionUID = 1L;

	private UnitAABox d_box;

	private static final IPrimProps s_primProps = new IPrimProps.Face(
		new Color(1,1,0,0.5f), null, true);
	
	/**
	 * Create a rectangular area measurer with a bounding box
	 * @param name the name of the measurer
	 * @param msm the measurement taken by this measurer
	 * @param box the bounding box for this measurer
	 */
	public AABoxMeasurer(String name, Measurement msm, UnitAABox box) {
		super(name, msm);
		d_box = box;
	}
	@Override
	public boolean equals(Object o) {
		return (o instanceof AABoxMeasurer) && super.equals(o) &&
			d_box.equals(((AABoxMeasurer) o).d_box);
	}
	public UnitAABox getBox () {
		return d_box;
	}
	public void setBox(UnitAABox box) {
		d_box = box;
		changedEvt();
	}
	public static int getOutputType() {
		return 4;
	}
	public static Set<Measurement> getValidMeasurements(Measurements msms) {
		return msms.getQuantities(getOutputType());
	}
	/**
	 * Valid only when every bit of getOutputType is set in the measurement's output types: types 6
	 * give 6 & 4 = 4, which is valid, while types 3 give 0, which is not.
	 */
	public static boolean isMeasurementValid(Measurement msm) {
		return (msm.getOutputTypes() & getOutputType()) ==
			getOutputType();
	}
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), s_primProps);
	}
	/**
	 * A new BlockGeom is built from the current box on each call.
	 */
	public AABoxGeom getGeom() {
		return new BlockGeom(d_box.getMin(Geometry.LU), d_box.getMax(Geometry.LU),
			(short) 0);
	}
	public void setGeom(IGeom geom) {
		// Geometry of any other kind is ignored without error.
		if (!(geom instanceof AABoxGeom)) return;
		AABoxGeom aaGeom = (AABoxGeom) geom;
		setBox(new UnitAABox(aaGeom.min, aaGeom.max, Geometry.LU));
	}
}
