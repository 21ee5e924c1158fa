/*
 * Maps FDS statistic names to integer codes, each a distinct power of two, from 65536 (2^16) up to
 * 16777216 (2^24).
 */
package eltabex.io.fds.v5.common;

public class StatisticMap extends IntStringMap {
    
    private static final StatisticMap s_instance = new StatisticMap();
    
    public StatisticMap() {
        //Aliases not supported.
        add(65536, "MIN");
        add(131072, "MAX");
        add(262144, "MEAN");
        add(524288, "VOLUME MEAN");
        add(1048576, "MASS MEAN");
        add(2097152, "VOLUME INTEGRAL");
        add(4194304, "AREA INTEGRAL");
        add(8388608, "SURFACE INTEGRAL");
        add(16777216, "TIME INTEGRAL");
    }

    /**
     * Lookups go through the single static instance; an unlisted name, such as a lowercase "min",
     * gives null because HashMap keys match exactly.
     */
    public static String getFDSVal(final int pyroVal) { return s_instance.getFDSValp(pyroVal); }
    public static Integer getPyroVal(final String fdsVal) { return s_instance.getPyroValp(fdsVal); }
}
