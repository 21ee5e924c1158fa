package melvotra.gui.colorscheme;

/**
 * Receives the ColorChangedEvent a ColorMgr sends when its colours change.
 */
public interface ColorChangedListener {
	public void colorChanged(ColorChangedEvent e);
}
