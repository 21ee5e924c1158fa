/*
 * Turns faces, each given as an array of corner points, into a solid with shared vertices, faces
 * and edges. The constructor merges equal points into d_verts and builds each Face as indices into
 * that array. It then records on each vertex the faces that use it, and derives edges from
 * consecutive corners of each face. Face and Edge are inner classes that read d_verts from the
 * enclosing solid, so that array must be filled before either is created.
 */
package eltabex.legacy_2006_2.melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

public class Solid3D {

    /**
     * Stores the smaller index first, so the two walking directions of an edge give the same key:
     * (5,2) and (2,5) both become 2,5. hashCode sums the indices, so it ignores order too.
     */
    private static class EdgeKey {

        private final int d_i1, d_i2;

        private EdgeKey(int i1, int i2) {
            if (i1 <= i2) {
                d_i1 = i1;
                d_i2 = i2;
            }
            else {
                d_i1 = i2;
                d_i2 = i1;
            }
        }

        public int hashCode() {
            return d_i1 + d_i2;
        }

        public boolean equals(Object obj) {
            assert(obj instanceof EdgeKey);
            EdgeKey other = (EdgeKey)obj;
            return (
                d_i1 == other.d_i1) &&
                (d_i2 == other.d_i2);
        }
    }

    public class Edge {

        private final int d_v1, d_v2;
        private final Vector3d d_dir;
        /**
         * face1 is the first face that walks this edge; face2 is set by a later face that shares
         * it and stays null if no other face does.
         */
        private Face d_face1, d_face2;

        private Edge(int v1, int v2) {
            this.d_v1 = v1;
            this.d_v2 = v2;
            d_dir = new Vector3d();
            // Unit direction from P1 to P2, fixed when the edge is built; P1 is the first corner
            // of the pair in the face that created the edge.
            d_dir.sub(getP2().getLocation(),
                getP1().getLocation());
            d_dir.normalize();
        }

        public final Vertex getP1() {
            return d_verts[d_v1];
        }

        public final Vertex getP2() {
            return d_verts[d_v2];
        }

        public final Vector3d getDirection() {
            return d_dir;
        }

        public final Face getFace1() {
            return d_face1;
        }

        public final Face getFace2() {
            return d_face2;
        }

    }

    public class Face {

        private final int[] d_ixes;
        private final Vector4d d_planeEq;

        private Face(int... ixes) {
            assert(
                ixes.length >= 3);
            this.d_ixes = ixes;
            // Takes the unit normal (v1 - v0) x (v2 - v0) with w = -normal·v0, so the winding of
            // the first three corners decides which side counts as positive.
            d_planeEq = Util.getPlane(
                getVert(0).getLocation(),
                getVert(1).getLocation(),
                getVert(2).getLocation());
        }

        public final Vertex getVert(int i) {
            return d_verts[d_ixes[i]];
        }

        public final Vertex[] getVerts() {
            Vertex[] retVal = new Vertex[
                d_ixes.length];
            for (int i = 0; i < d_ixes.length; i++) {
                retVal[i] = d_verts[d_ixes[i]];
            }
            return retVal;
        }

        public final Point3d[] getPoints() {
            Point3d[] retVal = new Point3d[
                d_ixes.length];
            for (int i = 0; i < d_ixes.length; i++) {
                retVal[i] = d_verts[d_ixes[i]].getLocation();
            }
            return retVal;
        }

        /**
         * Signed distance from the plane, because the normal is unit length: with normal (0,0,1)
         * and w = -2, a point at z = 3 gives 1.
         */
        public final double planeDot(Tuple3d pt) {
            return (d_planeEq.x * pt.x + d_planeEq.y * pt.y +
                d_planeEq.z * pt.z + d_planeEq.w);
        }

        public final Vector4d getPlaneEquation() {
            return d_planeEq;
        }

        /**
         * Returns a new vector on each call, whereas getPlaneEquation returns the stored one.
         */
        public final Vector3d getNormal() {
            return new Vector3d(d_planeEq.x,
                d_planeEq.y, d_planeEq.z);
        }

    }

    public class Vertex {

        private final Point3d d_loc;
        private final List<Face> d_faces;

        private Vertex(Point3d loc) {
            d_loc = loc;
            d_faces = new ArrayList<Face>(3);
        }

        public Point3d getLocation() { return d_loc; }

        public List<Face> getFaces() { return d_faces; }

    }

    private final Vertex[] d_verts;
    private final Edge[] d_edges;
    private final Face[] d_faces;

    public Solid3D(Point3d[]... faces) {
        this(Arrays.asList(faces));
    }

    public Solid3D(Collection<Point3d[]> faces) {
        // Points merge by value through Point3d.equals and hashCode, so faces that repeat a
        // corner's coordinates share one vertex; vertex numbering follows HashSet iteration order.
        Set<Point3d> pointSet = new HashSet<Point3d>();
        for (Point3d[] face : faces) {
            for (Point3d point : face) {
                pointSet.add(point);
            }
        }

        d_verts = new Vertex[pointSet.size()];
        Map<Point3d, Integer> pointInts = new HashMap<Point3d, Integer>();
        int ct = 0;
        for (Point3d point : pointSet) {
            pointInts.put(point, ct);
            d_verts[ct++] = new Vertex(point);
        }

        // Faces are built only after d_verts is filled, because each Face reads vertex locations
        // to compute its plane.
        d_faces = new Face[faces.size()];
        ct = 0;
        for (Point3d[] face : faces) {
            int[] ixes = new int[face.length];
            for (int i = 0; i < face.length; i++) {
                ixes[i] = pointInts.get(face[i]);
            }
            d_faces[ct++] = new Face(ixes);
        }

        // For each vertex this scans every face and adds it once, breaking at the first matching
        // index; the cost grows with the vertex count times the total face size.
        for (int v=0; v<d_verts.length; v++) {
            Vertex vert = d_verts[v];
            for (int f = 0; f<d_faces.length; f++) {
                Face face = d_faces[f];

                for (int i = 0; i < face.d_ixes.length; i++) {
                    if (face.d_ixes[i] == v) {
                        vert.d_faces.add(face);
                        break;
                    }
                }
            }
        }

        this.d_edges = makeEdges(d_faces, d_verts);
    }

    private Edge[] makeEdges(Face[] faces, Vertex[] verts) {
        Map<EdgeKey, Edge> vertVertEdgeMap = new HashMap<EdgeKey, Edge>(verts.length);

        for (int f = 0; f < faces.length; f++) {
            Face face = faces[f];

            // Pairs consecutive indices and wraps the last back to the first, so face [0,1,2]
            // gives edges 0-1, 1-2 and 2-0.
            for (int v = 0; v < face.d_ixes.length; v++) {
                int nextV = (v + 1) % face.d_ixes.length;
                int v1 = face.d_ixes[v];
                int v2 = face.d_ixes[nextV];
                EdgeKey k = new EdgeKey(v1, v2);
                Edge edge = vertVertEdgeMap.get(k);
                if (edge == null) {
                    edge = new Edge(v1, v2);
                    edge.d_face1 = face;
                    vertVertEdgeMap.put(k, edge);
                }
                else {
                    edge.d_face2 = face;
                }
            }
        }

        // Edge order follows HashMap iteration, not face order.
        Edge[] retVal = vertVertEdgeMap.values().toArray(new Edge[vertVertEdgeMap.size()]);
        return retVal;
    }

    public Face[] getFaces() { return d_faces; }

    public Vertex[] getVerts() { return d_verts; }

    public Edge[] getEdges() { return d_edges; }

}
