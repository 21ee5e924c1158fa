/*
 * Declares how queued domain events are combined and told about delivery. Mediator.mergeEvents
 * calls an earlier event's merge with a later one and acts on the returned MergeResult: KEEP_CURR
 * drops the later event, KEEP_NEXT drops the earlier one, KEEP_NEITHER drops both, and REPLACE
 * puts Replacement in the earlier slot and drops the later one. KEEP_BOTH, like any unknown code,
 * changes nothing.
 */
package eltabex.legacy_2006_2.melvotra.gui;

public interface IDomainEvent
{
    class MergeResult
    {
        public static final int KEEP_CURR    = 0;
        public static final int KEEP_NEXT    = 1;
        public static final int KEEP_BOTH    = 2;
        public static final int KEEP_NEITHER = 3;
        public static final int REPLACE = 4;

        /**
         * The four fixed outcomes are shared singletons; only replaceBoth creates a new instance,
         * because it carries its own replacement event.
         */
        private static final MergeResult s_keepCurrent = new MergeResult(KEEP_CURR);
        private static final MergeResult s_keepNext = new MergeResult(KEEP_NEXT);
        private static final MergeResult s_keepBoth = new MergeResult(KEEP_BOTH);
        private static final MergeResult s_keepNeither = new MergeResult(KEEP_NEITHER);

        private MergeResult(int action)
        {
            Action = action;
        }
        private MergeResult(int action, IDomainEvent replacement)
        {
            Action = action;
            Replacement = replacement;
        }

        public static MergeResult keepCurrent()
        {
            return s_keepCurrent;
        }

        public static MergeResult keepNext()
        {
            return s_keepNext;
        }

        public static MergeResult keepBoth()
        {
            return s_keepBoth;
        }

        public static MergeResult keepNeither()
        {
            return s_keepNeither;
        }
        
        public static MergeResult replaceBoth(IDomainEvent replacement)
        {
            return new MergeResult(REPLACE, replacement);
        }

        /**
         * Set only by replaceBoth; the shared singletons leave it null.
         */
        public IDomainEvent Replacement;
        public final int Action;
    }


    public MergeResult merge(IDomainEvent event);
    /**
     * Mediator calls this on each event after every listener has received the whole list.
     */
    public void eventDispatched();
}
