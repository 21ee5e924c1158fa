/*
 * Holds a fixed set of gas-phase output quantity names that the constructor builds once and keeps
 * sorted in a TreeSet. Callers can list them as a copied Vector, read the set itself or test
 * membership.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class GasPhaseQuantitiesList implements GasPhaseQuantities 
{
  private Set<String> d_quantities;

  public GasPhaseQuantitiesList() 
  {
    //gas phase-quantities
    final String[] q = { 
      "DENSITY", "TEMPERATURE", "THERMOCOUPLE", "U-VELOCITY", 
      "V-VELOCITY", "W-VELOCITY", "VELOCITY", "PRESSURE", "H",
      "HRRPUV", "MIXTURE_FRACTION", "DYNAMIC_VISCOSITY",
      "KINEMATIC_VISCOSITY", "DIVERGENCE", "WMPUV", "WATER VAPOR",
      "RADIANT_INTENSITY", "ABSORPTION_COEFFICIENT",
      "oxygen", "oxygen mass friction", "fuel", "nitrogen", "water vapor",
      "carbon dioxide", "carbon monoxide", "soot volume fraction",
      "soot density", "extinction coefficient", "visibility",
              "DROPLET_FLUX_X", "DROPLET_FLUX_Y", "DROPLET_FLUX_Z" };
    // The TreeSet orders names by String.compareTo, so upper-case names sort before lower-case
    // ones, and lookups are case-sensitive.
    d_quantities = new TreeSet<String>(new VectorFromArray(q));
  }

  public Vector<String> getAllQuantities() 
  {    
    return new Vector<String>(d_quantities);
  }
  
  public Set<String> getAllQuantitiesSet()
  {
    // This returns the internal set rather than a copy, so changes made by the caller alter this
    // list.
    return d_quantities;
  }

  public boolean contains(String quantity) 
  {
    return d_quantities.contains(quantity);
  }
}
