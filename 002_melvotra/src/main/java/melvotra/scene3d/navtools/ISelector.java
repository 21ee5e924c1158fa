package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;

/**
 * Selects what lies under a tool's press point.
 */
public interface ISelector<T>
{
    /**
     * Called with the tool and the mouse event of the press.
     */
    void select(T tool, MouseEvent e);
}
