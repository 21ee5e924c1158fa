/*
 * Open chain of straight segments through verts, with at least two points. It counts as a shell
 * and never as an axis-aligned block, always reports a box hit, and yields its segments as a line
 * mesh over the vertex array itself. Picking reports vertices and edge crossings; projection keeps
 * the nearest point over all segments.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class PolyLine extends ACurve implements ICurve{
    private static final long serialVersionUID = 1;

    /**
     * Held as passed; getSegments hands this same array to the mesh.
     */
    public final Point3d[] verts;

    public PolyLine(Point3d ... verts){
        this.verts = verts;
        assert(verts.length > 1);
    }

    @Override
    public AABox getBoundingBox(AABox aabox){
        aabox.add( verts );
        return aabox;
    }

    @Override
    public IDOG getDOG(){
        return IDOG.FREE;
    }

    @Override
    public boolean isAxisAlignedBlock( Matrix4d ori ){
        return false;
    }

    @Override
    public boolean isShell(){
        return true;
    }

    @Override
    public ICurve optimize(HashPool<Point3d> points){
        boolean changed = false;
        Point3d[] newVerts = new Point3d[verts.length];
        for(int i=0;i<verts.length;i++){
            Point3d vi = verts[i];
            Point3d vi2 = points.getExisting( vi );
            // Reference test against the pooled instance; if none changed, this is returned.
            changed |= (vi != vi2);
            newVerts[i] = vi2;
        }
        if(!changed) return this;
        return new PolyLine( newVerts );
    }

    /**
     * The flag is ignored; the result matches transform(m04).
     */
    public IGeom transform(Matrix4d m04, boolean onlyAxisAlignedBlocks){
        return transform( m04 );
    }

    @Override
    public ICurve transform( Matrix4d m ){
        return new PolyLine( GeomUtil.xformVerts( verts, m) );
    }

    @Override
    public Mesh getSegments( double angErr ){
        // Two indices per segment: 3 vertices give [0,1,1,2].
        int[] inds = new int[(verts.length-1)*2];
        for(int i=0,j=0;j<verts.length-1;i+=2,j+=1){
            inds[i] = j;
            inds[i+1] = j+1;
        }
        return new Mesh( verts, inds, (byte) 1 );
    }

    @Override
    public boolean intersectsBox( IIsectFilter iif, Box3d query ){
        return true;
    }

    @Override
    public void pickPoints( IIsectCollector iic, IIsectFilter iif, Object id, Point3d rayP0, Point3d rayP1, Vector3d rayDir, ITest<AABox> query ) throws HaltException{
        // Every vertex is reported when vertices are accepted, with no test against the ray.
        if(iif.acceptGeomType( GeomType.VERTEX )){
            for(Point3d p : verts){
                iic.add( id, p, GeomType.VERTEX );
            }
        }
        if(iif.acceptGeomType( GeomType.EDGE ) == false) return;
        for(int i=0;i<verts.length-1;i++){
            Point3d p0 = verts[i], p1 = verts[i+1];
            // pts[1] is the parameter along the segment from p0 to p1, which linesegPoint turns
            // into the hit point.
            double[] pts = Inter3D.lineSegLineSegProximityT( rayP0, rayP1, p0, p1, 1e-06 );
            if(null == pts) continue;
            // a hit at the end of an inner segment is reported by the next segment's start
            if((pts[1] != 1.0) || (i >= verts.length-2)){
                // i >= verts.length-2 marks the last segment, which keeps a hit at its far end;
                // with 4 vertices that is segment 2.
                iic.add( id, Util3D.linesegPoint( p0, p1, pts[1] ), GeomType.EDGE );
            }
        }
    }

    @Override
    public Point3d project( Point3d p, double eps ){
        Point3d closest = null;
        double closestD = Double.MAX_VALUE;
        for(int i=0;i<verts.length-1;i++){
            Point3d pi = Inter3D.nearestPointOnLineSeg( verts[i], verts[i+1], p );
            double pid = p.distanceSquared( pi );
            // Strict less-than keeps the earlier segment on ties, so a nearest point at a shared
            // vertex comes from the lower segment.
            if(pid < closestD){
                closestD = pid;
                closest = pi;
            }
        }
        return closest;
    }
}
