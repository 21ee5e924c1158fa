package eltabex.io.fds;

/**
 * Exception to represent the fact that there is insufficient information in
 * an FDS record for it to be processed properly. It is an {@link FDSParseException}, so it ends
 * a parse like any other parse error.
 *
 */
public class FDSRecordFormatException extends FDSParseException
{
    /**
     * Creates new exception, using default error message and no debug info.
     *
     * @param sDetails Details as to why it went awry
     */
    public FDSRecordFormatException(String sDetails)
    {
        // The whole message is built here. The parent receives no record and a line of 0.
        super(null, 0, constructErrorMessage(null, sDetails));
    }

    public FDSRecordFormatException(FDSParseRecord rec)
    {
        super(null, 0, constructErrorMessage(rec, null));
    }

    /**
     * Creates new exception, using default error message and debug info from
     * record constructed from.
     *
     * @param rec FDS record we are unhappily represening
     * @param sDetails Details as to why it went awry
     */
    public FDSRecordFormatException(FDSParseRecord rec, String sDetails)
    {
        super(null, 0, constructErrorMessage(rec, sDetails));
    }

    private static String constructErrorMessage(FDSParseRecord rec, String details)
    {
        // Without a record, the message is the details alone, or a fixed text when there are none.
        if(rec == null)
            return details != null ? details : "Invalid record format.";

        String sRecordDesc = "Invalid " + rec.getType() + " record specified";
        FDSRecordDebugInfo debugInfo = rec.getDebugInfo();
        if(debugInfo != null)
        {
            int nLine1 = debugInfo.getBeginLineNum();
            // Line numbers count from 1; 0 or less means unknown and is left out.
            if(nLine1 > 0)
                sRecordDesc += " on line " + nLine1;
            // The source name goes on its own line after the location.
            if(debugInfo.getSourceName() != null)
                sRecordDesc += " in the file,\n" + debugInfo.getSourceName();
        }
        sRecordDesc += ".";

        //Add raw text where exception occurred, if possible
        if(debugInfo != null && debugInfo.getOriginalText() != null)
        {
            // The record's text is quoted between blank lines, so it stands apart from the
            // details.
            sRecordDesc += "\n\n\"" + debugInfo.getOriginalText() + "\"\n";
        }
        // The details always come last, after the location and the quoted text.
        if(details != null)
            sRecordDesc += "\n" + details;
        return sRecordDesc;
    }

    /**
     * Gets the error message of this exception, which contains specific,
     * formatted details as to why the record could not be processed.
     *
     * @return The detailed error message as to why it could not be processed
     */
    public String getError() { return getMessage(); }
}
