/*
 * Contract for an interactive tool on a surface; because it extends the four AWT input listener
 * interfaces, ToolManager can attach a tool directly to a component and later detach it.
 */
package melvotra.gui.tool;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public interface Tool extends MouseMotionListener,
		MouseListener, KeyListener,
		MouseWheelListener {

	public void repaintSurface();

	/**
	 * paints the tool in its current state.
	 */
	public void paint(Graphics g);

	public String getToolTipText();

	public void activate();

	public void deactivate();

	public void cancel();

}
