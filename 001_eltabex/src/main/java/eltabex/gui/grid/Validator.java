/*
 * Checks that enabled 3D grids with the same evacuation value do not overlap, and that grids
 * meeting at a face line up cell for cell. Boxes are compared in Geometry.LU with a 1e-06
 * tolerance. getOverlap classifies each pair as disjoint, touching on an x, y or z face, or
 * intersecting, and getAlignment then files the partner grid into the matching Alignment list.
 * Face alignment projects both grids' line positions onto the two axes lying in the face and
 * requires every cell of each grid to be filled by cells of the other.
 */
package eltabex.gui.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.Grid;
import eltabex.geom.Geometry;

import melvotra.units.UnitDouble;

public class Validator {
    /**
     * Face codes 1, 2 and 3 name the axis normal to the shared face and are passed straight to
     * isTouchValid as its axis.
     */
    public static final int OVERLAP_NONE      = 0;
    public static final int OVERLAP_TOUCH_X_FACE = 1;
    public static final int OVERLAP_TOUCH_Y_FACE = 2;
    public static final int OVERLAP_TOUCH_Z_FACE = 3;
    public static final int OVERLAP_INTERSECT = 7;

    /**
     * Per-grid result: grids overlapping it with matching lines, grids overlapping it without, and
     * grids touching it at a face without matching lines. Aligned face contacts are not recorded
     * anywhere.
     */
    public static class Alignment {
        public final List<Grid> alignedOverlap = new ArrayList<Grid>();
        public final List<Grid> unalignedOverlap = new ArrayList<Grid>();
        public final List<Grid> unalignedTouch = new ArrayList<Grid>();

        public boolean isValid() {
            return alignedOverlap.isEmpty() && unalignedOverlap.isEmpty()
                && unalignedTouch.isEmpty();
        }

        /**
         * True only when every recorded problem is an aligned overlap, so a grid is never both
         * valid and questionable.
         */
        public boolean isQuestionable() {
            return unalignedTouch.isEmpty() && !alignedOverlap.isEmpty()
                && unalignedOverlap.isEmpty();
        }
    }

    /**
     * Results are indexed like the input list and returned as a fixed-size list; a disabled grid
     * keeps an empty, valid Alignment. Each unordered pair is checked once (j > i) and recorded on
     * both sides, so n grids need at most n(n-1)/2 comparisons.
     */
    public static List<Alignment> getValidity(List<? extends Grid> grids) {
        // All coordinates are read in this one unit so that the fixed 1e-06 tolerance means the
        // same distance everywhere.
        Unit unit = Geometry.LU;
        Alignment[] results = new Alignment[grids.size()];
        for (int i = 0; i < grids.size(); ++i)
            results[i] = new Alignment();
        Grid[] gridsArray = grids.toArray(new Grid[grids.size()]);

        for (int i = 0; i < gridsArray.length; ++i) {
            Grid grid = gridsArray[i];
            if (!grid.isEnabled()) continue;
            Point3d min = grid.getMinPoint().getPoint3dValue(unit);
            Point3d max = grid.getMaxPoint().getPoint3dValue(unit);
            Alignment gridAlign = results[i];

            for (int j = i + 1; j < gridsArray.length; ++j) {
                Grid otherGrid = gridsArray[j];
                // Grids whose getEvacuation() values differ under != are never compared.
                if (grid.getEvacuation() != otherGrid.getEvacuation()) continue;
                if (!otherGrid.isEnabled()) continue;

                Point3d otherMin = otherGrid.getMinPoint().getPoint3dValue(unit);
                Point3d otherMax = otherGrid.getMaxPoint().getPoint3dValue(unit);
                int overlap = getOverlap(min, max, otherMin, otherMax, 1e-06);
                getAlignment(grid, otherGrid, gridAlign, results[j], overlap);
            }
        }

        return Arrays.asList(results);
    }

