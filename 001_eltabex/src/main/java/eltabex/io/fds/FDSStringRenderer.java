/*
 * Sends everything the inherited print renderer writes into an in-memory StringPrintWriter, so
 * size and toString report the text produced so far.
 */
package eltabex.io.fds;

import melvotra.io.StringPrintWriter;

public class FDSStringRenderer extends FDSPrintRenderer {


    public FDSStringRenderer(FDSRenderProps renderProps) {
            this(1024, renderProps);
    }

    
    public FDSStringRenderer(int capacity, FDSRenderProps renderProps) {
            super(new StringPrintWriter(capacity), renderProps);
    }

    
    public FDSStringRenderer(String initString, FDSRenderProps renderProps) {
            super(new StringPrintWriter(initString), renderProps);
    }

    
    public int size() {
            // The cast assumes getWriter returns the StringPrintWriter passed to the superclass by
            // these constructors.
            return ((StringPrintWriter)getWriter()).size();
    }

    
    public String toString() {
            return ((StringPrintWriter)getWriter()).toString();
    }
}
