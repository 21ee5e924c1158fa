/*
 * Curve made of a sequence of child curves, with each query passed to the children in array order.
 * Bounding boxes all grow the same box passed in, segment meshes are merged into one, and a box
 * test succeeds on the first child that hits. Projection keeps whichever child projection lies
 * nearest the query point.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class PolyCurve extends ACurve implements ICurve{
    private static final long serialVersionUID = 1L;

    /**
     * Array is stored as passed, not copied.
     */
    public final ICurve[] curves;

    public PolyCurve(ICurve[] curves){
        this.curves = curves;
    }

    @Override
    public AABox getBoundingBox(AABox aabox){
        for(ICurve ic : curves){
            ic.getBoundingBox( aabox );
        }
        return aabox;
    }

    @Override
    public ICurve optimize(HashPool<Point3d> points){
        ICurve[] cc = new ICurve[curves.length];
        boolean changed = false;
        for(int i=0;i<curves.length;i++){
            ICurve curve = curves[i];
            ICurve newCurve = curve.optimize( points );
            // Reference comparison: if every child returns itself, this same PolyCurve is
            // returned; once one differs, a new PolyCurve holds all the results, changed or not.
            changed = changed || (curve != newCurve);
            cc[i] = newCurve;
        }
        return changed?new PolyCurve( cc ):this;
    }

    @Override
    public IDOG getDOG(){
        return IDOG.FREE;
    }

    @Override
    public PolyCurve transform( Matrix4d m ){
        ICurve[] cc = new ICurve[curves.length];
        for(int i=0;i<curves.length;i++){
            cc[i] = curves[i].transform( m );
        }
        return new PolyCurve( cc );
    }

    @Override
    public Mesh getSegments( double angErr ){
        Mesh[] meshes = new Mesh[curves.length];
        for(int i=0;i<curves.length;i++){
            meshes[i] = curves[i].getSegments( angErr );
        }
        // One mesh per child, in array order, built with the same angErr, goes to Mesh.merge.
        return Mesh.merge( meshes );
    }

    @Override
    public boolean intersectsBox( IIsectFilter iif, Box3d query ){
        for(ICurve ic : curves){
            if(ic.intersectsBox( iif, query )){
                return true;
            }
        }
        return false;
    }

    @Override
    public void pickPoints( IIsectCollector iic, IIsectFilter iif, Object id, Point3d rayP0, Point3d rayP1, Vector3d rayDir, ITest<AABox> query ) throws HaltException{
        for(ICurve ic : curves){
            // A HaltException from any child stops the loop, so later children add nothing.
            ic.pickPoints( iic, iif, id, rayP0, rayP1, rayDir, query );
        }
    }

    @Override
    public Point3d project( Point3d p, double eps ){
        Point3d closest = null;
        double closestD = Double.MAX_VALUE;
        for(ICurve ic : curves){
            Point3d pi = ic.project( p, eps );
            double pid = p.distanceSquared( pi );
            // Strict less-than keeps the first child on ties; with no children the result is null.
            if(pid < closestD){
                closestD = pid;
                closest = pi;
            }
        }
        return closest;
    }
}
