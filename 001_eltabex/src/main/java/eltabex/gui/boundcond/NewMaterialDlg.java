/*
 * Collects the name and the starting point for a new material. The starting point is either a
 * fresh Solid or Liquid prototype or, when the manager already holds materials, an existing
 * material used as a template. The constructor fills two combo boxes and a name field with a
 * generated default, then lays them out; when materials exist, two grouped radio buttons are
 * linked to the two combos. After the dialog closes, callers read getName and getBaseMat, and
 * getBaseMat picks its source by which combo is enabled. validateData refuses names the manager
 * already knows and empty names.
 */
package eltabex.gui.boundcond;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.managers.Util;
import eltabex.gui.comboboxes.MaterialComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

public class NewMaterialDlg extends guiDialog 
{
    private MaterialManager d_matMgr = null;
    private guiTextField d_name = null;
    /**
     * Existing materials from the manager, offered as templates.
     */
    private guiComboBox<Material> d_baseMat = null;
    /**
     * Holds the two prototype materials, Solid and Liquid, each with default pyrolysis and thermal
     * properties.
     */
    private guiComboBox<Material> d_surfType = null;
    
    public NewMaterialDlg(MaterialManager matMgr, Material selected )
    {
        super(Application.getApp().getActiveFrame(), 
                Intl.__("New Material"), 
                9);
        
        d_matMgr = matMgr;
        d_baseMat = new MaterialComboBox(d_matMgr);
        
        // Preselects the caller's current material so that it is the default template.
        if (selected != null) d_baseMat.setSelectedItem(selected);
        d_surfType = new guiComboBox<Material>();

        // An empty manager has nothing to copy from, so the template combo starts disabled.
        d_baseMat.setEnabled(d_matMgr.size() > 0);
        d_surfType.setRenderer(new typeCBRenderer());

        // These prototypes are built new for each dialog; getBaseMat may return one of them, and
        // the caller reads its pyrolysis and thermal properties for the new material.
        d_surfType.addItem(new Material(MaterialPanel.SOLID, new SolidPyrolysis(), new ThermalProps()));
        d_surfType.addItem(new Material(MaterialPanel.LIQUID, new LiquidPyrolysis(), new ThermalProps()));

        // Prefilled with a name that Util.getUniqueName derives from the base MAT and the
        // manager's contents.
        d_name = new guiTextField(generateUniqueName());
        
        int row = 0;
        guiPanel pane = this.getDialogPane();
        pane.setLayout(new GridBagLayout()); 

        GridBagUtil.add(pane, new guiLabel(Intl.__("Material Name") + ":"),
                0, row, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        // The label goes in column 0 and the field in column 1 of the same row; row is incremented
        // only after the field, so each pair shares one row.
        GridBagUtil.add(pane, d_name, 1, row++, 1, 1, 0, 0, 6, 0);

        if (d_matMgr.size() > 0)
        {
            guiRadioButton butn = new guiRadioButton(Intl.__("Material Type")
                    + ":");
            GridBagUtil.add(pane, butn, 0, row, 1, 1, 0, 0, 6,
                    12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_surfType, 1, row++, 1, 1, 0, 0, 6, 0);

            guiRadioButton butn2 = new guiRadioButton(Intl.__("Template Material")
                    + ":");
            GridBagUtil.add(pane, butn2, 0, row, 1, 1, 0, 0, 6,
                    12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_baseMat, 1, row++, 1, 1, 0, 0, 6, 0);

            // Each radio button is linked to its own combo, and the button group makes the two
            // choices exclusive; the type button starts selected, so a fresh prototype is the
            // default.
            LinkStatus.link(butn, new Component[]
            {d_surfType});
            LinkStatus.link(butn2, new Component[]
            {d_baseMat});

            ButtonGroup grp = new ButtonGroup();
            grp.add(butn);
            grp.add(butn2);
            
            butn.setSelected(true);
        }
        else
        {
            GridBagUtil.add(pane, new guiLabel(Intl.__("Material Type") + ":"),
                    0, row, 1, 1, 0, 0, 6, 12, 0, 0.0,
                    0.0, GridBagConstraints.WEST);
            GridBagUtil.add(pane, d_surfType, 1, row++, 1, 1, 0, 0, 6, 0);

            
            // Disabled again so that getBaseMat falls through to the selected Solid or Liquid
            // prototype.
            d_baseMat.setEnabled(false);
        }
    }
    
    public boolean validateData(boolean displayMsg,	boolean throwException)
    {	
        // Base validation runs first; the name checks below run only if it passes.
        if(!super.validateData(displayMsg, throwException))
            return false;
        
        String name = d_name.getText();

        // A name the manager already resolves is refused with a message, and requestFocusHack is
        // called before returning false.
        if(d_matMgr.get(name) != null)
        {
            showMessageBox(Intl.__("Material name already in use.") + "\n" 
                    + Intl.__("Each material must have a unique name."));
            requestFocusHack();
            return false;
        }
        
        if(d_name.getText().length() < 1)
        {
            showMessageBox(Intl.__("You must name the material."));
            requestFocusHack();
            return false;
        }
        
        return true;
    }

    public int doModal()
    {
        return super.doModal();
    }
    
    public String getName()
    {
        return d_name.getValue();
    }
    
    public Material getBaseMat()
    {
        // The template combo takes precedence whenever it is enabled. With an empty manager it is
        // disabled, so the selected prototype is returned; null comes back only when both combos
        // are disabled.
        if(d_baseMat.isEnabled())
            return (Material)d_baseMat.getSelectedItem();
        else if (d_surfType.isEnabled()) 
            return (Material)d_surfType.getSelectedItem();
        return null;
    }

    private String generateUniqueName()
    {
        final String baseName = "MAT";
        return Util.getUniqueName(d_matMgr, baseName);
    }
    
    private boolean nameInUse(String name)
    {
        if(d_matMgr.get(name) != null)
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
            // The default renderer call sets the selection colours and focus state; the text and
            // font are then overridden.
            super.getListCellRendererComponent(list, value, index, isSelected,  cellHasFocus);
            // A null value, such as an empty selection, keeps the text the default renderer
            // produced.
            if(((Material)value) == null) return this;
            // Shows the material's name in bold 11 point instead of the default toString text.
            setText(((Material)value).getName());
            setFont(d_normalFont);
            return this;
        }
    }

};
