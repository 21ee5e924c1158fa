/*
 * Holds a named object whose settings live in a string-keyed property map that is filled with
 * defaults when the object is built. MESH_ID, VENT_FFIELD and FLOW_FIELD_ID are reported as
 * dependencies. Replacing one of them goes through MultiKeyReplTask on the same map. A static diff
 * compares chosen keys of two Pers objects.
 */
package eltabex.domain.evac;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Exit extends NamedPyroObject
        implements IDirectDependent {
    static final long serialVersionUID = 1L;
    private Map<String, Object> d_props = new HashMap<String, Object>();


    public Exit(String id) {
        super(id);
        setDefaults(this);
    }

    /**
     * Most keys start as null. IOR is the Integer 0, COUNT_ONLY is Boolean.FALSE, and XB is a new
     * array of six zero-metre values.
     */
    public static void setDefaults(Exit p) {
        p.setProp("MESH_ID", null);
        p.setProp("XYZ", null);
        p.setProp("IOR", 0);
        p.setProp("COUNT_ONLY", Boolean.FALSE);
        p.setProp("VENT_FFIELD", null);
        p.setProp("FLOW_FIELD_ID", null);
        p.setProp("RGB", null);
        p.setProp("TIME_OPEN", null);
        p.setProp("TIME_CLOSE", null);
        p.setProp("XB", new UnitDouble[]{
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER)
        });
    }

    /**
     * Builds a HashSet of the keys in which whose values differ between a and b under
     * theUtil.equal; duplicate keys come out once and their order is not kept.
     */
    public static Collection<String> diff(Collection<String> which, Pers a, Pers b) {
        Collection<String> diffs = new HashSet<String>();
        for (String key : which) {
            if (!theUtil.equal(a.getProp(key), b.getProp(key))) {
                diffs.add(key);
            }
        }
        return diffs;
    }

    public Object getProp(String prop) {
        assert !"ID".equals(prop);
        // Both "ID" and "COLOR" are refused, but only while assertions are enabled.
        assert !"COLOR".equals(prop);
        return d_props.get(prop);
    }

    public void setProp(String prop, Object value) {
        assert !"ID".equals(prop);
        assert !"COLOR".equals(prop);
        // Storing happens only on a real change, so setting the same value again fires no
        // changedEvt.
        if (!theUtil.equal(d_props.get(prop), value)) {
            d_props.put(prop, value);
            changedEvt();
        }
    }

    public boolean takeDepSnapshot(DepSnapshot snap) {
        boolean mod = false;
        // Each of the three adds always runs because |= does not short-circuit, and a true from
        // any of them makes the result true.
        mod |= snap.add(this, (IPyroObject) getProp("MESH_ID"));
        mod |= snap.add(this, (IPyroObject) getProp("VENT_FFIELD"));
        mod |= snap.add(this, (IPyroObject) getProp("FLOW_FIELD_ID"));
        return mod;
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T m, Set<T> set) {
    }

    /**
     * Every key whose value is this very object old is switched to repl together.
     */
    public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
        return new MultiKeyReplTask(this, d_props, old, repl);
    }

}
