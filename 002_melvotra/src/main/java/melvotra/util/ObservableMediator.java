package melvotra.util;

import java.util.Observable;

/**
 * An Observable that others can mark as changed, for an object that forwards its notifications
 * through it.
 */
public class ObservableMediator extends Observable
{
    @Override
    public synchronized void setChanged()
    {
        // Made public so the forwarding object can mark a change before calling notifyObservers.
        super.setChanged();
    }
}
