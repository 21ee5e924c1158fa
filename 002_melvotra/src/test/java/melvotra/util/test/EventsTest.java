/*
 * Tests Events in two ways. With notifications paused, eight objects are added; on resume one
 * observer checks the added objects by class, where a class's record also holds instances of its
 * subclasses. The second test shows that an observer's exception reaches the caller of added and
 * does not stop later notifications.
 */
package melvotra.util.test;

import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IdentityHashSet;
import melvotra.util.Sets;

public class EventsTest extends TestCase {
	private final A a1 = new A();
	private final A a2 = new A();
	private final AA aa1 = new AA();
	private final AA aa2 = new AA();
	private final AB ab1 = new AB();
	private final AB ab2 = new AB();
	private final B b1 = new B();
	private final B b2 = new B();
	private final BA ba1 = new BA();
	private final BA ba2 = new BA();
	private final BB bb1 = new BB();
	private final BB bb2 = new BB();
	private final Object EVT1 = new Object();
	private final Object EVT2 = new Object();
	private final Object EVT3 = new Object();

	private Events events;

	@Override
	protected void setUp() throws Exception {
		events = new Events();
	}

	public void testCompositeRecords() {
		// The A family gives 5 objects (a1, a2, aa1, ab1, ab2) and the B family 3 (b1, bb1, bb2),
		// 8 in all; no BA is added, so the BA record stays unmodified.
		final Set addObjs = Sets.fromArrayIHS(new Object[] { a1, a2, aa1, ab1, ab2, b1, bb1, bb2 });
		events.addObserver(new IEventObserver() {

			@Override
			public void update(Events events) {
				Assert.assertFalse(events.getEvents(BA.class).isModified());

				Assert.assertTrue(events.getEvents(Object.class).isModified());
				// assertSame boxes both ints, and small Integer values are cached, so the boxes
				// compare as the same object when the values match.
				Assert.assertSame(8, events.getEvents(Object.class).getAddedObjs().size());
				Assert.assertTrue(events.getEvents(Object.class).getAddedObjs().contains(ab1));
				Assert.assertTrue(events.getEvents(Object.class).getAddedObjs().contains(a1));
				Assert.assertFalse(events.getEvents(Object.class).getAddedObjs().contains(ba1));

				Assert.assertTrue(events.getEvents(A.class).isModified());
				Assert.assertSame(5, events.getEvents(A.class).getAddedObjs().size());
				Assert.assertTrue(events.getEvents(A.class).getAddedObjs().contains(a1));
				Assert.assertTrue(events.getEvents(A.class).getAddedObjs().contains(a2));
				Assert.assertTrue(events.getEvents(A.class).getAddedObjs().contains(aa1));
				Assert.assertTrue(events.getEvents(A.class).getAddedObjs().contains(ab1));
				Assert.assertTrue(events.getEvents(A.class).getAddedObjs().contains(ab2));
				Assert.assertFalse(events.getEvents(A.class).getAddedObjs().contains(b1));
				Assert.assertFalse(events.getEvents(A.class).getAddedObjs().contains(bb1));
				Assert.assertFalse(events.getEvents(A.class).getAddedObjs().contains(ba2));

				Assert.assertTrue(events.getEvents(B.class).isModified());

				Assert.assertTrue(events.getEvents(BB.class).isModified());
				Assert.assertSame(2, events.getEvents(BB.class).getAddedObjs().size());
				Assert.assertTrue(events.getEvents(BB.class).getAddedObjs().contains(bb1));
				Assert.assertTrue(events.getEvents(BB.class).getAddedObjs().contains(bb2));

				// Copies the Object record's additions into a new identity set so they can be
				// compared as a whole with the set that was inserted.
				Set addedObjs = new IdentityHashSet();
				for (Object o1 : events.getEvents(Object.class).getAddedObjs()) {
					addedObjs.add(o1);
				}
				Assert.assertEquals(addObjs, addedObjs);
			}
		});
		// Pausing holds back notifications, so the observer sees all eight additions together
		// after resume.
		events.pause();
		for (Object o : addObjs)
			events.added(o);
		events.resume();
	}

	public void testObserverExceptionDoesNotStopLaterNotifications() {
		// A one-element array lets the anonymous observer change the count from inside its method.
		final int[] calls = { 0 };
		IEventObserver obs = new IEventObserver() {
			@Override
			public void update(Events events) {
				// The first notification fails; later ones must still be delivered.
				if (++calls[0] == 1)
					throw new IllegalStateException("observer failure");
			}
		};
		events.addObserver(obs);
		try {
			events.added(a1);
			fail("the observer's exception should reach the caller");
		} catch (IllegalStateException expected) {
		}
		// The second addition still reaches the observer after its failure, so the count becomes
		// 2.
		events.added(a2);
		assertEquals(2, calls[0]);
	}

	/**
	 * Two hierarchies: AA and AB extend A, and BA and BB extend B.
	 */
	private static class A {
	}

	private static class B {
	}

	private static class AA extends A {
	}

	private static class AB extends A {
	}

	private static class BA extends B {
	}

	private static class BB extends B {
	}

}
