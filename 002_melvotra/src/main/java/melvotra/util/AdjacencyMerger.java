/*
 * Groups grid cells that carry values into box-shaped blocks. Each public entry point turns its
 * input into single-cell MergedCells: a 1D, 2D or 3D array, a point-to-value map, or a
 * value-to-points map. It then feeds them through the same three passes: runs along Z, those runs
 * joined along X, then those slabs stacked along Y. Each pass walks cells in sorted order and
 * extends the current run while the next cell is adjacent and the caller's IMergeQuery returns a
 * non-null value, which becomes the run's val.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3i;

/**
 * Merges adjacent grid cells into box-shaped runs, first along Z, then X, then Y.
 */
public class AdjacencyMerger
{
    public enum Dir {
        X, Y, Z
    }
    
    /**
     * The arguments are the value of the run built so far, then the value of the next cell; dir
     * names the pass that is asking.
     */
    public static interface IMergeQuery<T> {
        /** Call for each combo to combine... if <code>null</code> is returned,
         * merges are not allowed.
         */
        public T merge(T val1, T val2, Dir dir);
    }

    /**
     * A 1D array lays cells along X, with y and z fixed at 0. Example: ["a","a","b"], with a query
     * returning val1 when both are equal and null otherwise, gives a run "a" over x 0..1 and a
     * single cell "b" at x 2.
     */
    public static <T> Collection<MergedCell<T>> mergeCells(final T[] cells, final IMergeQuery<T> mergeQuery) {
        final Collection<MergedCell<T>> mergedCells = new ArrayList<>();
        for (int x = 0; x < cells.length; ++x) {
            mergedCells.add(new MergedCell<>(cells[x], x, x, 0, 0, 0, 0));
        }
        return mergeCells(mergedCells, mergeQuery);
    }
    
    /**
     * Indexes as cells[y][x]; rows may differ in length because each row's own length bounds x.
     */
    public static <T> Collection<MergedCell<T>> mergeCells(final T[][] cells, final IMergeQuery<T> mergeQuery) {
        final Collection<MergedCell<T>> mergedCells = new ArrayList<>();
        for (int y = 0; y < cells.length; ++y) {
            for (int x = 0; x < cells[y].length; ++x) {
                mergedCells.add(new MergedCell<>(cells[y][x], x, x, y, y, 0, 0));
            }
        }
        return mergeCells(mergedCells, mergeQuery);
    }
    
    /**
     * Indexes as cells[z][y][x], so the outermost array runs along Z.
     */
    public static <T> Collection<MergedCell<T>> mergeCells(final T[][][] cells, final IMergeQuery<T> mergeQuery) {
        final Collection<MergedCell<T>> mergedCells = new ArrayList<>();
        for (int z = 0; z < cells.length; ++z) {
            for (int y = 0; y < cells[z].length; ++y) {
                for (int x = 0; x < cells[z][y].length; ++x) {
                    mergedCells.add(new MergedCell<>(cells[z][y][x], x, x, y, y, z, z));
                }
            }
        }
        return mergeCells(mergedCells, mergeQuery);
    }
    
    public static <T> Collection<MergedCell<T>> mergeCells2(final Map<Point3i, T> map, final IMergeQuery<T> mergeQuery) {
        final Collection<MergedCell<T>> mergedCells = new ArrayList<>();
        for (final Map.Entry<Point3i, T> entry : map.entrySet()) {
            final Point3i pt = entry.getKey();
            mergedCells.add(new MergedCell<>(entry.getValue(), pt.x, pt.x, pt.y, pt.y, pt.z, pt.z));
        }
        return mergeCells(mergedCells, mergeQuery);
    }
    
