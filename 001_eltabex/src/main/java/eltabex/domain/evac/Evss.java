/*
 * Holds a named object whose settings live in a string-keyed property map that is filled with
 * defaults when the object is built. Only MESH_ID counts as a dependency. Its replacement task is
 * written inline and changes MESH_ID through setProp, so undo and redo fire change events the same
 * way ordinary edits do.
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
import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Evss extends NamedPyroObject implements IDirectDependent {
    static final long serialVersionUID = 1L;
    private Map<String, Object> d_props = new HashMap<String, Object>();

    public Evss(String id) {
        super(id);
        setDefaults(this);
    }

    /**
     * XB is six zero-metre values, IOR is the Integer 0, HEIGHT and HEIGHT0 are zero metres, the
     * three FAC_V0 factors are 1.0, and ESC_SPEED is zero in metres per second, a unit formed by
     * dividing metre by second.
     */
    public static void setDefaults(Evss item) {
        item.setProp("FYI", null);
        item.setProp("XB", new UnitDouble[]{
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER),
                new UnitDouble(0.0, SI.METER)
        });
        item.setProp("IOR", 0);
        item.setProp("MESH_ID", null);
        item.setProp("HEIGHT", new UnitDouble(0.0, SI.METER));
        item.setProp("HEIGHT0", new UnitDouble(0.0, SI.METER));
        item.setProp("FAC_V0_UP", 1.0);
        item.setProp("FAC_V0_DOWN", 1.0);
        item.setProp("FAC_V0_HORI", 1.0);
        item.setProp("ESC_SPEED", new UnitDouble(0.0, SI.METER.divide(SI.SECOND)));
    }

    public Object getProp(String prop) {
        assert !"ID".equals(prop);
        return d_props.get(prop);
    }

    public void setProp(String prop, Object value) {
        assert !"ID".equals(prop);
        // An equal value, as judged by theUtil.equal, is not stored and fires no changedEvt.
        if (!theUtil.equal(d_props.get(prop), value)) {
            d_props.put(prop, value);
            changedEvt();
        }
    }

    public boolean takeDepSnapshot(DepSnapshot snap) {
        boolean mod = false;
        // MESH_ID is the only key reported, so objects held under any other key never enter the
        // snapshot.
        mod |= snap.add(this, (IPyroObject) getProp("MESH_ID"));
        return mod;
    }

    /**
     * old and repl are final so the anonymous task can capture them. run writes repl into MESH_ID
     * without checking that MESH_ID held old, and undo writes old back.
     */
    public Task taskReplaceDep(final IPyroObject old, final IPyroObject repl) {
        return new AUndoableTask() {
            public void run() {
                setProp("MESH_ID", repl);
            }

            public void undo() {
                setProp("MESH_ID", old);
            }
        };
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T m, Set<T> set) {
    }

}
