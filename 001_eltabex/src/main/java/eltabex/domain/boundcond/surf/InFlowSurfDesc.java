package eltabex.domain.boundcond.surf;

/**
 * The surface description of the "holes" of calculation: the
 * surface with an airflow
 * 
 */
public class InFlowSurfDesc implements ISurfDesc
{
	static final long serialVersionUID = 1;

	public final AirFlow d_airFlow;

	public InFlowSurfDesc()
	{
		this(new AirFlow());
	}

	public InFlowSurfDesc(AirFlow af)
	{
		d_airFlow = af;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality depends only on the air flow; d_airFlow must be non-null or this throws.
		return o instanceof InFlowSurfDesc &&
			d_airFlow.equals(((InFlowSurfDesc)o).d_airFlow);
	}

	/**
	 * it never has a mixture fraction
	 */
	public boolean invokesMixFrac() { return false; }
}
