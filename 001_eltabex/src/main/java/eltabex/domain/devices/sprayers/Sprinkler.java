/*
 * Models a sprinkler whose activation comes from a link model plus an optional dry pipe. The link
 * model is either a separate link device (TraditionalModel) or a measurement compared with a set
 * point (QuantityModel), and each carries an initial state and a latch flag. Setters fire
 * changedEvt, and the task methods wrap those setters in AReplaceRefTask objects that hold the old
 * and new reference. The dependency methods report the link source and the dry pipe to a
 * DepSnapshot, filter replacement candidates by kind, and build the swap task. A null replacement
 * for the link or measurement removes the sprinkler from its domain's devices.
 */
package eltabex.domain.devices.sprayers;

import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Sprinkler extends ASprayer implements IDirectDependent
{
	static final long serialVersionUID = 1;

	/**
	 * Expected to be a TraditionalModel or a QuantityModel: takeDepSnapshot casts any other
	 * LinkModel to QuantityModel.
	 */
	private LinkModel d_linkModel;
	/**
	 * May stay null, since the constructor never sets it.
	 */
	private DryPipe d_dryPipe;

	public Sprinkler(String name, SprayModel sprayModel, LinkModel linkModel, FreePointLoc loc)
	{
		super(name, sprayModel, loc);
		d_linkModel = linkModel;
	}

	/**
	 * Matches only when the base sprayer state, the link model (through its subclass equals) and
	 * the dry pipe all match.
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Sprinkler))
		{
			return false;
		}
		Sprinkler other = (Sprinkler)obj;

		return super.equals(obj)
			&& d_linkModel.equals(other.d_linkModel)
			&& theUtil.equal(d_dryPipe, other.d_dryPipe);
	}

	public DryPipe getDryPipe()
	{
		return d_dryPipe;
	}

	public void setDryPipe(DryPipe dryPipe)
	{
		d_dryPipe = dryPipe;
		changedEvt();
	}

	public LinkModel getLinkModel()
	{
		return d_linkModel;
	}

	public void setLinkModel(LinkModel model)
	{
		d_linkModel = model;
		changedEvt();
	}

	/**
	 * The current link model is captured when the task is built, not when it runs.
	 */
	public Task taskSetLinkModel(LinkModel model)
	{
		return new AReplaceRefTask<LinkModel>(d_linkModel, model)
		{
			protected void set(LinkModel model)
			{
				setLinkModel(model);
			}
		};
	}

	/**
	 * Adds the link device for a traditional model, or the measurement's source for a quantity
	 * model, then the dry pipe. The OR keeps the result true if any add, including the base
	 * class's, returned true.
	 */
	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		boolean status = super.takeDepSnapshot(snapshot);

		if(d_linkModel instanceof TraditionalModel)
		{
			TraditionalModel trad = (TraditionalModel)d_linkModel;
			status |= snapshot.add(this, trad.d_link);
		}
		else
		{
			QuantityModel quant = (QuantityModel)d_linkModel;
			status |= snapshot.add(this, quant.d_quantity.getSource());
		}

		status |= snapshot.add(this, d_dryPipe);

		return status;
	}

	/**
	 * Filters candidates by the kind of the source. A link device may only become another
	 * SprinklerLinkModel and a dry pipe another DryPipe. Measurement producers go to
	 * MeasureReplacer and everything else to the sprayer base class.
	 */
	public <T extends IPyroObject> void removeInvalidReplacements
		(T source, Set<T> replacements)
	{
		if(source instanceof SprinklerLinkModel)
		{
			Util.removeAllNotOfType(replacements, SprinklerLinkModel.class, false);
		}
		else if(source instanceof IMsrProducer)
		{
			MeasureReplacer replacer = new MeasureReplacer();
			replacer.removeInvalidReplacements(source, replacements);
		}
		else if(source instanceof DryPipe)
		{
			Util.removeAllNotOfType(replacements, DryPipe.class, false);
		}
		else
		{
			super.removeInvalidReplacements(source, replacements);
		}
	}

	/**
	 * Branches on the same kinds as removeInvalidReplacements. Replacing the link with null
	 * removes this sprinkler from the domain's devices, or yields EmptyTask when there is no
	 * domain.
	 */
	public Task taskReplaceDep(IPyroObject source, IPyroObject dest)
	{
		if(source instanceof SprinklerLinkModel)
		{
			if(dest == null)
			{
				return (getDomain() == null)
					? EmptyTask.INSTANCE
					: getDomain().getDevices().taskRemove(this, null);
			}
			// The replacement link gets a fresh traditional model that keeps the current initial
			// state and latch.
			TraditionalModel mod = new TraditionalModel((SprinklerLinkModel)dest,
				d_linkModel.d_initState, d_linkModel.d_latch);
			return taskSetLinkModel(mod);
		}
		else if(source instanceof IMsrProducer)
		{
			MeasureReplacer replacer = new MeasureReplacer();
			return replacer.taskReplaceDep(source, dest);
		}
		else if(source instanceof DryPipe)
		{
			// The old value recorded for undo is the given source, not the current field.
			return new AReplaceRefTask<DryPipe>(source, dest)
			{
				protected void set(DryPipe pipe)
				{
					setDryPipe(pipe);
				}
			};
		}
		else
		{
			return super.taskReplaceDep(source, dest);
		}
	}

	/**
	 * Tells the generic measurement replacer that this sprinkler watches only the measurement in
	 * its QuantityModel. Both methods cast the link model, so they apply only while a quantity
	 * model is in place.
	 */
	private class MeasureReplacer extends MeasurementReplacer
	{
		public MeasureReplacer()
		{
			super(getDomain(), Sprinkler.this);
		}

		protected boolean monitorsMeasure(Measurement source)
		{
			QuantityModel quant = (QuantityModel)d_linkModel;
			return quant.d_quantity.equals(source);
		}

		/**
		 * Null removes the sprinkler, as in taskReplaceDep. Otherwise a new QuantityModel keeps
		 * the initial state and latch. The set point is kept as it is when the units are
		 * compatible. If not, the number is reused without conversion: a set point of 5 in the old
		 * unit becomes 5 in the new one.
		 */
		protected Task taskReplaceMsr(Measurement source, Measurement dest)
		{
			if(dest == null)
			{
				return (getDomain() == null)
					? EmptyTask.INSTANCE
					: getDomain().getDevices().taskRemove(Sprinkler.this, null);
			}

			QuantityModel oldQuant = (QuantityModel)d_linkModel;
			Unit oldUnit = oldQuant.d_setPoint.getUnit();
			Unit newUnit = SIUS.unit(dest.getUnitType());

			boolean sameDims = eltabex.domain.signals.Util.areCompatible(oldUnit, newUnit);

			// Convert the set point to the new units type.
			UnitDouble newSet = sameDims
				? oldQuant.d_setPoint
				: new UnitDouble(oldQuant.d_setPoint.getValueNoUnit(), newUnit);

			QuantityModel newQuant = new QuantityModel(dest, newSet,
				oldQuant.d_initState, oldQuant.d_latch);
			return taskSetLinkModel(newQuant);
		}
	}

	/**
	 * Base of both link styles; its equals and hashCode cover only the initial-state and latch
	 * flags.
	 */
	public static abstract class LinkModel implements Serializable
	{
		static final long serialVersionUID = 1;

		public final boolean d_initState;
		public final boolean d_latch;

		public LinkModel(boolean initState, boolean latch)
		{
			d_initState = initState;
			d_latch = latch;
		}

		public boolean equals(Object obj)
		{
			if(obj == this)
			{
				return true;
			}
			if(!(obj instanceof LinkModel))
			{
				return false;
			}
			LinkModel other = (LinkModel)obj;

			return d_initState == other.d_initState
				&& d_latch == other.d_latch;
		}

		public int hashCode()
		{
			return 9602042
				+ theUtil.hashCode(d_initState)
				+ theUtil.hashCode(d_latch);
		}
	}

	public static class TraditionalModel extends LinkModel
	{
		static final long serialVersionUID = 1;

		public final SprinklerLinkModel d_link;

		/**
		 * Defaults to an initial state of false with latching on.
		 */
		public TraditionalModel(SprinklerLinkModel link)
			{ this(link, false, true); }
		public TraditionalModel(SprinklerLinkModel link, boolean initState, boolean latch)
		{
			super(initState, latch);
			d_link = link;
		}

		/**
		 * Equality here depends only on the link device.
		 */
		public boolean equals(Object obj)
		{
			return obj == this
				|| (obj instanceof TraditionalModel
					&& d_link.equals(((TraditionalModel)obj).d_link));
		}

		public int hashCode()
		{
			return 864318175 + super.hashCode() + d_link.hashCode();
		}
	}

	public static class QuantityModel extends LinkModel
	{
		static final long serialVersionUID = 1;

		public final Measurement d_quantity;
		public final UnitDouble d_setPoint;

		/**
		 * Defaults to an initial state of false with latching on.
		 */
		public QuantityModel(Measurement quantity, UnitDouble setPoint)
			{ this(quantity, setPoint, false, true); }
		public QuantityModel(Measurement quantity, UnitDouble setPoint, boolean initState, boolean latch)
		{
			super(initState, latch);
			d_quantity = quantity;
			d_setPoint = setPoint;
		}

		public boolean equals(Object obj)
		{
			if(obj == this)
			{
				return true;
			}
			if(!(obj instanceof QuantityModel))
			{
				return false;
			}
			QuantityModel quant = (QuantityModel)obj;

			return d_quantity.equals(quant.d_quantity)
				&& d_setPoint.equals(quant.d_setPoint);
		}

		public int hashCode()
			{ return super.hashCode() + 1647607715 + d_quantity.hashCode() + d_setPoint.hashCode(); }

		public static int getOutputType()
			{ return 1; }

		public static int getQuantityType()
			{ return 0; }

		/**
		 * The measurement's output-type mask must contain getOutputType's bit, and its type must
		 * equal getQuantityType. For example, a mask of 3 gives 3 & 1 = 1 and passes the first
		 * test, while 2 gives 0 and fails.
		 */
		public static boolean isMeasurementValid(Measurement msr)
		{
			return (msr.getOutputTypes() & getOutputType()) == getOutputType()
				&& msr.getType() == getQuantityType();
		}
	}
}
