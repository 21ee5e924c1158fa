package eltabex.domain.rasterization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;

public class FDSRasterizationTest {

    /** An angled block becomes grid-aligned blocks of about its own volume, inside its bounds. */
    @Test
    public void angledObstructionBecomesBlocks() {
        // 10 cells per metre in each direction, so each cell is 0.1 m.
        Grid grid = new Grid("Mesh", new UnitPoint3D(0, 0, 0, SI.METER),
                             new UnitPoint3D(1, 1, 1, SI.METER), 10, 10, 10);
        FDSRasterization rast = new FDSRasterization(new PyroMod(), Collections.singletonList(grid));
        Surface[] inert = { new Surface("INERT") };

        // An axis-aligned box needs no rasterizing.
        Obstruction aligned = new Obstruction("Aligned",
            new AABoxGeom(new Point3d(0.1, 0.1, 0.1), new Point3d(0.3, 0.3, 0.3), 0), inert);
        assertFalse(rast.shouldRasterize(aligned));

        // A 0.5 m cube turned 45 degrees about z, centred in the grid.
        Matrix4d xform = Util.translateMat(0.5, 0.5, 0.5);
        // Translation times rotation: a point is rotated about the origin first and then moved, so
        // the cube turns about its own centre and ends centred at 0.5, 0.5, 0.5.
        xform.mul(Util.rotMatZ(Math.PI / 4));
        IGeom cube = new AABoxGeom(new Point3d(-0.25, -0.25, -0.25), new Point3d(0.25, 0.25, 0.25), 0)
            .transform(xform, IGeom.XformOp.EXPLODED);
        Obstruction angled = new Obstruction("Angled", cube, inert);
        assertTrue(rast.shouldRasterize(angled));

        FDSObjectRasterization result = rast.rasterize(angled);
        AABox bounds = cube.getBoundingBox(new AABox());
        double volume = 0;
        for (Pair<IGeom, FaceProps[]> block : result.geoms) {
            AABox b = block.v1.getBoundingBox(new AABox());
            // The turned footprint spans about 0.146 to 0.854 in x and y (half diagonal 0.25·√2 ≈
            // 0.354). 1e-9 allows for rounding, and z is not checked.
            assertTrue(b.getMin().x >= bounds.getMin().x - 1e-9 && b.getMax().x <= bounds.getMax().x + 1e-9);
            assertTrue(b.getMin().y >= bounds.getMin().y - 1e-9 && b.getMax().y <= bounds.getMax().y + 1e-9);
            assertEquals(inert[0], block.v2[0].surface);
            volume += b.getWidth() * b.getDepth() * b.getHeight();
        }
        // The cube holds 0.5³ = 0.125 m³. Blocks of 0.1 m cells only approximate the slanted
        // sides, so ±0.02 is allowed.
        assertEquals(0.125, volume, 0.02);
    }
}
