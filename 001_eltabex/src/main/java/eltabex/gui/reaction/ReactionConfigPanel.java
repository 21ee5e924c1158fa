/*
 * Edits one Reaction in a Swing form made of a description field and six tabs: fuel, fire
 * suppression, heat release rate, byproducts, soot and free-form "REAC" properties. init either
 * fills the tabs from a reaction and enables them, or disables everything for null. preview
 * validates silently and then writes the widget values back. commit writes them back without
 * validating and then clears the task manager's history. Each tab panel has a loadData/saveData
 * pair that copies between its widgets and one domain value object. The panels share the outer
 * unit system and tab pane, and the byproducts panel also loads and saves the soot panel and shows
 * or hides its tab.
 */
package eltabex.gui.reaction;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.HeatReleaseRate;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.reaction.Soot;
import eltabex.gui.CustomFDSPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;

//////////////////////////////////////////////////////////////////////

public class ReactionConfigPanel extends guiPanel implements IEditor<Reaction>
{
    /**
     * Read during field initialization, before the constructor body runs. Fields initialize in
     * declaration order, so this line must stay above the FuelPanel, FireSupPanel, ByproductsPanel
     * and SootPanel fields, whose constructors read it to build their unit fields; placed below
     * them it would still be null at that point.
     */
    private UnitSystem d_currentUS = ((EltaBex)(Application.getApp())).getUnitSystem();
    private guiTextField d_fyiFld;
    
    private ReactionList d_reacList = EltaBex.getApp().getMediator().getReactions();

    /**
     * Shared with ByproductsPanel, which decides whether the soot tab is showing by checking for a
     * tab count of five or six.
     */
    private final JTabbedPane d_tabs;
    private final FuelPanel d_fuelPanel = new FuelPanel();
    private final HRRPanel d_hrrPanel;
    private final FireSupPanel d_fireSupPanel = new FireSupPanel();
    private final ByproductsPanel d_byproductsPanel = new ByproductsPanel();
    /**
     * Added as the fifth tab at construction. ByproductsPanel may remove it and later append it
     * again, and in that case it lands after Advanced.
     */
    private final SootPanel d_sootPanel = new SootPanel();
    /**
     * Loaded and saved under the "REAC" key only, so this tab edits just the entries stored under
     * that key.
     */
    private final CustomFDSPanel d_advancedPnl;

    //////////////////////////////////////////////////////////////////

    public ReactionConfigPanel()
    {
        // Built here rather than at its declaration. Being a static nested class, it fetches its
        // own unit system and loads simulation-dependent defaults in its constructor.
        d_hrrPanel = new HRRPanel();
        d_advancedPnl = new CustomFDSPanel(true, true, Arrays.asList("REAC"));
        
        d_tabs = new JTabbedPane();
        d_tabs.addTab(Intl.__("Fuel"), d_fuelPanel);
        d_tabs.addTab(Intl.__("Fire Suppression"), d_fireSupPanel);
        d_tabs.addTab(Intl.__("Heat Release Rate"), d_hrrPanel);
        d_tabs.addTab(Intl.__("Byproducts"), d_byproductsPanel);
        d_tabs.addTab(Intl.__("Soot"), d_sootPanel);
        // Six tabs now exist, with Soot fifth. The soot yield listener and
        // ByproductsPanel.loadData treat a count of six as "soot tab shown" and five as "hidden",
        // so adding another tab would need those checks updated.
        d_tabs.addTab(Intl.__("Advanced"), d_advancedPnl);
        
        getEditorPanel().setLayout(new GridBagLayout());
        
        d_fyiFld = new guiTextField();
        GridBagHelper gui = new GridBagHelper(getEditorPanel());
        gui.addRow(Intl.__("Description:"), d_fyiFld, 1.0);
        gui.addRow(d_tabs, new double[] {1.0, 1.0}, GridBagHelper.REMAINING);
        
//--Start by disabling the set of components
        setEnabled(false);
        // Cleared last, so a freshly built form does not count as having unsaved edits.
        setModified(false);
    }

    //////////////////////////////////////////////////////////////////

    public void setEnabled(boolean enable)
    {
        // Each tab panel is switched explicitly as well, because init relies on this one call to
        // lock or unlock the whole form depending on whether a reaction is selected.
        super.setEnabled(enable);
        
        d_fyiFld.setEnabled(enable);
        
        d_sootPanel.setEnabled(enable);
        d_byproductsPanel.setEnabled(enable);
        d_fireSupPanel.setEnabled(enable);
        d_fuelPanel.setEnabled(enable);
        d_hrrPanel.setEnabled(enable);
        d_advancedPnl.setEnabled(enable);
    }
    
    //////////////////////////////////////////////////////////////////

    public Reaction commit(Reaction obj)
    {
        // Writes the widget values without calling validateData, unlike preview. A caller that
        // needs the range and yield-sum checks must run them before committing.
        saveReaction(obj);

        // The task manager's history is cleared after every commit, once the reaction holds the
        // new values.
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();

        // Cleared only after the save, so a save that throws leaves the panel still marked as
        // modified.
        setModified(false);     //--Clear flag
        
        // return the potentially-modified object
        return obj;
    }
    
    //////////////////////////////////////////////////////////////////

    public guiPanel getEditorPanel()
    {
        // The panel is its own editor surface. The constructor lays out the description row and
        // tab pane through this call.
        return this;
    }
    
    //////////////////////////////////////////////////////////////////
    
