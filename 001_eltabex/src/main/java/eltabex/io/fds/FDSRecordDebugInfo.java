package eltabex.io.fds;

import java.io.Serializable;

/**
 * Where a parsed record came from: the source name, its original text and the line it begins on.
 */
public class FDSRecordDebugInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String d_sourceName;
	private final String d_originalText;
	private final int d_beginLineNum;

	/**
	 * FDSRecordFormatException leaves out a line number of 0 or less, and a null source name or
	 * text.
	 */
	public FDSRecordDebugInfo(String sourceName, String originalText, int beginLineNum) {
		d_sourceName = sourceName;
		d_originalText = originalText;
		d_beginLineNum = beginLineNum;
	}

	public String getSourceName() {
		return d_sourceName;
	}

	public String getOriginalText() {
		return d_originalText;
	}

	public int getBeginLineNum() {
		return d_beginLineNum;
	}
}
