package melvotra.gui.colorscheme;

/**
 * Sent by a ColorMgr when its colours change.
 */
public class ColorChangedEvent {
	/**
	 * The event carries no data about what changed.
	 */
	public ColorChangedEvent() {
	}
}
