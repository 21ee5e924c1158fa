/*
 * A fan component that seeds its property map with fan defaults on construction, including the
 * quadratic model chosen from three int constants. It reports only its RAMP_ID property as a
 * dependency.
 */
package eltabex.domain.hvac;

import java.util.Arrays;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.dependencies.DepSnapshot;

import melvotra.units.UnitDouble;

public class HvacFan extends HvacComponent {
	private static final long serialVersionUID = 5609437954326712322L;

	public static final String OPT_FAN_MODEL = "opt_fan_model";
		public static final int FAN_MODEL_VOLFLOW = 0;
		public static final int FAN_MODEL_PRESDROP = 1;
		public static final int FAN_MODEL_QUADRATIC = 2;
	
	public HvacFan (String id) {
		super(id);
		setDefaults(this);
	}
	
	public static void setDefaults (HvacComponent comp) {
		comp.setProp("TYPE_ID", "FAN");
		comp.setProp("LOSS", Arrays.asList(
				new UnitDouble[]{ new UnitDouble(0, Unit.ONE) }));
		// The model is stored as a boxed Integer, so readers must compare it with the int
		// constants, not with strings.
		comp.setProp(OPT_FAN_MODEL, FAN_MODEL_QUADRATIC);
		comp.setProp("MAX_FLOW", new UnitDouble(0,
										SI.METER.pow(3).divide(SI.SECOND)));
		comp.setProp("MAX_PRESSURE", new UnitDouble(0, SI.PASCAL));
		comp.setProp("RAMP_ID", null);
	}
	
	@Override
	public boolean takeDepSnapshot (DepSnapshot deps) {
		boolean b = false;
		b |= addDep(deps, "RAMP_ID");
		return b;
	}
}
