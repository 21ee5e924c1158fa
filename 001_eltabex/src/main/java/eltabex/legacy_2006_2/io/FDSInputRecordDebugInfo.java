package eltabex.legacy_2006_2.io;

/**
 * Where an FDS record was read from: its file, its first and last line, and its text.
 */
public class FDSInputRecordDebugInfo
{
    private final String d_filename;
    private final int d_beginLineNum;
    private final int d_endLineNum;
    private final String d_originalText;

    /**
     * Line numbers and text are stored as given; nothing checks that beginLineNum is at most
     * endLineNum or that any argument is non-null.
     */
    public FDSInputRecordDebugInfo(String filename, int beginLineNum,
                                   int endLineNum, String originalText)
    {
        d_filename = filename;
        d_beginLineNum = beginLineNum;
        d_endLineNum = endLineNum;
        d_originalText = originalText;
    }

    public String getFilename() { return d_filename; }

    public int getBeginLineNum() { return d_beginLineNum; }

    public int getEndLineNum() { return d_endLineNum; }

    public String getOriginalText() { return d_originalText; }
}
