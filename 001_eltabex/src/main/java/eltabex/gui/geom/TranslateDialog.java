/*
 * Collects a translation offset in X, Y and Z and shows the bounding box of the selected geometry
 * in read-only fields, then builds a TranslateTask for its TransformDialog base. The constructor
 * creates the fields, places the base's mode panel above the translate panel, and fills the box
 * fields from the selection before calling the base init. Offsets, labels and box values all use
 * the length unit captured once in d_lu. The overridden isIdentityTransform and taskTransform both
 * read the offset fields at call time through getOffset.
 */
package eltabex.gui.geom;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.TranslateTask;
import eltabex.util.GeomUtil;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

/**
 * The translate dialog allows the user to translate geometry via a copy or a move.
 *
 */
public class TranslateDialog extends TransformDialog {
  private guiDoubleField d_x; // X offset of translation
  private guiDoubleField d_y; // Y offset of translation
  private guiDoubleField d_z; // Z offset of translation

  /**
   * These six fields only display the selection bounds; the constructor makes them non-editable
   * and non-focusable, so the user cannot change them and tabbing skips them.
   */
  private guiDoubleField d_minXField; // current selection box minimum in x
  private guiDoubleField d_minYField; // current selection box minimum in y
  private guiDoubleField d_minZField; // current selection box minimum in z
  private guiDoubleField d_maxXField; // current selection box maximum in x
  private guiDoubleField d_maxYField; // current selection box maximum in y
  private guiDoubleField d_maxZField; // current selection box maximum in z

  /**
   * Read from the application's unit system when the dialog is created, so the offset label, the
   * displayed bounds and the point built by getOffset all share this one unit while the dialog is
   * open.
   */
  private final Unit d_lu =
      ((EltaBex) Application.getApp()).getUnitSystem().getLengthUnit(); // length unit

