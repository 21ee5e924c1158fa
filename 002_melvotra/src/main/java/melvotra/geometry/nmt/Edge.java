/*
 * A topological edge between two vertices along a parametric curve that keeps the list of faces
 * using it. The face list is transient, so it is streamed by writeTopology/readTopology or rebuilt
 * when faces register through their loops. Vertex links are made and removed by buildConnections
 * and clearConnections.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.geometry.AABox;
import melvotra.geometry.IParametric3D;

public class Edge extends AModelObj {
    static final long serialVersionUID = 1L;

    public Vertex v1, v2;

    public IParametric3D curve;

    /**
     * Excluded from default serialization; writeTopology and readTopology must be called in
     * matching order to carry it.
     */
    public transient List<Face> faces;

    public Edge(Vertex v1, Vertex v2, IParametric3D curve) {
        super();

        this.v1 = v1;
        this.v2 = v2;
        this.curve = curve;

        this.faces = new ArrayList<Face>(3);
    }

    @Override
    public AABox getBounds() {
        // Built from the two endpoint locations only; the curve is not sampled.
        AABox b = new AABox();
        b.add(v1.loc, v2.loc);

        return b;
    }

    @Override
    public String toString() {
        return String.format("[Edge] %s -> %s", v1.loc.toString(), v2.loc
                .toString());
    }

    public Edge clone(CloneMap cm) {
        // The copy shares the curve object, and its face list starts empty until cloned faces
        // register themselves through their loops.
        Edge n = (Edge) this.clone();

        n.v1 = cm.get(v1);
        n.v2 = cm.get(v2);
        n.faces = new ArrayList<Face>(faces.size());

        return n;
    }

    public boolean isConnected() {
        // Connected means at least one face currently uses this edge.
        return faces.isEmpty() == false;
    }

    public void clearConnections() {
        v1.edges.remove(this);
        v2.edges.remove(this);
    }

    public void buildConnections() {
        v1.addEdge(this);
        v2.addEdge(this);
    }

    public void addFace(Face face) {
        // Repeated registration of the same face is ignored, using a linear contains check.
        if (faces.contains(face) == false) {
            faces.add(face);
        }
    }

    public void addAllFaces(Collection<Face> c) {
        for (Face f : c) {
            if (faces.contains(f) == false) {
                faces.add(f);
            }
        }
    }

    public void writeTopology(ObjectOutputStream oos) throws IOException {
        oos.writeObject(faces);
    }

    public void readTopology(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        faces = (List<Face>) ois.readObject();
    }
}
