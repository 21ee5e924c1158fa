/*
 * Holds one MULT definition and turns an axis-aligned box object into a set of shifted copies.
 * Copy positions come either from a single N index range or from nested I, J and K ranges,
 * depending on the N bounds. Each copy's min and max faces move separately by index times a
 * per-face step, after a fixed offset. applyTo returns the object unchanged for non-box geometry,
 * null for zero copies, the lone copy for one, and otherwise an FDSComposite of all copies.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import lombok.SneakyThrows;

import org.jscience.physics.units.Unit;

import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.geom.Geometry;
import melvotra.scene3d.Rectifier;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Pending MULT object for aggregation. Must be used in conjunction with an actual
 * object as an IGeom.
 */
public class Multiplier {

    private final String d_id;
    private final UnitPoint3D d_offset;
    /**
     * Per-axis step pairs: element 0 moves the min face and element 1 the max face per unit of
     * index.
     */
    private final UnitDouble[] d_sx, d_sy, d_sz;
    /**
     * The I/J/K ranges are set only in non-sequential mode and the N range only in sequential
     * mode; the unused ones are null.
     */
    private final int[] d_i, d_j, d_k, d_n;

    public Multiplier(final String ID,
                        final UnitPoint3D xb_origin,
                        final UnitDouble[] sx,
        final UnitDouble[] sy, final UnitDouble[] sz, final UnitDouble dx,
        final UnitDouble dy, final UnitDouble dz, final int[] i, final int[] j,
        final int[] k, final int[] n) {

        d_id = ID;
        d_offset = xb_origin;

        d_sx = sx;
        d_sy = sy;
        d_sz = sz;

        // A nonzero DX sets both x steps to DX, overriding DXB, while a zero DX leaves DXB in
        // place. The arrays passed in are modified in place.
        applySingleScalar(dx, d_sx);
        applySingleScalar(dy, d_sy);
        applySingleScalar(dz, d_sz);

        // N bounds of 0..0 select I/J/K mode; any other N range selects sequential mode.
        if (n[0] == 0 && n[1] == 0) {
            // Non sequential
            d_i = i;
            d_j = j;
            d_k = k;
            d_n = null;
        }
        else {
            // Use N
            d_n = n;
            d_k = d_j = d_i = null;
        }
    }

    private static void applySingleScalar(final UnitDouble d, final UnitDouble[] r) {
        if (d.getValueNoUnit() != 0d) {
            r[0] = r[1] = d;
        }
    }

    public String getID() {
        return d_id;
    }

    public boolean isSequential() {
        return d_n != null;
    }

    /**
     * For example, I 0..2, J 0..1, K 0..0 gives 3 * 2 * 1 = 6 copies.
     */
    public int getNumCopies() {
        if (isSequential()) {
            return count(d_n);
        }
        else {
            return count(d_i) * count(d_j) * count(d_k);
        }
    }

    private static int count(final int[] arr) {
        // An inverted range such as 2..1 counts as 0, not negative, so the product also becomes 0.
        return Math.max(0, arr[1] - arr[0] + 1);
    }

    /**
     * Returns a LEFT/RIGHT pair of the scale factor
     */
    private double[] getScale(final UnitDouble[] arr, final Unit inUnit) {
        // Both steps are converted to the same length unit as the base box and offset, so the
        // arithmetic in applyTo is unit-free.
        return new double[] {arr[0].getValue(inUnit), arr[1].getValue(inUnit)};
    }

    /**
     * If geom is not an AABoxGeom, returns original object.
     * If no copies...null.
     * if one copy, the scaled object.
     * Otherwise, an FDSComposite
     */
    public FDSObject applyTo(final FDSObject orig) {
        final IGeom goeom = orig.getGeom();
        if (!(goeom instanceof AABoxGeom)) {
            return orig;
        }

        // Preliminary check
        final int nCopies = getNumCopies();
        // A caller receiving null must drop the object, since no copies exist.
        if (nCopies == 0) {
            return null;
        }

        // Generate copies
        final Unit unit = Geometry.LU;
        final AABox baseBox = goeom.getBoundingBox(new AABox());
        final Point3d offset = d_offset.getPoint3dValue(unit);

        final double[] sx = getScale(d_sx, unit);
        final double[] sy = getScale(d_sy, unit);
        final double[] sz = getScale(d_sz, unit);

        // Generate geometries
        final List<FDSObject> baa = new ArrayList<FDSObject>(nCopies);
        if (isSequential()) {

            for (int n = d_n[0]; n <= d_n[1]; n++) {

                // Each face moves by its own step; with base x 1..2, offset 0, steps {0.5, 1.0}
                // and n = 2, the copy spans x 2..4.
                final double min_x = baseBox.getMinX() + offset.x + (sx[0] * n);
                final double max_x = baseBox.getMaxX() + offset.x + (sx[1] * n);
                final double min_y = baseBox.getMinY() + offset.y + (sy[0] * n);
                final double max_y = baseBox.getMaxY() + offset.y + (sy[1] * n);
                final double min_z = baseBox.getMinZ() + offset.z + (sz[0] * n);
                final double max_z = baseBox.getMaxZ() + offset.z + (sz[1] * n);

                // Apply then..
                append(baa, nCopies, orig, new Point3d(min_x, min_y, min_z),
                    new Point3d(max_x, max_y, max_z), String.format("[%d]", n));
            }
        }
        else {

            for (int k = d_k[0]; k <= d_k[1]; k++) {

                final double min_z = baseBox.getMinZ() + offset.z + (sz[0] * k);
                final double max_z = baseBox.getMaxZ() + offset.z + (sz[1] * k);

                for (int j = d_j[0]; j <= d_j[1]; j++) {

                    final double min_y = baseBox.getMinY() + offset.y + (sy[0] * j);
                    final double max_y = baseBox.getMaxY() + offset.y + (sy[1] * j);

                    for (int i = d_i[0]; i <= d_i[1]; i++) {

                        final double min_x = baseBox.getMinX() + offset.x + (sx[0] * i);
                        final double max_x = baseBox.getMaxX() + offset.x + (sx[1] * i);

                        append(baa, nCopies, orig, new Point3d(min_x, min_y, min_z),
                            new Point3d(max_x, max_y, max_z),
                                String.format("[%d,%d,%d]", i, j, k));
                    }
                }
            }
        }

        // Now...
        if (baa.size() == 1) {
            return baa.get(0);
        }
        else {
            final FDSComposite comp = new FDSComposite(orig.getName());
            comp.taskAddAll(baa).run();
            return comp;
        }
    }

    /**
     * SneakyThrows lets a checked exception from clone propagate without a throws clause.
     */
    @SneakyThrows
    private static void append(final List<FDSObject> objs, final int numGeoms,
        final FDSObject orig, final Point3d min, final Point3d max,
                                final String suffix) {

        // With differing min/max steps or negative indices the computed min can exceed max, so the
        // corners go through rectify before the box is built.
        Rectifier.rectify(min, max);

        final FDSObject obj = (FDSObject) orig.clone();
        // Only the geometry of the clone is replaced; all other properties come from the original.
        obj.setGeom(new AABoxGeom(min, max, 0));

        // An index suffix is added only when there are several copies, so a single copy keeps the
        // original name.
        if (numGeoms > 1) {
            // Name
            obj.taskSetName(obj.getName() + suffix).run();
        }

        objs.add(obj);
    }

}
