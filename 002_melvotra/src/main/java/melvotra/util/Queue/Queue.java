package melvotra.util.Queue;

import java.util.Enumeration;

/**
 * A double-ended queue of objects.
 **/

public interface Queue {
	/**
	 * Puts the element at the head of the queue.
	 **/
	public void insertFirst(Object element);

	/**
	 * Puts the element at the tail of the queue.
	 **/
	public void insertLast(Object element);

	/**
	 * The element at the head; throws NoSuchElementException when empty.
	 **/
	public Object firstElement();

	/**
	 * The element at the tail; throws NoSuchElementException when empty.
	 **/
	public Object lastElement();

	/**
	 * The elements from head to tail.
	 **/
	public Enumeration elements();

	/**
	 * Number of elements now queued.
	 */
	public int size();
}
