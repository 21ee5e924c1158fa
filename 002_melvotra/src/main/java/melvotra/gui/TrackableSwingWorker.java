package melvotra.gui;

/**
 * Trackable work done by construct(), off the event thread.
 */
public abstract class TrackableSwingWorker implements Trackable {
	/**
	 * Constructing starts no work; something must call construct().
	 */
	public TrackableSwingWorker() {
	}

	/**
	 * Does the work.
	 * @return its result
	 */
	public abstract Object construct();
}