    /**
     * Checks grid0 against every other grid in the list and fills only its own Alignment; a
     * disabled grid0 returns at once with an empty, valid result. If grid0 is in the list, the
     * identity test skips it.
     */
    public static Alignment getValidity(List<? extends Grid> grids, Grid grid0) {
        Unit unit = Geometry.LU;
        Alignment result = new Alignment();
        if (!grid0.isEnabled()) return result;
        Grid[] gridsArray = grids.toArray(new Grid[grids.size()]);

        Grid grid = grid0;
        Point3d min = grid.getMinPoint().getPoint3dValue(unit);
        Point3d max = grid.getMaxPoint().getPoint3dValue(unit);

        for (int j = 0; j < gridsArray.length; ++j) {
            Grid otherGrid = gridsArray[j];
            if (otherGrid == grid) continue;
            if (grid.getEvacuation() != otherGrid.getEvacuation()) continue;
            if (!otherGrid.isEnabled()) continue;

            Point3d otherMin = otherGrid.getMinPoint().getPoint3dValue(unit);
            Point3d otherMax = otherGrid.getMaxPoint().getPoint3dValue(unit);
            int overlap = getOverlap(min, max, otherMin, otherMax, 1e-06);
            // Passing null leaves the other grid's lists untouched.
            getAlignment(grid, otherGrid, result, null, overlap);
        }

        return result;
    }

    /**
     * Update the overlap lists of the two grids.  Adds each grid to the
     * other's list matching the type of relationship; the other grid's
     * lists are skipped when its alignment is null.
     */
    private static void getAlignment(Grid grid, Grid other,
        Alignment gridAlign, Alignment otherAlign, int overlap)
    {
        if (overlap == OVERLAP_NONE) return;
        // An intersection counts as aligned only if the line test passes for all three axis pairs;
        // the loop stops at the first failure.
        if (overlap == OVERLAP_INTERSECT) {
            boolean aligned = true;
            for (int face = 1; face <= 3; ++face) {
                aligned &= isTouchValid(grid, other, face, 1e-06);
                if (!aligned) break;
            }
            if (aligned) {
                gridAlign.alignedOverlap.add(other);
                if (otherAlign != null)
                    otherAlign.alignedOverlap.add(grid);
            }
            else {
                gridAlign.unalignedOverlap.add(other);
                if (otherAlign != null)
                    otherAlign.unalignedOverlap.add(grid);
            }
        }
        else {
            // For a touch, only a mismatch is recorded, tested on the face axis given by the
            // overlap code.
            if (!isTouchValid(grid, other, overlap, 1e-06)) {
                gridAlign.unalignedTouch.add(other);
                if (otherAlign != null)
                    otherAlign.unalignedTouch.add(grid);
            }
        }
    }

    /**
     * Values equal within tol give 0, otherwise the ordinary ordering. The lhs == rhs test makes
     * equal infinities compare as 0, since their difference is NaN and fails the < test.
     */
    private static int compare(double lhs, double rhs, double tol) {
        return (lhs == rhs || Math.abs(lhs - rhs) < tol)
            ? 0 : Double.compare(lhs, rhs);
    }

