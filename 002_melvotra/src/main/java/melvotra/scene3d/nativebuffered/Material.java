package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.util.Pair;

/**
 * The renderer's material: diffuse and specular colour, each with an optional texture, and an
 * optional normal map.
 */
public class Material extends ANativelyMirrored implements IDisplayable
{
    static final long serialVersionUID = 1L;

    /**
     * Defaults: white diffuse, black specular, no textures and no normal map.
     */
    private Pair<Color, NativeImage> d_diffuse = new Pair<Color, NativeImage>(Color.WHITE, null);
    private Pair<Color, NativeImage> d_specular = new Pair<Color, NativeImage>(Color.BLACK, null);
    private NativeImage d_normal = null;

    public Material()
    {
        nativeConstructed(Material.class);
    }

    public Class resolveNativeClass()
    {
        return Material.class;
    }

    public Pair<Color, NativeImage> getDiffuse()
    {
        return d_diffuse;
    }

    public void setDiffuse(Color c, NativeImage image)
    {
        // Each setter builds a new pair, so a pair returned earlier by a getter does not see later
        // sets.
        d_diffuse = new Pair<Color, NativeImage>(c, image);
        markNativeDirty();
    }

    public Pair<Color, NativeImage> getSpecular()
    {
        return d_specular;
    }

    public void setSpecular(Color c, NativeImage image)
    {
        d_specular = new Pair<Color, NativeImage>(c, image);
        markNativeDirty();
    }

    public NativeImage getNormal()
    {
        return d_normal;
    }

    public void setNormal(NativeImage image)
    {
        d_normal = image;
        markNativeDirty();
    }

    /**
     * Diffuse part, specular part, then the normal map; each part is its colour as floats followed
     * by its image.
     */
    public void writeNativeData(INativeStream os)
    {
        write(os, d_diffuse);
        write(os, d_specular);
        os.write(d_normal);
    }

    private static void write(INativeStream os, Pair<Color, NativeImage> part)
    {
        // A null colour goes out as black.
        nb3dUtil.writeFloats(os, part.v1 != null ? part.v1 : Color.BLACK);
        os.write(part.v2);
    }
}
