package melvotra.geometry;

/**
 * R-tree over AABox volumes.
 */
public class RTree {

	/**
	 * Tests a tree node's box: 1 if the box is inside, 0 if mixed, -1 if outside.
	 */
	public static interface IRTreeTest {
		int testContainment(AABox box);
	}
}
