/*
 * An ordered cycle of edge uses bounding a face, or a single vertex standing in for the edges. It
 * reverses winding, lists curves and vertices, deep-clones through a CloneMap, and registers or
 * unregisters its owning face on each edge or on the vertex. isOpen reports whether any edge
 * appears fewer than twice in the loop.
 */
package melvotra.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melvotra.geometry.IParametric3D;
import melvotra.util.LinkedIdentityHashSet;

public class FaceLoop implements Serializable {
    static final long serialVersionUID = 1L;

    public final ArrayList<EdgeUse> edges;

    /**
     * loops with a vertex are a single vertex loop. Edges should be empty.
     */
    public Vertex vert = null;

    public FaceLoop() {
        edges = new ArrayList<EdgeUse>();
    }

    public void flipOrient() {
        // Order is reversed and each use flipped: a, b, c forward becomes reversed c, b, a. The
        // final list is refilled in place.
        ArrayList<EdgeUse> tmpEdges;
        tmpEdges = new ArrayList<EdgeUse>(edges.size());
        for (int i = edges.size() - 1; i >= 0; i--) {
            EdgeUse eu = edges.get(i);
            tmpEdges.add(new EdgeUse(eu.edge, !eu.orient));
        }
        edges.clear();
        edges.addAll(tmpEdges);
    }

    public List<IParametric3D> getCurves() {
        List<IParametric3D> ret = new ArrayList<IParametric3D>(edges.size());
        for (EdgeUse eu : edges) {
            ret.add(eu.curve());
        }
        return ret;
    }

    public Collection<Vertex> getVerts() {
        if (vert != null) {
            return Arrays.asList(vert);
        } else {
            Set<Vertex> vs = new LinkedIdentityHashSet<Vertex>();
            for (EdgeUse eu : edges) {
                // Uses the edge's own endpoints regardless of orientation; the set keeps
                // first-seen order and holds each vertex once by identity.
                vs.add(eu.edge.v1);
                vs.add(eu.edge.v2);
            }
            return vs;
        }
    }

    public boolean isValid() {
        return true;
    }

    public FaceLoop clone(CloneMap cm) {
        FaceLoop n = new FaceLoop();
        if (vert != null) {
            n.vert = cm.get(vert);
        }
        for (EdgeUse eu : edges) {
            n.edges.add(eu.clone(cm));
        }
        return n;
    }

    public void addFace(Face f) {
        if (vert != null) {
            // A single-vertex loop records the face on the vertex itself instead of on edges.
            vert.face = f;
        } else {
            for (EdgeUse eu : edges) {
                eu.edge.addFace(f);
            }
        }
    }

    public void removeFace(Face f) {
        if (vert != null) {
            vert.face = null;
        } else {
            for (EdgeUse eu : edges) {
                eu.edge.faces.remove(f);
            }
        }
    }

    public boolean isOpen() {
        // A single-vertex loop never counts as open.
        if (vert != null) {
            return false;
        }
        Map<Edge, Integer> counts = new IdentityHashMap<Edge, Integer>();
        for (EdgeUse eu : edges) {
            Integer cur = counts.get(eu.edge);
            if (cur == null) {
                counts.put(eu.edge, 1);
            } else {
                counts.put(eu.edge, cur + 1);
            }
        }

        for (Integer cur : counts.values()) {
            // Any edge used once makes the loop open. Example: a, b, a gives b a count of 1, so
            // the result is true.
            if (cur < 2) {
                return true;
            }
        }
        return false;
    }
}
