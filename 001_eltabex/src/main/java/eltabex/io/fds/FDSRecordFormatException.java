package eltabex.io.fds;

/**
 * Exception to represent the fact that there is insufficient information in
 * an FDS record for it to be processed properly.
 *
 */
public class FDSRecordFormatException extends Exception
{
    /** Full error message to display to user. */
    String d_sErrorMessage = "";

    /**
     * Creates new exception, using default error message and no debug info.
     *
     * @param sDetails Details as to why it went awry
     */
    public FDSRecordFormatException(String sDetails)
    {
        super("Invalid record format.");
        constructErrorMessage(null, sDetails);
    }

    public FDSRecordFormatException(FDSParseRecord rec)
    {
        super("Invalid " + rec.getType() + " record format.");
        constructErrorMessage(rec, null);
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
        super("Invalid " + rec.getType() + " record format.");
        constructErrorMessage(rec, sDetails);
    }

    private void constructErrorMessage(FDSParseRecord rec, String details)
    {
        String sError = "";
        if(rec != null)
        {
            String sRecordDesc = "Invalid " + rec.getType() + " record specified";
            FDSRecordDebugInfo debugInfo = rec.getDebugInfo();
            if(debugInfo != null)
            {
                int nLine1 = debugInfo.getBeginLineNum();
                if(nLine1 > 0)
                    sRecordDesc += " on line " + nLine1;
                if(debugInfo.getSourceName() != null)
                    sRecordDesc += " in the file,\n" + debugInfo.getSourceName();
            }
            sRecordDesc += ".";

            //Add raw text where exception occurred, if possible
            if(debugInfo != null && debugInfo.getOriginalText() != null)
            {
                String sRecordText = debugInfo.getOriginalText();
                sRecordDesc += "\n\n\"" + sRecordText + "\"\n";
            }
            if(details != null)
                sRecordDesc += "\n" + details;
            sError = sRecordDesc;
        }
        else
        {
            sError = details != null ? details : super.getMessage();
        }
        d_sErrorMessage = sError;
    }

    /**
     * Gets the error message of this exception, which contains specific,
     * formatted details as to why the record could not be processed.
     *
     * @return The detailed error message as to why it could not be processed
     */
    public String getError() { return d_sErrorMessage; }

    public String getMessage() { return d_sErrorMessage; }
}
