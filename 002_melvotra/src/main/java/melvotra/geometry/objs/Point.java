/*
 * Single 3D location as a primitive. Equality and hashing follow the location's coordinates, so
 * two points at the same place are equal; box tests and picking apply only when the filter accepts
 * vertices.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class Point extends APrimitive implements IPrimitive{
    private static final long serialVersionUID = 1L;

    public final Point3d loc;

    public Point(Point3d loc){
        this.loc = loc;
    }

    @Override
    public Point optimize(HashPool<Point3d> points){
        Point3d p = points.getExisting( loc );
        // Reference test: a new Point is made only when the pool gives a different instance for an
        // equal location.
        return (p != loc)?new Point(p):this;
    }

    @Override
    public int hashCode(){
        // Adds a fixed offset to the location's hash, which keeps it consistent with equals
        // comparing locations by value.
        return 0xFE3F + loc.hashCode();
    }

    @Override
    public boolean equals( Object o ){
        return (o == this) ||
                ((o instanceof Point) && ((Point)o).loc.equals(loc));
    }

    @Override
    public AABox getBoundingBox(AABox aabox){
        aabox.add( loc );
        return aabox;
    }

    @Override
    public IDOG getDOG(){
        return IDOG.FREE;
    }

    @Override
    public Point transform(Matrix4d m){
        return new Point(Util3D.xform(m, loc));
    }

    @Override
    protected int getPrimType(){
        return 4;
    }

    @Override
    public boolean intersectsBox( IIsectFilter iif, Box3d query ){
        if(iif.acceptGeomType( GeomType.VERTEX )){
            if(query.contains( loc )){
                return true;
            }
        }
        return false;
    }

    @Override
    public void pickPoints( IIsectCollector iic, IIsectFilter iif, Object id, Point3d rayP0, Point3d rayP1, Vector3d rayDir, ITest<AABox> query ) throws HaltException{
        if(iif.acceptGeomType( GeomType.VERTEX )){
            // The location is reported as a vertex hit without testing it against the ray, and the
            // query test is not consulted here.
            iic.add( id, loc, GeomType.VERTEX );
        }
    }
}
