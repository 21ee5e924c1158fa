/*
 * Runs exec, undo and redo while holding the model's lock object. While the model is
 * write-protected, each of them is refused with a dialog instead. The one exception is exec, which
 * still runs tasks whose class implements BypassWriteProtection.
 */
package eltabex;

import javax.swing.JOptionPane;

import melvotra.util.Task;
import melvotra.util.TaskManager;

public class PyroTaskManager extends TaskManager {
	/**
	 * Marker interface with no methods; the write-protection check looks only at whether a task's
	 * class implements it.
	 */
	public static interface BypassWriteProtection { };
	
	private final PyroMod d_pyMod;
	
	public PyroTaskManager ( PyroMod pyMod )  {
		d_pyMod = pyMod;
	}
	
	
	@Override
	public void exec ( Task task, String desc )  {
		synchronized (d_pyMod.getLockObj()) {
			// The class check works like instanceof, so subclasses of a bypassing task bypass too.
			if (d_pyMod.isWriteProtected() && !BypassWriteProtection.class.isAssignableFrom(task.getClass()))
				showPreventModsError();
			
			else
				super.exec(task,desc);
		}
	}

	@Override
	public void redo ( )  {
		synchronized (d_pyMod.getLockObj()) {
			// Unlike exec, undo and redo have no bypass; write protection always blocks them.
			if (!d_pyMod.isWriteProtected())
				super.redo();
			else
				showPreventModsError();
		}
	}
	
	@Override
	public void undo ( )  {
		synchronized (d_pyMod.getLockObj()) {
			if (!d_pyMod.isWriteProtected())
				super.undo();
			else
				showPreventModsError();
		}
	}
	
	
	private void showPreventModsError ( )  {
		JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(),"This model is write-protected. Operation aborted.");
	}

}
