/*
 * Base of reactions, holding final byproducts that equals compares; subclasses add their own
 * fields and checks.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

public abstract class Reaction implements Serializable
{
	static final long serialVersionUID = 1;

	public Reaction()
	{
		// Default byproducts have zero yields, no residue and a null heat.
		this( new ReacByproducts() );
	}
	
	public Reaction( ReacByproducts byproducts )
	{
		d_byproducts = byproducts;
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof Reaction ) )
			return false;
		
		Reaction rhs = (Reaction)o;
		
		return d_byproducts.equals( rhs.d_byproducts );
	}
	
	public final ReacByproducts d_byproducts;
}
