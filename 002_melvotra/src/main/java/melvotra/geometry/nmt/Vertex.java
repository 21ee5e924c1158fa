/*
 * Holds a point location plus links to the edges and face that use it, for a topology model. The
 * links are transient, so they travel through writeTopology and readTopology instead. Those two
 * methods must write and read the edge list and then the face in the same order.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

public class Vertex extends AModelObj {
	static final long serialVersionUID = 1L;

	public Point3d		   loc;
	public transient List<Edge> edges = new ArrayList<>(2);
	public transient Face face = null;
	
	public Vertex(Point3d loc) {
		this.loc  = loc;
	}
	
	public AABox getBounds() {
		return new AABox(loc);
	}
	
	public String toString() {
		return String.format("[Vertex] %s", loc.toString());
	}
	
	/**
	 * The clone gets an empty edge list sized like the source's and no face, so it starts out
	 * unlinked from the topology.
	 */
	public Object clone() {
		Vertex v = (Vertex)super.clone();
		v.edges = new ArrayList<>(edges.size());
		v.face  = null;
		return v;
	}
	
	public boolean isConnected() {
		return face != null || !edges.isEmpty();
	}

	public void addEdge(Edge edge) {
		if (!edges.contains(edge))
			edges.add(edge);
	}

	@Override
	public void writeTopology(ObjectOutputStream oos) throws IOException {
		oos.writeObject(edges);
		oos.writeObject(face);
	}

	@Override
	public void readTopology(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		edges = (List<Edge>)ois.readObject();
		face  = (Face)ois.readObject();
	}

}
