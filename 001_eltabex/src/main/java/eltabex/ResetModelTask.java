/*
 * Resets the model between pauseUpdates and resumeUpdates; it cannot be undone, and its marker
 * lets exec run it even while the model is write-protected.
 */
package eltabex;

import melvotra.util.Task;

public class ResetModelTask implements Task, PyroTaskManager.BypassWriteProtection {
	private final PyroMod d_pyMod;
	
	public ResetModelTask ( PyroMod pyMod )  {
		d_pyMod	= pyMod;
	}
	
	
	public boolean canUndo ( )  { return false; }
	/**
	 * canUndo is false, so this assertion fails whenever assertions are enabled.
	 */
	public void undo ( )  { assert this.canUndo(); }
	
	public int getEst ( )  { return 1; }
	
	public void run ( )  {
		d_pyMod.pauseUpdates();
		d_pyMod.resetModel();
		d_pyMod.resumeUpdates();
	}

}
