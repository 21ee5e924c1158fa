/*
 * Collection and geometry helpers: filtering a collection by type, expanding composites into their
 * leaf elements, building a background-image transform from drawing bounds, and setting a field
 * through reflection.
 */
package eltabex.util;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.geom.FDSComposite;

import melvotra.geometry.objs.BGImageXform;
import melvotra.image.Image;
import melvotra.units.UnitDouble;

public class Util {

    public static void removeAllNotOfType(Collection<?> coll, Class<?> clazz, boolean removeNull) {
        Iterator<?> iter = coll.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            // Kept elements are instances of clazz, plus nulls when removeNull is false; all
            // others are removed through the iterator.
            if ((obj == null && !removeNull) || (obj != null && clazz.isInstance(obj)))
                continue;
            iter.remove();
        }
    }

    public static <T> List<T> flatten(Collection<? extends T> coll) {
        ArrayList<T> result = new ArrayList<T>(coll.size());
        flatten(coll, result);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> void flatten(Collection<? extends T> coll, List<T> result) {
        for (T t : coll) {
            // Composites are replaced by their contents recursively, so nested composites are
            // expanded and no composite appears in the result.
            if (t instanceof FDSComposite)
                flatten((Collection)((FDSComposite)t).toCollection(), result);
            else
                result.add(t);
        }
    }

    public static BGImageXform createDxfImageTransform(Image image, Rectangle2D bounds, Unit unit, UnitDouble offset) {
        int width = image.getWidth();
        int height = image.getHeight();
        // A zero image dimension falls back to the bounds size, truncated to int.
        if (width == 0)
            width = (int)bounds.getWidth();
        if (height == 0)
            height = (int)bounds.getHeight();
        // Pixel position of the bounds' zero point, e.g. minX -5, width 10 and image width 200
        // give origin x 100.
        Point2d origin = new Point2d(-bounds.getMinX()/bounds.getWidth()*width, -bounds.getMinY()/bounds.getHeight()*height);
        Point3d dxfOrigin = new Point3d(0.0, 0.0, offset.getValue(SI.METER));
        Point2d imageOrigin = new Point2d(0.0, 0.0);
        Point2d dxfP1 = new Point2d(width, 0.0);
        double scaleX = UnitDouble.convert(bounds.getWidth(), unit, SI.METER);
        return new BGImageXform(origin, dxfOrigin, imageOrigin, dxfP1, scaleX, 0.0);
    }

    public static void assignFinalField(Object obj, String name, Object newVal)
            throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Class clazz = obj.getClass();
        // getField finds public fields only, including inherited ones. The accessible flag is
        // reset after the assignment.
        Field fld = clazz.getField(name);
        fld.setAccessible(true);
        fld.set(obj, newVal);
        fld.setAccessible(false);
    }

}
