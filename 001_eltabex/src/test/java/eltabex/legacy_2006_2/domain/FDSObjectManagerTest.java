package eltabex.legacy_2006_2.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * A manager over the obstruction tree counts what the tree holds at the time it is asked.
 */
public class FDSObjectManagerTest {

	@Test
	public void sizeFollowsAddsAndRemoves() {
		FDSComposite root = new FDSComposite();
		FDSObjectManager<FDSObject> objs = new FDSObjectManager<FDSObject>(root, true, FDSObject.class);
		AlignedBlock a = new AlignedBlock("a", new Material("WALL"));
		AlignedBlock b = new AlignedBlock("b", new Material("WALL"));
		objs.taskAdd(a).run();
		assertEquals(1, objs.size());

		objs.taskAdd(b).run();
		assertEquals(2, objs.size());
		assertEquals(2, objs.toArray().length);

		objs.taskRemove(a, null).run();
		assertEquals(1, objs.size());
		assertNotNull(objs.toArray()[0]);
	}
}
