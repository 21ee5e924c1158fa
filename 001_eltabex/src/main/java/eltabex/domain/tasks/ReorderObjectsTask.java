/*
 * Moves a set of objects into one parent at a given index, running the removal and insertion tasks
 * directly rather than queuing them, then sends one order-changed event naming the target and
 * every former parent. The index counts the target's members as they were before the move; it is
 * turned into an anchor, the last unmoved member before it, which is found again after removal.
 */
package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

/**
 * moves objects into a parent at a given position
 */
public class ReorderObjectsTask implements Task {
    /**
     * modified domain
     */
    private final PyroMod d_mediator;
    /**
     * parent to reorder
     */
    private final FDSComposite d_target;
    /**
     * objects to move
     */
    private final FDSObject[] d_objs;
    /**
     * insertion index among the target's members
     */
    private final int d_insertPt;

    public ReorderObjectsTask(PyroMod domain,
                              FDSComposite parent, FDSObject[] objs, int insertPt) {
        d_mediator = domain;
        d_target = parent;
        d_objs = objs;
        d_insertPt = insertPt;
    }

    public boolean canUndo() {
        return false;
    }

    public void undo() {
        // can't undo :-)
    }

    public int getEst() {
        return 1;
    }

    public void run() {

        // gui update:
        d_mediator.pauseUpdates(false);

        // event recipient:
        Set<Object> changed = new IdentityHashSet<Object>();
        changed.add(d_target);

        // objects being moved into d_target
        Set<?> objsSet = new IdentityHashSet<Object>(Arrays.asList(d_objs));

        // find first object to insert after:
        FDSObject insertAfter = null;
        Iterator<? extends FDSObject> it = d_target.getMembers()
                .iterator();
        // Example: members a, b, c, d, moving b, index 3: a, b and c are scanned, b is skipped
        // because it moves, so the anchor is c.
        for (int i = 0; it.hasNext() && i < d_insertPt; ++i) {
            Object curObj;

            curObj = it.next();
            if (!objsSet.contains(curObj))
                // not in selection (fence post)
                insertAfter = (FDSObject) curObj;
        }

        // remove objects from domain
        for (int i = 0; i < d_objs.length; ++i)
        {
            FDSComposite oldParent = d_objs[i].getParent();

            // An object whose parent is null is removed from an earlier moved composite that
            // contains it instead.
            if (oldParent == null)
            {
                for (int j = 0; j < i && oldParent == null; ++j)
                {
                    if (d_objs[j] instanceof FDSComposite)
                    {
                        FDSComposite par = (FDSComposite) d_objs[j];

                        if (par.isDecendent(d_objs[i]))
                            oldParent = par;
                    }
                }
            }

            changed.add(oldParent);
            oldParent.taskRemove(d_objs[i], null).run();
        }

        // find insertion point:
        int insertPt = 0;
        // Continuing the example: after removal the members are a, c, d, and c sits at index 1,
        // giving insertPt 2 and final order a, c, b, d; with no anchor the objects go first.
        if (insertAfter != null) {
            insertPt = 1;
            Iterator<?> iter = d_target.getMembers().iterator();
            for (; iter.hasNext(); ++insertPt)
                if (iter.next() == insertAfter)
                    break;
        }
        // insert object
        d_target.taskInsert(insertPt, Arrays.asList(d_objs)).run();

        // gui update:
        d_mediator.resumeUpdates();
        d_mediator.getEvents().changed(changed,
                PyroMod.EVT_ORDER_CHANGED);
    }
}
