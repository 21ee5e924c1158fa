package eltabex.legacy_2006_2.melvotra.rasterization;

import java.util.Collection;

import javax.vecmath.Point3i;

/**
 * The raster cells a shape fills, and the cells it may fill once priorities are settled.
 * 
 * @param <T> A type representing a rasterized shape
 */
public interface IRasterization<T> {
	public void addCell(Point3i cell);

	public void removeCell(Point3i cell);

	/**
	 * Potential cells are the cells the shape may get once priorities between rasterizations are
	 * settled. They are kept apart from getCells.
	 */
	public void addPotentialCell(Point3i cell);

	public void removePotentialCell(Point3i cell);

	public void clear();

	public Collection<Point3i> getCells();

	public Collection<Point3i> getPotentialCells();

	/**
	 * The generator that makes this shape's fragments.
	 */
	public IFragGenerator<? extends T> getFragGenerator();
}
