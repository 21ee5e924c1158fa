package melvotra.util;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

import org.junit.Test;

public class UtilCollectionsTest
{
	@Test
	public void identitySetsKeepEqualDistinctObjects()
	{
		// new String gives two distinct objects that are equal, so only a set that compares by
		// reference keeps both.
		String a = new String("x"), b = new String("x");
		Set<String> s = new IdentityHashSet<String>();
		s.add(a);
		s.add(b);
		s.add(a);
		assertEquals(2, s.size());

		// The first insertion fixes the order, so b comes first, and its second add is dropped,
		// leaving 2.
		Set<String> l = new LinkedIdentityHashSet<String>(Arrays.asList(b, a, b));
		assertSame(b, l.iterator().next());
		assertEquals(2, l.size());
		assertTrue(l.remove(a));
		// After a is removed, b remains; an equal but new string is still not found, because
		// lookup is by reference.
		assertFalse(l.contains(new String("x")));
	}

	/** A ListSet compares by its hasher: equals() with JavaHasher, == with IdentityHasher. */
	@Test
	public void listSetUsesHasher()
	{
		String a = new String("x"), b = new String("x");
		Set<String> java = new ListSet<String>(JavaHasher.INSTANCE, Arrays.asList(a, b));
		Set<String> ident = new ListSet<String>(IdentityHasher.INSTANCE, Arrays.asList(a, b));
		assertEquals(1, java.size());
		assertEquals(2, ident.size());
	}

	/** Classes not mapped resolve to the entry of their nearest superclass or interface. */
	@Test
	public void findsObjectForSuperclassAndInterface()
	{
		Map<Class, String> map = new HashMap<Class, String>();
		map.put(AbstractList.class, "list");
		map.put(Serializable.class, "ser");
		// ArrayList is not mapped, but its superclass AbstractList is.
		assertEquals("list", theUtil.findObjectForClass(map, java.util.ArrayList.class));
		// No superclass of String is mapped, so the entry comes from the Serializable interface.
		assertEquals("ser", theUtil.findObjectForClass(map, String.class));
		// RandomAccess has neither a mapped superinterface nor a superclass, so the lookup gives
		// null.
		assertNull(theUtil.findObjectForClass(map, RandomAccess.class));
	}

	@Test
	public void binarySearchGivesInsertionPoint()
	{
		theUtil.DoubleComparator cmp = new theUtil.DoubleComparator() {
			public int compare(double lhs, double rhs) {
				return Double.compare(lhs, rhs);
			}
		};
		double[] bounds = {0, 1, 2};
		// An exact match gives its index.
		assertEquals(1, theUtil.binarySearch(bounds, 1.0, cmp));
		// 1.5 would go at index 2, which is returned as -(2) - 1 = -3.
		assertEquals(-3, theUtil.binarySearch(bounds, 1.5, cmp));
		// 5.0 lies past the end, at insertion point 3, so the result is -4.
		assertEquals(-4, theUtil.binarySearch(bounds, 5.0, cmp));
	}

	@Test
	public void solvesCubic()
	{
		// (t - 1)(t - 2)(t + 3) = t^3 - 7t + 6
		double[] r = theMath.solveCubic(1, 0, -7, 6);
		// The three real roots come back in ascending order.
		assertEquals(3, r.length);
		assertEquals(-3, r[0], 1e-12);
		assertEquals(1, r[1], 1e-12);
		assertEquals(2, r[2], 1e-12);
		// a = 0 falls back to the quadratic: t^2 - 1
		assertArrayEquals(new double[] {-1, 1}, theMath.solveCubic(0, 1, 0, -1), 1e-12);
	}

	@Test
	public void angleIsSignedAboutAxis()
	{
		javax.vecmath.Vector3d z = new javax.vecmath.Vector3d(0, 0, 1);
		javax.vecmath.Vector3d x = new javax.vecmath.Vector3d(1, 0, 0);
		javax.vecmath.Vector3d y = new javax.vecmath.Vector3d(0, 1, 0);
		// About the z axis, turning from x to y is +π/2; reversing the two vectors gives the
		// negative angle.
		assertEquals(Math.PI / 2, theUtil.angleBetweenNPIToPPI(z, x, y), 1e-12);
		assertEquals(-Math.PI / 2, theUtil.angleBetweenNPIToPPI(z, y, x), 1e-12);
		// The same -π/2, brought into [0, 2π), is 3π/2.
		assertEquals(1.5 * Math.PI, theUtil.angleBetween0To2PI(z, y, x), 1e-12);
	}
}
