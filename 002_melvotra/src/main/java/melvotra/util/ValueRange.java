package melvotra.util;

/**
 * Utility interface for validation of a yes/no range (e.g. min/max) &#46;
 * <br/><br/>
 * Since various components supply their own accessors for this, just add the vanilla
 * ones to folks and the {@link #checkValue} method can do the rest &#46; 
 */
public interface ValueRange<T>
{
  public T getMinValue();
  public void setMinValue(T to);
  public T getMaxValue();
  public void setMaxValue(T to);
  
  /**
   * When this is false, the min bound is not applied by checkValue or clampValue.
   */
  public boolean checksMin();
  public boolean checksMax();
  /**
   * An inclusive min accepts a value equal to the minimum; a non-inclusive min rejects it.
   */
  public boolean isMinInclusive();
  public boolean isMaxInclusive();
  
  /**
   * Checks a candidate value against the set min/max. If the min is {@link Double.NEGATIVE_INFINITY} and Max
   * is {@link Double.POSITIVE_INFINITY}, then this always returns true&#46;
   * @param candidateValue to check
   * @return whether the candidate value is within the range
   */
  public boolean checkValue(T candidateValue);
  
  /**
   * Clamps a candidate value into the set range.
   * @param candidateValue to clamp
   * @return a value clamped into the set range
   */
  public T clampValue(T candidateValue);
  
  /**
   * Describes the range in an i18n-capable string &#46; E&#46;g&#44;>=0&#44;<=2,>5&#44;<=10&#46; If both 
   * min and max are inclusive, return a range notation. If either min or max are not inclusive, return
   * a concatenation of comma-separated checks. 
   * @return the string describing the range in human digestable form 
   */
  public String describeRange();
}
