/*
 * Holds eight immutable rasterization switches that equals compares one by one. A switch is
 * changed by copy-on-write: setImmersedBoundary returns the same object when the value already
 * matches. Otherwise it clones the object and overwrites the final field on the copy only.
 * Instances are never changed in place, so one instance can be held by many owners.
 */
package eltabex.domain.rasterization;

import java.io.Serializable;

import eltabex.EltaBex;

import melvotra.util.theUtil;

public class RasterizationOptions implements Serializable, Cloneable
{
	static final long	serialVersionUID	= 1L;
	
	public final boolean immersedBoundary;
	public final boolean largeBlocks;
	public final boolean mergeIdentical;
	public final boolean separateDisconnected;
	public final boolean ignoreMergeNames;
	public final boolean forceThicken;
	public final boolean geomGroups;
	public final boolean rasterizeAligned;
	
	public RasterizationOptions()
	{
		// Immersed-boundary default follows EltaBex.FSD7; large blocks, merging identical,
		// separating disconnected and geometry groups start on.
		this(EltaBex.FSD7, true, true, true, false, false, true, false);
	}
	
	/**
	 * Arguments are positional booleans in the order of the field declarations, and none is
	 * checked.
	 */
	public RasterizationOptions(boolean immerseBounds_,
								boolean largeBlocks_,
								boolean mergeIdentical_,
								boolean separateDisconn_,
								boolean ignoreMergeNames_,
								boolean forceThicken_,
								boolean geomGroups_,
								boolean rasterizeAligned_)
	{
		immersedBoundary = immerseBounds_;
		largeBlocks = largeBlocks_;
		mergeIdentical = mergeIdentical_;
		separateDisconnected = separateDisconn_;
		ignoreMergeNames = ignoreMergeNames_;
		forceThicken = forceThicken_;
		geomGroups = geomGroups_;
		rasterizeAligned = rasterizeAligned_;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof RasterizationOptions))
		{
			return false;
		}
		
		RasterizationOptions opts = (RasterizationOptions) obj;
		
		return	immersedBoundary == opts.immersedBoundary &&
				largeBlocks == opts.largeBlocks &&
				mergeIdentical == opts.mergeIdentical &&
				separateDisconnected == opts.separateDisconnected &&
				ignoreMergeNames == opts.ignoreMergeNames &&
				forceThicken == opts.forceThicken &&
				geomGroups == opts.geomGroups &&
				rasterizeAligned == opts.rasterizeAligned;
	}
	
	@Override
	protected RasterizationOptions clone()
	{
		try
		{
			// Object.clone copies each field; since all fields are primitives, the copy shares no
			// state with the original.
			return (RasterizationOptions) super.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			// Object.clone only throws this when Cloneable is not implemented, and this class
			// implements it.
			cnse.printStackTrace();
			return null;
		}
	}
	
	public RasterizationOptions setImmersedBoundary(boolean newImmersed)
	{
		// Same value returns the same reference, so callers can compare by identity to see whether
		// anything changed.
		if (newImmersed == immersedBoundary)
		{
			return this;
		}
		
		RasterizationOptions copy = clone();
		
		try
		{
			// Writes through reflection by field name, so renaming the immersedBoundary field
			// breaks this only at run time.
			theUtil.assignFinalField(copy, "immersedBoundary", newImmersed);
		}
		catch (Exception e)
		{
			// With assertions on, a failed write stops here; with them off, the returned copy
			// still holds the old value.
			assert(false);
			e.printStackTrace();
		}
		
		return copy;
	}
}
