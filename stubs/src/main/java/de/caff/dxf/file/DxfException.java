/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfException, used by eltabex.dxf:
 * a DXF file could not be read.
 */
package de.caff.dxf.file;

public class DxfException extends Exception {
	public DxfException(String msg) {
		super(msg);
	}

	public DxfException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
