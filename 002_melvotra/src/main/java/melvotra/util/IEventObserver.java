package melvotra.util;

/**
 * Notified by Events when recorded events are released.
 */
public interface IEventObserver
{
    /**
     * Receives the Events object whose recorded events were released.
     */
    public void update(Events events);
}
