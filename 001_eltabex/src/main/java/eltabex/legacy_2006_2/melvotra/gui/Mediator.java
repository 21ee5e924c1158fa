package eltabex.legacy_2006_2.melvotra.gui;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Queues domain events while updates are paused, merges them, and then sends the list to every
 * listener.
 */
public abstract class Mediator
{
    private static final boolean MERGE_EVENTS = true;

    private boolean d_printDebugStatements;

    /**
     * Pause depth; events are sent only when it is zero.
     */
    private int d_pauseUpdatesCounter;
    /**
     * One list per listening pause level; the bottom list always exists and holds the events for
     * level zero.
     */
    private final Stack< List< IDomainEvent > > d_eventStack;
    // This bool is true when listeners are active
    private boolean d_listening;
    /**
     * The pause depth at which listening was last turned off; resume uses it to know when to turn
     * listening back on.
     */
    private int d_lastListeningPos;
    private final HashSet< IDomainListener > d_listeners;

    /**
     * Static and shared by all mediators, so start and end calls must nest properly across
     * threads.
     */
    private static final Stack< ListenerResponse > s_eventResponses;

    static
    {
        s_eventResponses = new Stack< ListenerResponse >( );
    }

    public Mediator ( )
    {
        d_printDebugStatements = (System.getProperty( "debug" ) != null);

        d_pauseUpdatesCounter = 0;
        d_eventStack = new Stack< List< IDomainEvent > >( );
        d_eventStack.push( new ArrayList< IDomainEvent >( ) );
        d_listening = true;

        d_listeners = new HashSet< IDomainListener >( );
    }

    public boolean isListening ( )
    {
        return d_listening;
    }

    public void setDebugPrintingEnabled ( boolean enable )
    {
        d_printDebugStatements = enable;
    }

    public void addListener ( IDomainListener listener )
    {
        d_listeners.add( listener );
    }

    public void removeListener ( IDomainListener listener )
    {
        d_listeners.remove( listener );
    }

    public Set< IDomainListener > getAllListeners ( )
    {
        return new HashSet< IDomainListener >( d_listeners );
    }

    public boolean fireDomainEvent ( IDomainEvent event )
    {
        // Don't accept events while not listening...
        if ( d_listening == false )
        {
            return false;
        }

        // The event is queued first, so a paused mediator keeps it for later.
        d_eventStack.peek( ).add( event );

        if ( d_pauseUpdatesCounter > 0 )
        {
            // Updates are paused; keep the event until they resume.
            return false;
        }

        // Clone events since we are going to be clearing collection...
        fireEvents( new Vector< IDomainEvent >( d_eventStack.peek( ) ) );

        return true;
    }

    public void pauseUpdates ( )
    {
        pauseUpdates( true );
    }

    public void pauseUpdates ( boolean dontFireEventsUntilREsumeIsInvoked )
    {
        // The depth always goes up, even when nothing else changes, so each pause still needs its
        // own resume.
        ++d_pauseUpdatesCounter;

        // We're not listening which means we are not 
        // creating new events.  Thus, we don't have
        // to alter state...
        if ( d_listening == false )
        {
            return;
        }

        // Keep listening only if requested
        d_listening = dontFireEventsUntilREsumeIsInvoked;

        if ( d_listening )
        {
            // Since we prepare for another event merging in case
            // one occurs while we are paused...
            d_eventStack.push( new ArrayList< IDomainEvent >( ) );
            // Before we turned off listeners we were listening at
            // this indention level...
            d_lastListeningPos = d_pauseUpdatesCounter;
        }
    }

    public boolean resumeUpdates ( IDomainEvent event )
    {
        resumeUpdates( false );
        // Fire off the specified event...
        return fireDomainEvent( event );
    }

    public int resumeUpdates ( )
    {
        return resumeUpdates( true );
    }

