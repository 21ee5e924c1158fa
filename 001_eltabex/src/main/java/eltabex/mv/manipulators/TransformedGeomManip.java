package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.APyroObject;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.util.AUndoableTask;
import melvotra.util.EmptyTask;
import melvotra.util.KeyableObject;
import melvotra.util.Task;

/**
 * Adapts a {@link IManipulator} for geoms to work in an object's local coordinate
 * system (by transforming all its sub-parts, i.e. {@link IGeom}s, into world
 * coordinates.) This is useful when you want to use an {@link IGeomSrc}'s
 * {@link IGeomSrc#getGeom()} geom's {@link TransformedGeom#xform transform} to define the
 * local coordinates of the underlying geom.
 */
public class TransformedGeomManip extends KeyableObject implements IManipulator<IGeomSrc>
{
	/**
	 * The dummy stands in for the attached source; its matrix is the local-to-world transform
	 * shared with every wrapper, so the handle and grip maps stay valid for the manipulator's
	 * life.
	 */
	private final DummyGeom d_dg;
	/**
	 * Null until startManipulating() and again after taskFinishManipulating(), so
	 * getRepresentativeObjects() and getOriginalToTempMap() expose a null object outside a drag.
	 */
	private DummyGeom d_tempObj; // this will be initialized in startManipulating()
								// and just returned from getRepresentativeObjects()
								// until taskFinishManipulating() is called.

	/**
	 * Wraps an grips of handles of underlying manipulator. 
	 */
	private final static class WrapperGrip implements IHandleGrip<IGeomSrc>
	{
		private final IHandleGrip<IGeomSrc> d_baseGrip;
		private final Matrix4d d_wlXform,d_lwXform;
		private final WrapperHandle d_handle;
		
		/**
		 * Both matrices are held, not copied, so they must stay inverses of each other for points
		 * to round-trip between world and local space.
		 */
		public WrapperGrip(WrapperHandle handle, IHandleGrip<IGeomSrc> baseGrip, 
						Matrix4d world2LocalXform, Matrix4d local2WorldXform)
		{
			d_handle = handle;
			d_wlXform = world2LocalXform;
			d_lwXform = local2WorldXform;
			d_baseGrip = baseGrip;
		}
		
		@Override
		public IHandle<IGeomSrc> getAttachedHandle()
		{
			return d_handle;
		}

		@Override
		public boolean modifiesObjects()
		{
			return d_baseGrip.modifiesObjects();
		}

		@Override
		public void setActive(boolean active)
		{
			d_baseGrip.setActive(active);
		}

		@Override
		public boolean isActive()
		{
			return d_baseGrip.isActive();
		}

		@Override
		public void setDistFromHandle(double dist)
		{
			d_baseGrip.setDistFromHandle(dist);
		}

		@Override
		public double getDistFromHandle()
		{
			return d_baseGrip.getDistFromHandle();
		}

		@Override
		public double getPixelDistFromHandle()
		{
			return d_baseGrip.getPixelDistFromHandle();
		}

		@Override
		public Integer getKey()
		{
			return d_baseGrip.getKey();
		}

		@Override
		public Collection<Vector3d> getConstrainingDirections()
		{
			// xform all the returned directions from local to world coords
			Collection<Vector3d> origs = d_baseGrip.getConstrainingDirections();
			Collection<Vector3d> xformed = new ArrayList<Vector3d>(origs.size());
			for (Vector3d v : origs) xformed.add(Util3D.xform(d_lwXform,v));
			return xformed;
		}

		/**
		 * Both the direction and the mouse point go to local space before the base grip constrains
		 * them, and the result comes back to world space, so callers only ever see world
		 * coordinates.
		 */
		@Override
		public Point3d constrainPoint(Vector3d direction, Point3d mouseLoc)
		{
			// xform dir and mouseLoc from world to local coords, then the result back
			// to world coords
			Vector3d dirLCL = Util3D.xform(d_wlXform,direction);
			Point3d locLCL = Util3D.xform(d_wlXform,mouseLoc);
			Point3d resultWCL = d_baseGrip.constrainPoint(dirLCL, locLCL);
			if (resultWCL == null)
				return null;
			return Util3D.xform(d_lwXform,resultWCL);
		}