    /**
     * Every point listed under a key becomes its own cell, carrying that key as its value.
     */
    public static <T> Collection<MergedCell<T>> mergeCells3(final Map<T, Collection<Point3i>> map, final IMergeQuery<T> mergeQuery) {
        final Collection<MergedCell<T>> mergedCells = new ArrayList<>();
        for (final Map.Entry<T, Collection<Point3i>> entry : map.entrySet()) {
            for (final Point3i pt : entry.getValue()) {
                mergedCells.add(new MergedCell<>(entry.getKey(), pt.x, pt.x, pt.y, pt.y, pt.z, pt.z));
            }
        }
        return mergeCells(mergedCells, mergeQuery);
    }
    
    
    /**
     * The comparators are chained. Pass one sorts its input by y, x, z so each column is
     * consecutive, and stores its runs by y, z start, depth, x, so runs sharing a row and z extent
     * sit side by side in x order. Pass two takes that order unsorted and stores its slabs by x
     * start, width, z start, depth, y, so identically shaped slabs follow each other in y order
     * for pass three.
     */
    public static <T> Collection<MergedCell<T>> mergeCells(final Collection<MergedCell<T>> setToMerge, final IMergeQuery<T> mergeQuery) {
        // Merge in Z
        Collection<MergedCell<T>> runCells = mergeCells(setToMerge, new PointComp<T>(), new ZRunComp<T>(), new ZRunMerger<T>(), mergeQuery, Dir.Z);
        // Merge in X
        runCells = mergeCells(runCells, null, new XZRunComp<T>(), new XZRunMerger<T>(), mergeQuery, Dir.X);
        // Merge in Y
        runCells = mergeCells(runCells, null, null, new XYZRunMerger<T>(), mergeQuery, Dir.Y);

        return runCells;
    }
    
    private static <T> Collection<MergedCell<T>> mergeCells(final Collection<MergedCell<T>> setToMerge,
        final Comparator<MergedCell<T>> setComp, final Comparator<MergedCell<T>> subComp, final Merger<T> merger,
        final IMergeQuery<T> mergeQuery, final Dir dir)
    {
        // Sort and grab array so that we can pull successors directly
        final Collection<MergedCell<T>> sortedSet;
        // A null comparator means the input already has the order the previous pass's TreeSet
        // produced, so it is used as is.
        if (setComp != null) {
            // A TreeSet keeps one element among those that compare equal, so input cells with the
            // same coordinates under PointComp collapse to one.
            sortedSet = new TreeSet<>(setComp);
            sortedSet.addAll(setToMerge);
        } else {
            sortedSet = setToMerge;
        }

        final MergedCell<T>[] sortedCells = sortedSet.toArray(new MergedCell[sortedSet.size()]);
        // Runs go into a TreeSet ordered for the next pass, or into a plain list after the last
        // pass.
        final Collection<MergedCell<T>> runs = (subComp != null) ? new TreeSet<>(subComp) : new ArrayList<>();
        int nidx;
        // Each run starts at the first cell that the previous run could not absorb
        for (int idx = 0; idx < sortedCells.length; idx = nidx) {
            // init builds a new cell, so extending the run never alters the input cells.
            MergedCell<T> runCell = merger.init(sortedCells[idx]);
            for (nidx = idx + 1; nidx < sortedCells.length; ++nidx) {
                final MergedCell<T> nextCell = sortedCells[nidx];
                // The sorted order puts any adjacent candidate right after the run, so the first
                // non-adjacent cell ends it.
                if (!merger.areCellsAdjacent(runCell, nextCell))  // no longer adjacent
                    break;
                final T val = mergeQuery.merge(runCell.val, nextCell.val, dir);
                // A null merge result also ends the run, and the rejected cell then starts the
                // next run.
                if (val == null)
                    break;
                runCell = merger.merge(runCell, nextCell);
                runCell.val = val;
            }
            // Example: cells at z 0, 1 and 3 in one column, with a query that always merges, give
            // a run over z 0..1 and a run over z 3..3, since z 2 is missing.
            runs.add(runCell);
        }
        return runs;
    }
    

    private static interface Merger<T> {
        boolean areCellsAdjacent(MergedCell<T> mc1, MergedCell<T> mc2);
        MergedCell<T> init(MergedCell<T> mc1);
        MergedCell<T> merge(MergedCell<T> runCell, MergedCell<T> nextCell);
    }


    /**
     * Orders by y, then x, then z, so the cells of one (x, y) column are consecutive in ascending
     * z.
     */
    private static class PointComp<T> implements Comparator<MergedCell<T>> {
        @Override
        public int compare(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            int diff = mc1.y1 - mc2.y1;
            if (diff != 0)
                return diff;
            diff = mc1.x1 - mc2.x1;
            if (diff != 0)
                return diff;
            return mc1.z1 - mc2.z1;
        }
    }


