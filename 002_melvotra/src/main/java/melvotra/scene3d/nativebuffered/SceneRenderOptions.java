package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * How the objects of a scene are drawn: lighting, textures, wireframe and outlines.
 */
public class SceneRenderOptions extends ANativelyMirrored
{
    static final long serialVersionUID = 1L;

    /**
     * Defaults: lit, flat-shaded, textured, filled rather than wireframe, and outlined.
     */
    private boolean d_lighting = true;
    private boolean d_smoothLighting = false;
    private boolean d_textures = true;
    private boolean d_wireframe = false;
    private boolean d_outlines = true;

    public SceneRenderOptions()
    {
        nativeConstructed(SceneRenderOptions.class);
    }

    public Class resolveNativeClass()
    {
        return SceneRenderOptions.class;
    }

    public void writeNativeData(INativeStream os)
    {
        // The order of the five flags is the stream layout. Reordering or adding one changes what
        // every position means.
        os.writeBooleans(d_lighting, d_smoothLighting, d_textures, d_wireframe, d_outlines);
    }

    /**
     * Each setter marks the mirror dirty, so the next transfer resends all five flags.
     */
    public void setLightingEnabled(boolean enabled)
    {
        d_lighting = enabled;
        markNativeDirty();
    }

    public void setSmoothLightingEnabled(boolean enabled)
    {
        d_smoothLighting = enabled;
        markNativeDirty();
    }

    public boolean useSmoothLighting()
    {
        return d_smoothLighting;
    }

    public void setShowTextures(boolean show)
    {
        d_textures = show;
        markNativeDirty();
    }

    public boolean showTextures()
    {
        return d_textures;
    }

    public void setDrawWireframe(boolean wireframe)
    {
        d_wireframe = wireframe;
        markNativeDirty();
    }

    public boolean drawWireframe()
    {
        return d_wireframe;
    }

    public void setDrawOutlines(boolean outlines)
    {
        d_outlines = outlines;
        markNativeDirty();
    }

    public boolean drawOutlines()
    {
        return d_outlines;
    }
}
