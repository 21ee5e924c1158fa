package eltabex.domain.measure;

/**
 * Capabilities of a measurement
 */
public class MsrCaps {
	/** Human-readable name */
	public final String name;
	/** Unit Type */
	public final int unitType;
	/** Quantity Type */
	public final int quantityType;
	/** Output Flags that this measurement should support */
	public final int outputTypes;
	/** Should the measurement only be accessible with Mixture Fraction? */
	public final boolean mixFracOnly;

	/**
	 * Standard constructor for all capabilities.
	 * @param name   Human-readable name for the measurement
	 * @param utTyp  Unit Type (UNIT_TYPE)
	 * @param qtTyp  Quantity Type (QUANTITY_TYPE)
	 * @param out    List of output types (OUTPUT_TYPE)
	 */
	public MsrCaps(String name, int utTyp, int qtTyp, int out) {
		// Leaves mixFracOnly false.
		this(name, utTyp, qtTyp, out, false);
	}

	/**
	 * Standard constructor for all capabilities.  This version also sets whether the
	 * measurement is only accessible with Mixture Fraction.
	 * @param name          Human-readable name for the measurement
	 * @param unitType      Unit Type (UNIT_TYPE)
	 * @param quantityType  Quantity Type (QUANTITY_TYPE)
	 * @param out           List of output types (OUTPUT_TYPE)
	 * @param mixFrac       Whether the measurement is Mixture Fraction only
	 */
	public MsrCaps(String name, int unitType, int quantityType, int out, boolean mixFrac) {
		this.name = name;
		this.unitType = unitType;
		this.quantityType = quantityType;
		outputTypes = out;
		mixFracOnly = mixFrac;
	}
}
