/*
 * Splits obstructions and holes whose geometry is an explodable group into one cloned object per
 * child geometry. It then queues replacing the original with the single clone, or with a new
 * composite holding all the clones. A transform wrapping the group is collapsed and reapplied to
 * every child. The original's colour array, and for obstructions its surface array, is divided
 * among the clones in order, each taking as many entries as its child has primitives; objects that
 * cannot be exploded add no task.
 */
package eltabex.domain.tasks;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;

import lombok.SneakyThrows;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.util.CompositeTask;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public class ExplodeTask extends CompositeTask<PyroMod> {


	/**
	 * begin is called once per exploded object, before decorateNext is called for each of its
	 * clones in order.
	 */
	private interface Decorator<T extends FDSObject> {
		void begin(T parent);
		void decorateNext(T child);
	}

	public ExplodeTask(PyroMod domain, Collection<? extends FDSObject> objs) {
		super(domain);

		enqueueTasks(objs);
	}

	private void enqueueTasks(Collection<? extends FDSObject> objs) {
		// One decorator serves every object, and begin resets its running index for each one.
		ObstDecorator surfaceDecor = new ObstDecorator();
		EmptyDecorator gDecor = new EmptyDecorator();

		for (FDSObject o : objs) {
			Task task = EmptyTask.INSTANCE;

			if (o instanceof IObstruction) {
				task = explode((IObstruction)o, surfaceDecor);
			} else if (o instanceof IHole) {
				task = explode((IHole)o, gDecor);
			}

			if (!(task instanceof EmptyTask)) {
				addTask(task);
			}
		}
	}

	@SneakyThrows
	private static <T extends FDSObject> Task explode(T obst,
			Decorator<T> decor) {
		IGeom geom = obst.getGeom();
		Matrix4d xform = null;

		if (geom instanceof TransformedGeom) {
			TransformedGeom tg = TransformedGeom.collapse((TransformedGeom)geom);
			xform = tg.xform;
			geom = tg.geom;
		}
		
		if (!(geom instanceof GeomGroup) || !geom.canExplode()) {
			return EmptyTask.INSTANCE;
		}
		
		List<IGeom> children = new ArrayList<IGeom>();
		geom.explode(children);
		if (xform != null) {
			for (int i = 0; i < children.size(); ++i) {
				children.set(i, children.get(i).transform(xform, IGeom.XformOp.RETAINED));
			}
		}
		
		Color[] colors = obst.getColors();
		int ixColor = 0;
		decor.begin(obst);

		List<FDSObject> newObjs = new ArrayList<FDSObject>(children.size());

		for (IGeom geo : children) {
			int cnumprims = geo.getNumPrims(7);
			Color[] newColors = subArray(colors, ixColor, cnumprims);
			ixColor += cnumprims;
			@SuppressWarnings("unchecked")
			T child = (T)obst.clone();
			child.setGeom(geo);;
			child.setColors(newColors);
			decor.decorateNext(child);
			newObjs.add(child);
		}

		if (newObjs.size() == 1) {
			return obst.getParent().taskRemove(obst, newObjs.get(0));
		} else {
			// Copy name from parent obst
			FDSComposite rootID = new FDSComposite(obst.getName());
			// The composite is filled now, at construction, so the returned task only has to put
			// it in place.
			rootID.taskAddAll(newObjs).run();
			return obst.getParent().taskRemove(obst, rootID);
		}
	}


	/**
	 * Example: with five entries and parts of 2 and 3 primitives, the parts get entries 0–1 and
	 * 2–4. A one-entry array is shared unchanged by every part.
	 */
	private static <T> T[] subArray(T[] arr, int start, int n) {
		if (arr.length == 1) {
			// The same sole element should be reused for all possible parts
			return arr;
		}

		return Arrays.copyOfRange(arr, start, start + n);
	}
	
	private static class EmptyDecorator<T extends FDSObject> implements Decorator<T> {
		@Override
		public void begin(T parent) {}

		@Override
		public void decorateNext(T child) {}
	}

	private static class ObstDecorator
	implements Decorator<IObstruction> {

		/**
		 * Holds the surfaces of the current parent and the index of the next one to hand out.
		 */
		private Surface[] d_surfs;
		private int d_surfIx;

		@Override
		public void begin(IObstruction parent) {
			d_surfs = parent.getSurfaces();
			d_surfIx = 0;
		}

		@Override
		public void decorateNext(IObstruction child) {
			int n = child.getGeom().getNumPrims(1);
			Surface[] newSurfs = subArray(d_surfs, d_surfIx, n);
			d_surfIx += n;
			child.setSurfaces(newSurfs);
		}
	}

}
