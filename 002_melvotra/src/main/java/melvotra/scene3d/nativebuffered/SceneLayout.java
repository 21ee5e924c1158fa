package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * The layers a surface draws, in order: backgrounds, renderers and nested layouts.
 */
public class SceneLayout extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    private final List<ANativelyMirrored> d_layers = new ArrayList<ANativelyMirrored>();

    public SceneLayout()
    {
        nativeConstructed(SceneLayout.class);
    }

    public Class resolveNativeClass()
    {
        return SceneLayout.class;
    }

    public void addLayer(ANativelyMirrored layer)
    {
        d_layers.add(layer);
        markNativeDirty();
    }

    /**
     * The colour the first layer that clears the colour buffer clears it to, or null if none
     * does.
     */
    public Color getClearColor()
    {
        for (ANativelyMirrored layer : d_layers) {
            // A background that clears only depth does not count; the search goes on to later
            // layers.
            if (layer instanceof ClearableBackground && ((ClearableBackground) layer).clearsColor())
                return ((ClearableBackground) layer).getColor();
            // Nested layouts are searched depth-first in layer order. A nested layout that clears
            // nothing does not end the search.
            if (layer instanceof SceneLayout) {
                Color c = ((SceneLayout) layer).getClearColor();
                if (c != null)
                    return c;
            }
        }
        return null;
    }

    public void writeNativeData(INativeStream os)
    {
        // The count goes first so the reader knows how many layer references follow.
        os.writeInt(d_layers.size());
        for (ANativelyMirrored layer : d_layers)
            os.write(layer);
    }
}
