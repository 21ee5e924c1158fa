package melvotra.geometry.objs;

/**
 * Describes the rotation about each of the 3 axes a shape or collection of
 * shapes is allowed to have.
 */
public interface IDOG
{
	/**
	 * Index of the X axis.
	 */
	public static final int	X				= 0;
	/**
	 * Index of the Y axis.
	 */
	public static final int	Y				= 1;
	/**
	 * Index of the Z axis.
	 */
	public static final int	Z				= 2;

	/**
	 * This axis is not rotatable and must be fixed.
	 */
	public static final int	ROT_NONE		= 0;
	/**
	 * This axis is rotatable by multiples of 1/4 of a rotation.
	 */
	public static final int	ROT_90			= 1;
	/**
	 * This axis is free to rotate.
	 */
	public static final int	ROT_FREE		= 2;

	/**
	 * {@link IDOG} that allows free rotation about all axes.
	 */
	public static final IDOG FREE = new IDOG()
	{
		@Override
		public int getAllowedRotation(int axis)
		{
			return ROT_FREE;
		}
	};

	/**
	 * {@link IDOG} that allows only 90-degree rotations about all axes.
	 */
	public static final IDOG ALIGNED = new IDOG()
	{
		@Override
		public int getAllowedRotation(int axis)
		{
			return ROT_90;
		}
	};

	/**
	 * {@link IDOG} that allows no rotation.
	 */
	public static final IDOG NONE = new IDOG()
	{
		@Override
		public int getAllowedRotation(int axis)
		{
			return ROT_NONE;
		}
	};
	
	/**
	 * Gets the allowed rotation about the given axis.
	 * 
	 * @param axis one of {@link #X}, {@link #Y} or {@link #Z}
	 * @return one of {@link #ROT_NONE}, {@link #ROT_90} or {@link #ROT_FREE}
	 */
	int getAllowedRotation(int axis);
}