    public void init(Reaction obj)
    {
        // A null reaction disables every field and skips loading, so the widgets keep whatever
        // values they last showed.
        setEnabled(obj != null);
        
        if (obj != null)
            loadReactions(obj);
        
        // Reset after loading, so values just copied in from the reaction are not counted as user
        // edits.
        setModified(false);
    }

    //////////////////////////////////////////////////////////////////

    public Reaction preview(Reaction obj)
    {
        // Both flags are false, so a failed check shows no dialog and switches no tab. It returns
        // null and leaves obj untouched.
        if (! validateData(false, false))
            return null;
        
        // Writes into the caller's own object, as commit does, but leaves the modified flag and
        // the task history alone.
        saveReaction(obj);

        return obj;
    }

    //////////////////////////////////////////////////////////////////

    public void loadReactions(Reaction reac)
    {
        // Copies the description first; the tab panels are then filled independently of one
        // another.
        d_fyiFld.setText(reac.getFYI());
        
        d_fuelPanel.loadData(reac.getFuel());
        d_fireSupPanel.loadData(reac.getSuppression());
        // Also fills the soot tab from the byproducts' soot data and shows or hides that tab,
        // which is why no separate soot load call appears here.
        d_byproductsPanel.loadData(reac.getByproducts());
        d_hrrPanel.loadData(reac.getHRR());
        
        // Cleared first so entries from the previously shown reaction do not linger among the
        // newly loaded "REAC" entries.
        d_advancedPnl.clear();
        d_advancedPnl.load("REAC", reac.getCustomFDSProps());
    }

    //////////////////////////////////////////////////////////////////

    public void saveReaction(Reaction reac)
    {
        // Each setter receives a newly built value object from its panel's saveData.
        reac.setFYI(d_fyiFld.getText());
        
        reac.setFuel(d_fuelPanel.saveData());
        reac.setSuppression(d_fireSupPanel.saveData());
        // Soot settings travel inside the returned Byproducts and are included only when the soot
        // yield is above zero.
        reac.setByproducts(d_byproductsPanel.saveData());
        reac.setHRR(d_hrrPanel.saveData());
        // Uses the same "REAC" key that loadReactions loads from, so the two calls round-trip the
        // same entries.
        reac.setCustomFDSProps(d_advancedPnl.save("REAC"));
    }

    //////////////////////////////////////////////////////////////////

    private class FuelPanel extends guiPanel
    {
        /**
         * Counts for each kind of atom. Each uses a DoubleVR.above(0, true) range, so any value
         * the validator rejects stops the panel from validating.
         */
        private final guiDoubleField d_carbon, d_hydrogen, d_oxygen,
                d_nitrogen, d_other;

        /**
         * Both mass fractions are limited to the range 0 to 1 by their validators.
         */
        private final guiDoubleField d_ambMassFracO2, d_massFracFuel;

        /**
         * Enabled and saved only while the other-atom count is positive; it shares its row with
         * that count.
         */
        private final guiConstUnitDoubleField d_molWeight;
        
        /**
         * Kept as a field, together with the unit label below, so the caret listener and loadData
         * can switch the whole molecular-weight group on and off.
         */
        private final guiLabel d_molWeightLab;
        private final guiLabel d_molWeightUnitLab;

//--Convenience variables for holding onto the units.
        private Unit d_molWeightUnit;
        private Unit d_hrrpuaUnit;

        public FuelPanel()
        {
            setLayout(new GridBagLayout());
            
            // Fixed when the panel is built; it sets both the field's unit and the text of the
            // unit label.
            d_molWeightUnit = d_currentUS.getMolecularWeightUnit();
            d_hrrpuaUnit = d_currentUS.getUnit(22);
            
            d_carbon = new guiDoubleField(DoubleVR.above(0, true));
            d_hydrogen = new guiDoubleField(DoubleVR.above(0, true));
            d_oxygen = new guiDoubleField(DoubleVR.above(0, true));
            d_nitrogen = new guiDoubleField(DoubleVR.above(0, true));
            d_other = new guiDoubleField(DoubleVR.above(0, true));
            
            d_molWeight = new guiConstUnitDoubleField(d_molWeightUnit,
                    UnitDoubleVR.above(0, d_molWeightUnit, false));
            // Accepts an empty entry, matching saveData, which reads this field only when the
            // other-atom count is above zero.
            d_molWeight.setEmptyAllowed(true);

            d_ambMassFracO2 = new guiDoubleField(DoubleVR.between(0.0, 1.0, true, true));
            d_massFracFuel = new guiDoubleField(DoubleVR.between(0.0, 1.0, true, true));
            
            TitleSeparator speciesSep = new TitleSeparator(
                    Intl.__("Species"));
            TitleSeparator fuelStreamSep = new TitleSeparator(
                    Intl.__("Fuel Stream"));
            
            guiLabel carbonLab = new guiLabel(
                    Intl.__("Carbon atoms") + ":");
            guiLabel hydrogenLab = new guiLabel(
                    Intl.__("Hydrogen atoms") + ":");
            guiLabel oxygenLab = new guiLabel(
                    Intl.__("Oxygen atoms") + ":");
            guiLabel nitrogenLab = new guiLabel(
                    Intl.__("Nitrogen atoms") + ":");
            guiLabel otherLab = new guiLabel(
                    Intl.__("Other atoms") + ":");
            d_molWeightLab = new guiLabel(
                    Intl.__("Molecular Weight") + ":");
            d_molWeightUnitLab = new guiLabel(d_molWeightUnit.toString());
            guiLabel ambMassFracLab = new guiLabel(
                    Intl.__("Ambient Oxygen Mass Fraction") + ":");
            guiLabel massFracFuelLab = new guiLabel(
                    Intl.__("Mass Fraction of Fuel in Burner") + ":");
            
            // y advances only after a row's last widget is placed, so each label shares its row
            // with its field.
            int y = 0;
            GridBagUtil.add(this, speciesSep, 0, y++, 5, 1, 12, 12, 6, 12,
                    GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, carbonLab, 0, y, 1, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_carbon, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, hydrogenLab, 0, y, 1, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_hydrogen, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, oxygenLab, 0, y, 1, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_oxygen, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, nitrogenLab, 0, y, 1, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_nitrogen, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, otherLab, 0, y, 1, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            // y is not advanced here, because the molecular weight label, field and unit follow on
            // this same row in columns 2 to 4.
            GridBagUtil.add(this, d_other, 1, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_molWeightLab, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_molWeight, 3, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_molWeightUnitLab, 4, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            // Spans five columns so the separator covers the widest row: other atoms plus
            // molecular weight and its unit.
            GridBagUtil.add(this, fuelStreamSep, 0, y++, 5, 1, 0, 12, 6, 12,
                    GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, ambMassFracLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_ambMassFracO2, 2, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, massFracFuelLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_massFracFuel, 2, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            
            // Glue after the last row keeps the rows packed toward the top-left when the tab is
            // larger than its content.
            GridBagUtil.addGlue(this);
            
            // Runs on every caret move in the other-atoms field. Typing 2 enables the molecular
            // weight widgets, and editing the value back to 0 disables them.
            d_other.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent evt) {
                    try {
                        // The value is checked before getValue, so partly typed or out-of-range
                        // text leaves the enablement as it was. The catch covers text that
                        // getValue still cannot parse.
                        if (d_other.validateData(false, false)) {
                            boolean enable = d_other.getValue() > 0.0;
                            d_molWeightLab.setEnabled(enable);
                            d_molWeight.setEnabled(enable);
                            d_molWeightUnitLab.setEnabled(enable);
                        }
                    }
                    catch (NumberFormatException e) {}
                }
            });
        }

