/*
 * Appends texture coordinates for one polygon or one mesh face to a caller-supplied list, given
 * the primitive's index and props.
 */
package melvotra.scene3d.geom;

import java.util.List;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.Mesh;

public interface ITexCoordGenerator
{
    public void generate(int i, IPolygon polygon, IPrimProps props, List<Point2d> texuvs);
    public void generate(int i, IFace face, IPrimProps props, Mesh parent, List<Point2d> texuvs);
}
