/*
 * Holds the settings for one text renderer, keeps them on the Java side and passes them to a
 * native counterpart. The settings are the font file path, color, size, drawing mode, render type,
 * padding, camera, an optional extra transform and a leader flag. Every setter calls
 * markNativeDirty, though the mode, render-type and leader setters return early when the value is
 * unchanged. writeNativeData sends all settings in one fixed order. setGraphicsContext instead
 * calls a native method at once, passing the surface as an argument rather than storing it.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

import javax.vecmath.Matrix4d;

import melvotra.gui.Application;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class TextRenderer extends Object3D implements IRenderable
{
   public static final int MODE_2D=0;
   public static final int MODE_3D=1;
   public static final int RENDERTYPE_PIXMAP=0, RENDERTYPE_TEXTURE=1, RENDERTYPE_BITMAP=2;
   
   private static final int method_setRenderSurface = 0;
   private static final String DEFAULT_FACE_NAME="lib/kochi-gothic-subst.ttf";
   /**
    * Looks for the font in three places in turn: the application install directory, then a system
    * class-loader resource, then the bare relative name. The resource path is URL-decoded so that
    * escapes such as %20 become the characters a File path needs.
    */
   public static String getDefaultFont()
   {
      String defaultFace=Application.getApp().getInstallDir();
      File dff=new File(defaultFace, DEFAULT_FACE_NAME);
      if(dff.exists()) return dff.getAbsolutePath();
      else
      {
          URL getLocalFonturl=ClassLoader.getSystemResource(DEFAULT_FACE_NAME);
          if(getLocalFonturl==null) return DEFAULT_FACE_NAME;
          else
          {
              String makethisIsValid=getLocalFonturl.getFile();
              File local=null;
              try {
            	  local=new File(URLDecoder.decode(makethisIsValid,"UTF-8"));
              } catch (UnsupportedEncodingException e) {
            	  e.printStackTrace();
            	  return DEFAULT_FACE_NAME;
              }
              
              return local.getPath();
          } 
          
      }
   }
   
   /**
    * Evaluated for each new instance, so every construction repeats the file and resource lookup.
    */
   private String d_face=getDefaultFont();
   private Color d_fontColor=Color.BLACK;
   private float d_fontSize=12f;
   private Camera d_camera=null;
   /**
    * Four values, written to the native stream as they stand; setPadding is the only place this is
    * replaced.
    */
   private int[] d_padding={0,0,0,0};
   /**
    * Null means no extra transform; writeNativeData then writes a false flag and no matrix.
    */
   private Matrix4d d_xform=null;
   private boolean d_showLeader=false;
   private int d_mode=MODE_2D;
   private int d_renderType=RENDERTYPE_TEXTURE;
   
   public TextRenderer()
   {
      // Registers the native mirror under this class before any setter can mark it dirty.
      nativeConstructed(TextRenderer.class);
   }

   /**
    * @param context parent graphics context
    */
   public void setGraphicsContext(IRenderSurface context)
   {
      // Index 0 selects the native render-surface method; the context is not kept in any field, so
      // writeNativeData does not resend it.
      Native.manager.execMethod(TextRenderer.class, this, method_setRenderSurface, context);
   }
   
   /**
    * Set text drawing mode.  Changes text drawing mode.
    * @param mode New text drawing mode.
    */
   public void setMode(int mode)
   {
      // Returning on an equal value skips a native rewrite; unlike setFace or setFontSize, this
      // setter only marks dirty on a real change.
      if(mode==d_mode) return;
      d_mode=mode;
      markNativeDirty();
   }
   /**
    * Method getMode
    * 
    * @return int
    */
   public int getMode(int mode)
   {
      return d_mode;
   }
   
   /**
    * Set rendering style.
    * @param style int rendering type: [ RENDERTYPE_BITMAP | RENDERTYPE_PIXMAP | RENDERTYPE_TEXTURE ]
    */
   public void setRenderType(int style)
   {
      if( style==d_renderType) return;
      d_renderType=style;
      markNativeDirty();
   }
   /**
    * Method getRenderType
    * 
    * @return int
    */
   public int getRenderType()
   {
      return d_renderType;
   }

   /**
    * Set a extra transform on the text.
    * @param xform Transform applied to the text before all else.
    */
   public void setTransform(Matrix4d xform)
   {
      d_xform=xform;
      markNativeDirty();
   }
   /**
    * Set leaders enabled.
    * @param leaderEnabled true to enable leaders (for callouts).
    */
   public void setLeaderEnabled(boolean leaderEnabled)
   {
      if( d_showLeader==leaderEnabled) return;
      d_showLeader=leaderEnabled;
      markNativeDirty();
   }
   /**
    * Determine if leader is enable.
    * @return true if leaders displayed.
    */
   public boolean isLeaderEnabled()
   {
      return d_showLeader;
   }

   /**
    * The write order is a fixed layout that the native reader must match field for field.
    */
   public void writeNativeData(INativeStream os)
   {
      os.writeString(d_face);
      // getComponents(null) allocates a fresh array; for an RGB color it holds four floats, red,
      // green, blue and alpha.
      os.writeFloats(d_fontColor.getComponents(null));
      os.writeFloat(d_fontSize);
      os.writeInt(d_renderType);
      os.writeInt(d_mode);
      os.writeInts(d_padding);
      os.write(d_camera);
      // A presence flag comes before the optional sixteen doubles, so the reader knows whether a
      // matrix follows.
      os.writeBoolean(d_xform!=null);
      if(d_xform!=null)
      {
          // Elements go row by row, m00 through m33; nb3dUtil.write uses the same order.
          os.writeDoubles(d_xform.m00,d_xform.m01,d_xform.m02,d_xform.m03,d_xform.m10,d_xform.m11,d_xform.m12,d_xform.m13,d_xform.m20,d_xform.m21,d_xform.m22,d_xform.m23,d_xform.m30,d_xform.m31,d_xform.m32,d_xform.m33);
      }
      os.writeBoolean(d_showLeader);
   }
   
   public Class resolveNativeClass()
   {
      return TextRenderer.class;
   }
   
   public void setFace(String face)
   {
      d_face=face;
      markNativeDirty();
   }
   public void setFontColor(Color clr)
   {
      d_fontColor=clr;
      markNativeDirty();
   }
   public void setFontSize(float fontSize)
   {
      d_fontSize=fontSize;
      markNativeDirty();
   }
   public void setCamera(Camera camera)
   {
      d_camera=camera;
      markNativeDirty();
   }
   
   public void setPadding(int[] padding)
   {
      // Checked only when assertions are enabled; the array itself is stored, not copied.
      assert( 4==padding.length);
      d_padding=padding;
      markNativeDirty();
   }

}
