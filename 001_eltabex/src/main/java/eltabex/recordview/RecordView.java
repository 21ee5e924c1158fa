package eltabex.recordview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSPrintRenderer;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;

import melvotra.gui.BooleanAction;
import melvotra.gui.guiAction;
import melvotra.gui.guiPanel;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.theUtil;

public class RecordView extends guiPanel 
                        implements IEventObserver
{
    //------------------------------ Instance Fields -------------------------
    
    
    
    /** The mediator object                 */
    private PyroMod              d_mediator;
    
    /** The unprocesed FDS editor.          */
    private JTextArea            d_unproc;
    
    /** The (processed) model FDS editor.   */
    private JTextPane            d_proc;
    
    /** Scroller for the proc editor.       */
    private JScrollPane          d_procScroller;
    
    /** Scroller for the unproc editor      */
    private JScrollPane          d_unprocScroller;
    
    /** Splitter between the editors.       */
    private JSplitPane           d_splitter;
    
    /** Indicator for un-processed record edits */
    private boolean              d_modified;
    
    /** Dirty flag for text rendering       */
    private boolean              d_dirty;
    
    /** Dirty flag for text selection rendering */
    private boolean              d_selDirty;
    
    /** Rendering records flag; used to avoid reentrant record rendering,
     *  e.g. caret changes fired while the selection is being highlighted.
     */
    private boolean              d_renderingRecords = false;
    
    /** Wordwrap indicator  */
    private boolean              d_wordWrap = false;
    
    /** Map from IPyroObjects to records */
    private Map<IPyroObject,ObjDisp> d_displays;
    
    /** List of displays in char pos order. */
    private ArrayList<ObjDisp>      d_displayList;
    
    /** List of displays that are currently selected. */
    private ArrayList<ObjDisp>      d_selDisplays;
    
    
    //------------------------------ Static Fields ---------------------------
    
    
    
    /** ID of the selection style */
    private static final String s_selStyle = "sel";
    
    
    //------------------------------ Constructors ----------------------------
    
    
    
    /** 
     * Construct a recs page.
     * 
     * @param mediator  the eltabex mediator object.
     */
    public RecordView( PyroMod mediator )
    {
        d_mediator = mediator;
        
        /* Start with empty record caches. */
        d_displays = Collections.<IPyroObject,ObjDisp>emptyMap();
        // The selected list starts as the same empty list. Both are replaced, never modified in
        // place, before being filled.
        d_displayList = new ArrayList<ObjDisp>(0);
        d_selDisplays = d_displayList;
        d_dirty     = true;
        d_selDirty  = true;
        
        /* Arrange to be notified when objects change */
        d_mediator.getEvents().addObserver(this);
        
        /**
         * The model records panel: a label above the read-only text pane.
         */
        guiPanel procPanel = new guiPanel();
        
        /* Procpanel layout */
        procPanel.setLayout( new BorderLayout() );
        procPanel.add(
            new JLabel( Intl.__( "Model Records (Read-Only)" ) + ":" ),
            BorderLayout.NORTH
        );
        
        /* Create the (processed) model FDS editor. */
        d_proc = new TextPane();
        d_proc.setFont( new Font( "monospaced", Font.PLAIN, 12 ) );
        d_proc.setEditable( false );
        d_proc.addCaretListener( new CaretListener() {
           @Override
            public void caretUpdate( CaretEvent ev )
            {
                // Caret moves made while rendering the selection are ignored, so they do not feed
                // back into the model selection.
                if ( d_renderingRecords ) return;
                // The model is updated later, outside the caret event, so that the pane's
                // selection is final first.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() 
                    {
                        updateModelSel();
                    }
                });
            }
        });
        
        d_proc.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent ev ) 
            {
                // A left press removes the highlight styling. The following caret change then sets
                // the model selection from what the user picks.
                if ( ev.getButton() == MouseEvent.BUTTON1 ) {
                    clearSelection();
                }
            }
        });
        d_procScroller = new JScrollPane( d_proc );
        
        /**
         * The scroller doesn't pick up the text attribute background by 
         * default.
         */
        d_procScroller.getViewport().setBackground( d_proc.getBackground() );
        // Applies the initial wrap state. TextPane reads d_wordWrap when it is laid out.
        updateWordWrap();
        procPanel.add( d_procScroller, BorderLayout.CENTER );
        
        
        /**
         * The panel containing the label and the unprocessed FDS editor.
         */
        guiPanel unprocPanel = new guiPanel();
        
        unprocPanel.setLayout( new BorderLayout() );
        unprocPanel.add( 
            new JLabel( Intl.__( "Additional Records" ) + ":" ),
            BorderLayout.NORTH 
        );
        
        d_unproc = new JTextArea();
        
        /* Use the same monospaced font as the model records pane */
        d_unproc.setFont( d_proc.getFont() );
        
        d_unproc.getDocument().addDocumentListener( 
            new DocumentListener() {
               @Override
                public void insertUpdate( DocumentEvent ev )
                {
                    recsModified();
                }
               @Override
                public void removeUpdate( DocumentEvent language )
                {
                    recsModified();
                }
               @Override
                public void changedUpdate( DocumentEvent language )
                {
                    recsModified();
                }
               private void recsModified()
                {
                    d_modified = true;
                }
        });
        d_unproc.addFocusListener( 
            new FocusListener() {
               @Override
                public void focusGained(FocusEvent e) {}
               @Override
                public void focusLost(FocusEvent e) 
                {
                    // Edits to the additional records are committed when focus leaves the editor,
                    // not on each keystroke.
                    if ( d_modified ) {
                        applyChanges();
                        d_modified = false;
                    }
                }
        });
        d_unprocScroller = new JScrollPane( d_unproc );
        unprocPanel.add( d_unprocScroller, BorderLayout.CENTER );
        
        /* Add the two text edit panels. */
        d_splitter = new JSplitPane( 
            JSplitPane.VERTICAL_SPLIT, true, procPanel, unprocPanel 
        );
        setLayout( new BorderLayout() );
        // The model records pane gets three quarters of any extra height.
        d_splitter.setResizeWeight( 0.75 );
        add( d_splitter, BorderLayout.CENTER );

        /**
         * Unbind the accelerators of the delete, paste, cut and copy
         * actions in the model records pane.
         */
        guiAction[] actions = new guiAction[] {
                Actions.getDeleteAction(),
                Actions.getPasteAction(),
                Actions.getCutAction(),
                Actions.getCopyAction()
        };
        // Global edit shortcuts are disabled in the read-only pane so they do not act on the model
        // selection while typing here.
        for( guiAction action : actions ) {
            KeyStroke[] accs = action.getAccelerators();
            for( KeyStroke accel : accs ) {
                d_proc.getInputMap().put( accel, "none" );
            }
        }
    }
    
    
    //------------------------------ Attributes ------------------------------
    
    /**
     * Control whether we currently have word wrap active or not.
     * @param isWrap boolean indicating whether we want word wrap or not.
     */
    public void setWordWrap( boolean isWrap )
    {
        // Skips the relayout when the state does not change.
        if( d_wordWrap == isWrap ) return;
        d_wordWrap = isWrap;
        updateWordWrap();
    }
    
    private void updateWordWrap()
    {
        // A relayout makes Swing query getScrollableTracksViewportWidth() again, which is what
        // applies the wrap mode.
        d_proc.revalidate();
    }

    /** 
     * Get an action that toggles the word wrap state of this editor pane.
     * @return boolean action
     */
    public BooleanAction getWordWrapAction()
    {
        return new WordWrapAction();
    }

    /**
     * Check if the current set of un-processed records has been changed since 
     * the last commit.
     * @return boolean indicator.
     */
    public boolean isModified() { return d_modified; }
    
    /**
     * Function to set up the modified indicator.
     * @param onOff boolean on/off indicator.
     */
    public void setModified( boolean onOff ) { d_modified = onOff; }
    
    
    //------------------------------ Operations ------------------------------
  
    
    /** 
     * Function to apply pending changes if necessary; caller is required to
     * check the modified state using <code>isModified()</code>.
     */
    public void applyChanges()
    {
        // Unprocessed records are pushed only when the view is not dirty. Otherwise d_unproc may
        // still hold text that does not match the current model.
        if ( !d_dirty ) {
            d_mediator.setUnprocessedRecords( d_unproc.getText() );
        }
    }

    /** 
     * On paint rebuild records if necessary, then allow the rest of the paint
     * to occur.
     */
    @Override
    public void paint( Graphics g )
    {
        // Records must be rebuilt before the selection, because updateTextSel() looks displays up
        // in the maps that updateText() fills.
        updateText( true );
        updateTextSel();
        super.paint( g );
    }
    
    /**
     * Called by the event router when model events are fired. Sets the
     * flags indicating that the records and/or the selection need to be
     * refreshed, and fires a repaint rather than rendering directly to
     * avoid a reentrant paint as part of an event update cycle.
     * @param events    pending events that have changed.
     */
    @Override
    public void update( Events events )
    {
        // Guards against re-entering while records or the selection are being rendered here or in
        // paint().
        if (d_renderingRecords) return;
        d_renderingRecords = true;
        
        boolean                     mustUpdate;
        boolean                     resChanged = false;
        
        /* Check if we need to re-render the records */
        loop: {
            mustUpdate = false;
            
            for( EventChannel ch : events.getAffectedChannels( PyroMod.class ) )
                if (    ch.containsChange( PyroMod.EVT_MODEL_CHANGED        )
                     || ch.containsChange( PyroMod.EVT_UNPROC_RECS_CHANGED  )
                     || ch.containsChange( PyroMod.EVT_FDS_EVAC_CHANGED     ))
                {
                    mustUpdate = true;
                    break loop;
                }
            
            for( EventChannel ch : events.getAffectedChannels( PyroMod.class ) )
                if (    ch.containsChange( PyroMod.EVT_RAST_PROPS ) )
                {
                    mustUpdate = true;
                    break loop;
                }
            
            // Any change reaching the resource channels forces a selection redraw. A full
            // re-render happens only when something other than a pure selection change arrived.
            for( EventChannel ch : events.getAffectedChannels(
                                        Object.class,PyroMod.class) )
            {
                /* Its a resource change */
                resChanged = true;
                if (    !ch.areChangesOnly()
                      || !ch.areChangesExclusiveTo( PyroMod.EVT_SEL ) ) 
                {
                    mustUpdate = true;
                    break loop;
                }
            }
        }
        
        /* And update */
        d_dirty |= mustUpdate;
        // A re-render also replaces the document and drops all highlight styles, so the selection
        // must be redrawn too.
        d_selDirty |= ( mustUpdate | resChanged );
        // The old document and display caches are dropped immediately. paint() rebuilds them
        // lazily.
        if ( d_dirty ) {
            clearCache();   
        }
        // Rendering is deferred to paint() rather than done inside the event cycle.
        repaint();
        d_renderingRecords = false;
    }
    
    
    /**
     * Clear the record rendering cache.
     */
    private void clearCache()
    {
        boolean used = (
              ( d_displayList.size() > 0 )
            ||( d_proc.getDocument().getLength() > 0 )
        );
        d_displayList = new ArrayList<ObjDisp>(0);
        d_selDisplays = d_displayList;
        d_displays = Collections.<IPyroObject,ObjDisp>emptyMap();
        // Installing an empty document releases the old, possibly large one. The displays reset
        // with it, so the spans never point past the new text.
        Document doc = d_proc.getEditorKit().createDefaultDocument();
        d_proc.setDocument( doc );
        // The GC request is only made when there was content to release.
        if ( used ) {
            /**
             * If previously used the doc is probably large, so request a gc
             * once control returns to the EDT.
             */
            SwingUtilities.invokeLater( 
                    new Runnable() {
                        @Override
                        public void run() {
                            System.gc();
                        }
            });
        }
    }
    
    
    /**
     * Regenerate the text document if necessary.
     * 
     * @param updateUnProc  If true the unprocessed recs pane is also 
     *                      updated.
     */
    private void updateText( boolean updateUnProc )
    {
        /* Avoid reentrant or unnecessary processing */
        if (d_renderingRecords) return;
        if ( !d_dirty        )  return;
        d_renderingRecords = true;
        
        /* Rebuild the cache */
        d_displayList = new ArrayList<ObjDisp>();
        // Keyed by identity so that distinct objects that compare equal still get separate spans.
        d_displays = new IdentityHashMap<IPyroObject,ObjDisp>();
        
        /* Determine where to start the view */
        final int scrollPos = d_procScroller.getVerticalScrollBar().getValue();
        
        /* Use the renderer family to write the records. */
        FDSRenderer renderer = FDS.newRenderer( d_mediator );
        FDSRenderProps rprops = EltaBex.getApp().getFDSRenderProps();
        // The renderer writes into a fresh, detached document, which is installed only once it is
        // complete.
        StyledDocument doc = (StyledDocument)d_proc.getEditorKit().createDefaultDocument();
        renderer.renderAllObjects( new Renderer( rprops, new DocWriter( doc ) ) );
        d_displayList.trimToSize();
        d_proc.setDocument( doc );
        
        /* Set the scrollPos back */
        SwingUtilities.invokeLater( 
           new Runnable() {
               @Override
                public void run() 
                {
                    d_procScroller.getVerticalScrollBar().setValue( scrollPos );                
                }
        });
        if (updateUnProc) {
            d_unproc.setText( d_mediator.getUnprocessedRecords() );
        }
        
        /* Done */
        d_dirty = false;
        d_renderingRecords = false;
    }

    /** 
     * Get the selection style for specified text pane.
     * 
     * @param comp  the pane
     * @return the style, it will be added to the target pane if necessary.
     */
    private static Style getSelectionStyle( JTextPane comp )
    {
        // The style is created once per pane and reused after that. Its colours are taken from the
        // pane's selection colours at creation time.
        Style style = comp.getStyle( s_selStyle );
        
        if ( style == null ) {
            style = 
                comp.addStyle( s_selStyle, null );
            StyleConstants.setBackground( 
                style, 
                comp.getSelectionColor() 
            );
            StyleConstants.setForeground( 
                style, 
                comp.getSelectedTextColor() 
            );
        }
        return style;
    }
    
    
    /**
     * Clear all selection states from the model records.
     */
    public void clearSelection()
    {
        // If more than three quarters of the displays are selected, it is cheaper to reset the
        // whole document. For example, with 100 displays, 76 or more selected triggers one full
        // reset instead of 76 span resets.
        if( d_selDisplays.size() > ( 3 * d_displayList.size() ) / 4 ) {
            /**
             * Faster for that case to just do the whole thing.
             */
            d_proc.getStyledDocument().setCharacterAttributes( 
                0, 
                d_proc.getDocument().getLength(), 
                SimpleAttributeSet.EMPTY,
                true
            );
        }
        else {
            /**
             * Faster if the complement is smaller.
             */
            StyledDocument docStyler = d_proc.getStyledDocument();
            for( ObjDisp disp : d_selDisplays ) {
                // Length is end - start + 1 because end is inclusive.
                docStyler.setCharacterAttributes(
                    disp.start,
                    disp.end - disp.start + 1,
                    SimpleAttributeSet.EMPTY,
                    true
                );
            }
        }
    }
    
    /**
     * Add a selection span to the model pane display.
     * @param begin int begin char offset
     * @param end   int end char offset 
     */
    public void select( int begin, int end )
    {
        select( getSelectionStyle( d_proc ), begin, end );
    }
    
    /**
     * Worker method for selection in the proc doc.
     * 
     * @param style  the selection style.
     * @param begin  int begin offset
     * @param end    int end offset
     */
    private void select( Style style, int begin, int end )
    {
        // Setting and then moving the caret selects begin..end, so setCharacterAttributes styles
        // exactly that span.
        d_proc.setCaretPosition( begin );
        d_proc.moveCaretPosition( end );
        d_proc.setCharacterAttributes( style, true );
    }
    
    /**
     * Update the text selection. To do this we must traverse the stored set
     * of rec display bounds. 
     */
    private void updateTextSel()
    {
        /* Avoid reentrant or unnecessary processing */
        if ( d_renderingRecords ) return;
        if ( !d_selDirty        ) return;
        d_renderingRecords = true;
        
        /**
         * We first extract the set of selected objects; then we set them
         * in the proc doc.  We clear all selection state from the proc
         * pane before we start.
         */
        List selObjs = d_mediator.getDeeplySelectedObjs( Object.class );
        
        /* Get the selection style and clear the current selection. */
        Style selStyle = getSelectionStyle( d_proc );
        // The caret is saved so it can be put back when nothing selected has a record.
        int   pos      = d_proc.getCaretPosition(); 
        // Old highlight styles must be removed before the new selection is applied, or stale
        // highlights would remain.
        clearSelection();
        
        /* Set the new range of displays, and 'style', the sel mapped objs */
        d_selDisplays = new ArrayList<ObjDisp>();
        for( Object obj : selObjs ) {
            /* Objects without records are skipped. */
            ObjDisp disp = d_displays.get( obj );
            // The displays map is keyed by identity, so only the exact selected instances match.
            if ( disp == null ) continue;
            select( selStyle, disp.start, disp.end );
            d_selDisplays.add( disp );
        }
        d_selDisplays.trimToSize();
        
        /* Move the caret to the first selected display, or restore it */
        if ( d_selDisplays.size() > 0 ) {
            // The caret follows the first selected display so its record is visible.
            ObjDisp disp = d_selDisplays.get( 0 );
            d_proc.setCaretPosition( disp.start );
            d_proc.moveCaretPosition( disp.end );
        }
        else {
            d_proc.setCaretPosition( pos );
            d_proc.moveCaretPosition( pos );
        }
        
        /* And we're done */
        d_selDirty = false;
        d_renderingRecords = false;
    }
    
    /**
     * Worker function called when the user changes the selection state of the
     * the records pane, to ensure that the change is also reflected in the 
     * model selection state.
     */
    private void updateModelSel()
    {
        /* Avoid reentrant or unnecessary processing */
        if ( d_renderingRecords ) return;
        d_renderingRecords = true;
        
        /* Set start and end */
        int start, end, sel, first, last;
        // Pausing batches the clear and the re-selects into one model update. Because
        // d_renderingRecords is set, the resulting caret changes do not loop back here.
        d_mediator.pauseUpdates();
        // The model selection is rebuilt from scratch to match the pane's text selection. An empty
        // range therefore deselects everything.
        d_mediator.getSelectionModel().clearSelection();
        start = d_proc.getSelectionStart();
        end   = d_proc.getSelectionEnd();
        if (    ( end >= start ) 
             && ! d_displayList.isEmpty()
             )
        {
            first = getDisplayIndex( start );
            last  = getDisplayIndex( end   );
            for( sel = first; sel <= last; ++sel ) {
                /* 
                 * Check we're really hit, getDisplayIndex() return the closest 
                 * model, but that may actually be outside the actual click pos.
                 */
                ObjDisp disp = d_displayList.get( sel );
                // Only displays that really overlap the selected range are selected. The index
                // range can include a neighbour just outside it.
                if ( ( start <= disp.end ) && ( end >= disp.start ) ) {
                    d_mediator.getSelectionModel().select( disp.obj );
                }
            }
        }
        
        if ( start == end ) {
            d_renderingRecords = false;
            d_mediator.resumeUpdates();
        }
        else {
            d_mediator.resumeUpdates();
            d_renderingRecords = false;
        }
    }
    
    /**
     * Get the display index, that is the index into d_displayList, of the
     * ObjDisp structure that is within the provided pos, OR which lies just
     * before the point if no display contains the supplied char pos.  If pos
     * is after the last ObjDisp then the index is that of the last ObjDisp
     * in the set.
     * 
     * @param pos  The target char position in the FDS model records.
     * @return the position index into d_displayList.
     */
    private int getDisplayIndex( int pos )
    {
        ObjDisp ins = new ObjDisp( null, pos, pos );
        // Displays are ordered by start, since they are appended in render order. A negative
        // result is taken as -(insertion point) - 1.
        int idx = theUtil.binarySearch(
                d_displayList, 
                ins, 
                new Comparator<ObjDisp>()
                {
                    @Override
                    public int compare( ObjDisp o1, ObjDisp o2 ) 
                    {
                        return o1.start - o2.start;
                    }
                }
        );
        
        /* Check if we hit a match */
        if ( idx < 0 ) {
            /* Return the insertion point */
            idx = -1 - idx;

            /* If ins is after the start of records, then the prev is the obj */
            if ( idx > 0 )   --idx;
        }

        /* And we're here: return the index */
        return idx;
    }
    
    
    /**
     * Worker function to find the display in which the provided position
     * lies.
     * 
     * @param pos The char position to be checked.
     * @return the display in which the pos lies, or null if outside the text.
     */
    private ObjDisp getDisplay( int pos )
    {
        int idx = getDisplayIndex( pos );
        if ( ( idx >= 0 )  && ( idx < d_displayList.size() ) ) {
            ObjDisp disp = d_displayList.get( idx );
            // getDisplayIndex() can return a display that ends before pos, so containment is
            // checked here.
            if ( ( pos < disp.start ) || ( pos > disp.end ) ) {
                disp = null;
            }
            return disp;
        } else {
            return null;
        }
    }
    
    
    //------------------------------ Private Classes -------------------------

    
    
    /**
     * Utility object that records the showing of a value. This is used by the 
     * updateTextSel() method to set colours and attributes on the displayed 
     * records.
     */
    private static class ObjDisp {
        
        /** The object being represented. */
        public final IPyroObject    obj;
        
        /** The span of display. */
        public int                  start, end;
        
        public ObjDisp( IPyroObject obj, int start, int end )
        {
            this.obj   = obj;
            this.start = start;
            this.end   = end;
        }
                
        /**
         * Only the end is extended. The start of the first span is kept, and the start argument is
         * unused.
         */
        public void append( int start, int end )
        {
            this.end   = end;
        }
    }

    private static class DocWriter extends Writer {

        private final StyledDocument    d_doc;
        private final StringBuilder     d_buffer;
        
        public DocWriter( StyledDocument doc )
        {
            d_doc    = doc;
            d_buffer = new StringBuilder();
        }

        
        @Override
        public void close() throws IOException { /* NOP */ }

        @Override
        public void flush() throws IOException { /* NOP */ }

        /**
         * Counts both inserted and still-buffered characters.
         */
        public int size() { return ( d_doc.getLength() + d_buffer.length() ); }
        
        @Override
        public void write( char[] cb, int off, int len ) throws IOException
        {
            write( new String( cb, off, len ) );
        }

        @Override
        public void write( String str ) throws IOException
        {
            int begin, nlpos;
            
            for( 
                begin = 0, nlpos = str.indexOf( '\n' ); 
                ( nlpos >= 0 ) && ( nlpos >= 0 ) && ( nlpos < str.length() ); 
                begin = nlpos, nlpos = str.indexOf( '\n', nlpos + 1 ) 
            ) {
                // Text is pushed to the document one line at a time. Each segment after the first
                // begins with the previous newline, and anything after the last newline stays
                // buffered. For example, writing "A\nB\n" into an empty buffer inserts "A", then
                // "\nB", and keeps "\n" for the next write.
                d_buffer.append( str, begin, nlpos );
                try {
                    d_doc.insertString(
                        d_doc.getLength(), 
                        d_buffer.toString(), 
                        null 
                    );
                } catch ( BadLocationException ex ) { assert( false ); }
                d_buffer.setLength( 0 );
            }

            // The tail after the last newline, or the whole string if it has none, waits in the
            // buffer until a later newline flushes it.
            d_buffer.append( str, begin, str.length() );
        }
    }
    
    
    /**
     * PrintRenderer derivative for rendering into the FDS editor pane.
     */
    private class Renderer extends FDSPrintRenderer
    {
        private final DocWriter      d_writer;
        private IPyroObject              d_prev;
        
        public Renderer( FDSRenderProps rprops, DocWriter writer )
        {
            // The writer buffers text and reaches the document only at line breaks, so render()
            // takes spans from the writer's size, which counts the buffered text too.
            super( new PrintWriter( writer ), rprops );
            d_writer = writer;
            d_prev = null;
        }

        private int size()
        {
            return d_writer.size();
        }
        
        @Override
        public void render( FDSRenderRecord rec, IPyroObject model )
        {
            int begin, end;
            begin = size();
            super.render( rec, model );
            end   = size();
            // Records with no model or no domain add text but get no span, so they can never be
            // selected.
            if ( 
                   ( model != null ) 
                && ( model.getDomain() != null)
            ) {
                /* Check for a relevant object span */
                if ( end > begin ) --end;

                // The map is keyed by identity, so only the same object instance extends an
                // existing span.
                ObjDisp disp = d_displays.get( model );
                if ( disp == null ) {
                    disp = new ObjDisp( model, begin, end );
                    d_displays.put( model, disp );
                    d_displayList.add( disp );
                }
                else if ( model == d_prev ) {
                    disp.append( begin, end );
                } 
            }
            d_prev = model;
        }
    }
    
    /**
     * Local TextPane extender for hosting.
     */
    private class TextPane extends JTextPane
    {
        public TextPane()
        {
            super();
        }
        
        @Override
        public boolean getScrollableTracksViewportWidth()
        {
            // Tracking the viewport width wraps lines. Not tracking it lets long lines scroll
            // horizontally.
            return d_wordWrap;
        }
        
        @Override
        protected void processMouseEvent( final MouseEvent ev )
        {
            /* Is it a context menu request? */
            if ( ev.getButton() == MouseEvent.BUTTON3 ) {
                // Only the press opens the menu. The right-button release and click are swallowed
                // and never reach the default handling.
                if ( ev.getID() != MouseEvent.MOUSE_PRESSED ) return;

                /**
                 * If the hit point is on a selected object, we leave the
                 * current selection state intact and the context menu will
                 * 'just work'. Otherwise the caret is moved to the press
                 * position, which updates the selection.
                 */
                int pos = viewToModel( ev.getPoint() );
                ObjDisp disp = getDisplay( pos );
                // Clicking outside the current selection moves the caret, which through the caret
                // listener reselects the object under the press.
                if (    ( disp == null )
                     || !  d_mediator.getSelectionModel().
                            isSelected( disp.obj ) )
                {
                    d_proc.setCaretPosition( pos );
                }

                /* Show the menu */
                SwingUtilities.invokeLater(
                    new Runnable() {
                        @Override
                        public void run() 
                        {
                             JPopupMenu menu = Actions.getContextMenu( 
                                 d_mediator.getSelectionModel().getSelection() 
                             );
                             if ( menu != null ) {
                                 menu.show( TextPane.this, ev.getX(), ev.getY() );
                             }
                        }
                    }
                );
            }
            else {
                super.processMouseEvent( ev );
            }
        }
    }


    /**
     * Word wrap control.
     */
    private class WordWrapAction extends BooleanAction
    {
        public WordWrapAction()
        {
            // starts from the view's current wrap state (the menu is rebuilt on a tab switch)
            super( Intl.__( "Word Wrap" ), d_wordWrap );
        }

        @Override
        protected void stateChanged()
        {
            // Keeps the view's wrap state in step with the toggle action.
            setWordWrap( isSelected() );
        }
    }
}
