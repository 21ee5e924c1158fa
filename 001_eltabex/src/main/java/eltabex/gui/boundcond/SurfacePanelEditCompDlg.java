/*
 * Edits one surface layer's composition in a two-column table of mass fraction and material name.
 * The constructor builds the table and limits the material column to the names of the manager's
 * materials, sorted, then loads the given components. validateData rejects duplicate materials and
 * fractions that do not sum to 1. getSurfComponent then builds new components by looking each name
 * up in the manager, and it does not change the collection passed in.
 */
package eltabex.gui.boundcond;

import static eltabex.Intl.__;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.TableModel;

import eltabex.PyroPrefs;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfComposition;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;

/**
 * Dialog for specifying a surface layer's composition as mass fractions of materials
 */
public class SurfacePanelEditCompDlg extends guiDialog
{
    private guiTableEditor d_editor;
    final private Collection<SurfComposition.SurfLayer.SurfComponent> d_surfComp;
    private guiTable d_table;
    final private MaterialManager d_matMgr;
    /**
     * The table accepts at most 20 rows.
     */
    final private int d_rowLimit = 20;


    public SurfacePanelEditCompDlg(Collection<SurfComposition.SurfLayer.SurfComponent> surfComp,
    							 MaterialManager matMgr)
    {
        super(Application.getApp().getActiveFrame(),
              __("Composition"), 9);
        
        d_surfComp = surfComp;    
        d_matMgr = matMgr;

        
        String[] columns = new String[] {__("Mass Fraction"), __("Material")};
  
        guiPanel dialogPane = getDialogPane();
        dialogPane.setLayout(new GridBagLayout());

        d_table = guiTableUtil.fixedColumnTable(columns, new Class[] {Double.class, String.class});
        d_table.setRowLimit(d_rowLimit);
        
        // The array is sized by size() and filled from sortByName, so the two must yield the same
        // number of materials; the sorted names become the only choices in column 1.
        String[] materialNames = new String[d_matMgr.size()];
        int index = 0;
        for (Material mat : d_matMgr.sortByName())
            materialNames[index++] = mat.getName();
        d_table.setColumnOptions(1, materialNames);
        // Blank cells are refused, which is why the duplicate and sum checks can compare and unbox
        // cell values directly.
        d_table.setNullValuesAllowed(false);
        
        d_editor = new guiTableEditor(d_table, 30);
        d_editor.setPreferredSize(new Dimension(410, 250));
        
        GridBagUtil.add(dialogPane,
                        d_editor,
                        0, 0, 2, 1, 0, 0, 0, 0, 1, 1, 1, GridBagConstraints.WEST);

        
        d_editor.getTable().autoSizeColumns(200);
        loadData();
        
        setResizable(true);
        setMinimumSizeEnabled(true);
        loadPreferredSize(PyroPrefs.LastRampDlgSizeX.key,
                          PyroPrefs.LastRampDlgSizeY.key);
    }
    
    
    /**
     * Compares each row's material with every earlier row, so the first repeated name fails the
     * check; with at most 20 rows the quadratic loop stays small.
     */
    private boolean noDuplicates(TableModel model)
    {
        int rowCount = model.getRowCount();
        for (int i=0; i < rowCount; i++)
            for (int j=0; j < i; j++)
                if (model.getValueAt(i, 1).equals(model.getValueAt(j, 1)))
                    return false;
        return true;
    }

    /**
     * Sums column 0 and accepts any total within 1e-6 of 1, which allows for floating-point
     * rounding. For example, 0.5 and 0.4 sum to 0.9 and are rejected, and an empty table sums to 0
     * and is rejected too.
     */
    private boolean massFracOne(TableModel model)
    {
        double e_total = 0;
        int rowCount = model.getRowCount();
        for (int i=0; i < rowCount; i++)
        	e_total += (Double)model.getValueAt(i, 0);
        
        if ((e_total < 0.999999) || (e_total > 1.000001))
            return false;
        return true;
    }
    
    /**
     * Rows are inserted in the collection's order. A null collection leaves the table empty, and
     * validation then rejects it because the sum is 0.
     */
    private void loadData()
    {
        if (d_surfComp == null)
            return;
        ResizableTableModel model = (ResizableTableModel)d_table.getModel();
        int i = 0;
        for (SurfComposition.SurfLayer.SurfComponent data : d_surfComp)
        {
            Object[] values = new Object[2];
            values[0] = data.d_massFraction;
            values[1] = data.d_material.getName();
            model.insertRow(i++, values);
        }
    }
    
    /**
     * The checks run in order: superclass, then duplicates, then the sum. Each failure shows its
     * message and returns at once, so only the first problem is reported.
     */
    public boolean validateData(boolean showMessageBox, boolean focus)
    {
        if (!super.validateData(showMessageBox, focus))
            return false;

        TableModel model = d_editor.getTable().getModel();
        if (!noDuplicates(model))
        {
            showMessageBox(__("Error: Duplicate materials are not permitted."));
            requestFocusHack();
            return false;
        }
        
        if (!massFracOne(model))
        {
            showMessageBox(__("Error: Mass fraction must add up to 1"));
            requestFocusHack();
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a new list on each call and skips rows with a blank cell. Each material is found by
     * its name, so the result depends on the names still matching the manager.
     */
    public Collection<SurfComposition.SurfLayer.SurfComponent> getSurfComponent()
    {
        int numRows = d_table.getRowCount();
        Collection<SurfComposition.SurfLayer.SurfComponent> comps = new ArrayList<SurfComposition.SurfLayer.SurfComponent>(numRows);
        for (int i=0; i<numRows; i++)
            if (d_table.getValueAt(i, 0)!=null && d_table.getValueAt(i, 1)!=null)
            {
            	double massFraction = (Double)d_table.getValueAt(i, 0);
            	Material mat = d_matMgr.get((String)d_table.getValueAt(i, 1));

                comps.add(new SurfComposition.SurfLayer.SurfComponent(massFraction, mat));
            }
            
        return comps;
    }
}