		@Override
		public Point3d getLocation()
		{
			// xform location from local to world coords.
			return Util3D.xform(d_lwXform,d_baseGrip.getLocation());
		}

		@Override
		public boolean modifyGripLocation(Vector3d deltaRequested,
				Point3d currentLocation)
		{
			// xform dir and mouseLoc from world to local coords.
			Vector3d dirLCL = Util3D.xform(d_wlXform,deltaRequested);
			Point3d locLCL = Util3D.xform(d_wlXform,currentLocation);
			// Only inputs are converted here; the base grip changes the local geom, and that geom
			// is placed back under the transform when the dummy's setGeom runs.
			return d_baseGrip.modifyGripLocation(dirLCL, locLCL);
		}

		@Override
		public boolean modifyHandleLocation(Vector3d deltaRequested,
				Point3d currentLocation)
		{
			// xform dir and mouseLoc from world to local coords.
			Vector3d dirLCL = Util3D.xform(d_wlXform,deltaRequested);
			Point3d locLCL = Util3D.xform(d_wlXform,currentLocation);
			return d_baseGrip.modifyHandleLocation(dirLCL, locLCL);
		}
	}

	private static class WrapperHandle implements IHandle<IGeomSrc>
	{
		private final IHandle<IGeomSrc> d_baseHandle;
		private final Matrix4d d_wlXform,d_lwXform;
		private final TransformedGeomManip d_manip;
		private final Map<IHandleGrip<IGeomSrc>, WrapperGrip> d_gripMap;

		public WrapperHandle(TransformedGeomManip manip, IHandle<IGeomSrc> baseHandle, 
					Matrix4d world2LocalXform, Matrix4d local2WorldXform)
		{
			d_manip = manip;
			d_baseHandle = baseHandle;
			d_wlXform = world2LocalXform;
			d_lwXform = local2WorldXform;
			// Keyed by identity so each base grip keeps one wrapper; repeated getGrips() calls
			// then hand out the same WrapperGrip, which startManipulating can unwrap.
			d_gripMap = new IdentityHashMap<IHandleGrip<IGeomSrc>, WrapperGrip>();
		}

		@Override
		public IManipulator<IGeomSrc> getAttachedManipulator()
		{
			return d_manip;
		}

		@Override
		public int getDisplayMode()
		{
			return d_baseHandle.getDisplayMode();
		}

		@Override
		public void setDisplayMode(int displayMode)
		{
			d_baseHandle.setDisplayMode(displayMode);
		}

		@Override
		public Integer getKey()
		{
			return d_baseHandle.getKey();
		}

		@Override
		public Point3d getLocation()
		{
			// xform location from local2world coords.
			return Util3D.xform(d_lwXform,d_baseHandle.getLocation());
		}

		@Override
		public Collection<Vector3d> getAttachedFaceNormals()
		{
			// xform directions from local2world
			Collection<Vector3d> origs = d_baseHandle.getAttachedFaceNormals();
			Collection<Vector3d> xformed = new ArrayList<Vector3d>(origs.size());
			for (Vector3d v : origs) xformed.add(Util3D.xform(d_lwXform,v));
			return xformed;
		}

		@Override
		public Collection<IHandleGrip<IGeomSrc>> getGrips()
		{
			// wrap grip in WrapperGrip and return collection of those
			Collection<IHandleGrip<IGeomSrc>> grips = d_baseHandle.getGrips();
			Collection<IHandleGrip<IGeomSrc>> result = new ArrayList<IHandleGrip<IGeomSrc>>(grips.size());
			for (IHandleGrip<IGeomSrc> grip : grips)
			{
				WrapperGrip wg = d_gripMap.get(grip);
				if (wg == null)
				{
					wg = new WrapperGrip(this,grip, d_wlXform,d_lwXform);
					d_gripMap.put(grip, wg);
				}
				result.add(wg);
			}
			return result;
		}

