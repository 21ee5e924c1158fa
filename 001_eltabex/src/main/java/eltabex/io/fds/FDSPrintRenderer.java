/*
 * Renders records as text onto an output stream or writer. Each record is given the writer, the
 * render properties and a field renderer that callers may replace.
 */
package eltabex.io.fds;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import eltabex.domain.IPyroObject;

public class FDSPrintRenderer
    extends AFDSRecordRenderer
{
    private final PrintWriter d_writer;
    /**
     * Starts as the shared default instance until setFieldRenderer swaps it.
     */
    private IFDSFieldRenderer d_fieldRenderer =
        DefaultFieldRenderer.INSTANCE;

    public FDSPrintRenderer( OutputStream stream, FDSRenderProps props )
    {
        super( props );

        // Streams that are not already buffered get wrapped. The PrintWriter is created without
        // auto-flush, so output can stay in buffers until the caller flushes or closes
        // getWriter().
        if( !(stream instanceof BufferedOutputStream) ) {
            stream = new BufferedOutputStream( stream );
        }

        d_writer = new PrintWriter( stream );
    }

    public FDSPrintRenderer( PrintWriter writer, FDSRenderProps props )
    {
        super( props );
        d_writer = writer;
    }

    public void setFieldRenderer( IFDSFieldRenderer fieldRenderer )
    {
        d_fieldRenderer = fieldRenderer;
    }

    public IFDSFieldRenderer getFieldRenderer()
    {
        return d_fieldRenderer;
    }

    public PrintWriter getWriter()
    {
        return d_writer;
    }

    @Override
    public void render( FDSRenderRecord recWriter, IPyroObject obj )
    {
        // The domain object is ignored; the record renders itself through the writer.
        recWriter.renderRecord( d_writer, props(), d_fieldRenderer );
    }

    @Override
    public void renderEmptyLine()
    {
        d_writer.println();
    }
}
