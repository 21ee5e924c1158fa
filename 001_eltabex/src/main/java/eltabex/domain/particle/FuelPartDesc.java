/*
 * Describes a fuel particle. It reuses every field and behavior of GenericPartDesc but reports
 * that it drives the mixture-fraction model.
 */
package eltabex.domain.particle;

public class FuelPartDesc extends GenericPartDesc {
	static final long serialVersionUID = 1L;

	public FuelPartDesc(
		ThermalProps thermalProps,
		FuelPyrolysis pyrolysis,
		SizeDistribution sizeDist,
		Output output,
		IColoring coloring,
		int dropletsPerSecond)
	{
		super(thermalProps, pyrolysis, sizeDist, output, coloring,
			dropletsPerSecond);
	}
	public boolean equals(Object o) {
		// Requires the other object to be a FuelPartDesc, so it never equals a plain
		// GenericPartDesc with identical fields.
		return (o instanceof FuelPartDesc && super.equals(o));
	}
	public int hashCode() { return super.hashCode() + 0x0092fa3e; }

	public boolean invokesMixFrac() { return true; }
}
