/*
 * Defines the display properties of a primitive (colour, material, face culling, edge width and
 * point size) and supplies implementations that share the AProps defaults. Edge, Vertex and Face
 * each override only the values for their kind. GenericProps carries all of them, and optimize
 * reduces it to the narrow kind for a code. Equality and hashing go through the getters, so
 * objects of different classes with equal values compare equal and hash alike.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;

import melvotra.util.theUtil;

public interface IPrimProps extends Serializable
{
    public Color getColor();
    
    public boolean getCullFace();

    public IMaterial getMaterial();
    
    public double getEdgeWidth();
    
    public double getPointSize();
    
    public int hashCode();
    
    public boolean equals(Object obj);

    static abstract class AProps implements IPrimProps
    {
        static final long serialVersionUID = 1L;
        
        public final Color color;
        
        public AProps(Color color)
        {
            this.color = color;
        }
        
        /**
         * Sums the hashes of the same five getter values that equals compares, so equal objects
         * get equal hashes.
         */
        @Override
        public int hashCode()
        {
            return 5387087 + theUtil.hashCode(getCullFace())
                + theUtil.hashCode(getEdgeWidth()) + theUtil.hashCode(getPointSize())
                + theUtil.hashCode(getColor()) + theUtil.hashCode(getMaterial());
        }
        
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this)
                return true;
            
            // Accepts any IPrimProps, not just AProps subclasses; a Face and a GenericProps with
            // matching values are equal.
            if (!(obj instanceof IPrimProps))
                return false;
            
            IPrimProps rhs = (IPrimProps) obj;
            
            return getCullFace() == rhs.getCullFace()
                && getEdgeWidth() == rhs.getEdgeWidth()
                && getPointSize() == rhs.getPointSize()
                && theUtil.equal(getColor(), rhs.getColor())
                && theUtil.equal(getMaterial(), rhs.getMaterial());
        }
        
        /**
         * Always 1 here; no subclass shown overrides it.
         */
        public int getNumRepresentedPrims()
        {
            return 1;
        }
        
        @Override
        public Color getColor()
        {
            return color;
        }
        
        /**
         * Defaults from here on: no material, no culling, and widths of 1.0 unless a subclass
         * overrides them.
         */
        @Override
        public IMaterial getMaterial()
        {
            return null;
        }
        
        @Override
        public boolean getCullFace()
        {
            return false;
        }
        
        @Override
        public double getEdgeWidth()
        {
            return 1.0;
        }
        
        @Override
        public double getPointSize()
        {
            return 1.0;
        }
    }

    /**
     * Keeps a colour and an edge width; material, culling and point size stay at the defaults.
     */
    static class Edge extends AProps
    {
        static final long serialVersionUID = 1L;
        
        public final double edgeWidth;
        
        public Edge(Color color, double edgeWidth)
        {
            super(color);
            this.edgeWidth = edgeWidth;
        }
        
        @Override
        public double getEdgeWidth()
        {
            return edgeWidth;
        }
    }

    /**
     * Keeps a colour and a point size; the other values stay at the defaults.
     */
    static class Vertex extends AProps
    {
        static final long serialVersionUID = 1L;
        
        public final double pointSize;
        
        public Vertex(Color color, double pointSize)
        {
            super(color);
            this.pointSize = pointSize;
        }
        
        @Override
        public double getPointSize()
        {
            return pointSize;
        }
    }

    /**
     * Keeps a colour, a material and a culling flag; edge width and point size stay at 1.0.
     */
    static class Face extends AProps
    {
        static final long serialVersionUID = 1L;
        
        public final boolean cullFace;
        public final IMaterial material;
        
        public Face(Color color, IMaterial material, boolean cullFace)
        {
            super(color);
            this.material = material;
            this.cullFace = cullFace;
        }
        
        @Override
        public IMaterial getMaterial()
        {
            return material;
        }
        
        @Override
        public boolean getCullFace()
        {
            return cullFace;
        }
    }

    /**
     * Holds every property explicitly, with no value taken from the defaults.
     */
    public static class GenericProps extends AProps
    {
        static final long serialVersionUID = 1L;
        
        public final boolean cullFace;
        public final IMaterial material;
        
        public final double edgeWidth;
        public final double pointSize;
        
        public GenericProps(Color color, IMaterial material, boolean cullFace, double edgeWidth, double pointSize)
        {
            super(color);
            this.cullFace = cullFace;
            this.material = material;
            this.edgeWidth = edgeWidth;
            this.pointSize = pointSize;
        }
        
        @Override
        public boolean getCullFace()
        {
            return cullFace;
        }
        
        @Override
        public IMaterial getMaterial()
        {
            return material;
        }
        
        @Override
        public double getEdgeWidth()
        {
            return edgeWidth;
        }
        
        @Override
        public double getPointSize()
        {
            return pointSize;
        }
        
        /**
         * Returns a Face for 1, an Edge for 2 and a Vertex for 4, copying only the values that
         * kind keeps. Props already of that class are returned as they are, and any other code
         * returns props unchanged. A GenericProps with edge width 3 passed with 1 becomes a Face
         * whose edge width reads 1.0, so the result may no longer equal the input.
         */
        public static IPrimProps optimize(IPrimProps props, int numRequested)
        {
            switch (numRequested)
            {
                case 1:
                    if (props instanceof Face)
                        return props;
                    
                    return new Face(props.getColor(), props.getMaterial(), props.getCullFace());
                case 2:
                    if (props instanceof Edge)
                        return props;
                    
                    return new Edge(props.getColor(), props.getEdgeWidth());
                case 4:
                    if (props instanceof Vertex)
                        return props;
                    
                    return new Vertex(props.getColor(), props.getPointSize());
            }
            
            return props;
        }
        
        /**
         * Instance form of the static optimize, applied to this object.
         */
        public IPrimProps optimize(int numRequested)
        {
            return optimize(this, numRequested);
        }
    }
}
