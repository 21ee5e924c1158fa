package eltabex.legacy_2006_2.melvotra.rasterization;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Point3i;

/**
 * Merges the cells of rasterizations into larger boxes.
 */
public class Raster3DMerger {
	/**
	 * Merges the cells of all given rasterizations into boxes, first into runs along Z,
	 * then along X, then along Y. Cells are only merged if their fragment generators
	 * can merge.
	 */
	public static <T> Map<MergedCell,IRasterization<? extends T>> mergeCells(
		Collection<? extends IRasterization<? extends T>> rasterizations)
	{
		// Create a map from single cell -> rasterization
		Map<MergedCell,IRasterization<? extends T>> cells=new HashMap<MergedCell,IRasterization<? extends T>>();
		// If rasterizations share a cell, the one iterated last wins that cell.
		for (final IRasterization<? extends T> rasterization:rasterizations)
			for (final Point3i p3:rasterization.getCells())
				cells.put(new MergedCell(p3.x,p3.x,p3.y,p3.y,p3.z,p3.z),rasterization);
		
		// Merge by Z-run
		cells=mergeCells(cells,new PointComp(),new ZRunComp(),new ZRunMerger());
		
		// Merge by X-run
		cells=mergeCells(cells,null,new XZRunComp(),new XZRunMerger());
		
		// Merge by Y-run
		cells=mergeCells(cells,null,null,new XYZRunMerger());
		
		return cells;
	}

	/**
	 * Performs cell merging using the specified <tt>Merger</tt>. The specified comparator
	 * determines the iteration sequence affecting the merge, and the particular behavior
	 * of the merge. A comparator that creates runs in the X-axis will have different behavior
	 * from a comparator that creates runs in the Y-axis.
	 */
	private static <T> Map<MergedCell,IRasterization<? extends T>> mergeCells(Map<MergedCell,IRasterization<? extends T>> cells,
	                                                                          Comparator<MergedCell> cellComp,
	                                                                          Comparator<MergedCell> mergedCellComp,
                                                                                  Merger merger) {
		// Build sorted cell map if requested
		Map<MergedCell,IRasterization<? extends T>> sorted=(cellComp!=null) ? new TreeMap<MergedCell,IRasterization<? extends T>>(cellComp) : cells;
		// With no comparator, the map is used in its current iteration order. In the Y pass this
		// order comes from the X pass's TreeMap.
		if (sorted!=cells)
			for (final Map.Entry<MergedCell,IRasterization<? extends T>> entry:cells.entrySet())
				sorted.put(entry.getKey(),entry.getValue());
		
		// Convert to array for fast access
		@SuppressWarnings("unchecked")
		Map.Entry<MergedCell,IRasterization<? extends T>>[] cellarr=new Map.Entry[sorted.size()];
		sorted.entrySet().toArray(cellarr);
		
		// The new map to build
		Map<MergedCell,IRasterization<? extends T>> newCells=(mergedCellComp!=null) ?
		                                                     new TreeMap<MergedCell,IRasterization<? extends T>>(mergedCellComp) :
		                                                     new HashMap<MergedCell,IRasterization<? extends T>>();
		
		// Merge cells
		for (int i=0; i<cellarr.length; i++) {
			Map.Entry<MergedCell,IRasterization<? extends T>> baseEntry=cellarr[i];
			MergedCell baseCell=baseEntry.getKey();
			// A run keeps the first cell's rasterization, and following cells join only while they
			// stay adjacent and their fragment generators can merge.
			IFragGenerator baseZone=baseEntry.getValue().getFragGenerator();

			// Reduce the base entry of each run
			baseCell=merger.init(baseCell);

			// Include all following entries for this run
			for (i=i+1; i<cellarr.length; i++) {
				Map.Entry<MergedCell,IRasterization<? extends T>> endEntry=cellarr[i];
				MergedCell endCell=endEntry.getKey();
				IFragGenerator endZone=endEntry.getValue().getFragGenerator();

				// If the cells aren't adjacent, then the run is done
				if (!merger.areCellsAdjacent(baseCell,endCell))
					break;
				
				// If the zones can't merge, then the run is done
				if (!baseZone.canMerge(endZone))
					break;

				// Create the merged cell
				baseCell=merger.merge(baseCell,endCell);
			}

			// Add the merged cell
			newCells.put(baseCell,baseEntry.getValue());

			// Offset the outer increment so the entry that ended the run starts the next one
			i--;
		}

		return newCells;
	}
	
