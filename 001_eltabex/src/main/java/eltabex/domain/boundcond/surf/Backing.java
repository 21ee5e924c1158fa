/*
 * Models how a surface's back side is treated: exposed, insulated, or an air gap with an optional
 * air temperature. Exposed and Insulated have no state and compare by type, so the shared EXPOSED
 * and INSULATED constants equal any fresh instance of their class.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 *Represents the types of surface backing (Exposed, Insulated, AirGap).
 */
public abstract class Backing implements Serializable {
	static final long serialVersionUID = 1L;

    /**
     * Each call returns a new AirGap with a null air temperature rather than one of the shared
     * constants.
     */
    public final static Backing newDefault() { return new AirGap(); }
    
    public final static Backing EXPOSED = new Exposed();
    public final static Backing INSULATED = new Insulated();

    public static class Exposed extends Backing {
		static final long serialVersionUID = 1L;
		public Exposed() { super(); }
		public boolean equals(final Object obj) { return (obj instanceof Exposed); }
    }

    public static class Insulated extends Backing {
        static final long serialVersionUID = 1L;

        public Insulated() { super(); }
        public boolean equals(final Object obj) {
            return obj instanceof Insulated;
        }
    }

    public static class AirGap extends Backing {
        static final long serialVersionUID = 1L;
        public final UnitDouble d_airTemp;

        /**
         * A null air temperature is allowed; equals compares it through theUtil.equal.
         */
        public AirGap() { this(null); }
        
        public AirGap(final UnitDouble airTemp) {
            d_airTemp = airTemp;
        }

        public boolean equals(final Object obj) {
            if (!(obj instanceof AirGap)) return false;
            final AirGap cmp = (AirGap) obj;
            return theUtil.equal(d_airTemp, cmp.d_airTemp);
        }
    }
}
