package melvotra.legacy.v1.util;

/**
 * Reads the old "melvotra.util.ListSet" serial form, as a theLinkedHashSet hashed by
 * pointer; convert() gives the current linked identity Set.
 */
public class ListSet<E> extends theLinkedHashSet<E>
{
	/**
	 * Must stay 1L so streams already written with it still read.
	 */
	static final long serialVersionUID = 1L;
}
