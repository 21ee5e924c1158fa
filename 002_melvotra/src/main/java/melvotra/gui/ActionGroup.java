/*
 * Makes a set of MutuallyExclusiveAction objects behave like radio buttons. add and remove keep
 * the identity-based set and the listener registration in step. When any member reports a property
 * change with a true value, every other member is set unselected.
 */
package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import melvotra.util.IdentityHashSet;

public class ActionGroup  implements PropertyChangeListener
{
    private final Set<MutuallyExclusiveAction> d_actions = new IdentityHashSet<>();

    public void add(MutuallyExclusiveAction action)
    {
        this.d_actions.add(action);
        action.addPropertyChangeListener(this);
    }

    public void remove(MutuallyExclusiveAction action)
    {
        action.removePropertyChangeListener(this);
        this.d_actions.remove(action);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Every property change from a member is read as a selection flag, so its new value must
        // be a non-null Boolean.
        boolean isSelected = (Boolean) event.getNewValue();

        if (!isSelected) {
            return;
        }

        MutuallyExclusiveAction src = (MutuallyExclusiveAction) event.getSource();

        // Each setSelected(false) may report a false value back here, which returns at once and so
        // does not recurse.
        for (MutuallyExclusiveAction action : this.d_actions) {
            if (action != src) {
                action.setSelected(false);
            }
        }
    }
}
