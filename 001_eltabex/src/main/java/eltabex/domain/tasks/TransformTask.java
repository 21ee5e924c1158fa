/*
 * Applies a transform supplied by a subclass to a set of geometry sources, either moving them in
 * place or adding n transformed copies of them, as one undoable step. Subclasses provide only
 * getXFormForIteration, which receives a copy number starting at 1. Both run and undo wrap their
 * work in paused mediator updates and dispatch on the mode fixed at construction.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.managers.IPyroManager;
import eltabex.util.GeomUtil;

import melvotra.geometry.objs.IGeom;
import melvotra.util.AUndoableTask;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

public abstract class TransformTask extends AUndoableTask {
	
	public static final int MODE_MOVE = 0;
	public static final int MODE_COPY = 1;
	
	private final PyroMod d_mediator;
	private final Collection<? extends IGeomSrc> d_objs;
	private List<IGeom> d_oldGeom = null;
	private Task d_copyTask = null;
	private final int d_n;
	private final int d_mode;
	
	/**
	 * Receives 1 for a move and 1 to n for copies, so the kth copy can be placed k steps away from
	 * the original.
	 */
	protected abstract Matrix4d getXFormForIteration( int nthCopy );

	/**
	 * @param mediator
	 * @param objs
	 * @param mode - TransformTask.MODE_MOVE or TransformTask.MODE_COPY
	 * @param n - if TransformTask.MODE_MOVE, then n must be 1
	 *        - if TransformTask.MODE_COPY, then n must be > 0
	 */
	public TransformTask( PyroMod mediator, Collection<? extends IGeomSrc> objs, int mode, int n ) {
		d_mediator = mediator;
		d_objs = objs;
		d_n = n;
		d_mode = mode;
		assert (d_mode==MODE_COPY && n>0) || (d_mode==MODE_MOVE && n==1);
	} //constructor
	
	public int getEst() {  return 1; }

	private void runCopyTask() {
		if( d_copyTask != null ) {
			d_copyTask.run();
		} else {
			// This task is built only on the first run; later runs replay the stored task, so the
			// same copies come back instead of new clones.
			CompositeTask t = new CompositeTask( d_mediator );

			List<IGeomSrc> added = new ArrayList<IGeomSrc>();
			// The originals are included so that the selection made after copying covers them
			// together with every new copy.
			added.addAll( d_objs );
			
			for( int i=0; i<d_n; ++i ) {
				Matrix4d xForm = getXFormForIteration(i+1);
				
				for( IGeomSrc g : d_objs ) {
					IPyroManager m = GeomUtil.getManager( d_mediator, g );
					if( m == null )  continue;
					
					IGeomSrc copy = (IGeomSrc)g.clone();
					copy.setGeom( copy.getGeom().transform(xForm, IGeom.XformOp.RETAINED) );

					// give the copy a unique name, or number it by iteration
					Task uniqueTask = m.taskMakeUnique( copy );
					if( uniqueTask != null ) {
						t.addTask( uniqueTask );
					} else if( copy instanceof INamed ) {
						INamed n = (INamed)copy;
						// When the manager gives no uniqueness task, a named copy gets its
						// iteration number appended, so a name A on the second pass becomes A[2];
						// this rename runs at once rather than through the composite.
						n.taskSetName( n.getName()+"["+(i+1)+"]").run();
					} //if-else
					
					t.addTask( m.taskAdd( copy ));
					added.add( copy );
				} //for
			} //for
			
			SelectTask select = new SelectTask( d_mediator, added );
			select.addTask( t );
			d_copyTask = select;
			
			d_copyTask.run();
		} //if-else
	} //runCopyTask
	
	private void undoCopyTask() {
		assert d_copyTask != null;
		d_copyTask.undo();
	} //undoCopyTask
	
	private void runMoveTask() {
		if( d_oldGeom == null ) {
			d_oldGeom = new ArrayList<IGeom>(d_objs.size());
			// The geometry is captured only on the first run; undo restores it, so a redo
			// transforms from the original geometry again.
			for( IGeomSrc i : d_objs )  d_oldGeom.add( i.getGeom() );
		} //if
		
		Matrix4d xForm = getXFormForIteration(1);
		for( IGeomSrc i : d_objs ) {
			i.setGeom( i.getGeom().transform(xForm, IGeom.XformOp.RETAINED) );
		} //for
	} //runMoveTask
	
	private void undoMoveTask() {
		assert d_oldGeom != null;
		int i = 0;
		for( IGeomSrc g : d_objs ) {
			g.setGeom( d_oldGeom.get(i++) );
		} //for
	} //undoMoveTask
	
	public void run() {
		d_mediator.pauseUpdates();
		
		if( d_mode == MODE_MOVE ) {
			runMoveTask();
		} else {
			runCopyTask();
		} //if-else
		
		d_mediator.resumeUpdates();
	} //run
	
	public void undo() {
		d_mediator.pauseUpdates();
		
		if( d_mode == MODE_MOVE ) {
			undoMoveTask();
		} else {
			undoCopyTask();
		} //if-else
		
		d_mediator.resumeUpdates();
	} //undo
	
} //class TransformTask
