package melvotra.util.Queue;

/**
 * A queue that keeps one copy of equal elements: inserting an element equal to one already queued
 * moves it to the end it is inserted at.
 **/

public class UniqQImpl extends QImpl {
	public UniqQImpl(int maxSize) {
		super(maxSize);
	}

	@Override
	public void insertFirst(Object element) {
		// The queued copy is removed first, so it frees its slot. Re-inserting an element already
		// in a full queue drops nothing else.
		d_list.remove(element);
		super.insertFirst(element);
	}

	@Override
	public void insertLast(Object element) {
		d_list.remove(element);
		super.insertLast(element);
	}
}
