/*
 * Describes one measurable quantity: a description, unit type, quantity type, a bitmask of output
 * types and a mixture-fraction-only flag, all fixed at construction. The int constants hold
 * quantity types, which isOneOf matches by equality, and output flags, which are combined with |
 * and tested as a mask in canOutput. Equality covers all five fields.
 */
package eltabex.legacy.v22.domain.measure;

import eltabex.Intl;
import eltabex.domain.APyroObject;

public class Measurement extends APyroObject
{
    static final long serialVersionUID = 1L;

    // quantity types, then output type bit flags and their combinations
    public static final int
            GAS         = 0b0000,
            SOLID       = 0b0001,
            INTEGRATED  = 0b0010,

            DEVICE_1D   = 0b0000_00000001,
            DEVICE_2D   = 0b0000_00000010,
            DEVICE_3D   = 0b0000_00000100,
            DEVICE_BEAM = 0b0000_00001000,
            BOUNDARY    = 0b0000_00010000,
            ISOSURFACE  = 0b0000_00100000,
            PLOT3D      = 0b0000_01000000,
            SLICE       = 0b0000_10000000,
            PROFILE     = 0b0001_00000000,

            D1IPS = DEVICE_1D | ISOSURFACE | PLOT3D | SLICE,
            BD1   = BOUNDARY  | DEVICE_1D,
            PS    = PLOT3D    | SLICE;
    
    private final String d_desc;
    private final int d_unitType;
    private final int d_quantityType;
    private final int d_outputTypes;
    private final boolean d_mixFracOnly;
    
    public Measurement(String description,int unitType,int qtyType,int outputTypes)
    {
        this(description,unitType,qtyType,outputTypes,false);
    }

    public Measurement(String desc,int unitType,int qtyType,int outputTypes,boolean mixFrac)
    {
        d_desc         = desc;
        d_unitType     = unitType;
        d_quantityType = qtyType;
        d_outputTypes  = outputTypes;
        d_mixFracOnly  = mixFrac;
    }

    @Override
    public boolean isMixFracOnly()
    {
        return d_mixFracOnly;
    }

    /**
     * Hashing only the description stays consistent with equals, because equal measurements always
     * share a description.
     */
    @Override
    public int hashCode()
    {
        return d_desc.hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Measurement)) return false;
        Measurement m = (Measurement)o;
        return  d_desc.equals(m.d_desc)                 &&
                d_unitType     == m.d_unitType          &&
                d_quantityType == m.d_quantityType      &&
                d_outputTypes  == m.d_outputTypes       &&
                d_mixFracOnly  == m.d_mixFracOnly;
    }

    public String getDescription()  { return d_desc; }
    /**
     * When the flag is set, the suffix passed through Intl.__ is appended, so the name can differ
     * from the description.
     */
    public String getName()         { return !d_mixFracOnly ? d_desc : d_desc + Intl.__(" (Mixture Fraction)"); }
    public int getUnitType()        { return d_unitType; }
    public int getType()            { return d_quantityType; }
    public int getOutputTypes()     { return d_outputTypes; }
    /**
     * Quantity types are plain values rather than bits (GAS is 0), so each argument is matched
     * with == instead of a mask. An empty argument list returns false.
     */
    public boolean isOneOf(int ... javHandlesTypes)
    {
        for (int i=0;i<javHandlesTypes.length;i++)
            if (d_quantityType == javHandlesTypes[i]) return true;
        return false;
    }
    /**
     * True only if every bit of outputType is set. With outputs D1IPS (0b1110_0001), canOutput(PS)
     * masks to 0b1100_0000, which equals PS, so it is true. canOutput(BD1) masks to 0b0000_0001,
     * not BD1, so it is false.
     */
    public boolean canOutput(int outputType)
    {
        return (d_outputTypes & outputType) == outputType;
    }

    @Override
    public String toString() { return getName(); }
}