  /** Creates a new dialog for the specified mediator. The user is prompted to translate geometry. */
  public TranslateDialog(final PyroMod mediator,
      final Collection<? extends IGeomSrc> selection) {
    super(Intl.__("Translate"), mediator, selection, true, true);

    d_x = new guiDoubleField();
    d_y = new guiDoubleField();
    d_z = new guiDoubleField();

    d_minXField = new guiDoubleField();
    d_minYField = new guiDoubleField();
    d_minZField = new guiDoubleField();
    d_maxXField = new guiDoubleField();
    d_maxYField = new guiDoubleField();
    d_maxZField = new guiDoubleField();

    d_minXField.setEditable(false);
    d_minYField.setEditable(false);
    d_minZField.setEditable(false);
    d_maxXField.setEditable(false);
    d_maxYField.setEditable(false);
    d_maxZField.setEditable(false);

    d_minXField.setFocusable(false);
    d_minYField.setFocusable(false);
    d_minZField.setFocusable(false);
    d_maxXField.setFocusable(false);
    d_maxYField.setFocusable(false);
    d_maxZField.setFocusable(false);

    final Container pane = getDialogPane();
    pane.setLayout(new GridBagLayout());

    int y = 0;
    // The mode panel from the base class sits in row 0 and the translate panel in row 1; both fill
    // horizontally with weight 1.0 so they widen with the dialog.
    GridBagUtil.add(pane, this.getModePanel(), 0, y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(pane, this.getPanel(), 0, ++y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0,
        GridBagConstraints.WEST);

    // Bounds are filled from the selection before the base class init runs, so the read-only
    // fields already hold values by then.
    this.updateSelection(selection);
    super.init();
  }

  @Override
  protected String getTaskDesc() {
    // mode 1 copies the objects in addition to moving them
    return (this.getMode() == 1)
        ? Intl.__("Copy/Move Objects")
        : Intl.__("Move Objects");
  }

  private guiPanel getPanel() {
    final guiPanel panel = new guiPanel(new GridBagLayout());
    int y = 0;
    // Column 0 holds row labels and columns 1 to 3 hold X, Y and Z; the separator spans 99 columns
    // so it covers the whole width, and each ++y starts a new row.
    GridBagUtil.add(panel, new TitleSeparator(Intl.__("Translate")), 0, y, 99, 1, 0, 0,
        0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, new guiLabel("X"), 1, ++y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.CENTER);
    GridBagUtil.add(panel, new guiLabel("Y"), 2, y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.CENTER);
    GridBagUtil.add(panel, new guiLabel("Z"), 3, y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.CENTER);
    // The unit's string form is appended to the label, so if the length unit prints as m the label
    // reads "Offset (m): ".
    GridBagUtil.add(panel, new guiLabel(Intl.__("Offset") + " " + "(" + this.d_lu.toString() + ")" + ": "), 0, ++y, 1,
        1, 0, 0, 6, 12, GridBagConstraints.NONE,
        0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_x, 1, y, 1, 1, 0, 0, 6,
        6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_y, 2, y, 1, 1, 0, 0, 6,
        6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_z, 3, y, 1, 1, 0, 0, 6,
        6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.add(panel, new TitleSeparator(Intl.__("Selected Border")), 0, ++y, 40, 1, 6,
        0, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, new guiLabel(Intl.__("Min") + ": "), 0, ++y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_minXField, 1, y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_minYField, 2, y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_minZField, 3, y, 1, 1, 0, 0,
        6, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, new guiLabel(Intl.__("Max") + ": "), 0, ++y, 1, 1, 0, 0,
        0, 12, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_maxXField, 1, y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    GridBagUtil.add(panel, this.d_maxYField, 2, y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.NONE, 0.0, 0.0,
        GridBagConstraints.WEST);
    // Only this last cell has weight 1.0 in both directions, so any extra panel space goes to it
    // and the grid stays packed toward the top-left.
    GridBagUtil.add(panel, this.d_maxZField, 3, y, 1, 1, 0, 0,
        6, 0, GridBagConstraints.NONE, 1.0, 1.0,
        GridBagConstraints.WEST);
    return panel;
  }

  /** Returns the offset selected in the dialog. */
  private UnitPoint3D getOffset() {
    // Each field's Number value becomes a double and is paired with d_lu, so entering 5, 0 and 2
    // gives the point (5, 0, 2) in the length unit.
    return new UnitPoint3D(this.d_x.getValue().doubleValue(),
        this.d_y.getValue().doubleValue(),
        this.d_z.getValue().doubleValue(), this.d_lu);
  }

  /** Updates the current selection including the bounding box. */
  private void updateSelection(final Collection<? extends IGeomSrc> selected) {
    // The box covers the whole selection; its min and max corners are converted into d_lu by x, y
    // and z before they are shown.
    final UnitAABox selectionBounds = GeomUtil.getUnitBounds(selected);

    final UnitPoint3D boxLL = selectionBounds.getMin();
    final UnitPoint3D boxUR = selectionBounds.getMax();

    // Set the values of the minimum and maximum fields.
    this.d_minXField.setValue(boxLL.x(this.d_lu));
    this.d_minYField.setValue(boxLL.y(this.d_lu));
    this.d_minZField.setValue(boxLL.z(this.d_lu));
    this.d_maxXField.setValue(boxUR.x(this.d_lu));
    this.d_maxYField.setValue(boxUR.y(this.d_lu));
    this.d_maxZField.setValue(boxUR.z(this.d_lu));
  }

  /** Returns true when the entered offset is zero. */
  @Override
  protected boolean isIdentityTransform() {
    // The offset is compared through UnitPoint3D.equals with a zero point in the same unit, so (0,
    // 0, 0) counts as identity while (0, 0, 0.001) does not.
    return this.getOffset().equals(
        new UnitPoint3D(0.0, 0.0, 0.0, this.d_lu));
  }

  /** When the dialog returns successfully, return this task. */
  @Override
  protected Task taskTransform(final Collection<? extends IGeomSrc> geoms) {
    // The task gets the geometry passed in, the current mode (1 meaning copy and move, as
    // getTaskDesc shows), the copy count from the base class, and the offset read from the fields
    // at this moment.
    return new TranslateTask(this.getMediator(), geoms, this.getMode(),
        this.getNumCopies(), this.getOffset());
  }
} // end class
