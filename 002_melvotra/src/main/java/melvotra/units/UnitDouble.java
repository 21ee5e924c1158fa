package melvotra.units;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.util.theUtil;

/**
 * Wrapper around <code>double</code> primitive to associate values with
 * Unit objects.
 *
 * Immutable. Mutable members, if they exist, are violations of immutability.
 */
public class UnitDouble implements Serializable, Comparable
{
  static final long serialVersionUID = 1L;

  private final double d_value;
  private final Unit d_unit;

  private static final BinDoubleOp MULOP = new MulOp();
  private static final BinDoubleOp ADDOP = new AddOp();
  private static final BinDoubleOp SUBOP = new SubOp();

  /**
   * No check is made here; unit may be null, and diff() handles null units.
   */
  public UnitDouble( double value, Unit unit ) throws ConversionException
  {
    d_value = value;
    d_unit = unit;
  }

  /**
   * Returns this if the given unit is compatible; otherwise returns a
   * UnitDouble with the same value, without any conversion, in the given unit.
   */
  public UnitDouble reinterpret( Unit unit )
  {
    // A compatible unit returns this unchanged, in its original unit. Only an incompatible unit
    // relabels the raw number.
    if( this.isCompatible( unit ) ) return this;
    return new UnitDouble( d_value, unit );
  }

  /**
   * @throws ConversionException if unit cannot be converted to destination unit.
   */
  public UnitDouble convert( Unit unit ) throws ConversionException
  {
    return from( d_value, d_unit, unit );
  }

  /**
   * @throws ConversionException if unit cannot be converted to destination unit.
   */
  public static UnitDouble from( double value, Unit srcUnit, Unit dstUnit )
  {
    return new UnitDouble(convert( value, srcUnit, dstUnit ), dstUnit);
  }

  public static UnitDouble maxValue( Unit unit )
  {
    return new UnitDouble( Double.MAX_VALUE, unit );
  }

  public static UnitDouble maxNegValue( Unit unit )
  {
    return new UnitDouble( -Double.MAX_VALUE, unit );
  }

  public boolean isInfinite()
  {
    return Double.isInfinite( d_value );
  }

  public boolean isCompatible( Unit unit )
  {
    return areCompatible( d_unit, unit );
  }

  /**
   * @throws ConversionException if unit cannot be converted to destination unit.
   */
  public double getValue( Unit unit ) throws ConversionException
  {
    // Identity shortcut: it skips the converter lookup for the same Unit instance.
    if( d_unit == unit ) return d_value;
    else if( areCompatible( d_unit, unit ) )
    {
      Converter converter = d_unit.getConverterTo( unit );
      double value = converter.convert( d_value );
      return value;
    }
    else throw formatError( d_unit, unit );
  }

  /**
   * Use for performance-critical code. Note that result will be in original unit.
   */
  public double getValueNoUnit()
  {
    return d_value;
  }

  public Unit getUnit()
  {
    return d_unit;
  }

  /**
   * @throws ConversionException if unit cannot be converted to destination unit.
   */
  public static double convert( double value, Unit srcUnit, Unit dstUnit )
    throws ConversionException
  {
    // Equal units return the value untouched, with no converter built.
    if( srcUnit.equals( dstUnit ) ) return value;

    if( areCompatible( srcUnit, dstUnit ) )
    {
      Converter converter = srcUnit.getConverterTo( dstUnit );
      value = converter.convert( value );
      return value;
    }
    else throw formatError( srcUnit, dstUnit );
  }

