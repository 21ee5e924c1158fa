package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/**
 * Receives the records that renderers produce; <code>source</code> is the object a record was made
 * from, or <code>null</code>.
 */
public interface IFDSRecordRenderer {
	void render(FDSRenderRecord rec, IPyroObject source);

	void renderEmptyLine();

	/**
	 * Formatting settings renderers use, such as field separator and number format.
	 */
	FDSRenderProps props();
}
