/*
 * Replaces objects held by a manager and queues one task for every direct dependent of each object
 * being replaced. Each queued task repoints that dependent to the replacement at the same list
 * index. One dependency snapshot covering all changing objects is built per call, and DepUtil
 * supplies each task.
 */
package eltabex.domain.dependencies;

import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.tasks.APyroManReplaceTask;

public abstract class APyroManReplaceDepOnTask<V extends IPyroObject> extends APyroManReplaceTask<V> {
    private final List<? extends V> d_objsChanging;
    private final List<? extends V> d_replacements;
    
    public APyroManReplaceDepOnTask(IPyroManager<V> man,
                                    List<? extends V> objsChanging,
                                    List<? extends V> replacements) {
        super(man, objsChanging, replacements, false);
        
        d_objsChanging = objsChanging;
        d_replacements = replacements;
        
        queueTasks();
    }
    @Override
    protected abstract boolean add(V obj);
    @Override
    protected abstract boolean remove(V obj);
    protected void queueBeginRuntimeTasks() {
        PyroMod mod = getManager().getDomain();
        // Nothing is queued when the manager has no domain or when no objects are changing.
        if (mod == null || d_objsChanging.isEmpty())
            return;
        
        DepSnapshot dependencies
            = mod.getDependencies(d_objsChanging);
        
        for (int i = 0 ; i < d_objsChanging.size() ; ++i) {
            IPyroObject objChanging
                = d_objsChanging.get(i);
            // A null replacement list means each dependent is repointed to null. Otherwise the
            // list must be at least as long as the changing list.
            IPyroObject replacement
                = (d_replacements == null ? null : d_replacements.get(i));
            
            Set<IDirectDependent> dependents
                = dependencies.getDependents(objChanging);
            for (IDirectDependent d : dependents)
                addTask(DepUtil.getReplacementTask(dependencies, d, objChanging, replacement));
        }
    }
}