  /**
   * Returns new UnitDouble containing the abs of difference between values.
   * Throws exception if units are not compatible
   */
  public UnitDouble diff( UnitDouble another )
  {
    // A null unit on either side takes the other side's unit without any conversion.
    if( this.d_unit == another.d_unit )
    {
      double value = Math.abs( d_value - another.d_value );
      return new UnitDouble( value, d_unit );
    }
    else if( d_unit == null && another.d_unit != null )
    {
      double value = Math.abs( d_value - another.d_value );
      return new UnitDouble( value, another.d_unit );
    }
    else if( d_unit != null && another.d_unit == null )
    {
      double value = Math.abs( d_value - another.d_value );
      return new UnitDouble( value, d_unit );
    }
    else if( d_unit == null && another.d_unit == null )
    {
      double value = Math.abs( d_value - another.d_value );
      return new UnitDouble( value, null );
    }
    else
    {
      // Convert 'another' to this.d_unit
      Converter converter
        = another.getUnit().getConverterTo( this.d_unit );
      double anotherDValue = converter.convert( another.d_value );
      double value = Math.abs( d_value - anotherDValue );
      return new UnitDouble( value, d_unit );
    }
  }

  /**
   * Implement by subclass to return result of x <op> y.
   */
  private static interface BinDoubleOp
  {
    public double op(double x, double y);
  }

  /**
   * Will convert 'another' to this unit prior to using.
   */
  public UnitDouble binOp( UnitDouble another, BinDoubleOp op )
    throws ConversionException
  {
    Unit anotherUnit = another.getUnit();

    double result1;
    if( d_unit == anotherUnit )
    {
      result1 = op.op( this.d_value, another.d_value );
    }
    else if( areCompatible( this.d_unit, anotherUnit  ) )
    {
      double value2 = anotherUnit.getConverterTo( d_unit ).convert( another.d_value );
      result1 = op.op( this.d_value, value2 );
    }
    else throw formatError( d_unit, anotherUnit );

    return new UnitDouble( result1, d_unit );
  }

  private static class AddOp implements BinDoubleOp
  {
    public double op( double x, double y ){ return x + y; }
  }

  public UnitDouble add( UnitDouble another ) throws ConversionException
  {
    return binOp( another, ADDOP );
  }

  private static class SubOp implements BinDoubleOp
  {
    public double op( double x, double y ){ return x - y; }
  }

  public UnitDouble sub( UnitDouble another ) throws ConversionException
  {
    return binOp( another, SUBOP );
  }

  private static class MulOp implements BinDoubleOp
  {
    public double op( double x, double y ){ return x * y; }
  }

  public UnitDouble mul( UnitDouble another ) throws ConversionException
  {
    return binOp( another, MULOP );
  }

  public UnitDouble abs()
  {
    return new UnitDouble( Math.abs( d_value ), d_unit );
  }

  public UnitDouble negate()
  {
    return new UnitDouble( -d_value, d_unit );
  }

  /** Throws if units are not compatible */
  public static UnitDouble min( UnitDouble ud1, UnitDouble ud2 )
    throws ConversionException
  {
    Unit unit1 = ud1.getUnit(), unit2 = ud2.getUnit();

    UnitDouble result;
    if( unit1 == unit2 ) result = ud1.getValue(unit1) < ud2.getValue(unit2) ? ud1 : ud2;
    else if( areCompatible( unit1, unit2 ) )
    {
      result = ud1.getValue(unit1) < unit2.getConverterTo( unit1 ).convert( ud2.getValue( unit2 ) )
        ? ud1 : ud2;
    }
    else throw formatError( unit1, unit2 );

    return result;
  }

  /** Throws if units are not compatible */
  public static UnitDouble max( UnitDouble ud1, UnitDouble ud2 )
    throws ConversionException
  {
    Unit unit1 = ud1.getUnit(), unit2 = ud2.getUnit();

    UnitDouble result;
    if( unit1 == unit2 ) result = ud1.getValue(unit1) > ud2.getValue(unit2) ? ud1 : ud2;
    else if( areCompatible( unit1, unit2 ) )
    {
      result = ud1.getValue(unit1) > unit2.getConverterTo( unit1 ).convert( ud2.getValue( unit2 ) )
        ? ud1 : ud2;
    }
    else throw formatError( unit1, unit2 );

    return result;
  }

