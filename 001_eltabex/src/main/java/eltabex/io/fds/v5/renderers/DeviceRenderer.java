/*
 * Turns simulation devices, device models and grids into FDS 5 input records: DEVC and CTRL
 * records for devices, shared PROP records for detector, sensor and spray settings, and RAMP and
 * TABLE data built from spray flow rates and jet patterns. The public render pass first indexes
 * aspirator sampler lines and builds one delay control chain per dry pipe. The base class then
 * hands each object to the per-object render method, which fills records and queues them in lists
 * and maps rather than writing them. doneRendering writes everything in a fixed order: generated
 * controls, PROP records, ramps, tables, aspirator samplers, aspirators and then devices.
 * Pre-action sprinklers are expanded into a link device, logic controls and a nozzle, wired
 * through pins that PinConnectionRenderer resolves into record IDs.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.ExSpecList;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.Aspirator.SamplerLine;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.IDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel.Cleary;
import eltabex.domain.devices.detectors.SmokeLinkModel.Heskestad;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.simctrl.ISimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.simctrl.RestartFileDevc;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.ISprayer;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModel.ExplicitFlowRate;
import eltabex.domain.devices.sprayers.SprayModel.FlowRate;
import eltabex.domain.devices.sprayers.SprayModel.Jet;
import eltabex.domain.devices.sprayers.SprayModel.PressurizedFlowRate;
import eltabex.domain.devices.sprayers.SprayModel.VaryingFlowRate;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.devices.sprayers.Sprinkler.LinkModel;
import eltabex.domain.devices.sprayers.Sprinkler.QuantityModel;
import eltabex.domain.devices.sprayers.Sprinkler.TraditionalModel;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitPoint3D;
import melvotra.util.FilteredCollection;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.Pair;

/**
 * Renders devices, device models, controls, ramps, tables, and device
 * properties.
 */
public class DeviceRenderer extends AFDS5UniqueRenderer {
    /**
     * Writes the controls gathered in d_addedControls when rendering finishes.
     */
    private final ControlRenderer d_ctrlRenderer;
    /**
     * Generates DEVC and CTRL records named after output pins and resolves input pins to the
     * records that drive them; also passed to the ramp renderer.
     */
    private final PinConnectionRenderer d_pinConnections;
    private final MeasurementMap d_measurementMap;
    /**
     * PROP records keyed by the identity of the model objects they describe; insertion order fixes
     * the order they are written in.
     */
    private final Map<PropHasher, FDSRenderRecord> d_propMap;
    /**
     * Reverse of d_propMap, keyed by record identity, so that an unused empty PROP can be removed
     * from both maps.
     */
    private final Map<FDSRenderRecord, PropHasher> d_revPropMap;
    /**
     * Device records waiting to be written last, each paired with the object it describes.
     */
    private final List<Pair<IPyroObject, FDSRenderRecord>> d_devices;
    /**
     * Sampler records; extra copies made for samplers shared by several aspirators are paired with
     * a null object.
     */
    private final List<Pair<IPyroObject, FDSRenderRecord>> d_aspSamplers;
    private final List<Pair<IPyroObject, FDSRenderRecord>> d_asps;
    /**
     * For each sampler, every aspirator line that draws from it; filled before any sampler is
     * rendered.
     */
    private final Map<AspiratorSampler, List<ReverseSamplerLine>> d_aspSampAspMap;
    /**
     * Ramps keyed by generated ID, collected while spray models are rendered and written together
     * in doneRendering.
     */
    private final Map<String, Ramp> d_ramps;
    /**
     * Tables keyed by generated ID, each a list of rows; spray pattern tables hold six values per
     * row.
     */
    private final Map<String, List<List<Double>>> d_tables;
    /**
     * One shared OR-plus-delay control chain per dry pipe, created before devices are dispatched.
     */
    private final Map<DryPipe, DryPipeCtrl> d_dryPipeCtrlMap;
    /**
     * Logic controls created by this renderer rather than supplied in the input; written first in
     * doneRendering.
     */
    private final List<IControl> d_addedControls;
    /**
     * Grids seen so far; the first one anchors the location of clocks and timers.
     */
    private final List<Grid> d_grids;

