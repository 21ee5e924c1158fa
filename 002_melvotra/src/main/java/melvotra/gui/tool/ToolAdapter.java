package melvotra.gui.tool;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A Tool whose methods do nothing; subclasses override the ones they need.
 */
public class ToolAdapter implements Tool {
	public ToolAdapter() {
	}

	public void repaintSurface() {}
	public void paint(Graphics g) {}
	/**
	 * Returns null, meaning no tool tip text, unless a subclass overrides it.
	 */
	public String getToolTipText() { return null; }
	public void activate() {}
	public void deactivate() {}
	/**
	 * The input handlers below are empty too, so a subclass overrides only the events it reacts
	 * to.
	 */
	public void cancel() {}

	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void mouseWheelMoved(MouseWheelEvent e) {}
}
