package melvotra.geometry;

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

/**
 * A solid is built once from polygons and then never changes shape; faces, edges and vertices
 * refer to each other by index into d_verts, so the three arrays must stay in step.
 */
public class Solid3D {
	private final Vertex[] d_verts;  // the distinct vertices
	private final Edge[] d_edges;    // the distinct edges
	private final Face[] d_faces;    // the faces

	/**
	 * Constructs a new 3D solid from a set of polygons (array of points) and
	 * then computes all the faces and vertexes
	 * 
	 * @param polygons
	 *            an array of polygons to use
	 * 
	 * @throws AssertionError
	 *             if a polygon has fewer than 3 points (with assertions
	 *             enabled)
	 */
	public Solid3D(Point3d[]... polygons) {
		this(Arrays.asList(polygons));
	}

	/**
	 * Constructs a new 3D solid from a set of polygons (arrays of points) and
	 * then computes all the faces and vertexes
	 * 
	 * @param polygons
	 *            the polygons to use
	 * 
	 * @throws AssertionError
	 *             if a polygon has fewer than 3 points (with assertions
	 *             enabled)
	 */
	public Solid3D(Collection<Point3d[]> polygons) {
		// Create a set of all the distinct points
		Set<Point3d> pointSet = new HashSet<Point3d>();
		// Points are merged by Point3d equality, so two polygons share a vertex only when their
		// corner coordinates are exactly equal; nearly equal points become separate vertices and
		// the faces will not share edges.
		for (Point3d[] poly : polygons) {
			for (Point3d p : poly) {
				pointSet.add(p);
			}
		}

		// Create an array of vertexes and assign them indexes
		this.d_verts = new Vertex[pointSet.size()];
		Map<Point3d, Integer> indexMap = new HashMap<Point3d, Integer>();
		int i = 0;
		// Vertex indexes follow HashSet iteration order, so they are not related to input order
		// and can differ between runs with different hashing.
		for (Point3d p : pointSet) {
			indexMap.put(p, i);
			this.d_verts[i++] = new Vertex(p);
		}

		// Create faces with the correct vertex indexes
		this.d_faces = new Face[polygons.size()];
		i = 0;
		for (Point3d[] poly : polygons) {
			int ixes[] = new int[poly.length];
			for (int v = 0; v < poly.length; ++v) {
				// Every polygon point is in indexMap because the same points filled pointSet
				// above; a null point would still be stored once and looked up here.
				ixes[v] = indexMap.get(poly[v]);
			}
			// Faces are created after every vertex exists, because the Face constructor reads
			// vertex locations through d_verts to build its plane.
			this.d_faces[i++] = new Face(ixes);
		}

		// Determine each vertex's faces
		for (int v = 0; v < this.d_verts.length; ++v) {
			Vertex vert = this.d_verts[v];
			for (int f = 0; f < this.d_faces.length; ++f) {
				Face face = this.d_faces[f];
				for (int vi = 0; vi < face.d_ixes.length; ++vi) {
					if (face.d_ixes[vi] == v) {
						vert.d_faces.add(face);
						break;
					}
				}
			}
		}

		// Determine the edges, and the faces associated with each edge
		Map<EdgeKey, Edge> edges = new HashMap<EdgeKey, Edge>(this.d_verts.length);
		for (int f = 0; f < this.d_faces.length; ++f) {
			Face f2 = this.d_faces[f];
			for (int v = 0; v < f2.d_ixes.length; ++v) {
				// The modulo wraps the last corner back to the first, so a face with n corners
				// gives exactly n edges, e.g. indexes {4,7,2} give 4-7, 7-2 and 2-4.
				int v2 = (v + 1) % f2.d_ixes.length;  // get next vertex, modulo
				int i0 = f2.d_ixes[v];
				int i1 = f2.d_ixes[v2];
				// EdgeKey sorts the pair, so the same edge walked in opposite directions by two
				// neighbouring faces maps to one Edge.
				EdgeKey edgeKey = new EdgeKey(i0, i1);
				Edge e = edges.get(edgeKey);
				if (e == null) {
					// First time this edge is seen
					e = this.new Edge(i0, i1);
					e.d_face1 = f2;
					edges.put(edgeKey, e);
				} else {
					// A third face on the same edge overwrites d_face2, so only two faces per edge
					// are kept. An edge used by one face keeps d_face2 null.
					e.d_face2 = f2;
				}
			}
		}
		// Edge order comes from HashMap iteration and has no meaning.
		this.d_edges = edges.values().toArray(new Edge[edges.size()]);
	}

