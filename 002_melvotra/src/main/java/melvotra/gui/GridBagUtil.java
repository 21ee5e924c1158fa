package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;

/**
 * An assortment of basic common grid bag utilities which help with laying out gui components
 * using a grid bag layout.  These extend traditional techniques by adding configurable
 * border insets of elements.
 * 
 * Makes it easier to add a component to a GridBag container using a single call.  Also
 * contains methods to glue components so that they fill holes in your widgets.
*/

public class GridBagUtil {


  /** Simple function that uses GridBagUtil to just add a component to a container **/
  public static void add(Container panel, Component component,
                                int x, int y,
                                int width, int height,
                                int top, int left, int bottom, int right) {

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = width;
    c.gridheight = height;
    c.insets = new Insets(top, left, bottom, right);

    panel.add(component, c);

  }

  public static void add(Container panel, Component component,
                                int x, int y,
                                int width, int height,
                                int top, int left, int bottom, int right,
                                int fill, double weightx, double weighty) {

    GridBagConstraints c = new GridBagConstraints();
    c.fill = fill;
    c.weightx = weightx;
    c.weighty = weighty;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = width;
    c.gridheight = height;
    c.insets = new Insets(top, left, bottom, right);

    panel.add(component, c);

  }

  public static void add(Container panel, Component component,
                                int x, int y,
                                int width, int height,
                                int top, int left, int bottom, int right,
                                int fill, double weightx, double weighty,
                                int anchor) {

    GridBagConstraints c = new GridBagConstraints();
    c.fill = fill;
    c.weightx = weightx;
    c.weighty = weighty;
    c.anchor = anchor;
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = width;
    c.gridheight = height;
    c.insets = new Insets(top, left, bottom, right);

    panel.add(component, c);

  }

  /**
   * Adds invisible glue directly in the panel to the right and bottom.  This is
   * one component added at the right bottom.
   */
  public static void addGlue(Container panel) {

    GridBagConstraints c = new GridBagConstraints();

    c.weightx = 1;
    c.weighty = 1;
    // Cell 99,99 assumes the layout uses fewer than 99 rows and columns; with more, the glue no
    // longer sits at the bottom right.
    c.gridx = 99;
    c.gridy = 99;
    panel.add(Box.createGlue(), c);

  }

  /**
   * Adds invisible glue directly in the panel at the bottom.  This is
   * only one component added here.
   **/
  public static void addVerticalGlue(Container panel) {
    
    GridBagConstraints c = new GridBagConstraints();

    c.anchor = GridBagConstraints.SOUTH;
    c.fill = GridBagConstraints.VERTICAL;
    c.weighty = 1;
    // gridx keeps its default RELATIVE, placing the glue after the last added component.
    c.gridy = 99;
    panel.add(Box.createGlue(), c);
    
  }

  public static void addHorizontalGlue(Container panel) {
    
    GridBagConstraints c = new GridBagConstraints();

    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    // Placed in column 99 so it lies past the used columns and takes the spare width.
    c.gridx = 99;
    panel.add(Box.createGlue(), c);
    
  }

}
