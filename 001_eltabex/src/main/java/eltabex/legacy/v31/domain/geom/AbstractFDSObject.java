/*
 * Shared state for simulation-domain objects: name, face list, colour, visibility, control input
 * pin, texture origin and evacuation properties. Subclass convert methods build their result with
 * convertSurfs and convertOptions, then call convertProps to copy this shared state onto it.
 * readObject fills in evacuation properties when the serialized stream has none.
 */
package eltabex.legacy.v31.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;
import java.util.Vector;

import eltabex.domain.APyroObject;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;

/**
 * Superclass of components within a fire dynamics simulation domain.
 * Invokes control signals and invokes BCs.
 */
public abstract class AbstractFDSObject extends APyroObject implements
		FDSObject {

	static final long serialVersionUID = 1L;

	protected String d_name;
	protected Vector<IFace> d_faces;
	protected Color d_color = null;
	protected boolean d_visible = true;
	// for control signal
	protected IInPin d_controlPin;
	protected TexOrigin d_texOrigin;

  private void readObject(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {
    //read all fields, then add new fields if necessary
    stream.defaultReadObject();
		// This runs after the default read, so a stream without d_evac ends with EvacProps.DEFAULT
		// and later code can rely on it being non-null.
		if (d_evac == null) d_evac = EvacProps.DEFAULT;
  }

	/**
	 * EVAC properties
	 */
	protected EvacProps d_evac;

	protected Surface[] convertSurfs() {
		// Takes one surface per face in d_faces order, which requires d_faces to be non-null.
		Surface[] surfs = new Surface[d_faces.size()];
		for (int i = 0; i < d_faces.size(); i++) {
			surfs[i] = d_faces.get(i).getSurface();
		}
		// When GeomUtil.isUniform reports the surfaces as alike, a single-element array is
		// returned, e.g. six equal surfaces become one.
		return (GeomUtil.isUniform(surfs) ? new Surface[] { surfs[0] } : surfs);
	}

	// builds the geometry option bit flags of the converted obstruction
	protected static int convertOptions(boolean permitHole, boolean thicken,
			boolean tetra) {
		// Bits: 4 for permitHole, 1 for thicken, 2 when tetra is false. For example, permitHole
		// true, thicken false and tetra false gives 4 | 2 = 6.
		int o = 0;
		if (permitHole)
			o |= 4;
		if (thicken)
			o |= 1;
		if (!tetra)
			o |= 2;
		return o;
	}

	protected void convertProps(eltabex.domain.geom.FDSObject obj,
			int geomOpts) {
		// d_controlPin must be non-null. Only the first connection returned by the set's iterator
		// is carried over, so an object wired to several outputs keeps just one.
		Set conns = d_controlPin.getConnections();
		if (!conns.isEmpty()) {
			obj.getInputPin().connect((IOutPin) conns.iterator().next());
		}
		obj.setEvac(d_evac);
    obj.setColors(d_color);
    obj.setVisible(d_visible);
    obj.setEnabled(isEnabled());
		// geomOpts reaches only obstructions. Vents get only the texture origin, and other kinds
		// get neither.
		if (obj instanceof IObstruction) {
			((IObstruction) obj).setOptions(geomOpts, true);
			((IObstruction) obj)
					.setTextureOrigin(d_texOrigin);
		} else if (obj instanceof eltabex.domain.geom.Vent) {
			((eltabex.domain.geom.Vent) obj).setTextureOrigin(d_texOrigin);
		}
    obj.setDomain(getDomain());
	}

	public IInPin getInputPin() {
		return d_controlPin;
	}

}
