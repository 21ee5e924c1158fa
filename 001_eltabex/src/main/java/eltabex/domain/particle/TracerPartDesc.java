/*
 * Describes a massless tracer particle by a color and an Output; both fields are final, so
 * setOutput returns a new descriptor, and equality and hashing cover both fields.
 */
package eltabex.domain.particle;

import java.awt.Color;

import melvotra.util.theUtil;

public class TracerPartDesc implements IParticleDesc
{
    static final long serialVersionUID = 1L;
    public final Output d_output;
    public final Color d_color;
    
    public TracerPartDesc()
    {
        this(Color.BLACK, new Output(1));
    }
    
    public TracerPartDesc(Color color, Output output)
    {
        d_color = color;
        d_output = output;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TracerPartDesc))
            return false;
        TracerPartDesc o = (TracerPartDesc)obj;
        return theUtil.equal(d_color, o.d_color) &&
               d_output.equals(o.d_output);
    }
    
    @Override
    public int hashCode()
    {
    	// Sums a fixed salt with both field hashes, so descriptors that are equal under equals
    	// also hash alike.
    	return -1725694289 + theUtil.hashCode(d_color) + d_output.hashCode(); 
    }
    
    @Override
    public boolean isMassless()
    {
        return true;
    }

    @Override
    public IParticleDesc setOutput(Output newOutput)
    {
        // Keeps the color and leaves this descriptor untouched.
        return new TracerPartDesc(d_color, newOutput);
    }

    @Override
    public boolean invokesMixFrac()
    {
        return false;
    }

    @Override
    public Color getColor()
    {
        // A null color, possible through the two-argument constructor, is reported as black.
        return d_color != null ? d_color : Color.BLACK;
    }

    @Override
    public Output getOutput()
    {
        return d_output;
    }
}
