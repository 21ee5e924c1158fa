/*
 * Unbounded plane treated as a face: it has no boundary and an empty mesh, reports a hit for every
 * box query, and classifies every point as inside. Its bounding box collapses to a flat slab only
 * when the plane lies across one coordinate axis. Picking intersects the ray segment with the
 * plane itself.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;
import melvotra.util.theUtil;

public class PlanarSurface extends AFace{
    private static final long serialVersionUID = 1L;
    public final Plane3d plane;

    public PlanarSurface(Plane3d plane){
        this.plane = plane;
    }

    /**
     * Box unbounded on all three axes, returned for planes that are not perpendicular to a
     * coordinate axis.
     */
    private static final AABox s_infBox = new AABox( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    @Override
    public AABox getBoundingBox(AABox aabox){
        // Normal has only a z part, so the box is flat at z = -plane.z*plane.w; for z = 1 and w =
        // -2 that is z = 2. The next two checks do the same for y and x.
        if(theUtil.eq0( plane.x, 1e-09 ) && theUtil.eq0( plane.y, 1e-09 )){
            return new AABox( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, -plane.z*plane.w, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, -plane.z*plane.w);
        }
        if(theUtil.eq0( plane.x, 1e-09 ) && theUtil.eq0( plane.z, 1e-09 )){
            return new AABox( Double.NEGATIVE_INFINITY, -plane.y*plane.w, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, -plane.y*plane.w, Double.POSITIVE_INFINITY);
        }
        if(theUtil.eq0( plane.y, 1e-09 ) && theUtil.eq0( plane.z, 1e-09 )){
            return new AABox( -plane.x*plane.w, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, -plane.x*plane.w, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
        }
        return s_infBox;
    }

    @Override
    public void getBoundary( List<ICurve> aout ){
    }

    @Override
    public IDOG getDOG(){
        return IDOG.FREE;
    }

    @Override
    public IFace optimize(HashPool<Point3d> points){
        return this;
    }

    @Override
    public IFace transform(Matrix4d m04){
        // The plane's own transformBy produces the moved plane, the only state this face holds.
        return new PlanarSurface(plane.transformBy(m04));
    }

    @Override
    public Mesh triangulate( double angErr ){
        return new Mesh(new Point3d[0], new int[0], (byte) 2);
    }

    @Override
    public boolean intersectsBox( IIsectFilter iif, Box3d query ){
        return true;
    }

    @Override
    public void pickPoints( IIsectCollector iic, IIsectFilter iif, Object id, Point3d rayP0, Point3d rayP1, Vector3d rayDir, ITest<AABox> test ) throws HaltException{
        if(iif.acceptGeomType( GeomType.FACE )){
            // Only a crossing found on the segment from rayP0 to rayP1, to 1e-06, is reported.
            Point3d p = Inter3D.lineSegPlaneIntersection( rayP0, rayP1, plane, 1e-06);
            if(null != p){
                iic.add( id, p, GeomType.FACE );
            }
        }
    }

    @Override
    public PointClassify classify( Point3d p, double eps ){
        return PointClassify.INSIDE;
    }
}
