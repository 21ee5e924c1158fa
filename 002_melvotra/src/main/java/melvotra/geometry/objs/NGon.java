/*
 * Polygon face given by one closed loop of 3D points in order, with the last point joined back to
 * the first. Boundary, box tests, picking and point classification go to PolyUtil with this object
 * as the polygon, through the single loop that getNumLoops and getNumPoints expose. optimize and
 * transform build new polygons and leave the points array as it is. triangulate flattens the loop
 * into its fitted plane, triangulates it in 2D, then maps the result back to 3D.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class NGon extends AFace implements IPolygon{
    static final long serialVersionUID = 1;

    /**
     * Vertex loop; the varargs constructor stores the caller's array itself, so later writes to
     * that array change this polygon.
     */
    public final Point3d[] points;

    public NGon(Collection<Point3d> points){
        this(points.toArray(new Point3d[points.size()]));
    }

    public NGon(Point3d ... points){
        assert(points.length >= 3);
        this.points = points;
    }

    @Override
    public NGon optimize(HashPool<Point3d> points){
        // Swaps each vertex for the pool's equal instance; the test is by reference, so a new NGon
        // is built only when at least one vertex was swapped, and otherwise this is returned.
        Point3d[] p = new Point3d[this.points.length];
        boolean needRebuild = false;
        for(int i=0;i<p.length;i++){
            p[i] = points.getExisting(this.points[i]);
            needRebuild |= p[i] != this.points[i];
        }
        return needRebuild?new NGon(p):this;
    }

    @Override
    public AABox getBoundingBox(AABox aabox){
        aabox.add(points);
        return aabox;
    }

    @Override
    public IDOG getDOG(){
        return IDOG.FREE;
    }

    @Override
    public NGon transform(Matrix4d m04){
        Point3d[] p = new Point3d[points.length];
        for(int i=0;i<p.length;i++){
            p[i] = Util3D.xform(m04, points[i]);
        }
        return new NGon(p);
    }

    @Override
    public void getBoundary( List<ICurve> aout ){
        PolyUtil.getBoundary(aout, this);
    }

    @Override
    public int getNumLoops(){
        return 1;
    }

    @Override
    public int getNumPoints( int loop ){
        return points.length;
    }

    @Override
    public Point3d getPoint( int loop, int point ){
        return points[point];
    }

    @Override
    public Vector3d getNormal(){
        // A polygon whose normal cannot be found within 1e-06 gets the zero vector rather than
        // null.
        Vector3d out = Util3D.simplePolygonNormal(Arrays.asList(points), 1e-06);
        return (null == out)?GeomConstants.VEC3D_ZERO:out;
    }

    @Override
    public Mesh triangulate( double angErr ){
        // Maps each projected 2D point back to the exact 3D point it came from, so output vertices
        // that match an input keep its coordinates instead of going through two transforms.
        Map<Point2d, Point3d> p2p = new HashMap<>();
        Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(points), 1e-06);
        // Returns null when no plane fits the points; the same happens below when even-odd
        // triangulation fails.
        if(null == plane) return null;
        Matrix4d w2l = Util.getWorldToLocalXform(plane);
        Matrix4d l2w = Util.getLocalToWorldXform(plane);
        Point2d[] pin = new Point2d[points.length];
        MeshBuilder meshb = new MeshBuilder(1e-06);
        for(int i=0;i<points.length;i++){
            Point2d p = Util3D.xform2d(w2l, points[i]);
            p2p.put(p, points[i]);
            pin[i] = p;
        }
        for(int i=0;i<points.length;i++){
            // Closes the loop: with 4 points the edges are 0-1, 1-2, 2-3 and 3-0.
            meshb.addEdge( pin[i], pin[(i+1)%points.length] );
        }
        melvotra.delaunay.Mesh m = meshb.build();
        if(!m.triangulateEvenOdd( 0, 0)) return null;
        Map<Point3d, Integer> out = new LinkedHashMap<>();
        TriangulatorInfo tii = m.getOutput();
        int[] map = new int[tii.points.length];
        for(int i=0;i<tii.points.length;i++){
            Point2d p = tii.points[i];
            Point3d p3 = p2p.get( p );
            // Points the triangulator added, or whose 2D form does not exactly equal a key, are
            // lifted back through the local-to-world transform at height 0.
            if(null == p3){
                p3 = Util3D.xform( l2w, new Point3d( p.x, p.y, 0 ));
            }
            Integer iii = out.get( p3 );
            // Equal 3D points share one index; the linked map gives out indices in first-seen
            // order, which is the order keySet returns below.
            if(null == iii){
                iii = out.size();
                out.put( p3, iii );
            }
            map[i] = iii;
        }
        for(int i=0;i<tii.triangles.length;i++){
            // Rewrites the triangulator's own index array in place, from its point order to the
            // deduplicated order.
            tii.triangles[i] = map[tii.triangles[i]];
        }
        return new Mesh(out.keySet().toArray(new Point3d[out.size()]), tii.triangles, (byte) 2);
    }

    @Override
    public boolean intersectsBox( IIsectFilter iif, Box3d query ){
        return PolyUtil.intersectsBox(this, iif, query);
    }

    @Override
    public void pickPoints( IIsectCollector iic, IIsectFilter iif, Object id, Point3d rayP0, Point3d rayP1, Vector3d rayDir, ITest<AABox> query ) throws HaltException{
        PolyUtil.pickPoints( this, iic, iif, id, rayP0, rayP1, rayDir, query );
    }

    @Override
    public PointClassify classify( Point3d p, double eps ){
        return PolyUtil.classify( this, p, eps );
    }
}
