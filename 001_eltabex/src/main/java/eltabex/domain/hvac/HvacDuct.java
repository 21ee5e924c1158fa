/*
 * A duct component whose constructor fills the property map with duct defaults. setDefaults is
 * static and accepts any HvacComponent, so the same defaults can be applied to another component.
 * The OPT_ keys store the name of another key, such as "AREA" or "CTRL_ID". takeDepSnapshot
 * reports the controller, the device, the fan and both end nodes as dependencies.
 */
package eltabex.domain.hvac;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;

import melvotra.units.UnitDouble;

public class HvacDuct extends HvacComponent {
	private static final long serialVersionUID = -4887397052092333390L;
	
	public static final String OPT_AREA_DIAMETER = "opt_area_diameter";
	public static final String OPT_CTRL_DEVC = "opt_ctrl_devc";
	/**
	 * setDefaults stores AIRFLOW_NONE under this key, and the key string differs from the
	 * constant's name.
	 */
	public static final String OPT_AIRFLOW = "opt_none_damper_fan";
		public static final String AIRFLOW_NONE = "airflow_none";
		public static final String AIRFLOW_DAMPER = "airflow_damper";
		public static final String AIRFLOW_FAN = "airflow_fan";
	public static final String USE_LENGTH = "use_length";
		
	
	public HvacDuct (String id) {
		super(id);
		setDefaults(this);
	}
	
	public static void setDefaults (HvacComponent comp) {
		comp.setProp("TYPE_ID", "DUCT");
		comp.setProp("AREA", new UnitDouble(0, SI.METER.pow(2)));
		comp.setProp("DIAMETER",  new UnitDouble(0, SI.METER));
		comp.setProp(OPT_AREA_DIAMETER,  "AREA");
		comp.setProp("CTRL_ID", null);
		comp.setProp("DEVC_ID", null);
		comp.setProp(OPT_CTRL_DEVC, "CTRL_ID");
		comp.setProp(OPT_AIRFLOW, AIRFLOW_NONE);
		comp.setProp("DAMPER", false);
		comp.setProp("VOLUME_FLOW", new UnitDouble(0, SI.METER.pow(3).divide(
																SI.SECOND)));
		comp.setProp("FAN_ID", null);
		comp.setProp("LENGTH", new UnitDouble(0, SI.METER));
		// The literal is equal to USE_LENGTH, so both spellings address the same entry.
		comp.setProp("use_length", false);
		// Arrays.asList gives a fixed-size list, so a later change must store a new list rather
		// than add to this one.
		comp.setProp("LOSS", Arrays.asList(
						new UnitDouble[]{ new UnitDouble(0, Unit.ONE),
										  new UnitDouble(0, Unit.ONE)}));
		// Both end nodes start unset, and takeDepSnapshot reads slots 0 and 1, so this list must
		// keep two entries.
		comp.setProp("NODE_ID", Arrays.asList(new HvacNode[]{null,null}));
		comp.setProp("REVERSE", false);
		comp.setProp("ROUGHNESS", new UnitDouble(0, SI.METER));
	}
	
	
	@Override
	public boolean takeDepSnapshot (DepSnapshot deps) {
		// With |= every addDep still runs after an earlier one returns true, so all dependencies
		// are recorded.
		boolean b = false;
		b |= addDep(deps, "CTRL_ID");
		b |= addDep(deps, "DEVC_ID");
		b |= addDep(deps, "FAN_ID");
		List nodeIds = (List)getProp("NODE_ID");
		if (nodeIds.get(0) != null) {
			b |= deps.add(this, (IPyroObject)nodeIds.get(0));
		}
		if (nodeIds.get(1) != null) {
			b |= deps.add(this, (IPyroObject)nodeIds.get(1));
		}
		return b;
	}

}
