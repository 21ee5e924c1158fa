/*
 * Value range over UnitDouble bounds, each end optional and inclusive or exclusive, built only
 * through static factories since the constructor is protected. It converts to and from the
 * unitless DoubleVR, formats values in engineering notation, and overrides the clamping hooks that
 * move a value just inside an exclusive end.
 */
package melvotra.units;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.jscience.physics.units.Unit;

import melvotra.util.AbstractValueRange;
import melvotra.util.DoubleVR;

public class UnitDoubleVR extends AbstractValueRange<UnitDouble>
  implements Serializable
{
  static final long serialVersionUID = 1L;

  /**
   * Shared instance with neither end checked; unbounded() always returns this same object.
   */
  public static final UnitDoubleVR UNBOUNDED =
    new UnitDoubleVR( null, null, false, false, false, false );

  protected UnitDoubleVR(
    UnitDouble min, UnitDouble max, boolean checksMin, boolean checksMax,
    boolean minInclusive, boolean maxInclusive )
  {
    super( min, max, checksMin, checksMax, minInclusive, maxInclusive );
  }

  public static UnitDoubleVR unbounded()
  {
    return UNBOUNDED;
  }

  public static UnitDoubleVR above( UnitDouble min, boolean minInclusive )
  {
    return new UnitDoubleVR( min, null, true, false, minInclusive, false );
  }

  public static UnitDoubleVR below( UnitDouble max, boolean maxInclusive )
  {
    return new UnitDoubleVR( null, max, false, true, false, maxInclusive );
  }

  public static UnitDoubleVR between(
    UnitDouble min, UnitDouble max, boolean minInclusive, boolean maxInclusive
  )
  {
    return new UnitDoubleVR( min, max, true, true, minInclusive, maxInclusive );
  }

  public static UnitDoubleVR above( double min, Unit unit, boolean minInclusive )
  {
    return new UnitDoubleVR(
      new UnitDouble( min, unit ), null, true, false, minInclusive, false );
  }

  public static UnitDoubleVR below( double max, Unit unit, boolean maxInclusive )
  {
    return new UnitDoubleVR(
      null, new UnitDouble( max, unit ), false, true, false, maxInclusive );
  }

  public static UnitDoubleVR between(
    double min, double max, Unit unit, boolean minInclusive, boolean maxInclusive
  )
  {
    return new UnitDoubleVR(
      new UnitDouble( min, unit ),
      new UnitDouble( max, unit ), true, true,
      minInclusive, maxInclusive
    );
  }

  /**
   * The DoubleVR's numbers are taken as being in defaultUnit, and which factory runs depends only
   * on which ends are checked.
   */
  public static UnitDoubleVR from( DoubleVR dvr, Unit defaultUnit )
  {
    if( !dvr.checksMin() && !dvr.checksMax() ) return unbounded();
    else if( !dvr.checksMin() && dvr.checksMax() )
    {
      return below( new UnitDouble( dvr.getMaxValue().doubleValue(), defaultUnit ), dvr.isMaxInclusive() );
    }
    else if( dvr.checksMin() && !dvr.checksMax() )
    {
      return above( new UnitDouble( dvr.getMinValue().doubleValue(), defaultUnit ), dvr.isMinInclusive() );
    }
    else
    {
      return between(
        new UnitDouble( dvr.getMinValue().doubleValue(), defaultUnit ),
        new UnitDouble( dvr.getMaxValue().doubleValue(), defaultUnit ),
        dvr.isMinInclusive(),
        dvr.isMaxInclusive()
      );
    }
  }

  @Override
  public String getDataType()
  {
    return "floating-point number";
  }

  @Override
  public String format( Object obj )
  {
    DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
    // Up to three integer digits with an exponent keeps exponents a multiple of three, for example
    // 12345 m formats as 12.345E3 m.
    format.applyPattern( "##0.0####E0##" );
    UnitDouble vs = (UnitDouble) obj;
    return vs.format( format );
  }

  public DoubleVR getDoubleRange( Unit destUnit )
  {
    // Each bound is converted to destUnit, and getValue throws ConversionException when the units
    // are incompatible.
    if( !checksMin() && !checksMax() ) return DoubleVR.unbounded();
    else if( !checksMin() && checksMax() )
    {
      return DoubleVR.below( getMaxValue().getValue( destUnit ), isMaxInclusive() );
    }
    else if( checksMin() && !checksMax() )
    {
      return DoubleVR.above( getMinValue().getValue( destUnit ), isMinInclusive() );
    }
    else
    {
      return DoubleVR.between(
        getMinValue().getValue( destUnit ), getMaxValue().getValue( destUnit ),
        isMinInclusive(), isMaxInclusive()
      );
    }
  }

  /**
   * When both ends are checked and equal there is no value strictly inside, so the value is
   * returned as is; otherwise the max is moved down by the clamp offset, which sub converts into
   * the max's unit.
   */
  @Override
  protected UnitDouble clampMaxUnincl( UnitDouble val )
  {
    // Empty range, clamp max to max value
    if( checksMin() && checksMax() && getMinValue().equals( getMaxValue() ) ) return val;
    else return getMaxValue().sub( getClampOffset() );
  }

  /**
   * Same rule as the max case, moving up from the min instead; add converts the offset into the
   * min's unit.
   */
  @Override
  protected UnitDouble clampMinUnincl( UnitDouble val )
  {
    // Empty range, clamp min to min value
    if( checksMin() && checksMax() && getMinValue().equals( getMaxValue() ) ) return val;
    else return getMinValue().add( getClampOffset() );
  }

  private UnitDouble getClampOffset()
  {
    // With both ends the offset is one millionth of the span in the max's unit, for example 0 m to
    // 2 m gives 2e-6 m, so clamping to an exclusive max yields 1.999998 m.
    if( checksMin() && checksMax() )
    {
      UnitDouble udtemp = getMaxValue();
      Unit unit = udtemp.getUnit();
      double root = getMaxValue().getValue( unit );
      double offset = getMinValue().getValue( unit );
      double delta = root - offset;
      delta = delta * 1.0e-6;
      return new UnitDouble( delta, unit );
    }
    else
    {
      // With a single end checked there is no span to scale, so a fixed 0.01 in that end's unit is
      // used.
      Unit unit = checksMin() ? getMinValue().getUnit() : getMaxValue().getUnit();
      return new UnitDouble( 0.01, unit );
    }
  }

}
