package eltabex.gui.devices;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.gui.comboboxes.HeatLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * <p>Title: HeatDetectorDlg</p>
 *
 * <p>Description: GUI for creating or editing a heat detector.</p>
 *
 */

public class HeatDetectorDlg extends ADeviceDlg<HeatDetector> {
    /** current unit system declared */
    private UnitSystem d_currentUS =
            ((EltaBex) Application.getApp()).getUnitSystem();
    /** GUI for editing trip flags */
    private final TripFlagsPanel d_tripPanel;
    /** GUI for editing heat detector data: heat link model */
    private final HeatDetectorDataPanel d_dataPanel;
    /** GUI for editing point location */
    private final FreePointLocPanel d_pointLocPanel;

    /**
     * Creates a HeatDetectorDlg
     *
     * @param frame a JFrame
     * @param mod an PyroMod object (not null)
     */
    public HeatDetectorDlg(JFrame frame, PyroMod mod) {
        // The last argument is the default name prefix offered for new detectors; the dialog pane
        // already holds row 0, so the panels below start at row 1.
        super(frame, Intl.__("Heat Detector"), mod, Intl.__("Detector Name"), Intl.__("HD"));
        d_dataPanel = new HeatDetectorDataPanel(mod);
        d_pointLocPanel = new FreePointLocPanel();
        d_tripPanel = new TripFlagsPanel();
        guiPanel p = getDialogPane();
        // Row 2 is left empty here; rows 1, 3, 4 and 5 fix the vertical order of data, trip flags,
        // separator and location.
        GridBagUtil.add(p, d_dataPanel, 0, 1, 3, 1, 0, 0,
                        6, 12, 0, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, d_tripPanel, 0, 3, 3, 1, 0, 0,
                        0, 0, 0, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, new JSeparator(), 0, 4, 3, 1, 6, 0,
                        12, 0, 2, 0.0, 0.0,
                        17);
        GridBagUtil.add(p, d_pointLocPanel, 0, 5, 3, 1, 0, 0,
                        0, 0, 0, 0.0, 0.0,
                        17);
    }

    /**
     * Load a heat detector in the GUI (not null)
     * @param hd a heat detector
     */
    public void load(HeatDetector hd) {
        // The base class loads the shared device fields first; the panels then show the detector's
        // own link model, location and trip flags.
        super.load(hd);
        d_dataPanel.setHeatLinkModel(hd.getModel());
        d_pointLocPanel.load(hd.getLocation());
        d_tripPanel.load(hd.getTripFlags());
    }

    /**
     * Saves a heat detector from the GUI (perhaps null)
     * @param hd a heat detector
     * @return the changed detector
     */
    public HeatDetector save(HeatDetector hd) {
        // A null detector means creation: the constructor takes the name, link model and location,
        // so the base save is skipped on this path.
        if (hd == null) {
            hd = new HeatDetector(this.getDevcName(),
                                         d_dataPanel.getHeatLinkModel(),
                                         d_pointLocPanel.getFreePointLoc());
        } else {
            super.save(hd);
            hd.setModel(d_dataPanel.getHeatLinkModel());
            hd.setLocation(d_pointLocPanel.getFreePointLoc());
        }
        // Trip flags are written on both paths, since the constructor does not take them.
        hd.setTripFlags(d_tripPanel.save());
        return hd;
    }

    /**
     * Panel to select the link model of the heat detector
     */
    public static class HeatDetectorDataPanel extends guiPanel {
        private final guiComboBox<HeatLinkModel> d_linkCombo;

        /**
         * Creates a HeatDetectorDataPanel
         * @param mod an PyroMod object (not null)
         */
        public HeatDetectorDataPanel(PyroMod mod) {
            this.setLayout(new GridBagLayout());

            guiLabel linkL = new guiLabel(Intl.__("Link") + ":");
            // The minimum size is pinned to the preferred size so the combo keeps its width when
            // the layout is squeezed.
            d_linkCombo = new HeatLinkModelComboBox(mod.getHeatLinkModels());
            d_linkCombo.setMinimumSize(d_linkCombo.getPreferredSize());
            JButton editB = new JButton(Intl.__("Edit") + "...");

            editB.addActionListener(new ActionListener() {
                    /**
                     * Called when the action is performed.
                     * @param e the ActionEvent.
                     */
                    public void actionPerformed(ActionEvent e) {
                        // Editing the models may delete or replace the selected one; if the
                        // selection ends up empty while models remain, the first one is picked so
                        // the detector still has a link.
                        Actions.editHeatLinkModels((HeatLinkModel)
                                d_linkCombo.getSelectedItem());
                        if ((d_linkCombo.getSelectedItem() == null) &&
                            (d_linkCombo.getItemCount() > 0)) {
                            d_linkCombo.setSelectedIndex(0);
                        }
                    }
                });

            GridBagUtil.add(this, linkL, 0, 0, 1, 1, 0, 0,
                            0, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.add(this, d_linkCombo, 1, 0, 1, 1, 0, 0,
                            0, 12, 0, 0.0, 0.0,
                            17);
            GridBagUtil.add(this, editB, 2, 0, 1, 1, 0, 0,
                            0, 0, 0, 0.0, 0.0,
                            17);
        }

        /**
         * Get the link model selected
         * @return the selected heat link model
         */
        public HeatLinkModel getHeatLinkModel() {
            // Returns null when nothing is selected; validateData rejects that case before saving.
            return ((HeatLinkModel) d_linkCombo.getSelectedItem());
        }

        /**
         * Set the link model to display
         * @param model a heat link model
         */
        public void setHeatLinkModel(HeatLinkModel model) {
            d_linkCombo.setSelectedItem(model);
        }

        /**
         * Validate whether or not the data in the dialog is valid.
         *
         * @param display if true, displays an error message in the event of
         *   invalid data.
         * @param focus if true, set the focus to the first invalid component.
         * @return if the data is valid.
         */
        @Override
        public boolean validateData(boolean display, boolean focus) {
            // Parent checks run first and a failure there stops the link check.
            if (!super.validateData(display, focus)) {
                return false;
            }
            // A detector cannot be saved without a link model; the message and focus are each
            // applied only when their flag is set.
            if (d_linkCombo.getSelectedItem() == null) {
                if (display) {
                    guiDialog.
                            showInvalidEntryMessage(this,
                                                    Intl.__("Please choose a link."));
                }
                if (focus) {
                    d_linkCombo.requestFocus();
                }
                return false;
            }
            return true;
        }
    }
}