        /**
         * Expects a non-null Fuel. Its public fields are copied straight into the widgets, and the
         * molecular weight's enablement is set here because setValue alone is not relied on to
         * trigger the caret listener.
         */
        public void loadData(Fuel fuel)
        {
            d_carbon.setValue(fuel.d_carbon);
            d_hydrogen.setValue(fuel.d_hydrogen);
            d_oxygen.setValue(fuel.d_oxygen);
            d_nitrogen.setValue(fuel.d_nitrogen);
            d_other.setValue(fuel.d_other);
            d_ambMassFracO2.setValue(fuel.d_ambMassFracO2);
            d_massFracFuel.setValue(fuel.d_massFracFuel);
            
            // With other atoms present, the stored weight is shown and enabled. Otherwise a
            // default Fuel's weight is shown disabled, so enabling the field later starts from
            // that default rather than from blank.
            if (fuel.d_other > 0) {
                d_molWeight.setValue(fuel.d_mwOther);
                d_molWeightLab.setEnabled(true);
                d_molWeight.setEnabled(true);
                d_molWeightUnitLab.setEnabled(true);
            }
            else {
                d_molWeight.setValue(new Fuel().d_mwOther);
                d_molWeightLab.setEnabled(false);
                d_molWeight.setEnabled(false);
                d_molWeightUnitLab.setEnabled(false);
            }
        }
        
        public Fuel saveData()
        {
            // Stays null unless the other-atom count is positive. With other = 0, the Fuel gets no
            // molecular weight even if the disabled field still holds one.
            UnitDouble d_mwOther = null;
            
            if (d_other.getValue() > 0)
                d_mwOther = d_molWeight.getValue();
            
            return new Fuel(
                    d_carbon.getValue(),
                    d_hydrogen.getValue(),
                    d_oxygen.getValue(),
                    d_nitrogen.getValue(),
                    d_other.getValue(),
                    d_mwOther,
                    d_ambMassFracO2.getValue(),
                    d_massFracFuel.getValue());
        }
    }

    //////////////////////////////////////////////////////////////////
    
    private static class HRRPanel extends guiPanel
    {
        /**
         * Switches between the two time-scale formulas and shows or hides the C field through the
         * item listener below.
         */
        private final guiCheckBox d_eddyDissipation;
        
        /**
         * Built without a range validator. It is hidden while eddy dissipation is off, but
         * saveData still reads it.
         */
        private final guiDoubleField d_cEdc;

        private final guiUnitDoubleField d_hrrpua;

        private final guiUnitDoubleField d_hrrpuv;

        public HRRPanel()
        {
            // A static nested class has no outer instance and so cannot reach d_currentUS; it
            // takes the unit system from the application instead.
            UnitSystem us = EltaBex.getApp().getUnitSystem();
           
            d_eddyDissipation = new guiCheckBox(Intl.__("Use Eddy Dissipation " +
                    "model for heat release rate") );
            // Final so the item listener can change its visibility together with d_cEdc.
            final guiLabel cEdcLbl = new guiLabel("C:");
            d_cEdc = new guiDoubleField();
            d_cEdc.setToolTipText("C_EDC");
            
            final JMathComponent hrrMath = getHRRMath();
            final JMathComponent tauEddyMath = getTauEddyMath();
            final JMathComponent tauNonEddyMath = getTauNonEddyMath();
            // Starts hidden while the eddy formula and C field start visible. After that, only the
            // item listener changes these visibilities.
            tauNonEddyMath.setVisible(false);
            final JMathComponent hrrMaxMath = getHRRMaxMath();
            final JMathComponent hrrpuaMath = getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi></mrow></msubsup></math>"
			);
            final JMathComponent hrrpuvMath = getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><mover><mrow><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi><mi>'</mi></mrow></msubsup></mrow><mo> &#x2015; </mo></mover></math>"
			);
            
