/*
 * Describes a burner surface as a temperature regulation and a heat release, plus the inherited
 * particle injection. After deserialization a missing temperature is replaced with the default
 * regulation, so equals and later callers find d_temperature set. Whether it invokes the mixture
 * fraction is decided by the heat release alone.
 */
package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.util.Util;

/**
 * Describes a user-specified boundary condition on a burner
 */
public class BurnerSurfDesc extends AOutFlowSurfDesc {
	static final long serialVersionUID = 1L;
	
	public final TempRegulation d_temperature;
	public final HeatRelease d_heatRelease;

	/**
	 * Default constructor. Gives null particle injection
	 */
	public BurnerSurfDesc() {
		this(TempRegulation.newDefault(), new HeatRelease(), null);
	}
	
	public BurnerSurfDesc(final TempRegulation temperature, final  HeatRelease heatRel,
			final ParticleInjection pi) {
		super(pi);
		d_temperature = temperature;
		d_heatRelease = heatRel;
    }

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Must run first so the stored fields are filled in before the null check.
		in.defaultReadObject();
		// use a default temperature when none was stored
		if (d_temperature == null) {
            try {
            	// d_temperature is final and cannot be assigned normally outside a constructor, so
            	// it is set by field name; renaming the field breaks this string. A failure is
            	// rethrown as an IOException carrying only the message text.
            	Util.assignFinalField(this, "d_temperature", TempRegulation.newDefault());
            } catch (final Exception e) { throw new IOException(e.getLocalizedMessage()); }
        }
	}

    public boolean equals(final Object obj) {
        if (!(obj instanceof BurnerSurfDesc)) return false;
        final BurnerSurfDesc sd = (BurnerSurfDesc) obj;
        return super.equals(obj) && d_temperature.equals(sd.d_temperature) &&
        		d_heatRelease.equals(sd.d_heatRelease);
    }

    public boolean invokesMixFrac() { return d_heatRelease.invokesMixFrac(); }
}
