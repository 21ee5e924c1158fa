/*
 * Integer range whose bounds are set only through the static factories, as the constructor is
 * private. Each factory turns on the check flag for each side it bounds and passes 0 for a side it
 * leaves open, so that 0 means nothing while its flag is false. The clamp overrides return the
 * nearest integer inside an exclusive bound.
 */
package melvotra.util;

import java.io.Serializable;

import melvotra.Intl;

/**
 * Integer value range.
 */

public class IntVR
    extends AbstractValueRange<Integer> implements Serializable
{

  // -----------------------------------------------------------------------
  //  Data members
  // -----------------------------------------------------------------------

  static final long serialVersionUID = 1;

  /**
   * Shared instance with neither side checked; unbounded() returns it instead of building a new
   * range.
   */
  public static final IntVR UNBOUNDED
      = new IntVR(0, 0, false, false, false, false);

  // -----------------------------------------------------------------------
  //  Construction/destruction
  // -----------------------------------------------------------------------

  private IntVR(int minVal, int maxVal,
                boolean checkMin, boolean checkMax,
                boolean minIncl, boolean maxIncl)
  {
    super(minVal, maxVal, checkMin, checkMax, minIncl, maxIncl);
  }

  // -----------------------------------------------------------------------
  //  Accessors
  // -----------------------------------------------------------------------

  public static IntVR unbounded() {
    return UNBOUNDED;
  }

  public static IntVR above(int minVal, boolean inclMin) {
    return new IntVR(minVal, 0, true, false, inclMin, false);
  }

  public static IntVR below(int maxVal, boolean inclMax) {
    return new IntVR(0, maxVal, false, true, false, inclMax);
  }

  public static IntVR between(int minVal, int maxVal,
                              boolean inclMin, boolean inclMax) {
    return new IntVR(minVal, maxVal, true, true, inclMin, inclMax);
  }

  @Override
  public String getDataType() {
    return Intl.__("integer");
  }

  @Override
  public String format(Object v) {
    return v.toString();
  }

  @Override
  protected Integer clampMinUnincl(Integer val) {
    assert(!checksMax() || !getMinValue().equals(getMaxValue()));
    // Ignores val and steps one past the exclusive minimum, so above(5, false) clamps to 6; the
    // assert fails when the maximum is also checked and equals the minimum, as no integer then
    // lies between them.
    return getMinValue() + 1;
  }

  @Override
  protected Integer clampMaxUnincl(Integer val) {
    assert(!checksMin() || !getMinValue().equals(getMaxValue()));
    // Mirror of the minimum case: below(5, false) clamps to 4.
    return getMaxValue() - 1;
  }

}
