/*
 * Provides the dialog for creating and editing an aspirator: besides the name header from its base
 * class it shows a bypass flow rate, a table of sampler devices feeding the aspirator, an alarm
 * setpoint panel and a free point location. load copies each part of the device into its panel
 * after the base class records the name. save either builds a new aspirator from the entered name,
 * flow rate and location or renames and updates the given one. In both cases it then writes the
 * alarm info and the sampler lines, which the table builds from its checked, complete rows.
 */
package eltabex.gui.devices;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.NamedSorter;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitDouble;
import melvotra.util.FilteredCollection;
import melvotra.util.SortCache;

public class AspiratorDlg extends ADeviceDlg<Aspirator> {

    /**
     * Shows the bypass flow rate in the current unit system's mass flow rate unit, beside a label
     * naming that unit. The field starts at the flow rate of a newly constructed aspirator, so a
     * new device begins with the domain class's default.
     */
    public static class AspiratorDataPanel extends guiPanel {
        private final UnitSystem d_currentUS;
        private final guiConstUnitDoubleField d_flowRate;

        public AspiratorDataPanel() {
            d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
            setLayout(new GridBagLayout());
            final guiLabel flowRateLbl = new guiLabel(Intl.__("Bypass Flow Rate") + ":");
            d_flowRate = new guiConstUnitDoubleField(
                    d_currentUS.getMassFlowrateUnit(),
                    new Aspirator("", null).getBypassFlowrate());
            final guiLabel flowRateUnitLbl = new guiLabel(d_flowRate.getUnit().toString());

            GridBagUtil.add(this, flowRateLbl,
                    0, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_flowRate,
                    1, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, flowRateUnitLbl,
                    2, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
        }

        public UnitDouble getFlowRate() {
            return d_flowRate.getValue();
        }

        public void setFlowRate(final UnitDouble flowRate) {
            d_flowRate.setValue(flowRate);
        }
    } // class AspiratorDataPanel

    /**
     * Wraps the sampler table, or a notice when the model holds no samplers. In that case no table
     * is built, but load and save still go to the table model, which has no rows and saves an
     * empty list.
     */
    private class SamplerPanel extends guiPanel {
        private final SamplerTableModel d_tableModel;
        private guiTable d_table;

        public SamplerPanel(final PyroMod pyMod) {
            super(new BorderLayout());
            d_tableModel = new SamplerTableModel(pyMod);
            if (d_tableModel.getRowCount() > 0) {
                d_table = new guiTable(d_tableModel, 0);
                final guiTableEditor tableEditor = new guiTableEditor(d_table, 0);
                int width = d_table.autoSizeColumns(true, 100);
                tableEditor.setPreferredSize(new Dimension(width, 100));
                add(tableEditor, BorderLayout.CENTER);
            } else {
                add(new guiLabel(Intl.__("There are currently no samplers in the model.")),
                        BorderLayout.CENTER);
            }
        }

        public void load(final Aspirator devc) {
            d_tableModel.load(devc);
        }

        public void save(final Aspirator devc) {
            d_tableModel.save(devc);
        }

        /**
         * Keeps one row per sampler: row i always means d_samplers.get(i) and indexes the three
         * parallel arrays. Delays and flow rates are held as bare doubles in the units fixed at
         * construction and only become UnitDouble values again in save.
         */
        private class SamplerTableModel extends AbstractTableModel {
            private final Unit d_frUnit;
            private final Unit d_delayUnit;
            private final boolean[] d_enabled;
            private final Double[] d_delays;
            private final Double[] d_flowrates;
            private final SortCache<AspiratorSampler> d_samplers;

            public SamplerTableModel(final PyroMod pyMod) {
                // Takes the AspiratorSampler devices from the model when the dialog is built,
                // sorted with NamedSorter; samplers added to the model afterwards are not rows
                // here.
                d_samplers = new SortCache<AspiratorSampler>(
                        new FilteredCollection<AspiratorSampler>(
                                pyMod.getDevices().toCollection(), AspiratorSampler.class),
                        new NamedSorter());
                d_enabled = new boolean[d_samplers.size()];
                UnitSystem us = EltaBex.getApp().getUnitSystem();
                d_frUnit = us.getUnit(38);
                d_delayUnit = us.getUnit(2);

                // set to defaults.
                Aspirator.SamplerLine defaultSLine = new Aspirator.SamplerLine(null);
                Arrays.fill(d_enabled, false);
                d_delays = new Double[d_samplers.size()];
                Arrays.fill(d_delays, defaultSLine.d_delay.getValue(d_delayUnit));
                d_flowrates = new Double[d_samplers.size()];
                Arrays.fill(d_flowrates, defaultSLine.d_flowrate.getValue(d_frUnit));
            }

            public void save(final Aspirator devc) {
                List<Aspirator.SamplerLine> sLines = new ArrayList<Aspirator.SamplerLine>();

                // find each sampler that can be enabled and add them in..
                for (int i = 0; i < d_enabled.length; ++i) {
                    // Clearing a numeric cell stores null through setValueAt, so such rows are
                    // dropped even when checked. For example, with three samplers where rows 0 and
                    // 2 are checked but row 2 has no flow rate, only row 0 becomes a sampler line.
                    if (!d_enabled[i] || d_flowrates[i] == null || d_delays[i] == null)
                        continue; // skip items incomplete.
                    UnitDouble flowrate = new UnitDouble(d_flowrates[i], d_frUnit);
                    UnitDouble delay = new UnitDouble(d_delays[i], d_delayUnit);
                    sLines.add(new Aspirator.SamplerLine(d_samplers.get(i), flowrate, delay));
                }
                // The device receives the whole list built from the table, including an empty one
                // when no row qualifies.
                devc.setSamplerLines(sLines);
            }

