/*
 * Counts references to a disposable object. The count starts at one for the creator; acquire adds
 * one, and release removes one and calls dispose once the count reaches zero.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.io.Serializable;

import melvotra.util.Disposable;

public class DisposableCounter implements Serializable, Cloneable {
    
    static final long serialVersionUID = 1;
    
    private transient int d_numReferences = 1;
    
    public void acquire( Disposable disposable )
    {
        d_numReferences++;
    }
    
    public void release( Disposable disposable )
    {
        if( --d_numReferences <= 0 )
        {
            // there are no remaining references; we must dispose the object.
            disposable.dispose();
        }
    }
    
    /**
     * A clone starts with a fresh count of one instead of carrying over the original's references.
     */
    public Object clone() throws CloneNotSupportedException
    {
        DisposableCounter clonedDisposableCounter = ( DisposableCounter )super.clone();
        clonedDisposableCounter.d_numReferences = 1;
        return clonedDisposableCounter;
    }
}
