package eltabex.legacy_2006_2.legacy.v15;

import java.io.Serializable;

import eltabex.legacy_2006_2.legacy.v16.AlignedBlock;

/**
 *	A hole as saved before version 16; converted by v16.AlignedHole.fromLegacy.
 **/
public class Hole extends AlignedBlock implements Serializable
{
	/** Used for serialization. */
	static final long serialVersionUID = 1L;

	/**
	 * Private, so only this class can create a Hole; its points and the material of all six faces
	 * start null.
	 */
	private Hole()
	{
		super(null, null, "Hole", null);
	}

	public String getFDSType() { return "HOLE"; }

	public String getTypeDescription() { return "Hole"; }
}
