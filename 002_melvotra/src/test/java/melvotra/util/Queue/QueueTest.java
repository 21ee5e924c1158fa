/*
 * Tests the queue classes on three fixtures: an empty QImpl, a QImpl of maximum size 7 filled from
 * both ends, and a UniqQImpl of maximum size 13 given the same text three times. It checks sizes,
 * maximum sizes, exceptions on an empty queue and the order of enumeration.
 */
package melvotra.util.Queue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import junit.framework.TestCase;

public class QueueTest extends TestCase {
	private Queue d_qimpl_1;
	private Queue d_qimpl_2;

	private Queue d_uniq;

	public QueueTest(String s) {
		super(s);
	}

	/**
	 * Initialize common variables.
	 **/

	@Override
	public void setUp() {
		// With no argument the maximum size is expected to be Integer.MAX_VALUE, as testSizes
		// asserts.
		d_qimpl_1 = new QImpl();
		d_qimpl_2 = new QImpl(7);

		// The second insertFirst goes in front of the first, and insertLast appends, so the order
		// is "Casey is First.", "This is second.", "This is just a line...", "This is last.".
		d_qimpl_2.insertFirst(new String("This is second."));
		d_qimpl_2.insertFirst(new String("Casey is First."));
		d_qimpl_2.insertLast(new String("This is just a line..."));
		d_qimpl_2.insertLast(new String("This is last."));

		d_uniq = new UniqQImpl(13);

		// One reference is inserted twice, then an equal but distinct String; testSizes expects
		// size 1, so equal content counts as a duplicate, not only the same reference.
		String s = new String("Casey is First.");
		d_uniq.insertFirst(s);
		d_uniq.insertFirst(s);
		d_uniq.insertFirst(new String("Casey is First."));
	}

	/**
	 * Test the size and max size fields.
	 **/

	public void testSizes() {
		assertEquals(0, d_qimpl_1.size());
		assertEquals(Integer.MAX_VALUE, ((QImpl) d_qimpl_1).getMaxSize());
		assertEquals(4, d_qimpl_2.size());
		assertEquals(7, ((QImpl) d_qimpl_2).getMaxSize());
		assertEquals(1, d_uniq.size());
		// The cast only works because UniqQImpl is expected to be a QImpl.
		assertEquals(13, ((QImpl) d_uniq).getMaxSize());
	}

	/**
	 * Test the accessor methods. Should make more extensive test cases.
	 **/

	public void testAccessors() {

		try {
			d_qimpl_1.firstElement();
			fail("Should throw NoSuchElementException.");
		} catch (NoSuchElementException e) {
		}

		try {
			d_qimpl_1.lastElement();
			fail("Should throw NoSuchElementException.");
		} catch (NoSuchElementException e) {
		}

		Enumeration enumeration = d_qimpl_2.elements();
		assertEquals("Casey is First.", enumeration.nextElement());
		assertEquals("This is second.", enumeration.nextElement());
		assertEquals("This is just a line...", enumeration.nextElement());
		assertEquals("This is last.", enumeration.nextElement());

		assertEquals("Casey is First.", d_uniq.elements().nextElement());
	}

}
