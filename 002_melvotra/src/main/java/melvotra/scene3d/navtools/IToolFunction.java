/*
 * Callbacks to which a CursorTool forwards lifecycle, mouse and key events, passing itself so the
 * function can read its points, view and flags. Most mouse callbacks run after the tool records
 * the pointer position. A null status message keeps the default coordinate text, and a null cursor
 * leaves the choice to pointer visibility.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface IToolFunction<T extends CursorTool>
{
    public Cursor getCursor(T tool);

    public void activate(T tool);

    public void deactivate(T tool);

    public void cancel(T tool);

    public boolean isDrawable(T tool);

    public boolean showDragGuides(T tool);

    public boolean enableZoomAboutPoint(T tool);

    public void keyPressed(T tool, KeyEvent e);

    public void keyReleased(T tool, KeyEvent e);

    public void mouseEntered(T tool, MouseEvent e);

    public void mouseExited(T tool, MouseEvent e);

    public void mousePressed(T tool, MouseEvent e);

    public void mouseReleased(T tool, MouseEvent e);

    public void mouseDragged(T tool, MouseEvent e);

    public void mouseMoved(T tool, MouseEvent e);

    public String getStatusMessage(T tool);
}
