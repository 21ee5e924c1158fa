/*
 * Maps each original vertex, edge and face to its copy by identity, so the clone(CloneMap) methods
 * can rewire references to copies. Each original must be put before any copy that refers to it is
 * cloned.
 */
package melvotra.geometry.nmt;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Cloner utility.
 */
public class CloneMap {
	private static <T> T get(Map<T, T> map, T n) {
		// With assertions disabled, a missing key returns null instead of failing.
		T n1 = map.get(n);
		assert n1 != null;
		return n1;
	}

	// --- Instance
	private final Map<Vertex, Vertex>	d_vertMap	= new IdentityHashMap<Vertex, Vertex>();
	private final Map<Edge, Edge>			d_edgeMap	= new IdentityHashMap<Edge, Edge>();
	private final Map<Face, Face>			d_faceMap	= new IdentityHashMap<Face, Face>();

	public Map<Vertex, Vertex> getVertMap() {
		return d_vertMap;
	}

	public Map<Edge, Edge> getEdgeMap() {
		return d_edgeMap;
	}

	public Map<Face, Face> getFaceMap() {
		return d_faceMap;
	}

	public Vertex get(Vertex n) {
		return get(d_vertMap, n);
	}

	public Edge get(Edge n) {
		return get(d_edgeMap, n);
	}

	public Face get(Face n) {
		return get(d_faceMap, n);
	}

	public void put(Vertex a, Vertex b) {
		d_vertMap.put(a, b);
	}

	public void put(Edge a, Edge b) {
		d_edgeMap.put(a, b);
	}

	public void put(Face a, Face b) {
		d_faceMap.put(a, b);
	}
}
