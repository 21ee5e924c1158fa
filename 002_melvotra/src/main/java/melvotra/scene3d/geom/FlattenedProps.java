/*
 * Gives each primitive index its own props from an array; isUniform answers true only for a
 * request of exactly one.
 */
package melvotra.scene3d.geom;

public class FlattenedProps implements IPropsSrc
{
    static final long serialVersionUID = 1L;
    
    private final IPrimProps[] d_props;
    
    public FlattenedProps(IPrimProps... props)
    {
        d_props = props;
    }
    
    public IPrimProps get(int i)
    {
        return d_props[i];
    }
    
    public boolean isUniform(int impl, int numRequested)
    {
        return numRequested == 1;
    }
}
