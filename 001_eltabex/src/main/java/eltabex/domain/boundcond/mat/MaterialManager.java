/*
 * Keeps the material collection and the shared Measurements in step: an accepted add registers the
 * material's measurements, and a remove unregisters them before removing the material.
 */
package eltabex.domain.boundcond.mat;

import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurements;

public class MaterialManager extends ADepPyroUniqueMap< Material >
{
	public MaterialManager( Measurements measurements )
	{
		super( false );
		
		d_measurements = measurements;
	}
	
	public Class< Material > getType()
	{
		return Material.class;
	}
	
	protected boolean add( Material o )
	{
		// A rejected add leaves the measurements untouched.
		if( super.add( o ) )
		{
			d_measurements.taskAddAll( o.getMeasurements() ).run();
			return true;
		}
		
		return false;
	}
	
	protected boolean remove( Material o )
	{
		d_measurements.taskRemoveAll( o.getMeasurements(), null ).run();
	
		return super.remove( o );
	}
	
	private final Measurements d_measurements;
	
	static final long serialVersionUID = 1;
}
