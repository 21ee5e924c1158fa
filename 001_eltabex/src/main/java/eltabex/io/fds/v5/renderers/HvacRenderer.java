/*
 * Builds one HVAC record per HVAC component. Each record starts with the shared ID and TYPE_ID
 * fields, then gets duct, fan or node fields depending on the component's class. If any
 * type-specific step returns false, the component is dropped and nothing is written for it. Fans
 * driven by a ramp get a generated unique ramp ID, which is stored in d_rampsUsed. doneRendering
 * writes those ramps after all components through RampRenderer, so every render call must come
 * before doneRendering for its ramps to be emitted.
 */
package eltabex.io.fds.v5.renderers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacFan;
import eltabex.domain.hvac.HvacNode;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

public class HvacRenderer extends AFDS5Renderer
{
	private FDSNameMap d_uniqueNameMap;
	private PinConnectionRenderer d_pinConnRenderer;
	/**
	 * Maps each generated ramp ID to its ramp. renderFan fills it and doneRendering consumes it.
	 */
	private Map<String, Ramp> d_rampsUsed;

	public
	HvacRenderer(FDSNameMap nameMap, PinConnectionRenderer pc)
	{
		d_uniqueNameMap = nameMap;
		d_pinConnRenderer = pc;
		d_rampsUsed = new HashMap<String, Ramp>();
	}

	@Override public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out)
	{
		out.add(HvacComponent.class);
	}
	
	@SuppressWarnings("unchecked")
	@Override public boolean
	render(IFDSRecordRenderer rend, IPyroObject obj)
	{
		FDSRenderRecord rec = FDS5Const.newRenderRecord("HVAC");

		rec.setValue("ID", ((HvacComponent)obj).getName());
		rec.setValue("TYPE_ID", ((HvacComponent)obj).getProp("TYPE_ID"));

		// The three checks are independent; the record reaches the renderer only if every
		// applicable step succeeds.
		if (obj instanceof HvacDuct && !renderDuct(rec, (HvacDuct)obj))
			return false;
		if (obj instanceof HvacFan && !renderFan(rend, rec, (HvacFan)obj))
			return false;
		if (obj instanceof HvacNode && !renderNode(rec, (HvacNode)obj))
			return false;

		rend.render(rec, obj);

		return true;
	}

	private boolean
	renderDuct(FDSRenderRecord rec, HvacDuct hvacDuct)
	{
		// The opt_area_diameter prop holds a field name, and that name is used both as the record
		// key and as the prop to read the value from.
		String optArea = (String)hvacDuct.getProp("opt_area_diameter");
		rec.setValue(optArea, hvacDuct.getProp(optArea));

		// Same indirection: the prop names the field, and the object stored under that name is
		// optional; its name is written only when it is present.
		String optCtrlDevc = (String)hvacDuct.getProp("opt_ctrl_devc");
		NamedPyroObject ctrlDevcOrCtrl = (NamedPyroObject)hvacDuct.getProp(optCtrlDevc);

		if (ctrlDevcOrCtrl != null)
			rec.setValue(optCtrlDevc, ctrlDevcOrCtrl.getName());

		// TODO: Move the System.err prints out of here into the interface layer somehow
		//		 (not sure what the correct design concept is...)

		Object optNoneDamperFan = hvacDuct.getProp("opt_none_damper_fan");
		// These are value comparisons against the string stored in the prop.
		if ("airflow_damper".equals(optNoneDamperFan))
			rec.setValue("DAMPER", hvacDuct.getProp("DAMPER"));
		else if ("airflow_fan".equals(optNoneDamperFan))
			rec.setValue("FAN_ID", ((NamedPyroObject)hvacDuct.getProp("FAN_ID")).getName());

		// At least two loss entries are required; only the first two are written.
		List<Double> ductLoss = (List<Double>)hvacDuct.getProp("LOSS");
		rec.setValue("LOSS", new FDSArray(ductLoss.get(0), ductLoss.get(1)));

		List<HvacNode> nodeIDs = (List<HvacNode>)hvacDuct.getProp("NODE_ID");
		// A duct missing either end node is reported on stderr and skipped without writing any
		// record.
		if (nodeIDs.get(0) == null || nodeIDs.get(1) == null)
		{
			System.err.printf("HVAC(DUCT) \"%s\" is invalid (null end node). Skipping.", hvacDuct.getName());
			return false;
		}

		rec.setValue("NODE_ID", new FDSArray(nodeIDs.get(0).getName(), nodeIDs.get(1).getName()));

		rec.setValue("REVERSE", hvacDuct.getProp("REVERSE"), false);

		rec.setValue("ROUGHNESS", hvacDuct.getProp("ROUGHNESS"), false);

		// Volume flow is left out when the duct is driven by a fan.
		if (!"airflow_fan".equals(optNoneDamperFan))
			rec.setValue("VOLUME_FLOW", hvacDuct.getProp("VOLUME_FLOW"), false);

		return true;
	}

	private boolean
	renderFan(IFDSRecordRenderer rend, FDSRenderRecord rec, HvacFan hvacFan)
	{
		rec.setValue("LOSS", hvacFan.getProp("LOSS"));

		// 2 writes MAX_FLOW and MAX_PRESSURE, 1 writes a ramp reference, 0 writes VOLUME_FLOW, and
		// any other value writes only LOSS.
		int fanModel = (Integer)hvacFan.getProp("opt_fan_model");
		if (fanModel == 2)
		{
			rec.setValue("MAX_FLOW", hvacFan.getProp("MAX_FLOW"));
			rec.setValue("MAX_PRESSURE", hvacFan.getProp("MAX_PRESSURE"));
		}
		else if (fanModel == 1)
		{
			Ramp fanRamp = (Ramp)hvacFan.getProp("RAMP_ID");

			if (fanRamp == null)
			{
				System.err.printf("HVAC(FAN) \"%s\" is invalid (null ramp). Skipping.", hvacFan.getName());
				return false;
			}

			// Put a unique name into the map and
			// use it instead...

			String newRampID = RampRenderer.createID(d_uniqueNameMap, hvacFan.getName(), "RAMP_ID");
			d_rampsUsed.put(newRampID, fanRamp);
			
			rec.setValue("RAMP_ID", newRampID);
		}		
		else if (fanModel == 0)
			rec.setValue("VOLUME_FLOW", hvacFan.getProp("VOLUME_FLOW"));
		
		return true;
	}

	@Override public void
	doneRendering(IFDSRecordRenderer rend)
	{
		// The superclass runs first, and then the collected fan ramps are written with the pin
		// connection renderer.
		super.doneRendering(rend);

		RampRenderer.render(rend, d_rampsUsed, d_pinConnRenderer);
	}

	private boolean
	renderNode(FDSRenderRecord rec, HvacNode hvacNode)
	{
		// Nothing to do...
		return true;
	}
}
