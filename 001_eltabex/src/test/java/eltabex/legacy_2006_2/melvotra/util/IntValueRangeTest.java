package eltabex.legacy_2006_2.melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Clamping to a range with an exclusive bound: the nearest integer inside it.
 */
public class IntValueRangeTest {

	@Test
	public void clampToExclusiveBound() {
		assertEquals(Integer.valueOf(1), IntValueRange.createCheckedMin(0, false).clampValue(-3));
		assertEquals(Integer.valueOf(-1), IntValueRange.createCheckedMax(0, false).clampValue(2));
		assertEquals(Integer.valueOf(5), IntValueRange.createCheckedMin(4, false).clampValue(4));
		assertNull(IntValueRange.createCheckedMinAndMax(3, 3, false, false).clampValue(3));
	}
}
