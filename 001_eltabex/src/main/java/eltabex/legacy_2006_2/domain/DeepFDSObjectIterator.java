/*
 * Iterates over FDSObjects and also descends into nested FDSComposites: each constructor forwards
 * its source (a composite, an array or a collection) and an optional filter to the matching
 * FDSObjectIterator constructor with the deep flag set to true.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;

/**
 * An FDSObjectIterator that iterates over FDSObjects as well as any
 * FDSComposites contained in the collection.
 *
 * @see FDSObjectIterator
 */
public class DeepFDSObjectIterator extends FDSObjectIterator
{
    public DeepFDSObjectIterator(FDSComposite legacy)
    {
        super(legacy, true);
    }

    public DeepFDSObjectIterator(FDSObject[] aFDSObjects)
    {
        super(aFDSObjects, true);
    }

    public DeepFDSObjectIterator(FDSComposite legacy,
                                 FDSObjectIterator.ObjectFilter f)
    {
        super(legacy, true, f);
    }

    public DeepFDSObjectIterator(FDSObject[] aFDSObjects,
                                 FDSObjectIterator.ObjectFilter f)
    {
        super(aFDSObjects, true, f);
    }

    public DeepFDSObjectIterator(Collection<? extends FDSObject> colFDSObjects)
    {
        super(colFDSObjects, true);
    }

    public DeepFDSObjectIterator(Collection<? extends FDSObject> colFDSObjects,
                                 FDSObjectIterator.ObjectFilter f)
    {
        super(colFDSObjects, true, f);
    }
}
