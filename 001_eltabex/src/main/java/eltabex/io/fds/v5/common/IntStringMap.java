/*
 * Two-way lookup between integer codes and FDS string values that subclasses fill through add;
 * both getters return null for keys never added.
 */
package eltabex.io.fds.v5.common;

import java.util.HashMap;
import java.util.Map;

public class IntStringMap {
    
    private final Map<String, Integer> d_fdsPyroMap = new HashMap<String, Integer>();
    private final Map<Integer, String> d_pyroFDSMap = new HashMap<Integer, String>();
    
    protected void add(int pyroVal, String... fdsVals) {
        assert fdsVals.length > 0;
        for(String fdsVal : fdsVals) {
            d_fdsPyroMap.put(fdsVal, pyroVal);
        }
        // Only the first string becomes the value written out for a code; any later strings are
        // aliases that are accepted only when reading.
        d_pyroFDSMap.put(pyroVal, fdsVals[0]);
    }
    
    public String getFDSValp(final int pyroVal) {
        return d_pyroFDSMap.get(pyroVal);
    }
    
    public Integer getPyroValp(final String fdsVal) {
        return d_fdsPyroMap.get(fdsVal);
    }
}
