package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Helper class to layout widgets in a panel using GridBagLayout.
 * Makes it easier for the user to implicitly configure the panel
 * by just calling methods in this class rather than explicitly
 * setting all of the parameters.
 * 
 * Also adds glue to fill out the rest of the panel when the rows
 * are finalized.
 * 
 * If the container does not use GridBagLayout, a GridBagLayout is
 * set on it.
**/

public class GridBagHelper {
  
  public enum Anchor {

    TOP_LEFT,
    TOP,
    TOP_RIGHT,
    LEFT,
    CENTER,
    RIGHT,
    BOTTOM_LEFT,
    BOTTOM,
    BOTTOM_RIGHT;

  }

  // Widget uses whatever space remains
  public static int REMAINING = GridBagConstraints.REMAINDER;

  public static final int DEF_COL_SPACE = 6;
  public static final int DEF_ROW_SPACE = 6;
  public static final int DEF_INDENT = 18;
  public static final Anchor DEF_ANCHOR = Anchor.LEFT;
  public static final double DEF_FILL = 0.0;

  private final Container d_panel;
  public int d_colSpace;
  public int d_rowSpace;
  public int d_indent;
  public Anchor d_anchor;
  public double d_hfill;
  public double d_vfill;

  /**
   * True until the first nextRow, so the first row gets no top inset and later rows get
   * d_rowSpace.
   */
  private boolean d_firstRowAdded = true;
  private int d_currRow;
  private int d_currCol;
  private int d_indentLevel;

  /**
   * Creates a new GridBagHelper object.
   *
   * @param panel Panel which uses GridBag Layout for all child items
   * @param addBorder if true, a default border will be around the container box
   * @param colSpace number of pixels between columns
   * @param rowSpace number of pixels between rows
   */
  public GridBagHelper(Container panel,
                       boolean addBorder,
                       int colSpace,
                       int rowSpace) {

    d_panel = panel;

    if (!(d_panel.getLayout() instanceof GridBagLayout)) d_panel.setLayout(new GridBagLayout());

    d_colSpace = colSpace;
    d_rowSpace = rowSpace;
    d_indent = DEF_INDENT;
    d_anchor = DEF_ANCHOR;
    d_vfill = DEF_FILL;
    d_hfill = DEF_FILL;

    d_currCol = 0;
    d_currRow = 0;
    d_indentLevel = 0;

    // Add a default border (if requested)
    if (addBorder) addBorder();

  }

  /**
   * Creates a new GridBagHelper object.
   *
   * @param panel
   */
  public GridBagHelper(Container panel) {
    this(panel, false, DEF_COL_SPACE, DEF_ROW_SPACE);
  }
    /**
   * Creates a new GridBagHelper object.
   *
   * @param panel
   * @param addBorder
   */
  public GridBagHelper(Container panel, boolean addBorder) {
    this(panel, addBorder, DEF_COL_SPACE, DEF_ROW_SPACE);
  }

  /**
   * Sets the current row
   *
   * @param row The current row
   */
  public void setCurrentRow(int row) {
    d_currRow = row;
  }

  public int getCurrentRow() {
    return d_currRow;
  }

  /**
   * Sets the indenting state between on and off
   *
   * @param on true indicates to indent, false remove indent
   */
  public void indent(boolean on) {
    if (on)  indent();
    else unindent();
  }

  /**
   * Increases the number of the current indents
   */
  public void indent() {
    d_indentLevel++;
  }

  /**
   * Decreases the number of the current indents
   */
  public void unindent() {
    // Not clamped; unbalanced calls give a negative level and a negative left inset.
    d_indentLevel--;
  }

  /**
   * Adds a row that fills the width
   */
  public void addFilledRow(Object j) {
    // Weight 1.0 fills horizontally and REMAINING spans to the end of the row.
    addRow(j, 1.0, REMAINING);
  }

  /**
   * Adds a row where all contents are indented
   *
   * @param objs Components/spacer objects to add to the row
   */
  public void addIdentRow(Object ... objs) {
    indent(true);
    addRow(objs);
    indent(false);
  }

  /**
   * Adds one row of objects
   *
   * @param objs Components/spacer objects to add to the row
   */
  public void addRow(Object ... objs) {

    //  For convenience sake, test each of the objects and wrap string
    //  values with a label
    for (int i = 0; i < objs.length; i++) {
      if (objs[i] instanceof String) objs[i] = new guiLabel((String) objs[i]);
    }

    for (int i = 0; i < objs.length; ) {
      if (objs[i] == null || objs[i] instanceof Component) {
        // addCol returns the index of the next component or null, so the loop resumes there.
        i = addCol((Component) objs[i], objs, i + 1);
      }
      else {
        i++;
      }
    }

    nextRow();
  }

  /**
   * Updates the object to be at the next row
   */
  public void nextRow() {
    d_currRow++;
    d_firstRowAdded = false;
    d_currCol = 0;
  }

  /**
   * Calls addCol with the component to add and the list of parameters.
   *
   * @param col Component to add to the current position in the row
   * @param params Params consisting of:  
   *              - Anchor:  how to position the comp with respect to the col, 
   *              - double:  indicates how much to fill horiz
   *              - double[]:  how much to fill horiz / verti
   *              - int:  how long the component should be in columns (default 1)
   *              - int[]:  how many columns * rows the component occupies 
   *              - null:  ends the parameter list
   */
  public void addCol(Component col, Object ... params) {
    addCol(col, params, 0);
  }