		@Override
		public boolean modifyHandleLocation(Vector3d direction,
				Point3d newLocation)
		{
			// passed on to the base handle unchanged
			return d_baseHandle.modifyHandleLocation(direction, newLocation);
		}
	}

	public TransformedGeomManip(IGeomSrc src)
	{	
		d_dg = new DummyGeom(src);
		// This is the same matrix object held by the dummy, not a copy.
		d_lwXform = d_dg.d_xform;
		d_wlXform = new Matrix4d();
		// The world-to-local matrix is computed once; a singular transform cannot be inverted and
		// gives no usable local space.
		d_wlXform.invert(d_lwXform);
		// The base manipulator works only on the dummy, so every handle it creates acts on the
		// untransformed local geom.
		d_baseManip = ManipUtil.createManipulator(Arrays.asList(d_dg),IGeomSrc.class);
		d_handleMap = new IdentityHashMap<IHandle<IGeomSrc>, WrapperHandle>();
	}
	
	/**
	 * The base manipulator working on the dummy geom, i.e. on the "local"
	 * geometry inside the TransformedGeom.
	 */
	private final IManipulator<IGeomSrc> d_baseManip;
	private final Map<IHandle<IGeomSrc>, WrapperHandle> d_handleMap;
	private final Matrix4d d_wlXform,d_lwXform;

	@Override
	public Collection<IGeomSrc> getAttachedObjects()
	{
		// the one object we have, which has a TransformGeom
		return Arrays.asList(d_dg.d_src);
	}

	@Override
	public Class<IGeomSrc> getObjectType()
	{
		return IGeomSrc.class;
	}

	@Override
	public Map<IGeomSrc, IGeomSrc> getOriginalToTempMap()
	{
		Map<IGeomSrc, IGeomSrc> repl = new IdentityHashMap<IGeomSrc, IGeomSrc>();
		repl.put(d_dg.d_src, d_tempObj);
		return repl;
	}

	/**
	 * All our handles/grips act upon the one IGeomSrc.
	 */
	@Override
	public Collection<IGeomSrc> getRepresentativeObjects()
	{
		return Arrays.asList((IGeomSrc) d_tempObj);
	}

	@Override
	public Collection<? extends IHandle<IGeomSrc>> getHandles()
	{
		// get all handles from underlying manip and wrap.
		if (d_baseManip == null) 
			return Collections.emptyList();
		
		Collection<? extends IHandle<IGeomSrc>> origHandles = d_baseManip.getHandles();
		List<IHandle<IGeomSrc>> result = new ArrayList<IHandle<IGeomSrc>>(origHandles.size());
		
		for (IHandle<IGeomSrc> origHandle : origHandles)
		{
			// Wrappers are cached by identity so a handle returned earlier is still recognised
			// when its grips are clicked.
			WrapperHandle h = d_handleMap.get(origHandle);
			if (h == null)
			{
				h = new WrapperHandle(this, origHandle, d_wlXform, d_lwXform);
				d_handleMap.put(origHandle, h);
			}
			result.add(h);
		}
		return result;
	}

	@Override
	public void prepareForManipulationFinish(boolean userAccepted)
	{
		d_baseManip.prepareForManipulationFinish(userAccepted);
	}

	/**
	 * Called to initialize temporary object to alter.
	 */
	@Override
	public Map<IGeomSrc,IGeomSrc> startManipulating(IHandleGrip<IGeomSrc> clickedGrip)
	{
		// the base manipulator is started with the grip wrapped by clickedGrip
		if (d_baseManip != null)
			d_baseManip.startManipulating(((WrapperGrip)clickedGrip).d_baseGrip);
		
		// the base manipulator's temporary object becomes ours
		d_tempObj = (DummyGeom) d_baseManip.getRepresentativeObjects().iterator().next();
		return getOriginalToTempMap();
	}

