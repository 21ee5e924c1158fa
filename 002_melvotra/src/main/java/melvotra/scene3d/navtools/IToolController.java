/*
 * Supplies a CursorTool with its render component, its colors, a status message sink that may be
 * null, and a unit pair: index 0 is the unit of world values and index 1 the display unit.
 */
package melvotra.scene3d.navtools;

import java.awt.Component;

import org.jscience.physics.units.Unit;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;

public interface IToolController
{
    public Component getRenderComp();
    public ColorMgr getColors();
    public guiStatusMessage getStatusMessage();
    public Unit[] getLengthUnits();
}
