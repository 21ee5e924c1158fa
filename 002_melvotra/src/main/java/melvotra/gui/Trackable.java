package melvotra.gui;

/**
 * Work whose progress can be followed: getCurrent() of getTotal() steps done.
 */
public interface Trackable {
	public int getTotal();
	/**
	 * Compare with getTotal() for a fraction: 3 of 12 is 25%.
	 */
	public int getCurrent();
}
