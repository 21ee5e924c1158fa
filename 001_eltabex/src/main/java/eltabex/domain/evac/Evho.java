/*
 * Holds a named object whose settings live in a string-keyed property map that is filled with
 * defaults when the object is built. Its dependency snapshot reports whatever objects sit under
 * MESH_ID, PERS_ID and EVAC_ID. Replacing one of those objects is handed to MultiKeyReplTask,
 * which works on the same map.
 */
package eltabex.domain.evac;

import java.util.HashMap;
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

public class Evho extends NamedPyroObject
        implements IDirectDependent {
    static final long serialVersionUID = 1L;
    /**
     * Property values by key; taskReplaceDep passes this map to MultiKeyReplTask, which writes
     * into it directly instead of going through setProp.
     */
    private Map<String, Object> d_props = new HashMap<String, Object>();

    public Evho(String id) {
        super(id);
        setDefaults(this);
    }

    /**
     * XB gets a fresh six-element array of zero metres, and the three reference keys are cleared;
     * each value goes through setProp, so every real change fires changedEvt.
     */
    public static void setDefaults(Evho item) {
        item.setProp("FYI", null);
        item.setProp("XB", new UnitDouble[]{
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER)
        });
        item.setProp("MESH_ID", null);
        item.setProp("PERS_ID", null);
        item.setProp("EVAC_ID", null);

    }

    public Object getProp(String prop) {
        // The key "ID" is refused only when assertions are enabled; otherwise it is an ordinary
        // key.
        assert !"ID".equals(prop);
        return d_props.get(prop);
    }

    public void setProp(String prop, Object value) {
        assert !"ID".equals(prop);
        // A value that theUtil.equal finds equal to the stored one is neither stored nor
        // announced.
        if (!theUtil.equal(d_props.get(prop), value)) {
            d_props.put(prop, value);
            changedEvt();
        }
    }

    public boolean takeDepSnapshot(DepSnapshot snap) {
        boolean mod = false;
        // Every add runs even after one returns true, because |= does not short-circuit; a stored
        // value that is not an IPyroObject fails the cast here.
        mod |= snap.add(this, (IPyroObject) getProp("MESH_ID"));
        mod |= snap.add(this, (IPyroObject) getProp("PERS_ID"));
        mod |= snap.add(this, (IPyroObject) getProp("EVAC_ID"));
        return mod;
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T m, Set<T> set) {
    }

    /**
     * The task rewrites every key whose value is this very object old, so MESH_ID, PERS_ID and
     * EVAC_ID can all change in one undoable step.
     */
    public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
        return new MultiKeyReplTask(this, d_props, old, repl);
    }

}
