package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.particle.Particle;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * A surface may be used to "inject" lagrangian particles
 * into the gas domain embedded in a carrier air flow.
 * Particles and their mass fluxes are specified using this
 * description.
 * 
 */
public class ParticleInjection implements IDirectDependent, Serializable
{
    static final long serialVersionUID = 1;

    /**
     * The particle class to inject
     */
    private Particle d_particle;
    
    /**
     * number of particles to inject in each surface cell
     */
    public final int d_numPartsPerCell;
    
    /**
     * The mass flux as a time based value
     */
    private Object d_massFlux;

    /**
     * The delay between particle insertions.
     */
    public final UnitDouble d_dtInsert; 

    public ParticleInjection()
    {
    	// The default injects one particle per cell at zero mass flux with a 0.01 s insertion
    	// delay and no particle chosen yet.
    	this(null,1,new TimeBasedValue<UnitDouble>(new UnitDouble(0,SIUS.unit(45)),TimeFunction.newDefault()),new UnitDouble(0.01,SI.SECOND));
    }
    
    /**
     * Full ctor
     * @param p pointer to particle class to inject
     * @param npcm number of particles per cell
     * @param massFlux mass flux
     * @param dt inter-insert delay
     */
    public ParticleInjection(
        Particle p,
        int npcm,
        TimeBasedValue<UnitDouble> massFlux,
        UnitDouble dt)
    {
        d_particle = p;
        d_numPartsPerCell = npcm;
        d_massFlux = massFlux;
        d_dtInsert = dt;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof ParticleInjection))
            return false;
        ParticleInjection other = (ParticleInjection) o;
        // The insertion delay d_dtInsert takes no part in equality, so injections that differ only
        // in delay compare equal.
        return d_numPartsPerCell == other.d_numPartsPerCell
            && theUtil.equal(d_particle,other.d_particle)
            && theUtil.equal(d_massFlux,other.d_massFlux);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();
    	int v = EltaBexObjectInputStream.getVersion(in);
    	// if deserializing something from V37 or earlier where the
    	// mass flux of this injection wasn't stored in a
    	// TimeBasedValue. make it constant
    	if(v < 38 && d_massFlux != null)
    	{
    		// After this point d_massFlux is always a TimeBasedValue or null, which the unchecked
    		// cast in getMassFlux relies on.
    		assert d_massFlux instanceof UnitDouble;
    		UnitDouble mf = (UnitDouble)d_massFlux;
    		d_massFlux = new TimeBasedValue<UnitDouble>(mf, TimeFunction.newDefault());
    	}
    }

    /**
     * get method for particle to inject
     * @return {@link #d_particle}
     */
    public Particle getParticle()
    {
        return d_particle;
    }

    /**
     * get the mass flux function
     * @return {@link #d_massFlux}
     */
    @SuppressWarnings("unchecked")
	public TimeBasedValue<UnitDouble> getMassFlux()
    {
        return (TimeBasedValue<UnitDouble>)d_massFlux;
    }
    
    public boolean takeDepSnapshot(DepSnapshot snap)
    {
        return snap.add(this,d_particle);
    }
    
    public <T extends IPyroObject> void
        removeInvalidReplacements(T refToSwap, Set<T> replCandidates)
    {
        Util.removeAllNotOfType(replCandidates,Particle.class,false);
    }
    
    public Task taskReplaceDep(IPyroObject refToSwap, IPyroObject newRef)
    {
        // Only the referenced particle is swapped; references to other objects yield no task.
        if(refToSwap != d_particle)
            return null;
        return new AReplaceRefTask<Particle>(refToSwap,newRef)
        {
            // The particle field is not final so that this replacement task can reassign it.
            protected void set(Particle mat) { d_particle = mat; }
        };
    }
}
