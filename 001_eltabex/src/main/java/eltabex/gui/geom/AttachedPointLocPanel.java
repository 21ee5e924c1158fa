/*
 * Swing panel that edits an attached point location: a 3D position through Point3DPanel, a face
 * normal as three plain doubles, and a rotation angle in degrees. load copies an AttachedPointLoc
 * into the fields, and getAttachedPointLoc builds a new one from them, so the panel keeps no
 * object of its own between calls. The constructor fills the fields from a default
 * AttachedPointLoc.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;

import eltabex.EltaBex;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

@SuppressWarnings("serial")
public class AttachedPointLocPanel extends guiPanel
{
	private final UnitSystem d_currentUS;
    private Point3DPanel d_locPanel;
    private guiConstUnitDoubleField d_rotation;
    private guiDoubleField d_xOrien;
    private guiDoubleField d_yOrien;
    private guiDoubleField d_zOrien;
    
    public AttachedPointLocPanel() {
    	d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
    	setLayout(new GridBagLayout());
    	// Row counter: the location uses row 0, the normal label with its X, Y and Z fields uses
    	// row 1, and the rotation uses row 2.
    	int y = 0;
    	guiLabel normalLabel = new guiLabel(__("Normal of Solid"));
        guiLabel rlabel = new guiLabel(__("Rotation") + ":");
        // Created with degrees as its unit; unitL shows that unit's name beside the field.
        d_rotation = new guiConstUnitDoubleField(NonSI.DEGREE_ANGLE);
        guiLabel unitL = new guiLabel(d_rotation.getUnit().toString());
        
        d_locPanel = new Point3DPanel(__("Location"));
        guiLabel labelX = new guiLabel(__("X") + ":");
        guiLabel labelY = new guiLabel(__("Y") + ":");
        guiLabel labelZ = new guiLabel(__("Z") + ":");
        d_xOrien = new guiDoubleField();
        d_yOrien = new guiDoubleField();
        d_zOrien = new guiDoubleField();
        
        d_locPanel.addToPanel(this, 0, y++);
        GridBagUtil.add(this, normalLabel, 0, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, labelX, 1, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_xOrien, 2, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        GridBagUtil.add(this, labelY, 3, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, d_yOrien, 4, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        GridBagUtil.add(this, labelZ, 5, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        // The last normal field has no right inset, and this call moves the row counter on to the
        // rotation row.
        GridBagUtil.add(this, d_zOrien, 6, y++,
                1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        GridBagUtil.add(this, rlabel, 0, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 
                GridBagConstraints.WEST);
        // The rotation field sits in column 2, under the X normal value, which leaves column 1
        // empty on this row.
        GridBagUtil.add(this, d_rotation, 2, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                GridBagConstraints.WEST);
        GridBagUtil.add(this, unitL, 3, y,
                1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                GridBagConstraints.WEST);
        
        // Fills every field from a default-constructed AttachedPointLoc, so the panel opens
        // showing the default values.
        load(new AttachedPointLoc());
	
    }
    public void load(AttachedPointLoc apl) {
        d_locPanel.load(apl.d_location);
        d_xOrien.setValue(apl.d_faceNormal.x);
        d_yOrien.setValue(apl.d_faceNormal.y);
        d_zOrien.setValue(apl.d_faceNormal.z);
        d_rotation.setValue(apl.d_rotation);
    }
	public AttachedPointLoc getAttachedPointLoc() {
		UnitPoint3D upoint3D = d_locPanel.save();
		// The normal components are passed as entered; no normalization happens here.
		Vector3d vectorNormal = new Vector3d(
				d_xOrien.getValue().doubleValue(),
				d_yOrien.getValue().doubleValue(),
				d_zOrien.getValue().doubleValue()
		);
		return new AttachedPointLoc(upoint3D, vectorNormal, d_rotation.getValue());
	}

}
