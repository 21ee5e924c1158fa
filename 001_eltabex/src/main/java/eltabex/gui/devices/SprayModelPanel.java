/*
 * Provides the editing panel for one spray model: a read-only ID, a description, the ejected
 * particle, and three tabs for flow rate, jet streams and droplet insertion settings. Data flows
 * in through init/loadSpray, which push each part of the model into the matching tab's load or
 * setter methods. It flows back out through commit/saveSprayModel, which build fresh flow-rate and
 * jet objects from the widgets and set them on the model. The inner panels share the outer unit
 * system and particle combo, and each inner panel adds its own checks to validateData.
 * FlowRatePanel reads the combo while it is being built, so the combo must exist before that
 * panel.
 */
package eltabex.gui.devices;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.TableModel;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.gui.RampFuncDlg;
import eltabex.gui.TimeFunctionEditor;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

//------------------------------------------------------------------------------
public class SprayModelPanel extends guiPanel implements IEditor<SprayModel> {
    /**
     * Read once when the panel is built; every unit-bearing field in the three tabs takes its
     * display unit from this object at construction time.
     */
    private final UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
    private final SprayModelMgr d_sprayMgr = EltaBex.getApp().getMediator().getSprayModels();

    // Widgets
    private final guiTextField d_sprayID, d_fyi;
    /**
     * Shared by the outer panel and FlowRatePanel: the latter reads its selection to label the
     * varying-rate radio button and listens for changes to relabel it.
     */
    private final ParticleComboBox d_particleCombo;
    private final FlowRatePanel d_flowRatePanel;
    private final JetStreamPanel d_jetPanel;
    private final MiscPanel d_miscPanel;
    /**
     * Owner dialog used as the parent for the invalid-entry message boxes shown by validateData
     * here and in JetStreamPanel.
     */
    private final guiDialog d_parent;
    private final JTabbedPane d_tabs;

