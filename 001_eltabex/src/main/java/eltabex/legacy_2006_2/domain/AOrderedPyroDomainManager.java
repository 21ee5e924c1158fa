/*
 * Adds position lookup and single-object insertion at an index to the domain manager, both built
 * on iteration order and the inherited bulk insert task.
 */
package eltabex.legacy_2006_2.domain;

import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public abstract class AOrderedPyroDomainManager<K, V extends IPyroObject> extends
		APyroDomainManager<K, V> implements IOrderedPyroManager<K, V> {
	public int indexOf(V obj) {
		int i = 0;
		for (IPyroObject o : this) {
			// Objects are compared by identity, not equals, so an equal but distinct object yields
			// -1.
			if (obj == o) {
				return i;
			}
			++i;
		}
		return -1;
	}

	public Task taskAdd(V obj, int index) {
		return taskAddAll(new VectorFromArray<V>(obj), index);
	}
}
