package eltabex.gui.devices;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.measure.Measurements;
import eltabex.geom.Geometry;
import eltabex.gui.geom.AABoxGeomEditor;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;
import melvotra.units.UnitAABox;

/**
 * <p>Title: HeatReleaseRateMeasurerDlg</p>
 *
 * <p>Description: GUI for creating or editing a HRR device</p>
 *
 */

public class HeatReleaseRateMeasurerDlg
        extends ADeviceDlg<AABoxMeasurer> {
    /** GUI for editing alarm information */
    private final AlarmInfoPanel d_alarmPanel;
    /** GUI for editing the location of the device */
    private final AABoxGeomEditor d_aaBoxPanel;

    /**
     * Creates a HeatReleaseRateMeasurerDlg.
     * @param owner the owner frame of the dialog
     * @param mod the domain linked to this dialog
     */
    public HeatReleaseRateMeasurerDlg(JFrame owner, PyroMod mod) {
        super(owner, Intl.__("Heat Release Rate Device"), mod,
              Intl.__("Device Name"), Intl.__("HRR"));
        d_alarmPanel = new AlarmInfoPanel(Measurements.HRR);
        TitleSeparator ts = new TitleSeparator(Intl.__("Bounds"));
        // The bounds editor is built with both of its constructor flags off.
        d_aaBoxPanel = new AABoxGeomEditor(false, false);
        guiPanel p = getDialogPane();
        GridBagUtil.add(p, d_alarmPanel, 0, 1, 2, 1, 0, 0,
                        0, 0, 0, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, ts, 0, 2, 2, 1, 0, 0,
                        6, 0, 2, 0.0,
                        0.0, 17);
        // The fifth and sixth numbers indent the bounds editor by 12 under its title; other rows
        // keep zero there.
        GridBagUtil.add(p, d_aaBoxPanel, 0, 3, 2, 1, 0, 12,
                        0, 0, 0, 0.0, 0.0, 17);
    }

    /**
     * Loads a AABoxMeasurer in the GUI
     * @param msr the HRR device
     */
    public void load(AABoxMeasurer msr) {
        super.load(msr);
        d_alarmPanel.load(msr.getMeasurement(), msr.getMsrInfo().getAlarmInfo());
        d_aaBoxPanel.load(msr.getGeom());
    }

    /**
     * Saves a AABoxMeasurer from the GUI
     * @param msr the HRR device (perhaps null)
     * @return the changed AABoxMeasurer
     */
    public AABoxMeasurer save(AABoxMeasurer msr) {
        if (msr == null) {
            // A new measurer takes the box bounds taken from the edited geometry, in the unit
            // Geometry.LU; an existing one takes the geometry object itself.
            AABoxGeom aaboxGeom = d_aaBoxPanel.save();
            msr = new AABoxMeasurer(getDevcName(),
                                           Measurements.HRR,
                                           new UnitAABox(aaboxGeom.
                    getBoundingBox(new AABox()),
                    Geometry.LU));
        } else {
            super.save(msr);
            msr.setGeom(d_aaBoxPanel.save());
        }
        // Alarm settings are written on both paths, as the constructor does not take them.
        msr.getMsrInfo().setAlarmInfo(d_alarmPanel.save());
        return msr;
    }

}
