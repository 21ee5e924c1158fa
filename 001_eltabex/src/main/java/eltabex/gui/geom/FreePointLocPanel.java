/*
 * Edits a free point location made of a 3D location, an orientation vector and a rotation angle in
 * degrees. The constructor lays out the location row, then the X, Y and Z orientation fields, then
 * the rotation field with its unit label. It ends by loading a default FreePointLoc. load copies a
 * FreePointLoc's values into the widgets, and getFreePointLoc builds a new FreePointLoc from their
 * current contents.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.geom.FreePointLoc;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class FreePointLocPanel extends guiPanel {

    private UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
// *************************************************************************
// *** Members **** *******************************************************
// *************************************************************************

    // Location xyz coords
    private Point3DPanel d_locPanel;

    // Orientation vector and rotation
    private guiConstUnitDoubleField d_rotation;
    /**
     * The orientation components are plain doubles with no unit, unlike the rotation field.
     */
    private guiDoubleField d_xOrien;
    private guiDoubleField d_yOrien;
    private guiDoubleField d_zOrien;


// *************************************************************************
// *** Constructors *** ****************************************************
// *************************************************************************

    public FreePointLocPanel() {
        setLayout(new GridBagLayout());
        // y tracks the grid row: the location panel is placed at row 0, the orientation fields at
        // row 1 and the rotation at row 2.
        int y = 0;
        guiLabel label2 = new guiLabel(Intl.__("Orientation"));
        guiLabel rotLabel = new guiLabel(Intl.__("Rotation") + ":");
        d_rotation = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE);
        // The label text comes from the rotation field's own unit, the degree unit it was created
        // with.
        guiLabel degressLabel = new guiLabel(d_rotation.getUnit().toString());

        d_locPanel = new Point3DPanel(Intl.__("Location"));
        guiLabel xLabel = new guiLabel(Intl.__("X") + ":");
        guiLabel yLabel = new guiLabel(Intl.__("Y") + ":");
        guiLabel zLabel = new guiLabel(Intl.__("Z") + ":");

        d_xOrien = new guiDoubleField();
        d_yOrien = new guiDoubleField();
        d_zOrien = new guiDoubleField();

        d_locPanel.addToPanel(this, 0, y++);
        GridBagUtil.add(this, label2, 0, y,
                        1, 1, 0, 0, 6, 12,
                        0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, xLabel, 1, y,
                                1, 1, 0, 0, 6, 12,
                                0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_xOrien, 2, y,
                                1, 1, 0, 0, 6, 12,
                                0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, yLabel, 3, y,
                                1, 1, 0, 0, 6, 12,
                                0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_yOrien, 4, y,
                                1, 1, 0, 0, 6, 12,
                                0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, zLabel, 5, y,
                                1, 1, 0, 0, 6, 12,
                                0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_zOrien, 6, y++,
                                1, 1, 0, 0, 6, 0,
                                0, 0, 0, GridBagConstraints.WEST);

        // The rotation field goes in column 2, leaving column 1 empty, so it lines up under the X
        // orientation field.
        GridBagUtil.add(this, rotLabel, 0, y,
                        1, 1, 0, 0, 0, 12,
                        0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_rotation, 2, y,
                        1, 1, 0, 0, 0, 12,
                        0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, degressLabel, 3, y,
                        1, 1, 0, 0, 0, 12,
                        0, 0, 0, GridBagConstraints.WEST);

        // Loading a fresh FreePointLoc gives every field that class's default values.
        load(new FreePointLoc());
    }


// *************************************************************************
// *** Accessors/mutators ** **********************************************
// *************************************************************************
    /**
     * Set each of the text fields for the FreePointLoc.
     */
    public void load(FreePointLoc specs) {
        // specs and its orientation must be non-null, since their fields are read directly.
        d_locPanel.load(specs.d_location);
        d_xOrien.setValue(specs.d_orientation.x);
        d_yOrien.setValue(specs.d_orientation.y);
        d_zOrien.setValue(specs.d_orientation.z);
        d_rotation.setValue(specs.d_rotation);
    }

    /**
     * Get the FreePointLoc with values from the fields.
     */
    public FreePointLoc getFreePointLoc() {
        // A new FreePointLoc is built on each call from the current field values; the orientation
        // vector is taken as typed, with no normalization.
        UnitPoint3D loc = d_locPanel.save();
        Vector3d orien = new Vector3d(d_xOrien.getValue(), d_yOrien.getValue(),
                d_zOrien.getValue());

        return new FreePointLoc(loc, orien, d_rotation.getValue());
    }
}
