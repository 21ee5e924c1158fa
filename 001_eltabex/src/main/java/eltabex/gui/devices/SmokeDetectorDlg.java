/*
 * Builds the form used to create or edit a smoke detector. It stacks a data panel with a smoke
 * link model combo and Edit button, a TripFlagsPanel, a separator, and a free-point location panel
 * under the base name field. load pushes an existing detector's model, location and trip flags
 * into those panels. save builds a new SmokeDetector from the name, model and location when given
 * null, otherwise updates the given detector. In both cases it then writes the trip flags.
 * SmokeDetectorDataPanel is static because, unlike the nozzle panel, it needs nothing from the
 * enclosing dialog.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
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
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.gui.comboboxes.SmokeLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class SmokeDetectorDlg extends ADeviceDlg<SmokeDetector> {
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp())
            .getUnitSystem();

    /**
     * Saved separately from the constructor arguments, so both new and edited detectors get their
     * trip flags through setTripFlags.
     */
    private final TripFlagsPanel d_tripPanel;
    private final SmokeDetectorDataPanel d_dataPanel;
    private final FreePointLocPanel d_pointLocPanel;


    public SmokeDetectorDlg(JFrame frame, PyroMod pyMod) {
        super(frame, Intl.__("Smoke Detector"), pyMod, Intl.__("Detector Name"), Intl.__("SD"));

        d_dataPanel = new SmokeDetectorDataPanel(pyMod);
        d_pointLocPanel = new FreePointLocPanel();
        d_tripPanel = new TripFlagsPanel();

        guiPanel pane = getDialogPane();
        // Data panel at row 1, trip flags at row 2, separator at row 3 and location at row 4, each
        // spanning three columns.
        GridBagUtil.add(pane, d_dataPanel, 0, 1, 3, 1, 0, 0, 6, 12, 0, 0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_tripPanel, 0, 2, 3, 1, 0, 0, 6, 12, 0, 0, 0,
                GridBagConstraints.WEST);

        GridBagUtil.add(pane, new JSeparator(), 0, 3, 3, 1, 6, 0, 12, 0, 2,
                0, 0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_pointLocPanel, 0, 4, 3, 1, 0, 0, 0, 0, 0, 0, 0,
                GridBagConstraints.WEST);
    }


    public void load(SmokeDetector smokeDetector) {
        super.load(smokeDetector);

        // Only the model, location and trip flags are copied here; the name is handled by
        // super.load.
        d_dataPanel.setSmokeLinkModel(smokeDetector.getModel());
        d_pointLocPanel.load(smokeDetector.getLocation());
        d_tripPanel.load(smokeDetector.getTripFlags());
    }


    public SmokeDetector save(SmokeDetector smokeDetector) {
        // In create mode the constructor takes the name, model and location together, and
        // super.save is skipped.
        if (smokeDetector == null) {
            smokeDetector = new SmokeDetector(getDevcName(),
                    d_dataPanel.getSmokeLinkModel(),
                    d_pointLocPanel.getFreePointLoc());
        } else {
            // In edit mode the base fields are saved first, then the model and location are
            // replaced from the panels.
            super.save(smokeDetector);
            smokeDetector.setModel(d_dataPanel.getSmokeLinkModel());
            smokeDetector.setLocation(d_pointLocPanel.getFreePointLoc());
        }

        // Applied after either branch, so create and edit both end with the panel's flags.
        smokeDetector.setTripFlags(d_tripPanel.save());

        return smokeDetector;
    }


    public static class SmokeDetectorDataPanel extends guiPanel {
        /**
         * Declared with the guiComboBox type but built as a SmokeLinkModelComboBox; the getter
         * still casts the selected item.
         */
        private final guiComboBox<SmokeLinkModel> d_modelCombo;


        public SmokeDetectorDataPanel(PyroMod pyMod) {
            setLayout(new GridBagLayout());

            // setup the smoke Model combo box & edit button
            guiLabel modLbl = new guiLabel(Intl.__("Model") + ":");

            d_modelCombo = new SmokeLinkModelComboBox(pyMod.getSmokeLinkModels());
            d_modelCombo.setMinimumSize(d_modelCombo.getPreferredSize());

            JButton btn = new JButton(Intl.__("Edit") + "...");
            // After the model editor closes, an empty selection is filled with index 0 whenever
            // the combo has items. This differs from the nozzle panel, which picks the first item
            // of a given type.
            btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Actions.editSmokeLinkModels((SmokeLinkModel) d_modelCombo.getSelectedItem());

                    // select a model if none is selected (possible b/c user
                    // may have just created a model)
                    if ((d_modelCombo.getSelectedItem() == null)
                            && (d_modelCombo.getItemCount() > 0)) {
                        d_modelCombo.setSelectedIndex(0);
                    }
                }
            });

            // Label, combo and button share row 1 in columns 0 to 2; the label and combo get a
            // right inset of 12.
            GridBagUtil.add(this, modLbl, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0, 0,
                    GridBagConstraints.WEST);

            GridBagUtil.add(this, d_modelCombo, 1, 1, 1, 1, 0, 0, 0, 12, 0, 0,
                    0, GridBagConstraints.WEST);

            GridBagUtil.add(this, btn, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
                    GridBagConstraints.WEST);
        }


        public SmokeLinkModel getSmokeLinkModel() {
            return (SmokeLinkModel) (d_modelCombo.getSelectedItem());
        }


        public void setSmokeLinkModel(SmokeLinkModel model) {
            // Passing a model missing from the combo's list leaves the outcome to the combo's
            // setSelectedItem behaviour; validateData then catches a null selection.
            d_modelCombo.setSelectedItem(model);
        }


        /**
         * Fails when no model is selected; the message and the focus change each happen only if
         * their flag is true.
         */
        public boolean validateData(boolean showMsg, boolean makeFocused) {
            if (!super.validateData(showMsg, makeFocused)) {
                return false;
            }

            if (d_modelCombo.getSelectedItem() == null) {
                if (showMsg) {
                    guiDialog.showInvalidEntryMessage(this, Intl.__("Please choose a model."));
                }

                if (makeFocused) {
                    d_modelCombo.requestFocus();
                }

                return false;
            }

            return true;
        }
    }
}