            // With the box checked, the eddy time-scale formula, C label and C field are shown and
            // the other formula is hidden; unchecking reverses this. An ItemEvent fires only when
            // the selection actually changes.
            d_eddyDissipation.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent evt)
                {
                    boolean selected = d_eddyDissipation.isSelected();
                    tauEddyMath.setVisible(selected);
                    tauNonEddyMath.setVisible(!selected);
                    d_cEdc.setVisible(selected);
                    cEdcLbl.setVisible(selected);
                }
            });            
            
            // Units are fixed when the panel is built, taken from the unit system's HRRPUA and
            // HRRPUV units.
            d_hrrpua = new guiUnitDoubleField(us.getHRRPUAUnit());
            d_hrrpua.setToolTipText("HRRPUA_SHEET");

            d_hrrpuv = new guiUnitDoubleField(us.getHRRPUVUnit());
            d_hrrpuv.setToolTipText("HRRPUV_AVERAGE");

            GridBagHelper gbh = new GridBagHelper(this);
            
            // Rows go top to bottom: check box, separator, the four formula rows, separator, C
            // row, then the two upper-limit rows. The two time-scale formulas sit on adjacent
            // rows, and only one of them is visible at a time.
            gbh.addRow(d_eddyDissipation, GridBagHelper.REMAINING);
            gbh.addFilledRow(new JSeparator());
            gbh.addIdentRow(hrrMath, GridBagHelper.REMAINING);
            gbh.addIdentRow(tauEddyMath, GridBagHelper.REMAINING);
            gbh.addIdentRow(tauNonEddyMath, GridBagHelper.REMAINING);
            gbh.addIdentRow(hrrMaxMath, GridBagHelper.REMAINING);
            gbh.addFilledRow(new JSeparator());
            gbh.addRow(cEdcLbl, d_cEdc);
            gbh.addRow(hrrpuaMath, Intl.__("Maximum heat release rate per unit area of flame sheet:"),
                    2, d_hrrpua);
            gbh.addRow(hrrpuvMath, Intl.__("Maximum heat release rate per unit volume:"),
                    2, d_hrrpuv);
            
            // Called after the last row and before the border is added.
            gbh.finalizeRows();
            gbh.addBorder();

            // Defaults depend on the simulation settings: DNS defaults when calcDNS() is true,
            // otherwise LES defaults. The outer loadReactions replaces them when a reaction is
            // loaded.
            HeatReleaseRate hrr = EltaBex.getApp().getMediator().getSimParams().getCalculations().calcDNS() 
            		? HeatReleaseRate.newDNS() 
            		: HeatReleaseRate.newLES();
            loadData(hrr);
        }
        
        /**
         * Builds the heat release rate formula shown in the first formula row, at the default 5 mm
         * size.
         */
        private JMathComponent getHRRMath()
        {
            return getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><msup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>'</mi><mi>'</mi><mi>'</mi></mrow></msup><mo>=</mo><mi>m</mi><mi>i</mi><mi>n</mi><mfenced separators=\"|\"><mrow><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi><mi>'</mi></mrow></msubsup><mo>,</mo><mfrac><mrow><mi>\u03c1</mi><mi mathvariant=\"normal\">m</mi><mi mathvariant=\"normal\">i</mi><mi mathvariant=\"normal\">n</mi><mo>(</mo><msub><mrow><mi>Y</mi></mrow><mrow><mi>F</mi></mrow></msub><mo>,</mo><msub><mrow><mi>Y</mi></mrow><mrow><msub><mrow><mi>O</mi></mrow><mrow><mn>2</mn></mrow></msub></mrow></msub><mo>/</mo><mi>s</mi></mrow><mrow><mi>\u03c4</mi></mrow></mfrac></mrow></mfenced><mi mathvariant=\"normal\">\u0394</mi><mi>H</mi></math>"
			);
        }
        
        /**
         * Builds the formula for s at the default size.
         */
        private JMathComponent getSMath()
        {
            return getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><mi>s</mi><mo>=</mo><mfrac><mrow><msub><mrow><mi>W</mi></mrow><mrow><mi>F</mi></mrow></msub></mrow><mrow><msub><mrow><mi>v</mi></mrow><mrow><msub><mrow><mi>O</mi></mrow><mrow><mn>2</mn></mrow></msub></mrow></msub><msub><mrow><mi>W</mi></mrow><mrow><msub><mrow><mi>O</mi></mrow><mrow><mn>2</mn></mrow></msub></mrow></msub></mrow></mfrac></math>"
			);
        }
        
        /**
         * Builds the time-scale formula that is shown only while eddy dissipation is checked.
         */
        private JMathComponent getTauEddyMath()
        {
            return getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><mi>\u03c4</mi><mo>=</mo><mfrac><mrow><mi>C</mi><msup><mrow><mfenced separators=\"|\"><mrow><mi>\u03b4</mi><mi>x</mi><mi>\u03b4</mi><mi>y</mi><mi>\u03b4</mi><mi>z</mi></mrow></mfenced></mrow><mrow><mfrac><mrow><mn>2</mn></mrow><mrow><mn>3</mn></mrow></mfrac></mrow></msup></mrow><mrow><msub><mrow><mi>D</mi></mrow><mrow><mi>L</mi><mi>E</mi><mi>S</mi></mrow></msub></mrow></mfrac></math>"
			);
        }
        
        /**
         * Builds the time-scale formula that is shown only while eddy dissipation is unchecked.
         */
        private JMathComponent getTauNonEddyMath()
        {
            return getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><mi>\u03c4</mi><mo>=</mo><mi>\u03b4</mi><mi>t</mi></math>"
			);
        }
        
        /**
         * Builds the formula for the volumetric upper limit, shown as the last formula row.
         */
        private JMathComponent getHRRMaxMath()
        {
            return getMathComp(
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\" xmlns:m=\"http://schemas.openxmlformats.org/officeDocument/2006/math\"><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi><mi>'</mi></mrow></msubsup><mo>=</mo><mfrac><mrow><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi></mrow></msubsup></mrow><mrow><mi>\u03b4</mi><mi>x</mi></mrow></mfrac><mo>+</mo><mover><mrow><msubsup><mrow><mover accent=\"true\"><mrow><mi>q</mi></mrow><mo>\u0307</mo></mover></mrow><mrow><mi>m</mi><mi>a</mi><mi>x</mi></mrow><mrow><mi>'</mi><mi>'</mi><mi>'</mi></mrow></msubsup></mrow><mo>&#x2015;</mo></mover></math>"
			);
        }
        
        /** Returns a JMathComponent that renders the given MathML document.
         * 
         * @param mathDoc The MathML document to render.
         * @return A JMathComponent.
         */
        private static JMathComponent getMathComp(String mathDoc) {
            // Every formula in this panel goes through here at 5 mm.
            return getMathComp(mathDoc, 5);
        }

		private static JMathComponent getMathComp(String mathDoc, int fsize) {
			// For fsize 5 this produces <mstyle mathsize="5mm">, which wraps the whole document
			// passed in.
			String openTag = String.format("<mstyle mathsize=\"%dmm\">", fsize);
			String closeTag = "</mstyle>";
			String doc = openTag + mathDoc + closeTag;

			JMathComponent comp = new JMathComponent();
			// A parse failure is printed, and an empty component is still returned, so the panel
			// still builds when a formula cannot be rendered.
			try {
				comp.setContent(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return comp;
		}
        
        /**
         * setSelected changes the formula and C visibility only when it flips the box's state,
         * since that is when the item listener fires.
         */
        public void loadData(HeatReleaseRate hrr)
        {
            d_eddyDissipation.setSelected(hrr.eddyDissipation);
            d_cEdc.setValue(hrr.cEdc);
            d_hrrpua.setValue(hrr.hrrpuaUpperLimit);
            d_hrrpuv.setValue(hrr.hrrpuvUpperLimit);
        }
        
        public HeatReleaseRate saveData()
        {            
            // All four values are read as typed, whatever the check box state, so C is saved even
            // while it is hidden.
            return new HeatReleaseRate(
                    d_eddyDissipation.isSelected(),
                    d_cEdc.getValue(),
                    d_hrrpua.getValue(),
                    d_hrrpuv.getValue());
        }
    }

    //////////////////////////////////////////////////////////////////
    
    private class FireSupPanel extends guiPanel
    {
        /**
         * Its state stands for whether suppression exists: loadData treats a null FireSuppression
         * as unchecked, and saveData returns null when unchecked.
         */
        private guiCheckBox d_fireSupCB;
        
        /**
         * Shown in the unit system's temperature unit; an empty entry is allowed.
         */
        private guiConstUnitDoubleField d_critFlameTemp;
        
        /**
         * Built without a range validator, unlike the fuel and yield fields.
         */
        private guiDoubleField d_limitO2Index;

        private guiLabel d_limitO2Lab;
        private guiLabel d_critFlameLab;
        
        private guiLabel d_critFlameUnitLab;

        public FireSupPanel()
        {
            setLayout(new GridBagLayout());
            
            d_fireSupCB = new guiCheckBox(Intl.__("Enable Fire Suppression"));
            
            d_critFlameTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
            d_critFlameTemp.setEmptyAllowed(true);
            d_limitO2Index = new guiDoubleField();
            
            d_limitO2Lab = new guiLabel(
                    Intl.__("Limiting Oxygen Index") + ":");
            d_critFlameLab = new guiLabel(
                    Intl.__("Critical Flame Temperature") + ":");
            d_critFlameUnitLab = new guiLabel(d_currentUS.getTempUnit().toString());

            int y = 0;
            GridBagUtil.add(this, d_fireSupCB, 0, y, 1, 1, 12, 12, 6, 6,
                    GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            // The separator fills the rest of the check box row, across columns 1 to 3.
            GridBagUtil.add(this, new JSeparator(JSeparator.HORIZONTAL), 1, y++,
                    3, 1, 12, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_limitO2Lab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_limitO2Index, 2, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_critFlameLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_critFlameTemp, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_critFlameUnitLab, 3, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            
            GridBagUtil.addGlue(this);
            
            // Each of the five dependent widgets is linked to the box separately, so their status
            // follows it; setSelected in loadData drives them all.
            LinkStatus.link(d_fireSupCB, new Component[] {d_limitO2Lab});
            LinkStatus.link(d_fireSupCB, new Component[] {d_limitO2Index});
            LinkStatus.link(d_fireSupCB, new Component[] {d_critFlameLab});
            LinkStatus.link(d_fireSupCB, new Component[] {d_critFlameTemp});
            LinkStatus.link(d_fireSupCB, new Component[] {d_critFlameUnitLab});
        }
        
        public void loadData(FireSuppression fs)
        {
            // A non-null value checks the box and shows its values. For null, the box is unchecked
            // and the defaults of a new FireSuppression are shown, so checking it later starts
            // from those defaults.
            if (fs != null)
            {
                d_fireSupCB.setSelected(true);
                d_critFlameTemp.setValue(fs.d_criticalFlameTemp);
                d_limitO2Index.setValue(fs.d_limitingOxygenIndex);
            }
            else
            {
                d_fireSupCB.setSelected(false);
                FireSuppression dfs = new FireSuppression();
                d_critFlameTemp.setValue(dfs.d_criticalFlameTemp);
                d_limitO2Index.setValue(dfs.d_limitingOxygenIndex);
            }
        }

        public FireSuppression saveData()
        {
            // Returns null whenever the box is unchecked, even if the fields hold values, which
            // matches how loadData reads null.
            if (d_fireSupCB.isSelected())
                return new FireSuppression(
                        d_limitO2Index.getValue(),
                        d_critFlameTemp.getValue());
            
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////
    
    private class ByproductsPanel extends guiPanel
    {
        /**
         * Grouped below so only one is selected. Each one enables its own energy field and unit
         * label.
         */
        private guiRadioButton d_epumRB, d_hocRB;
        
        /**
         * Shared by both energy kinds and saved with whichever kind is selected.
         */
        private guiCheckBox d_ideal;
        
        /**
         * Both fields use the unit system's heat-of-combustion unit, so their unit labels show the
         * same text.
         */
        private guiConstUnitDoubleField d_epum, d_hoc;
        
        /**
         * Each yield is limited to 0 to 1 by its validator, and validateData also limits their
         * sum.
         */
        private guiDoubleField d_co, d_h2, d_soot;
        
        private guiLabel d_epumUnitLab, d_hocUnitLab;
        
        public ByproductsPanel()
        {
            setLayout(new GridBagLayout());

            guiLabel energyReleasedLab = new guiLabel(
                    Intl.__("Energy Released") + ":");
            d_epumRB = new guiRadioButton(
                    Intl.__("Specify release per unit mass oxygen") + ":");
            d_hocRB = new guiRadioButton(
                    Intl.__("Specify heat of combustion") + ":");
            d_epum = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
            d_hoc = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
            d_ideal = new guiCheckBox(
                    Intl.__("<html>Energy is Ideal (does not account for yields " +
                    "of CO, H<sub>2</sub>, or Soot)</html>"));
            // Label text comes from the field's own unit, so the two always match.
            d_epumUnitLab = new guiLabel(d_epum.getUnit().toString());
            d_hocUnitLab = new guiLabel(d_hoc.getUnit().toString());

            d_co = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            d_h2 = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            d_soot = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            
            guiLabel coLab = new guiLabel(
                    Intl.__("<html>CO Yield (Y<sub>co</sub>):</html>"));
            guiLabel h2Lab = new guiLabel(
                    Intl.__("<html>H<sub>2</sub> Yield (Y<sub>H<sub>2</sub></sub>):</html>"));
            guiLabel sootLab = new guiLabel(
                    Intl.__("<html>Soot Yield (Y<sub>s</sub>):</html>"));
            
            int y = 0;
            GridBagUtil.add(this, energyReleasedLab, 0, y++, 1, 1, 12, 12, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_epumRB, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_epum, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_epumUnitLab, 3, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_hocRB, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_hoc, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_hocUnitLab, 3, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            // Spans all four columns on a row of its own, below both energy rows.
            GridBagUtil.add(this, d_ideal, 0, y++, 4, 1, 0, 30, 12, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.add(this, coLab, 0, y, 1, 1, 0, 12, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_co, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, h2Lab, 0, y, 1, 1, 0, 12, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_h2, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, sootLab, 0, y, 1, 1, 0, 12, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_soot, 1, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            
            GridBagUtil.addGlue(this);
            
            // A tab count of 5 means the soot tab is absent and 6 means it is present. Typing a
            // positive yield such as 0.05 appends the tab after Advanced; a yield of 0 removes it.
            d_soot.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent evt) {
                    try {
                        if (d_soot.validateData(false, false)) {
                            double value = d_soot.getValue();
                            if (value > 0 && d_tabs.getTabCount() == 5)
                                d_tabs.addTab(Intl.__("Soot"), d_sootPanel);
                            if (value <= 0 && d_tabs.getTabCount() == 6)
                                d_tabs.remove(d_sootPanel);
                        }
                    }
                    catch (NumberFormatException e) {
                        // Text that getValue cannot parse also hides the soot tab.
                        if (d_tabs.getTabCount() == 6)
                            d_tabs.remove(d_sootPanel);
                    }
                }
            });
            
            // The group keeps the two energy modes mutually exclusive.
            ButtonGroup bg = new ButtonGroup();
            bg.add(d_epumRB);
            bg.add(d_hocRB);
            
            // Each energy field and its unit label follow their own radio button, so only the
            // selected mode's field is active.
            LinkStatus.link(d_epumRB, new Component[] {d_epum});
            LinkStatus.link(d_epumRB, new Component[] {d_epumUnitLab});
            LinkStatus.link(d_hocRB, new Component[] {d_hoc});
            LinkStatus.link(d_hocRB, new Component[] {d_hocUnitLab});
        }
        
        /**
         * Any Energy that is not an OxygenEnergy is cast to FuelEnergy, so any other Energy
         * subtype would throw ClassCastException here. A null by is not handled.
         */
        private void loadData(Byproducts by)
        {
            if (by.d_energy instanceof Byproducts.OxygenEnergy) {
                d_epumRB.setSelected(true);
                d_epum.setValue(((Byproducts.OxygenEnergy)by.d_energy).d_epumo2);
                d_ideal.setSelected(((Byproducts.OxygenEnergy)by.d_energy).d_ideal);
            }
            else {
                d_hocRB.setSelected(true);
                d_hoc.setValue(((Byproducts.FuelEnergy)by.d_energy).d_heatOfCombustion);
                d_ideal.setSelected(((Byproducts.FuelEnergy)by.d_energy).d_ideal);
            }
            
            d_co.setValue(by.d_coYield);
            d_h2.setValue(by.d_h2Yield);
            d_soot.setValue(by.d_sootYield);
            
            // The soot panel is loaded even when the yield is zero; it then shows defaults, ready
            // if the user later raises the yield.
            d_sootPanel.loadData(by.d_soot);

            // Same rule as the caret listener, applied to the stored yield so the tab matches the
            // loaded reaction; the count checks keep the tab from being added twice.
            if (by.d_sootYield > 0 && d_tabs.getTabCount() == 5)
                d_tabs.addTab(Intl.__("Soot"), d_sootPanel);
            else if (by.d_sootYield <= 0 && d_tabs.getTabCount() == 6)
                d_tabs.remove(d_sootPanel);
        }

        public Byproducts saveData()
        {
            Soot soot = null;
            // Soot data is saved only for a positive yield. Otherwise null is passed, even though
            // the soot panel still holds values.
            if (d_soot.getValue() > 0.0)
                soot = d_sootPanel.saveData();
            
            Byproducts.Energy energy = null;
            // The unselected mode's field value is dropped; only the selected one is stored,
            // together with the shared ideal flag.
            if (d_epumRB.isSelected())
                energy = new Byproducts.OxygenEnergy(d_epum.getValue(),
                        d_ideal.isSelected());
            else
                energy = new Byproducts.FuelEnergy(d_hoc.getValue(),
                        d_ideal.isSelected());
            
            return new Byproducts(
                    d_co.getValue(),
                    d_h2.getValue(),
                    d_soot.getValue(),
                    soot,
                    energy);
        }
        
        /** Ensures that the sum of the yields is one or less.
         * 
         * @param showMessage Whether to show an error message if there is a problem.
         * @param selectTab Whether to select the tab if there is a problem.
         * @return True if there is no problem, false otherwise.
         */
        public boolean validateData(boolean showMessage, boolean selectTab)
        {
            // The inherited field checks run first; if they fail, the sum check is skipped.
            if (! super.validateData(showMessage, selectTab))
                return false;
            
            // For example, 0.5 + 0.3 + 0.3 = 1.1 is rejected, while 0.2 + 0.1 + 0.05 = 0.35
            // passes. A sum of exactly 1.0 is allowed.
            double sum = d_co.getValue() +
                         d_h2.getValue() +
                         d_soot.getValue();
            
            if (sum > 1.0) {
                if (showMessage)
                    guiDialog.showInvalidEntryMessage(this,
                            Intl.__("Yield values must add up to one or less."));
                if (selectTab)
                    d_tabs.setSelectedComponent(d_byproductsPanel);
                
                return false;
            }
            
            return true;
        }
    }
    
    //////////////////////////////////////////////////////////////////
    
    private class SootPanel extends guiPanel
    {
        /**
         * Both fields are fixed to units read from the unit system when the panel is built.
         */
        private guiConstUnitDoubleField d_maxVisibility,
                d_massExtinctionCoeff;
        
        private guiDoubleField d_hydrogenFraction, d_visibilityFactor;
        
        /**
         * Kept as fields so the validators and unit labels use the same units as the fields they
         * belong to.
         */
        private Unit d_mvUnit, d_meUnit;
        
        private guiLabel d_massExtCoeffLab;
        private guiLabel d_massExtCoeffUnitLab;
        
        private JMathComponent d_equation;
        
        public SootPanel()
        {
            setLayout(new GridBagLayout());

            d_mvUnit = d_currentUS.getVisibilityUnit();
            d_meUnit = d_currentUS.getMassExtinctionCoeff();

            // Uses DoubleVR.above(0, ..., true), while the mass extinction field below uses false.
            d_maxVisibility = new guiConstUnitDoubleField(d_mvUnit,
                    UnitDoubleVR.above(0, d_mvUnit, true));
            d_massExtinctionCoeff = new guiConstUnitDoubleField(d_meUnit,
                    UnitDoubleVR.above(0, d_meUnit, false));
            // Accepts an empty entry, matching saveData, which reads this field only when the
            // visibility factor is positive.
            d_massExtinctionCoeff.setEmptyAllowed(true);
            d_hydrogenFraction = new guiDoubleField(DoubleVR.between(0, 1, true, true));
            // The visibility factor controls the enablement of the mass extinction field, through
            // the caret listener and loadData.
            d_visibilityFactor = new guiDoubleField(DoubleVR.above(0, true));

            TitleSeparator visibilitySep = new TitleSeparator(
                    Intl.__("Visibility"));
            
            guiLabel hydrogenFractionLab = new guiLabel(
                    Intl.__("Hydrogen Fraction") + ":");
            guiLabel maxVisibilityLab = new guiLabel(
                    Intl.__("Maximum Visibility") + ":");
            guiLabel maxVisibilityUnitLab = new guiLabel(d_mvUnit.toString());
            guiLabel visibilityFactorLab = new guiLabel(Intl.__("Visibility Factor (C):"));
            
            d_massExtCoeffLab = new guiLabel(Intl.__("<html>Mass Extinction " +
                        "Coefficient (K<sub>m</sub>):</html>"));
            d_massExtCoeffUnitLab = new guiLabel(d_meUnit.toString());
            
            // Adds 20 pixels to the preferred height (which counts the border) so the fraction is
            // not clipped in the layout.
            d_equation = new JMathComponent();
            d_equation.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
            
            int y = 0;
            GridBagUtil.add(this, hydrogenFractionLab, 0, y, 1, 1, 12, 12, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_hydrogenFraction, 1, y++, 1, 1, 12, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, visibilitySep, 0, y++, 4, 1, 0, 12, 6, 12,
                    GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_equation, 0, y++, 4, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, maxVisibilityLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_maxVisibility, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, maxVisibilityUnitLab, 3, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.add(this, visibilityFactorLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_visibilityFactor, 2, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_massExtCoeffLab, 0, y, 2, 1, 0, 30, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_massExtinctionCoeff, 2, y, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_massExtCoeffUnitLab, 3, y++, 1, 1, 0, 0, 6, 12,
                    GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.addGlue(this);
            
            // Same pattern as the fuel panel: a factor such as 3 enables the mass extinction
            // widgets, 0 disables them, and unparsable text leaves them as they were.
            d_visibilityFactor.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent evt) {
                    try {
                        if (d_visibilityFactor.validateData(false, false)) {
                            boolean enable = d_visibilityFactor.getValue() > 0;
                            d_massExtCoeffLab.setEnabled(enable);
                            d_massExtinctionCoeff.setEnabled(enable);
                            d_massExtCoeffUnitLab.setEnabled(enable);
                        }
                    }
                    catch (NumberFormatException e) {}
                }
            });
            
            // Sized at 6 mm in its own mstyle and set directly on d_equation, rather than going
            // through HRRPanel's getMathComp.
            final String MATHML =
                "<mstyle mathsize=\"6mm\">" +
                    "<mfrac>" +
                        "<mrow>" +
                            "<mstyle mathcolor=\"blue\">" +
                                "<mo>C</mo>" +
                            "</mstyle>" +
                            "<mo> </mo>" +
                        "</mrow>" +
                        "<mrow>" +
                            "<mstyle mathcolor=\"blue\">" +
                                "<msub>" +
                                    "<mo>K</mo>" +
                                    "<mo>m</mo>" +
                                "</msub>" +
                            "</mstyle>" +
                            "<mo>p</mo>" +
                            "<msub>" +
                                "<mo>Y</mo>" +
                                "<mo>s</mo>" +
                            "</msub>" +
                        "</mrow>" +
                    "</mfrac>" +
                "</mstyle>";
            
            d_equation.setContent(MATHML);
        }

        public void loadData(Soot soot)
        {
            // Defaults are loaded first, so a null soot, which is how Byproducts carries a zero
            // soot yield, still leaves the fields showing default values.
            Soot defaultSoot = new Soot();
            d_hydrogenFraction.setValue(defaultSoot.d_hydrogenFrac);
            d_maxVisibility.setValue(defaultSoot.d_maxVisibility);
            d_visibilityFactor.setValue(defaultSoot.d_visFactor);
            d_massExtinctionCoeff.setValue(defaultSoot.d_massExtCoeff);
            
            // Enablement follows the default visibility factor until a stored soot overrides it
            // below.
            d_massExtCoeffLab.setEnabled(defaultSoot.d_visFactor > 0);
            d_massExtinctionCoeff.setEnabled(defaultSoot.d_visFactor > 0);
            d_massExtCoeffUnitLab.setEnabled(defaultSoot.d_visFactor > 0);
            
            if (soot == null)
                return;
            
            d_hydrogenFraction.setValue(soot.d_hydrogenFrac);
            d_maxVisibility.setValue(soot.d_maxVisibility);
            d_visibilityFactor.setValue(soot.d_visFactor);
            // The stored coefficient is applied only when the factor is positive; otherwise the
            // default from above stays in the field.
            if (soot.d_visFactor > 0)
                d_massExtinctionCoeff.setValue(soot.d_massExtCoeff);
            
            // Recomputed from the stored factor, so the mass extinction widgets match the loaded
            // values.
            d_massExtCoeffLab.setEnabled(soot.d_visFactor > 0);
            d_massExtinctionCoeff.setEnabled(soot.d_visFactor > 0);
            d_massExtCoeffUnitLab.setEnabled(soot.d_visFactor > 0);
        }
        
        public Soot saveData()
        {
            UnitDouble massExtCoeff = null;
            
            // Stays null when the visibility factor is zero or less, so a value left in the
            // disabled field is not saved.
            if (d_visibilityFactor.getValue() > 0)
                massExtCoeff = d_massExtinctionCoeff.getValue();
            
            return new Soot(
                    d_hydrogenFraction.getValue(),
                    d_maxVisibility.getValue(),
                    massExtCoeff,
                    d_visibilityFactor.getValue());
        }
    }
}

//////////////////////////////////////////////////////////////////////
