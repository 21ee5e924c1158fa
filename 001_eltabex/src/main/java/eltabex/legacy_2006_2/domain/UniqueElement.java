package eltabex.legacy_2006_2.domain;

/**
 * An element known by an id that is unique among the elements of its kind.
 */
public interface UniqueElement {
    /**
     * Unique among elements whose getUniqueTypeKey() values are equal.
     */
    public String getUniqueID();

    /** Elements with equal keys share one id space. */
    public Object getUniqueTypeKey();

    /** The kind of element, as shown to the user. */
    public String getTypeDescription();
}
