package melvotra.util;

import java.util.Observable;
import java.util.Observer;

/**
 * Observable whose notifications can be paused by nesting and that may also hold observers only
 * weakly; the public notifyObservers methods are disabled.
 */
public class theObservable extends Observable
{
    private int                  d_pauseCounter = 0;
    private WeakHashSet<Observer> d_weakObservers;

    /**
     * Add a weak reference to an observer. This is useful if the observer does
     * not care if it stays around or not, but might stay around a long time.
     * Once it is on the weak list, it will not be notifed if it is the only
     * thing referencing it.
     * 
     * Non-weak observers are always notified, regardless of weak observers.
     * 
     * @param o
     */
    public synchronized void addWeakObserver(Observer o)
    {
        if (d_weakObservers == null)
        {
            d_weakObservers = new WeakHashSet<Observer>();
        }
        d_weakObservers.add(o);
    }

    public synchronized void deleteObserver(Observer o)
    {
        // An observer not in the weak set is removed from the strong list instead; an emptied weak
        // set is released.
        if (d_weakObservers == null || !d_weakObservers.remove(o))
        {
            super.deleteObserver(o);
        }
        else
        {
            if (d_weakObservers.isEmpty())
            {
                d_weakObservers = null;
            }
        }
    }

    public synchronized void deleteObservers()
    {
        super.deleteObservers();
        if (d_weakObservers != null)
        {
            d_weakObservers.clear();
        }
    }

    public synchronized int countObservers()
    {
        return super.countObservers()
                + (d_weakObservers != null ? d_weakObservers.size() : 0);
    }

    public void notifyObservers()
    {
        // No-op: notification only happens through tryFireNotification.
    }

    public void notifyObservers(Object arg)
    {
        // No-op: notification only happens through tryFireNotification.
    }

    /**
     * Actually fire the changes, ignoring pause.
     * 
     * @param arg
     */
    private void fireNotification(Object arg)
    {
        // The changed flag is set again here so super.notifyObservers, which fires only when the
        // flag is set, always goes through.
        setChanged();
        super.notifyObservers(arg);
        // Notify the weak observers as well.
        if (d_weakObservers != null)
        {
            // Weak observers are called after the strong ones, outside any lock on this object.
            for (Observer observer : d_weakObservers)
            {
                observer.update(this, arg);
            }
        }
    }

    /**
     * Increment the pause counter; while the pause counter is greater than
     * zero, we will not notify.
     */
    public void pause()
    {
        // Calls to pause nest; each must be matched by one resume before notifications resume.
        d_pauseCounter++;
    }

    /**
     * Decrement the pause counter. If it reaches zero and we are dirty, notify.
     */
    public boolean resume()
    {
        // Resuming fires a pending notification only when the counter is back at zero and a change
        // was marked.
        d_pauseCounter--;
        assert (d_pauseCounter >= 0);
        return tryFireNotification(null);
    }

    /**
     * If not paused and we are dirty, notify observers.
     * Use setChanged, then tryFireNotification.
     */
    protected boolean tryFireNotification()
    {
        return tryFireNotification(null);
    }
    
    /**
     * If not paused and we are dirty, notify observers.
     * Use setChanged, then tryFireNotification.
     */
    protected boolean tryFireNotification(Object arg)
    {
        // While paused, the changed flag stays set so the change is delivered on the final resume.
        if (d_pauseCounter == 0 && hasChanged())
        {
            // Force a notification, since "setChanged" was called and the
            // flag was not cleared yet. This way, we don't get accidentally
            // unchanged/changed if someone else nuked the changed counter.
            fireNotification(arg);
            return true;
        }
        return false;
    }
}
