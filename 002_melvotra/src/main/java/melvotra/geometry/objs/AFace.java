package melvotra.geometry.objs;

/** Abstract base class for {@link IFace} primitives */
public abstract class AFace extends APrimitive implements IFace {

	private static final long serialVersionUID = 1L;

	/**
	 * Every face subclass reports FACE unless it overrides this again.
	 */
	@Override
	protected int getPrimType() {
		return FACE;
	}
}