    protected static int getOverlap(Point3d min1, Point3d max1,
        Point3d min2, Point3d max2, double tol)
    {
        int maxVsMin2x = compare(max1.x, min2.x, tol);
        int minVsMax2x = compare(min1.x, max2.x, tol);
        int maxVsMin2y = compare(max1.y, min2.y, tol);
        int minVsMax2y = compare(min1.y, max2.y, tol);
        int maxVsMin2z = compare(max1.z, min2.z, tol);
        int minVsMax2z = compare(min1.z, max2.z, tol);

        // An axis intersects only when the ranges overlap by more than tol; ranges that merely
        // meet at a bound do not count.
        boolean intersectX = (minVsMax2x < 0 && maxVsMin2x > 0);
        boolean intersectY = (minVsMax2y < 0 && maxVsMin2y > 0);
        boolean intersectZ = (minVsMax2z < 0 && maxVsMin2z > 0);

        if (intersectX && intersectY && intersectZ)
            return OVERLAP_INTERSECT;
        else if (minVsMax2x == 0 || maxVsMin2x == 0
            || minVsMax2y == 0 || maxVsMin2y == 0
            || minVsMax2z == 0 || maxVsMin2z == 0) {
            // Example: [0,1]^3 against [1,2]x[0,1]x[0,1] gives max1.x equal to min2.x while y and
            // z intersect, so the result is OVERLAP_TOUCH_X_FACE. Contact only along an edge or
            // corner leaves fewer than two axes intersecting and returns OVERLAP_NONE.
            if (intersectY && intersectZ)
                return OVERLAP_TOUCH_X_FACE;
            else if (intersectX && intersectZ)
                return OVERLAP_TOUCH_Y_FACE;
            else if (intersectX && intersectY)
                return OVERLAP_TOUCH_Z_FACE;
            else
                return OVERLAP_NONE;
        }
        else
            return OVERLAP_NONE;
    }

    /**
     * Adapts the tolerant compare to a Comparator so Arrays.binarySearch can match line positions
     * within tol.
     */
    private static class TolComparator implements Comparator<Double> {
        private final double tol;

        public TolComparator(double tol) {
            this.tol = tol;
        }

        @Override
        public int compare(Double lhs, Double rhs) {
            return Validator.compare(lhs, rhs, tol);
        }
    }

    /**
     * Converts line positions to a single unit and boxes them for the Double comparator.
     */
    private static Double[] toDoubles(UnitDouble[] values, Unit unit) {
        Double[] boxed = new Double[values.length];
        for (int i = 0; i < values.length; ++i) {
            boxed[i] = values[i].getValue(unit);
        }
        return boxed;
    }

    protected static boolean isTouchValid(Grid grid0, Grid grid1, int axis, double tol) {
        UnitDouble[] spans1 = null, spans1other = null;
        UnitDouble[] spans2 = null, spans2other = null;
        switch (axis) {
        case 1: // x
            spans1 = grid0.getYLinePositions();
            spans2 = grid0.getZLinePositions();
            spans1other = grid1.getYLinePositions();
            spans2other = grid1.getZLinePositions();
            break;
        case 2: // y
            spans1 = grid0.getXLinePositions();
            spans2 = grid0.getZLinePositions();
            spans1other = grid1.getXLinePositions();
            spans2other = grid1.getZLinePositions();
            break;
        case 3: // z
            spans1 = grid0.getXLinePositions();
            spans2 = grid0.getYLinePositions();
            spans1other = grid1.getXLinePositions();
            spans2other = grid1.getYLinePositions();
            break;
        }

        Unit unit = Geometry.LU;
        return isTouchValid(toDoubles(spans1, unit), toDoubles(spans2, unit),
            toDoubles(spans1other, unit), toDoubles(spans2other, unit), tol);
    }

    /**
     * The check runs in both directions, so each grid's cells must be filled by the other's.
     */
    protected static boolean isTouchValid(Double[] spans1, Double[] spans2,
        Double[] spans1other, Double[] spans2other, double tol)
    {
        TolComparator comp = new TolComparator(tol);
        return areCellsFilled(spans1, spans2, spans1other, spans2other, comp)
            && areCellsFilled(spans1other, spans2other, spans1, spans2, comp);
    }