    private int resumeUpdates ( boolean fireEvents )
    {
        assert ( d_pauseUpdatesCounter > 0 );

        // Depths above d_lastListeningPos were added while not listening and have no list of their
        // own, so only the counter goes down.
        if ( d_pauseUpdatesCounter > d_lastListeningPos )
        {
            --d_pauseUpdatesCounter;
            // When we decrement down to the first 
            // listening index reenable listeners...
            if ( d_pauseUpdatesCounter == d_lastListeningPos )
            {
                d_listening = true;
            }

            return 0;
        }

        // Store events off locally and pop them off the stack...
        List< IDomainEvent > myEvents = d_eventStack.pop( );

        // We need to pass events up the chain since they are
        // legitimate events that have just been delayed...
        if ( fireEvents )
        {
            // With fireEvents false, which is how resumeUpdates(IDomainEvent) calls it, the events
            // queued at this level are thrown away.
            d_eventStack.peek( ).addAll( myEvents );
        }

        // Move up one level...
        --d_pauseUpdatesCounter;
        // For example, after pause(true) twice the position is 2; the first resume sets it to 1
        // and the second to 0.
        --d_lastListeningPos;

        if ( d_pauseUpdatesCounter > 0 )
        {
            // We aren't yet at zero, don't fire off updates
            // yet...
            return myEvents.size( );
        }

        // We're now at zero.  So we create
        // an event collection based on merging
        // off the data...
        return mergeAndFireEvents( );
    }

    /**
     * The result is built from the array copy, so the list passed in is not changed.
     */
    protected List< IDomainEvent > mergeEvents ( List< IDomainEvent > events )
    {
        if ( MERGE_EVENTS )
        {
            // Copy into an array so entries can be removed in place...
            IDomainEvent[ ] eventArray = events.toArray( new IDomainEvent[ events.size( ) ] );

            // Now compare each event with previous once to see if we can 
            // combine them...
            for ( int iii = eventArray.length - 1; iii >= 0; --iii )
            {
                IDomainEvent currEvent = eventArray[ iii ];
                if ( currEvent == null )
                {
                    // This event has been compared and compressed and thus is gone.
                    // Move on to the next...
                    continue;
                }

                for ( int jjj = iii - 1; jjj >= 0; --jjj )
                {
                    IDomainEvent prevEvent = eventArray[ jjj ];
                    if ( prevEvent != null )
                    {
                        // Some events will handle special cases...
                        IDomainEvent.MergeResult resultAction = prevEvent.merge( currEvent );
                        // Action codes that are not known count as KEEP_BOTH.
                        switch (resultAction.Action)
                        {
                            default:
                            case IDomainEvent.MergeResult.KEEP_BOTH:
                                break;

                            case IDomainEvent.MergeResult.KEEP_CURR:
                                eventArray[ iii ] = null;
                                break;
                            case IDomainEvent.MergeResult.KEEP_NEXT:
                                eventArray[ jjj ] = null;
                                break;
                            case IDomainEvent.MergeResult.REPLACE:
                                // A null replacement simply removes both events.
                                eventArray[ jjj ] = resultAction.Replacement;
                                eventArray[ iii ] = null;
                                break;
                            case IDomainEvent.MergeResult.KEEP_NEITHER:
                                eventArray[ iii ] = null;
                                eventArray[ jjj ] = null;
                                break;
                        }

                        if ( eventArray[ iii ] == null )
                        {
                            // We shouldn't continue evaluating events since this one is gone...
                            break;
                        }
                    }
                }
            }

            // Finished compressing the events...
            List< IDomainEvent > mergedEventList = new ArrayList< IDomainEvent >( );
            for ( IDomainEvent mergedEvent : eventArray )
            {
                if ( mergedEvent != null )
                {
                    mergedEventList.add( mergedEvent );
                }
            }

            return mergedEventList;
        }
        else
        {
            return events;
        }
    }

    private int mergeAndFireEvents ( )
    {
        assert ( d_pauseUpdatesCounter == 0 );
        // Only the bottom list should remain once the depth is zero.
        assert ( d_eventStack.size( ) == 1 );

        List< IDomainEvent > localEvents = d_eventStack.peek( );
        if ( localEvents.size( ) == 0 )
        {
            // No events to merge means no work to do.  Short circuit now!
            return 0;
        }

        long timeStarted = System.nanoTime( );

        if ( System.getProperty( "debug" ) != null )
        {
            System.out.println( "Merging events" );
        }

        List< IDomainEvent > mergedEvents = mergeEvents( localEvents );

        if ( System.getProperty( "debug" ) != null )
        {
            double timeElapsed = ( System.nanoTime( ) - timeStarted ) * 1e-9;
            System.out.println( "Done merging events: " + s_timeFormat.format( timeElapsed ) + " s" );
        }

        fireEvents( mergedEvents );

        return mergedEvents.size( );
    }

