package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.INativeStream;

/**
 * The sketch grid: lines and points every spacing units, drawn across the view.
 */
public class GridSnapperDisp extends Object3D implements IRenderable
{
    static final long serialVersionUID = 1L;

    /**
     * Spacing is sent as given; nothing here checks it for zero or a negative value.
     */
    private double d_spacing;
    private Color d_lineColor = Color.GRAY;
    private Color d_pointColor = Color.GRAY;
    private boolean d_linesVisible = true;
    private boolean d_pointsVisible = true;

    public GridSnapperDisp(double spacing)
    {
        d_spacing = spacing;
        nativeConstructed(GridSnapperDisp.class);
    }

    public Class resolveNativeClass()
    {
        return GridSnapperDisp.class;
    }

    public double getSpacing()
    {
        return d_spacing;
    }

    public void setSpacing(double spacing)
    {
        d_spacing = spacing;
        markNativeDirty();
    }

    public void setLineColor(Color c)
    {
        d_lineColor = c;
        markNativeDirty();
    }

    public void setPointColor(Color c)
    {
        d_pointColor = c;
        markNativeDirty();
    }

    public void setLinesVisible(boolean visible)
    {
        d_linesVisible = visible;
        markNativeDirty();
    }

    public void setPointsVisible(boolean visible)
    {
        d_pointsVisible = visible;
        markNativeDirty();
    }

    /**
     * Order: spacing, line and point visibility, line colour, then point colour. The native reader
     * expects exactly this sequence.
     */
    public void writeNativeData(INativeStream os)
    {
        os.writeDoubles(d_spacing);
        os.writeBooleans(d_linesVisible, d_pointsVisible);
        nb3dUtil.writeFloats(os, d_lineColor);
        nb3dUtil.writeFloats(os, d_pointColor);
    }
}
