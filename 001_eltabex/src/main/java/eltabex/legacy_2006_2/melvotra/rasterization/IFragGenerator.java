package eltabex.legacy_2006_2.melvotra.rasterization;

/**
 * Makes the fragment of a shape that fills one box of raster cells.
 * 
 * @param <T> A type representing a rasterized shape
 */
public interface IFragGenerator<T> {
	/**
	 * The fragment filling the box from (x0,y0,z0) to (x1,y1,z1).
	 */
	public T generateFrag(double x0, double y0, double z0, double x1, double y1, double z1);

	/**
	 * Where two rasterizations claim a cell, the one with the higher priority gets it.
	 */
	public int getCellPriority();

	/**
	 * True if cells of this generator and of the other may be merged into one fragment.
	 */
	public <T2> boolean canMerge(IFragGenerator<T2> other);
}
