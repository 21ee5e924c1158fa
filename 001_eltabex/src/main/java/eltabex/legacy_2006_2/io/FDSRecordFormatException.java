package eltabex.legacy_2006_2.io;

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
        // With no record, constructErrorMessage falls back to this fixed text and sDetails does
        // not appear in getMessage.
        super("Invalid record format.");
        constructErrorMessage(null, sDetails);
    }

    /**
     * Dereferences rec for its type, so a null record throws NullPointerException here.
     */
    public FDSRecordFormatException(FDSInputRecord rec)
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
    public FDSRecordFormatException(FDSInputRecord rec, String sDetails)
    {
        super("Invalid " + rec.getType() + " record format.");
        constructErrorMessage(rec, sDetails);
    }

    private void constructErrorMessage(FDSInputRecord rec, String details)
    {
        String sError = "";
        if(rec != null)
        {
            String sRecordDesc = "Invalid " + rec.getType() + " record specified";
            FDSInputRecordDebugInfo debugInfo = rec.getDebugInfo();
            if(debugInfo != null)
            {
                int nLine1 = debugInfo.getBeginLineNum();
                int nLine2 = debugInfo.getEndLineNum();
                // Line numbers of zero or below are treated as unknown and left out; for example
                // lines 12 and 12 give "on line 12", and 12 and 15 give "on lines 12 through 15".
                if(nLine1 > 0 && nLine2 > 0)
                {
                    if(nLine1 == nLine2)
                    {
                        sRecordDesc += " on line " + nLine1;
                    }
                    else {
                        sRecordDesc += " on lines " + nLine1 + " through " + nLine2;
                    }
                }
            }
            
            if(debugInfo != null) {
                if(debugInfo != null && debugInfo.getFilename() != null)
                    sRecordDesc += " in the file,\n" + debugInfo.getFilename();
            }
            sRecordDesc += ".";

            //Add raw text where exception occurred, if possible
            if(debugInfo != null && debugInfo.getOriginalText() != null)
            {
                String sRecordText = debugInfo.getOriginalText();
                // The raw record text is quoted and set on its own lines after the location
                // sentence.
                sRecordDesc += "\n\n\"" + sRecordText + "\"\n";
            }
            if(details != null)
                sRecordDesc += "\n" + details;
            sError = sRecordDesc;
        }
        else
        {
            // Only reached when rec is null, so getMessage returns the fixed superclass text and
            // any details are dropped.
            sError = super.getMessage();
        }
        d_sErrorMessage = sError;
    }

    /**
     * Gets the error message of this exception, which contains specific,
     * formatted details as to why the record could not be processed.
     *
     * @return The detailed error message as to why it could not be processed
     */
    public String getMessage() { return d_sErrorMessage; }
}
