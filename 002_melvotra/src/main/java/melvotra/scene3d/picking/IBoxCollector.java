/*
 * Receives each object a box search finds; it may throw HaltException.
 */
package melvotra.scene3d.picking;

import melvotra.geometry.search.HaltException;

public interface IBoxCollector {
	public void add(final Object obj) throws HaltException;
}
