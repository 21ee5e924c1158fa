/*
 * Describes a range of double values, where each bound can be checked or ignored and inclusive or
 * exclusive. Ranges come only from the static factories. It formats doubles for display and
 * supplies the clamping used for exclusive bounds.
 */
package melvotra.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import melvotra.Intl;

public final class DoubleVR extends AbstractValueRange<Double> implements Serializable {
    static final long serialVersionUID = 1L;
    
    /**
     * Both checks are off, so the zero bounds are never consulted; the single shared instance is
     * returned by unbounded().
     */
    public static final DoubleVR UNBOUNDED = new DoubleVR(0, 0, false, false, false, false);
    
    private DoubleVR(double minValue_, double maxValue_, boolean checksMin_,
            boolean checksMax_, boolean isMinInclusive_, boolean isMaxInclusive_) {
        super(minValue_, maxValue_, checksMin_, checksMax_, isMinInclusive_,
                isMaxInclusive_);
    }
    
    public static DoubleVR unbounded() {
        return UNBOUNDED;
    }
    
    /**
     * The max of 0 is only a placeholder, since checksMax is false; below() leaves the min
     * unchecked the same way.
     */
    public static DoubleVR above(double minValue, boolean inclusive) {
        return new DoubleVR(minValue, 0, true, false, inclusive, false);
    }

    public static DoubleVR below(double maxValue, boolean inclusive) {
        return new DoubleVR(0, maxValue, false, true, false, inclusive);
    }

    public static DoubleVR between(double minValue, double maxValue,
                                    boolean isMinInclusive, boolean isMaxInclusive)
    {
        return new DoubleVR(minValue, maxValue, true, true, isMinInclusive, isMaxInclusive);
    }

    @Override
    public String getDataType() {
        return Intl.__("floating-point number");
    }

    @Override
    public String format(Object value) {
        Double d = (Double)value;
        // Whole values inside int range print as the int plus ".0", e.g. 3.0 gives "3.0". A value
        // such as 1e12 overflows intValue, fails this test and goes through the pattern instead.
        if (d.intValue() == d.doubleValue()) {
            return d.intValue()+".0";
        }
        DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
        // The pattern gives engineering notation with exponents in multiples of three and up to
        // five fraction digits, so 12345.5 prints as 12.3455E3 in a locale using '.' as the
        // decimal separator.
        df.applyPattern("##0.0####E0##");
        return df.format(value);
    }

    @Override
    protected Double clampMaxUnincl(Double maxInput) {
        assert getMaxValue() != null; // Guaranteed by contract.
        
        // Degenerate range: no value lies strictly inside it.
        if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) {
            return null;
        }
        
        // A null input passes through unchanged. For between(0, 10, ...) an input of 12 becomes 10
        // - 1e-5 = 9.99999, and for below(5, false) an input of 5 becomes 4.99.
        if (maxInput != null && maxInput >= getMaxValue().doubleValue()) {
            return getMaxValue().doubleValue() - getClampOffset();
        }
        return maxInput;
    }
    
    @Override
    protected Double clampMinUnincl(Double minInput) {
        assert getMinValue() != null; // Guaranteed by contract.
        
        // Degenerate range: no value lies strictly inside it.
        if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) {
            return null;
        }
        
        // Mirrors the max case: with a min of 0 and a max of 10, an input of -3 becomes 0.00001.
        if (minInput != null && minInput <= getMinValue().doubleValue()) {
            return getMinValue().doubleValue() + getClampOffset();
        }
        return minInput;
    }
    
    /**
     * Get an offset to subtract from the max or add to the min value when clamping.
     * 
     * @return the clamp offset
     */
    private double getClampOffset() {
        // With both bounds checked, the offset scales with the width, so it stays inside the
        // range. A one-sided range has no width, so it uses a fixed 0.01.
        if (checksMin() && checksMax()) {
            // Small fraction of the range width.
            return (getMaxValue() - getMinValue()) * 1e-6;
        }
        // For one-sided ranges, take an arbitrary offset:
        return .01;
    }
}
