/*
 * Holds a fire source point and a spread rate in public final fields; two instances are equal when
 * both fields are equal.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class FireSpread implements Serializable
{
   static final long serialVersionUID = 1L;
   public final UnitPoint3D d_source;
   public final UnitDouble d_spreadRate;
   
   public FireSpread(UnitPoint3D d_source, UnitDouble d_spreadRate)
   {
      this.d_source = d_source;
      this.d_spreadRate = d_spreadRate;
   }
   
   public boolean equals(Object obj)
   {
      if(obj == this)
         return true;
      if(!(obj instanceof FireSpread))
         return false;
      FireSpread sp = (FireSpread)obj;
      // Throws NullPointerException if this instance's source or rate is null.
      return d_source.equals(sp.d_source) && d_spreadRate.equals(sp.d_spreadRate);
   }
}
