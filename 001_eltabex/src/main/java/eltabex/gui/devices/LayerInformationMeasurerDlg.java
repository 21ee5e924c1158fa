package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.gui.geom.LineSeg3DPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;

/**
 * <p>Title: LayerInformationMeasurerDlg</p>
 *
 * <p>Description: GUI for creating or editing a layer device</p>
 *
 */

public class LayerInformationMeasurerDlg
        extends ADeviceDlg<LayerMeasurer> {
    /** GUI for editing data: layer height , upper temperature, lower temperature */
    private final LayerInfoDataPanel d_dataPanel;
    /** GUI for editing the location of the device */
    private final LineSeg3DPanel d_beamLocPanel;

    /**
     * Creates a LayerInformationMeasurerDlg
     * @param owner the owner frame of the dialog
     * @param mod the domain linked to this dialog
     */
    public LayerInformationMeasurerDlg(JFrame owner, PyroMod mod) {
        super(owner, Intl.__("Layer Zoning Device"), mod, Intl.__("Device Name"),
              Intl.__("LAYER"));
        d_dataPanel = new LayerInfoDataPanel();
        d_beamLocPanel = new LineSeg3DPanel();
        guiPanel p = getDialogPane();
        GridBagUtil.add(p, d_dataPanel, 0, 1, 2, 1, 0, 0,
                        6, 12, 0, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, new TitleSeparator(Intl.__("Path")), 0, 2, 2, 1, 0, 0,
                        6, 0, 2, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, d_beamLocPanel, 0, 3, 2, 1, 0, 12,
                        0, 0, 0, 0.0, 0.0,
                        17);
        GridBagUtil.addGlue(p);
        // A default layer measurer is loaded at once so all sub-panels show values before any real
        // device is loaded.
        load(new LayerMeasurer(Intl.__("LAYER")));
    }

    /**
     * Loads a LayerMeasurer in the GUI
     * @param msr the layer device
     */
    public void load(LayerMeasurer msr) {
        super.load(msr);
        // The dialog reads the inner panels' private fields directly; this compiles because they
        // are nested in the same outer class.
        d_dataPanel.d_heightInfo.load(msr.getHeightInfo());
        d_dataPanel.d_lowerTempInfo.load(msr.getLowerTempInfo());
        d_dataPanel.d_upperTempInfo.load(msr.getUpperTempInfo());
        d_beamLocPanel.load(msr.getBeam());
    }

    /**
     * Saves a LayerMeasurer from the GUI
     * @param msr the layer device (perhaps null)
     * @return the changed LayerMeasurer
     */
    public LayerMeasurer save(LayerMeasurer msr) {
        if (msr == null) {
            // The constructor takes height, upper, lower in that order, while setMeasures below
            // takes height, lower, upper; keep each call in its own order.
            msr = new LayerMeasurer(this.getDevcName(),
                                           d_dataPanel.d_heightInfo.
                                           d_enabled.
                                           isSelected(),
                                           d_dataPanel.d_upperTempInfo.
                                           d_enabled.
                                           isSelected(),
                                           d_dataPanel.d_lowerTempInfo.
                                           d_enabled.
                                           isSelected(),
                                           d_beamLocPanel.getBeamLoc());
        } else {
            super.save(msr);
            msr.setMeasures(d_dataPanel.d_heightInfo.d_enabled.isSelected(),
                                   d_dataPanel.d_lowerTempInfo.d_enabled.
                                   isSelected(),
                                   d_dataPanel.d_upperTempInfo.d_enabled.
                                   isSelected());
            msr.setBeam(d_beamLocPanel.getBeamLoc());
        }
        // Alarm data is saved for all three outputs, including outputs that are switched off.
        msr.getHeightInfo().setAlarmInfo(d_dataPanel.d_heightInfo.d_alarmPanel.
                                         save());
        msr.getLowerTempInfo().
                setAlarmInfo(d_dataPanel.d_lowerTempInfo.d_alarmPanel.save());
        msr.getUpperTempInfo().
                setAlarmInfo(d_dataPanel.d_upperTempInfo.d_alarmPanel.save());
        return msr;
    }

    /**
     * Panel for editing the layer measurer data
     */
    public class LayerInfoDataPanel
            extends guiPanel {
        /** Info the layer height */
        private final OutputInfo d_heightInfo;
        /** Info the lower temp */
        private final OutputInfo d_lowerTempInfo;
        /** Info the upper temp */
        private final OutputInfo d_upperTempInfo;

        /**
         * Creates a LayerInfoDataPanel
         */
        public LayerInfoDataPanel() {
            this.setLayout(new GridBagLayout());

            d_heightInfo = new OutputInfo(Intl.__(
                    "Measure Layer Height"),
                                                 Measurements.LAYER_HEIGHT);
            d_upperTempInfo = new OutputInfo(Intl.__(
                    "Measure Upper Temperature"),
                                                    Measurements.UPPER_TEMPERATURE);
            d_lowerTempInfo = new OutputInfo(Intl.__(
                    "Measure Lower Temperature"),
                                                    Measurements.LOWER_TEMPERATURE);

            GridBagUtil.add(this, d_heightInfo, 0, 1, 2, 1, 0, 0,
                            6, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.add(this, d_upperTempInfo, 0, 2, 2, 1, 0, 0,
                            6, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.add(this, d_lowerTempInfo, 0, 3, 2, 1, 0, 0,
                            0, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.addGlue(this);
        }

        /**
         * Panel for editing the parameters that characterize a measurement output (enable checkbox / alarm information)
         */
        private class OutputInfo
                extends guiPanel {
            /** checkbox to enable the output */
            private final guiCheckBox d_enabled;
            /** panel for editing the alarm information of the output */
            private final AlarmInfoPanel d_alarmPanel;
            /** measurement of the output */
            private final Measurement d_msr;

            /**
             * Creates a OutputInfo
             * @param text text label
             * @param msr measurement of the output
             */
            public OutputInfo(String text, Measurement msr) {
                super(new GridBagLayout());
                d_msr = msr;
                d_enabled = new guiCheckBox(text);
                // The alarm panel starts hidden and is shown only while its output is checked.
                d_alarmPanel = new AlarmInfoPanel(msr, 1);
                d_alarmPanel.setVisible(false);

                d_enabled.addItemListener(new ItemListener() {
                    /**
                     * Invoked when an item has been selected or deselected.
                     * Shows the alarm panel only while the output is enabled.
                     * @param e the ItemEvent.
                     */
                    public void itemStateChanged(ItemEvent e) {
                        d_alarmPanel.setVisible(d_enabled.isSelected());
                        // The dialog is repacked so its size follows the alarm panel appearing or
                        // vanishing.
                        LayerInformationMeasurerDlg.this.pack();
                    }
                });
                // Besides visibility, the alarm panel's enabled state also follows the checkbox.
                LinkStatus.link(d_enabled, new Component[] {d_alarmPanel});

                GridBagUtil.add(this, d_enabled, 0, 1, 1, 1, 0, 0,
                                6, 0, 0, 0.0, 0.0,
                                17);
                GridBagUtil.add(this, d_alarmPanel, 0, 2, 1, 1, 0, 18,
                                0, 0, 0, 0.0, 0.0,
                                17);
                GridBagUtil.addGlue(this);
            }

            /**
             * Load a measurement output of a device
             * @param info the measureoutput to load
             */
            private void load(MeasureOutInfo info) {
                // Selecting the checkbox fires the listener, so visibility and size update here
                // too; alarm data is loaded only for enabled outputs, so a disabled output keeps
                // what the panel held before.
                d_enabled.setSelected(info.isEnabled());
                if (info.isEnabled()) {
                    d_alarmPanel.load(d_msr, info.getAlarmInfo());
                }
            }
        }
    }
}