  /**
   * Comparison following standard contract of Comparable.compareTo().
   * Throws ConversionException if units are not compatible.
   */
  @Override
  public int compareTo( Object obj ) throws ConversionException
  {
    UnitDouble another = (UnitDouble) obj;
    Unit anotherUnit = another.getUnit();

    int result;
    if( d_unit == anotherUnit )
    {
      result = Double.compare( d_value, another.d_value );
    }
    else if( areCompatible( d_unit, anotherUnit ) )
    {
      // The other value is converted into this unit before comparing, so 1000 m compares equal to
      // 1 km.
      Converter converter = anotherUnit.getConverterTo( d_unit );
      result = Double.compare( d_value, converter.convert( another.d_value ) );
    }
    else throw formatError( d_unit, anotherUnit );

    return result;
  }

  /**
   * This method throws the exception itself. The "throw formatError(...)" at each call site only
   * satisfies the compiler and is never reached.
   */
  private static ConversionException formatError( Unit unit1, Unit unit2 )
  {
    String msg = String.format( Intl.__("Cannot convert from %1$s to %2$s."), unit1, unit2 );
    throw new ConversionException( msg );
  }

  @Override
  public boolean equals( Object obj )
  {
    // Incompatible units give false here instead of the ConversionException compareTo would throw.
    if( !(obj instanceof UnitDouble) ) return false;

    UnitDouble ud = (UnitDouble) obj;
    if( !areCompatible(d_unit, ud.d_unit) ) return false;
    return compareTo( obj ) == 0;
  }

  @Override
  public int hashCode()
  {
    return hashCode( d_value, d_unit );
  }

  /**
   * Values are converted to the system unit, so 1000 m and 1 km hash the same, matching equals().
   */
  public static int hashCode( double value, Unit unit )
  {
    // convert to SystemUnit to ensure hashcode() works between
    // different units
    Converter converter = unit.getConverterTo( unit.getSystemUnit() );
    value = converter.convert( value );
    return theUtil.hashCode( value );
  }

  /**
   * Quick relative equality test.
   */
  public boolean tolEquals( UnitDouble another )
  {
    if (another == null) return false;
    
    double dv1 = d_value,
      dv2 = convert( another.getValue( another.getUnit() ), another.getUnit(), this.getUnit() );

    double diff = Math.abs( dv1 - dv2 );

    if( diff == 0d ) return true;

    // Values differing by at most one millionth of the smaller one count as equal
    return (diff) <= Math.abs( Math.min( dv1, dv2 ) / 1e6 );
  }

  /**
   * Epsilon is absolute and taken in this object's unit.
   */
  public boolean epsilonEquals( UnitDouble another, double epsilon )
  {
    if (another == null) return false;
    
    double dv1 = d_value,
      dv2 = convert( another.getValue( another.getUnit() ), another.getUnit(), this.getUnit() );

    double diff = Math.abs( dv1 - dv2 );

    if( diff <= epsilon ) return true;
    else return false;
  }

  /**
   * Format as number and unit.
   */
  public String format( NumberFormat format )
  {
    StringBuilder sb = new StringBuilder();
    sb.append( format.format( d_value ) ).append( " " ).append( d_unit );
    return sb.toString();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( d_value ).append( " " ).append( d_unit );
    return sb.toString();
  } 

  /**
   * Test whether 2 units are compatible. That is, classes x1 and x2
   * each implement one of the Unit subinterfaces (Length, Speed, etc.)
   * and there is a converter from x1 to x2.
   */
  public static boolean areCompatible( Unit x1, Unit x2 )
  {
    // The dimension check comes first. A failure to build a converter is also treated as
    // incompatible instead of being thrown.
    if( !x1.isCompatible( x2 ) ) return false;
    try
    {
      x1.getConverterTo( x2 );
      return true;
    }
    catch( ConversionException ex )
    {
      return false;
    }
  }

}
