package eltabex.legacy_2006_2.domain;

import java.util.Vector;

/**
 * A named output quantity together with its extra parameters, which are kept in the order they
 * were added.
 */
public class SolidPhaseQuantity
{

	private final String d_sName;
	private final String d_sDesc;
	private Vector d_sParams;
	
	public SolidPhaseQuantity(String sName,String sDesc)
	{
		d_sName = sName;
		d_sDesc = sDesc;
		d_sParams = new Vector();
	}
	
	public void addParam(SolidPhaseQuantityParam qp)
	{
		d_sParams.add(qp);
	}
	
	public SolidPhaseQuantityParam[] getParams()
	{
		// Returns a new array each time. An empty array means the quantity takes no parameters.
		return (SolidPhaseQuantityParam[]) d_sParams.toArray(new SolidPhaseQuantityParam[d_sParams.size()]);
	}
	/**
	 * Returns the number of parameters stored here.
	 * @return the number of parameters.
	 */
	public int numParams()
	{
		return d_sParams.size();
	}
	
	/**
	 * Returns the name of this quantity.
	 * @return the name.
	 */
	public String getName()
	{
		return d_sName;
	}
	
	/**
	 * Returns the description for this quantity.
	 * @return the description.
	 */
	public String getDesc()
	{
		return d_sDesc;
	}

}