  /**
   * Calls addCol with a component created from the specified text and the list of parameters.
   *
   * @param txt Text from which to create label to add to the current position in the row
   * @param params Params consisting of:  
   *              - Anchor:  how to position the comp with respect to the col, 
   *              - double:  indicates how much to fill horiz
   *              - double[]:  how much to fill horiz / verti
   *              - int:  how long the component should be in columns (default 1)
   *              - int[]:  how many columns * rows the component occupies 
   *              - null:  ends the parameter list
   */
  public void addCol(String txt, Object ... params) {
    addCol(new guiLabel(txt), params);
  }
  
  /**
   * Adds a column to the current a row.  This should be preceeded by calls to 
   * indent and unindent to reflect the indent level.
   *
   * @param p Component to add to the current position in the row, or null for a blank
   * @param objParams a list of parameters (offset by marker)
   * @param marker Offset in objParams where adding params start
   *
   * @return count of where in objParams the addCol() command ended its processing of params
   */
  public int addCol(Component p, Object[] objParams, int marker) {
    int indent = d_indentLevel * d_indent;
    int topIndent = (d_firstRowAdded) ? 0 : d_rowSpace;
    
    double hfill = d_hfill;
    double vfill = d_vfill;
    int numCols = 1;
    int numRows = 1;
    Anchor anchor = d_anchor;
    
    //  Iterate through each of the parameters until the start of the
    //  next one (a Component)
    int paramCtr = marker;
    for (; paramCtr < objParams.length; paramCtr++) {

      Object param = objParams[paramCtr];
      
      //  When we get a Component param then break, as the next 
      //  widget has the info to be processed in the next cycle
      if (param instanceof Component || param == null) break;

      if (param instanceof Anchor) {
        anchor = (Anchor) param;
      }
      else if (param instanceof Double) {
        hfill = (Double) param;
      }
      else if (param instanceof double[]) {
        // Arrays shorter than two elements throw ArrayIndexOutOfBoundsException.
        hfill = ((double[]) param)[0];
        vfill = ((double[]) param)[1];
      }
      else if (param instanceof Integer) {
        numCols = (Integer) param;
      }
      else if (param instanceof int[]) {
        numCols = ((int[]) param)[0];
        numRows = ((int[]) param)[1];
      }
  
    }

    // Only the first column gets the indent; later columns get the column spacing. With indent
    // level 2 and d_indent 18 the first inset is 36.
    int leftIndent = (d_currCol == 0) ? indent : d_colSpace;

    //  Null components are considered fixed spacing blanks so skip adding them if
    //  there isn't really a component to add...
    if (p == null) {
      // A blank still advances the column by its span so later widgets line up.
      d_currCol += numCols;
    }
    else {

      GridBagConstraints c = new GridBagConstraints();
  
      // A fill direction is set only where its weight is non-zero, so weight and stretching stay
      // in step.
      if (hfill == 0 && vfill == 0) c.fill = GridBagConstraints.NONE;
      else if (hfill == 0) c.fill = GridBagConstraints.VERTICAL;
      else if (vfill == 0) c.fill = GridBagConstraints.HORIZONTAL;
      else c.fill = GridBagConstraints.BOTH;  //  Both not zero
      c.weightx = hfill;
      c.weighty = vfill;
  
      switch (anchor) {
  
        case TOP_LEFT: c.anchor = GridBagConstraints.NORTHWEST; break;
        case TOP: c.anchor = GridBagConstraints.NORTH; break;
        case TOP_RIGHT: c.anchor = GridBagConstraints.NORTHEAST; break;
        case LEFT: c.anchor = GridBagConstraints.WEST; break;
        case CENTER: c.anchor = GridBagConstraints.CENTER; break;
        case RIGHT: c.anchor = GridBagConstraints.EAST; break;
        case BOTTOM_LEFT: c.anchor = GridBagConstraints.SOUTHWEST; break;
        case BOTTOM: c.anchor = GridBagConstraints.SOUTH; break;
        case BOTTOM_RIGHT: c.anchor = GridBagConstraints.SOUTHEAST; break;
  
      }
  
      c.gridx = d_currCol;
      c.gridy = d_currRow;
      c.gridwidth = numCols;
      c.gridheight = numRows;
  
      c.insets = new Insets(topIndent, leftIndent, 0, 0);
  
      // NOTE:  top, left, bottom, right
      d_panel.add(p, c);
      d_currCol += numCols;

    }

    return paramCtr;
  }

  /**
   * Finalizes the rows by adding invisible components at the end to fill out the space.
   * This should be called after all calls to addXXXRow and addCol.
   */
  public void finalizeRows() {

    // Now add glue to fill out the rest of the container
    GridBagUtil.addGlue(d_panel);
  }

  /**
   * Adds a border using the defaults.
   */
  public void addBorder() {
    addBorder(12, 12, 12, 12);
  }

  /**
   * Adds a border using provided insets
   *
   * @param top Border top space in pixels
   * @param left Border left space in pixels
   * @param bottom Border bottom space in pixels
   * @param right Border right space in pixels
   */
  public void addBorder (int top, int left, int bottom, int right) {

    if (d_panel instanceof JComponent) {
      ((JComponent) d_panel).setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
    }

  }

}