    private static class ZRunComp<T> implements Comparator<MergedCell<T>> {
        @Override
        public int compare(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            int diff = mc1.y1 - mc2.y1;
            if (diff != 0)
                return diff;
            diff = mc1.z1 - mc2.z1;
            if (diff != 0)
                return diff;
            // Ties on start position are broken by depth (z2 - z1 + 1), so only runs with the same
            // row, z start and depth are grouped; comparing x last makes X neighbours consecutive.
            diff = (mc1.z2 - mc1.z1 + 1) - (mc2.z2 - mc2.z1 + 1);
            if (diff != 0)
                return diff;
            return mc1.x1 - mc2.x1;
        }
    }


    private static class ZRunMerger<T> implements Merger<T> {
        @Override
        public boolean areCellsAdjacent(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            // Adjacent means the same column, with the next cell starting one past the run's
            // current z end.
            return (mc1.x1 == mc2.x1) && (mc1.y1 == mc2.y1) && ((mc1.z2+1) == mc2.z1);
        }
        
        @Override
        public MergedCell<T> init(final MergedCell<T> mc1) {
            // Collapses the starting cell to its first corner, so pass one treats every input as a
            // single point.
            return new MergedCell<T>(mc1.val, mc1.x1, mc1.x1, mc1.y1, mc1.y1, mc1.z1, mc1.z1);
        }
        
        @Override
        public MergedCell<T> merge(final MergedCell<T> runCell, final MergedCell<T> nextCell) {
            // The next cell is a single point in this pass, so its start is also its end.
            runCell.z2 = nextCell.z1;
            return runCell;
        }
    }

    
    private static class XZRunComp<T> implements Comparator<MergedCell<T>> {
        @Override
        public int compare(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            int diff = mc1.x1 - mc2.x1;
            if (diff != 0)
                return diff;
            // width
            diff = (mc1.x2 - mc1.x1 + 1) - (mc2.x2 - mc2.x1 + 1);
            if (diff != 0)
                return diff;
            diff = mc1.z1 - mc2.z1;
            if (diff != 0)
                return diff;
            // depth
            diff = (mc1.z2 - mc1.z1 + 1) - (mc2.z2 - mc2.z1 + 1);
            if (diff != 0)
                return diff;
            return mc1.y1 - mc2.y1;
        }
    }
    
    
    private static class XZRunMerger<T> implements Merger<T> {
        @Override
        public boolean areCellsAdjacent(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            // Joining in X requires the same row and an identical z extent, so only z-runs of
            // equal depth combine into a rectangle.
            return (mc1.y1 == mc2.y1) && (mc1.z1 == mc2.z1) && (mc1.z2 == mc2.z2) && ((mc1.x2+1) == mc2.x1);
        }

        @Override
        public MergedCell<T> init(final MergedCell<T> mc1) {
            return new MergedCell<T>(mc1.val, mc1.x1, mc1.x1, mc1.y1, mc1.y1, mc1.z1, mc1.z2);
        }
        
        @Override
        public MergedCell<T> merge(final MergedCell<T> runCell, final MergedCell<T> nextCell) {
            // The next cells here are z-runs one cell wide in x, so their start is also their end.
            runCell.x2 = nextCell.x1;
            return runCell;
        }
    }


    /**
     * Merges X/Z runs of equal extent along Y.
     */
    private static class XYZRunMerger<T> implements Merger<T> {
        @Override
        public boolean areCellsAdjacent(final MergedCell<T> mc1, final MergedCell<T> mc2) {
            // Stacking along Y requires identical x and z extents, so the result stays a box.
            return (mc1.x1 == mc2.x1) && (mc1.x2 == mc2.x2) && (mc1.z1 == mc2.z1) && (mc1.z2 == mc2.z2) && (mc1.y2+1 == mc2.y1);
        }

        @Override
        public MergedCell<T> init(final MergedCell<T> mc1) {
            return new MergedCell<T>(mc1.val, mc1.x1, mc1.x2, mc1.y1, mc1.y1, mc1.z1, mc1.z2);
        }
        
        @Override
        public MergedCell<T> merge(final MergedCell<T> runCell, final MergedCell<T> nextCell) {
            // Pass-two slabs are one cell tall in y, so the next slab's start is also its end.
            runCell.y2 = nextCell.y1;
            return runCell;
        }
    }
}
