package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Collections;

/**
 * Renders a layout offscreen, at its own size, into an image file.
 */
public class RenderFile extends VirtualRenderSurface
{
    static final long serialVersionUID = 1L;

    public RenderFile(RenderComponent backing)
    {
        super(backing);
        nativeConstructed(RenderFile.class);
    }

    public Class resolveNativeClass()
    {
        return RenderFile.class;
    }

    /**
     * Writes the image; the file's extension names the format. Returns false if it cannot be
     * written.
     */
    public boolean writeFile(String path)
    {
        Color bg = getLayout() != null ? getLayout().getClearColor() : null;
        try {
            // One layout covering the whole surface from (0,0), with the layout's clear colour as
            // background; null when there is no layout.
            return nb3dUtil.takeScreenshot(path, getWidth(), getHeight(), bg, getBackingSurface(),
                    Collections.singletonList(getLayout()),
                    Collections.singletonList(new Rectangle(0, 0, getWidth(), getHeight())));
        } catch (IOException e) {
            // Write failures surface only as a printed trace and a false result.
            e.printStackTrace();
            return false;
        }
    }
}
