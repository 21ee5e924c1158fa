/*
 * Edits the initial temperature, density and per-species mass fractions of a selection of initial
 * regions. Each scalar uses a three-state checkbox that is linked to a unit field. State 2 marks
 * values that differ across the selection, and save leaves those values unchanged. Species are
 * sorted once at construction, and the table rows follow that order. load and save rely on row i
 * always meaning d_specs.get(i). The add method lays the controls out below a title into the
 * dialog's grid, starting at the given row.
 */
package eltabex.gui.geom;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JScrollPane;

import org.jscience.physics.units.Unit;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.SimParams;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.InitRegion;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagHelper;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.Pair;
import melvotra.util.SortCache;

public class InitEditor implements FDSObjectDialog.IEditor<InitRegion> {
    private final PyroMod d_domain;
    private final guiMultiStateCheckBox d_tempCB;
    private final guiUnitDoubleField d_tempFld;
    private final guiMultiStateCheckBox d_densityCB;
    private final guiUnitDoubleField d_densityFld;
    private final guiTable d_specTbl;
    private final SortCache<ExSpec> d_specs;

    public InitEditor(PyroMod domain) {
        d_domain = domain;

        UnitSystem us = EltaBex.getApp().getUnitSystem();
        d_tempCB = new guiMultiStateCheckBox(__("Temperature:"));
        d_tempFld = new guiUnitDoubleField(us.getTempUnit());
        d_tempFld.setEmptyAllowed(true);
        // LinkStatus.link ties the field to the checkbox, so the field's state follows the box.
        LinkStatus.link(d_tempCB, d_tempFld);

        d_densityCB = new guiMultiStateCheckBox(__("Density:"));
        d_densityFld = new guiUnitDoubleField(us.getDensityUnit());
        d_densityFld.setEmptyAllowed(true);
        LinkStatus.link(d_densityCB, d_densityFld);

        // The sorted cache is built once, so species added to the domain later do not appear in
        // the table of this editor.
        d_specs = sortSpecs(domain);
        d_specTbl = prepareSpecTbl(d_specs);
    }

