/*
 * Answers the Measurement queries by reading fields of one held MsrCaps object, set by the
 * constructor or setCaps. Name, quantity type, unit type and output-type bit mask all come from
 * these caps, so every getter needs non-null caps. The caps field is transient, so after
 * deserialization it is null until setCaps is called again.
 */
package eltabex.domain.measure;

import eltabex.Intl;
import eltabex.domain.APyroObject;

/** Common functionality required for measurement implementations. */
 
public abstract class AMeasurement extends APyroObject implements Measurement
 {
  /* ---- Constructors ---- */
  public AMeasurement(MsrCaps caps)
   {
    d_caps = caps;
   }
     
  /* ---- Methods ---- */
   
  protected abstract MsrCaps retrieveCaps();
  protected MsrCaps getCaps() { return d_caps;}
  protected void setCaps(MsrCaps caps)
   {
    d_caps = caps;
    // Checked only when assertions are enabled; otherwise null is stored and later getters throw
    // NullPointerException.
    assert d_caps != null:
      "The capabilities could not be retrieved.  Even deprecated "
      + "measurements need to be able to retrieve their caps at the "
      + "time of deprecation.";
   }
    
  public String getName() {return getCaps().name;}
  public boolean isMixFracOnly() {return d_caps.mixFracOnly;}
  public boolean isSpecMassFraction() 
    {return d_caps.unitType == 18;}
  
  /**
   * Default of no ID and no producing object.
   */
  public int getID() {return -1;}
  public IMsrProducer getSource() {return null;}
  public int getType() {return d_caps.quantityType;}
  public int getUnitType() {return d_caps.unitType;}
  public int getOutputTypes() {return d_caps.outputTypes;}

  public boolean isOneOf(int... types)
   {
    for (int t : types)
      if (d_caps.quantityType == t)
        return true;
    
    return false;
   }
   
  /**
   * With outputTypes PS (0xC0), asking for PLOT3D (0x40) gives true, while 0xC1 gives false
   * because DEVICE_1D is not set.
   */
  public boolean canOutputAll(int types)
    {return (d_caps.outputTypes & types) == types;}
    
  /**
   * Passing 0 always gives false.
   */
  public boolean canOutputAny(int types)
    {return (d_caps.outputTypes & types) != 0;}
    
  /**The name, marked if the measurement only applies to mixture fraction. */
  
  public String getDescription()
   {return (!isMixFracOnly())? getName(): getName() + Intl.__(" (Mixture Fraction)");}
    
  /**Just returns the result of {@link #getDescription()}*/
  public String toString() {return getDescription();}
  
  /* ---- Members ---- */
  private transient MsrCaps d_caps;
  
  /* ---- Reserved ---- */
  static final long serialVersionUID = 1L;
 }
