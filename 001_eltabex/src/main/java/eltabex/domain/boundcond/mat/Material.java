/*
 * A named material whose pyrolysis model, solid or liquid, lists reactions that may name another
 * Material as their residue, forming a residue graph. getResidues walks that graph and returns
 * null on a cycle, and isValidResidue and hasValidResidues build on it. Each setter fires
 * changedEvt after storing the value. Two measurement types are registered once, when the class is
 * first initialized.
 */
package eltabex.domain.boundcond.mat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Set;
import java.util.Stack;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;

import melvotra.util.IdentityHashSet;

public class Material extends NamedPyroObject implements IMsrProducer
{
	public static final Object EVT_FYI = new Object();
	
	public Material( String name )
	{
		this( name, new SolidPyrolysis(), new ThermalProps() );
	}
	
	public Material( String name, IPyrolysis pyrolysis,
		ThermalProps thermalProps )
	{
		super( name );
		
		d_pyrolysis = pyrolysis;
		d_thermalProps = thermalProps;
		d_fyi = "";
		d_customFDSProps = new CustomFDSProps();
	}
	
	// ensures that unserialized Materials receive a default CustomFDSProps
	// value if null
	private void readObject( ObjectInputStream stream )
		throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		if( d_customFDSProps == null )
			d_customFDSProps = new CustomFDSProps();
	}
	
	public boolean equals( Object obj )
	{
		if( !(obj instanceof Material) )
			return false;
		
		Material rhs = (Material)obj;
		
		return super.equals( obj ) &&
			d_thermalProps.equals( rhs.d_thermalProps ) &&
			d_pyrolysis.equals( rhs.d_pyrolysis ) &&
			d_customFDSProps.equals( rhs.d_customFDSProps );
	}
	
	public CustomFDSProps getCustomFDSProps()
	{
		return d_customFDSProps;
	}
	
	public void setCustomFDSProps( CustomFDSProps value )
	{
		d_customFDSProps = value;
		changedEvt();
	}
	
	public boolean isValidResidue( Material value )
	{
		// getResidues returns null on a cycle, so a value whose residue graph is already cyclic
		// is not valid.
		Set< Material > valueResidues = value.getResidues();
		// The returned set includes value itself, so a material is never a valid residue of
		// itself: for m.isValidResidue(m) the set contains m and the result is false.
		return valueResidues != null && !valueResidues.contains( this );
	}
	
	public boolean hasValidResidues()
	{
		return getResidues() != null;		
	}
	
	public Set< Material > getResidues()
	{
		return getResidues( this );
	}
	
	/**
	 * Iterative depth-first walk. A material is added to residues and to the path when first
	 * peeked, and its residues are pushed; when it is peeked again it is popped and leaves the
	 * path. With A→B and B having no residue: visit A, push B, visit B, pop B, pop A, result {A,
	 * B}. With A→B→A, visiting B finds A still on the path and returns null.
	 */
	private static Set< Material > getResidues( Material m )
	{
		IdentityHashSet< Material > residues = new IdentityHashSet< Material >();
		IdentityHashSet< Material > onPath = new IdentityHashSet< Material >();
		Stack< Material > matStack = new Stack< Material >();
		
		matStack.push( m );
		
		while( !matStack.isEmpty() )
		{
			Material mat = matStack.peek();
			
			// A material already visited is finished here: it leaves the stack and the current
			// path. Only a residue still on the current path is reported as a cycle.
			if( !residues.add( mat ) )
			{
				matStack.pop();
				onPath.remove( mat );
				continue;
			}
			onPath.add( mat );
			for( Reaction r : mat.d_pyrolysis.getReactions() )
			{
				Material residue = r.d_byproducts.getResidue();
				if( residue != null )
				{
					// a residue on the current path means we've encountered a cycle...
					if( onPath.contains( residue ) )
						return null;
					// Only residues not yet visited are pushed; one reached twice before its visit
					// can sit on the stack twice, and the second copy is simply popped.
					if( !residues.contains( residue ) )
						matStack.push( residue );
				}
			}
		}
		
		return residues;
	}
	
	public boolean isSolid()
	{
		return d_pyrolysis instanceof SolidPyrolysis;
	}
	
	public boolean isLiquid()
	{
		return d_pyrolysis instanceof LiquidPyrolysis;
	}
	
	
	public String getFYI()
	{
		return d_fyi;
	}
	
	public void setFYI( String fyi )
	{
		d_fyi = fyi;
		changedEvt();
	}
	
	
	public IPyrolysis getPyrolysis()
	{
		return d_pyrolysis;
	}
	
	public void setPyrolysis( IPyrolysis pyrolysis )
	{
		d_pyrolysis = pyrolysis;
		changedEvt();
	}
	
	
	public ThermalProps getThermalProps()
	{
		return d_thermalProps;
	}
	
	public void setThermalProps( ThermalProps props )
	{
		d_thermalProps = props;
		changedEvt();
	}
	
	
	private static void registerMsrCaps()
	{
		// Each registration ties a measurement type constant to a display name, unit class,
		// subtype and rgb argument under the Material category.
		registerMsrCaps( MSR_MATL, eltabex.Intl.__("Density"),
			4, 0,
			20906240 );
	
		registerMsrCaps( MSR_SOLID_DENSITY, eltabex.Intl.__("Solid Density"),
			4, 1,
			458753 );
	}
	
	private static void registerMsrCaps( int msrType, String name,
		int msrUnitClass, int msrSubtype, int rgb )
	{
		ObjectMsr.registerCaps( Material.class, msrType,
			eltabex.Intl.__("Material"), name, msrUnitClass,
			msrSubtype, rgb, false );
	}
	
	public java.util.List< ObjectMsr< Material > > getMeasurements()
	{
		// MAX_MSRS is passed as the count of measurement types, matching the two MSR_ constants
		// registered below.
		return Util.getMeasurements( this, MAX_MSRS );
	}
	
	public ObjectMsr< Material > getMeasurement( int msrType )
	{
		// Builds a new ObjectMsr on each call rather than returning a stored one.
		return new ObjectMsr< Material >( this, msrType );
	}
	
	public boolean invokesMixFrac()
	{
		// True as soon as any reaction has a fuel yield above zero; a material with no reactions
		// gives false.
		for( Reaction r : d_pyrolysis.getReactions() )
			if( r.d_byproducts.d_nuFuel > 0 )
				return true;
		
		return false;
	}
	
	private IPyrolysis d_pyrolysis;
	private ThermalProps d_thermalProps;
	private String d_fyi;
	private CustomFDSProps d_customFDSProps;
	
	public static final int MSR_MATL = 0;
	public static final int MSR_SOLID_DENSITY = 1;
	public static final int MAX_MSRS = 2;
	
	/**
	 * Runs once when the class is initialized, so the capabilities exist before any Material lists
	 * its measurements.
	 */
	static
	{
		registerMsrCaps();
	}
	
	static final long serialVersionUID = 1;
}