	/**
	 * Gets an array of the faces (i.e. all the polygons) that make up this
	 * solid
	 * 
	 * @return the array of faces
	 */
	public Face[] getFaces() {
		// The internal arrays are returned without copying, so changing them changes this solid.
		return this.d_faces;
	}

	/**
	 * Gets an array of the vertexes that make up this solid
	 * 
	 * @return the array of vertexes
	 */
	public Vertex[] getVerts() {
		return this.d_verts;
	}

	/**
	 * Gets an array of the edges that make up this solid
	 * 
	 * @return the array of edges
	 */
	public Edge[] getEdges() {
		return this.d_edges;
	}

	/**
	 * An edge is a line segment between two vertexes. Eg. a square would have
	 * four vertexes and four edges
	 */
	public class Edge {
		private final int d_v1;        // endpoint 1
		private final int d_v2;        // endpoint 2
		private final Vector3d d_dir;
		private Face d_face1;          // first face on this edge
		private Face d_face2;          // second face on this edge

		/**
		 * Constructs a new edge from the endpoints
		 * 
		 * @param v1
		 *            edge v1
		 * @param v2
		 *            edge v2
		 */
		private Edge(int v1, int v2) {
			this.d_v1 = v1;
			this.d_v2 = v2;
			this.d_dir = new Vector3d();
			// Both endpoints must already be in d_verts, which holds because edges are built last.
			// If the endpoints coincide, normalize divides by zero and the direction is NaN.
			this.d_dir.sub(this.getP2().getLocation(), this.getP1().getLocation());
			this.d_dir.normalize();
		}

		/**
		 * Gets this edge's first endpoint.
		 * 
		 * @return the vertex
		 */
		public final Vertex getP1() {
			return Solid3D.this.d_verts[this.d_v1];
		}

		/**
		 * Gets this edge's second endpoint.
		 * 
		 * @return the vertex
		 */
		public final Vertex getP2() {
			return Solid3D.this.d_verts[this.d_v2];
		}

		/**
		 * Gets the direction of this edge
		 * 
		 * @return a normalized vector in the direction from P1 to P2
		 */
		public final Vector3d getDirection() {
			return this.d_dir;
		}

		/**
		 * Get this edge's first face
		 * 
		 * @return the first face found on this edge
		 */
		public final Face getFace1() {
			return this.d_face1;
		}

		/**
		 * Get this edge's second face (opposite the first face)
		 * 
		 * @return the second face found on this edge, or null if none
		 */
		public final Face getFace2() {
			return this.d_face2;
		}
	}

	/**
	 * Used as a key for mapping edges based on their vertex indexes
	 */
	private static class EdgeKey  {
		private final int d_i1;
		private final int d_i2;

		/**
		 * Constructs a new edge key. The indexes will be ordered (smaller index
		 * first) to avoid ambiguity.
		 * 
		 * @param idx1
		 *            this is the vertex index used to get the Vertex, not the
		 *            vertex itself
		 * @param idx2
		 *            this is the vertex index used to get the Vertex, not the
		 *            vertex itself
		 */
		private EdgeKey(int idx1, int idx2) {
			// Order so that the key is always the same
			if (idx1 <= idx2) {
				this.d_i1 = idx1;
				this.d_i2 = idx2;
			} else {
				this.d_i1 = idx2;
				this.d_i2 = idx1;
			}
		}

		/**
		 * Returns the hashcode for this object
		 * 
		 * @return the hashcode
		 */
		@Override
		public int hashCode() {
			// The hash is symmetric and collides for pairs with the same sum, e.g. (1,4) and
			// (2,3), but equals still tells them apart.
			return this.d_i1 + this.d_i2;
		}

		/**
		 * Compares this object against another EdgeKey for equality
		 * 
		 * @param obj
		 *            another EdgeKey to compare with
		 * 
		 * @return a boolean indicating if this EdgeKey is equal to the given
		 *         one
		 */
		@Override
		public boolean equals(Object obj) {
			// Any object that is not an EdgeKey throws ClassCastException here when assertions are
			// off.
			assert obj instanceof EdgeKey;
			EdgeKey other = (EdgeKey) obj;
			return this.d_i1 == other.d_i1 && this.d_i2 == other.d_i2;
		}
	}
	
	/**
	 * A Vertex is a point with a face going through it
	 */
	public class Vertex {
		private final Point3d d_loc;	 // location
		private final List<Face> d_faces; // faces "on" this vertex

