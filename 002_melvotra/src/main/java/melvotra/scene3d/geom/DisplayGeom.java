/*
 * Bundles a geometry with its per-primitive properties and a texture-coordinate generator into one
 * immutable record for display. The constructors normalise their inputs: a single props object
 * becomes a UniformProps, and a list becomes a FlattenedProps. When no generator is given,
 * DEF_TEXCOORDGEN is used. The default generator writes the same (0,0) point for every coordinate
 * it emits.
 */
package melvotra.scene3d.geom;

import java.util.List;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.Mesh;

public class DisplayGeom
{
    public static final ITexCoordGenerator DEF_TEXCOORDGEN = new DefTexCoordGen();

    private static class DefTexCoordGen implements ITexCoordGenerator
    {
        @Override
        public void generate(int i, IPolygon polygon, IPrimProps props, List<Point2d> texuvs)
        {
            // One instance is shared by every added entry, so changing it changes them all.
            Point2d uv = new Point2d(0, 0);
            int numLoops = polygon.getNumLoops();
            
            // Emits one coordinate per point across all loops; a triangle with a square hole gives
            // 7.
            for (int loop = 0; loop < numLoops; ++loop)
            {
                int numPoints = polygon.getNumPoints(loop);
                for (int point = 0; point < numPoints; ++point)
                    texuvs.add(uv);
            }
        }

        @Override
        public void generate(int faceIndex, IFace face, IPrimProps props, Mesh parent, List<Point2d> texuvs)
        {
            Point2d uv = new Point2d(0, 0);
            
            // Counts the parent mesh's vertices, not the face's own points.
            for (int point = 0; point < parent.vertices.length; ++point)
                texuvs.add(uv);
        }
    }

    public final IGeom geom;
    public final IPropsSrc props;
    public final ITexCoordGenerator texuv;
    
    public DisplayGeom(IGeom geom, ITexCoordGenerator texuv, IPropsSrc props)
    {
        this.geom = geom;
        this.props = props;
        this.texuv = texuv;
    }
    
    public DisplayGeom(IGeom geom, IPropsSrc props)
    {
        this(geom, DEF_TEXCOORDGEN, props);
    }
    
    public DisplayGeom(IGeom geom, IPrimProps props)
    {
        this(geom, new UniformProps(props));
    }
    
    public DisplayGeom(IGeom geom, ITexCoordGenerator texuv, IPrimProps props)
    {
        this(geom, texuv, new UniformProps(props));
    }
    
    public DisplayGeom(IGeom geom, IPrimProps... props)
    {
        this(geom, new FlattenedProps(props));
    }
    
    public DisplayGeom(IGeom geom, ITexCoordGenerator texuv, IPrimProps... props)
    {
        this(geom, texuv, new FlattenedProps(props));
    }
    
    /**
     * An empty geometry with no properties at all.
     */
    public static final DisplayGeom EMPTY = new DisplayGeom(EmptyGeom.INSTANCE, new FlattenedProps());
}
