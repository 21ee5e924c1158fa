package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

/**
 * Virtual Render Surface
 * <p>Description: Symantec layer which allows for the drawing of a scene to be 
 * defer to another RenderSurface. 
 */
public class VirtualRenderSurface extends ARenderSurface {

  private IConcreteRenderSurface d_backingSurface=null;

  static final int method_render = 0, method_getMaximumSize = 1;

  /**
   * Constructor.
   *
   * @param backingSurface  Backing surface that will be used to draw. Can be
   *                        <code>null</code>.
   */
  public VirtualRenderSurface(IConcreteRenderSurface backingSurface) {
    // A null backing surface is allowed and is written to the native stream as given.
    d_backingSurface = backingSurface;

    markNativeDirty();
  }

  /**
   * Accessor for the underlying RenderSurface.
   *
   * @return Underlying surface for this proxy to use when drawing.
   */
  public IConcreteRenderSurface getBackingSurface() {
    return d_backingSurface;
  }

  /**
   * @param surface Surface that has drawing surface.
   */
  public void setBackingSurface(IConcreteRenderSurface surface) {
    d_backingSurface = surface;
    markNativeDirty();
  }

    public void writeNativeData(INativeStream os)
    {
        // The base surface state is written first; the native reader expects the backing surface
        // after it.
        super.writeNativeData(os);
        os.write(d_backingSurface);
    }
  public Class resolveNativeClass() {
    return VirtualRenderSurface.class;
  }


    protected void forceRender(Viewport viewRect)
    {
        // Flushes at once, so the render request does not wait in the write buffer.
        Native.manager.execMethod(VirtualRenderSurface.class,this,method_render,viewRect);
        Native.manager.flush();
    }

  public Dimension getMaximumSize() {
    Dimension dim = null;
    // The write buffer stays locked from the request until the reply is read, so no other call can
    // mix its data into the reply. The first int read is the width, the second the height.
    Native.manager.lockWriteBuffer();
    try {
      Native.manager.execMethod(VirtualRenderSurface.class, this, method_getMaximumSize);
      Native.manager.flush();
      dim = new Dimension( Native.manager.readInt(), Native.manager.readInt());
    } finally {
      Native.manager.unlockWriteBuffer();
    }
    return dim;
  }

  public void repaint() {
    render();
  } 
}
