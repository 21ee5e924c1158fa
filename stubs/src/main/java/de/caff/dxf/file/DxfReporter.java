/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfReporter, implemented by
 * eltabex.dxf.TextProgressReporter: receives status, warnings and progress while reading.
 */
package de.caff.dxf.file;

public interface DxfReporter {
	String showStatus(String s);
	String showStatusRes(String s);
	String showStatusRes(String s, Object[] o);
	String showWarning(String s);
	String showWarningRes(String s);
	String showWarningRes(String s, Object[] o);
	void showProgress();
	void showProgress(double d);
	void showProgress(double d, double max);
	void showProgress(long l, long max);
}
