/*
 * Counts events handled and events needing no redraw, plus flags for follow-up work.
 */
package eltabex.mv.displays;

public class EventResult {
    private int d_numEventsProcessed = 0;
    private int d_numEventsNoRedrawNeeded = 0;
    public boolean d_floorBoxResetNeeded = false;
    public boolean d_groupBoxUpdateNeeded = false;
    public boolean d_cameraResetNeeded = false;
    public boolean d_selectionChanged = false;
    
    public void eventProcessed() {
    	d_numEventsProcessed++;
    }
    
    public void noRedrawOnEvent() {
    	d_numEventsNoRedrawNeeded++;
    }
    
    /**
     * Redraw is needed unless every processed event opted out: 3 processed and 3 no-redraw gives
     * false.
     */
    public boolean isRedrawNeeded() { return d_numEventsNoRedrawNeeded != d_numEventsProcessed; }
}
