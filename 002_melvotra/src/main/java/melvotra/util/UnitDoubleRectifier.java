package melvotra.util;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * Convenience class to separate "from" and "to" rectifying &#46; e&#46;g&#46;, a min/max range&#46; 
 */
public class UnitDoubleRectifier
{
  public UnitDouble d_p1;
  public UnitDouble d_p2;
  
  /**
   * The names say min and max, but the values can arrive in either order; rectify swaps them when
   * reversed.
   */
  public UnitDoubleRectifier(UnitDouble min, UnitDouble max)
  {
    d_p1 = min;
    d_p2 = max;
  }
  
  /**
   * Performs the rectification! Use the accessors to get the result back out&#46;
   * 
   * @return if any change was made
   */
  public boolean rectify()
  {
    final Unit unit = d_p1.getUnit();
    final double v1 = d_p1.getValueNoUnit();
    // p2 is converted into p1's unit before comparing. For example, 1 m and 50 cm compare as 1.0
    // and 0.5.
    final double v2 = d_p2.getValue(unit);
    
    if(v2<v1) {
      // After a swap, both ends are expressed in p1's original unit.
      d_p1 = new UnitDouble(v2, unit);
      d_p2 = new UnitDouble(v1, unit);
      return true;
    }
    
    return false;
  }
}
