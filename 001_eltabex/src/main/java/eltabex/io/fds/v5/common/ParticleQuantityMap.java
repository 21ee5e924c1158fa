/*
 * Maps particle quantity codes to FDS names, accepting both a spaced and an underscored spelling;
 * getFDSVal returns the spaced one.
 */
package eltabex.io.fds.v5.common;

public class ParticleQuantityMap extends IntStringMap {
    private static final ParticleQuantityMap s_instance = new ParticleQuantityMap();

    public ParticleQuantityMap() {
        add(4, "DROPLET AGE", "DROPLET_AGE");
        add(1, "DROPLET DIAMETER", "DROPLET_DIAMETER");
        add(3, "DROPLET MASS", "DROPLET_MASS");
        add(0, "DROPLET TEMPERATURE", "DROPLET_TEMPERATURE");
        add(2, "DROPLET VELOCITY", "DROPLET_VELOCITY");
    }
    
    /**
     * Both statics read the one shared instance built when the class loads.
     */
    public static String getFDSVal(final int pyroVal) { return s_instance.getFDSValp(pyroVal); }
    public static Integer getPyroVal(final String fdsVal) { return s_instance.getPyroValp(fdsVal); }
}
