/*
 * Turns rasterized geometry pieces back into FDS objects through a fragment generator, either as
 * one object per piece or as one object spanning all pieces. The constructor first lets the
 * generator adjust each piece's geometry. getFrags then picks either the segment list, wrapped in
 * a composite when there are several, or a single object whose per-primitive face properties are
 * flattened in piece order.
 */
package eltabex.domain.rasterization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.util.Pair;

/** 
 * Rasterized geometry together with the fragment generator of its source objects, so that
 * fragments can be rebuilt as the same kind of object the geometry came from.
 */
public class FDSObjectRasterization
{
    public final IFragGenerator fragGen;
    public final List<FDSObject> sources;
    /**
     * Each geometry is paired with either one FaceProps for all its primitives or one per
     * primitive.
     */
    public final Pair<IGeom, FaceProps[]>[] geoms;
    
    @SuppressWarnings("unchecked")
    public FDSObjectRasterization(IFragGenerator fragGen, List<FDSObject> sources, Pair<IGeom, FaceProps[]>[] geoms)
    {
        this.fragGen = fragGen;
        this.sources = sources;
        
        this.geoms = new Pair[geoms.length];
        for (int i = 0; i < geoms.length; ++i)
        {
            IGeom gi = fragGen.transformGeom(geoms[i].v1); // e.g., scale for Holes, IDENT for Obsts
            // The original pair is reused when the generator hands back the very same geometry
            // object, as ObstFragGenerator's pass-through does.
            this.geoms[i] = (gi == geoms[i].v1) ? geoms[i] :
                            new Pair<IGeom, FaceProps[]>(gi, geoms[i].v2);
        }
    }
    
    public FDSObject getFrags(boolean asComposite)
    {
        if (!asComposite)
        {
            Collection<FDSObject> ocol = getFragsAsCollection();
            if (ocol.isEmpty())
                return null;
            else if (ocol.size() == 1)
                return ocol.iterator().next();
            
            else
            {
                // Needs at least one source; the composite takes the first source's name and
                // receives all segments through a task run at once.
                FDSComposite fc = new FDSComposite(sources.get(0).getName());
                fc.taskAddAll(ocol).run();
                
                return fc;
            }
        }
        else
        {
            return getFragsAsComposite();
        }
    }
    
    public Collection<FDSObject> getFragsAsCollection()
    {
        ArrayList<FDSObject> objs = new ArrayList<FDSObject>(geoms.length);
        for (Pair<IGeom, FaceProps[]> g : geoms)
        {
            FDSObject co = fragGen.generateFrag(g.v1, g.v2);
            objs.add(co);
        }
        
        // Only when there are several segments do they get the localized Segment suffix; a single
        // fragment keeps the name its generator gave it.
        if (objs.size() > 1)
        {
            for (FDSObject o : objs)
            {
                o.taskSetName(String.format(Intl.__("%s [Segment]"), o.getName())).run();
            }
        }
        
        return objs;
    }
    
    public FDSObject getFragsAsComposite()
    {
        int nPrims = 0;
        for (Pair<IGeom, FaceProps[]> g : geoms)
        {
            nPrims += g.v1.getNumPrims(1);
        }
        // No primitives at all yields null rather than an empty object.
        if (nPrims == 0)
            return null;
        
        // Otherwise, we have segments.
        ArrayList<IGeom> gcol = new ArrayList<IGeom>(geoms.length);
        FaceProps[] allProps = new FaceProps[nPrims];
        int propIn = 0;
        for (Pair<IGeom, FaceProps[]> g : geoms)
        {
            // Add the geometry.
            gcol.add(g.v1);
            
            // Add the properties.
            int nPrPrims = g.v1.getNumPrims(1);
            
            // A single FaceProps is repeated for every primitive, otherwise one per primitive is
            // read; a piece of 3 primitives with [P] followed by one of 2 with [Q, R] gives [P, P,
            // P, Q, R].
            if (g.v2.length == 1)
            {
                for (int i = 0; i < nPrPrims; ++i)
                {
                    allProps[propIn] = g.v2[0];
                    ++propIn;
                }
            }
            else
            {
                for (int i = 0; i < nPrPrims; ++i)
                {
                    allProps[propIn] = g.v2[i];
                    ++propIn;
                }
            }
        }
        
        // One piece is passed as is; several are grouped so a single fragment covers them all.
        IGeom allGeom = (gcol.size() == 1) ? gcol.get(0) : new GeomGroup(gcol);
        return fragGen.generateFrag(allGeom, allProps);
    }
}