    /**
     * spans1other and spans2other must be sorted ascending for the binary search in isCellFilled.
     * Cell (i, j) lies between consecutive lines; an array with fewer than two positions has no
     * cells and passes.
     */
    protected static boolean areCellsFilled(Double[] spans1, Double[] spans2,
        Double[] spans1other, Double[] spans2other,
        Comparator<Double> comp)
    {
        for (int i = 0; i < spans1.length - 1; ++i) {
            for (int j = 0; j < spans2.length - 1; ++j) {
                double min1 = spans1[i];
                double max1 = spans1[i+1];
                double min2 = spans2[j];
                double max2 = spans2[j+1];
                if (!isCellFilled(min1, min2, max1, max2,
                        spans1other, spans2other, comp)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected static boolean isCellFilled(double min1, double min2,
        double max1, double max2, Double[] spans1, Double[] spans2,
        Comparator<Double> comp)
    {
        final double firstSpan = 0;
        final double lastSpan1 = spans1.length - 1;
        final double lastSpan2 = spans2.length - 1;
        // Lower bounds round down to the line at or below, upper bounds round up to the line at or
        // above; -1 or length means beyond the first or last line.
        int spanMin1 = findCellBoundary(min1, spans1, -1, comp);
        int spanMax1 = findCellBoundary(max1, spans1, 1, comp);
        int spanMin2 = findCellBoundary(min2, spans2, -1, comp);
        int spanMax2 = findCellBoundary(max2, spans2, 1, comp);

        // if cell lies within a single cell of the other grid, it is filled
        if (spanMax1 - spanMin1 == 1 && spanMax2 - spanMin2 == 1)
            return true;
        // if cell is entirely outside the grid, it is filled
        else if ((spanMin1 < firstSpan && spanMax1 <= firstSpan)
            || (spanMin1 >= lastSpan1 && spanMax1 > lastSpan1)
            || (spanMin2 < firstSpan && spanMax2 <= firstSpan)
            || (spanMin2 >= lastSpan2 && spanMax2 > lastSpan2))
        {
            return true;
        }
        // if cell crosses the edge of the grid, it is not filled
        else if (spanMin1 < firstSpan && spanMax1 > firstSpan
                || spanMin1 < lastSpan1 && spanMax1 > lastSpan1
                || spanMin2 < firstSpan && spanMax2 > firstSpan
                || spanMin2 < lastSpan2 && spanMax2 > lastSpan2)
        {
            return false;
        }
        // otherwise the covered cells must match the cell's area exactly
        else {
            double cellArea = (max1 - min1) * (max2 - min2);
            double totalArea = 0;
            double overlapArea = 0;
            for (int i = spanMin1; i < spanMax1; ++i) {
                double min1i = spans1[i];
                double max1i = spans1[i+1];
                for (int j = spanMin2; j < spanMax2; ++j) {
                    double min2j = spans2[j];
                    double max2j = spans2[j+1];

                    totalArea += (max1i - min1i) * (max2j - min2j);
                    overlapArea += getOverlapArea(min1, min2, max1, max2,
                        min1i, min2j, max1i, max2j);
                }
            }
            return comp.compare(cellArea, totalArea) == 0
                && comp.compare(cellArea, overlapArea) == 0;
        }
    }

    /**
     * Area of the intersection of two rectangles, as the product of the overlap width along each
     * axis.
     */
    private static double getOverlapArea(double min1_0, double min2_0, double max1_0, double max2_0,
        double min1_1, double min2_1, double max1_1, double max2_1)
    {
        double minOfMax1 = Math.min(max1_0, max1_1);
        double minOfMax2 = Math.min(max2_0, max2_1);
        double maxOfMin1 = Math.max(min1_0, min1_1);
        double maxOfMin2 = Math.max(min2_0, min2_1);
        return (minOfMax1 - maxOfMin1) * (minOfMax2 - maxOfMin2);
    }

    private static int findCellBoundary(double coord, Double[] lines,
        int sign, Comparator<Double> comp)
    {
        int idx = Arrays.binarySearch(lines, coord, comp);
        if (idx >= 0)
            return idx;
        else
            return (sign < 0) ? -idx - 2 : -idx - 1;
    }

    private static boolean isIntegral(double value) {
        return value - Math.floor(value) == 0;
    }
}
