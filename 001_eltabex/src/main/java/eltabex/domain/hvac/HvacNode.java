/*
 * A node component that fills its property map with node defaults on construction and reports its
 * VENT_ID property as its only dependency.
 */
package eltabex.domain.hvac;

import java.util.Collections;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.domain.dependencies.DepSnapshot;

import melvotra.units.UnitPoint3D;

public class HvacNode extends HvacComponent {
	private static final long serialVersionUID = 1414663300556603303L;

	public HvacNode (String id) {
		super(id);
		setDefaults(this);
	}
	
	public static void setDefaults (HvacComponent comp) {
		comp.setProp("TYPE_ID", "NODE");
		comp.setProp("AMBIENT", false);
		// Both lists are immutable empty lists, so a node's ducts or losses must be stored as a
		// new list rather than added to these.
		comp.setProp("DUCT_ID", Collections.emptyList());
		comp.setProp("LOSS", Collections.EMPTY_LIST);
		comp.setProp("VENT_ID", null);
		comp.setProp("XYZ", new UnitPoint3D(new Point3d(), SI.METER));
	}
	
	@Override
	public boolean takeDepSnapshot (DepSnapshot deps) {
		boolean b = false;
		b |= addDep(deps, "VENT_ID");
		return b;
	}
}
