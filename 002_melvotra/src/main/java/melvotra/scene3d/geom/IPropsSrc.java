/*
 * Maps primitive indices to props and reports whether a run of them shares one.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;

public interface IPropsSrc extends Serializable
{
    public IPrimProps get(int i);
    public boolean isUniform(int i, int numRequested);
}
