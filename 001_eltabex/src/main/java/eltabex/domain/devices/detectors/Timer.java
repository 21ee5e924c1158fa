package eltabex.domain.devices.detectors;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.units.UnitDouble;

/**
 * Device with no geometry that trips at a fixed time; the trip time and latch setting stay fixed
 * once it is built.
 */
public class Timer extends ADevice implements IDetector, ILatchable, Cloneable {
	static final long serialVersionUID = 1L;
	
	private final AlarmInfo d_alarmInfo;
	
	private LogicOutPin d_alarmPin = new LogicOutPin(this);
	
	/**
	 * Create a timer with the name "TIMER"
	 * @param timeStamp the time stamp of the timer's alarm
	 * @param latch whether this timer latches
	 */
	public Timer(UnitDouble timeStamp, boolean latch) {
		this(Intl.__("TIMER"), timeStamp, latch);
	}
	/**
	 * Create a timer device with the given name
	 * @param name the name of the device
	 * @param timeStamp the time stamp of the timer's alarm
	 * @param latch whether this timer latches
	 */
	public Timer(String name, UnitDouble timeStamp, boolean latch) {
		super(name);
		// The first trip flag is always true, and only latching varies.
		d_alarmInfo = new AlarmInfo(timeStamp,
			TripFlags.toFlags(true, latch));
	}
	/**
	 * Get the alarm information held by this timer
	 * @return the alarm info for this timer
	 */
	public AlarmInfo getAlarmInfo() {
		return d_alarmInfo;
	}
	@Override
	public int hashCode() {
		// Uses the same fields as equals, which are the name and the alarm info.
		return 50330243 + getName().hashCode() + d_alarmInfo.hashCode();
	}
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof Timer)) return false;
		Timer t = (Timer) o;
		// super.equals is given the original object, so the superclass still runs its own checks.
		return super.equals(o) && d_alarmInfo.equals(t.d_alarmInfo);
	}
	@Override
	@SneakyThrows
	public Object clone() {
		// The shallow clone would still share the pin owned by the original, so the pin is
		// re-cloned and attached to the copy.
		Timer result = (Timer) super.clone();
		result.d_alarmPin = (LogicOutPin) d_alarmPin.clone(result);
		return result;
	}
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// Not displayed in 3D
		return DisplayGeom.EMPTY;
	}
	public IGeom getGeom() {
		return EmptyGeom.INSTANCE;
	}
	public void setGeom(IGeom geom) {
		// n/a
	}
	@Override
	public List<? extends IOutPin> getOutputPins() {
		return Arrays.asList(d_alarmPin);
	}
	/* (non-Javadoc)
	 * @see eltabex.domain.signals.ILatchable#getTripFlags()
	 */
	public int getTripFlags() {
		return d_alarmInfo.tripFlags;
	}
	/* (non-Javadoc)
	 * @see eltabex.domain.signals.ILatchable#setTripFlags(int)
	 */
	public void setTripFlags(int flags) {
	}
	/* (non-Javadoc)
	 * @see eltabex.domain.signals.ILatchable#latches(eltabex.domain.signals.ILogicOutPin)
	 */
	public boolean latches(ILogicOutPin pin) {
		// The result is the same for every pin, since the timer has only one output.
		return TripFlags.latch(d_alarmInfo.tripFlags);
	}
}
