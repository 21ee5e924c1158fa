/*
 * Groups fuel reaction kinds under one serializable holder class that has no state of its own.
 * IReaction is the common type: ManualReac gives heat release, heat of vaporization and ignition
 * directly, while MaterialReac takes its reaction from the material and carries nothing. A manual
 * reaction ignites either immediately or at a set temperature. invokesMixFrac is false for a
 * material reaction and follows the heat release for a manual one.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Groups the reaction types of a fuel
 */
public class Fuel implements Serializable {
	static final long serialVersionUID = 1L;

/*
 * Separately specified reaction: heat release, heat of vaporization and ignition
 */
public static class ManualReac implements IReaction {
    static final long serialVersionUID = 1L;
    public final HeatRelease d_heatRelease;
    public final UnitDouble d_heatOfVap;
    public final IIgnition d_ignition;

    public ManualReac() {
        // Defaults to a default HeatRelease, a zero heat of vaporization and immediate ignition.
        this(new HeatRelease(), SIUS.newud(0., 46), new ImmediateIgnite());
    }
    
    public ManualReac(final HeatRelease heatRel, final UnitDouble heatOfVap, final IIgnition ignition) {
        d_heatRelease = heatRel;
        d_heatOfVap = heatOfVap;
        d_ignition = ignition;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof ManualReac)) return false;
        final ManualReac cmp = (ManualReac) obj;
        // Only the heat of vaporization is null-checked, with null on both sides counting as
        // equal; heat release and ignition must be non-null.
        return d_heatRelease.equals(cmp.d_heatRelease) && d_ignition.equals(cmp.d_ignition) &&
        	(d_heatOfVap == null ? cmp.d_heatOfVap == null : d_heatOfVap.equals(cmp.d_heatOfVap));
    }

    public boolean invokesMixFrac() { return d_heatRelease.invokesMixFrac(); }

    public static interface IIgnition extends Serializable {}

    public static class ImmediateIgnite implements IIgnition {
        static final long serialVersionUID = 1L;

        public ImmediateIgnite() { super(); }
        public boolean equals(final Object obj) {
            return obj instanceof ImmediateIgnite;
        }
    }

    public static class TemperatureIgnite implements IIgnition {
        static final long serialVersionUID = 1L;
        public final UnitDouble d_temperature;
        
        /**
         * The default ignition temperature is 5000 °C.
         */
        public TemperatureIgnite() { this(new UnitDouble(5000., SI.CELSIUS)); }
        
        public TemperatureIgnite(final UnitDouble temperature) {
            d_temperature = temperature;
        }
        
        public boolean equals(final Object obj) {
            return (obj instanceof TemperatureIgnite) &&
            	d_temperature.equals(((TemperatureIgnite) obj).d_temperature);
        }

    }

}

/**
 * A Fuel.IReaction specifies a chemical reaction
 */
public static interface IReaction extends Serializable {
	public boolean invokesMixFrac();
}

/*
 * Reaction taken from the material
 */
public static class MaterialReac implements IReaction {
	static final long serialVersionUID = 1L;
    public boolean equals(final Object obj) {
    	// Has no fields, so all instances are equal.
    	return (obj instanceof MaterialReac);
    }
	public boolean invokesMixFrac()
		{ return false; }
}

}
