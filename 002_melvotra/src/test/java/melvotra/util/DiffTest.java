/*
 * Tests Diff.diff through diffToStr, which prints a space for each char of t kept from s and a ^
 * for each char added from t, while deleted chars leave no mark, so each expected string is as
 * long as t.
 */
package melvotra.util;

import junit.framework.TestCase;

public class DiffTest extends TestCase {
	/**
	 * abc to ac keeps a and c and deletes b, giving two spaces.
	 */
	public void test_one_deletion(){
		String s = "abc";
		String t = "ac";
		String x = Diff.diffToStr(Diff.diff(s, t));
		System.out.println(s);
		System.out.println(t);
		System.out.println(x);
		assertEquals("  ", x);
	}
	
    public void test_two_deletion(){
        String s = "abbc";
        String t = "ac";
        String x = Diff.diffToStr(Diff.diff(s, t));
        System.out.println(s);
        System.out.println(t);
        System.out.println(x);
        assertEquals("  ", x);
    }
    
    /**
     * Both bb and xx are deleted, so all five chars of ac ac print as spaces.
     */
    public void test_two_separate_deletion(){
        String s = "abbc axxc";
        String t = "ac ac";
        String x = Diff.diffToStr(Diff.diff(s, t));
        System.out.println(s);
        System.out.println(t);
        System.out.println(x);
        assertEquals("     ", x);
    }
    
	/**
	 * The x cannot be kept from s, so it is added from t, giving a middle ^.
	 */
	public void test_one_substitution(){
		String s = "abc";
		String t = "axc";
		String x = Diff.diffToStr(Diff.diff(s, t));
		System.out.println(s);
		System.out.println(t);
		System.out.println(x);
		assertEquals(" ^ ", x);
	}

	/**
	 * One missing char gives distance 1; the added b shows as ^.
	 */
	public void test_one_insertion(){
		String s = "ac";
		String t = "abc";
		assertEquals(1, Diff.getEditDistance(s, t));
		assertEquals(1, Diff.getEditDistance("ab", "abc"));
		String x = Diff.diffToStr(Diff.diff(s, t));
		System.out.println(s);
		System.out.println(t);
		System.out.println(x);
		assertEquals(" ^ ", x);
	}
    
    public void test_two_insertion(){
        String s = "ac";
        String t = "abbc";
        assertEquals(2, Diff.getEditDistance(s, t));
        String x = Diff.diffToStr(Diff.diff(s, t));
        System.out.println(s);
        System.out.println(t);
        System.out.println(x);
        assertEquals(" ^^ ", x);
    }	
	
	/**
	 * The first 34 chars, up to the space after COLOR='GRAY 80',, are shared, so they must be kept
	 * as spaces; only the length of the rest is checked.
	 */
	public void test_surfAddFields(){
		String s = "&SURF ID='SURF', COLOR='GRAY 80', ADIABATIC=.TRUE./";
		String t = "&SURF ID='SURF', COLOR='GRAY 80', HRRPUA=500.00, E_COEFFICIENT=0.3000/";
		String x = Diff.diffToStr(Diff.diff(s, t));
		System.out.println(s);
		System.out.println(t);
		System.out.println(x);
		assertEquals(t.length(), x.length());
		assertTrue(x.startsWith("                                  "));
	}

	/**
	 * Each run of ^ in b marks chars of t with no kept counterpart in s: WHITE for GRAY 80, ML for
	 * HR, and two digits of 0.2000.
	 */
	public void test_surfSRSRS(){
		String s = "&SURF ID='SURF', COLOR='GRAY 80', TMP_FRONT=21.00, EMISSIVITY=0.80, HRRPUA=500.00, E_COEFFICIENT=0.1000/";
		String t = "&SURF ID='SURF', COLOR='WHITE', TMP_FRONT=21.00, EMISSIVITY=0.80, MLRPUA=0.2000, E_COEFFICIENT=0.1000/";
        String b = "                        ^^^^^                                     ^^       ^^                         ";
		String x = Diff.diffToStr(Diff.diff(s, t));
		System.out.println(s);
		System.out.println(t);
		System.out.println(x);
		assertEquals(t.length(), x.length());
		assertEquals(b,x);
	}

    /**
     * Deleting 02 from MAT02 leaves no mark; only the 0 replacing the 2 in 502.00 shows as ^.
     */
    public void test_matlSwitch(){
        String s = "&MATL ID='MAT02', SPECIFIC_HEAT=1.00, CONDUCTIVITY=0.1000, DENSITY=502.00/";
        String t = "&MATL ID='MAT', SPECIFIC_HEAT=1.00, CONDUCTIVITY=0.1000, DENSITY=500.00/";
        String b = "                                                                   ^    ";
        String x = Diff.diffToStr(Diff.diff(s, t));
        System.out.println(s);
        System.out.println(t);
        System.out.println(x);
        assertEquals(t.length(), x.length());
        assertEquals(b, x);
    }

    /**
     * Reverse case: the 02 added to MAT shows as ^^, and the 2 replacing 0 in 500.00 as one ^.
     */
    public void test_matlSwitch2(){
        String s =   "&MATL ID='MAT', SPECIFIC_HEAT=1.00, CONDUCTIVITY=0.1000, DENSITY=500.00/";
        String t = "&MATL ID='MAT02', SPECIFIC_HEAT=1.00, CONDUCTIVITY=0.1000, DENSITY=502.00/";
        String b = "             ^^                                                      ^    ";
        String x = Diff.diffToStr(Diff.diff(s, t));
        System.out.println(s);
        System.out.println(t);
        System.out.println(x);
        assertEquals(t.length(), x.length());
        assertEquals(b, x);
    }
}
