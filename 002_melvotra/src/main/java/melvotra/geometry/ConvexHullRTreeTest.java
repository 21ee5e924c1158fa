package melvotra.geometry;

/**
 * tests overlap with a ConvexHull. Should be used with a RTree to traverse the
 * nodes
 */
public class ConvexHullRTreeTest implements RTree.IRTreeTest {
	private final ConvexHull d_ch;

	public ConvexHullRTreeTest(ConvexHull ch) {
		d_ch = ch;
	}

	@Override
	public int testContainment(AABox box) {
		// Passes on the int form: 1 for inside, 0 for mixed, -1 for outside.
		return d_ch.contains(box);
	}
}