    //--------------------------------------------------------------------------
    public SprayModelPanel(guiDialog parent) {
        // The particle combo is created before the tab panels below, because FlowRatePanel's
        // constructor calls formatVaryingRB and adds a listener, and both read d_particleCombo.
        d_parent = parent;

        guiLabel lblParticle = new guiLabel(Intl.__("Ejected Particle")+":");
        d_sprayID = new guiTextField();
        d_sprayID.setEditable(false);

        guiLabel lblFYI = new guiLabel(Intl.__("Description:"));
        d_fyi = new guiTextField();

        // The combo lists the mediator's particles, narrowed by the filter SprayModel supplies, so
        // only particles accepted by that filter can be picked.
        d_particleCombo = new ParticleComboBox(EltaBex.getApp().getMediator().getPartList());
        d_particleCombo.setFilter(SprayModel.getParticleFilter());

        JButton btnEdit = new JButton(Intl.__("Edit Particles")+"...");
        // The editor may leave the combo with no selection; afterward, if nothing is selected and
        // the list is non-empty, index 0 is chosen so the panel still has a particle to save.
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starts the particle editor on whatever the combo currently holds, which may be
                // null when nothing is selected.
                Actions.editParticles((Particle)d_particleCombo.getSelectedItem());
                // If there isn't a particle currently selected, just pick the
                // first one.
                if (d_particleCombo.getSelectedItem() == null
                    && d_particleCombo.getItemCount() > 0)
                    d_particleCombo.setSelectedIndex(0);
            }
        });

        // Outer layout is four rows: ID, description, particle with its edit button, then the tab
        // pane spanning three columns.
        setLayout(new GridBagLayout());
        int row=0;
        GridBagUtil.add(this, new guiLabel(Intl.__("Spray Model ID")+":"),
                        0, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_sprayID,
                        1, row++, 3, 1, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, lblFYI,
                        0, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_fyi,
                        1, row++, 3, 1, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
        // The three tab panels are built here, after the particle combo, because FlowRatePanel
        // depends on it during construction.
        d_flowRatePanel = new FlowRatePanel();
        d_jetPanel = new JetStreamPanel();
        d_miscPanel = new MiscPanel();
        GridBagUtil.add(this, lblParticle,
                        0, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_particleCombo,
                        1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, btnEdit,
                        2, row++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        
        d_tabs = new JTabbedPane();
        d_tabs.addTab(Intl.__("Flow Rate"), d_flowRatePanel);
        d_tabs.addTab(Intl.__("Jet Streams"), d_jetPanel);
        d_tabs.addTab(Intl.__("Misc"), d_miscPanel);
        GridBagUtil.add(
            this, d_tabs, 0, row++, 3, 1, 0, 0, 6, 0,
            GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST
        );
        
        // start with a junk spray model
        loadSpray(new SprayModel("", null));
        // The panel stays disabled until init receives a non-null model; the junk model only gives
        // the widgets default contents.
        setEnabled(false);
        // Filling the widgets above may mark the panel modified, so the flag is cleared last to
        // start in an unmodified state.
        setModified(false);
    }

    //--------------------------------------------------------------------------
    // Implementation of IEditor
    //--------------------------------------------------------------------------
    public SprayModel preview(SprayModel curr) {
        // trying to preview a spray model in current simulation not supported
        return null;
    }
    /**
     * Copies the widgets into curr, clears the task manager's history, then resets the modified
     * flag; the same object that was passed in is returned.
     */
    public SprayModel commit(SprayModel curr) {
        saveSprayModel(curr);
        // The history is cleared only after the model has been updated, so nothing recorded before
        // this commit remains in the task manager.
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        setModified(false);
        return curr;
    }
    /**
     * Each setter receives a freshly built value from the widgets; the flow rate and jets are new
     * objects created by the tab panels' save methods, not edits of the old ones.
     */
    private void saveSprayModel(SprayModel curr) {
        curr.setFYI(d_fyi.getText());
        // The combo item is cast straight to Particle and may be null if validateData was not run
        // first.
        curr.setParticle((Particle)d_particleCombo.getSelectedItem());
        // Which FlowRate subclass is stored depends on the radio button selected in the flow rate
        // tab; see FlowRatePanel.save.
        curr.setFlowRate(d_flowRatePanel.save());
        curr.setDropsPerSecond(d_miscPanel.getDropsPerSec());
        curr.setDtInsert(d_miscPanel.getDtInsert());
        curr.setJets(d_jetPanel.saveJets());
        curr.setSprayOffset(d_jetPanel.saveOffset());
    }
    public guiPanel getEditorPanel() { return this; }
    /**
     * A null spray disables the panel and leaves the previous widget contents in place; only a
     * non-null spray is loaded and has its name shown.
     */
    public void init(SprayModel spray) {
        setEnabled(spray != null);
        if (spray != null) {
            loadSpray(spray);
            // The ID is set here rather than in loadSpray, so the constructor's junk model never
            // writes an ID.
            d_sprayID.setText(spray.getName());
        }
        setModified(false);
    }
    /**
     * Pushes every part of the model into the widgets; it does not set the ID field or the
     * modified flag, which init handles.
     */
    public void loadSpray(SprayModel spray) {
        d_fyi.setText(spray.getFYI());
        d_flowRatePanel.load(spray.getFlowRate());
        // JetStreamPanel.load reads the first jet, so the model's jet list must hold at least one
        // entry.
        d_jetPanel.load(spray.getSprayOffset(), spray.getJets());
        d_miscPanel.setDropsPerSec(spray.getDropsPerSecond());
        d_miscPanel.setDtInsert(spray.getDtInsert());
        // A model with no particle leaves the combo's previous selection untouched instead of
        // clearing it.
        if (spray.getParticle() != null)
            d_particleCombo.setSelectedItem(spray.getParticle());
    }
    /**
     * The base class check runs first and short-circuits; only when it passes are the particle
     * rules applied. showMessage and focus control whether a failure pops a dialog and moves focus
     * to the offending widget.
     */
    public boolean validateData(boolean showMessage, boolean focus) {
        if (!super.validateData(showMessage, focus))
            return false;

        // A missing particle and a massless particle are both rejected; the massless test is
        // reached only when a particle is selected, so the cast cannot see null.
        if (d_particleCombo.getSelectedItem() == null) {
            if (showMessage) {
                guiDialog.showInvalidEntryMessage(d_parent, Intl.__("An ejected particle is required."));
            }
            if (focus) {
                d_particleCombo.requestFocus();
            }
            return false;
        } else if (((Particle)d_particleCombo.getSelectedItem()).isMassless()) {
            if (showMessage) {
                guiDialog.showInvalidEntryMessage(d_parent, Intl.__("The ejected particle cannot be massless."));
            }
            if (focus) {
                d_particleCombo.requestFocus();
            }
            return false;
        }
        return true;
    }

    
    //--------------------------------------------------------------------------
    public class MiscPanel extends guiPanel {
        /**
         * Drop rate and insertion interval are kept apart from the flow rate; the tooltip text
         * says the drop count does not change the flow rate.
         */
        private guiIntField d_fldDropsPerSec;
        private guiUnitDoubleField d_fldDtInsert;
        
        public MiscPanel() {
            guiLabel lblDropsPerSec = new guiLabel(Intl.__("Droplets Per Second:"));
            // Starts at 1 and is limited by the IntVR range set below, so typed values outside
            // that range fail validation.
            d_fldDropsPerSec = new guiIntField(1);
            d_fldDropsPerSec.setValueRange((ValueRange)IntVR.above(0, false));
            String DPS_TOOLTIP = Intl.__("DROPLETS_PER_SECOND does not affect flow rate.");
            lblDropsPerSec.setToolTipText(DPS_TOOLTIP);
            d_fldDropsPerSec.setToolTipText(DPS_TOOLTIP);

            guiLabel lblDtInsert = new guiLabel(Intl.__("Insertion Interval:"));
            // The interval is shown in the unit system's time unit; getDtInsert returns the value
            // with its unit attached.
            d_fldDtInsert = new guiUnitDoubleField(d_currentUS.getTimeUnit());
            String DTINS_TOOLTIP = "DT_INSERT";
            lblDtInsert.setToolTipText(DTINS_TOOLTIP);
            d_fldDtInsert.setToolTipText(DTINS_TOOLTIP);

            setLayout(new GridBagLayout());
            GridBagHelper h = new GridBagHelper(this);
            h.addRow(new Object[] {lblDropsPerSec, d_fldDropsPerSec});
            h.addRow(new Object[] {lblDtInsert, d_fldDtInsert});
            h.finalizeRows();
            setBorder(BorderFactory.createEmptyBorder(12,12,12,12));            
        }
        /**
         * Returns the field's current integer as is; range checks happen only in validation.
         */
        public int getDropsPerSec() {
            return d_fldDropsPerSec.getValue();
        }
        public void setDropsPerSec(int n) {
            d_fldDropsPerSec.setValue(n);
        }
        public UnitDouble getDtInsert() {
            return d_fldDtInsert.getValue();
        }
        public void setDtInsert(UnitDouble dt) {
            d_fldDtInsert.setValue(dt);
        }
        
    }

    //--------------------------------------------------------------------------
    public class FlowRatePanel extends guiPanel {
        /**
         * Exactly one of these three radio buttons is selected at a time; save picks the FlowRate
         * subclass from whichever is on: explicit, pressurized, or varying.
         */
        private final guiRadioButton d_specifyRB, d_calculateRB, d_varyingRB;

        // explicitly specified flow rate, and pressure/K factor for the calculated one
        private final guiUnitDoubleField d_pressure, d_kFactor, d_flowRate;
        // varying flowrate
        private final JButton d_pressureRampBtn;
        /**
         * Each check box marks whether its value is part of the varying flow rate; unchecked ones
         * are saved as null. At least two must be checked for validation to pass.
         */
        private final guiCheckBox d_varyPressureCB, d_varyKFactorCB, d_varyFlowrateCB;
        private final guiUnitDoubleField d_varyPressure, d_varyKFactor, d_varyFlowRate;
        private final guiLabel d_varyCountLbl;

        /**
         * Pressure ramp used only by the varying mode. It is reset to null on every load and
         * replaced only when the ramp dialog returns a different ramp; validateData requires it in
         * varying mode.
         */
        private Ramp d_currPressureRamp;
        private final guiLabel d_flowCalcLab;
        /**
         * Ramp-up time editor whose function is saved with every flow-rate kind, not only with the
         * one currently selected.
         */
        private final TimeFunctionEditor d_rampTimeEditor;

        //----------------------------------------------------------------------
        public FlowRatePanel() {
            setLayout(new GridBagLayout());
            int r = 0;
            
            d_specifyRB       = new guiRadioButton(Intl.__("Specify")+":");
            d_calculateRB     = new guiRadioButton(Intl.__("Calculate"));
            // The label includes the current particle's name, so it is rebuilt by the combo
            // listener below whenever the selection changes.
            d_varyingRB       = new guiRadioButton(formatVaryingRB());
            // Live preview of K times the square root of p, refreshed by the caret listener below;
            // it starts at 0.0 until the first edit.
            d_flowCalcLab     = new guiLabel(String.format(Intl.__("<html> (Flow Rate (K&#8730p) = %g)</html>"), 0.0));
            d_flowRate        = new guiUnitDoubleField(d_currentUS.getVolumeFlowrateUnit());
            d_pressure        = new guiUnitDoubleField(
                d_currentUS.getPipePressureUnit(), DoubleVR.above(0.0,true)
            );
            d_kFactor         = new guiUnitDoubleField(d_currentUS.getUnit(58));

            guiLabel  lblOpPressure = new guiLabel(Intl.__("Operating Pressure (p)")+":");
            guiLabel  lblKFactor = new guiLabel(Intl.__("K Factor (K)")+":");
            d_pressureRampBtn = new JButton(Intl.__("Edit Pressure Ramp..."));

            d_varyFlowrateCB = new guiCheckBox(Intl.__("Flow Rate")+":");
            d_varyFlowRate   = new guiUnitDoubleField(1.0, d_currentUS.getVolumeFlowrateUnit());

            // The varying check boxes reuse the calculate-mode label texts, so both modes show the
            // same captions for pressure and K factor.
            d_varyPressureCB = new guiCheckBox(lblOpPressure.getText());
            d_varyPressure   = new guiUnitDoubleField(1.0,
                DoubleVR.above(0.0,true), d_currentUS.getPipePressureUnit()
            );

            d_varyKFactorCB  = new guiCheckBox(lblKFactor.getText());
            d_varyKFactor    = new guiUnitDoubleField(1.0,
                d_currentUS.getUnit(58)
            );
            d_varyCountLbl   = new guiLabel();
            
            // Rows from top to bottom: specify with its field, calculate with its preview label,
            // pressure, K factor, varying radio, ramp button, the three varying check boxes with
            // fields, the count label, then the ramp-up time editor.
            GridBagUtil.add(this, d_specifyRB,
                            0, r, 2, 1, 12, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_flowRate,
                            2, r++, 1, 1, 12, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_calculateRB,
                            0, r, 1, 1, 0, 12, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_flowCalcLab,
                            1, r++, 3, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblOpPressure,
                            0, r, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_pressure,
                            2, r++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblKFactor,
                            0, r, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_kFactor,
                            2, r++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_varyingRB,
                            0, r++, 9, 1, 0, 12, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_pressureRampBtn,
                            0, r++, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_varyFlowrateCB,
                            0, r, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_varyFlowRate,
                            2, r++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_varyPressureCB,
                            0, r, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_varyPressure,
                            2, r++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_varyKFactorCB,
                            0, r, 2, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_varyKFactor,
                            2, r++, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);

            GridBagUtil.add(this, d_varyCountLbl,
                            0, r++, 2, 1, 0, 30, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);

            // The time editor adds its own widgets at row r; r is advanced once afterward for the
            // glue that follows.
            d_rampTimeEditor = newTimeFuncEditor();
            d_rampTimeEditor.addToPanel(this, 0, r++, 0, 12, 12, 12);

            GridBagUtil.addGlue(this);
            
            // Make the radio buttons work as a group, and link the UI
            // sensitive/insensitive of the widgets to which button is selected.
            ButtonGroup bg = new ButtonGroup();
            // The ButtonGroup makes the three modes mutually exclusive; LinkStatus then enables
            // each mode's widgets only while its button is selected.
            bg.add(d_specifyRB);
            bg.add(d_calculateRB);
            bg.add(d_varyingRB);
            LinkStatus.link(
                d_specifyRB, new Component[] {d_flowRate}
            );
            LinkStatus.link(
                d_calculateRB, new Component[] {
                    lblOpPressure, d_pressure, lblKFactor, d_kFactor
                }
            );
            // The varying group uses link2 while the other two modes use link; the check box links
            // below then control each varying value field individually.
            LinkStatus.link2(
                d_varyingRB, new Component[] {
                    d_pressureRampBtn,
                    d_varyFlowrateCB, d_varyFlowRate,
                    d_varyKFactorCB, d_varyKFactor,
                    d_varyPressureCB, d_varyPressure,
                    d_varyCountLbl
                }
            );

            // Each varying value field follows its own check box, so a field is editable only when
            // its property is chosen.
            LinkStatus.link(d_varyFlowrateCB, new Component[] {d_varyFlowRate});
            LinkStatus.link(d_varyKFactorCB, new Component[] {d_varyKFactor});
            LinkStatus.link(d_varyPressureCB, new Component[] {d_varyPressure});

            // Recomputes the preview on every caret move in either field. If either field fails
            // its silent check the label keeps its old text; if parsing throws, the label shows a
            // question mark.
            CaretListener calc_listener = new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    try {
                        // validateData(false, false) checks without popping a message or moving
                        // focus, which keeps typing uninterrupted.
                        if (d_pressure.validateData(false, false)
                            && d_kFactor.validateData(false, false))
                        {
                             double pressure = d_pressure.getValue().getValueNoUnit();
                             double kfactor = d_kFactor.getValue().getValueNoUnit();
                             // The square root needs a non-negative pressure; a negative value
                             // shows a question mark instead of NaN. The pressure field's own
                             // range also rejects values at or below zero before this point is
                             // reached.
                             if (pressure >= 0) {
                                 // Values are taken without units, so the result uses whatever
                                 // units the fields display. Example: p = 4 and K = 2.5 give 2.5 *
                                 // 2 = 5.0, shown by %g as 5.00000.
                                 double flowRate = kfactor * Math.sqrt(pressure);
                                 d_flowCalcLab.setText(String.format(Intl.__("<html> (Flow Rate (K&#8730p) = %g)</html>"), flowRate));
                             } else {
                                 d_flowCalcLab.setText(Intl.__("<html> (Flow Rate (K&#8730p) = ?)</html>"));
                             }
                        }
                    } catch (NumberFormatException ex) {
                        d_flowCalcLab.setText(Intl.__("<html> (Flow Rate (K&#8730p) = ?)</html>"));
                    }
                }
            };
            d_pressure.addCaretListener(calc_listener);
            d_kFactor.addCaretListener(calc_listener);

            // Keeps the varying radio's caption in step with the particle currently chosen in the
            // outer combo.
            d_particleCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    d_varyingRB.setText(formatVaryingRB());
                }
            });

            // One shared listener refreshes the chosen-count label whenever any of the three
            // varying check boxes changes.
            ItemListener vary_listener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateVaryCountLbl();
                }
            };
            d_varyFlowrateCB.addItemListener(vary_listener);
            d_varyKFactorCB.addItemListener(vary_listener);
            d_varyPressureCB.addItemListener(vary_listener);

            // Opens the ramp dialog on the current ramp, which may be null. The stored ramp and
            // the modified flag change only when the dialog returns 1 and gives a ramp that
            // differs from the current one, so cancelling or re-accepting the same ramp leaves
            // both alone.
            d_pressureRampBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    RampFuncDlg dlg = new RampFuncDlg(
                        d_currPressureRamp,
                        SprayModel.VaryingFlowRate.DEF_RAMP_INPUT,
                        39, Intl.__("Pipe Pressure")
                    );
                    if (dlg.doModal() == 1
                        && !theUtil.equal(dlg.getRamp(), d_currPressureRamp))
                    {
                        d_currPressureRamp = dlg.getRamp();
                        setModified(true);
                    }
                }
            });

            // Loading a default explicit flow rate selects specify mode and fills every field with
            // defaults, so the panel starts in a consistent state.
            load(new SprayModel.ExplicitFlowRate());
        }

        //----------------------------------------------------------------------
        private String formatVaryingRB() {
            // With no particle selected the name part is an empty string, so the caption still
            // formats cleanly.
            Particle p = (Particle)d_particleCombo.getSelectedItem();
            return String.format(Intl.__("Varies with the number of active sprinklers tied to particle, %s"),
                    p == null ? "" : p.getName());
        }

        //----------------------------------------------------------------------
        private int countSelectedVaryingProps() {
            // Counts checked boxes among the three varying properties, giving a value from 0 to 3.
            int ret = 0;
            if (d_varyFlowrateCB.isSelected()) ++ret;
            if (d_varyKFactorCB.isSelected()) ++ret;
            if (d_varyPressureCB.isSelected()) ++ret;
            return ret;
        }
        
        //----------------------------------------------------------------------
        private void updateVaryCountLbl() {
            // The label is drawn against a target of 2. Example: one box checked shows 1/2 in red;
            // two or three checked show 2/2 or 3/2 in blue.
            int prop_count = countSelectedVaryingProps();
            String txt = String.format(Intl.__("%d/2 properties chosen."), prop_count);
            d_varyCountLbl.setText(txt);
            Color clr = (prop_count >= 2) ? Color.BLUE : Color.RED;
            d_varyCountLbl.setForeground(clr);
        }

        //----------------------------------------------------------------------
        public void load(SprayModel.FlowRate fr) {
            // Cleared first so a ramp from a previously loaded model never carries over; only the
            // varying branch sets it again.
            d_currPressureRamp = null;
            // The ramp-up function is loaded for every flow-rate kind, before the type-specific
            // fields.
            d_rampTimeEditor.loadFunction(fr.d_ramp);
            if (fr instanceof SprayModel.ExplicitFlowRate) {
                SprayModel.ExplicitFlowRate explicit = (SprayModel.ExplicitFlowRate)fr;
                d_specifyRB.setSelected(true);
                d_flowRate.setValue(explicit.d_rate);
                // For the modes not in use, the fields are filled with the defaults of freshly
                // built flow-rate objects, so switching mode later shows defaults rather than
                // leftovers from an earlier model.
                d_pressure.setValue(new SprayModel.PressurizedFlowRate().d_opPressure);
                d_kFactor.setValue(new SprayModel.PressurizedFlowRate().d_kFactor);
            }
            else if (fr instanceof SprayModel.PressurizedFlowRate) {
                SprayModel.PressurizedFlowRate pressurized = (SprayModel.PressurizedFlowRate)fr;
                d_calculateRB.setSelected(true);
                d_pressure.setValue(pressurized.d_opPressure);
                d_kFactor.setValue(pressurized.d_kFactor);
                // The explicit-rate field gets the default of a new ExplicitFlowRate while
                // calculate mode is shown.
                d_flowRate.setValue(new SprayModel.ExplicitFlowRate().d_rate);
            }
            else if (fr instanceof SprayModel.VaryingFlowRate) {
                SprayModel.VaryingFlowRate vary = (SprayModel.VaryingFlowRate)fr;
                d_varyingRB.setSelected(true);
                // Each varying property is checked only if the model has a value for it. An
                // unchecked property keeps whatever its field held before, because loadVaryVal
                // writes the field only for non-null values.
                loadVaryVal(d_varyFlowrateCB, d_varyFlowRate, vary.d_rate);
                loadVaryVal(d_varyKFactorCB, d_varyKFactor, vary.d_kFactor);
                loadVaryVal(d_varyPressureCB, d_varyPressure, vary.d_opPressure);
                d_currPressureRamp = vary.d_pressureRamp;
            }
            // Runs after every load so the count label matches the check boxes just set, including
            // when the model is not in varying mode.
            updateVaryCountLbl();
        }
        private void loadVaryVal(guiCheckBox cb, guiUnitDoubleField fld, UnitDouble val) {
            // A null value means the property is not part of the varying flow rate, so its box is
            // unchecked.
            cb.setSelected(val != null);
            if (val != null) {
                fld.setValue(val);
            }
        }
        
        //----------------------------------------------------------------------
        public SprayModel.FlowRate save() {
            // Builds a new FlowRate of the kind whose radio button is selected; fields of the
            // other modes are ignored. The ramp-up function from the time editor goes into every
            // kind.
            if (d_specifyRB.isSelected()) {
                return new SprayModel.ExplicitFlowRate(
                    d_flowRate.getValue(),
                    d_rampTimeEditor.saveFunction()
                );
            } else if (d_calculateRB.isSelected()) {
                return new SprayModel.PressurizedFlowRate(
                    d_pressure.getValue(),
                    d_kFactor.getValue(),
                    d_rampTimeEditor.saveFunction()
                );
            } else {
                // Varying mode needs a pressure ramp; validateData rejects this mode while the
                // ramp is null, so save should follow a passing validation.
                assert d_currPressureRamp != null;
                return new SprayModel.VaryingFlowRate(
                    d_currPressureRamp,
                    saveVaryVal(d_varyPressureCB, d_varyPressure),
                    saveVaryVal(d_varyKFactorCB, d_varyKFactor),
                    saveVaryVal(d_varyFlowrateCB, d_varyFlowRate),
                    d_rampTimeEditor.saveFunction()
                );
            }
        }
        /**
         * Mirror of loadVaryVal: an unchecked box saves null no matter what the field shows.
         */
        private UnitDouble saveVaryVal(guiCheckBox cb, guiUnitDoubleField fld) {
            return cb.isSelected() ? fld.getValue() : null;
        }
        
        //----------------------------------------------------------------------
        public boolean validateData(boolean showMessage, boolean focus) {
            // Base checks run first; the extra rules below apply only in varying mode, and the
            // other two modes rely on the base check alone.
            if (!super.validateData(showMessage, focus))
                return false;

            // Varying mode needs at least two chosen properties and a pressure ramp, checked in
            // that order, so a missing ramp is reported only once the property count is met.
            if (d_varyingRB.isSelected()) {
                if (countSelectedVaryingProps() < 2) {
                    if (showMessage) {
                        error(Intl.__("You must specify at least two of the flow rate parameters."));
                    }
                    if (focus) {
                        // Focus goes to the first unchecked box in the order flow rate, pressure,
                        // K factor. With fewer than two checked, at least two are unchecked, so
                        // the final branch is reached only when flow rate and pressure are both
                        // checked.
                        if (!d_varyFlowrateCB.isSelected()) {
                            d_varyFlowrateCB.requestFocus();
                        } else if (!d_varyPressureCB.isSelected()) {
                            d_varyPressureCB.requestFocus();
                        } else {
                            d_varyKFactorCB.requestFocus();
                        }
                    }
                    return false;
                } else if (d_currPressureRamp == null) {
                    if (showMessage) {
                        error(Intl.__("You must specify the pipe pressure ramp."));
                    }
                    if (focus) {
                        d_pressureRampBtn.requestFocus();
                    }
                    return false;
                }
            }
            
            return true;
        }
        /**
         * Messages here are shown relative to this tab panel through JOptionPane rather than
         * through the outer dialog's invalid-entry message.
         */
        private void error(String msg) {
            JOptionPane.showMessageDialog(
                this, msg, Intl.__("Pipe Pressure Error"), JOptionPane.ERROR_MESSAGE
            );            
        }
        
        //----------------------------------------------------------------------
        private TimeFunctionEditor newTimeFuncEditor() {
            // Builds the editor with the default ramp-up time caption.
            return newTimeFuncEditor(Intl.__("Ramp-Up Time"));
        }
        private TimeFunctionEditor newTimeFuncEditor(String tt) {
            // The 29 is passed through unchanged to TimeFunctionEditor.
            return new TimeFunctionEditor(tt, 29);
        }
    }

    //--------------------------------------------------------------------------
    public class JetStreamPanel extends guiPanel {

        /**
         * Offset for the jet streams, stored alongside the jets and saved separately through
         * saveOffset.
         */
        private final guiConstUnitDoubleField d_offset;
        private final guiConstUnitDoubleField d_latAngle1, d_latAngle2;
        // a single jet is given either by its velocity or by its orifice diameter
        private final guiConstUnitDoubleField d_velocity, d_orificeDiam;
        /**
         * Two pairs of radio buttons: single versus multiple jets, and, for a single jet, velocity
         * versus orifice diameter. Each pair is put in its own button group below.
         */
        private final guiRadioButton d_orificeRB, d_velocityRB, d_singleJetRB, d_multipleJetRB;

        /**
         * Multi-jet table with six columns: flow fraction, velocity, two latitude angles and two
         * longitude angles; it has no orifice diameter column.
         */
        private final guiTable d_table;

        //----------------------------------------------------------------------
        public JetStreamPanel() {
            setLayout(new GridBagLayout());
            int row = 0;

            guiLabel lblOffset = new guiLabel(Intl.__("Jet Stream Offset")+":");
            d_offset = new guiConstUnitDoubleField(d_currentUS.getLengthUnit());
            guiLabel lblOffsetUnit = new guiLabel(d_offset.getUnit().toString());
            
            d_singleJetRB  = new guiRadioButton(Intl.__("Single Jet Stream"));
            d_multipleJetRB  = new guiRadioButton(Intl.__("Multiple Jet Streams"));

            d_velocity     = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit(),
                                (new SprayModel.Jet()).d_velocity);
            // Unlike the velocity and angle fields, which start from a default Jet, the orifice
            // diameter starts at 0 metres, shown in the unit system's length unit.
            d_orificeDiam     = new guiConstUnitDoubleField(d_currentUS.getLengthUnit(),
                                new UnitDouble(0.0, SI.METER));
            guiLabel          lblVelUnit = new guiLabel(d_velocity.getUnit().toString());
            guiLabel          lblOrificeDiamUnit = new guiLabel(d_orificeDiam.getUnit().toString());

            guiLabel lblLongit1 = new guiLabel(Intl.__("Latitude Angle 1")+":");
            guiLabel lblLongit2 = new guiLabel(Intl.__("Latitude Angle 2")+":");
            // The latitude fields always use degrees regardless of the unit system; their defaults
            // come from a freshly built Jet.
            d_latAngle1 = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE,
                                (new SprayModel.Jet()).d_lat1);
            d_latAngle2 = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE,
                                (new SprayModel.Jet()).d_lat2);
            guiLabel          lblLongitUnit1 = new guiLabel(d_latAngle1.getUnit().toString());
            guiLabel          lblLati2Unit2 = new guiLabel(d_latAngle2.getUnit().toString());

            d_orificeRB    = new guiRadioButton(Intl.__("Orifice Diameter")+":");
            d_velocityRB   = new guiRadioButton(Intl.__("Velocity")+":");

            GridBagUtil.add(this, lblOffset,
                    0, row, 1, 1, 12, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_offset,
                    1, row, 1, 1, 12, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblOffsetUnit,
                    2, row++, 1, 1, 12, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

            // single or multiple jets
            GridBagUtil.add(this, d_singleJetRB,
                    0, row++, 3, 1, 0, 12, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            // single jet stream
            GridBagUtil.add(this, d_velocityRB,
                    0, row, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_velocity,
                    1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblVelUnit,
                    2, row++, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_orificeRB,
                    0, row, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_orificeDiam,
                    1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblOrificeDiamUnit,
                    2, row++, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblLongit1,
                    0, row, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_latAngle1,
                    1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblLongitUnit1,
                    2, row++, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblLongit2,
                    0, row, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_latAngle2,
                    1, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, lblLati2Unit2,
                    2, row++, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

            // multiple jet streams
            GridBagUtil.add(this, d_multipleJetRB,
                    0, row++, 3, 1, 0, 12, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            // Null cells are not allowed, so each table row must have all six values filled.
            d_table = new guiTable(new MultipleJetStreamTable(), 24);
            d_table.setNullValuesAllowed(false);
            // Column 0 gets no custom editor because its class is plain Double; columns 1 to 5
            // edit unit values in velocity units or degrees, matching getColumnClass.
            d_table.getColumnModel().getColumn(1).setCellEditor(
                                new guiTable.UnitDoubleEditor(d_currentUS.getVelocityUnit()));
            d_table.getColumnModel().getColumn(2).setCellEditor(
                                new guiTable.UnitDoubleEditor(NonSI.DEGREE_ANGLE));
            d_table.getColumnModel().getColumn(3).setCellEditor(
                                new guiTable.UnitDoubleEditor(NonSI.DEGREE_ANGLE));
            d_table.getColumnModel().getColumn(4).setCellEditor(
                                new guiTable.UnitDoubleEditor(NonSI.DEGREE_ANGLE));
            d_table.getColumnModel().getColumn(5).setCellEditor(
                                new guiTable.UnitDoubleEditor(NonSI.DEGREE_ANGLE));
            // The four angle columns are given narrow preferred widths before autoSizeColumns
            // adjusts the table.
            d_table.getColumnModel().getColumn(2).setPreferredWidth(25);
            d_table.getColumnModel().getColumn(3).setPreferredWidth(25);
            d_table.getColumnModel().getColumn(4).setPreferredWidth(25);
            d_table.getColumnModel().getColumn(5).setPreferredWidth(25);
            d_table.autoSizeColumns();

            // The table is wrapped in an editor component, and that component is what is laid out
            // and linked to the multiple-jet radio button.
            guiTableEditor editor = new guiTableEditor(
                d_table, 0
            );
            Dimension d = editor.getPreferredSize();
            // The editor's height is fixed at 90 and its width widened by 15 from its preferred
            // size.
            d.height = 90;
            d.width += 15;
            editor.setPreferredSize(d);
            GridBagUtil.add(this, editor,
                    0, row, 3, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            row++;

            GridBagUtil.addGlue(this);

            // Each guiButtonGroup is not kept in a field; it only ties the buttons into their
            // exclusive pair.
            new guiButtonGroup(new AbstractButton[] {d_singleJetRB, d_multipleJetRB});
            new guiButtonGroup(new AbstractButton[] {d_velocityRB, d_orificeRB});
            LinkStatus.link2(d_velocityRB, new Component[] {d_velocity,lblVelUnit});
            LinkStatus.link2(d_orificeRB, new Component[] {d_orificeDiam,lblOrificeDiamUnit});
            LinkStatus.link2(d_singleJetRB, new Component[] {d_velocityRB, d_velocity, lblVelUnit, d_orificeRB, d_orificeDiam, lblOrificeDiamUnit,
                        lblLongit1, d_latAngle1, lblLongitUnit1, lblLongit2, d_latAngle2, lblLati2Unit2});
            LinkStatus.link2(d_multipleJetRB, new Component[] {editor});
            // Defaults are a single jet given by velocity; load replaces them whenever a model is
            // loaded.
            d_velocityRB.setSelected(true);
            d_singleJetRB.setSelected(true);
        }

        //----------------------------------------------------------------------
        public void load(UnitDouble offset, List<SprayModel.Jet> jets) {

            // All existing rows are removed first so jets from a previously loaded model do not
            // pile up in the table.
            d_table.selectAll();
            d_table.removeSelectedRows();
            d_table.clearSelection();

            d_offset.setValue(offset);

            // jets must hold at least one entry; get(0) on an empty list throws before anything
            // else is decided.
            SprayModel.Jet firstJet = jets.get(0);
            // The single-jet form is used only for one jet whose longitudes span at least 360
            // degrees. Example: long1 = 0, long2 = 360 gives 360, so the single form is used;
            // long1 = 0, long2 = 180 gives 180, so the jet goes into the table.
            if ((jets.size() == 1) &&
                (Math.abs(firstJet.d_long1.getValueNoUnit()-firstJet.d_long2.getValueNoUnit()) >= 360)
                ) {
                 d_singleJetRB.setSelected(true);
                 if (firstJet.d_velocity != null) {
                     d_velocityRB.setSelected(true);
                     d_velocity.setValue(firstJet.d_velocity);
                 } else {
                     assert(firstJet.d_orificeDiam != null);
                     d_orificeRB.setSelected(true);
                     d_orificeDiam.setValue(firstJet.d_orificeDiam);
                 }
                 d_latAngle1.setValue(firstJet.d_lat1);
                 d_latAngle2.setValue(firstJet.d_lat2);
            } else {
                 // In the table case the single-jet fields are reset to Jet defaults; the orifice
                 // diameter field is left as it was.
                 d_velocity.setValue((new SprayModel.Jet()).d_velocity);
                 d_latAngle1.setValue((new SprayModel.Jet()).d_lat1);
                 d_latAngle2.setValue((new SprayModel.Jet()).d_lat2);
                 d_multipleJetRB.setSelected(true);
                 // The table model built in the constructor is used here through its
                 // ResizableTableModel interface.
                 ResizableTableModel jettable = (ResizableTableModel)d_table.getModel();
                 int row = 0;
                 for (SprayModel.Jet jet : jets) {
                     // Rows are inserted in list order. Each row holds fraction, velocity, lat1,
                     // lat2, long1, long2, matching the column layout; the jet's orifice diameter
                     // has no column and is not shown.
                     jettable.insertRow(row++, new Object[] {
                         jet.d_flowFrac,
                         jet.d_velocity,
                         jet.d_lat1,
                         jet.d_lat2,
                         jet.d_long1,
                         jet.d_long2
                     });
                 }
            }  // end else multiple jet
        }  // end load()

        //----------------------------------------------------------------------
        public UnitDouble saveOffset() {
            // Returns the offset field's value as is, separate from the jets.
            return d_offset.getValue();
        }
        public List<SprayModel.Jet> saveJets() {
            // The multi-jet case reads every table row through getJets; the single case builds a
            // one-element list from the form fields.
            if (d_multipleJetRB.isSelected()) {
                MultipleJetStreamTable model = (MultipleJetStreamTable)d_table.getModel();
                return model.getJets();
            } else {
                // Exactly one of velocity and orifice diameter is filled, based on the selected
                // radio, and the other is passed as null.
                List<SprayModel.Jet> ret = new ArrayList<SprayModel.Jet>(1);
                UnitDouble d_velocity_value = d_velocityRB.isSelected() ?
                          d_velocity.getValue() : null;
                UnitDouble d_orificeDiam_value = d_orificeRB.isSelected() ?
                          d_orificeDiam.getValue() : null;
                // A single jet takes the whole flow, fraction 1.0; this constructor form is given
                // no longitude values.
                ret.add(new SprayModel.Jet(d_velocity_value, d_orificeDiam_value, 1.0,
                          d_latAngle1.getValue(),
                          d_latAngle2.getValue()));
                return ret;
            }
        }
        
        //----------------------------------------------------------------------
        public boolean validateData(boolean showMessage, boolean focus) {
            if (!super.validateData(showMessage, focus))
                return false;

            // The single-jet form has no extra rules beyond the base check; the checks below apply
            // only to the table.
            if (d_singleJetRB.isSelected()) {
                return true;
            }

            // ensure that there is at least one jet specified
            TableModel model = d_table.getModel();
            // Checks run in order: at least one row, each fraction in (0, 1], then the sum at most
            // 1. Each failure reports its own message and returns at once. Example: fractions 0.6
            // and 0.5 each pass the range check but sum to 1.1, so the sum check fails.
            if (model.getRowCount() == 0) {
                if (showMessage) {
                    String msg = Intl.__("At least one jet must be entered.");
                    guiDialog.showInvalidEntryMessage(d_parent, msg);
                }
                if (focus) {
                    d_table.requestFocus();
                }
                return false;
            }
            
            // ensure that each jet has a flow fraction > 0 and <= 1.0
            if (fracBad(model)) {
                if (showMessage) {
                    String msg = Intl.__("Flow fraction must be > 0 and <= 1.");
                    guiDialog.showInvalidEntryMessage(d_parent, msg);
                }
                if (focus) {
                    d_table.requestFocus();
                }
                return false;
            }

            // ensure that the flow fractions all add up to 1.0 or less
            if (fracSumBad(model)) {
                if (showMessage) {
                    String msg = Intl.__("Fractions must add up to 1 or less.");
                    guiDialog.showInvalidEntryMessage(d_parent, msg);
                }
                if (focus) {
                    d_table.requestFocus();
                }
                return false;
            }

            return true;
        }
        //----------------------------------------------------------------------
        private boolean fracBad(TableModel model) {
            // Reports true at the first fraction at or below 0 or above 1. Example: 0.0 and 1.5
            // both fail; 1.0 passes.
            int rc = model.getRowCount();
            for (int row=0; row<rc; ++row) {
                double frac = guiTableUtil.getDouble(model,row,0);
                if (frac <= 0.0 || frac > 1.0)
                    return true;
            }
            return false;
        }
        //----------------------------------------------------------------------
        private boolean fracSumBad(TableModel model) {
            // Adds up column 0 over all rows; exactly 1.0 passes and anything above fails.
            int rc = model.getRowCount();
            double sum = 0.0;
            for (int row=0; row<rc; ++row) {
                sum += guiTableUtil.getDouble(model,row,0);
            }
            return sum > 1.0;
        }

        //----------------------------------------------------------------------
        private class MultipleJetStreamTable extends guiDefaultTableModel {
            /**
             * Column titles follow the order set up in the constructor's editors; velocity shows
             * the unit system's unit and the four angle columns show degrees.
             */
            @Override
            public String getColumnName(int col) {
                switch (col) {  // see d_table.getColumnModel().
                    case 0: return Intl.__("Flow Fraction");
                    case 1: return String.format(Intl.__("Velocity (%s)"), d_currentUS.getVelocityUnit());
                    case 2: return String.format(Intl.__("Lat1 (%s)"), NonSI.DEGREE_ANGLE.toString());
                    case 3: return String.format(Intl.__("Lat2 (%s)"), NonSI.DEGREE_ANGLE.toString());
                    case 4: return String.format(Intl.__("Long1 (%s)"), NonSI.DEGREE_ANGLE.toString());
                    case 5: return String.format(Intl.__("Long2 (%s)"), NonSI.DEGREE_ANGLE.toString());
                    default: return null;
                }
            }
            /**
             * Column 0 holds plain Double values and the rest hold UnitDouble; getJets depends on
             * these classes when it casts cell values.
             */
            @Override
            public Class getColumnClass(int col) {
                switch (col) {
                    case 0: return Double.class;
                    case 1: return UnitDouble.class;
                    case 2: return UnitDouble.class;
                    case 3: return UnitDouble.class;
                    case 4: return UnitDouble.class;
                    case 5: return UnitDouble.class;
                    default: assert(false); return null;
            }
            }
            /**
             * Fixed at six columns, matching the cases in getColumnName and getColumnClass.
             */
            @Override
            public int getColumnCount() {
                return 6;
            }

            /**
             * Turns each row into a Jet with orifice diameter null and fraction unboxed from
             * column 0. The arguments are passed as columns 1, none, 0, 4, 5, 2, 3, so longitudes
             * come before latitudes, unlike the table's column order.
             */
            public List<SprayModel.Jet> getJets() {
                int rows = getRowCount();
                ArrayList<SprayModel.Jet> ret = new ArrayList<SprayModel.Jet>(rows);
                for (int i=0; i<rows; ++i) {
                    ret.add(new SprayModel.Jet(
                        (UnitDouble)getValueAt(i,1), null,
                        ((Double)getValueAt(i, 0)).doubleValue(),
                        (UnitDouble)getValueAt(i,4),
                        (UnitDouble)getValueAt(i,5),
                        (UnitDouble)getValueAt(i,2),
                        (UnitDouble)getValueAt(i,3)
                    ));
                }
                return ret;
            }

        }

    }  // end of JetStreamPanel
    
}
//------------------------------------------------------------------------------