    public DeviceRenderer(FDSNameMap nameMap,
    		PinConnectionRenderer pinConnections,
    		MeasurementMap msrMap,
    		ControlRenderer ctrlRenderer) {
    	super(nameMap);
    	d_pinConnections = pinConnections;
    	d_ctrlRenderer = ctrlRenderer;
        d_propMap = new LinkedHashMap<PropHasher, FDSRenderRecord>();
        d_revPropMap = new LinkedIdentityHashMap<FDSRenderRecord, PropHasher>();
        d_measurementMap = msrMap;
        d_devices = new ArrayList<Pair<IPyroObject, FDSRenderRecord>>();
        d_aspSamplers = new ArrayList<Pair<IPyroObject, FDSRenderRecord>>();
        d_asps = new ArrayList<Pair<IPyroObject, FDSRenderRecord>>();
        d_aspSampAspMap = new IdentityHashMap<AspiratorSampler, List<ReverseSamplerLine>>();
        d_ramps = new LinkedHashMap<String, Ramp>();
        d_tables = new LinkedHashMap<String, List<List<Double>>>();
        d_dryPipeCtrlMap = new IdentityHashMap<DryPipe, DryPipeCtrl>();
        d_addedControls = new ArrayList<IControl>();
        d_grids = new ArrayList<Grid>();
    }

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		// Registers the types this renderer handles: devices, device models and grids.
		types.add(IDevice.class);
		types.add(IDeviceModel.class);
		types.add(Grid.class);
	}
	
	@Override
	public boolean shouldRenderDependendedOn(IPyroObject obj, DepSnapshot snap) {
		if (obj instanceof SprinklerLinkModel || obj instanceof SprayModel) {
			boolean hasDryPipe = false;
			for (IDirectDependent dep : snap.getDependents(obj)) {
				if (dep instanceof Sprinkler && ((Sprinkler) dep).getDryPipe() != null) {
					hasDryPipe = true;
				}
			}
			
			return hasDryPipe;
		} else {
			return true;
		}
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer,
			Collection<? extends IPyroObject> objs) {
		// Three preparation passes run before the base class dispatches objects. Aspirators must
		// be indexed before samplers are rendered, because renderAspiratorSampler reads
		// d_aspSampAspMap to attach aspirator IDs. Dry-pipe chains must exist before sprinklers
		// are dispatched, because renderPreActSprinkler looks them up. The result is also true
		// when any aspirator or sampler records are queued, even if the base pass returns false.
		for (Aspirator asp : new FilteredCollection<Aspirator>(objs, Aspirator.class)) {
			for (SamplerLine line : asp.getSamplerLines()) {
				// A sampler may be listed by several aspirators, so lines are grouped per sampler
				// rather than per aspirator.
				List<ReverseSamplerLine> aspiratorList = d_aspSampAspMap.get(line.d_sampler);
				if (aspiratorList == null) {
					aspiratorList = new ArrayList<ReverseSamplerLine>();
					d_aspSampAspMap.put(line.d_sampler, aspiratorList);
				}
				
				aspiratorList.add(new ReverseSamplerLine(asp, line));
			}
			renderAspirator(asp);
		}
		
		for (AspiratorSampler samp : new FilteredCollection<AspiratorSampler>(objs, AspiratorSampler.class)) {
			renderAspiratorSampler(samp);
		}
		
		for (DryPipe dryPipe : new FilteredCollection<DryPipe>(objs, DryPipe.class)) {
			d_dryPipeCtrlMap.put(dryPipe, new DryPipeCtrl(dryPipe));
		}
		
		return super.render(renderer, objs) 
				|| !d_asps.isEmpty()
				|| !d_aspSamplers.isEmpty();
	}
	
	@Override
	protected void doneRendering(IFDSRecordRenderer renderer) {
		// The added controls include the OR, delay, latch, NOT and AND controls created while
		// devices were processed, so they are complete only after every device has been
		// dispatched.
		d_ctrlRenderer.render(renderer, d_addedControls);
		
		// Record properties are saved and restored around PROP output so that the multi-line
		// setting does not carry over to later records. A PROP with more than three properties,
		// such as a thermocouple's ID plus four bead values, is written across several lines.
		renderer.props().pushProps();
		for (FDSRenderRecord record : d_propMap.values()) {
			renderer.props().setRenderMultiLine(record.getProperties().size() > 3);
			renderer.render(record, null);
		}
		renderer.props().popProps();
		
		if (!d_ramps.isEmpty()) {
			RampRenderer.render(renderer, d_ramps, d_pinConnections);
		}
		
		if (!d_tables.isEmpty()) {
			TableRenderer.render(renderer, d_tables);
		}
		
		// Clones made for shared samplers pass a null object here.
		for (Pair<IPyroObject, FDSRenderRecord> p : d_aspSamplers) {
			renderer.render(p.v2, p.v1);
		}
		
		for (Pair<IPyroObject, FDSRenderRecord> p : d_asps) {
			renderer.render(p.v2, p.v1);
		}
		
		for (Pair<IPyroObject, FDSRenderRecord> p : d_devices) {
			renderer.render(p.v2, p.v1);
		}
	}

	@Override
	protected boolean render(IFDSRecordRenderer renderer, IPyroObject o) {
	    // Dispatches on runtime type. Grids are only remembered. Device models fill their shared
	    // PROP record and return true. Each device branch queues its own records and the method
	    // returns false, as it also does for device kinds it does not know.
	    if (o instanceof Grid) {
	        d_grids.add((Grid) o);
	        return false;
	    }
	    
		if (o instanceof IDeviceModel) {
			if (o instanceof SmokeLinkModel) {
				SmokeLinkModel smokeLink = (SmokeLinkModel) o;
				renderSmokeLinkModel(smokeLink);
			} else if (o instanceof SprinklerLinkModel) {
				renderSprinklerLinkModel((SprinklerLinkModel)o);
			} else if (o instanceof HeatLinkModel) {
				renderHeatLinkModel((HeatLinkModel)o);
			} else if (o instanceof SprayModel) {
				renderSprayModel((SprayModel)o);
			}
				
			return true;
		} else {
			IDevice device = (IDevice) o;
			
			FDSRenderRecord devc;
			if (device instanceof LayerMeasurer) {
				renderLayerMsr((LayerMeasurer) device);
			} else if (device instanceof ISimCtrlDevice) {		
				devc = FDS5Const.newRenderRecord("CTRL");
				devc.setValue("ID", getNameMap().mapToName("CTRL", device));
				devc.setValue("LATCH", false, false);
				d_pinConnections.markForInputRetrieval(((ISimCtrlDevice) device).getInputPin(),
						devc,
						"CTRL_ID", "DEVC_ID");
				if (device instanceof KillDevice) {
					renderKillDevice(devc, ((KillDevice) device));
				} else if (device instanceof RestartFileDevc) {
					renderRestartFileDevice(devc, ((RestartFileDevc) device));
				} else {
					return false;
				}
			} else if (device instanceof ISprayer) {
				if (device instanceof Nozzle) {
					renderNozzle(d_ramps, d_tables, (Nozzle) device);
				} else if (device instanceof Sprinkler) {
					renderSprinkler(d_ramps, d_tables, (Sprinkler) device);
				} else {
					return false;
				}
			} else if (device instanceof IDetector) {
				if (device instanceof SprinklerLink) {
					renderSprinklerLink(d_ramps, d_tables, (SprinklerLink) device);
				} else if (device instanceof HeatDetector) {
					renderHeatDetector(d_ramps, d_tables, (HeatDetector) device);
				} else if (device instanceof SmokeDetector) {
					renderSmokeDetector(d_ramps, d_tables, (SmokeDetector) device);
				} else if (device instanceof Timer) {
				    renderTimer((Timer) device);
				} else if (device instanceof CableFailDetector) {
					renderCableMeasurer((CableFailDetector) device);
				} else {
					return false;
				}
			} else if (device instanceof GasPointMeasurer) {
				if (device instanceof Clock) {
					renderClock((Clock)device);
				} else if (device instanceof Thermocouple) {
					renderThemocouple((Thermocouple) device);
				} else {
					renderGasPointMeasurer((GasPointMeasurer) device);
				}
			} else if (device instanceof SolidPointMeasurer) {
				if (device instanceof PressureCoeffMeasurer) {
					renderPressCoeffMsr((PressureCoeffMeasurer) device);
				} else if (device instanceof InnerTempMeasurer) {
					renderInnerTempMsr((InnerTempMeasurer) device);
				} else if (device instanceof GaugeHeatFluxMeasurer) {
					renderGaugeHeatFluxMsr((GaugeHeatFluxMeasurer) device);
				} else if (device instanceof SolidDensityMeasurer) {
					renderSolidDensityMsr((SolidDensityMeasurer) device);
				} else {
					// Plain solid-point measurers use the same attached-location rendering as
					// their subclasses.
					SolidPointMeasurer msr = (SolidPointMeasurer) device;
					devc = newDevcRecord(msr.getOutputPins());
					
					renderSolidPointMeasurer(devc, (SolidPointMeasurer)device);
					
					d_devices.add(new Pair<IPyroObject, FDSRenderRecord>(msr, devc));
				}
			} else if (device instanceof PathObscurationMeasurer) {
				renderPathObscurationMsr((PathObscurationMeasurer) device);
			} else if (device instanceof FlowMeasurer) {
				renderFlowMeasurer((FlowMeasurer) device);
			} else if (device instanceof AABoxMeasurer) {
				renderAABoxMeasurer((AABoxMeasurer) device);
			} else {
				return false;
			}
		}
		 
		return false;
	}
	
	/**
	 * Names the DEVC after the given output pins; the record is used whether or not generateRecord
	 * sets its v2 flag.
	 */
	private FDSRenderRecord newDevcRecord(Collection<? extends IOutPin> pins) {
	    return d_pinConnections.generateRecord("DEVC", "ID", pins.toArray(
	            new IOutPin[pins.size()])).v1;
	}
	
	/**
	 * Returns null when generateRecord's v2 flag is false; renderTimer skips the timer in that
	 * case.
	 */
	private FDSRenderRecord newDevcRecord(IOutPin pin) {
	    Pair<FDSRenderRecord, Boolean> pair = d_pinConnections.generateRecord("DEVC", "ID", pin);
	    
	    return pair.v2 ? pair.v1 : null;
	}
	
	/**
	 * Builds a DEVC that is not tied to any output pin, with an ID generated from the device name;
	 * sprinklers and nozzles use it because they are driven by inputs.
	 */
	private FDSRenderRecord newDevcRecord(IDevice d) {
	    FDSRenderRecord ret = FDS5Const.newRenderRecord("DEVC");
        ret.setValue("ID", getNameMap().generateName("DEVC", d.getName()));
        return ret;
	}
	
	private void renderMeasurement(FDSRenderRecord record, Measurement measurement) {
		// Writes the measurement as QUANTITY and passes the PART_ID, SPEC_ID and MATL_ID field
		// names that the measurement map may fill.
		d_measurementMap.renderMeasurement(record, "QUANTITY", "PART_ID", "SPEC_ID", "MATL_ID", measurement);
	}
	
	private void addDevice(IPyroObject obj, FDSRenderRecord devc) {
		d_devices.add(new Pair<IPyroObject, FDSRenderRecord>(obj, devc));
	}
	
	private void renderLayerMsr(LayerMeasurer layerMsr) {
	    // Emits a separate DEVC for each enabled layer quantity, so a measurer with height and
	    // both temperatures yields three records that share one beam.
	    if (layerMsr.measureHeight()) {
	        addLayerRec(layerMsr, Measurements.LAYER_HEIGHT, layerMsr.getHeightInfo());
	    }

	    if (layerMsr.measureLowerTemp()) {
	        addLayerRec(layerMsr, Measurements.LOWER_TEMPERATURE, layerMsr.getLowerTempInfo());
	    }
	    
        if (layerMsr.measureUpperTemp()) {
            addLayerRec(layerMsr, Measurements.UPPER_TEMPERATURE, layerMsr.getUpperTempInfo());
        }
    }
	
	private void addLayerRec(IBeamDevice device, Measurement msr, MeasureOutInfo info) {
	    // The alarm setpoint is converted with the unit type of this quantity's own pin, so each
	    // layer record can carry a different unit.
	    FDSRenderRecord devc = newDevcRecord(info.getPins());

	    renderMeasurement(devc, msr);
        renderXB(devc, "XB", device.getBeam().getP1(), device.getBeam().getP2());
        renderAlarm(devc, info.getPin().getUnitType(), info.getAlarmInfo());
        addDevice(device, devc);
	}
	
	private void renderPathObscurationMsr(PathObscurationMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());

		renderMeasurement(devc, msr.getMeasurement());
		// The beam's two end points become the XB box of the line-of-sight device.
		renderXB(devc, "XB", msr.getBeam().getP1(), msr.getBeam().getP2());
		renderAlarm(devc, msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
		addDevice(msr, devc);
	}
	
	private void renderCableMeasurer(CableFailDetector msr) {
		// The PROP is named "<name> props" and keyed by the detector itself; arePropsSet keeps its
		// cable values from being written a second time.
		FDSRenderRecord props = getPropRecord(String.format(Intl.__("%s props"), msr.getName()), msr);

		if( !arePropsSet(props) ) {
			CableFailDetector.CableInfo info = msr.getCableInfo();
			props.setValue("QUANTITY", "CABLE TEMPERATURE");
			props.setValue("CABLE_MASS_PER_LENGTH", info.massPerLength, false);
			props.setValue("CABLE_FAILURE_TEMPERATURE", info.failureTemp, false);
			props.setValue("CABLE_DIAMETER", info.diameter, false);
			props.setValue("CABLE_JACKET_THICKNESS", info.jacketThickness, false);
		}
		
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		renderPropRef(devc, props);
		renderFreePointLoc(devc, msr.getLocation());
		renderTripFlags(devc, msr.getTripFlags());
		addDevice(msr, devc);
	}
	
	private void renderFlowMeasurer(FlowMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		String quant;
		
		renderMeasurement(devc, msr.getMeasurement());
		quant = devc.getString("QUANTITY");
		
		// The direction suffix is appended to whatever QUANTITY the measurement map wrote.
		// Direction 0 turns a quantity Q into "Q +", direction 1 turns it into "Q -", and any
		// other value leaves it unchanged.
		switch (msr.getFlowDir()) {
		case 0:
			quant += " +";
			break;
		case 1:
			quant  += " -";
			break;
		default:
			break;
		}
		
		devc.setValue("QUANTITY", quant);
		renderAARectangle(devc, "XB", msr.getRect());
		renderAlarm(devc, msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
		addDevice(msr, devc);
	}
	
	private void renderAABoxMeasurer(AABoxMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		
		renderMeasurement(devc, msr.getMeasurement());
		renderAABox(devc, "XB", msr.getBox());
		renderAlarm(devc, msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
		addDevice(msr, devc);
	}
	
	private void renderRestartFileDevice(FDSRenderRecord devc, RestartFileDevc restart) {
		// Only FUNCTION_TYPE differs between restart and kill controls; the ID, LATCH and input
		// wiring were set by the caller.
		devc.setValue("FUNCTION_TYPE", "RESTART");
	}

	private void renderKillDevice(FDSRenderRecord devc, KillDevice kill) {
		devc.setValue("FUNCTION_TYPE", "KILL");
	}
	
	private void renderTripFlags(FDSRenderRecord record, int tripFlags) {
		// Both fields are decoded from the same packed flag integer.
		record.setValue("INITIAL_STATE", TripFlags.initiallyOn(tripFlags), false);
		record.setValue("LATCH", TripFlags.latch(tripFlags), false);
	}

	private void renderAlarm(FDSRenderRecord record, Measurement msr, AlarmInfo alarm) {
		renderAlarm(record, msr.getUnitType(), alarm);
	}
	
	private void renderAlarm(FDSRenderRecord devc,
			int unitType,  
			AlarmInfo alarm) {
		// With an alarm, the setpoint is converted into the SI unit for unitType and the trip
		// flags follow. Without one, only INITIAL_STATE=false is written, so the record gets no
		// SETPOINT.
		if (alarm != null) {
			devc.setValue("SETPOINT", alarm.setpoint.getValue(SIUS.unit(unitType)), true);
			renderTripFlags(devc, alarm.tripFlags);
		} else {
			renderDefDeviceProps(devc);
		}
	}
	
	private void renderAspirator(Aspirator asp) {
		FDSRenderRecord devc = newDevcRecord(asp.getOutputPins());
		
		// Aspirators are queued in d_asps, which doneRendering writes after the samplers.
		devc.setValue("QUANTITY", "ASPIRATION");
		renderFreePointLoc(devc, asp.getLocation());
		devc.setValue("BYPASS_FLOWRATE", asp.getBypassFlowrate(), true);
		renderAlarm(devc, asp.getMeasurement(), asp.getMsrInfo().getAlarmInfo());
		
		d_asps.add(new Pair<IPyroObject, FDSRenderRecord>(asp, devc));
	}
	
	private void renderAspiratorSampler(AspiratorSampler samp) {
		// The sampler's measurement comes from ExSpecList rather than from the sampler. Its
		// DEVC_ID, FLOWRATE and DELAY come from the aspirator lines indexed in render. A sampler
		// shared by three aspirators, for instance, yields its own record plus two clones.
		Measurement msr = ExSpecList.MixFrac.SOOT.getMsr(6);
		FDSRenderRecord devc = newDevcRecord(samp.getOutputPins());
		
		renderMeasurement(devc, msr);
		renderFreePointLoc(devc, samp.getLocation());
		renderAlarm(devc, msr, samp.getMsrInfo().getAlarmInfo());
		
		d_aspSamplers.add(new Pair<IPyroObject, FDSRenderRecord>(samp, devc));
		
		List<ReverseSamplerLine> reverseLines = d_aspSampAspMap.get(samp);
		
		if (reverseLines != null) {
		    // A list is created only when a line is added to it, so any list found here is never
		    // empty.
		    assert !reverseLines.isEmpty();
		   
		    // The first line sets the aspirator, flowrate and delay on this
		    // record; every further line gets its own cloned record.
		    {
		        ReverseSamplerLine reverseLine = reverseLines.get(0);
		        
    		    // The aspirator is referenced through the ID of its first output pin.
    		    devc.setValue("DEVC_ID", d_pinConnections.getID(reverseLine.d_aspirator.getOutputPins().get(0)));
                devc.setValue("FLOWRATE", reverseLine.d_line.d_flowrate, true);
                devc.setValue("DELAY", reverseLine.d_line.d_delay, true);
		    }
		    
	        for (int i = 1; i < reverseLines.size(); i++) {
	            // Cloning after the first line has been written copies the sampler's measurement,
	            // location and alarm. The ID is regenerated so that the names stay distinct, and
	            // the three line-specific values are overwritten.
	            FDSRenderRecord clone = (FDSRenderRecord) devc.clone();
	            clone.setValue("ID", getNameMap().generateName("DEVC", samp.getName()));
	            ReverseSamplerLine reverseLine = reverseLines.get(i);
	            clone.setValue("DEVC_ID", d_pinConnections.getID(reverseLine.d_aspirator.getOutputPins().get(0)));
	            clone.setValue("FLOWRATE", reverseLine.d_line.d_flowrate, true);
	            clone.setValue("DELAY", reverseLine.d_line.d_delay, true);
	            d_aspSamplers.add(new Pair<IPyroObject, FDSRenderRecord>(null, clone));
            }
		} 
	}
	
	private void renderThemocouple(Thermocouple tc) {
		// Bead settings go into a PROP for each thermocouple, named "<name> props"; the rest is
		// the ordinary gas-point output.
		FDSRenderRecord props = getPropRecord(String.format(Intl.__("%s props"), tc.getName()), tc);
		
		if (!arePropsSet(props)) {
			props.setValue("BEAD_DIAMETER", tc.getBeadDiameter(), false);
			props.setValue("BEAD_EMISSIVITY", tc.getEmissivity(), false);
			props.setValue("BEAD_DENSITY", tc.getBeadDensity(), false);
			props.setValue("BEAD_SPECIFIC_HEAT", tc.getBeadSpecHeat(), false);
		}
		
		FDSRenderRecord devc = newDevcRecord(tc.getOutputPins());
		renderPropRef(devc, props);
		renderGasPointMeasurer(devc, tc);
		addDevice(tc, devc);
	}

	private void renderClock(Clock clock) {
		FDSRenderRecord devc = newDevcRecord(clock.getOutputPins());
		
		renderMeasurement(devc, clock.getMeasurement());
		// Clocks have no location of their own and are placed at getTimeLoc.
		renderFreePointLoc(devc, getTimeLoc());
		renderAlarm(devc, clock.getMeasurement(), clock.getMsrInfo().getAlarmInfo());
		addDevice(clock, devc);
	}
	
	private void renderGasPointMeasurer(GasPointMeasurer msr) {
		// Used for plain gas-point measurers and for the measurer built for quantity-linked
		// pre-action sprinklers.
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		
		renderGasPointMeasurer(devc, msr);
		addDevice(msr, devc);
	}
	
	private void renderGasPointMeasurer(FDSRenderRecord devc, GasPointMeasurer msr) {
		renderMeasurement(devc, msr.getMeasurement());
		renderFreePointLoc(devc, msr.getLocation());
		renderAlarm(devc, msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
	}
	
	private void renderGaugeHeatFluxMsr(GaugeHeatFluxMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		
		// A PROP is created only when a gauge temperature is set, so gauges without one carry no
		// PROP_ID.
		if (msr.getGaugeTemperature() != null) {
		    FDSRenderRecord props = getPropRecord(String.format(Intl.__("%s props"), msr.getName()), msr);
		    
		    if (!arePropsSet(props)) {
		        props.setValue("GAUGE_TEMPERATURE", msr.getGaugeTemperature(), false);
		    }
		    
		    renderPropRef(devc, props);
		}
		
		renderSolidPointMeasurer(devc, msr);
		addDevice(msr, devc);
	}
	
	private void renderInnerTempMsr(InnerTempMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		
		// Depth into the solid is written before the common solid-point fields.
		devc.setValue("DEPTH", msr.getDepth(), false);
		renderSolidPointMeasurer(devc, msr);
		addDevice(msr, devc);
	}
	
	private void renderSolidDensityMsr(SolidDensityMeasurer msr) {
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		
		devc.setValue("DEPTH", msr.getDepth(), false);
		renderSolidPointMeasurer(devc, msr);
		addDevice(msr, devc);
	}
	
	private void renderPressCoeffMsr(PressureCoeffMeasurer msr) {
		// The characteristic velocity goes into a PROP for each measurer, named "<name> props" and
		// filled once.
		FDSRenderRecord props = getPropRecord(String.format(Intl.__("%s props"), msr.getName()), msr);
		
		if (!arePropsSet(props)) {
		    props.setValue("CHARACTERISTIC_VELOCITY", msr.getCharacteristicVel(),
		            false);
		}
		
		FDSRenderRecord devc = newDevcRecord(msr.getOutputPins());
		renderPropRef(devc, props);
		renderSolidPointMeasurer(devc, msr);
		addDevice(msr, devc);
	}
	
	private void renderSolidPointMeasurer(FDSRenderRecord devc, SolidPointMeasurer msr) {
		renderMeasurement(devc, msr.getMeasurement());
		renderAttachedPointLoc(devc, msr.getAttachedLocation());
		renderAlarm(devc, msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
	}
	
	private FreePointLoc getTimeLoc() {
	    // Uses the minimum corner of the first grid collected so far, or a default FreePointLoc
	    // when there is no grid yet. Grids reach d_grids only through render(renderer, o), so a
	    // grid dispatched after a clock or timer does not move it.
	    if (d_grids.isEmpty()) {
	        return new FreePointLoc();
	    } else {
	        UnitPoint3D p = d_grids.get(0).getMinPoint();
	        return new FreePointLoc(p);
	    }
	}
	
	private void renderTimer(Timer timer) {
		// Timers write QUANTITY TIME at the time location with their alarm setpoint. A timer whose
		// first output pin yields no new record is skipped entirely.
		FDSRenderRecord devc = newDevcRecord(timer.getOutputPins().get(0));
		
		if (devc == null) {
		    return;
		}
		
		renderMeasurement(devc, Measurements.TIME);
		renderFreePointLoc(devc, getTimeLoc());
		renderAlarm(devc, Measurements.TIME, timer.getAlarmInfo());
		addDevice(timer, devc);
	}
	
	private void renderSmokeDetector(Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables,
			SmokeDetector smoke) {
		// The detector's PROP comes from its link model, so detectors that share a model share one
		// PROP; only the first output pin names the DEVC.
		FDSRenderRecord props = renderSmokeLinkModel(smoke.getModel());
		
		FDSRenderRecord devc = newDevcRecord(smoke.getOutputPins().get(0));
		renderPropRef(devc, props);
		renderFreePointLoc(devc, smoke.getLocation());
		renderTripFlags(devc, smoke.getTripFlags());
		addDevice(smoke, devc);
	}
	
	private FDSRenderRecord renderSmokeLinkModel(SmokeLinkModel model) {
	    // Keyed by the model alone, so the ID is generated from the model name and the settings
	    // are written once however many detectors use it.
	    FDSRenderRecord ret = getPropRecord(model);

		if (!arePropsSet(ret)) {
			ret.setValue("QUANTITY", "CHAMBER OBSCURATION");
			renderSmokeLinkModel(ret, d_ramps, d_tables, model);
		}
		
		return ret;
	}

	private void renderSmokeLinkModel(FDSRenderRecord ret,
			Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables,
			SmokeLinkModel model) {
		// A Cleary spec writes four coefficients and a Heskestad spec writes a single length. Any
		// other spec adds nothing beyond the activation obscuration and the optional species.
		ret.setValue("ACTIVATION_OBSCURATION", model.getActivationObscuration(), false);
		
		if (model.getSmokeSpecies() != null) {
			ret.setValue("SPEC_ID", model.getSmokeSpecies().getName());
		}
		
		SmokeLinkModel.ISpec spec = model.getSpec();
		
		if (spec instanceof Cleary) {
			Cleary cleary = (Cleary) spec;
			ret.setValue("ALPHA_E", cleary.d_eAlpha, true);
			ret.setValue("BETA_E", cleary.d_eBeta, true);
			ret.setValue("ALPHA_C", cleary.d_cAlpha, true);
			ret.setValue("BETA_C", cleary.d_cBeta, true);
		} else if (spec instanceof Heskestad) {
			Heskestad heskestad = (Heskestad) spec;
			ret.setValue("LENGTH", heskestad.d_length, true);
		}

	}
	
	private void renderHeatDetector(Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables, HeatDetector heat) {
		// Heat detectors follow the same pattern as smoke detectors, with a PROP shared per heat
		// link model.
		FDSRenderRecord props = renderHeatLinkModel(heat.getModel());
		
		FDSRenderRecord devc = newDevcRecord(heat.getOutputPins().get(0));
		renderPropRef(devc, props);
		renderFreePointLoc(devc, heat.getLocation());
		renderTripFlags(devc, heat.getTripFlags());
		addDevice(heat, devc);
	}
	
	private FDSRenderRecord renderHeatLinkModel(HeatLinkModel model) {
	    FDSRenderRecord ret = getPropRecord(model);
		
		if (!arePropsSet(ret)) {
			ret.setValue("QUANTITY", "LINK TEMPERATURE");
			renderHeatLinkModel(ret, d_ramps, d_tables, model);
		}

		return ret;
	}

	private void renderHeatLinkModel(FDSRenderRecord ret,
			Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables, HeatLinkModel model) {
		// INITIAL_TEMPERATURE is optional, while the activation temperature and RTI are always
		// written.
		if (model.getInitialTemp() != null) {
			ret.setValue("INITIAL_TEMPERATURE", model.getInitialTemp(), false);
		}
		
		ret.setValue("ACTIVATION_TEMPERATURE", model.getActivationTemp(), true);
		ret.setValue("RTI", model.getRti(), false);
	}
	
	private void renderSprinklerLink(Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables,
			SprinklerLink sprinkler) {
		// The PROP is shared per sprinkler link model, and the DEVC is named after the first
		// output pin.
		FDSRenderRecord props = renderSprinklerLinkModel(sprinkler.getModel());
		
		FDSRenderRecord devc = newDevcRecord(sprinkler.getOutputPins().get(0));
		renderPropRef(devc, props);
		renderFreePointLoc(devc, sprinkler.getLocation());
		renderTripFlags(devc, sprinkler.getTripFlags());
		addDevice(sprinkler, devc);
	}
	
	private void renderSprinkler(Map<String, Ramp> ramps, 
			Map<String, List<List<Double>>> tables, Sprinkler sprinkler) {
		// A dry pipe switches to the pre-action expansion; otherwise a single DEVC with a combined
		// or spray-only PROP is written.
		if (sprinkler.getDryPipe() != null) {
			renderPreActSprinkler(ramps, tables, sprinkler);
		} else {
			renderSimpleSprinkler(ramps, tables, sprinkler);
		}
	}
	
	private void renderSimpleSprinkler(Map<String, Ramp> ramps, 
			Map<String, List<List<Double>>> tables, Sprinkler sprinkler) {
		// A traditional link model shares a PROP keyed by the pair of link model and spray model,
		// holding both sets of settings. For example, link "L" with spray "S" gives a PROP whose
		// ID is generated from "L_S". Other link models use the spray model's own PROP and carry
		// their trigger on the DEVC instead.
		LinkModel linkModel = sprinkler.getLinkModel();
		SprayModel sprayModel = sprinkler.getSprayModel();

		FDSRenderRecord props;

		if (linkModel instanceof TraditionalModel) {
			TraditionalModel linkModelEx = (TraditionalModel) linkModel;
			props = getPropRecord(linkModelEx.d_link, sprayModel);
			
			if( !arePropsSet(props) ) {
				props.setValue("QUANTITY", "SPRINKLER LINK TEMPERATURE");
				renderSprinklerLinkModel(props, ramps, tables, linkModelEx.d_link);
				renderSprayModel(props, ramps, tables, sprayModel);
			}
		} else {
			props = renderSprayModel(sprayModel);
		}
			
		FDSRenderRecord devc = newDevcRecord(sprinkler);

		renderPropRef(devc, props);
		renderFreePointLoc(devc, sprinkler.getLocation());
		// Initial state and latch come from the link model, not from trip flags.
		devc.setValue("INITIAL_STATE", linkModel.d_initState, false);
		devc.setValue("LATCH", linkModel.d_latch, false);
		
		// A quantity link puts QUANTITY and SETPOINT directly on the sprinkler's DEVC, with the
		// setpoint converted to the SI unit of that quantity.
		if (linkModel instanceof QuantityModel) {
			QuantityModel linkModelEx = (QuantityModel) linkModel;
			renderMeasurement(devc, linkModelEx.d_quantity);
			Unit<?> units = SIUS.unit(linkModelEx.d_quantity.getUnitType());
			devc.setValue("SETPOINT", linkModelEx.d_setPoint.getValue(units), false);
		}
		
		addDevice(sprinkler, devc);
	}
	
	private void renderPreActSprinkler(Map<String, Ramp> ramps,
			Map<String, List<List<Double>>> tables,
			Sprinkler sprinkler) {
		// Expands a dry-pipe sprinkler into a link device, which is either a sprinkler link or a
		// gas-point measurer followed by a greater-than test against the setpoint. An optional
		// latch and an optional NOT come next, the NOT added when the link starts on. Then come
		// the dry pipe's shared OR and delay chain and an AND that drives a nozzle using the
		// sprinkler's spray model and location.
		Nozzle nozzle = new Nozzle(String.format(Intl.__("%s_NOZZLE"), sprinkler.getName()), 
				sprinkler.getSprayModel(), 
				sprinkler.getLocation());
		
		LinkModel linkModel = sprinkler.getLinkModel();
		
		String linkName = String.format(Intl.__("%s_LINK"), sprinkler.getName());
		IOutPin linkOut;
		ASourceDevice linkDevice;
		
		if (linkModel instanceof TraditionalModel) {
			SprinklerLinkModel model = ((TraditionalModel) linkModel).d_link;
			SprinklerLink link = new SprinklerLink(linkName, model, sprinkler.getLocation());
			linkOut = link.getOutputPins().get(0);
			linkDevice = link;
		} else {
			// Any link model that is not traditional is treated as a quantity model.
			QuantityModel model = (QuantityModel) linkModel;
			GasPointMeasurer msr = new GasPointMeasurer(linkName, 
					model.d_quantity, 
					sprinkler.getLocation());
			
			DblGreaterThanOp op = new DblGreaterThanOp(model.d_setPoint);
			
			op.getInputPin().connect(msr.getOutputPins().get(0));
			linkOut = op.getOutputPins().get(0);
			linkDevice = msr;
			
			// Rendered with the other added controls in doneRendering.
			d_addedControls.add(op);
		}
		
		// Each optional stage takes the previous stage's output pin, so linkOut always points to
		// the end of the chain built so far.
		if (linkModel.d_latch) {
			LatchCtrl latch = new LatchCtrl();
			latch.getInputPin().connect(linkOut);
			linkOut = latch.getOutputPins().get(0);
			d_addedControls.add(latch);
		}
		
		if (linkModel.d_initState) {
			NotOp not = new NotOp();
			not.getInputPin().connect(linkOut);
			linkOut = not.getOutputPins().get(0);
			d_addedControls.add(not);
		}
		
		assert sprinkler.getDryPipe() != null;
		// Every pre-action sprinkler on the same dry pipe connects to that pipe's single OR input
		// pin.
		DryPipeCtrl ctrl = d_dryPipeCtrlMap.get(sprinkler.getDryPipe());
		ctrl.getInputPin().connect(linkOut);
		
		// The AND takes as inputs both the delayed dry-pipe output and this sprinkler's own link
		// output.
		AndOp and = new AndOp();
		and.getInputPin().connect(ctrl.getOutputPins().get(0));
		and.getInputPin().connect(linkOut);
		nozzle.getInputPin().connect(and.getOutputPins().get(0));
		
		// Rendered with the other added controls in doneRendering.
		d_addedControls.add(and);
		
		// The link device and then the nozzle are rendered through the same paths as devices
		// supplied in the input.
		if (linkDevice instanceof SprinklerLink) {
			renderSprinklerLink(ramps, tables, (SprinklerLink)linkDevice);
		} else {
			renderGasPointMeasurer((GasPointMeasurer) linkDevice);
		}
		
		renderNozzle(ramps, tables, nozzle);
	}
	
	private void renderNozzle(Map<String, Ramp> ramps, 
			Map<String, List<List<Double>>> tables, Nozzle nozzle) {
		// Only the first input in the finalized set is examined. With no input the nozzle switches
		// on at time 0. A Timer source is folded into the nozzle as a TIME setpoint in seconds.
		// Another device source gets a latch CTRL with FUNCTION_TYPE ALL, and any other source is
		// resolved through markForInputRetrieval.
		FDSRenderRecord props = renderSprayModel(nozzle.getSprayModel());
		
		FDSRenderRecord devc = newDevcRecord(nozzle);
		renderPropRef(devc, props);
		renderFreePointLoc(devc, nozzle.getLocation());
		
		Set<IOutPin> inputs = PinConnectionRenderer.finalizeInputs(nozzle.getInputPin());
	
		if (!inputs.isEmpty()) {
			renderDefDeviceProps(devc);
			IOutPin input = inputs.iterator().next();
			
			if (input.getAttachedSource() instanceof Timer) {
				Timer timer = (Timer)input.getAttachedSource();
				devc.setValue("QUANTITY", "TIME");
				devc.setValue("SETPOINT", timer.getAlarmInfo().setpoint.getValue(SI.SECOND));
				renderTripFlags(devc, timer.getTripFlags());
				addDevice(nozzle, devc);
			} else {
				// For sources other than a timer the nozzle follows a control, so it gets QUANTITY
				// CONTROL with LATCH off.
				devc.setValue("LATCH", false, false);
				devc.setValue("QUANTITY", "CONTROL");
				
				if (input.getAttachedSource() instanceof IDevice) {
					// The latch is local and is not added to d_addedControls. Its CTRL record
					// comes straight from generateRecord and is configured only when v2 is true.
					LatchCtrl latch = new LatchCtrl();
					latch.getInputPin().connect(input);
					
					Pair<FDSRenderRecord,Boolean> ctrlPair = d_pinConnections.generateRecord("CTRL", 
							"ID", 
							latch.getOutputPins().get(0));
					if (ctrlPair.v2) {
						ctrlPair.v1.setValue("FUNCTION_TYPE", "ALL");
						ctrlPair.v1.setValue("LATCH", false, false);
						ctrlPair.v1.setValue("INITIAL_STATE", false, false);
						devc.setValue("CTRL_ID", ctrlPair.v1.getString("ID"));
					}
					d_pinConnections.markForInputRetrieval(latch.getInputPin(), ctrlPair.v1, "INPUT_ID", "INPUT_ID");
					addDevice(nozzle, devc);
				} else {
					// In this branch the record is handed to markForInputRetrieval rather than
					// added to d_devices.
					d_pinConnections.markForInputRetrieval(nozzle.getInputPin(), devc, "CTRL_ID", "DEVC_ID");
				}
			}
		} else {
			// With no input the nozzle triggers on TIME with a setpoint of 0.
			devc.setValue("QUANTITY", "TIME");
			devc.setValue("SETPOINT", 0.0);
			addDevice(nozzle, devc);
		}
	}
	
	private FDSRenderRecord renderSprinklerLinkModel(SprinklerLinkModel model) {
	    // Keyed by the model alone, so sprinkler links that share a model share one PROP.
	    FDSRenderRecord ret = getPropRecord(model);
		
		if (!arePropsSet(ret)) {
			ret.setValue("QUANTITY", "SPRINKLER LINK TEMPERATURE");
			renderSprinklerLinkModel(ret, d_ramps, d_tables, model);
		}

		return ret;
	}

	private void renderSprinklerLinkModel(FDSRenderRecord ret,
			Map<String, Ramp> ramps, 
			Map<String, List<List<Double>>> tables, 
			SprinklerLinkModel model) {
		// Writes the same link fields as a heat link, plus C_FACTOR.
		if (model.getInitialTemp() != null) {
			ret.setValue("INITIAL_TEMPERATURE", model.getInitialTemp(), false);
		}
		
		ret.setValue("ACTIVATION_TEMPERATURE", model.getActivationTemp(), true);
		ret.setValue("RTI", model.getRti(), false);
		ret.setValue("C_FACTOR", model.getCFactor(), false);
	}
	
	private FDSRenderRecord renderSprayModel(SprayModel model) {
	    // Keyed by the spray model alone, so nozzles that share a spray model share one PROP.
	    FDSRenderRecord ret = getPropRecord(model);
		
		if (!arePropsSet(ret)) {
			renderSprayModel(ret, d_ramps, d_tables, model);
		}

		return ret;
	}
	
	private void renderSprayModel(FDSRenderRecord ret, 
			Map<String, Ramp> ramps, 
			Map<String, List<List<Double>>> tables, 
			SprayModel model) {
		// The PROP's ID is read first because the flow ramp and the spray pattern table derive
		// their IDs from it.
		String refId = (String)ret.get("ID");
		
		ret.setValue("PART_ID", getNameMap().getName(model.getParticle()));
		ret.setValue("DT_INSERT", model.getDtInsert(), false);
		ret.setValue("OFFSET", model.getSprayOffset(), false);
		ret.setValue("DROPLETS_PER_SECOND", model.getDropsPerSecond(), false);
		renderFlowRate(ret, refId, ramps, model.getFlowRate());
		renderJets(ret, refId, tables, model.getJets());
	}
	
	private void renderFlowRate(FDSRenderRecord ret, String refID, 
			Map<String, Ramp> ramps, FlowRate rate) {
		// Only one of the three flow rate kinds is written. A varying rate registers its pressure
		// ramp under an ID built from refID and adds whichever of K factor, operating pressure and
		// flow rate are set. Every kind then passes rate.d_ramp to renderTimeFunc for FLOW_RAMP or
		// FLOW_TAU.
		if (rate instanceof ExplicitFlowRate) {
			ExplicitFlowRate rateEx = (ExplicitFlowRate) rate;
			ret.setValue("FLOW_RATE", rateEx.d_rate);
		} else if (rate instanceof PressurizedFlowRate) {
			PressurizedFlowRate rateEx = (PressurizedFlowRate) rate;
			ret.setValue("K_FACTOR", rateEx.d_kFactor, true);
			ret.setValue("OPERATING_PRESSURE", rateEx.d_opPressure, true);
		} else if (rate instanceof VaryingFlowRate) {
			VaryingFlowRate rateEx = (VaryingFlowRate) rate;
			String id = RampRenderer.createID(getNameMap(), refID, "PRESSURE_RAMP");
			
			ramps.put(id, rateEx.d_pressureRamp);
			ret.setValue("PRESSURE_RAMP", id, false);
			if (rateEx.d_kFactor != null) {
			    ret.setValue("K_FACTOR", rateEx.d_kFactor, true);
			}
			if (rateEx.d_opPressure != null) {
			    ret.setValue("OPERATING_PRESSURE", rateEx.d_opPressure, true);
			}
			if (rateEx.d_rate != null) {
				ret.setValue("FLOW_RATE", rateEx.d_rate, true);
			}
		}
		
		renderTimeFunc(ret, getNameMap(), ramps, refID, rate.d_ramp, "FLOW_RAMP", "FLOW_TAU");
	}
	
	private void renderJets(FDSRenderRecord ret, String refID,
			Map<String, List<List<Double>>> tables,
			List<Jet> jets) {
		// A single full-circle jet is written inline. Several jets, or one that does not span 360
		// degrees, become a SPRAY_PATTERN_TABLE with one row per jet. An empty list writes
		// nothing.
		if (isSimpleJet(jets)) {
			Jet jet = jets.get(0);
			
			// A simple jet carries either a droplet velocity or an orifice diameter, never both,
			// as the asserts require.
			if (jet.d_velocity != null) {
				assert jet.d_orificeDiam == null;
				ret.setValue("DROPLET_VELOCITY", jet.d_velocity, true);	
			} else {
				assert jet.d_orificeDiam != null;
				ret.setValue("ORIFICE_DIAMETER", jet.d_orificeDiam, true);
			}
			
			ret.setValue("SPRAY_ANGLE", new FDSArray(jet.d_lat1, jet.d_lat2), false);
		} else if (!jets.isEmpty()) {
			String id = TableRenderer.createID(getNameMap(), refID, "SPRAY_PATTERN_TABLE");
			List<List<Double>> rows = new ArrayList<List<Double>>(jets.size());
			
			for (Jet jet : jets) {
				// Each row holds six values: the four angle bounds in degrees, the velocity in
				// SIUS unit 8, and the flow fraction.
				rows.add(Arrays.asList(jet.d_lat1.getValue(NonSI.DEGREE_ANGLE),
						jet.d_lat2.getValue(NonSI.DEGREE_ANGLE),
						jet.d_long1.getValue(NonSI.DEGREE_ANGLE),
						jet.d_long2.getValue(NonSI.DEGREE_ANGLE),
						jet.d_velocity.getValue(SIUS.unit(8)), 
						jet.d_flowFrac));
			}
			
			tables.put(id,  rows);
			ret.setValue("SPRAY_PATTERN_TABLE", id);
		}
	}
	
	private boolean isSimpleJet(List<Jet> jets) {
		// A jet counts as simple when it is the only one and its longitude bounds differ by 360
		// degrees within 1e-5 in either direction. Bounds of 0 and 360, or 180 and -180, qualify;
		// bounds of 0 and 359 give |359 - 360| = 1 and do not.
		if (jets.size() != 1) {
			return false;
		} else {
			Jet jet = jets.get(0);
			
			return Math.abs(Math.abs(jet.d_long1.getValue(NonSI.DEGREE_ANGLE) - 
					jet.d_long2.getValue(NonSI.DEGREE_ANGLE)) - 360.0) < 1.0e-5;
		}
	}
	
	private void renderDefDeviceProps(FDSRenderRecord devc) {
		// Used when a device has no alarm and for nozzles driven by an input.
		devc.setValue("INITIAL_STATE", false, false);
	}
	
	private void renderFreePointLoc(FDSRenderRecord devc, FreePointLoc loc) {
		// The orientation is written as a three-component array next to the XYZ point.
		renderLoc(devc, "XYZ", loc.d_location);
		Vector3d ori = loc.d_orientation;
		devc.setValue("ORIENTATION", new FDSArray(ori.x, ori.y, ori.z), false);
		devc.setValue("ROTATION", loc.d_rotation, false);
	}
	
	private void renderAttachedPointLoc(FDSRenderRecord devc, AttachedPointLoc loc) {
		// Attached points write the face normal as IOR in place of an orientation.
		renderLoc(devc, "XYZ", loc.d_location);
		devc.setValue("IOR", GeomUtil.toFDSVec(loc.d_faceNormal), false);
		devc.setValue("ROTATION", loc.d_rotation, false);
	}
	
	private <T extends INamed> FDSRenderRecord getPropRecord(T... objs) {
	    // Without an explicit ID the PROP is named from the objects' names.
	    return getPropRecord(null, objs);
	}
	
	private <T extends INamed> FDSRenderRecord getPropRecord(String id, T... objs) {
	    // Returns the cached PROP for exactly these objects, compared by identity and in order, or
	    // creates one. A new record's ID is the given id or the names joined with underscores, so
	    // objects named "L" and "S" give "L_S", which then passes through generateName. Both maps
	    // are updated on every call; putting an existing key again keeps its LinkedHashMap
	    // position, so write order follows first use.
	    PropHasher hasher = new PropHasher(objs);
		FDSRenderRecord ret = d_propMap.get(hasher);
		
		if (ret == null) {
			ret = FDS5Const.newRenderRecord("PROP");
			String anID;
			
			if (id != null) {
			    anID = id;
			} else {
    			anID = "";
    			for (INamed obj : objs) {
    				if (anID.length() != 0) {
    					anID += "_";
    				}
    				
    				anID += obj.getName();
    			}
			}
			
			ret.setValue("ID", getNameMap().generateName("PROP", anID));
		}
		
		d_propMap.put(hasher, ret);
		d_revPropMap.put(ret, hasher);
		return ret;
	}
	
	// True once the record holds anything besides its ID.
	private boolean arePropsSet(FDSRenderRecord props) {
		Map<String, Object> map = props.getProperties();
		return map.size() != 0 && (map.size() != 1 || 
				!map.keySet().iterator().next().equals("ID"));
	}
	
	private void renderPropRef(FDSRenderRecord devc, FDSRenderRecord props) {
		// An empty PROP that holds only its ID is dropped from both maps so it is never written,
		// and no PROP_ID is set; a filled PROP is referenced by its ID.
		if (arePropsSet(props)) {
			devc.setValue("PROP_ID", props.get("ID"));
		} else {
			PropHasher hasher = d_revPropMap.remove(props);
			d_propMap.remove(hasher);
		}
	}
	
	/**
	 * Control chain for one dry pipe: an OR collects the link signals of every sprinkler on the
	 * pipe and feeds a time delay set to the pipe's delay. As an inner class it adds both controls
	 * to the enclosing renderer's d_addedControls when it is built.
	 */
	private class DryPipeCtrl {
		private final OrOp or;
		private final TimeDelayCtrl timeDelay;
		private final IOutPin d_outPin;
		private final IInPin d_inPin;
		
		public DryPipeCtrl(DryPipe dryPipe) {
			or = new OrOp();
			d_inPin = or.getInputPin();
			timeDelay = new TimeDelayCtrl(dryPipe.getDelay());
			timeDelay.getInputPin().connect(or.getOutputPins().get(0));
			d_outPin = timeDelay.getOutputPins().get(0);
	
			d_addedControls.add(or);
			d_addedControls.add(timeDelay);
		}
		
		/**
		 * Exposes only the delayed output, never the OR's own output.
		 */
		public List<? extends IOutPin> getOutputPins() {
			return Arrays.asList(d_outPin);
		}
		
		public IInPin getInputPin() {
			return d_inPin;
		}
	}
	
	/**
	 * Map key for PROP records built from model objects. hashCode sums the elements' hash codes,
	 * so it does not depend on order, while equals compares element by element with ==. As a
	 * result (A, B) and (B, A) share a hash but remain distinct keys, and two distinct objects
	 * stay distinct even if equal.
	 */
	private static class PropHasher<T> {
	    private final T[] d_objs;
	    
	    public PropHasher(T... objs) {
	        assert objs.length > 0;
	        d_objs = objs;
	    }

        @Override
        public int hashCode() {
            int ret = 0;
            
            for (T t : d_objs) {
                ret += t.hashCode();
            }
            
            return ret;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PropHasher)) {
                return false;
            }
            
            PropHasher hasher = (PropHasher) o;
            
            if (d_objs.length != hasher.d_objs.length) {
                return false;
            }
            
            for (int i = 0; i < d_objs.length; i++) {
                if (d_objs[i] != hasher.d_objs[i]) {
                    return false;
                }
            }
            
            return true;
        }
	}
	
	/**
	 * Links a sampler back to one aspirator line that draws from it, keeping the aspirator for its
	 * output-pin ID and the line for its flowrate and delay.
	 */
	private static class ReverseSamplerLine {
	    public final Aspirator d_aspirator;
	    public final SamplerLine d_line;
	    
	    public ReverseSamplerLine(Aspirator asp, SamplerLine line) {
	        d_line = line;
	        d_aspirator = asp;
	    }
	}
}
