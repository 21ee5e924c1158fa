package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * A natively mirrored object placed in a scene.
 */
public abstract class Object3D extends ANativelyMirrored implements IDisplayable
{
    static final long serialVersionUID = 1L;

    /**
     * Sets up no native state. Each subclass calls nativeConstructed at the end of its own
     * constructor, after its fields are set.
     */
    public Object3D()
    {
    }

    /**
     * An Object3D has no native data of its own.
     */
    public void writeNativeData(INativeStream os)
    {
    }

    /**
     * Expands into to hold what this object draws; BoundsCalculator sums these. Objects that keep
     * their geometry natively only add nothing.
     */
    protected void addBounds(AABox into)
    {
    }
}