	//
	// Comparators (for sorting cells)
	//

	private static class PointComp implements Comparator<MergedCell>  {
		public int compare(MergedCell o1, MergedCell o2) {
			int dy=o1.y1-o2.y1;
			if (dy!=0)
				return dy;
			
			int dx=o1.x1-o2.x1;
			if (dx!=0)
				return dx;
			
			return o1.z1-o2.z1;
		}
	}
	
	private static class ZRunComp implements Comparator<MergedCell> {		
		/**
		 * Sorts by y, then z-start, then z-length, then x, so boxes that can join along X end up
		 * consecutive.
		 */
		public int compare(MergedCell o1, MergedCell o2) {
			int dy=o1.y1-o2.y1;
			if (dy!=0)
				return dy;
			
			int dz=o1.z1-o2.z1;
			if (dz!=0)
				return dz;
			
			// Lengths are inclusive: z1=3 and z2=5 give a length of 3.
			int ldz=(o1.z2-o1.z1+1)-(o2.z2-o2.z1+1);
			if (ldz!=0)
				return ldz;
			
			return o1.x1-o2.x1;
		}
	}

	private static class XZRunComp implements Comparator<MergedCell>  {		
		/**
		 * Sorts by x, x-length, z-start, z-length, then y, so equal X/Z boxes line up in
		 * consecutive y order.
		 */
		public int compare(MergedCell o1, MergedCell o2) {
			int dx=o1.x1-o2.x1;
			if (dx!=0)
				return dx;
			
			int ldx=(o1.x2-o1.x1+1)-(o2.x2-o2.x1+1);
			if (ldx!=0)
				return ldx;
			
			int dz=o1.z1-o2.z1;
			if (dz!=0)
				return dz;
			
			int ldz=(o1.z2-o1.z1+1)-(o2.z2-o2.z1+1);
			if (ldz!=0)
				return ldz;
			
			return o1.y1-o2.y1;
		}
	}

	//
	// Mergers (for merging cells)
	//
	
	private interface Merger {
		MergedCell init(MergedCell base);
		boolean areCellsAdjacent(MergedCell first, MergedCell second);
		MergedCell merge(MergedCell first, MergedCell second);
	}

	private static class ZRunMerger implements Merger {
		public MergedCell init(MergedCell base) {
			return new MergedCell(base.x1,base.x1,base.y1,base.y1,base.z1,base.z1);
		}
		
		public boolean areCellsAdjacent(MergedCell first, MergedCell second) {
			// Cells are adjacent only if the second begins right after the first ends, e.g. z2=4
			// and the next z1=5.
			return (first.x1==second.x1)
			    && (first.y1==second.y1)
			     && (first.z2==second.z1-1);
		}
		
		public MergedCell merge(MergedCell first, MergedCell second) {
			first.z2=second.z1;
			return first;
		}
	}

	private static class XZRunMerger implements Merger {
		public MergedCell init(MergedCell base) {
			return new MergedCell(base.x1,base.x1,base.y1,base.y1,base.z1,base.z2);
		}
		
		public boolean areCellsAdjacent(MergedCell first, MergedCell second) {
			return (first.y1==second.y1)
			    && (first.z1==second.z1)
				&& (first.z2==second.z2)
			     && (first.x2==second.x1-1);
		}
		
		public MergedCell merge(MergedCell first, MergedCell second) {
			first.x2=second.x1;
			return first;
		}
	}

	private static class XYZRunMerger implements Merger {
		public MergedCell init(MergedCell base) {
			return new MergedCell(base.x1,base.x2,base.y1,base.y1,base.z1,base.z2);
		}
		
		public boolean areCellsAdjacent(MergedCell first, MergedCell second) {
			return (first.x1==second.x1)
			    && (first.x2==second.x2)
			    && (first.z1==second.z1)
			    && (first.z2==second.z2)
			     && (first.y2==second.y1-1);
		}
		
		public MergedCell merge(MergedCell first, MergedCell second) {
			first.y2=second.y1;
			return first;
		}
	}

	//
	// Cell class (for merging cells)
	//

	public static class MergedCell {
		public int x1;
		public int x2;
		public int y1;
		public int y2;
		public int z1;
		public int z2;
		
		public MergedCell(int x1, int x2, int y1, int y2, int z1, int z2) {
			this.x1=x1;
			this.x2=x2;
			this.y1=y1;
			this.y2=y2;
			this.z1=z1;
			this.z2=z2;		
		}
	}
}