    protected void fireEvents ( List< IDomainEvent > events )
    {
        // Clear out the collection right away so we can
        // begin to accumulate any more events that are use 
        // to control the update process...
        d_eventStack.peek( ).clear( );

        // No point in informing interested parties if there 
        // isn't a change to announce...
        if ( events.size( ) == 0 )
        {
            return;
        }

        debugPrintDispatchedEvents( events );

        // Alright, NOW inform everyone...
        for ( IDomainListener dl : new ArrayList< IDomainListener >( d_listeners ) )
        {
            dl.domainChanged( events, this );
        }

        // Notify the events that they were dispatched
        // to give the event objects clue to what state they
        // should be in
        for ( IDomainEvent de : events )
        {
            de.eventDispatched( );
        }
    }

    private void debugPrintDispatchedEvents ( List< IDomainEvent > events )
    {
        if ( d_printDebugStatements == false )
        {
            return;
        }

        String dbString = "";
        for ( IDomainEvent de : events )
        {
            final String evtString = de.toString( );
            if ( evtString.length( ) > 0 )
            {
                dbString += "->Firing Event " + events.hashCode( ) +
                    ": " +
                    evtString +
                    "\n";
            }
        }
        if ( dbString.length( ) != 0 )
        {
            System.out.print( dbString );
            System.out.flush( );
        }
    }

    /**
     * Does nothing unless the "debug" system property is set; each call must be followed by one
     * debugResponseEnded.
     */
    public static void debugResponseStarted ( IDomainListener listener, List< IDomainEvent > events )
    {
        if ( System.getProperty( "debug" ) == null )
        {
            return;
        }

        ListenerResponse lr = new ListenerResponse( listener, events );
        s_eventResponses.push( lr );
        lr.startResponse( );
    }

    public static void debugResponseEnded ( )
    {
        if ( System.getProperty( "debug" ) == null )
        {
            return;
        }

        assert ( s_eventResponses.isEmpty( ) == false );
        s_eventResponses.pop( ).endResponse( );
    }

    public static void debugPrintEvents ( String listenerClassName, List< IDomainEvent > events )
    {
        if ( System.getProperty( "debug" ) == null )
        {
            return;
        }

        System.out.println( "----" + listenerClassName + " Responding to event " + events.hashCode( ) + "..." );
        System.out.flush( );
    }

    public static void debugPrintElapsedTimeForEvents ( String listenerClassName, List< IDomainEvent > events, double elapsedTime )
    {
        if ( System.getProperty( "debug" ) == null )
        {
            return;
        }

        String elaspedTimeString = s_timeFormat.format( elapsedTime );

        System.out.println( "----" + listenerClassName + " Response to event " +
            events.hashCode( ) +
            " took " +
            elaspedTimeString +
            " sec." );
        System.out.flush( );
    }

    private static class ListenerResponse
    {
        protected long d_timeStarted;
        protected final IDomainListener d_listener;
        protected final List< IDomainEvent > d_events;

        public ListenerResponse ( IDomainListener l, List< IDomainEvent > events )
        {
            d_listener = l;
            d_events = events;
        }

        public void startResponse ( )
        {
            d_timeStarted = System.nanoTime( );

            // Log to system output the listener is starting to respond to events
            Mediator.debugPrintEvents( d_listener.getClass( ).getSimpleName( ), d_events );
        }

        public void endResponse ( )
        {
            final double elapsedTime = ( System.nanoTime( ) - d_timeStarted ) * 1e-9;

            // Provide debug print info to the system out
            Mediator.debugPrintElapsedTimeForEvents(
                d_listener.getClass( ).getSimpleName( ),
                d_events,
                elapsedTime
            );
        }
    }

    private static final DecimalFormat s_timeFormat;
    static
    {
        // The US locale keeps the decimal point as '.' whatever the default locale is. With the
        // pattern, 0.01234 s prints as "0.0123".
        s_timeFormat = (DecimalFormat) DecimalFormat.getInstance( Locale.US );
        s_timeFormat.applyPattern( "0.0000" );
    }

}
