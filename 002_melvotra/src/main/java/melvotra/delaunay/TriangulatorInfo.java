package melvotra.delaunay;

import javax.vecmath.Point2d;

/**
 * Output of a {@link Mesh} triangulation. Triangle i has the corners points[triangles[3i]],
 * points[triangles[3i+1]] and points[triangles[3i+2]], counter-clockwise. adjTris[3i+k] is the
 * triangle across the edge that starts at corner k, or -1 where there is none; it is null when
 * the output was asked for without adjacency.
 */
public class TriangulatorInfo {
    /**
     * Input points in their given order, then points added by refinement.
     */
    public Point2d[] points;
    public int[] triangles;
    /**
     * Only filled when bit 1 of the flags was set.
     */
    public int[] adjTris;
}
