/*
 * Describes a range of comparable values with optional lower and upper bounds. Each bound is
 * inclusive or exclusive, and each is checked only when its flag is set. checkValue tests a value
 * against the enabled bounds, and clampValue returns a replacement for an out-of-range value
 * through overridable hooks. describeRange builds readable text from the subclass's getDataType
 * and format.
 */
package melvotra.util;

import java.util.Locale;

import melvotra.Intl;

/**
 * Immutable, although you can reassign min or max.
 */
public abstract class AbstractValueRange<T extends Comparable> implements ValueRange<T>
{
    private T d_min;
    private T d_max;
    private boolean d_minInclusive;
    private boolean d_maxInclusive;
    /**
     * Bound checks stay off unless the constructor enables them; while a check is off, its bound
     * value is never compared.
     */
    private boolean d_checkMin = false;
    private boolean d_checkMax = false;

    protected AbstractValueRange(final T min, final T max, final boolean checkMin, final boolean checkMax,
                                 final boolean minInclusive, final boolean maxInclusive)
    {
        d_min = min;
        d_max = max;
        d_minInclusive = minInclusive;
        d_maxInclusive = maxInclusive;
        // TODO: check min < max if both are not null?
        d_checkMin = checkMin;
        d_checkMax = checkMax;
    }

    public abstract String getDataType();

    public abstract String format(Object value);

    /**
     * @return the minInclusive
     */
    public boolean isMinInclusive() {
        return d_minInclusive;
    }

    /**
     * @return the maxInclusive
     */
    public boolean isMaxInclusive() {
        return d_maxInclusive;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#getMinValue()
     */
    public T getMinValue() {
        return d_min;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#setMinValue(java.lang.Comparable)
     */
    public void setMinValue(final T min) {
        d_min = min;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#getMaxValue()
     */
    public T getMaxValue() {
        return d_max;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#setMaxValue(java.lang.Comparable)
     */
    public void setMaxValue(final T max) {
        d_max = max;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#checksMin()
     */
    public boolean checksMin() {
        return d_checkMin;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#checksMax()
     */
    public boolean checksMax() {
        return d_checkMax;
    }

    /* (non-Javadoc)
     * @see melvotra.util.ValueRange#checkValue(java.lang.Comparable)
     */
    @SuppressWarnings("unchecked")
    public boolean checkValue(final T value) {
        // A disabled bound counts as passed, so with both checks off every value passes. Example:
        // with min 0 inclusive and max 10 exclusive, 0 passes and 10 fails.
        boolean minPass = true;
        boolean maxPass = true;
        if (d_checkMin) {
            if (d_minInclusive) {
                minPass = value.compareTo(d_min) >= 0;
            } else {
                minPass = value.compareTo(d_min) > 0;
            }
        }

        if (d_checkMax) {
            if (d_maxInclusive) {
                maxPass = value.compareTo(d_max) <= 0;
            } else {
                maxPass = value.compareTo(d_max) < 0;
            }
        }
        return minPass && maxPass;
    }

    /**
     * Default result for a value below an inclusive minimum: the minimum itself.
     */
    protected T clampMinIncl(final T value) {
        return d_min;
    }

    /**
     * Default result for a value at or below an exclusive minimum; the base version returns null
     * and subclasses may override it.
     */
    protected T clampMinUnincl(final T value) {
        return null;
    }

    protected T clampMaxIncl(final T value) {
        return d_max;
    }

    protected T clampMaxUnincl(final T value) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public T clampValue(final T value) {
        // The minimum is tested first and returns at once, so a value failing it never reaches the
        // maximum test; an in-range value is returned unchanged.
        if (d_checkMin) {
            final int compare = value.compareTo(d_min);
            if (d_minInclusive && compare < 0) {
                return clampMinIncl(value);
            } else if (!d_minInclusive && compare <= 0) {
                return clampMinUnincl(value);
            }
        }

        if (d_checkMax) {
            final int compare = value.compareTo(d_max);
            if (d_maxInclusive && compare > 0) {
                return clampMaxIncl(value);
            } else if (!d_maxInclusive && compare >= 0) {
                return clampMaxUnincl(value);
            }
        }

        return value;
    }
    

    public String describeError(String varName) {
        // The translated pattern takes the variable name, then the range text from describeRange.
        return String.format(Intl.__("%s must be %s"), varName, describeRange());
    }

    public String describeRange() {
        final String dataType = getDataType();
        // getDataType must return a non-empty string, because its first character picks the
        // English article.
        final char firstLetter = dataType.charAt(0);
        
        String description = "";
        // Branches on the default locale's language, not on any locale passed in.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            // Japanese word order: the bounds come before the data type
            if (d_checkMin)
                description += format(d_min) + (d_minInclusive ? Intl.__(">= ") : Intl.__("> "));
            if (d_checkMin && d_checkMax)
                description += Intl.__("and");
            if (d_checkMax)
                description += format(d_max) + (d_maxInclusive ? Intl.__("<= ") : Intl.__("< "));
            if (d_checkMax || d_checkMin)
                description += Intl.__("connector");
            description += dataType;
        } else {
            // Only lowercase vowels select "an". Example: data type "integer", min 0 inclusive,
            // max 10 exclusive yields "an integer >= 0 and < 10" when format returns the plain
            // numbers.
            if (firstLetter == 'a' || firstLetter == 'e' || firstLetter == 'i' || firstLetter == 'o' || firstLetter == 'u')
                description = "an";
            else
                description = "a";

            description += " " + dataType;
            if (d_checkMin)
                description += (d_minInclusive ? " >= " : " > ") + format(d_min);
            if (d_checkMin && d_checkMax)
                description += " and";
            if (d_checkMax)
                description += (d_maxInclusive ? " <= " : " < ") + format(d_max);
        }
        return description;
    }

}
