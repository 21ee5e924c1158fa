/*
 * Builds a parse error message from whichever of file name, line number and detail text are given.
 * It can also carry a stack trace supplied by the caller in place of the one captured at
 * construction.
 */
package eltabex.io.fds;

import eltabex.Intl;

public class FDSParseException
    extends Exception
{
    public FDSParseException( String fileName, int lineNum, String text,
        StackTraceElement[] elems )
    {
        this( fileName, lineNum, text );
        // Replaces the trace captured when this exception was created with the caller's elements.
        setStackTrace( elems );
    }

    public FDSParseException( String fileName, int lineNum, String text )
    {
        super( constructErrorMessage( fileName, lineNum, text ) );
    }

    private static String constructErrorMessage( String fileName,
        int lineNum, String text )
    {
        String msg = "";
        if( fileName != null ) {
            msg += String.format( Intl.__("Error in file, %s."), fileName );
        }
        if( lineNum > 0 ) {
            // Parts are joined by a newline, with a blank line before the detail text. A null
            // file, a null text or a line number of zero or less drops that part, so with all
            // three missing the message is empty.
            if( msg.length() > 0 ) msg += '\n';
            msg += String.format( Intl.__("Line Number: %d"), lineNum );
        }
        if( text != null ) {
            if( msg.length() > 0 ) msg += "\n\n";
            msg += text;
        }
        return msg;
    }
}