	/**
	 * Apply temporary geometry from {@link IManipulator#getRepresentativeObjects()}. Actually,
	 * as we have only one DummyGeom, we can do it here.
	 */
	@Override
	public Task taskFinishManipulating(boolean includePostProcess)
	{
		// The base task is called for its side effects and its result is dropped; this class
		// builds its own undoable task.
		d_baseManip.taskFinishManipulating(includePostProcess);

		if (d_tempObj == null)
			return EmptyTask.INSTANCE;

		IGeom temp = d_tempObj.d_src.getGeom();
		// Cleared so a second finish without a new start returns the empty task.
		d_tempObj = null; // we are done with this
		// Without post-processing the result is null rather than a task.
		if (includePostProcess)
			return new ApplyGeomTask(d_dg.d_src, temp);
		else
			return null;
	}
	
	/**
	 * A re-usable Task that applies the temporary IGeom to an IGeomSrc as its final
	 * action.
	 */
	private final static class ApplyGeomTask extends AUndoableTask
	{
		private final IGeomSrc d_src;
		/**
		 * The task holds one geom and swaps it with the source's current geom on every run, so run
		 * and undo alternate the same two states: first apply, then restore, then apply again.
		 */
		private IGeom d_restoreGeom; // assigned to d_src as restore task; assigned temp geom as apply task
		public ApplyGeomTask(IGeomSrc src, IGeom g)
		{
			d_src = src;
			d_restoreGeom = g;
		}
		
		/**
		 * An undo just involves swapping's restore geom into d_src
		 */
		@Override
		public void undo()
		{
			// Because a run is a swap, undo is the same step as run.
			run(); // i.e. applies restore geom, and swaps temp geom in to be re-applied.
		}
		
		@Override
		public void run()
		{
			// swap temporary geom out of base 
			IGeom temp = d_restoreGeom;
			d_restoreGeom = d_src.getGeom(); // before we overwrite
			d_src.setGeom(temp);
		}
	}
	
	/**
	 * Stands in for the original {@link IGeomSrc}, exposing the local geom inside
	 * its {@link TransformedGeom}. Setting a geom wraps it in the original
	 * transform again and passes it on to the original.
	 */
	private static class DummyGeom extends APyroObject implements IGeomSrc
	{
		private Matrix4d d_xform;
		private IGeom d_geom;
		private IGeomSrc d_src;
		public DummyGeom(IGeomSrc src)
		{
			// src is expected to have a TransformedGeom as base geom.
			TransformedGeom tg = (TransformedGeom) src.getGeom();
			
			// now get the "collapsed" (simplified) local geom and its xform
			tg = TransformedGeom.collapse(tg);
			d_geom = tg.geom;
			d_xform = tg.xform;
			d_src = src;
		}
		@Override
		public IGeom getGeom()
		{
			return d_geom;
		}
		@Override
		public void setGeom(IGeom geom)
		{
			// set the geom, comming from the ATransformManipulator
			d_geom = geom;
			// but put the transform around as known from longer ago.
			d_src.setGeom(new TransformedGeom(d_xform, d_geom));
			changedEvt();
		}
		@Override
		public DisplayGeom getDisplayGeom(IDisplayProps props)
		{
			// Drawing is delegated to the original source, which is why setVisible is ignored.
			return d_src.getDisplayGeom(null);
		}
		@Override
		public Object clone()
		{
			try
			{
				DummyGeom result = (DummyGeom) super.clone();
				// The clone gets its own copy of the source; the geom and transform references
				// stay shared.
				result.d_src = (IGeomSrc)d_src.clone();
				return result;
			}
			catch (Throwable e)
			{ 
				throw sneakyThrow(e);
			}
		}
		@Override
		public void setVisible(boolean visible)
		{	/*	ignored since we are always drawn	*/	}
		@Override
		public boolean isVisible()
		{	return d_src.isVisible();	}
		@Override
		public boolean isEnabled()
		{	return d_src.isEnabled();	}
		@Override
		public boolean invokesMixFrac()
		{	return false;	}
		@Override
		public boolean isMixFracOnly()
		{	return false;		}

		// rethrows any throwable unchanged without declaring it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{	throw (T) thrown;	}
	}
}
