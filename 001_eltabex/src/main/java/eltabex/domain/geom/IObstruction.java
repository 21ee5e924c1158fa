package eltabex.domain.geom;

import eltabex.domain.boundcond.surf.Surface;

import melvotra.units.UnitDouble;
import melvotra.util.IObjectFilter;

public interface IObstruction extends FDSObject
{
   // A property common to all types of obstructions. This just forwards
   // calls to the texture origin property.
   public static final FDSComposite.IObjectProp texOriginProp = new FDSComposite.AObjectProp<IObstruction,TexOrigin>(IObstruction.class)
   {
      public void set(IObstruction obst, TexOrigin val) {   obst.setTextureOrigin(val);  }
      public Object get(IObstruction obst) {  return obst.getTextureOrigin(); }
   };

   /**
    * A property common to all objects with a defined bulk density property (defined for all subclasses).
    * This just forwards calls to the bulk density property.
    */
   public static final FDSComposite.IObjectProp bulkDensityProp = new FDSComposite.AObjectProp<IObstruction,UnitDouble>(IObstruction.class)
   {
      public void set(IObstruction obst, UnitDouble val) {   obst.setBulkDensity(val);  }
      public Object get(IObstruction obst) {  return obst.getBulkDensity(); }
   };

   // Option bit flags.
	public static final int OPTION_THICKEN = 1<<0;
	public static final int OPTION_SMOOTH = 1<<1;
	public static final int OPTION_PERMIT_HOLE = 1<<2;
	public static final int OPTION_ALLOW_VENT = 1<<3;
	public static final int OPTION_BNDF_OBST = 1<<4;
   public static final int OPTION_OUTLINE = 1<<5;
   public static final int OPTION_REMOVABLE = 1<<6;

	public static final int ALL_OPTIONS = (1<<7)-1;
	/**
	 * By default thicken, smooth and outline are off.
	 */
	public static final int DEF_OPTIONS = OPTION_PERMIT_HOLE | OPTION_ALLOW_VENT | OPTION_BNDF_OBST | OPTION_REMOVABLE;
	
	class OptionProp extends FDSComposite.AObjectProp<IObstruction, Boolean>
	{
		private final int d_option;
		public OptionProp(int option)
		{
			super(IObstruction.class);
			d_option = option;
		}
		
		public void set(IObstruction obst, Boolean bool)
		{
			obst.setOptions(d_option, bool.booleanValue());
		}

		public Object get(IObstruction obst)
		{
			return Boolean.valueOf(obst.getOptions(d_option));
		}
	}
	
	IObjectFilter<Surface> getSurfFilter();

   Surface[] getSurfaces();
   void setSurfaces(Surface[] surfaces);

   public int getNumFaces();
   
   TexOrigin getTextureOrigin();
   void setTextureOrigin(TexOrigin txo);

   UnitDouble getBulkDensity();
   void setBulkDensity(UnitDouble ud);

	/**
	 * The first argument is a bit mask, so several flags can be set or tested in one call.
	 */
	void setOptions(int options, boolean val);
	boolean getOptions(int options);
	int getSetOptions();
}
