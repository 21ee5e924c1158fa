/*
 * Builds the form used to define a beam path obscuration measurer. Below the base device-name
 * field it adds an AlarmInfoPanel tied to the PATH_OBSCURATION measurement, a titled separator,
 * and a LineSeg3DPanel that holds the beam path. load fills the beam and alarm panels from an
 * existing measurer. save either constructs a new measurer from the name and beam, or updates the
 * given one. In both cases save then writes the alarm settings into the measurer's measurement
 * info.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.measure.Measurements;
import eltabex.gui.geom.LineSeg3DPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiPanel;

/**
 * Dialog that is used to define a path obscuration measurer (a.k.a. beam smoke
 * detector).
 * 
 */
public class PathObscurationMeasurerDlg extends ADeviceDlg<PathObscurationMeasurer> {
    private final AlarmInfoPanel d_alarmPanel;
    /**
     * Created at field initialisation, so it exists before the constructor body places it in the
     * grid.
     */
    private final LineSeg3DPanel d_beamLocPanel = new LineSeg3DPanel();


    public PathObscurationMeasurerDlg(JFrame frame, PyroMod pyMod) {
        super(frame, Intl.__("Beam Detector Device"), pyMod, Intl.__("Device Name"),
                Intl.__("BEAM"));

        // The measurement passed in fixes which quantity the alarm settings refer to.
        d_alarmPanel = new AlarmInfoPanel(Measurements.PATH_OBSCURATION);

        TitleSeparator lineSeg = new TitleSeparator(Intl.__("Path"));

        guiPanel pane = getDialogPane();
        // The alarm panel, path title and beam panel occupy rows 1 to 3 across two columns; the
        // beam panel gets a left inset of 12 so it sits indented under its title.
        GridBagUtil.add(pane, d_alarmPanel, 0, 1, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0,
                GridBagConstraints.WEST);

        GridBagUtil.add(pane, lineSeg, 0, 2, 2, 1, 0, 0, 6, 0, 2, 0.0, 0.0,
                GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_beamLocPanel, 0, 3, 2, 1, 0, 12, 0, 0, 0, 0.0,
                0.0, GridBagConstraints.WEST);
    }


    public void load(PathObscurationMeasurer pathObscMsr) {
        super.load(pathObscMsr);

        d_beamLocPanel.load(pathObscMsr.getBeam());

        // The alarm panel gets both the measurer's measurement and its stored alarm info, so it
        // can show the settings against the right quantity.
        d_alarmPanel.load(pathObscMsr.getMeasurement(), pathObscMsr.getMsrInfo().getAlarmInfo());
    }


    public PathObscurationMeasurer save(PathObscurationMeasurer pathObscMsr) {
        // Null selects create mode; the constructor takes only the name and beam, and alarm info
        // is added below.
        if (pathObscMsr == null) {
            pathObscMsr = new PathObscurationMeasurer(getDevcName(),
                    d_beamLocPanel.getBeamLoc());
        } else {
            // Base fields are saved only when editing, since a new measurer already got its name
            // from the constructor.
            super.save(pathObscMsr);

            pathObscMsr.setBeam(d_beamLocPanel.getBeamLoc());
        }

        // save alarm panel
        pathObscMsr.getMsrInfo().setAlarmInfo(d_alarmPanel.save());

        return pathObscMsr;
    }
}
