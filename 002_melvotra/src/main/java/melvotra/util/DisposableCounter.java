/*
 * Counts references to a Disposable that is passed to each call rather than stored: the count
 * starts at one, acquire raises it, and release lowers it and calls dispose on the given object
 * once it reaches zero or below.
 */
package melvotra.util;

import java.io.Serializable;

public class DisposableCounter implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    
    private transient int d_numReferences = 1;
    
    public void acquire(Disposable r) {
        d_numReferences++;
    }

    public void release(Disposable r) {
        --d_numReferences;
        
        if (d_numReferences <= 0) {
            // No references left; dispose of it:
            r.dispose();
        }
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone starts its own count at one instead of copying the original's current count.
        DisposableCounter clone = (DisposableCounter)super.clone();
        
        clone.d_numReferences = 1;
        
        return clone;
    }
}
