/*
 * A parse warning that adds a source line number and a single-line copy of the record text to the
 * base description and action. It exposes them as extra info columns for a warnings table.
 */
package eltabex.io.fds;

import eltabex.Intl;

import melvotra.util.Warning;

public class FDSParseWarning
    extends Warning
{
    /**
     * Info type codes for the two extra columns. Codes 0 and 1 fall through to the base class in
     * getWarningInfo.
     */
    public final static int WARNINGINFO_LINE_NUMBER = 2;
    public final static int WARNINGINFO_RECORD_TEXT = 3;

    private final int d_lineNumber;
    private final String d_originalRecord;

    public FDSParseWarning( int lineNumber, String description, String action )
    {
        this( lineNumber, description, action, "" );
    }

    public FDSParseWarning( int lineNumber, String description, String action,
        String originalRecord )
    {
        super( description, action );
        d_lineNumber = lineNumber;
        // Runs of whitespace, including newlines, become one space and the ends are trimmed, so a
        // multi-line record displays on one line. originalRecord must be non-null.
        d_originalRecord = originalRecord.replaceAll( "[\\s]+", " " ).
            trim();
    }

    public FDSParseWarning( FDSParseRecord rec, String description, String action )
    {
        this( (rec.getDebugInfo() != null ? rec.getDebugInfo().getBeginLineNum() : 0 ),
            description, action,
            (rec.getDebugInfo() != null ? rec.getDebugInfo().getOriginalText() : "") );
    }

    /**
     * Gives the display column order; getWarningInfoDescriptions must list its labels in the same
     * order.
     */
    public static int[] getWarningInfoTypes()
    {
        // line, description, action taken, record text
        return new int[]{ WARNINGINFO_LINE_NUMBER, 0,
                          1, WARNINGINFO_RECORD_TEXT };
    }

    public static String[] getWarningInfoDescriptions()
    {
        return new String[]{ Intl.__("Line"), Intl.__("Warning"),
                             Intl.__("Action Taken"), Intl.__("Original Record") };
    }

    @Override
    public Comparable getWarningInfo( int type )
    {
        Comparable res;
        switch( type ) {
            case WARNINGINFO_LINE_NUMBER: res = d_lineNumber; break;
            case WARNINGINFO_RECORD_TEXT: res = d_originalRecord; break;
            default: res = super.getWarningInfo( type ); break;
        }
        return res;
    }
}
