package eltabex.legacy_2006_2.melvotra.rasterization;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3i;

/**
 * An abstract implementation of {@link IRasterization} that provides sets of cells handling.
 * See {@link IRasterization} for detailed documentation.
 * 
 * @param <T> A type representing a rasterized shape
 */
public abstract class ARasterization<T> implements IRasterization<T> {
	//
	// Fields
	//

	// The set of cells in this rasterization
	private final Set<Point3i> d_cells=new HashSet<Point3i>();

	// The set of potential cells in this rasterization
	private final Set<Point3i> d_potCells=new HashSet<Point3i>();
	
	//
	// IRasterization implementation
	//

	/**
	 * @see IRasterization#addCell(Point3i)
	 */
	public void addCell(Point3i cell) {
		// Cells are kept in a set, so adding a duplicate point has no effect.
		d_cells.add(cell);
	}

	/**
	 * @see IRasterization#removeCell(Point3i)
	 */
	public void removeCell(Point3i cell) {
		d_cells.remove(cell);
	}
	
	/**
	 * @see IRasterization#addPotentialCell(Point3i)
	 */
	public void addPotentialCell(Point3i cell) {
		d_potCells.add(cell);
	}
	
	/**
	 * @see IRasterization#removePotentialCell(Point3i)
	 */
	public void removePotentialCell(Point3i cell) {
		d_potCells.remove(cell);
	}
	
	/** 
	 * @see IRasterization#clear()
	 */
	public void clear() {
		d_cells.clear();
		d_potCells.clear();
	}
	
	/**
	 * @see IRasterization#getCells()
	 */
	public Collection<Point3i> getCells() {
		// Returns the live set, not a copy, so callers' changes alter this rasterization.
		return d_cells;
	}

	/**
	 * @see IRasterization#getPotentialCells()
	 */
	public Collection<Point3i> getPotentialCells() {
		return d_potCells;
	}
}