            public void load(final Aspirator devc) {
                for (Aspirator.SamplerLine sLine : devc.getSamplerLines()) {
                    // Finds the row by looking up the line's sampler in the sorted cache, then
                    // marks it checked with the stored delay and flow rate converted to the table
                    // units.
                    int ix = d_samplers.indexOf(sLine.d_sampler);
                    d_enabled[ix] = true;
                    d_delays[ix] = sLine.d_delay.getValue(d_delayUnit);
                    d_flowrates[ix] = sLine.d_flowrate.getValue(d_frUnit);
                }
            }

            public int getRowCount() { return d_samplers.size(); }

            public int getColumnCount() { return 4; }

            public String getColumnName(final int column) {
                switch (column) {
                    case 0: return Intl.__("Enabled");
                    case 1: return Intl.__("Sampler");
                    case 2: return String.format(Intl.__("Transfer Delay (%s)"), d_delayUnit.toString());
                    case 3: return String.format(Intl.__("Flowrate (%s)"), d_frUnit.toString());
                    default: return null;
                }
            }

            /**
             * Boolean for column 0 lets the table show that column as a checkbox; the numeric
             * columns use Double, matching the casts in setValueAt.
             */
            public Class<?> getColumnClass(final int column) {
                switch (column) {
                    case 0: return Boolean.class;
                    case 1: return String.class;
                    case 2: return Double.class;
                    case 3: return Double.class;
                    default: return null;
                }
            }

            public boolean isCellEditable(final int row, final int column) {
                switch (column) {
                    case 0: return true;
                    case 1: return false;
                    case 2: return true;
                    case 3: return true;
                    default: return false;
                }
            }

            public Object getValueAt(final int row, final int column) {
                switch (column) {
                    case 0: return d_enabled[row];
                    case 1: return d_samplers.get(row).getName();
                    case 2: return d_delays[row];
                    case 3: return d_flowrates[row];
                    default: return null;
                }
            }

            /**
             * Column 1 is read-only, so only the enable flag and the two numbers are stored. A
             * null enable value leaves the flag as it was, while a null number is kept and later
             * makes save skip the row. The change event names only this row.
             */
            public void setValueAt(final Object value, final int row, final int column) {
                switch (column) {
                    case 0:
                        if (value != null)
                            d_enabled[row] = ((Boolean)value).booleanValue();
                        break;
                    case 1:
                        break;
                    case 2:
                        d_delays[row] = (Double)value;
                        break;
                    case 3:
                        d_flowrates[row] = (Double)value;
                        break;
                }
                fireTableChanged(new TableModelEvent(this, row));
            }
        }

    } // class SamplerPanel

    private final AspiratorDataPanel d_dataPanel;
    private final FreePointLocPanel d_pointLocPanel;
    private final SamplerPanel d_samplerPanel;
    private final AlarmInfoPanel d_alarmPanel;

    public AspiratorDlg(final JFrame owner, final PyroMod pyMod) {
        super(owner, Intl.__("Aspirator"), pyMod, Intl.__("Aspirator Name"), Intl.__("ASP"));
        d_dataPanel = new AspiratorDataPanel();
        d_pointLocPanel = new FreePointLocPanel();
        // Built from the unit type constant, so the setpoint field first opens in that type's
        // unit; load later passes the device's own measurement.
        d_alarmPanel = new AlarmInfoPanel(Aspirator.ASPIRATION);
        final guiPanel dlgPane = getDialogPane();

        // role panel stuff
        final TitleSeparator samplerTSep = new TitleSeparator(Intl.__("Input Samplers"));
        d_samplerPanel = new SamplerPanel(pyMod);
        // The base class puts the name header in row 0; pre-incrementing from 1 places these
        // components in rows 2 to 7.
        int y = 1;

        // add all components
        GridBagUtil.add(dlgPane, d_dataPanel,
                0, ++y, 3, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, samplerTSep,
                0, ++y, 3, 1, 0, 0, 6, 12, 2, 1.0, 0.0, GridBagConstraints.WEST);
        // Only the sampler panel has vertical weight, so extra dialog height goes to the table.
        GridBagUtil.add(dlgPane, d_samplerPanel,
                0, ++y, 3, 1, 0, 12, 6, 12, 1, 1.0, 1.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, new JSeparator(),
                0, ++y, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_alarmPanel,
                0, ++y, 3, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, new JSeparator(),
                0, ++y, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_pointLocPanel,
                0, ++y, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
    }

    @Override
    public void load(final Aspirator devc) {
        // The base load sets the name field and the name that validateData compares against, so it
        // runs before the panels are filled.
        super.load(devc);
        d_dataPanel.setFlowRate(devc.getBypassFlowrate());
        d_pointLocPanel.load(devc.getLocation());
        d_alarmPanel.load(devc.getMeasurement(), devc.getMsrInfo().getAlarmInfo());
        d_samplerPanel.load(devc);
    }

    @Override
    public Aspirator save(Aspirator devc) {
        // A null argument means a new aspirator, created straight from the name, flow rate and
        // location; the base save, which only renames an existing device, is skipped.
        if (devc == null)
            devc = new Aspirator(getDevcName(), d_dataPanel.getFlowRate(),
                    d_pointLocPanel.getFreePointLoc());
        else {
            super.save(devc);
            devc.setBypassFlowrate(d_dataPanel.getFlowRate());
            devc.setLocation(d_pointLocPanel.getFreePointLoc());
        }

        // alarm info and sampler lines are stored with the aspirator.
        devc.getMsrInfo().setAlarmInfo(d_alarmPanel.save());
        d_samplerPanel.save(devc);
        return devc;
    }
}
