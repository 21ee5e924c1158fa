package melvotra.geometry;

/**
 * R-tree keyed by float boxes, which take half the memory of AABox.
 */
public class RTreef<T> extends ARTree<T, AABoxf> {
	private static final long serialVersionUID = 1L;

	public RTreef(int minFill, int maxFill) {
		// minFill and maxFill are handed unchanged to ARTree.
		super(minFill, maxFill);
	}
}
