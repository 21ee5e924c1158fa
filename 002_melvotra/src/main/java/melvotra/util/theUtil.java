package melvotra.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * Small static helpers: null-safe equality and hashing, tolerant comparisons, array and
 * collection conversions, angles.
 */
public class theUtil
{
    /**
     * Orders two doubles: negative, zero or positive.
     */
    public static interface DoubleComparator
    {
        public int compare(double lhs, double rhs);
    }

    //----------------------------
    // equality and hashing
    //----------------------------

    /** Null-safe equals: two nulls are equal. */
    public static boolean equal(Object a, Object b)
    {
        // Identity also covers two nulls, so both-null returns true here.
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    /** Null-safe hashCode: null hashes to 0. */
    public static int hashCode(Object o)
    {
        return o == null ? 0 : o.hashCode();
    }

    public static int hashCode(double d)
    {
        return Double.hashCode(d);
    }

    public static int hashCode(boolean b)
    {
        return Boolean.hashCode(b);
    }

    //----------------------------
    // tolerant comparisons
    //----------------------------

    /** a == b within eps. */
    public static boolean eq(double a, double b, double eps)
    {
        // The bound is inclusive, so a difference of exactly eps counts as equal; a NaN argument
        // always gives false.
        return Math.abs(a - b) <= eps;
    }

    /** a == 0 within eps. */
    public static boolean eq0(double a, double eps)
    {
        return Math.abs(a) <= eps;
    }

    /** a > b by more than eps. */
    public static boolean gt(double a, double b, double eps)
    {
        // gt and le are complements (a > b + eps versus a <= b + eps), as are lt and ge, for any
        // non-NaN input.
        return a > b + eps;
    }

    /** a < b by more than eps. */
    public static boolean lt(double a, double b, double eps)
    {
        return a < b - eps;
    }

    /** a >= b, allowing eps. */
    public static boolean ge(double a, double b, double eps)
    {
        return a >= b - eps;
    }

    /** a <= b, allowing eps. */
    public static boolean le(double a, double b, double eps)
    {
        return a <= b + eps;
    }

    /** a > 0 by more than eps. */
    public static boolean gt0(double a, double eps)
    {
        return a > eps;
    }

    /** a < 0 by more than eps. */
    public static boolean lt0(double a, double eps)
    {
        return a < -eps;
    }

    /** a <= 0, allowing eps. */
    public static boolean le0(double a, double eps)
    {
        return a <= eps;
    }

    /** 0 when a and b are equal within eps, else -1 or 1. */
    public static int compare(double a, double b, double eps)
    {
        // Equality within eps is not transitive: with eps 1, 0 equals 0.8 and 0.8 equals 1.6, yet
        // compare(0, 1.6, 1) is -1.
        if (eq(a, b, eps)) return 0;
        return a < b ? -1 : 1;
    }

    /** The gap between f and the next float away from zero. */
    public static float floatResolution(float f)
    {
        // For example, Math.ulp(1.0f) is 2^-23, about 1.19e-7.
        return Math.ulp(f);
    }

    public static double lerp(double a, double b, double t)
    {
        // t = 0 gives a and t = 1 gives b; t outside 0..1 extrapolates, e.g. lerp(2, 6, 0.25) is 3
        // and lerp(2, 6, 2) is 10.
        return a + (b - a) * t;
    }

    //----------------------------
    // arrays and collections
    //----------------------------

    public static int[] toIntArray(Collection<Integer> c)
    {
        // A null element in c throws NullPointerException when it is unboxed into ret.
        int[] ret = new int[c.size()];
        int i = 0;
        for (Integer v : c)
            ret[i++] = v;
        return ret;
    }

    public static Integer[] toIntArray(int[] a)
    {
        Integer[] ret = new Integer[a.length];
        for (int i = 0; i < a.length; i++)
            ret[i] = a[i];
        return ret;
    }

    /** a followed by b, in a new array. */
    public static int[] append(int[] a, int[] b)
    {
        int[] ret = new int[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    /** A new list of c's elements, sorted by cmp. */
    public static <T> List<T> sort(Comparator<? super T> cmp, Collection<? extends T> c)
    {
        // Sorting a copy leaves c untouched; Collections.sort is stable, so elements cmp finds
        // equal keep their order from c.
        List<T> ret = new ArrayList<T>(c);
        Collections.sort(ret, cmp);
        return ret;
    }

    /** Index of key in the sorted list, or -(insertion point) - 1. */
    public static <T> int binarySearch(List<? extends T> list, T key, Comparator<? super T> cmp)
    {
        // The list must already be sorted by cmp; with duplicate keys any one of the matching
        // indices may come back.
        return Collections.binarySearch(list, key, cmp);
    }

    /** Index of key in the sorted array, or -(insertion point) - 1. */
    public static int binarySearch(double[] a, double key, DoubleComparator cmp)
    {
        // An empty array makes hi -1, so the loop is skipped and -1 (insertion point 0) comes
        // back.
        int lo = 0, hi = a.length - 1;
        while (lo <= hi)
        {
            // The unsigned shift halves lo + hi correctly even when the int sum overflows.
            int mid = (lo + hi) >>> 1;
            int c = cmp.compare(a[mid], key);
            if (c < 0) lo = mid + 1;
            else if (c > 0) hi = mid - 1;
            else return mid;
        }
        // Example: a = {1, 3, 5}, key 4 ends with lo = 2 and returns -3.
        return -(lo + 1);
    }

    /**
     * The value mapped to the class c or, failing that, to its nearest superclass or interface
     * (superclasses first, then interfaces, nearest first); null if none is mapped.
     */
    public static <V> V findObjectForClass(Map<?, V> map, Class<?> c)
    {
        // The whole superclass chain, Object included, is queued before any interface, so a
        // mapping for Object hides every interface mapping. If c is an interface, only c starts
        // the queue.
        LinkedList<Class<?>> queue = new LinkedList<Class<?>>();
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            queue.add(k);
        while (!queue.isEmpty())
        {
            Class<?> k = queue.removeFirst();
            if (map.containsKey(k))
                return map.get(k);
            // An interface's getInterfaces gives the interfaces it extends, so those are searched
            // breadth-first after the closer ones. One interface may be queued twice, which is
            // harmless because the first match returns.
            for (Class<?> i : k.getInterfaces())
                queue.add(i);
        }
        return null;
    }

    //----------------------------
    // objects
    //----------------------------

    /** Drops a reference to o when it is Disposable. */
    public static void release(Object o)
    {
        // instanceof is false for null, so null and non-Disposable objects are ignored.
        if (o instanceof Disposable)
            ((Disposable) o).release();
    }

    /**
     * Sets the field 'name' of obj (declared in its class or a superclass) to value, final or not.
     */
    public static void assignFinalField(Object obj, String name, Object value)
        throws NoSuchFieldException, IllegalAccessException
    {
        // The search starts at the runtime class, so a field in a subclass hides one of the same
        // name higher up.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private and final instance fields be set. A static final
                // field still makes set throw IllegalAccessException.
                f.setAccessible(true);
                f.set(obj, value);
                return;
            }
            catch (NoSuchFieldException e)
            {
                // The exception is rethrown only once the top of the chain is reached; below that
                // the search moves on to the superclass.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    //----------------------------
    // geometry
    //----------------------------

    /** The homogeneous point p as a 3D point (x/w, y/w, z/w). */
    public static Point3d p4dTo3d(Point4d p)
    {
        // Example: (2, 4, 6, 2) gives (1, 2, 3). A w of 0 yields infinite or NaN coordinates.
        return new Point3d(p.x / p.w, p.y / p.w, p.z / p.w);
    }

    /** v less its component along the plane normal n. */
    public static Vector3d projectToPlane(Vector3d n, Vector3d v)
    {
        Vector3d ret = new Vector3d(n);
        // Dividing by n·n means n need not be unit length. Example: n = (0, 0, 2), v = (1, 1, 1)
        // scales n by -0.5 to (0, 0, -1), and adding v gives (1, 1, 0). A zero n gives NaN.
        ret.scale(-v.dot(n) / n.dot(n));
        ret.add(v);
        return ret;
    }

    /**
     * The angle turning 'from' onto 'to' about 'axis' (right-handed), in (-PI, PI].
     */
    public static double angleBetweenNPIToPPI(Vector3d axis, Vector3d from, Vector3d to)
    {
        Vector3d cross = new Vector3d();
        cross.cross(from, to);
        double len = axis.length();
        // sin is the cross product's component along the unit axis. from and to need not be unit
        // length, since atan2 uses only the ratio of |from||to|sin to |from||to|cos. With a zero
        // axis the unsigned length is used, and the result lies in [0, PI].
        double sin = len == 0 ? cross.length() : cross.dot(axis) / len;
        // Example: axis z, from x, to y gives a cross product of z, sin 1 and cos 0, so PI/2;
        // swapping from and to gives -PI/2.
        return Math.atan2(sin, from.dot(to));
    }

    /**
     * The angle turning 'from' onto 'to' about 'axis' (right-handed), in [0, 2 PI).
     */
    public static double angleBetween0To2PI(Vector3d axis, Vector3d from, Vector3d to)
    {
        double a = angleBetweenNPIToPPI(axis, from, to);
        // Example: -PI/2 becomes 3 PI/2.
        return a < 0 ? a + 2 * Math.PI : a;
    }

    /**
     * The angle rounded to the nearest multiple of step, in the given unit.
     */
    public static UnitDouble roundAngle(UnitDouble angle, UnitDouble step, Unit unit)
    {
        double s = step.getValue(unit);
        // Math.round rounds halves up, so 22.5 with step 5 gives round(4.5) = 5, or 25; -22.5
        // gives round(-4.5) = -4, or -20.
        return new UnitDouble(Math.round(angle.getValue(unit) / s) * s, unit);
    }
}
