package melvotra.scene3d.nativebuffered;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * A layer that draws renderables through one camera; built from a scene it draws that scene with
 * the scene's own camera.
 */
public class BasicRenderer extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    private final Camera d_camera;
    private final List<IRenderable> d_renderables = new ArrayList<IRenderable>();

    public BasicRenderer()
    {
        this(null, new IRenderable[0]);
    }

    public BasicRenderer(ModelScene scene)
    {
        this(null, new IRenderable[] { scene });
    }

    /**
     * @param camera camera to draw with, or null for each scene's own
     */
    public BasicRenderer(Camera camera, IRenderable[] renderables)
    {
        d_camera = camera;
        // The array's elements are copied into this class's own list, so add and clear never touch
        // the caller's array. A null array throws NullPointerException.
        d_renderables.addAll(Arrays.asList(renderables));
        // Called last, once camera and renderables are set.
        nativeConstructed(BasicRenderer.class);
    }

    public Class resolveNativeClass()
    {
        return BasicRenderer.class;
    }

    public void add(IRenderable renderable)
    {
        d_renderables.add(renderable);
        markNativeDirty();
    }

    public void clear()
    {
        d_renderables.clear();
        markNativeDirty();
    }

    public void writeNativeData(INativeStream os)
    {
        // The camera may be null. The count comes first so the reader knows how many renderables
        // follow.
        os.write(d_camera);
        os.writeInt(d_renderables.size());
        for (IRenderable r : d_renderables)
            os.write(r);
    }
}
