/*
 * Collects the name and the starting point for a new surface. The starting point is one of nine
 * freshly built, typed prototypes or, when the manager has usable surfaces, an existing surface
 * used as a template. The constructor builds the template combo with the adiabatic surface placed
 * first and removes surfaces whose descriptors are Open, Mirror or Hvac. It then builds the
 * prototype combo, borrowing two colours from the manager's INERT and adiabatic surfaces, and lays
 * out the controls. After the dialog closes, callers read getName and getBaseMat, and validateData
 * refuses empty names and names already in the manager.
 */
package eltabex.gui.boundcond;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.LeakSurfDesc;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.managers.Util;
import eltabex.gui.comboboxes.SurfaceComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

public class NewSurfaceDlg extends guiDialog 
{
    private SurfaceManager d_surfMgr = null;
    
    private guiTextField d_name = null;
    /**
     * Existing surfaces offered as templates, with the caller's adiabatic surface inserted first.
     */
    private guiComboBox<Surface> d_baseMat = null;
    /**
     * Prototype surfaces, one for each descriptor kind added in the constructor.
     */
    private guiComboBox<Surface> d_surfType = null;
    
    public NewSurfaceDlg(SurfaceManager surfMgr, Surface adiabSurf, Surface selected)
    {
        super(Application.getApp().getActiveFrame(), 
                    Intl.__("New Surface"), 
                    9);
        
        d_surfMgr = surfMgr;
        
        // Template combo built with the caller's selection, with the adiabatic surface prepended
        // at index 0.
        d_baseMat = getSurfCombo(d_surfMgr, adiabSurf, selected);
 
        // Several of the surfaces can't be used as template surfaces
        boolean surfsAvail = false;
        
        // Only surfaces yielded by the manager are examined, so the surface inserted at index 0 is
        // removed only if the manager also yields it with an excluded descriptor; surfsAvail turns
        // true as soon as any other descriptor kind appears.
        for(Surface surf : d_surfMgr)
        {
            if(surf.getSurfDesc() instanceof SurfDescStatic.Open     ||
               surf.getSurfDesc() instanceof SurfDescStatic.Mirror   ||
               surf.getSurfDesc() instanceof SurfDescStatic.Hvac)
                d_baseMat.removeItem(surf);
            else
                surfsAvail = true;
        }
        
        // The cast selects the get(Object) overload for the INERT name. Both lookups must find a
        // surface, because their colours are read for the Adiabatic and Inert prototypes below.
        Surface inertSurf = d_surfMgr.get((Object) "INERT");
        Surface adiabSurf2 = d_surfMgr.get(Surface.ADIABATIC);
        
        d_surfType = new guiComboBox<Surface>();

        // With no usable template the combo is disabled, so getBaseMat returns the chosen
        // prototype instead.
        d_baseMat.setEnabled(surfsAvail);
        d_surfType.setRenderer(new typeCBRenderer());

        // Each prototype gets a display name from SurfacePanel, a colour and a new descriptor of
        // its kind; the third constructor argument is null for every prototype here.
        d_surfType.addItem(new Surface(
                SurfacePanel.ADIABATIC, adiabSurf2.getColor(), null, 
                new SurfDescStatic.Adiabatic()));
        d_surfType.addItem(new Surface(
                SurfacePanel.INERT, inertSurf.getColor(), null, 
                new SurfDescStatic.Inert()));
        // Fixed colours use float components from 0 to 1; for example, Burner is (1, 0, 0), pure
        // red, and Supply is (0.1, 0.8, 0.1).
        d_surfType.addItem(new Surface(
                SurfacePanel.BURNER, new Color(1.0f, 0, 0), null, 
                new BurnerSurfDesc()));
        d_surfType.addItem(new Surface(SurfacePanel.CONSTANT_TEMP, new Color(
                1.0f, .4f, 0), null, new ConstantTempSurfDesc()));
        d_surfType.addItem(new Surface(
                SurfacePanel.SUPPLY, new Color(.1f, .8f, .1f), null, 
                new BlowerSurfDesc()));
        d_surfType.addItem(new Surface(
                SurfacePanel.EXHAUST, new Color(.1f, .5f, .1f), null, 
                new InFlowSurfDesc()));
        d_surfType.addItem(new Surface(
                SurfacePanel.FAN, new Color(.2f, .2f, .8f), null, 
                new FanSurfDesc()));
        // The Layered and Leak colours use the integer constructor with components from 0 to 255,
        // for example (146, 202, 166).
        d_surfType.addItem(new Surface(
                SurfacePanel.LAYERED, new Color(146,202,166), null, 
                new LayeredSurfDesc()));
        // The leak prototype starts with a zone path whose two ends are null and a false flag.
        d_surfType.addItem(new Surface(
                SurfacePanel.LEAK, new Color(127,221,255), null, 
                new LeakSurfDesc(new ZonePath(null, null), false)));

        // Prefilled with a name that Util.getUniqueName derives from the base SURF and the
        // manager's contents.
        d_name = new guiTextField(generateUniqueName());
        
        int row = 0;
        guiPanel pane = this.getDialogPane();
        pane.setLayout(new GridBagLayout()); 

        GridBagUtil.add(pane, new guiLabel(Intl.__("Surface Name") + ":"),
                0, row, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        // The label goes in column 0 and the field in column 1 of the same row; row is incremented
        // only after the field, so each pair shares one row.
        GridBagUtil.add(pane, d_name, 1, row++, 1, 1, 0, 0, 6, 0);

        if (surfsAvail)
        {
            guiRadioButton butn = new guiRadioButton(Intl.__("Surface Type") + ":");
            GridBagUtil.add(pane, butn, 0, row, 1, 1, 0, 0, 6,
                    12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_surfType, 1, row++, 1, 1, 0, 0, 6, 0);

            guiRadioButton butn2 = new guiRadioButton(Intl.__("Template Surface") + ":");
            GridBagUtil.add(pane, butn2, 0, row, 1, 1, 0, 0, 6,
                    12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_baseMat, 1, row++, 1, 1, 0, 0, 6, 0);

            // Each radio button is linked to its own combo, and the group makes them exclusive;
            // the type button starts selected, so a prototype is the default choice.
            LinkStatus.link(butn2, new Component[] {d_baseMat});
            LinkStatus.link(butn, new Component[] {d_surfType});

            ButtonGroup grp = new ButtonGroup();
            grp.add(butn);
            grp.add(butn2);
            
            butn.setSelected(true);
        }
        else
        {
            // Without usable templates, only a plain label and the prototype combo are shown;
            // d_baseMat was already disabled through surfsAvail.
            GridBagUtil.add( pane, new guiLabel(Intl.__("Surface Type") + ":"),
                    0, row, 1, 1, 0, 0, 6, 12, 0, 0.0,
                    0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_surfType, 1, row++, 1, 1, 0, 0, 6, 0);
        }
    }
    
    public boolean validateData(boolean displayMsg,	boolean throwException)
        {	
            // Base validation runs first; the name checks below run only if it passes.
            if(!super.validateData(displayMsg, throwException))
                return false;
            
            String name = d_name.getText();

            // A name the manager already resolves is refused with a message, and requestFocusHack
            // is called before returning false.
            if(d_surfMgr.get(name) != null)
            {
                showMessageBox(Intl.__("Surface name already in use.") + "\n" 
                        + Intl.__("Each surface must have a unique name."));
                requestFocusHack();
                return false;
            }
            
            // An empty name is refused in the same way, with its own message.
            if(d_name.getText().length() < 1)
            {
                showMessageBox(Intl.__("You must name the surface."));
                requestFocusHack();
                return false;
            }

            return true;
        }
        
        private guiComboBox<Surface> getSurfCombo(SurfaceManager surfMgr, Surface adiabSurf, Surface selp) {
        	// The combo is seeded with the manager and the preselected surface, then the adiabatic
        	// surface is inserted at index 0 so that it is listed first.
        	SurfaceComboBox surfCB = new SurfaceComboBox(surfMgr, selp);
        	surfCB.insertItemAt(adiabSurf, 0);
        	
        	return surfCB;
        }

        public int doModal()
        {
            return super.doModal();
        }
        
        public String getName()
        {
            return d_name.getValue();
        }
        
        public Surface getBaseMat()
        {
            // The template combo takes precedence whenever it is enabled; otherwise the selected
            // prototype is returned, and null comes back only when both combos are disabled.
            if(d_baseMat.isEnabled())
                return (Surface)d_baseMat.getSelectedItem();
            else if (d_surfType.isEnabled()) 
                return (Surface)d_surfType.getSelectedItem();
            return null;
        }

        private String generateUniqueName()
        {
            final String baseName = "SURF";
            return Util.getUniqueName(d_surfMgr, baseName);
        }
        
        private boolean nameInUse(String name)
        {
            if(d_surfMgr.get(name) != null)
                return true;
            return false;
        }
        
        protected class typeCBRenderer extends DefaultListCellRenderer
        {
            private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);
            
            public Component getListCellRendererComponent(
                    JList list, 
                    Object value,            // value to display
                    int index,               // cell index
                    boolean isSelected,      // is the cell selected
                    boolean cellHasFocus)    // the list and the cell have the focus
            {
                // The default renderer call sets the selection colours and focus state; the text
                // and font are then overridden.
                super.getListCellRendererComponent(list, value, index, isSelected,  cellHasFocus);
                // A null value, such as an empty selection, keeps the text the default renderer
                // produced.
                if(((Surface)value) == null) return this;
                // Shows the surface's name in bold 11 point instead of the default toString text.
                setText(((Surface)value).getName());
                setFont(d_normalFont);
                return this;
            }
        }
}