    private SortCache<ExSpec> sortSpecs(PyroMod domain) {
        ExSpecList specList = domain.getExSpecList();
        // Names are compared without case, so "co2" and "CO2" sort next to each other in a stable
        // table order.
        return new SortCache<ExSpec>(specList.toCollection(), new Comparator<ExSpec>() {
                @Override
                public int compare(ExSpec a, ExSpec b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
    }

    private static guiTable prepareSpecTbl(SortCache<ExSpec> sortedSpecs) {
        UnitSystem us = EltaBex.getApp().getUnitSystem();

        // The table has one row per species, and its name column is filled here and made
        // read-only. Only the mass fraction column can be edited.
        guiTable specTbl = guiTableUtil.fixedColumnTable(
            new String[] { __("Species"), String.format(__("Mass Fraction (%s)"), us.getMassFractionUnit())},
            new Class<?>[] { String.class, Double.class}, sortedSpecs.size(), sortedSpecs.size(), 0);
        for(int i = 0; i < sortedSpecs.size(); i += 1)
            specTbl.setValueAt(sortedSpecs.get(i).getName(), i, 0);

        specTbl.setColumnEditable(0, false);
        return specTbl;
    }

    @Override
    public String getDialogTitle() {
        return __("Initial Region Properties");
    }

    @Override
    public Class<InitRegion> getType() {
        return InitRegion.class;
    }

    @Override
    public List<Pair<String,guiPanel>> getExtraTabs() {
        return Collections.emptyList();
    }

    @Override
    public int add(FDSObjectDialog dlg, guiPanel panel, int hf, int vf, int h, int v, int padHF) {
        GridBagHelper helper = new GridBagHelper(panel);
        // Only hf is used, as the starting row, and the other layout arguments are ignored. The
        // returned row lets the caller keep adding controls below these ones.
        helper.setCurrentRow(hf);
        add(helper);
        return helper.getCurrentRow();
    }

    public void add(GridBagHelper helper) {
        TitleSeparator title = new TitleSeparator(__("Initial Environment Properties"));
        JScrollPane pane = new JScrollPane(d_specTbl);
        // The scroll pane takes its width from the auto-sized columns and a fixed height of 100,
        // so a long species list scrolls rather than growing the dialog.
        int width = d_specTbl.autoSizeColumns();
        pane.setPreferredSize(new Dimension(width, 100));

        helper.addFilledRow(title);
        helper.indent();
        helper.addRow(d_tempCB, d_tempFld);
        helper.addRow(d_densityCB, d_densityFld);
        helper.addRow(new guiLabel(__("Extra Species:")), 2);
        helper.indent();
        helper.addFilledRow(pane);
    }

    @Override
    public boolean validateData(boolean silent, boolean focus) {
        return true;
    }

    @Override
    public void load(PyroMod domain, Collection<? extends InitRegion> regions) {
        SimParams.Environment params = domain.getSimParams().getEnvironment();
        // An unset temperature shows the simulation's ambient temperature as its default, while an
        // unset density shows an empty field.
        loadCB(d_tempCB, d_tempFld, params.getAmbTemp(), InitRegion.tempProp, regions);
        loadCB(d_densityCB, d_densityFld, null, InitRegion.densityProp, regions);
        loadExSpec(regions);
    }

    private static void loadCB(guiMultiStateCheckBox cb, guiUnitDoubleField fld,
            UnitDouble defVal, FDSComposite.IObjectProp<InitRegion,UnitDouble> property,
            Collection<? extends InitRegion> regions)
    {
        // Three cases: NON_UNIFORM means the regions differ, so the box goes to state 2 and the
        // field is blanked. Null means the property is unset, so the box is unchecked and the
        // default is shown. Otherwise the box is checked and the field shows the shared value.
        Object val = FDSComposite.getProperty(property, regions);
        if(val == FDSComposite.NON_UNIFORM) {
            cb.setState(2);
            fld.setValue(null);
        }else if(val == null) {
            cb.setSelected(false);
            fld.setValue(defVal);
        }else {
            cb.setSelected(true);
            fld.setValue((UnitDouble)val);
        }
    }

    private void loadExSpec(Collection<? extends InitRegion> regions) {
        Unit unit = EltaBex.getApp().getUnitSystem().getMassFractionUnit();
        InitRegion.SpecMFProp property = new InitRegion.SpecMFProp();
        for(int i = 0; i < d_specs.size(); i += 1) {
            property.currSpec = d_specs.get(i);

            Object val = FDSComposite.getProperty(property, regions);
            // A differing value becomes a null cell. Otherwise the shared value is converted into
            // the display mass fraction unit before it goes into column 1.
            Double valueMF = (val != FDSComposite.NON_UNIFORM) ? ((UnitDouble)val).getValue(unit) : null;
            d_specTbl.setValueAt(valueMF, i, 1);
        }
    }

    @Override
    public void save(PyroMod domain, Collection<? extends InitRegion> regions) {
        saveCB(d_tempCB, d_tempFld, InitRegion.tempProp, regions);
        saveCB(d_densityCB, d_densityFld, InitRegion.densityProp, regions);
        saveExSpec(regions);
    }

    private static void saveCB(guiMultiStateCheckBox cb, guiUnitDoubleField fld,
            FDSComposite.IObjectProp<InitRegion,UnitDouble> property, Collection<? extends InitRegion> regions)
    {
        // State 2 means the selection was non-uniform and left undecided, so each region keeps its
        // own value.
        if(cb.getState() == 2)
            return;
        // An unchecked box clears the property on all regions. A checked box with an empty field
        // writes nothing, so the old values stay.
        if(!cb.isSelected())
            FDSComposite.setProperty(property, null, regions);
        else if(fld.getValue() != null)
            FDSComposite.setProperty(property, fld.getValue(), regions);
    }

    private void saveExSpec(Collection<? extends InitRegion> regions) {
        Unit unit = EltaBex.getApp().getUnitSystem().getMassFractionUnit();
        InitRegion.SpecMFProp property = new InitRegion.SpecMFProp();
        for(int i = 0; i < d_specs.size(); i += 1) {
            property.currSpec = d_specs.get(i);

            // Null cells are skipped, so emptying a cell does not remove a stored fraction. For
            // example, a cell of 0.2 becomes UnitDouble(0.2, massFractionUnit) and is set on every
            // region.
            Double valueMF = ((Double)d_specTbl.getValueAt(i, 1));
            if(valueMF != null) {
                UnitDouble val = new UnitDouble(valueMF, unit);
                FDSComposite.setProperty(property, val, regions);
            }
        }
    }
}
