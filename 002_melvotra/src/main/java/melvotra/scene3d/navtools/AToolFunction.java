/*
 * Gives do-nothing defaults for tool-function callbacks, so subclasses override only what they
 * handle: activation, cancel, key and enter/exit hooks are empty, the status message is null, drag
 * guides are off, and drawing and zoom about the point are on.
 */
package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Mouse press, move, drag and release and getCursor are not defined here, so subclasses supply
 * them.
 */
public abstract class AToolFunction<T extends CursorTool> implements IToolFunction<T>
{
    public AToolFunction()
    {
    }

    @Override
    public void activate(T tool)
    {
    }

    @Override
    public void deactivate(T tool)
    {
    }

    @Override
    public void cancel(T tool)
    {
    }

    @Override
    public String getStatusMessage(T tool)
    {
        return null;
    }

    @Override
    public boolean showDragGuides(T tool)
    {
        return false;
    }

    @Override
    public boolean isDrawable(T tool)
    {
        return true;
    }

    @Override
    public boolean enableZoomAboutPoint(T tool)
    {
        return true;
    }

    @Override
    public void keyPressed(T tool, KeyEvent ev)
    {
    }

    @Override
    public void keyReleased(T tool, KeyEvent ev)
    {
    }


    @Override
    public void mouseEntered(T tool, MouseEvent e)
    {
    }

    @Override
    public void mouseExited(T tool, MouseEvent e)
    {
    }

}
