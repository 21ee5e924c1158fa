/*
 * JUnit 3 tests for the number formatters of Global: format, formatFixedWidth, formatSci and
 * formatFloat. A few tests assert exact strings, the fixed-width tests assert that the output has
 * exactly the requested length, and the round-trip tests parse each output back with
 * Double.parseDouble and bound the relative error. Random values come from a Random seeded with 1,
 * so every run sees the same sequence. Several tests only print their output for inspection and
 * assert nothing.
 */
package melvotra.util;

import java.util.Random;

import junit.framework.TestCase;

/**
 * Unit Tests.
 */

public class GlobalTest
    extends TestCase
{

  public void testFormat0()
  {
    // Zero must keep one decimal place rather than printing as a bare "0".
    assertEquals("0.0", Global.format(0));
  }

  public void testFormat1()
  {
    // Print-only: powers of ten from 1 up to 1e7 and down to 1e-7, to inspect where the output
    // switches notation.
    System.out.println(Global.format(1));
    System.out.println(Global.format(10));
    System.out.println(Global.format(100));
    System.out.println(Global.format(1000));
    System.out.println(Global.format(10000));
    System.out.println(Global.format(1e5));
    System.out.println(Global.format(1e6));
    System.out.println(Global.format(1e7));

    System.out.println();
    System.out.println(Global.format(1));
    System.out.println(Global.format(1e-1));
    System.out.println(Global.format(1e-2));
    System.out.println(Global.format(1e-3));
    System.out.println(Global.format(1e-4));
    System.out.println(Global.format(1e-5));
    System.out.println(Global.format(1e-6));
    System.out.println(Global.format(1e-7));
  }

  public void testFormat2()
  {
    // Same sweep as testFormat1 with a leading digit of 2.
    System.out.println(Global.format(2));
    System.out.println(Global.format(2e1));
    System.out.println(Global.format(2e2));
    System.out.println(Global.format(2e3));
    System.out.println(Global.format(2e4));
    System.out.println(Global.format(2e5));
    System.out.println(Global.format(2e6));
    System.out.println(Global.format(2e7));

    System.out.println();
    System.out.println(Global.format(2));
    System.out.println(Global.format(2e-1));
    System.out.println(Global.format(2e-2));
    System.out.println(Global.format(2e-3));
    System.out.println(Global.format(2e-4));
    System.out.println(Global.format(2e-5));
    System.out.println(Global.format(2e-6));
    System.out.println(Global.format(2e-7));
  }

  public void testFormat6()
  {
    // Print-only sweep of small values between 2e-6 and 6e-6.
    System.out.println(Global.format(2e-6));
    System.out.println(Global.format(2.1e-6));
    System.out.println(Global.format(2.2e-6));
    System.out.println(Global.format(2.3e-6));
    System.out.println(Global.format(3.0e-6));
    System.out.println(Global.format(4.0e-6));
    System.out.println(Global.format(5.0e-6));
    System.out.println(Global.format(6.0e-6));
  }

  public void test_fixedWidthRoundingError()
  {
    // 99.999 rounds up to 100.0, which must still fit in 5 characters; 9.99e15 at width 6 rounds
    // its mantissa to 10, so the carry has to move into the exponent, giving 1.0E16.
    assertEquals("100.0", Global.formatFixedWidth(99.999, 5));
    assertEquals("1.0E16", Global.formatSci(9.99e15, 6));
  }

  public void test_negativeZero()
  {
    // Negative zero must print with no minus sign, padded on the left to the full width of 5.
    assertEquals("  0.0", Global.formatFixedWidth(-0.0, 5));
    assertEquals("0.0", Global.format(-0.0));
  }

  private void evalValue(double n, int len, String n1)
  {
    if( Double.isInfinite(n) ) return;
    if( Double.isNaN(n) ) return;
    // Tolerance is 10% of |n|, so for n equal to zero the parsed string must be exactly zero;
    // infinite and NaN inputs return early because the subtraction would not give a usable
    // difference.
    double tol = Math.abs(n / 10);
    double n2 = Double.parseDouble(n1);
    if( tol < Math.abs(n - n2) )
    {
      // Prints the input and the string before asserting, so a failure shows what the formatter
      // produced.
      System.out.printf("Error on n=%s, length=%s%n", n, len);
      System.out.printf("%s%n", n1);
      assertEquals(n, n2, tol);
    }
  }

  private void evalLength(double n, int len, String n1)
  {
    if( n1.length() != len )
    {
      System.out.printf("Error on n=%s, length=%s%n", n, len);
      // Ruler line marks columns 1, 5, 10, 15 and 20 so the length of the printed string can be
      // counted by eye.
      System.out.printf("1...5....0....5....0%n");
      System.out.printf("%s%n", n1);
      assertEquals(len, n1.length());
    }
  }

  private void evalAgainstAllThreeMethodsEx(double n, int... lens)
  {
    for( int len : lens )
    {
      String n1;
      // All three formatters are checked for length, but n1 holds the fixed-width output by the
      // time evalValue runs, so only that result is checked for value.
      n1 = Global.formatFloat(n, len);
      evalLength(n, len, n1);
      n1 = Global.formatSci(n, len);
      evalLength(n, len, n1);
      n1 = Global.formatFixedWidth(n, len);
      evalLength(n, len, n1);
      evalValue(n, len, n1);
    }
  }

  private void evalAgainstAllThreeMethods(double n, int... lens)
  {
    for( int len : lens )
    {
      String n1;
      // Length-only variant, used for the extreme inputs below.
      n1 = Global.formatFloat (n, len); evalLength(n, len, n1);
      n1 = Global.formatSci   (n, len); evalLength(n, len, n1);
      n1 = Global.formatFixedWidth(n, len); evalLength(n, len, n1);
    }
  }

  // Feed in strange values, making sure no crash occurs and values are near.
  public void test_doStrangeValuesCrash()
  {
    // Widths 8, 10 and 15 are tried for every value.
    int[] lens = new int[] { 8, 10, 15 };
    evalAgainstAllThreeMethodsEx(-0.0, lens);
    evalAgainstAllThreeMethodsEx(0.0, lens);
    evalAgainstAllThreeMethodsEx(1.0, lens);
    evalAgainstAllThreeMethodsEx(-1.0, lens);
    evalAgainstAllThreeMethods(Double.MAX_VALUE, lens);
    evalAgainstAllThreeMethods(-Double.MAX_VALUE, lens);
    evalAgainstAllThreeMethods(Double.MIN_VALUE, lens);
    evalAgainstAllThreeMethods(-Double.MIN_VALUE, lens);
    evalAgainstAllThreeMethods(Double.POSITIVE_INFINITY, lens);
    evalAgainstAllThreeMethods(Double.NEGATIVE_INFINITY, lens);
    evalAgainstAllThreeMethods(Double.NaN, lens);

    // For i from 0 to 34, covers each power of ten and its reciprocal in both signs, then values
    // just below each: 10^i minus 0.01 and 0.99 times 10^-i, which push rounding to carry into an
    // extra digit. For large i the 0.01 is below the precision of a double, so 10^i - 0.01 equals
    // 10^i.
    for( int i = 0; i < 35; i++ )
    {
      evalAgainstAllThreeMethodsEx( 1.0 * Math.pow(10, i), lens);
      evalAgainstAllThreeMethodsEx(-1.0 * Math.pow(10, i), lens);
      evalAgainstAllThreeMethodsEx( 1.0 * Math.pow(10, -i), lens);
      evalAgainstAllThreeMethodsEx(-1.0 * Math.pow(10, -i), lens);

      evalAgainstAllThreeMethodsEx( 1.0 * Math.pow(10, i) - 0.01, lens);
      evalAgainstAllThreeMethodsEx(-1.0 * Math.pow(10, i) + 0.01, lens);
      evalAgainstAllThreeMethodsEx( 1.0 * Math.pow(10, -i) - Math.pow(10, -i) / 100, lens);
      evalAgainstAllThreeMethodsEx(-1.0 * Math.pow(10, -i) + Math.pow(10, -i) / 100, lens);
    }
  }

  // For each case the random double is first generated, then printed using one
  // of the current value output methods, and then parsed back into a double
  // again to measure the error.  This has the advantage of anticipating the
  // consequences of the output routine.
  // Assertions test the output *length*.

  public void test_printSciFormat10Digit()
  {
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int numDigits = 10;
    // Exponents run from -64 to 63, and nextDouble lies in [0, 1), so each value's magnitude is
    // below 10^exp.
    final int minExp = -64, maxExp = 64;
    final double maxRelErr = 0.001;

    // Edge values are passed with no assertion; the calls only must not throw.
    Global.formatSci(0, numDigits);
    Global.formatSci(1, numDigits);
    Global.formatSci(-1, numDigits);
    Global.formatSci(Double.MAX_VALUE, numDigits);
    Global.formatSci(-Double.MAX_VALUE, numDigits);
    Global.formatSci(Double.MIN_VALUE, numDigits);
    Global.formatSci(-Double.MIN_VALUE, numDigits);
    Global.formatSci(Double.POSITIVE_INFINITY, numDigits);
    Global.formatSci(Double.NEGATIVE_INFINITY, numDigits);
    Global.formatSci(Double.NaN, numDigits);

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double n0 = 1 * rand.nextDouble()
            * (rand.nextBoolean() ? 1 : -1)
            * Math.pow(10, exp);
        String out = Global.formatSci(n0, numDigits);
        assertEquals(numDigits, out.length());
        double relErr = Math.abs((Double.parseDouble(out) - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%s, relErr=%g\n", exp, n0, out, relErr);
        // Ten characters of scientific notation must keep the relative error under 0.1%.
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  public void test_printSciFormat15Digit()
  {
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int numDigits = 15;
    final int minExp = -64, maxExp = 64;
    // Fifteen characters must keep the relative error under 1e-8.
    final double maxRelErr = 0.00000001;

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double n0 = 1 * rand.nextDouble()
            * (rand.nextBoolean() ? 1 : -1)
            * Math.pow(10, exp);
        String out = Global.formatSci(n0, numDigits);
        assertEquals(numDigits, out.length());
        double relErr = Math.abs((Double.parseDouble(out) - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%s, relErr=%g\n", exp, n0, out, relErr);
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  public void test_printFloatFormat10Digit()
  {
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int numDigits = 10;
    // formatFloat is tested over a narrower exponent range, -4 to 5, than formatSci.
    final int minExp = -4, maxExp = 6;
    final double maxRelErr = 0.01;

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double r = rand.nextDouble();
        // Draws below 0.1 are rejected and i is decremented so each exponent still gets 1000
        // trials, with magnitudes in [0.1 * 10^exp, 10^exp).
        if( r < 0.1 )
          { i--;
            continue; }
        double n0 = 1 * r
            * (rand.nextBoolean() ? 1 : -1)
            * Math.pow(10, exp);
        String out = Global.formatFloat(n0, numDigits);
        assertEquals(numDigits, out.length());
        double relErr = Math.abs((Double.parseDouble(out) - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%s, relErr=%g\n", exp, n0, out, relErr);
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  public void test_printFloatFormat15Digit()
  {
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int numDigits = 15;
    // Fifteen characters allow exponents from -8 to 12 with a relative error under 0.1%.
    final int minExp = -8, maxExp = 13;
    final double maxRelErr = 0.001;

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double r = rand.nextDouble();
        if( r < 0.1 )
        { i--;
          continue; }
        double n0 = 1 * r
            * (rand.nextBoolean() ? 1 : -1)
            * Math.pow(10, exp);
        String out = Global.formatFloat(n0, numDigits);
        assertEquals(numDigits, out.length());
        double relErr = Math.abs((Double.parseDouble(out) - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%s, relErr=%g\n", exp, n0, out, relErr);
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  public void test_print()
  {
    final Random rand = new Random(1);
    // Twenty random values per exponent are printed beside their raw double value, and any output
    // of the wrong length is flagged on its line before the length assert fails.
    final int nTrials = 20;
    final int minExp = -64, maxExp = 64;
    final int numDigits = 10;

    System.out.println();
    System.out.println("10 Digit Formatter Starting...");
    System.out.println("1234567890");

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      for( int i = 0; i < nTrials; i++ )
      {
        double r = rand.nextDouble();
        if( r < 0.1 )
        { i--;
          continue; }

        double n0 = 1 * r
            * (rand.nextBoolean() ? 1 : -1)
            * Math.pow(10, exp);
        String out;
        out = Global.formatFixedWidth(n0, numDigits);

        System.out.print(out + ", " + n0 + "  ");
        System.out.println((out.length() == numDigits) ? "" : "<----- ERROR");
        assertEquals(numDigits, out.length());
      }
    }
  }

  /**
   * Round-trips uniformly distributed values through the 10 digit fixed width
   * formatter and checks the relative error.
   */
  public static void test_giveEmHellTenDigit()
  {
    // Prepare
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int minExp = -64, maxExp = 64;
    // Ten-character fixed-width output must keep the relative error under 0.1% across exponents
    // -64 to 63.
    final double maxRelErr = 0.001;

    System.out.println("Give 'em hell, starting.");

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double n0 = rand.nextDouble()
            * (rand.nextBoolean() ? 1 : -1);
        // The first two trials of each exponent are forced to exactly plus and minus 10^exp, so
        // exact powers of ten are always covered.
        if( i == 0 ) n0 =  1;
        if( i == 1 ) n0 = -1;
        n0 *= Math.pow(10, exp);

        String out = Global.formatFixedWidth(n0, 10);
        double n1 = Double.parseDouble(out);
        double relErr = Math.abs((n1 - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%s, relErr=%g\n", exp, n0, out, relErr);
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  // Round-trips uniformly distributed values through format().
  public static void test_giveEmHell()
  {
    // Prepare
    final Random rand = new Random(1);
    final int nTrials = 1000;
    final int minExp = -64, maxExp = 64;
    // format() has no width limit, so the tolerance is tighter: relative error under 1e-5.
    final double maxRelErr = 0.00001;

    System.out.println("Give 'em hell, starting.");

    for( int exp = minExp; exp < maxExp; exp++ )
    {
      double maxErr = 0;
      for( int i = 0; i < nTrials; i++ )
      {
        double n0 = rand.nextDouble()
            * (rand.nextBoolean() ? 1 : -1);
        if( i == 0 ) n0 =  1;
        if( i == 1 ) n0 = -1;
        n0 *= Math.pow(10, exp);

        String out = Global.format(n0);
        double n1 = Double.parseDouble(out);
        double relErr = Math.abs((n1 - n0) / n0);
        maxErr = Math.max(maxErr, relErr);
        if( relErr > maxRelErr )
          System.out.printf("exp=%d, n0=%g, n1=%g, relErr=%g\n", exp, n0, n1, relErr);
        assertTrue("relErr > " + maxRelErr, relErr < maxRelErr);
      }
      System.out.printf("exp=%d, maxErr=%g%%\n", exp, maxErr / 100);
    }
  }

  public static void test_printEasyNumbers()
  {
    System.out.println();
    System.out.println("Print Easy Numbers");
    System.out.println("1***5****0");

    // Print-only: simple values and magnitudes around 1e-5 to 1e-7 at width 10, under a ruler that
    // marks columns 1, 5 and 10.
    System.out.println(Global.formatFixedWidth( 0.0, 10));
    System.out.println(Global.formatFixedWidth( 1.0, 10));
    System.out.println(Global.formatFixedWidth(-1.0, 10));
    System.out.println(Global.formatFixedWidth( 0.1, 10));
    System.out.println(Global.formatFixedWidth(-0.1, 10));
    System.out.println(Global.formatFixedWidth( 1.1e-5, 10));
    System.out.println(Global.formatFixedWidth( 9e-6, 10));
    System.out.println(Global.formatFixedWidth( 1e-5, 10));
    System.out.println(Global.formatFixedWidth( 1e-6, 10));
    System.out.println(Global.formatFixedWidth( 1e-7, 10));
    System.out.println(Global.formatFixedWidth(-1e-5, 10));
    System.out.println(Global.formatFixedWidth(-1e-6, 10));
    System.out.println(Global.formatFixedWidth(-1e-7, 10));
  }

}
