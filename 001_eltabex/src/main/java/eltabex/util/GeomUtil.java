/*
 * Static helpers for geometry sources: finding the manager that owns a source, combining the
 * rotation freedom of several sources, and computing their joint bounding box. getUnitBounds and
 * getCenter build on getBounds and express the result in the geometry length unit.
 */
package eltabex.util;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Slice;
import eltabex.domain.zones.Zone;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IDOG;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;

public class GeomUtil {

    public static <T extends IGeomSrc> IPyroManager<T> getManager(PyroMod pm, T src) {
        // A shape inside a composite is managed by that composite, and a top-level shape belongs
        // to the obstructions list. A source of any unlisted type yields null.
        if (src instanceof FDSObject) {
            FDSComposite p = ((FDSObject)src).getParent();
            if (p == null)
                return (IPyroManager)pm.getObstructions();
            else
                return (IPyroManager)p;
        } else if (src instanceof IDevice)
            return (IPyroManager)pm.getDevices();
        else if (src instanceof Grid)
            return (IPyroManager)pm.getGridManager();
        else if (src instanceof Zone)
            return (IPyroManager)pm.getZoneMgr();
        else if (src instanceof IMeasurementStat)
            return (IPyroManager)pm.getMsrStatMgr();
        else if (src instanceof Slice)
            return (IPyroManager)pm.getSlcfList();
        else
            return null;
    }

    public static int getDOGAxis(Vector3d d) {
        // An axis is reported only when |d·axis| is within 1e-9 of 1, that is, when d is a unit
        // vector along it in either direction. Any other vector falls through to 2.
        double dot = Math.abs(d.dot(GeomConstants.VEC3D_XPOS));
        if (Math.abs(dot - 1.0) <= 1e-9)
            return 0;
        dot = Math.abs(d.dot(GeomConstants.VEC3D_YPOS));
        if (Math.abs(dot - 1.0) <= 1e-9)
            return 1;
        return 2;
    }

    public static IDOG getDOG(Collection<? extends IGeomSrc> coll) {
        // rotation levels: 0 = none, 1 = aligned, 2 = free
        int xdog = 2;
        int ydog = 2;
        int zdog = 2;
        for (IGeomSrc iNumGeom : coll) {
            IDOG dog = iNumGeom.getGeom().getDOG();
            int x = dog.getAllowedRotation(0);
            if (x < xdog)
                xdog = x;
            int y = dog.getAllowedRotation(1);
            if (y < ydog)
                ydog = y;
            int z = dog.getAllowedRotation(2);
            if (z < zdog)
                zdog = z;
        }
        if (xdog == ydog && xdog == zdog) {
            if (xdog == 1)
                return IDOG.ALIGNED;
            else if (xdog == 2)
                return IDOG.FREE;
            else if (xdog == 0)
                return IDOG.NONE;
        }
        // Mixed levels, e.g. x=0 with y=z=2, get an anonymous IDOG that returns -1 for axes
        // outside 0..2.
        final int xdog0 = xdog;
        final int ydog0 = ydog;
        final int zdog0 = zdog;
        return new IDOG() {

            @Override
            public int getAllowedRotation(int axis) {
                switch (axis) {
                    case 0: return xdog0;
                    case 1: return ydog0;
                    case 2: return zdog0;
                    default: return -1;
                }
            }

        };
    }

    public static AABox getBounds(Collection<? extends IGeomSrc> coll) {
        // Every source's geometry is handed this same box, so an empty collection returns it as
        // newly constructed.
        AABox bounds = new AABox();
        for (IGeomSrc src : coll)
            src.getGeom().getBoundingBox(bounds);
        return bounds;
    }

    public static UnitAABox getUnitBounds(Collection<? extends IGeomSrc> coll) {
        AABox bounds = getBounds(coll);
        return new UnitAABox(bounds, Geometry.LU);
    }

    public static UnitPoint3D getCenter(Collection<? extends IGeomSrc> coll) {
        Unit unit = Geometry.LU;
        AABox bounds = getBounds(coll);
        // Midpoint of the box, e.g. min (0,0,0) and max (2,4,6) give (1,2,3).
        Point3d p = bounds.getMin();
        p.add(bounds.getMax());
        p.scale(0.5);
        return new UnitPoint3D(p, unit);
    }

}
