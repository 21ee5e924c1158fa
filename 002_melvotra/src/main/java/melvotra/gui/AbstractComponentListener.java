package melvotra.gui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * A ComponentListener whose methods do nothing; subclasses override the ones they need.
 */
public abstract class AbstractComponentListener implements ComponentListener {
	/**
	 * Each handler ignores its event until a subclass overrides it.
	 */
	public void componentResized(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}
}
