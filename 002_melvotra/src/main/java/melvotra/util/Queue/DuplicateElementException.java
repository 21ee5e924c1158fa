package melvotra.util.Queue;

/**
 * Thrown when a duplicate element is encountered in a queue.
 **/

public class DuplicateElementException extends RuntimeException {
	/**
	 * Construct a DuplicateElementException with no special detail
	 * message.
	 **/
	public DuplicateElementException() {
	}
}
