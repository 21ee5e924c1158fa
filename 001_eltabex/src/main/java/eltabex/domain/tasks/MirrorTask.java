package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitDouble;

public class MirrorTask extends TransformTask {
    /**
     * cached xform for each geometry object
     */
    private final Matrix4d d_xform = new Matrix4d();

    /**
     * @param mediator   collective domain
     * @param selObjs    mirror these objects
     * @param planeX     x position of the mirror plane normal to X, or null
     * @param planeY     y position of the mirror plane normal to Y, or null
     * @param planeZ     z position of the mirror plane normal to Z, or null
     * @param startIndex first composite index
     * @param endIndex   end composite index
     */
    public MirrorTask(PyroMod mediator,
                      Collection<? extends IGeomSrc> selObjs,
                      int startIndex, int endIndex,
                      UnitDouble planeX,
                      UnitDouble planeY,
                      UnitDouble planeZ) {
        super(mediator, selObjs, startIndex, endIndex);

        // Mirrors compose by multiplication; with two planes given the result is a reflection
        // through both, for example planes X and Y together give a half-turn about a vertical
        // line.
        d_xform.setIdentity();
        // The plane offset is negated from the position in length units Geometry.LU, e.g. planeZ 2
        // gives offset -2.
        if (planeZ != null)
            d_xform.mul(Util.mirrorMat(0.0, 0.0, 1.0,
                    -planeZ.getValue(Geometry.LU)));
        if (planeY != null)
            d_xform.mul(Util.mirrorMat(0.0, 1.0, 0.0,
                    -planeY.getValue(Geometry.LU)));
        if (planeX != null)
            d_xform.mul(Util.mirrorMat(1.0, 0.0, 0.0,
                    -planeX.getValue(Geometry.LU)));
    }

    /**
     * The same matrix is returned for every iteration because a mirror does not accumulate per
     * copy.
     */
    protected Matrix4d getXFormForIteration(int iter) {
        return d_xform;
    }
}
