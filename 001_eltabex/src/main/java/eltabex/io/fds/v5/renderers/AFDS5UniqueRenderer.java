/*
 * Base for renderers that hold one FDSNameMap, given at construction and read through getNameMap.
 */
package eltabex.io.fds.v5.renderers;

public abstract class AFDS5UniqueRenderer extends AFDS5Renderer {
	private final FDSNameMap d_nameMap;

	public AFDS5UniqueRenderer(FDSNameMap i_nameMap) {
		d_nameMap = i_nameMap;
	}

	protected FDSNameMap getNameMap() {
		return d_nameMap;
	}
}
