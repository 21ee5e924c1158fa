/*
 * Rebuilds hole objects from rasterized geometry, copying the settings of one source hole. equals
 * and hashCode decide which holes count as alike: same visibility, enabled state, connected signal
 * pin, evac setting and, unless merge names are ignored, name. transformGeom grows each piece
 * slightly before fragments are made, and generateDisplayProps gives holes a partly transparent
 * color.
 */
package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.GeomUtil;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IHole;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.theUtil;

public class HoleFragGenerator implements IFragGenerator<IHole>
{
    private final RasterizationOptions d_options;
    public final IHole src;
    
    public HoleFragGenerator(IHole src, RasterizationOptions opt)
    {
        d_options = opt;
        this.src = src;
    }
    
    @Override
    public int hashCode()
    {
        // Sums a hash for each part equals compares, so equal generators hash alike; the connected
        // pin counts by identity, like the == test in equals.
        int salt = 0;
        
        salt += theUtil.hashCode(src.isVisible());
        salt += theUtil.hashCode(src.isEnabled());
        salt += System.identityHashCode(getSignalSource(src));
        salt += src.getEvac().hashCode();
        
        if (!d_options.ignoreMergeNames)
            salt += src.getName().hashCode();
        return salt;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof HoleFragGenerator))
            return false;
        HoleFragGenerator frg = (HoleFragGenerator)obj;
        
        if (!(src.isVisible() == frg.src.isVisible() &&
              src.isEnabled() == frg.src.isEnabled() &&
              getSignalSource(src) == getSignalSource(frg.src) &&
              src.getEvac().equals(frg.src.getEvac())))
            return false;
        // Whether names must match is read from this generator's options.
        return ((d_options.ignoreMergeNames) || (src.getName().equals(frg.src.getName())));
    }
    
    @Override
    public IGeom transformGeom(IGeom g)
    {
        // Grow the hole slightly on every side.
        final double epsilon = 5e-6;
        // Axis-aligned boxes are widened directly: a box spanning 1.0 to 2.0 on x becomes 0.999995
        // to 2.000005.
        if (g instanceof AABoxGeom)
        {
            AABoxGeom box = (AABoxGeom)g;
            final Point3d mng = new Point3d(box.min.x - epsilon, box.min.y - epsilon, box.min.z - epsilon);
            final Point3d mxg = new Point3d(box.max.x + epsilon, box.max.y + epsilon, box.max.z + epsilon);
            
            return new AABoxGeom(mng, mxg, box.swizzle);
        }
        else
        {
            // Other shapes are scaled about their bounding-box centre so each side moves out by
            // epsilon; for a width of 2.0 the x factor is 2.00001 / 2 = 1.000005.
            AABox b = g.getBoundingBox(new AABox());
            Point3d c = b.getCenter();
            
            final double x_scale = (b.getWidth()  + 2 * epsilon) / b.getWidth();
            final double y_scale = (b.getDepth()  + 2 * epsilon) / b.getDepth();
            final double z_scale = (b.getHeight() + 2 * epsilon) / b.getHeight();

            // The product moves the centre to the origin, scales, then moves it back, so the
            // centre stays fixed.
            Matrix4d tr = Util.translateMat(c.x, c.y, c.z);
            tr.mul(Util.scaleMat(x_scale, y_scale, z_scale));
            tr.mul(Util.translateMat(-c.x, -c.y, -c.z));
            return g.transform(tr, IGeom.XformOp.RETAINED);
        }
    }
    
    @Override
    public IPrimProps generateDisplayProps(FaceProps props)
    {
        Color color = props.color;
        // No tex coordinates, hole just has uniform color.
        final Color realColor;
        // A null color uses the hole default; any other keeps its RGB but gets alpha 0x66, leaving
        // the face partly transparent.
        if (color == null)
            realColor = Hole.DEF_COLOR;
        else
        {
            realColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0x66);
        }
        return new IPrimProps.Face(realColor, null, true);
    }
    
    public IOutPin getSignalSource()
    {
        return getSignalSource(src);
    }
    
    private IOutPin getSignalSource(ISignalSink s)
    {
        Set<? extends IOutPin> conns = s.getInputPin().getConnections();
        // With several connections, the first one the set's iterator yields is used; none gives
        // null.
        return conns.isEmpty() ? null : conns.iterator().next(); 
    }
    
    public IHole generateFrag(IGeom g, FaceProps[] props)
    {
        Hole h = new Hole(src.getName(), g);
        
        Color[] colors;
        // One FaceProps gives one color; otherwise one color per primitive, collapsed to a single
        // entry when GeomUtil.isUniform says they all match.
        if (props.length == 1)
            colors = new Color[] { props[0].color };
        else
        {
            final int nPrims = g.getNumPrims(1);
            colors = new Color[nPrims];
            for (int i = 0; i < nPrims; ++i)
                colors[i] = props[i].color;
            
            if (GeomUtil.isUniform(colors))
                colors = new Color[] { colors[0] };
        }
        
        h.setColors(colors);
        h.setSelected(src.isSelected());
        h.setVisible(src.isVisible());
        
        // The fragment's input is connected to the source hole's first connected pin, if any.
        IOutPin sigSrc = getSignalSource();
        if (sigSrc != null)
            h.getInputPin().connect(sigSrc);
        h.setEvac(src.getEvac()); 
        
        return h;    
    }
}
