/*
 * Provides the common base for devices that report a single measurement as a signal. Each device
 * holds its Measurement and a MeasureOutInfo wrapping a QuantOutPin whose source is the device
 * itself, and it reads output pins and latching from that info object. The device depends on its
 * measurement's source. The inner MeasureReplacer turns a replaced or deleted measurement into a
 * task that rebinds the field or removes the device. setMeasurement passes the old units to
 * dependent double input pins before switching.
 */
package eltabex.domain.devices.measurers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.io.EltaBexObjectInputStream;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class AMeasuringDevc extends ASourceDevice implements
	IDirectDependent, IMeasurer {
	static final long serialVersionUID = 1L;

	/**
	 * Typed Object because streams below version 29 hold a bare QuantOutPin here. After the
	 * constructor or readObject it holds a MeasureOutInfo, which every cast below relies on.
	 */
	private Object               d_outPin;
	
	private Measurement d_measurement;
	
	/**
	 * Create a measuring device with a name
	 * @param name the name of the measuring device
	 * @param msm the measurement taken by the device
	 */
	public AMeasuringDevc(String name, Measurement msm) {
		super(name);
		d_measurement = msm;
		// The pin's source is this device, so its unit type always follows the current
		// measurement.
		d_outPin = createOutInfo(new QuantOutPin(this));
	}
	public boolean latches(ILogicOutPin pin) {
		// The pin argument is ignored, and the single output info decides.
		return getMsrInfo().latches();
	}
	private MeasureOutInfo createOutInfo(QuantOutPin outPin) {
		return new MeasureOutInfo(this, true, outPin, Intl.__("ALARM"));
	}
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Pre v29 the measuring devices had an output pin that was not
		// a MeasureOutInfo
		if ((in instanceof EltaBexObjectInputStream) &&
			((EltaBexObjectInputStream) in).getVersion() < 29) {
			assert d_outPin instanceof QuantOutPin;
			// Without this wrap, the casts in getMsrInfo, getOutputPins and clone would fail;
			// other stream types are not converted.
			d_outPin = createOutInfo((QuantOutPin) d_outPin);
		}
	}
	@Override
	@SneakyThrows
	public Object clone() {
		AMeasuringDevc c = (AMeasuringDevc) super.clone();
		// super.clone shares the info object, so it is cloned here with the copy passed in.
		c.d_outPin = ((MeasureOutInfo) d_outPin).clone(c);
		return c;
	}
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof AMeasuringDevc)) return false;
		AMeasuringDevc m = (AMeasuringDevc) o;
		return super.equals(m) && d_measurement.equals(m.d_measurement) &&
			d_outPin.equals(m.d_outPin);
	}
	public boolean isMixFracOnly() {
		return getMeasurement().isMixFracOnly();
	}
	public List<? extends IOutPin> getOutputPins() {
		List<IOutPin> outPins = new ArrayList<IOutPin>();
		((MeasureOutInfo)d_outPin).getPins(outPins);
		return outPins;
	}
	public int getNumMeasurements() {
		return 1;
	}
	public Measurement getMeasurement() {
		return d_measurement;
	}
	public Measurement getMeasurement(int index) {
		return getMeasurement();
	}
	public void setMeasurement(Measurement msm, Unit oldUnits) {
		assert msm != null;
		// An equal measurement returns early with no notification and no changedEvt. Otherwise any
		// IDoubleInPin dependents receive oldUnits while the old measurement is still held, and
		// only then is the field swapped.
		if (d_measurement.equals(msm)) return;
		
		// Notify the dependent of a potential unit change
		if (getDomain() != null)
			for (IDirectDependent dep : getDomain().
				getDependencies(this).getDependents(this))
				if (dep instanceof IDoubleInPin) 
					((IDoubleInPin) dep).updateInputUnit(oldUnits);
		
		//	Now change our internal measurement
		d_measurement = msm;
		changedEvt();
	}
	public MeasureOutInfo getMsrInfo() {
		return (MeasureOutInfo) d_outPin;
	}
	public MeasureOutInfo getMsrInfo(int index) {
		return getMsrInfo();
	}
	//////////////////   IDirectDependent    ///////////////////////////////////
	public boolean takeDepSnapshot(DepSnapshot s) {
		assert d_measurement != null;
		// The dependency is the measurement's source, not the Measurement object itself.
		return s.add(this, d_measurement.getSource());
	}
	public<T extends IPyroObject> void removeInvalidReplacements(T ref, Set<T> replacements) {
		// A new replacer is made per call, capturing the current domain.
		new MeasureReplacer().removeInvalidReplacements(ref, replacements);
	}
	public Task taskReplaceDep(IPyroObject toReplace, IPyroObject replacement) {
		return new MeasureReplacer().taskReplaceDep(toReplace, replacement);
	}
	/**
	 * Adapts MeasurementReplacer to this device: a measurement counts as monitored when it equals
	 * d_measurement.
	 */
	private class MeasureReplacer extends MeasurementReplacer {
		public MeasureReplacer() {
			super(getDomain(), AMeasuringDevc.this);
		}
		protected boolean monitorsMeasure(Measurement msm) {
			return d_measurement.equals(msm);
		}
		protected Task taskReplaceMsr(Measurement toReplace, Measurement replacement) {
			if (replacement == null) {
				// A deleted measurement deletes the device, or yields an empty task if the device
				// belongs to no domain.
				if (getDomain() != null)
					return getDomain().getDevices().taskRemove(AMeasuringDevc.this,null);
				return EmptyTask.INSTANCE;
			}
			return new AReplaceRefTask<Measurement>(toReplace, replacement) {
				protected void set(Measurement val) {
					// Sets the field and raises changedEvt.
					d_measurement = val;
					changedEvt();
				}
			};
		}
	}
	/**
	 * The device's only quantity pin, named OUT, with a fixed name and a unit type read from its
	 * source's measurement.
	 */
	private static class QuantOutPin extends APyroObject implements IDoubleOutPin {
		static final long serialVersionUID = 1L;
		/**
		 * The pin's source
		 */
		private ISignalSource d_source;

		/**
		 * Construct a quantity pin with the given source
		 * @param source the pin's initial source
		 */
		public QuantOutPin(AMeasuringDevc source) {
			d_source = source;
		}
		public ISignalSource getAttachedSource() {
			return d_source;
		}
		public void setSource(ISignalSource source) {
			assert source instanceof AMeasuringDevc;
			d_source = source;
		}
		public String getName() {
			return Intl.__("OUT");
		}
		public Task taskSetName(String name) {
			return EmptyTask.INSTANCE;
		}
		public int getUnitType() {
			// The cast relies on the source being an AMeasuringDevc, which setSource and clone
			// assert.
			return ((AMeasuringDevc) d_source).d_measurement.getUnitType();
		}
		//////////////  Object Interface   ///////////////////////////////////////////

		/**
		 * Check whether two pins are the same
		 * @return true iff o is a quantity output pin of the same attached
		 *         source
		 */
		public boolean equals(Object o) {
			// Pins match when their attached sources are equal, the same value hashCode builds on.
			return (o instanceof QuantOutPin) &&
				getAttachedSource().equals(((QuantOutPin) o).getAttachedSource());
		}
		/**
		 * Clone the pin, attaching the clone to the given source
		 */
		@SneakyThrows
		public Object clone(ISignalSource source) {
			// super.clone keeps the old source, so the given one is set on the copy.
			QuantOutPin clone = (QuantOutPin) super.clone();
			assert source instanceof AMeasuringDevc;
			clone.d_source = source;
			return clone;
		}
		@Override
		public int hashCode() {
			return 0x0992828f + getAttachedSource().hashCode();
		}
	}
}
