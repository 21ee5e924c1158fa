/*
 * Shows a dialog for the snap-to-grid spacing. The constructor converts the given spacing from
 * Geometry.LU into the application's current length unit, and getSpacing converts the edited value
 * back. The field only accepts values above zero.
 */
package eltabex.mv.gui;

import java.awt.GridBagLayout;

import javax.swing.JFrame;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.geom.Geometry;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

/**
 *
 * Dialog box for editing the snap to grid value
 *
 */
public class EditSnapToGridDlg extends guiDialog {

    private guiDoubleField d_snapSpacing;

    public EditSnapToGridDlg(JFrame owner, double spacing) {
        super(owner, Intl.__("Snap-to Grid"), 9);

        // The spacing is shown in the user's chosen length unit, which is also written into the
        // label, so the number typed matches the unit displayed.
        Unit LU = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
        double converted = UnitDouble.convert(spacing, Geometry.LU, LU);
        d_snapSpacing = new guiDoubleField(converted, DoubleVR.above(0.0, false));

        guiPanel tp = getDialogPane();
        tp.setLayout(new GridBagLayout());

        GridBagUtil.add(tp, new guiLabel(Intl.__("Snap Spacing")+" ("+LU+"): "),
            0, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(tp, d_snapSpacing,
            1, 0, 1, 1, 0, 0, 0, 0);
    }

    public double getSpacing() {
        Unit LU = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
        System.out.println(UnitDouble.convert(d_snapSpacing.getValue(), LU, Geometry.LU));
        // The unit system is read again here rather than cached, and the value is converted back
        // to Geometry.LU. Callers always get the internal unit, whatever the display unit is.
        return UnitDouble.convert(d_snapSpacing.getValue(), LU, Geometry.LU);
    }
}
