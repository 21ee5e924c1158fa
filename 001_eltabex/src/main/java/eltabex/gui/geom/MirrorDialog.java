/*
 * Builds a mirror dialog on top of the shared transform dialog, where the user checks any of the
 * X, Y and Z axes and gives a plane coordinate for each in the application's length unit. Each
 * checkbox enables or disables its value field. setBase fills all three fields from a base point.
 * taskTransform turns the checked values, with null for unchecked axes, into a MirrorTask using
 * the inherited mode and a fixed copy count of one.
 */
package eltabex.gui.geom;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.MirrorTask;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

/**
 * MirrorDialog: Dialog for mirroring objects along a plane.
 */
public class MirrorDialog extends TransformDialog {
  private final guiCheckBox d_cbX, d_cbY, d_cbZ;
  private final guiDoubleField d_valueX, d_valueY, d_valueZ;
  /**
   * Read once in the constructor; the title text, the values shown by setBase and the values sent
   * to the task all use this same unit.
   */
  private final Unit d_lengthUnit;
	private final guiPanel d_dlgPane;

  public MirrorDialog(PyroMod mediator, Collection<? extends IGeomSrc> objects) {
    super(Intl.__("Mirror"), mediator, objects, false, true);

    // The cast assumes the running application is an EltaBex instance.
    d_lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
    
    TitleSeparator mirrorPlaneTitleSep = 
      new TitleSeparator(Intl.__("Mirror Plane") + " (" + d_lengthUnit + ")");
    
    d_cbX = new guiCheckBox(" X");
    d_cbY = new guiCheckBox(" Y");
    d_cbZ = new guiCheckBox(" Z");
    d_valueX = new guiDoubleField();
    d_valueY = new guiDoubleField();
    d_valueZ = new guiDoubleField();
    
    d_cbX.addActionListener(new java.awt.event.ActionListener() {
      // d_cbX: Toggle value field
      public void actionPerformed(ActionEvent e) {
        // The field's enabled state follows the checkbox, and focus jumps into the field so a
        // value can be typed at once.
        d_valueX.setEnabled(d_cbX.isSelected());
        if(d_valueX.isEnabled()) d_valueX.grabFocus();
      }
    });
    
    d_cbY.addActionListener(new java.awt.event.ActionListener() {
      // d_cbY: Toggle value field
      public void actionPerformed(ActionEvent e) {
        d_valueY.setEnabled(d_cbY.isSelected());
        if(d_valueY.isEnabled()) d_valueY.grabFocus();
      }
    });

    d_cbZ.addActionListener(new java.awt.event.ActionListener() {
      // d_cbZ: Toggle value field
      public void actionPerformed(ActionEvent e) {
        d_valueZ.setEnabled(d_cbZ.isSelected());
        if(d_valueZ.isEnabled()) d_valueZ.grabFocus();
      }
    });

    guiPanel mirrorPlanePanel = new guiPanel(new GridBagLayout());
    int y = 0;
    GridBagUtil.add(mirrorPlanePanel, mirrorPlaneTitleSep, 
      0, y, 3, 1, 0, 0, 6, 0, 2, 1.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_cbX, 
      0, ++y, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, new guiLabel("="), 
      1, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_valueX, 
      2, y, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_cbY,
      0, ++y, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, new guiLabel("="), 
      1, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_valueY, 
      2, y, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_cbZ,
      0, ++y, 1, 1, 0, 12, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, new guiLabel("="), 
      1, y, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
    GridBagUtil.add(mirrorPlanePanel, d_valueZ, 
      2, y, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
    // The base-class button spans columns 0 and 1, below the three axis rows.
    GridBagUtil.add(mirrorPlanePanel, getCenterForBaseButton(), 
    	0, ++y, 2, 1, 0, 12, 0, 0, 0, 0.0, 0.0, 17);
    
    // Define layout of dialog
		d_dlgPane = super.getDialogPane();
    d_dlgPane.setLayout(new GridBagLayout());
		y = 0;
    GridBagUtil.add(d_dlgPane, getModePanel(), 
      0, y, 1, 1, 0, 0, 6, 0, 2, 0.0, 0.0, 17);
    GridBagUtil.add(d_dlgPane, mirrorPlanePanel, 
      0, ++y, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
    GridBagUtil.addGlue(d_dlgPane);
    
    // Finish initialization
    d_valueX.setEnabled(false);
    // The X, Y and Z value fields all start disabled, and only their checkbox listeners enable
    // them.
    d_valueY.setEnabled(false);
    d_valueZ.setEnabled(false);
    super.init();
  }
  
  //----------------------------------------------------------------------------
  // Overrides of virtual functions
  //----------------------------------------------------------------------------
  protected String getTaskDesc() {
    // Mode 1 gives the copy-and-mirror description; every other mode gives the plain mirror one.
    if(getMode() == 1) {
      return Intl.__("Copy/Mirror Objects");
    } else {
      return Intl.__("Mirror Objects");
    }
  }

  public int getNumCopies() {
    // Always one copy, whatever the mode.
    return 1;
  }
  
  //----------------------------------------------------------------------------
  // Private functions
  //----------------------------------------------------------------------------
  
  // xVal, yVal, zVal: getters for mirror plane values, null if not checked
  private UnitDouble getXVal() {
    // An unchecked axis yields null even if its field holds a number. For example, X checked with
    // 2.5 gives UnitDouble(2.5, d_lengthUnit), while Y unchecked gives null.
    if(d_cbX.isSelected())
      return new UnitDouble(d_valueX.getValue(), d_lengthUnit);
    return null;
  }
  
  private UnitDouble getYVal() {
    if(d_cbY.isSelected())
      return new UnitDouble(d_valueY.getValue(), d_lengthUnit);
    return null;
  }
  
  private UnitDouble getZVal() {
    if(d_cbZ.isSelected())
      return new UnitDouble(d_valueZ.getValue(), d_lengthUnit);
    return null;
  }
  
  protected void setBase(UnitPoint3D base) {
    // All three fields are overwritten, including disabled ones, so checking an axis later shows
    // the base coordinate already filled in.
    d_valueX.setValue(base.x(d_lengthUnit));
    d_valueY.setValue(base.y(d_lengthUnit));
    d_valueZ.setValue(base.z(d_lengthUnit));
  }
  
  // taskTransform: create task to mirror objects
  protected Task taskTransform(Collection<? extends IGeomSrc> objects) {
    UnitDouble x = getXVal();
    UnitDouble y = getYVal();
    UnitDouble z = getZVal();
    // Axes left unchecked reach MirrorTask as null. If no box is checked, all three arguments are
    // null.
    return new MirrorTask(getMediator(), objects, getMode(), getNumCopies(), x, y, z);
  }


}
