/*
 * Draws a button whose normal content is followed by an optional separator and a drop-down arrow.
 * A mouse click in the arrow area toggles a popup menu instead of firing the button's action.
 * processMouseEvent records the mouse location only for the length of its dispatch, so
 * fireActionPerformed can tell which part was clicked. An action started some other way, such as
 * by keyboard, has no location and takes the normal action path. The preferred size is the plain
 * button width plus the separator and arrow widths. The separator is painted only while the mouse
 * is over the button.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class SplitButton extends JButton
{
  private JPopupMenu dropDownMenu;
  private int d_orient;
  /**
   * Set by the enter and exit listener. paintComponent reads it to decide whether to draw the
   * separator.
   */
  private boolean d_mouseInside = false;
  /**
   * Non-null only while processMouseEvent is dispatching an event.
   */
  private Point d_mouseEvtLoc = null;

  public SplitButton()
  {
    this(" ");
  }
  
  public SplitButton(String text)
  {
    this(text, SwingConstants.SOUTH);
  }

  public SplitButton(String text, int orient)
  {
    super(text);
    d_orient = orient;
    setHorizontalAlignment(SwingConstants.LEFT);
    addMouseListener(new MouseAdapter()
    {
      public void mouseEntered(MouseEvent e)
      {
        d_mouseInside = true;
        repaint();
      }
      
      public void mouseExited(MouseEvent e)
      {
        d_mouseInside = false;
        repaint();
      }
    });
  }
  
  /**
   * Only the field changes here. The new direction shows on the next paint and the next size
   * query.
   */
  public void setArrowOrient(int orient)
  {
    d_orient = orient;
  }
  
  public int getArrowOrient() { return d_orient; }

  public void setMenu(JPopupMenu menu)
  {
    dropDownMenu = menu;
  }

  public JPopupMenu getMenu()
  {
    return dropDownMenu;
  }
  
  protected void processMouseEvent(MouseEvent e)
  {
    d_mouseEvtLoc = e.getPoint();
    super.processMouseEvent(e);
    // Cleared afterward, so a later action that does not come from a mouse event sees null and
    // fires normally.
    d_mouseEvtLoc = null; // No loc since processMouseEvent was called
  }
  
  protected void fireActionPerformed(ActionEvent e)
  {
    // For example, if the plain button is 80 pixels wide, a click at x 78 or beyond toggles the
    // menu and the action is not fired.
    if(isOverDropdownBtn(d_mouseEvtLoc))
    {
      //  Bring up the dropdown menu
      if(dropDownMenu == null) return;
      if(!dropDownMenu.isVisible())
      {
        int x = 0; 
        // The menu opens just below the button, lined up with its left edge.
        int y = getPreferredSize().height;
        dropDownMenu.show(this, x, y);
      }
      else dropDownMenu.setVisible(false); // If it's showing, make it go away
    }
    else super.fireActionPerformed(e);
  }
  
  private boolean isOverDropdownBtn(Point p)
  {
    // Tests the field rather than p. Both hold the same point when called from
    // fireActionPerformed.
    if(d_mouseEvtLoc == null) return false;
    return p.x > getActionPreferredSize().width - 3;
  }

  public void addActionListener(ActionListener l)
  {
    super.addActionListener(l);
  }
  
  protected void paintComponent(Graphics g)
  {
    // Works on a copy so the translations below don't affect the caller's Graphics. The copy is
    // disposed at the end.
    Graphics g2 = g.create();
    super.paintComponent(g2);
    
    // Moves the origin to the end of the plain button area, overlapping it by 3 pixels.
    g2.translate(getActionPreferredSize().width - 3, 0); // Shift right
    
    // Paint the buttons separator line
    CustomSep sep = new CustomSep();
    // Moves on past the separator's width, less 3 more pixels, to where the arrow is drawn.
    g2.translate(sep.getPreferredSize().width - 3, 0);
    
    // Paint the arrow
    CustomArrow arrow = new CustomArrow(d_orient);
    arrow.setEnabled(isEnabled());
    // The arrow gets its preferred width and the full button height.
    arrow.setSize(new Dimension(arrow.getPreferredSize().width, getSize().height));
    arrow.paintComponent(g2);
    
    if(d_mouseInside) // Only display when the mouse is over the button
    {
      // Translate to the origin of the separator's painting region
      g2.translate(-(sep.getPreferredSize().width - 3), 0);
      
      // Fit the separator's size and vertical location to the button's insets
      sep.setSize(new Dimension(sep.getPreferredSize().width, 
                                getSize().height - getInsets().top - getInsets().bottom + 1));
      sep.setEnabled(isEnabled());
      // The separator starts one pixel above the top inset, and its height covers the inner area
      // plus one pixel.
      int yOffset = getInsets().top - 1;
      g2.translate(0, yOffset);
      sep.paintComponent(g2);
      g2.translate(0, -yOffset);
    }

    g2.dispose();
  }
  
  private Dimension getActionPreferredSize()
  {
    return super.getPreferredSize();
  }
  
  public Dimension getPreferredSize()
  {
    Dimension actionPref = getActionPreferredSize();
    // Throwaway components are built only to measure the default separator and arrow sizes.
    Dimension sepPref = new JSeparator(SwingConstants.VERTICAL).getPreferredSize();
    Dimension arrowPref = new BasicArrowButton(d_orient).getPreferredSize();
    // For example, with an 80-pixel button, a 2-pixel separator and a 16-pixel arrow, the width is
    // 80 + 2 + 16 - 6 = 92.
    int w = actionPref.width + sepPref.width + arrowPref.width - 6; // offset 3px for default JSeparator & BasicArrowButton margins
    int h = actionPref.height;
    return new Dimension(w, h);
  }
  
  public Dimension getMinimumSize()
  {
    // Unless a size was set explicitly, the minimum and maximum equal the preferred size, so
    // layouts neither squeeze nor stretch the button.
    return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
  }
  
  public Dimension getMaximumSize()
  {
    return isMaximumSizeSet() ? super.getMaximumSize() : getPreferredSize();
  }
  
  private static class CustomSep extends JSeparator
  {
    public CustomSep()
    {
      super(SwingConstants.VERTICAL);
    }
    
    /**
     * Overridden as public so SplitButton can call it on this separate instance, since the
     * inherited method is protected.
     */
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
    }
  }
  
  private static class CustomArrow extends BasicArrowButton
  {
    public CustomArrow(int orient)
    {
      super(orient);
    }
    
    public void paintComponent(Graphics g)
    {
      int w = getSize().width + 2; // Compensate for l/r margins
      int h = getSize().height; // No adjustment for t/b margins
      // For example, a 16-by-24 arrow gives w = 18 and h = 24, so triSize = min(20/3, 14/3) = 4.
      // The triangle is then drawn at (7, 10).
      int triSize = Math.min((h-4)/3, (w-4)/3); // Triangle size shortest of h & w
      triSize = Math.max(triSize, 2); // Min size of 2 for aesthetics
      paintTriangle(g, (w-triSize)/2, (h-triSize)/2, triSize, direction, isEnabled());
    }
  }  
}
