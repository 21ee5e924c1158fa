/*
 * Builds the task that repoints one dependent from an object being replaced to its replacement.
 * When the dependent is not itself a model object, the task is wrapped so that the model objects
 * holding it are notified. The wrapper runs or undoes the base task with the domain's updates
 * paused, fires a change event on each holding model object, then resumes updates.
 */
package eltabex.domain.dependencies;

import java.util.Collection;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.util.ATask;
import melvotra.util.Task;

public class DepUtil {
    public static Task getReplacementTask(DepSnapshot dependencies,
                                          IDirectDependent d,
                                          IPyroObject objChanging,
                                          IPyroObject replacement) {
        Task t = d.taskReplaceDep(objChanging, replacement);
        if (d instanceof IPyroObject)
            return t;
        Set<IPyroObject> depAncestors
            = dependencies.getAncestors(IPyroObject.class, d);
        return new ReplacementTask(t, depAncestors);
    }

    private static class ReplacementTask extends ATask {
        private final IPyroObject[] d_domainParents;
        private final Task d_baseTask;

        public ReplacementTask(Task baseTask, Collection<? extends IPyroObject> domainParents) {
            d_baseTask = baseTask;
            // The ancestors are fixed into an array when the task is created.
            d_domainParents = domainParents.toArray(new IPyroObject[domainParents.size()]);
        }

        @Override
        public boolean canUndo() {
            return d_baseTask.canUndo();
        }

        @Override
        public void run() {
            pauseEvts();
            d_baseTask.run();
            // Change events fire while updates are still paused.
            fireEvts();
            resumeEvts();
        }

        @Override
        public void undo() {
            pauseEvts();
            d_baseTask.undo();
            fireEvts();
            resumeEvts();
        }

        private void pauseEvts() {
            PyroMod mod = domain();
            if (mod != null)
                mod.pauseUpdates();
        }

        private void resumeEvts() {
            PyroMod mod = domain();
            if (mod != null)
                mod.resumeUpdates();
        }

        private PyroMod domain() {
            // The domain comes from the first ancestor, so with no ancestors there is no pause, no
            // resume and no event.
            return (d_domainParents.length > 0 ? d_domainParents[0].getDomain() : null);
        }

        private void fireEvts() {
            for (IPyroObject o : d_domainParents)
                o.changedEvt();
        }
    }
}
