/*
 * Output settings for a particle: a maximum age, an optional insertion interval, and a sampling
 * factor.
 */
package eltabex.domain.particle;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;

public class Output implements Serializable {
	static final long serialVersionUID = 1L;
	public final UnitDouble d_age;
	public final UnitDouble d_dtInsert;
	public final int d_samplingFactor;

	public Output() {
		// With no argument the sampling factor is -1 and the age is 60 seconds.
		this(-1);
	}

	public Output(int samplingFactor) {
		this(new UnitDouble(60.0, SI.SECOND), samplingFactor);
	}

	public Output(UnitDouble age, int samplingFactor) {
		d_samplingFactor = samplingFactor;
		d_age = age;
		// Only the three-argument constructor sets an insertion interval. Every other constructor
		// leaves it null.
		d_dtInsert = null;
	}

	public Output(UnitDouble age, UnitDouble dtInsert, int samplingFactor) {
		d_samplingFactor = samplingFactor;
		d_age = age;
		d_dtInsert = dtInsert;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Output))
			return false;
		Output out = (Output)o;
		return (d_age.equals(out.d_age) &&
			d_samplingFactor == out.d_samplingFactor);
	}

	public int hashCode() {
		return 0x992faaaa + d_age.hashCode() + d_samplingFactor;
	}
}
