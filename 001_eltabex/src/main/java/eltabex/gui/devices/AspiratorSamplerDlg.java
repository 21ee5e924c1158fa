/*
 * Provides the dialog for creating and editing an aspirator sampler, adding an alarm setpoint
 * panel and a free point location below the base class's name header. load fills both panels from
 * the device. save either creates a sampler from the entered name and location or renames and
 * relocates the given one, and in both cases it then stores the alarm info.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.ExSpecList;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.gui.geom.FreePointLocPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;

public class AspiratorSamplerDlg extends ADeviceDlg<AspiratorSampler> {
    private final AlarmInfoPanel d_alarmPanel;
    private final FreePointLocPanel d_pointLocPanel;

    public AspiratorSamplerDlg(final JFrame  owner, final PyroMod pyMod) {
        super(owner, Intl.__("Aspirator Sampler"), pyMod, Intl.__("Sampler Name"), Intl.__("ASAMP"));
        // The setpoint field starts in the unit of the soot mixture-fraction measurement obtained
        // here; load switches it to the device's own measurement unit.
        d_alarmPanel = new AlarmInfoPanel(ExSpecList.MixFrac.SOOT.getMsr(6));
        d_pointLocPanel = new FreePointLocPanel();
        final guiPanel dlgPane = getDialogPane();

        // Rows 3 to 5 sit below the base class's header in row 0.
        GridBagUtil.add(dlgPane, d_alarmPanel,
                0, 3, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, new JSeparator(),
                0, 4, 3, 1, 6, 0, 12, 0, 2, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dlgPane, d_pointLocPanel,
                0, 5, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
    }

    @Override
    public void load(AspiratorSampler devc) {
        super.load(devc);
        d_alarmPanel.load(devc.getMeasurement(), devc.getMsrInfo().getAlarmInfo());
        d_pointLocPanel.load(devc.getLocation());
    }

    @Override
    public AspiratorSampler save(AspiratorSampler devc) {
        // A null argument means a new sampler built from the entered name and location, so the
        // base save, which only renames, is skipped.
        if (devc == null)
            devc = new AspiratorSampler(getDevcName(), d_pointLocPanel.getFreePointLoc());
        else {
            super.save(devc);
            devc.setLocation(d_pointLocPanel.getFreePointLoc());
        }

        // alarm info saved w/ the sampler.
        devc.getMsrInfo().setAlarmInfo(d_alarmPanel.save());
        return devc;
    }
}
