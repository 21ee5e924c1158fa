package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;

/**
 * Interface for geometric primitives. The constants are bits of a primitive
 * type mask.
 */
public interface IPrimitive extends IGeom
{
	/**
	 * Each type is one bit so types can be combined in a mask; ALL_PRIMTYPES is 7.
	 */
	public static final byte	FACE		= 1;
	public static final byte	CURVE		= 1 << 1;
	public static final byte	VERTEX		= 1 << 2;
	public static final byte	ALL_PRIMTYPES	= FACE | CURVE | VERTEX;
	
	@Override
	int getNumPrims(int primtypes);
	
	@Override
	boolean canExplode();
	
	@Override
	Collection<IGeom> explode(Collection<IGeom> into);
	
	/**
	 * Narrows the result so a transformed primitive stays a primitive.
	 */
	IPrimitive transform(Matrix4d t);
}
