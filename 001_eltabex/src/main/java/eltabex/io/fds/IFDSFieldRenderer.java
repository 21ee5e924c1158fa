package eltabex.io.fds;

import java.io.PrintWriter;

/**
 * Writes one rendered field of a record.
 */
public interface IFDSFieldRenderer {
	/**
	 * renderedValue is already formatted; this only decides how it goes to out.
	 */
	void render(PrintWriter out, String fieldName, String renderedValue);
}
