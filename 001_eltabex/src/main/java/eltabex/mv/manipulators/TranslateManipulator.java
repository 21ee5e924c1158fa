package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.geometry.GeomConstants;
import melvotra.util.Memento;

/**
 * A manipulator than can translate parts in space.
 */
public class TranslateManipulator extends ATransformManipulator
{

	public TranslateHandle getTranslateHandle()
	{
		return (TranslateHandle)getDefaultHandle();
	}
	
	@Override
	public IHandleGrip<IGeomSrc> getDefaultGrip()
	{
		return getTranslateHandle().getDefaultGrip();
	}
		
	/**
	 * Sets the location, relative to the original point form which it was clicked.
	 * The original is used to globally transform the objects; the location is used
	 * to modify the current {@link #getDefaultHandle()}'s grip and indicate the location

	 * @param originalPoint
	 * @param location
	 */
	public void setLocation(Point3d originalPoint, Point3d location) 
	{
		getTranslateHandle().setLocation(originalPoint, location);
	}

	public Point3d getOriginalLocation()
	{
		return getTranslateHandle().getOriginalLocation();
	}

	@Override
	protected TransformHandle createHandle()
	{
		return new TranslateHandle();
	}

	/**
	 * When working locations are changed (e.g. new objects are added to this view, 
	 * or their location has changed), recompute the default translate handle's
	 * location. 
	 */
	public void updateWorkingObjects(Collection<? extends IGeomSrc> workingObjs)
	{
		getTranslateHandle().resetLocationToCenterOfObjects(workingObjs);
	}

	private class TranslateHandle extends ATransformManipulator.TransformHandle
	{
		private final Point3d d_origLoc;
		private final Collection<IHandleGrip<IGeomSrc>> d_grips;
		private final IHandleGrip<IGeomSrc> d_compositeGrip;
		private final Vector3d d_moveVec=new Vector3d();
		private Matrix4d d_xform;
		
		public TranslateHandle()
		{
	
			// This copy is taken before the handle moves to the objects' centre, so it keeps the
			// location the handle had before that.
			d_origLoc=new Point3d(getLocation());
			resetLocationToCenterOfObjects();
			Collection<IHandleGrip<IGeomSrc>> dgrips = new ArrayList<IHandleGrip<IGeomSrc>>(3);
			dgrips.add(new DirectionalHandleGrip<IGeomSrc>(this, GeomConstants.VEC3D_XPOS, 1.0));
			dgrips.add(new DirectionalHandleGrip<IGeomSrc>(this, GeomConstants.VEC3D_YPOS, 1.0));
			dgrips.add(new DirectionalHandleGrip<IGeomSrc>(this, GeomConstants.VEC3D_ZPOS, 1.0));
			// The three axis grips come first, then the composite grip that moves along all of
			// them together.
			d_grips = new ArrayList<IHandleGrip<IGeomSrc>>(4);
			d_grips.addAll(dgrips);
			d_compositeGrip = new CompositeHandleGrip<IGeomSrc>(this, dgrips);
			d_grips.add(d_compositeGrip);
		}
		

		/**
		 * Translation is relative to current location, so we need to define a 
		 * memento that stores the current and the original location.
		 */
		private class StateMemento implements Memento
		{
			Point3d d_location;
			Point3d d_origLocatin;
			public StateMemento()
			{
				d_location= new Point3d(getLocation());
				d_origLocatin= new Point3d(getOriginalLocation());	
			}
		}
		
		@Override
		public Memento memento()
		{
			return new StateMemento();
		}

		@Override
		public void restore(Memento memento)
		{
			assert(memento instanceof StateMemento);
			StateMemento state=(StateMemento)memento;
			// Both points are needed because the transform is their difference; restoring only the
			// location would lose the move vector.
			setLocation(state.d_origLocatin, state.d_location);
		}

		public IHandleGrip<IGeomSrc> getDefaultGrip()
		{
			return d_compositeGrip;
		}

		@Override
		public int getDisplayMode()
		{
			return 1;
		}

		@Override
		public void setLocation(Point3d location)
		{
			setLocation(location,location);
		}

		public void setLocation(Point3d originalPoint, Point3d location)
		{
			d_origLoc.set(originalPoint);
			// Move vector example: original (1,2,0) and location (4,2,0) give (3,0,0).
			d_moveVec.sub(location, originalPoint);
			// Clearing the cached matrix makes getTransform() rebuild it from the new move vector.
			d_xform=null;
			super.setLocation(location);
			
		}

		public Vector3d getMoveVec()
		{
			return d_moveVec;
		}

		public Point3d getOriginalLocation()
		{
			return d_origLoc;
		}
		


		@Override
		public Collection<IHandleGrip<IGeomSrc>> getGrips()
		{
			return d_grips;
		}

		private Matrix4d getTransform(Vector3d moveVec)
		{
			Matrix4d xform = new Matrix4d();
			xform.setIdentity();
			xform.setTranslation(moveVec);
			return xform;
		}

		@Override
		protected Matrix4d getTransform()
		{
			if (d_xform==null)
				d_xform=getTransform(d_moveVec);
			return d_xform;
		}

		@Override
		public boolean modifyHandleLocation(Vector3d deltaRequested, Point3d currentLocation)
		{
			// The delta is ignored; the move always runs from the fixed original point to the
			// current point, so small drift does not build up.
			setLocation(d_origLoc,currentLocation);
			return true;
		}

		@Override
		protected void resetChanges()
		{
			// Making the original equal to the current location sets the move vector to zero while
			// leaving the handle where it is.
			setLocation(getLocation(),getLocation());
		}

	
	}
}
