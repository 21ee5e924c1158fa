package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

/**
 * Coloured points and lines built up between resetData and finalizeData.
 */
public class GenericActor extends Object3D
{
    static final long serialVersionUID = 1L;

    private final List<Point3d> d_points = new ArrayList<Point3d>();
    /**
     * Parallel to d_points: colour i belongs to point i.
     */
    private final List<Color> d_pointColors = new ArrayList<Color>();
    /**
     * Two entries per line, so this list is always twice the size of d_lineColors. addLine and
     * resetData keep that true.
     */
    private final List<Point3d> d_lines = new ArrayList<Point3d>();
    private final List<Color> d_lineColors = new ArrayList<Color>();
    private int d_pointSize = 1;
    private int d_lineWidth = 1;
    private boolean d_visible = true;

    public GenericActor()
    {
        nativeConstructed(GenericActor.class);
    }

    public Class resolveNativeClass()
    {
        return GenericActor.class;
    }

    public void resetData()
    {
        // Does not mark the actor dirty. Nothing new is sent until finalizeData.
        d_points.clear();
        d_pointColors.clear();
        d_lines.clear();
        d_lineColors.clear();
    }

    public void addPoint(Point3d p, Color c)
    {
        // Points are kept by reference, so later changes to a Point3d change what is sent and the
        // bounds.
        d_points.add(p);
        d_pointColors.add(c);
    }

    public void addLine(Point3d p0, Point3d p1, Color c)
    {
        d_lines.add(p0);
        d_lines.add(p1);
        d_lineColors.add(c);
    }

    /**
     * Sends the points and lines added since resetData.
     */
    public void finalizeData()
    {
        markNativeDirty();
    }

    public void setPointSize(int size)
    {
        d_pointSize = size;
        markNativeDirty();
    }

    public void setLineWidth(int width)
    {
        d_lineWidth = width;
        markNativeDirty();
    }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        markNativeDirty();
    }

    public boolean isVisible()
    {
        return d_visible;
    }

    protected void addBounds(AABox into)
    {
        // Points and line ends both count, even while the actor is invisible.
        into.add(d_points);
        into.add(d_lines);
    }

    public void writeNativeData(INativeStream os)
    {
        // Fixed order: visibility, point size and line width, then the point block and the line
        // block, each preceded by its count.
        os.writeBoolean(d_visible);
        os.writeInts(d_pointSize, d_lineWidth);
        os.writeInt(d_points.size());
        for (int i = 0; i < d_points.size(); ++i) {
            Point3d p = d_points.get(i);
            os.writeDoubles(p.x, p.y, p.z);
            nb3dUtil.writeFloats(os, d_pointColors.get(i));
        }
        // One colour per line, so the line count is taken from the colours. Ends are at 2i and
        // 2i+1.
        os.writeInt(d_lineColors.size());
        for (int i = 0; i < d_lineColors.size(); ++i) {
            Point3d p0 = d_lines.get(2 * i), p1 = d_lines.get(2 * i + 1);
            os.writeDoubles(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z);
            nb3dUtil.writeFloats(os, d_lineColors.get(i));
        }
    }
}
