package eltabex.mv.manipulators;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.domain.IGeomSrc;
import eltabex.gui.guiUtil;
import eltabex.mv.ModelView;
import eltabex.mv.tools.SelectionTool;

/**
 * GeomManipTool is a tool for editing geometry by dragging manipulator
 * handles, and for selecting objects while not manipulating.
 */
public class GeomManipTool extends AManipulationTool
{
    public static final Icon ICON = guiUtil.loadTeciIcon("pointer16.gif");

    /** Rotate tool. */
    private final RotateTool d_rotTool;

    /** Translate tool. */
    private final TranslateTool d_transTool;

    /** Selection tool, to allow selection while not manipulating. */
    private final SelectionTool d_selectionTool;

    /** The current transform tool, if any. */
    private ATransformTool d_currentXFormTool;


    /**
     * Constructor.
     */
    public GeomManipTool(ModelView mv, ManipulatorManager manipMan, SelectionTool selectionTool,
        RotateTool rotTool, TranslateTool transTool)
    {
        super(mv, manipMan);
        d_selectionTool = selectionTool;
        d_rotTool = rotTool;
        d_transTool = transTool;
    }

    /*
     * (non-Javadoc)
     * @see
     * eltabex.mv.manipulators.AManipulationTool#getTaskDesc()
     */
    @Override
    protected String getTaskDesc()
    {
        return Intl.__("Edit Geometry");
    }

    /** @return true if the selection tool should show drag guides. */
    protected boolean showDragGuides()
    {
        // No drag guides while a manipulation runs or after one was cancelled. A missing selection
        // tool also means none.
        return d_selectionTool == null || isManipulating() || wasEditingCancelled()
            ? false
            : d_selectionTool.showDragGuides(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * eltabex.mv.manipulators.AManipulationTool#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The base class runs first so that isManipulating below already reflects this press.
        super.mousePressed(e);
        
        // Let the selection tool handle the click unless a manipulation is running.
        if (!isManipulating())
        {
            // Only when no manipulation is running, so a click that grabs a grip does not also
            // change the selection.
            d_selectionTool.mousePressed(this, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * eltabex.mv.manipulators.AManipulationTool#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // A release that ends, cancels or started an edit must not reach the selection tool, or it
        // would change the selection after a drag.
        if (!isManipulating() && !wasEditingCancelled() && !wasEditingStarted())
        {
            d_selectionTool.mouseReleased(this, e);
        }
        
        // The base class runs last so the editing flags checked above still describe this gesture.
        super.mouseReleased(e);
    }

    /*
     * (non-Javadoc)
     * @see
     * eltabex.mv.manipulators.AManipulationTool#createManipulator(java.
     * util.Collection, java.lang.Class)
     */
    @Override
    public <T extends IGeomSrc> IManipulator<T> createManipulator(
        final Collection<? extends T> elems, final Class<T> type)
    {
        // Creation is delegated, so this tool only gets a manipulator for a single selected
        // object.
        return ManipUtil.createManipulator(elems, type);
    }

    /*
     * (non-Javadoc)
     * @see
     * eltabex.mv.tools.AMouseInteractionTool#performKeyPressed(java.awt.event.KeyEvent)
     */
    @Override
    protected void performKeyPressed(KeyEvent e)
    {
        super.performKeyPressed(e);
        
        // The transform tool is not switched in the middle of a manipulation.
        if (isManipulating()) return;
        
        // Toggle the transform tools if necessary.
        if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK)
        {
            // Shift is tested before Alt, so Shift+Alt picks the translate tool.
            d_currentXFormTool = d_transTool;
        }
        else if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK)
        {
            d_currentXFormTool = d_rotTool;
        }
        else
        {
            // Releasing both modifiers clears the transform tool.
            d_currentXFormTool = null;
        }
    }
}
