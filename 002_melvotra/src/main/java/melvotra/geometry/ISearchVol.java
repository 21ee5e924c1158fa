package melvotra.geometry;

/**
 * A bounding volume that an ARTree can keep: it can grow to hold another volume of its own kind,
 * and its size can be compared.
 */
public interface ISearchVol extends Cloneable {

	/**
	 * False for an empty volume, such as a new AABoxf.
	 */
	public boolean isValid();

	/**
	 * Grows this volume to enclose v, which is of the same kind as this.
	 */
	public void add(ISearchVol v);

	/**
	 * The volume, with each extent padded by a small epsilon so that flat volumes still compare.
	 */
	public double volumeEps();

	/**
	 * Public so a tree can copy a volume through this interface.
	 */
	public Object clone();
}
