/*
 * A named hole volume whose geometry is optimized against the shared Geometry.P3D_POOL, both on
 * construction and on each setGeom. For display, each object color becomes a translucent face
 * property with alpha ALPHA, and a null color falls back to translucent gray. A single color gives
 * uniform properties; several colors give one property per primitive. Rasterization goes through
 * the inner FragGen, which supplies face properties from the first color and a HoleFragGenerator
 * bound to this hole.
 */
package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.GeomUtil;
import eltabex.domain.rasterization.FaceProps;
import eltabex.domain.rasterization.HoleFragGenerator;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.rasterization.IFragGenerator;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.FlattenedProps;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;

public class Hole extends AFDSObject implements IHole
{
   static final long serialVersionUID = 1L;

   public static final double ALPHA = .4;
   /**
    * Gray with alpha (int)(255 * 0.4) = 102.
    */
   public static final Color DEF_COLOR = new Color(Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int)(255. * ALPHA));

   private IGeom d_geom;

   public Hole(String name, IGeom geom)
   {
      super(name);
      d_geom = geom.optimize(Geometry.P3D_POOL);
   }

   public IFDSObjProps getFragGenerator()
   {
      return new FragGen();
   }

   public IGeom getGeom() {  return d_geom;  }

   public void setGeom(IGeom geom)
   {
      d_geom = geom.optimize(Geometry.P3D_POOL);
      changedEvt();
   }

   private static IPrimProps toProps(Color color, boolean cull)
   {
      if(color == null)
         color = DEF_COLOR;
      else
         color = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(255. * ALPHA));
      return new IPrimProps.Face(color, null, cull);
   }

   public DisplayGeom getDisplayGeom(IDisplayProps props)
   {
      final Color[] colors = getColors();
      // The cull flag comes from the geometry itself and is shared by every face property built
      // below.
      final boolean cull = GeomUtil.isCullGeom(d_geom);
      final IPropsSrc propsSrc;
      if(colors.length == 1)
         propsSrc = new UniformProps(toProps(colors[0], cull));
      else {
         final IPrimProps[] props2 = new IPrimProps[colors.length];
         for(int i=0; i < colors.length; i++)
            props2[i] = toProps(colors[i], cull);
         propsSrc = new FlattenedProps(props2);
      }
      return new DisplayGeom(d_geom, propsSrc);
   }

   private class FragGen implements IFDSObjProps
   {
      private FaceProps d_faceProps;
      FragGen()
      {
         // Captures the first color when the generator is created, so later color changes do not
         // reach an existing FragGen.
         d_faceProps = new FaceProps(getColors()[0]);
      }

      public FaceProps getFace(int src)
      {
         return d_faceProps;
      }

      public IFragGenerator getFragGenerator(RasterizationOptions opts)
      {
         return new HoleFragGenerator(Hole.this, opts);
      }
      
      /**
       * Thickening is enabled for every hole.
       */
      public boolean thickenEnabled()  { return true; }
   }
}
