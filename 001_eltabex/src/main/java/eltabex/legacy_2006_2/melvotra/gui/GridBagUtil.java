/*
 * Places Swing components in a GridBagLayout container with a single call by building fresh
 * GridBagConstraints from a grid cell, a span and insets. The three add overloads differ only in
 * how many constraint fields the caller sets: fill and weights, and then anchor. The glue helpers
 * drop a glue component into a far row or column so that the extra space collects there.
 */
package eltabex.legacy_2006_2.melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagUtil
{
    /**
     * Fills horizontally with zero weights and a north-west anchor, so the component takes its
     * preferred height and leaves the extra space to other cells.
     */
    public static void add(Container pane, Component comp,
                           int xpos, int ypos, int width, int height,
                           int top, int left, int bottom, int right)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = xpos;
        c.gridy = ypos;
        c.gridwidth = width;
        c.gridheight = height;
        // Insets take their values in the order top, left, bottom, right, which matches this
        // method's parameter order.
        c.insets = new Insets(top, left, bottom, right);
        pane.add(comp, c);
    }

    /**
     * Same as the first overload, except the caller chooses fill and the weights; the anchor stays
     * north-west.
     */
    public static void add(Container pane, Component comp,
                           int xpos, int ypos, int width, int height,
                           int top, int left, int bottom, int right,
                           int fill, double weightx, double weighty)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = fill;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = xpos;
        c.gridy = ypos;
        c.gridwidth = width;
        c.gridheight = height;
        c.insets = new Insets(top, left, bottom, right);
        pane.add(comp, c);
    }

    /**
     * Fully explicit variant that also lets the caller choose the anchor.
     */
    public static void add(Container pane, Component comp,
                           int xpos, int ypos, int width, int height,
                           int top, int left, int bottom, int right,
                           int fill, double weightx, double weighty,
                           int anchor)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = fill;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.gridx = xpos;
        c.gridy = ypos;
        c.gridwidth = width;
        c.gridheight = height;
        c.insets = new Insets(top, left, bottom, right);
        pane.add(comp, c);
    }

    /**
     * Glue in cell (99, 99) with weight 1 in both directions takes up all leftover space, so
     * components in lower-numbered cells stay packed toward the top-left; this works only while
     * real components use indices below 99.
     */
    public static void addGlue(Container pane)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 99;
        c.gridy = 99;
        pane.add(Box.createGlue(), c);
    }

    /**
     * Vertical glue in row 99 soaks up leftover height only, with gridx left at its default, so
     * the rows above stay at the top.
     */
    public static void addVerticalGlue(Container pane)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 1;
        c.gridy = 99;
        pane.add(Box.createGlue(), c);
    }
}
