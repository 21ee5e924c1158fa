/*
 * Pools immutable pairs of an evacuation mode and a Grid through a HashPool, so that get can
 * return a shared instance for equal pairs. Equality and hashing compare the mesh by reference.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import eltabex.domain.Grid;

import melvotra.util.HashPool;

public class EvacProps implements Serializable
{
	private static final HashPool<EvacProps> POOL = 
		new HashPool<EvacProps>();
	static final long serialVersionUID = 1L;
	
	//	evacuation flags
	public static final int 
		EVACUATION_FIREANDEVAC = 0, 
		EVACUATION_FIREONLY = 1, 
		EVACUATION_EVACONLY = 2;
	
	/**
	 * Declared after POOL so that POOL is already initialized when get runs during class
	 * initialization.
	 */
	public static final EvacProps DEFAULT = get(EVACUATION_FIREANDEVAC, null);
	
	public final int evacuation;	//	fireandevac, fireonly, evaconly
	public final Grid mesh;
	
	private EvacProps(int evacuation, Grid mesh)
	{
		this.evacuation = evacuation;
		this.mesh = mesh;
	}
	
	/**
	 * @return the pooled instance equal to the given values
	 */
	public static EvacProps get(int evacuation, Grid mesh)
	{
		EvacProps test = new EvacProps(evacuation, mesh);
		return POOL.getExisting(test);
	}
	
	public int hashCode()
	{
		// Uses identityHashCode to stay consistent with equals, which compares mesh with ==; a
		// null mesh hashes to 0.
		return -1841299544 + evacuation + System.identityHashCode(mesh);
	}
	
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		
		if (!(obj instanceof EvacProps)) return false;
		
		EvacProps other = (EvacProps) obj;
		return evacuation == other.evacuation && mesh == other.mesh;
	}
}
