/*
 * Describes a particle cloud: an axis-aligned box that is filled with particles of one type, plus
 * the rules for how many droplets it starts with and how its mass is inserted. The static property
 * objects give generic editors get/set access to the insertion, initial drop count, particle and
 * static flag, and each setter fires changedEvt(). The nested IDropletCount and IInsertion types
 * are small serializable value objects that the cloud holds by reference. The cloud depends on its
 * particle, so the dependency snapshot and the replace/remove tasks treat that reference
 * specially.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class PartCloud extends AFDSObject implements IDirectDependent
{
	static final long serialVersionUID = 1L;

	public static final FDSComposite.IObjectProp insertionProp = new FDSComposite.AObjectProp<PartCloud, IInsertion>(PartCloud.class)
	{
		public void set(PartCloud cloud, IInsertion val)
		{
			cloud.setInsertion(val);
		}

		public Object get(PartCloud cloud)
		{
			return cloud.getInsertion();
		}
	};

	public static final FDSComposite.IObjectProp initDropsProp = new FDSComposite.AObjectProp<PartCloud, IDropletCount>(PartCloud.class)
	{
		public void set(PartCloud cloud, IDropletCount val)
		{
			cloud.setInitDrops(val);
		}

		public Object get(PartCloud cloud)
		{
			return cloud.getInitDrops();
		}
	};

	public static final FDSComposite.IObjectProp partProp =
		new FDSComposite.AObjectProp<PartCloud, Particle>(PartCloud.class)
		{
			public void set(PartCloud cloud, Particle val)
			{
				cloud.setParticle(val);
			}

			public Object get(PartCloud cloud)
			{
				return cloud.getParticle();
			}

			// Particles are compared by identity, so a distinct but equal particle still counts as
			// a change.
			public boolean equal(Particle val1, Particle val2)
			{
				return val1 == val2;
			}
		};

	public static final FDSComposite.IObjectProp staticProp = new FDSComposite.AObjectProp<PartCloud, Boolean>(PartCloud.class)
	{
		public void set(PartCloud cloud, Boolean val)
		{
			cloud.setStatic(val);
		}

		public Object get(PartCloud cloud)
		{
			return cloud.isStatic();
		}
	};

	private Particle d_particle;
	private IDropletCount d_initDropCount;
	private AABoxGeom d_geom;
	private IInsertion d_insertion;
	private boolean d_isStatic;
	/**
	 * Only read back from serialized data; readObject moves it into an InsertOnce and clears it.
	 */
	private UnitDouble d_density;   //for backwards compatability

	/**
	 * Alpha on the 0–255 scale, so 51/255 gives the same 0.2 opacity as DEF_COLOR.
	 */
	private static final int ALPHA = 51;

	private static final Color DEF_COLOR = new Color(0.7f, 0.7f, 0.9f, 0.2f);

	public PartCloud()
	{
		// The default box has min and max both at the origin, so its volume and its density-based
		// drop count are 0 until setGeom is called.
		this(Intl.__("Particle Cloud"), null, new AABoxGeom(GeomConstants.PNT3D_ORIGIN, GeomConstants.PNT3D_ORIGIN, 0));
	}

	public PartCloud( String name, Particle particle, AABoxGeom geom )
	{
		super(name);
		d_geom = geom;
		d_particle = particle;
		// New clouds start with a density-based drop count and a single insertion.
		d_initDropCount = new DropDensityCount();
		d_insertion = new InsertOnce();
		d_isStatic = false;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof PartCloud))
		  return false;
		PartCloud other = (PartCloud)obj;
		// Only the static flag, drop count, particle and insertion are compared; the box geometry
		// is not.
		return d_isStatic == other.isStatic() &&
					 d_initDropCount.equals(other.getInitDrops()) &&
					 (d_particle == null ? other.getParticle() == null : d_particle.equals(other.getParticle())) &&
					 d_insertion.equals(other.d_insertion);

	}

	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException
	{
		oin.defaultReadObject();
		// A non-null d_density in the stream becomes the mass per volume of an InsertOnce, which
		// replaces the insertion that was just read.
		if (d_density != null)
		{
			d_insertion = new InsertOnce(d_density);
			d_density = null;
		}
	}

	public Particle getParticle() {return d_particle;}
	public void setParticle(Particle part)
	{
		d_particle = part;
		changedEvt();
	}

	public IDropletCount getInitDrops() {return d_initDropCount;}
	public void setInitDrops(IDropletCount initDrops)
	{
		d_initDropCount = initDrops;
		changedEvt();
	}

	public UnitDouble getVolume()
	{
		// Volume is the product of the box edge lengths, e.g. min (0,0,0) and max (2,1,0.5) give
		// 1.0.
		double len_x = d_geom.max.x - d_geom.min.x;
		double len_y = d_geom.max.y - d_geom.min.y;
		double len_z = d_geom.max.z - d_geom.min.z;
		return new UnitDouble(len_x * len_y * len_z, SIUS.unit(56));
	}

	public IInsertion getInsertion() {return d_insertion;}

	public void setInsertion(IInsertion insertion)
	{
		d_insertion = insertion;
		changedEvt();
	}

	public boolean isStatic() {return d_isStatic;}
	public void setStatic(boolean s)
	{
		d_isStatic = s;
		changedEvt();
	}

	/**
	 * Ignores its argument; the colour always comes from the particle.
	 */
	public void setColors(Color... color) {}
	public Color[] getColors()
	{
		Color partColor = d_particle != null ?
		  d_particle.getDescription().getColor() : DEF_COLOR;


		// Keeps the particle's RGB but always swaps in the fixed translucent alpha.
		Color color = new Color(partColor.getRed(), partColor.getGreen(), partColor.getBlue(), ALPHA);

		return new Color[] {color};
	}
	public IFDSObjProps getFragGenerator() {return null;}

	public boolean takeDepSnapshot(DepSnapshot snapshot)
	{
		boolean yes = super.takeDepSnapshot(snapshot);
		if (d_particle != null)
		  yes |= snapshot.add(this, d_particle);
		return yes;
	}

	public interface IDropletCount extends Serializable
	{
		public int getNumDrops(PartCloud cloud);
	}

	/**
	 * A Droplet count of the form:
	 * Numdrops = volume * density
	 */
	public static class DropDensityCount implements IDropletCount
	{
		static final long serialVersionUID = 1L;

		public final UnitDouble d_density;

		public DropDensityCount()
		{
			this(SIUS.newud(10.0, 55));
		}

		public DropDensityCount(UnitDouble density)
		{
			d_density = density;
		}

		/**
		 * Converts the volume and the density to the unit codes used elsewhere, multiplies them
		 * and rounds, e.g. volume 0.26 times the default density 10 gives round(2.6) = 3 drops.
		 */
		public int getNumDrops(PartCloud cloud)
		{
			double vol = cloud.getVolume().getValue(SIUS.unit(56));
			double den = d_density.getValue(SIUS.unit(55));
			return (int)Math.round(vol * den);
		}

		public boolean equals(Object obj)
		{
			if (!(obj instanceof DropDensityCount))
			  return false;
			DropDensityCount other = (DropDensityCount)obj;
			return d_density.equals(other.d_density);
		}
	}

	public static class ConstDropletCount implements IDropletCount
	{
		static final long serialVersionUID = 1L;

		public final int d_dropCount;

		public ConstDropletCount() {this(100);}

		public ConstDropletCount(int numDrops)
		{
			d_dropCount = numDrops;
		}

		public int getNumDrops(PartCloud cloud)
		{
			return d_dropCount;
		}

		public boolean equals(Object obj)
		{
			if (!(obj instanceof ConstDropletCount))
			  return false;
			ConstDropletCount other = (ConstDropletCount)obj;
			return d_dropCount == other.d_dropCount;
		}
	}
	public interface IInsertion extends Serializable
	{
	}

	public static class InsertPeriodically implements IInsertion
	{
		private static final long serialVersionUID = 1L;

		public final UnitDouble massPerTime;
		public final UnitDouble dt;

		public InsertPeriodically()
		{
			// The constructor takes the time step first and the mass second, so this sets dt to
			// 0.01 s and massPerTime to 1.0.
			this(new UnitDouble(.01, SI.SECOND), SIUS.newud(1.0, 4));
		}
		public InsertPeriodically(UnitDouble time, UnitDouble mass)
		{
			massPerTime = mass;
			dt = time;
		}

		public boolean equals(Object obj)
		{
			if (!(obj instanceof InsertPeriodically))
					return false;
			InsertPeriodically other = (InsertPeriodically)obj;
			return dt.equals(other.dt) && theUtil.equal(massPerTime, other.massPerTime);
		}
	}

	public static class InsertOnce implements IInsertion
	{
		private static final long serialVersionUID = 1L;

		public final UnitDouble massPerVolume;

		public InsertOnce() {this(SIUS.newud(1.0, 4));}
		public InsertOnce(UnitDouble massPerVolume)
		{
			this.massPerVolume = massPerVolume;
		}

		public boolean equals(Object obj)
		{
			if (!(obj instanceof InsertOnce))
			  return false;
			InsertOnce other = (InsertOnce)obj;
			return theUtil.equal(other.massPerVolume, massPerVolume);
		}
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		if (old == d_particle)
		{
			// When the reference being replaced is this cloud's particle, only Particle candidates
			// are kept.
			Util.removeAllNotOfType(replacements, Particle.class, false);
		}
		else
		  super.removeInvalidReplacements(old, replacements);
	}

	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		if (!(old instanceof Particle))
		  return super.taskReplaceDep(old, replacement);
		else if (replacement == null && getParent() != null)
		{
			return getParent().taskRemove(this, null);
		}
		else
		{
			return new AReplaceRefTask<Particle>(old, replacement) {
		                                            protected void set(Particle val)
		                                            {setParticle(val);}
		                                          };
		}
	}

	public DisplayGeom getDisplayGeom(IDisplayProps props)
	{
		Color[] colors = getColors();
		// Only the first colour is used, shown as a face.
		return new DisplayGeom(getGeom(), new IPrimProps.Face(colors[0], null, true));
	}
	public AABoxGeom getGeom()
	{
		// A stored box that is not already a BlockGeom is rebuilt from its min and max on every
		// call.
		return d_geom instanceof BlockGeom ? d_geom : new BlockGeom(d_geom.min, d_geom.max, (short) 0);
	}

	public void setGeom(IGeom geom)
	{
		// Any geometry that is not an AABoxGeom is silently ignored and no change event fires. An
		// accepted box is stored in its optimized form, and that form must still be an AABoxGeom
		// for the cast.
		if (geom instanceof AABoxGeom)
		{
			d_geom = (AABoxGeom)geom.optimize(Geometry.P3D_POOL);
			changedEvt();
		}
	}
}