		/**
		 * Constructs a new vertex and initializes the list of faces around it
		 * 
		 * @param p
		 *            the vertex location
		 */
		private Vertex(Point3d p) {
			this.d_loc = p;
			// Three is only a starting capacity; a vertex can lie on any number of faces.
			this.d_faces = new ArrayList<Face>(3);
		}

		/**
		 * Gets this vertex's location
		 * 
		 * @return the point this vertex was created with
		 */
		public Point3d getLocation() {
			return this.d_loc;
		}

		/**
		 * Gets the faces that this vertex is on
		 * 
		 * @return the list of faces
		 */
		public List<Face> getFaces() {
			return this.d_faces;
		}
	}

	/**
	 * A Face is a polygon
	 */
	public class Face {
		private final int[] d_ixes;	 // indexes of this face's vertexes
		private final Plane3d d_planeEq; // this face's plane, used to speed-up calculations based on it

		/**
		 * Constructs a new face defined by the given vertexes.
		 * 
		 * @param ixes
		 *            an array of vertex indexes (3 or more)
		 */
		private Face(int... ixes) {
			// With assertions off, a polygon with fewer than 3 points reaches Plane3d as it is.
			assert ixes.length >= 3;

			this.d_ixes = ixes;
			// Calculate the face's plane from its points
			Point3d[] poly = new Point3d[ixes.length];
			for (int i = 0; i < ixes.length; ++i) {
				// getVert works here because d_ixes is assigned just above and the outer d_verts
				// is already full.
				poly[i] = this.getVert(i).getLocation();
			}
			this.d_planeEq = new Plane3d(poly);
		}

		/**
		 * Gets the vertex at the given position around the perimeter of this
		 * face
		 * 
		 * @param index
		 *            the index to get, must be 0 <= index < length
		 * 
		 * @return the vertex
		 */
		public final Vertex getVert(int index) {
			return Solid3D.this.d_verts[this.d_ixes[index]];
		}

		/**
		 * Gets the array of vertexes around the perimiter of this face
		 * 
		 * @return a new array of the vertexes, modifying the array won't
		 *         affect the face, but modifying the vertexes will
		 */
		public final Vertex[] getVerts() {
			Vertex[] verts = new Vertex[this.d_ixes.length];
			for (int i = 0; i < this.d_ixes.length; ++i) {
				verts[i] = Solid3D.this.d_verts[this.d_ixes[i]];
			}
			return verts;
		}

		/**
		 * Gets the array of points around the perimiter of this face
		 * 
		 * @return array of points
		 */
		public final Point3d[] getPoints() {
			Point3d[] verts = new Point3d[this.d_ixes.length];
			for (int i = 0; i < this.d_ixes.length; ++i) {
				verts[i] = Solid3D.this.d_verts[this.d_ixes[i]].getLocation();
			}
			return verts;
		}

		/**
		 * Calculates the value that the plane equation would give if
		 * evaluated with the given point
		 * 
		 * A plane equation is a 4 element vector { A, B, C, D } such that a
		 * point { X, Y, Z } lies in the plane if A * X + B * Y + C * Z + D = 0.
		 * 
		 * The value returned tells us if the point is in front of, behind, or
		 * in the plane.
		 * 
		 * @param p
		 *            the point to dot the plane with
		 * 
		 * @return plane dotted with the point, if zero the point lies in the
		 *         plane, if >0 in front of the plane, <0 otherwise in back
		 */
		public final double planeDot(Tuple3d p) {
			// The sign is only as meaningful as the orientation Plane3d gives from the corner
			// order; reversing the polygon's winding flips front and back. Unless the plane is
			// normalised, the value is not a true distance.
			return this.d_planeEq.x * p.x + this.d_planeEq.y * p.y
				+ this.d_planeEq.z * p.z + this.d_planeEq.w;
		}

		/**
		 * Gets the planes equation for this face
		 * 
		 * A plane equation is a 4 element vector { A, B, C, D } such that a
		 * point { X, Y, Z } lies in the plane if A * X + B * Y + C * Z + D = 0.
		 * 
		 * @return this face's plane as calculated at the time of creation
		 */
		public final Plane3d getPlaneEquation() {
			return this.d_planeEq;
		}

		/**
		 * Gets the normal vector for this face
		 * 
		 * @return a new Vector3d made of the plane equation's A, B, C
		 */
		public final Vector3d getNormal() {
			return new Vector3d(this.d_planeEq.x, this.d_planeEq.y, this.d_planeEq.z);
		}
	}
}
