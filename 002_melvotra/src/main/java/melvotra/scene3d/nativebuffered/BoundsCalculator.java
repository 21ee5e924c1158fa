package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;

/**
 * Sums the bounds of scenes and objects.
 */
public class BoundsCalculator
{
    private final AABox d_bounds = new AABox();

    public BoundsCalculator()
    {
    }

    /**
     * Adds the objects of the scene, in world coordinates (the scene transform applied).
     */
    public void add(ModelScene scene)
    {
        // Scene objects are gathered in their own box so only they get the scene transform, not
        // bounds added earlier.
        AABox box = new AABox();
        // Displayables that are not Object3D add nothing.
        for (IDisplayable obj : scene.getObjects())
            if (obj instanceof Object3D)
                ((Object3D) obj).addBounds(box);
        if (scene.getTransform() != null)
            box.transformEq(scene.getTransform());
        // A scene with nothing of size adds nothing, so the total stays invalid.
        if (box.isValid())
            d_bounds.add(box);
    }

    public void add(Object3D[] objs)
    {
        // Added straight into the total, with no transform.
        for (Object3D obj : objs)
            obj.addBounds(d_bounds);
    }

    /**
     * The bounds so far; an empty (not valid) box when nothing added has a size.
     */
    public AABox getBounds()
    {
        return new AABox(d_bounds);
    }
}
