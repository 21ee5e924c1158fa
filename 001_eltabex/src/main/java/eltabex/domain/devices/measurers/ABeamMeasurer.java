package eltabex.domain.devices.measurers;

import java.awt.Color;

import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.measure.Measurement;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.LineSeg;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitLineSeg3D;

/**
 * Base class for devices that measure along a line segment; the beam is held in units and turned
 * into plain geometry when asked.
 */
public abstract class ABeamMeasurer extends AMeasuringDevc implements IBeamDevice {
	static final long serialVersionUID = 1L;

	private UnitLineSeg3D d_beam;

	private static final IPrimProps s_primProps = new
		IPrimProps.Edge(new Color(0.7f, 0.7f, 0f), 1);
	
	/**
	 * Create a beam measuring device with a line segment for geometry
	 * @param name the name of the measuring device
	 * @param msm the measurement taken by the device
	 * @param beam the geometry of the measuring device
	 */
	public ABeamMeasurer(String name, Measurement msm,
		UnitLineSeg3D beam) {
		super(name, msm);
		d_beam = beam;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof ABeamMeasurer) && super.equals(o) &&
			d_beam.equals(((ABeamMeasurer) o).d_beam);
	}
	public void setBeam(UnitLineSeg3D beam) {
		d_beam = beam;
		changedEvt();
	}
	/* (non-Javadoc)
	 * @see eltabex.domain.devices.IBeamDevice#getBeam()
	 */
	public UnitLineSeg3D getBeam() {
		return d_beam;
	}
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), s_primProps);
	}
	public IGeom getGeom() {
		// The points are converted into length units on each call, so changes to the beam show at
		// once.
		return new LineSeg(d_beam.getP1(Geometry.LU), d_beam.getP2(Geometry.LU));
	}
	public void setGeom(IGeom geom) {
		// Geometry that is not a line segment is ignored and the beam is left as it was.
		if (!(geom instanceof LineSeg)) return;
		LineSeg line = (LineSeg) geom;
		setBeam(new UnitLineSeg3D(line.p1, line.p2, Geometry.LU));
	}
}
