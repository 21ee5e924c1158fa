package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;

import eltabex.io.EltaBexObjectInputStream;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * The surface layer description. This describes generic networks of layers to use by
 * heat transfer. Materials could get heated and successively break down with new
 * materials exposed. Materials also have the option to burn.
 * 
 */
public class LayeredSurfDesc extends AOutFlowSurfDesc
{
	static final long serialVersionUID = 1;
	
    /**
     * A surface's geometry for 1-dimensional heat transfer.
     * Designate this parameter as CYLINDRICAL for a cylindrical heat
     * conduction calculation,
     * SPHERICAL for a spherical heat conduction calculation,
     * or FLAT for an otherwise normal thermal conduction scheme. The
     * default option is FLAT.
     */
	public static enum Geometry
	{
		FLAT,
		CYLINDRICAL,
		SPHERICAL;
	}

	/**
	 * see {@link SurfComposition}
	 */
	public final SurfComposition d_surfComp;

	/**
	 * the special boundary condition of the surface
	 */
	public final Geometry d_geom;

	/**
	 * A surface's interface reaction describes the chemical reaction
	 * between a droplet material and a porous material, or the chemical
	 * reaction of several droplet materials with each other. The
	 * stoichiometric coefficients and the heat of reaction for this
	 * chemical reaction should be specified by this field, which is
	 * required by droplet materials and/or porous materials.
	 */
	public final Fuel.IReaction d_iReac;
	
	/**
	 * A surface may be used to "inject" one or more chemical
	 * species into the gas domain embedded in a carrier air flow.
	 * Species and their mass fluxes are specified using this
	 * parameter.
	 */
	public final SpecInjList d_specInj;

    /**
     * What is the slip of this surface? (no, free, or other)
     */
    public final ISlip d_slip;
    
	/**
	 * True if the surface should burn away, otherwise false
	 */
	public final boolean d_burnAway;
	
	/**
	 * Optional path of leak surfaces if this surface is ever broken
	 */
	public final ZonePath d_leakPath;
	
	/**
	 * Optional surface density.
	 */
	public final UnitDouble d_surfDensity;
	
	/** Default constructor with a default surface composition */
	public LayeredSurfDesc()
	{
		// The default has no species injection, particle injection, leak path or surface density;
		// these null fields are compared with null-tolerant equality.
		this(Geometry.FLAT,
			ISlip.DEFAULT,
			new Fuel.MaterialReac(),
			new SurfComposition(),
			null,
			null,
			false,
			null, null);
	}
	
	/**
	 * Full ctor
	 */
	public LayeredSurfDesc(
		Geometry geom,
		ISlip slip,
		Fuel.IReaction iReac,
		SurfComposition surfComp,
		SpecInjList specInj,
        ParticleInjection particleInj,
		boolean burnAway,
		ZonePath leakPath,
		UnitDouble surfDensity)
	{
        super(particleInj);
		d_geom = geom;
        d_slip = slip;
		d_specInj = specInj;
		d_iReac = iReac;
		d_surfComp = surfComp;
		d_burnAway = burnAway;
		d_leakPath = leakPath;
		d_surfDensity = surfDensity;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof LayeredSurfDesc))
			return false;
		LayeredSurfDesc other = (LayeredSurfDesc)o;
		// The fields compared with plain equals must be non-null in this object; geometry, slip,
		// reaction and composition are always set by the default constructor.
		return super.equals(o)
			&& d_geom.equals(other.d_geom)
			&& d_slip.equals(other.d_slip)
			&& d_iReac.equals(other.d_iReac)
			&& d_surfComp.equals(other.d_surfComp)
			&& theUtil.equal(d_surfDensity, other.d_surfDensity)
			&& theUtil.equal(d_specInj, other.d_specInj)
			&& d_burnAway == other.d_burnAway
			&& theUtil.equal(d_leakPath, other.d_leakPath);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Streams without a version still go through this read, so the check uses the static
		// helper.
		int v = EltaBexObjectInputStream.getVersion(in);
		// streams before version 38 get the default slip
		if(v < 38)
		{
			try
			{
				// d_slip is final, so reflection is the only way to set it after deserialization.
				Util.assignFinalField(this,"d_slip",ISlip.DEFAULT);
			}
			catch(Exception e)
			{
				throw new IOException(e);
			}
		}
	}

	@Override
	public boolean invokesMixFrac() { return d_iReac.invokesMixFrac(); }
}
