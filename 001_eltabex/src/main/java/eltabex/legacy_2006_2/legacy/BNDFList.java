/*
 * Holds domain BNDF records in a hash table keyed by quantity, rejecting duplicate keys and
 * destroying records on removal; a flag tracks whether output is enabled.
 */
package eltabex.legacy_2006_2.legacy;

import java.util.Hashtable;

public class BNDFList extends Hashtable
{
	static final long serialVersionUID = 1L;
	
	protected boolean d_bOutputEnabled = true;
	
	public BNDFList()
	{
		// do nothing!
	}

	public BNDFList(boolean bUseDefaults)
	{
		d_bOutputEnabled = bUseDefaults;
	}
	
	public boolean addBNDFRecord(eltabex.legacy_2006_2.domain.BNDFRecord rec)
	{
		// A matching key returns false and keeps the stored record; a null quantity makes the
		// Hashtable lookup throw NullPointerException.
		if (getBNDFRecord(rec.getQuantity()) != null)
			return false;
		super.put(rec.getQuantity(), rec);
		return true;
	}

	public eltabex.legacy_2006_2.domain.BNDFRecord getBNDFRecord(String sPropName)
	{
		return (eltabex.legacy_2006_2.domain.BNDFRecord) super.get(sPropName);
	}
	
	public boolean removeBNDFRecord(String sPropName)
	{
		eltabex.legacy_2006_2.domain.BNDFRecord rec = getBNDFRecord(sPropName);
		if (rec != null)
			rec.destroy();
		return super.remove(sPropName) != null;
	}
	
	public eltabex.legacy_2006_2.domain.BNDFRecord[] getAllBNDFRecords()
	{
		return (eltabex.legacy_2006_2.domain.BNDFRecord[]) values()
				.toArray(new eltabex.legacy_2006_2.domain.BNDFRecord[size()]);
	}
	
	//
	// Accessor Methods
	//
	
	public boolean isOutputEnabled() {
		return d_bOutputEnabled;
	}
	
	public void setOutputEnabled(boolean enabled) {
		d_bOutputEnabled = enabled;
	}
	
	
}
