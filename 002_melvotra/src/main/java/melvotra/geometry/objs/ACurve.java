package melvotra.geometry.objs;

/** Abstract base class for {@link ICurve} primitives */
public abstract class ACurve extends APrimitive implements ICurve {

	private static final long serialVersionUID = 1L;

	/**
	 * Every curve subclass reports CURVE unless it overrides this again.
	 */
	@Override
	protected int getPrimType() {
		return CURVE;
	}
}
