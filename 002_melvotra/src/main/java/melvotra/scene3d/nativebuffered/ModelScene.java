package melvotra.scene3d.nativebuffered;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.INativeObject;
import melvotra.io.nativexfer.INativeStream;

/**
 * A scene of displayed model objects and extra renderables, drawn with one set of render options
 * and an optional transform applied to everything in it.
 */
public class ModelScene extends Scene implements IRenderable
{
    static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered set: adding an object twice keeps one entry in its first place. The
     * renderable list keeps duplicates.
     */
    private final Set<IDisplayable> d_objects = new LinkedHashSet<IDisplayable>();
    private final List<IRenderable> d_renderables = new ArrayList<IRenderable>();
    private SceneRenderOptions d_drawProps = null;
    private Matrix4d d_xform = null;
    private boolean d_immediate = false;

    public ModelScene()
    {
        nativeConstructed(ModelScene.class);
    }

    public Class resolveNativeClass()
    {
        return ModelScene.class;
    }

    public void addObjects(Collection<? extends IDisplayable> objs)
    {
        d_objects.addAll(objs);
        markNativeDirty();
    }

    /**
     * Objects not in the scene are ignored, but the scene is still marked dirty.
     */
    public void removeObjects(Collection<? extends IDisplayable> objs)
    {
        d_objects.removeAll(objs);
        markNativeDirty();
    }

    /**
     * The objects in the scene, in the order they were added.
     */
    public Collection<IDisplayable> getObjects()
    {
        // A copy, so callers can change it without touching the scene.
        return new ArrayList<IDisplayable>(d_objects);
    }

    public void addRenderableObjects(IRenderable[] objs)
    {
        // addAll copies the elements, so later changes to the array do not reach the scene.
        addRenderableObjects(Arrays.asList(objs));
    }

    public void addRenderableObjects(Collection<? extends IRenderable> objs)
    {
        d_renderables.addAll(objs);
        markNativeDirty();
    }

    public SceneRenderOptions getDrawProps()
    {
        return d_drawProps;
    }

    public void setDrawProps(SceneRenderOptions props)
    {
        d_drawProps = props;
        markNativeDirty();
    }

    /**
     * @param xform applied to every object of the scene, or null for none; kept by reference
     */
    public void setTransform(Matrix4d xform)
    {
        d_xform = xform;
        markNativeDirty();
    }

    public Matrix4d getTransform()
    {
        return d_xform;
    }

    /**
     * @param immediate draw the geometry directly each frame instead of from buffers kept by the
     *        renderer
     */
    public void forceImmediate(boolean immediate)
    {
        d_immediate = immediate;
        markNativeDirty();
    }

    /**
     * Order: camera, render options, transform flag and matrix, immediate flag, objects,
     * renderables. The native reader expects this sequence.
     */
    public void writeNativeData(INativeStream os)
    {
        os.write(getCamera());
        os.write(d_drawProps);
        // The flag tells the reader whether a matrix follows, so a null transform is sent as a
        // single false.
        os.writeBoolean(d_xform != null);
        if (d_xform != null)
            nb3dUtil.write(os, d_xform);
        os.writeBoolean(d_immediate);

        // Only objects with a native side are sent. They are gathered first because their count
        // goes out before them, and the count has to match what follows.
        List<INativeObject> objs = new ArrayList<INativeObject>();
        for (IDisplayable obj : d_objects)
            if (obj instanceof INativeObject)
                objs.add((INativeObject) obj);
        os.writeInt(objs.size());
        for (INativeObject obj : objs)
            os.write(obj);

        os.writeInt(d_renderables.size());
        for (IRenderable r : d_renderables)
            os.write(r);
    }
}
