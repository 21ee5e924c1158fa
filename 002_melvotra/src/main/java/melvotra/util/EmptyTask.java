/*
 * A single shared Task that does nothing on run or undo, estimates zero and can always be undone.
 */
package melvotra.util;

public final class EmptyTask implements Task {
	public static final EmptyTask INSTANCE = new EmptyTask();
	
	private EmptyTask() { }
	
	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	public void undo() {
	}

	public void run() {
	}
}
