package eltabex.domain.measure;

import eltabex.domain.IPyroObject;

/** A type of measurement that can be made during a simulation (i.e. combining
  * a gas type with a calculation type).
  * Both metadata indicating the measurements produced by an object and what
  * the result a specific measurement represents are provided.
  */

public interface Measurement extends IPyroObject
 {
  /* ---- Measure Types ---- */
  /** Special value that indicates a measurement involves measuring gas.  */
  public static final int GAS = 0;
  
  /** Special value that indicates a measurement involves measuring a solid.  */
  public static final int SOLID = 1;
  
  /** Special value that indicates an integrated measurement. */
  public static final int INTEGRATED = 2;
  
  /* ---- Output Types ---- */
  /** One-dimensional device measurement output. */
  
  public static final int DEVICE_1D = 1;
  
  /** Two-dimensional device measurement output. */
  
  public static final int DEVICE_2D = 2;
  
  /** Three-dimensional device measurement output. */
  
  public static final int DEVICE_3D = 4;
  
  /** Radiation beam device measurement output. */
  
  public static final int DEVICE_BEAM = 8;
  
  /** Boundary measurement output. */
  
  public static final int BOUNDARY = 16;
  
  /** Isosurface measurement output. */
  
  public static final int ISOSURFACE = 32;
  
  /** PLOT3D volume measurement output. */
  
  public static final int PLOT3D = 64;
  
  /** SLICE measurement output. */
  
  public static final int SLICE = 128;
  
  /** PROFILE measurement output. */
  
  public static final int PROFILE = 256;
  
  /** Mask for all output measurement types.  Note that some measurements cannot
    * produce the measurement output types that they are eligible for in some 
    * circumstances. If so, their query {@linkplain #getOutputTypes()} will 
    * indicate this.
    */
  
  public static final int OUTPUT_MASK = 0xFFFF; //Lowest 2 bytes
    
  /* ---- Stats ---- */
  /** The minimum value of some measurable quantity. */
  public static final int STAT_MIN = 0x10000;
  
  /** The maximum value of some measurable quantity. */
  public static final int STAT_MAX = 0x20000;
  
  /** The arithmetic average value of some measurable quantity. */
  public static final int STAT_MEAN = 0x40000;
  
  /** The volume-weighted average value of some measurable quantity. */
  public static final int STAT_VOLUME_MEAN = 0x80000;
  
  /** The mass-weighted average value of some measurable quantity. */
  public static final int STAT_MASS_MEAN = 0x100000;
  
  /** The volume integral of some measurable quantity. */
  public static final int STAT_VOLUME_INTEGRAL = 0x200000;
  
  /** The area integral of some measurable quantity. */
  
  public static final int STAT_AREA_INTEGRAL = 0x400000;
  
  /** The surface integral of some measurable quantity. */
  
  public static final int STAT_SURFACE_INTEGRAL = 0x800000;
  
  /** The time integral of some measurable quantity. */
  
  public static final int STAT_TIME_INTEGRAL = 0x1000000;
  
  /** Mask for all statistic types (the upper 2 bytes). */
  public static final int STAT_MASK = 0xFFFF0000;

/* --- Masks --- */
  /** Statistics available for 1D gas quantities. */
  public static final int STAT_GAS_1D = 0x11F0000;
  
  /** Statistics available for 2D gas quantities. */
 
  public static final int STAT_GAS_2D = 0x15F0000;
  
  /** Statistics available for 3D gas quantities. */
 
  public static final int STAT_GAS_3D = 0x13F0000;
  
  /** Statistics available for 1D solid quantities. */
  public static final int STAT_SOLID_1D = 0x70000;
  
  /** Statistics available for 2D solid quantities. */
  public static final int STAT_SOLID_2D = 0x870000;
  
  
  /**
   * Combined output masks for canOutputAll/canOutputAny; the hex comments are the OR of the bit
   * values, e.g. 1|32|64|128 = 0xE1.
   */
  public static final int D1IPS = DEVICE_1D | ISOSURFACE | PLOT3D | SLICE; //0xE1
  public static final int BD1 = BOUNDARY | DEVICE_1D; //0x11
  public static final int PS = PLOT3D | SLICE; //0xC0

  /** Exclude integrated statistics.  Use by default. */
  public static final int STAT_STANDARD = STAT_MIN | STAT_MAX | STAT_MEAN;
    
  /* ---- Methods ---- */
  
  public int hashCode();
  /**
   * Redeclared so implementations are expected to define value equality, which set-based
   * replacement filtering depends on.
   */
  public boolean equals(Object obj);
  
  /** The measurement ID relative to the source. */
  public int getID();
  
  /** Measurement name and any associated values. */
  public String getDescription();
  
  /** The object producing the measurement; may be null. */
  public IMsrProducer getSource();
  
  /** Whether the measurement only applies to mixture fraction. */
  public boolean isMixFracOnly();
  
  /** Whether the measurement is a species mass fraction measurement. */
  public boolean isSpecMassFraction();
    
  /** The type of quantity being measured.  One of 
    * {@link #GAS}, {@link #SOLID}, and {@link #INTEGRATED}.
    */
  public int getType();
  
  /** The unit type of the measurement being measured. */
  public int getUnitType();
  
  /** The output types the measurement supports. */
  public int getOutputTypes();
  
  /** Whether the measurement is of any of the supplied types. */
  public boolean isOneOf(int... type);
  
  /** Whether all of the supplied bits of the output type mask 
    * are found in the measurement. 
    * */
  public boolean canOutputAll(int types);
  
  /** Whether any of the supplied bits of the output type mask 
    * are found in the measurement. 
    * */
  public boolean canOutputAny(int types);
 }
