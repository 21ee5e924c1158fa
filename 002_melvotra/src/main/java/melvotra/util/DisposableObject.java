package melvotra.util;

/**
 * Base type for a type requiring disposal.
 * <p>
 * This type handles ref-counting, so that programmers don't have to
 * <code>clone()</code> all of their <code>Disposable</code>s.
 * <p>
 * Note that <code>acquire()</code> need be called only on objects that do
 * not come directly from a <code>clone()</code>.
 */
public abstract class DisposableObject implements Disposable {
	/**
	 * The object that creates this counts as the first reference, so one release() with no
	 * acquire() disposes it.
	 */
	private int d_numReferences = 1;
	
	protected int getNumRefs() {
		return d_numReferences;
	}
	
	@Override
	public void acquire() {
		d_numReferences++;
	}

	@Override
	public void release() {
		--d_numReferences;
		if (d_numReferences <= 0) {
			// No references left; dispose of it:
			
			dispose();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
	    DisposableObject clone = (DisposableObject)super.clone();
	    // A clone starts its own count at one, which is why clones need no acquire().
	    clone.d_numReferences = 1;
	    return clone;
	}
}
