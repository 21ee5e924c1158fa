/*
 * Dialog for choosing boundary output measurements that adds two inputs to the measurement set
 * dialog: a characteristic velocity for the pressure coefficient and a temperature for gauge heat
 * flux. Each input row is shown only while its measurement is selected. Values are loaded from the
 * model's boundary output when the dialog is built. saveValues writes them back only for
 * measurements that the boundary output then contains.
 */
package eltabex.gui.output;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

public class BoundariesDlg extends MeasurementSetDialog {
    /**
     * Same object handed to the superclass as the output being edited.
     */
    private final Boundaries d_boundaries;

    private final guiConstUnitDoubleField d_charVelFld;
    private final guiConstUnitDoubleField d_gaugeTempFld;
    private final ComponentGroup d_charVelGroup;
    private final ComponentGroup d_gaugeTempGroup;

    public BoundariesDlg(JFrame owner, PyroMod mod) {
        super(owner, Intl.__("Animated Boundary Quantities"), mod.getMeasurements(), mod.getBoundaryOutput(), Integer.MAX_VALUE,
            PyroPrefs.LastBndfDlgSizeX, PyroPrefs.LastBndfDlgSizeY);

        d_boundaries = mod.getBoundaryOutput();

        UnitSystem units = EltaBex.getApp().getUnitSystem();
        d_charVelFld = new guiConstUnitDoubleField(units.getVelocityUnit());
        d_gaugeTempFld = new guiConstUnitDoubleField(units.getTempUnit());
        // loadBoundariesValues sets this field to null when gauge heat flux is not among the
        // stored measurements.
        d_gaugeTempFld.aliasValue(null, new String[] { "TMPA", "" });

        guiLabel charVelLabel = new guiLabel(
            Intl.__("Characteristic Velocity for Pressure Coefficient:"));
        guiLabel charVelUnitLabel = new guiLabel(units.getVelocityUnit().toString());
        guiLabel gaugeTempLabel = new guiLabel(
            Intl.__("Temperature for Measuring Gauge Heat Flux:"));
        guiLabel gaugeTempUnitLabel = new guiLabel(units.getTempUnit().toString());

        guiPanel dialogPane = getDialogPane();
        // GridBagLayout orders rows by gridy, so starting at 50 puts these rows after any rows
        // with smaller indexes; row++ on the last cell of each row moves to the next row.
        int row = 50;
        GridBagUtil.add(dialogPane, charVelLabel, 0, row, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dialogPane, d_charVelFld, 1, row, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dialogPane, charVelUnitLabel, 2, row++, 1, 1, 0, 6, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

        GridBagUtil.add(dialogPane, gaugeTempLabel, 0, row, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dialogPane, d_gaugeTempFld, 1, row, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(dialogPane, gaugeTempUnitLabel, 2, row++, 1, 1, 0, 6, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

        // Groups let updateSelection hide or show a label, its field and its unit label together.
        d_charVelGroup = new ComponentGroup(
            new Component[] { charVelLabel, d_charVelFld, charVelUnitLabel });
        d_gaugeTempGroup = new ComponentGroup(
            new Component[] { gaugeTempLabel, d_gaugeTempFld, gaugeTempUnitLabel });

        // Packing after all rows are added makes the minimum size cover the extra rows.
        pack();
        setMinimumSize(getPreferredSize());

        // Runs last because it ends in updateSelection, which needs both groups to exist.
        loadBoundariesValues();
    }

    protected String getTaskDesc() {
        return Intl.__("Save Boundary Quantities");
    }

    protected void updateSelection() {
        // Visibility follows the current selection in the dialog, not the stored measurements.
        d_gaugeTempGroup.setVisible(isMsrSelected(Measurements.GAUGE_HEAT_FLUX));
        d_charVelGroup.setVisible(isMsrSelected(Measurements.PRESSURE_COEFFICIENT));
    }

    public void loadBoundariesValues() {
        // When the pressure coefficient is not stored, the field shows the default SIUS.newud(1,
        // 8) instead of a stored velocity.
        if (d_boundaries.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT))
            d_charVelFld.setValue(d_boundaries.getPressCoeffCharVel());
        else
            d_charVelFld.setValue(SIUS.newud(1, 8));

        if (d_boundaries.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX))
            d_gaugeTempFld.setValue(d_boundaries.getGaugeTemperature());
        else
            d_gaugeTempFld.setValue(null);

        updateSelection();
    }

    public void saveValues() {
        // super.saveValues() runs first, so the contains checks below see the measurements as that
        // call leaves them; values for measurements not contained are not written.
        super.saveValues();
        if (d_boundaries.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT))
            d_boundaries.setPressCoeffCharVel(d_charVelFld.getValue());

        if (d_boundaries.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX))
            d_boundaries.setGaugeTemperature(d_gaugeTempFld.getValue());
    }
}
