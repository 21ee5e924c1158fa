/*
 * Rebuilds obstructions from rasterized geometry, copying the settings of one source obstruction.
 * equals and hashCode group sources that share option bits, visibility, enabled state, connected
 * signal pin, texture origin, bulk density, evac setting and, unless merge names are ignored,
 * name. Geometry passes through unchanged, and each fragment gets per-primitive surfaces and
 * colors taken from FaceProps.
 */
package eltabex.domain.rasterization;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.theUtil;

public class ObstFragGenerator implements IFragGenerator<IObstruction>
{
    private final RasterizationOptions d_options;
    public final IObstruction src;
    
    public ObstFragGenerator(IObstruction src, RasterizationOptions opt)
    {
        this.src = src;
        d_options = opt;
    }
    
    @Override
    public int hashCode()
    {
        // Sums the parts equals compares, so equal generators hash alike; the connected pin enters
        // by identity, like the == test below.
        int salt = 0;
        
        salt += src.getSetOptions();    
        salt += theUtil.hashCode(src.isVisible());
        salt += theUtil.hashCode(src.isEnabled());
        salt += System.identityHashCode(getSignalSource(src));
        salt += src.getTextureOrigin().hashCode();
        salt += theUtil.hashCode(src.getBulkDensity());
        salt += src.getEvac().hashCode();
        
        if (!d_options.ignoreMergeNames)
            salt += src.getName().hashCode();
        return salt;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof ObstFragGenerator))
            return false;
        
        ObstFragGenerator o = (ObstFragGenerator)obj;
        if (!(src.getSetOptions() == o.src.getSetOptions() &&
              src.isVisible() == o.src.isVisible() &&
              src.isEnabled() == o.src.isEnabled() &&
              getSignalSource(src) == getSignalSource(o.src) &&
              src.getTextureOrigin().equals(o.src.getTextureOrigin()) &&
              theUtil.equal(src.getBulkDensity(), o.src.getBulkDensity()) &&
              src.getEvac().equals(o.src.getEvac())))
            return false;
        
        return (d_options.ignoreMergeNames) || (src.getName().equals(o.src.getName()));
    }
    
    @Override
    public IGeom transformGeom(IGeom g)
    {
        // Returning the same object lets the rasterization keep the original geometry pairs.
        return g;
    }
    
    public IObstruction getOriginatingObj()
    {
        return src;
    }
    
    public int getOptions()
    {
        return src.getSetOptions();
    }
    
    public TexOrigin getTextureOrigin()
    {
        return src.getTextureOrigin();
    }
    
    public IOutPin getSignalSource()
    {
        return getSignalSource(src);
    }
    
    private IOutPin getSignalSource(ISignalSink s)
    {
        Set<? extends IOutPin> conns = s.getInputPin().getConnections();
        // Uses the first connection the set's iterator yields, or null when there is none.
        return conns.isEmpty() ? null : conns.iterator().next(); 
    }
    
    public IObstruction generateFrag(IGeom g, FaceProps[] props)
    {
        Color[]   colors;
        Surface[] surfs;
        
        // One FaceProps supplies a single surface and color; otherwise each entry matches one
        // primitive, and surfaces and colors are each collapsed to one entry when uniform.
        if (props.length == 1)
        {
            colors = new Color[]   { props[0].color   };
            surfs  = new Surface[] { props[0].surface };
        }
        else
        {
            final int nPrims = g.getNumPrims(1);
            assert (props.length == nPrims);
            colors = new Color[nPrims];
            surfs  = new Surface[nPrims];
            FaceProps pi;
            
            for (int i = 0; i < nPrims; ++i)
            {
                pi = props[i];
                surfs[i]  = pi.surface;
                colors[i] = pi.color;
            }
            
            // Example: three faces sharing one surface but colored red, red, blue keep three
            // colors and one surface.
            if (GeomUtil.isUniform(surfs))
                surfs = new Surface[] { surfs[0] };
            if (GeomUtil.isUniform(colors))
                colors = new Color[] { colors[0] };
        }
        
        Obstruction o = new Obstruction(src.getName(), g, surfs);
        o.setColors(colors);
        o.setSelected(src.isSelected());
        o.setVisible(src.isVisible());
        // Turning the source's bits on and every other bit off makes the fragment's options equal
        // the source's exactly, whatever Obstruction starts with.
        o.setOptions(src.getSetOptions(), true);
        o.setOptions(~src.getSetOptions(), false);
        o.setTextureOrigin(src.getTextureOrigin());
        IOutPin signalSrc = getSignalSource();
        // Connected to the same first pin as the source, if any.
        if (signalSrc != null)
            o.getInputPin().connect(signalSrc);
        o.setBulkDensity(src.getBulkDensity());
        o.setEvac(src.getEvac()); 
        return o;
    }
    
    @Override
    public IPrimProps generateDisplayProps(FaceProps props)
    {
        // Display props carry both the color and the surface, while holes use color only.
        return new IPrimProps.Face(props.color, props.surface, true);
    }
}
