package melvotra.util.Queue;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * A queue holding at most getMaxSize() elements. Inserting into a full queue drops the element at
 * the other end.
 **/

public class QImpl implements Queue {
	protected final LinkedList<Object> d_list = new LinkedList<Object>();
	private final int d_maxSize;

	/**
	 * An unbounded queue (max size Integer.MAX_VALUE).
	 **/
	public QImpl() {
		this(Integer.MAX_VALUE);
	}

	public QImpl(int maxSize) {
		// maxSize must be at least 1. With 0, an insert into the empty queue removes from an empty
		// list and throws NoSuchElementException.
		d_maxSize = maxSize;
	}

	public int getMaxSize() {
		return d_maxSize;
	}

	public void insertFirst(Object element) {
		// When full, the element at the tail is dropped so the new head fits.
		if (d_list.size() >= d_maxSize)
			d_list.removeLast();
		d_list.addFirst(element);
	}

	public void insertLast(Object element) {
		// When full, the element at the head is dropped. A bounded queue fed this way keeps the
		// newest elements.
		if (d_list.size() >= d_maxSize)
			d_list.removeFirst();
		d_list.addLast(element);
	}

	public Object firstElement() {
		return d_list.getFirst();
	}

	public Object lastElement() {
		return d_list.getLast();
	}

	public Enumeration elements() {
		// Enumerates the live list. Inserting while enumerating makes the enumeration throw
		// ConcurrentModificationException.
		return Collections.enumeration(d_list);
	}

	public int size() {
		return d_list.size();
	}
}
