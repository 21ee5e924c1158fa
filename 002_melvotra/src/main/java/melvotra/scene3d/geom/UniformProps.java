/*
 * Returns the same props for every index, so any positive request count is uniform; zero or
 * negative counts are not.
 */
package melvotra.scene3d.geom;

public class UniformProps implements IPropsSrc
{
    static final long serialVersionUID = 1L;

    private final IPrimProps d_props;
    
    public UniformProps(IPrimProps props)
    {
        d_props = props;
    }

    public IPrimProps get(int i)
    {
        return d_props;
    }
    
    public boolean isUniform(int i, int numRequested)
    {
        return numRequested >= 1;
    }
}
