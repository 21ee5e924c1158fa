/*
 * Helpers for native rendering: writing a matrix or a color to a native stream, and finding a
 * concrete surface among several. The main helper renders several scene layouts into one RGB
 * buffer, scaled to a chosen image size, and saves the result as an image file.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Matrix4d;

import melvotra.io.nativexfer.INativeStream;

/**
 * Utility functions for 3D rendering.
 */
public class nb3dUtil 
{
    /**
     * Row-major, m00 through m33, the same order TextRenderer uses for its transform.
     */
    public static void write(INativeStream os, Matrix4d xform)
    {
        os.writeDoubles(xform.m00,xform.m01,xform.m02,xform.m03,
                    xform.m10,xform.m11,xform.m12,xform.m13,
                    xform.m20,xform.m21,xform.m22,xform.m23,
                    xform.m30,xform.m31,xform.m32,xform.m33);
    }

    public static void writeFloats(INativeStream os, Color clr)
    {
        writeFloats(os, clr, new float[4]);
    }
    
    /**
     * The caller's temp array avoids a new allocation on each call; it must hold four floats.
     */
    public static void writeFloats(INativeStream os, Color clr, float[] temp)
    {
        clr.getComponents(temp);
        os.writeFloats(temp);
    } 
    
    /**
     * Take a screenshot.
     * @param path The local file path for the screenshot. The extension is used to determine the file format.
     * @param renders A list of renders.
     * @param renderXforms The screen position for each render. It should be relative to the original viewport. 
     * @return true if successfully write out the screen shot.
     */
    public static boolean takeScreenshot(String path, int width, int height, Color bgColor, IConcreteRenderSurface host, List<? extends SceneLayout> renders, List<Rectangle> renderXforms) throws IOException   
    {
        // Each layout needs its own placement rectangle, so lists of different lengths give false.
        if(renders.size()!=renderXforms.size()) return false;
        
        // The image format is the text after the last dot, so a path with no dot gives false.
        int indx=path.lastIndexOf('.');
        if(indx==-1) return false;
        String format=path.substring(indx+1);
        
        // A new Rectangle starts at the origin with zero size, and Rectangle.add keeps that
        // origin, so the range always spans from 0,0.
        Rectangle modelRange=new Rectangle();
        
        for(int i=0;i<renders.size();i++)
        {
            modelRange.add(renderXforms.get(i));
        }
        
        int bytesPerPixel=3; 
        ByteBuffer buf=ByteBuffer.allocateDirect(width*height*bytesPerPixel).order(ByteOrder.nativeOrder());
        
        IConcreteRenderSurface srcSurface=host;
        
        // paint the background
        if(bgColor!=null)
        {
            // The capacity is width*height*3, so the loop writes whole pixels of red, green and
            // blue.
            for(int i=0,iLen=buf.capacity();i<iLen;i+=3)
            {
                buf.put((byte)bgColor.getRed());
                buf.put((byte)bgColor.getGreen());
                buf.put((byte)bgColor.getBlue());
            }
            buf.position(0);
        }
        
        RenderBuffer dstSurface=new RenderBuffer(srcSurface);
        for(int i=0;i<renders.size();i++)
        {
            SceneLayout ml=renders.get(i);
            Rectangle xform=renderXforms.get(i);
            
            // resize
            double xformW=xform.getWidth()/modelRange.getWidth()*width;
            double xformH=xform.getHeight()/modelRange.getHeight()*height;
            
            double xformX=xform.getMinX()/modelRange.getWidth()*width;
            // The y offset is measured from the top of the range, because buffer rows run
            // bottom-up. Example: placements (0,0,100,50) and (100,0,100,50) into a 400x100 image
            // give a 200x50 range; the second is then 200x100 at x=200, y=0.
            double xformY=(modelRange.getHeight()-xform.getMaxY())/modelRange.getHeight()*height;
            
            // render the object onto the buffer
            dstSurface.setLayout(ml);
            dstSurface.setSize((int)xformW,(int)xformH);
            // Moves the buffer to the placement's lower-left pixel: row times the row length, plus
            // column times three.
            buf.position(((int)xformY)*width*bytesPerPixel+(int)xformX*bytesPerPixel);
        
            // The slice starts at that pixel, and the full image row length is given as the
            // stride, so the render lands inside the larger image.
            dstSurface.setBuffer(buf.slice(),width*bytesPerPixel);
            dstSurface.render();
        }
        buf.position(0);
        // convert and output to file
        BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
        for(int y=0;y<height;y++)
        {
            for(int x=0;x<width;x++)
            {
                // Java evaluates the operands left to right, so the three reads give red, green
                // and blue in turn; height-y-1 flips the bottom-up rows.
                image.setRGB(x, height-y-1, 0xff000000|(buf.get()&0xff)<<16|(buf.get()&0xff)<<8|(buf.get()&0xff));
            }
        }
            
        // ImageIO.write returns false when no writer exists for the format.
        if(!ImageIO.write(image, format, new File(path))) return false;
        
        return true;
    }
    
    /**
     * Returns the first concrete surface in iteration order, or the backing surface of a virtual
     * one; a virtual surface with no backing is skipped, and null means none was found.
     */
    public static IConcreteRenderSurface findRenderSurface(Collection<? extends IRenderSurface> surfaces)
    {
       for(IRenderSurface surface : surfaces)
       {
          if(surface instanceof IConcreteRenderSurface)
          {
              return (IConcreteRenderSurface)surface;
          }
          else if(surface instanceof VirtualRenderSurface)
          {
             IConcreteRenderSurface sf=((VirtualRenderSurface)surface).getBackingSurface();
             if(sf!=null) return sf;
          }
       }
       return null;
    }
}
