package melvotra.util;

/**
 * Use a Memento to save states of self, and restore those saved
 * states back into the current object instance.
 */
public interface IMemorable
{
	/**
	 * Returns a snapshot of current state that restore() can apply later.
	 */
	Memento memento();
	void restore (Memento m);
}
