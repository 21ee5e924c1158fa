/*
 * Keeps an integer screen rectangle (x, y, width, height) that is mirrored to native code as four
 * ints. The constructor marks the new native copy dirty. add grows the rectangle in place to the
 * bounding box of itself and another viewport.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * Viewport represents onscreen view rectangle.
 */
public class Viewport extends ANativelyMirrored
{
   public Viewport( int x, int y, int w, int h)
   {
      d_x=x;
      d_y=y;
      d_w=w;
      d_h=h;
      markNativeDirty();
   }

   @Override
   public void writeNativeData(INativeStream os)
   {
      os.writeInts(d_x, d_y, d_w, d_h);
   }

   @Override
   public Class resolveNativeClass()
   {
      return Viewport.class;
   }
   
   public int x(){ return d_x; }
   public int y(){ return d_y; }
   public int w(){ return d_w; }
   public int h(){ return d_h; }
   /**
    * Works on corners: for example, (0,0,10,10) plus (5,-2,10,4) gives corners 0,-2 and 15,10, so
    * the result is (0,-2,15,12).
    */
   public void add( Viewport v)
   {
      int x0=d_x;
      int y0=d_y;
      int x1=d_x+d_w;
      int y1=d_y+d_h;
      
      int vx0=v.d_x;
      int vy0=v.d_y;
      int vx1=v.d_x+v.d_w;
      int vy1=v.d_y+v.d_h;
      
      if( vx0<x0) x0=vx0;
      if( vy0<y0) y0=vy0;
      if( vx1>x1) x1=vx1;
      if( vy1>y1) y1=vy1;
      
      d_x=x0;
      d_y=y0;
      d_w=x1-x0;
      d_h=y1-y0;
   }

   // FIXME- update these into a rectangle object
   private int d_x, d_y, d_w, d_h;
}
