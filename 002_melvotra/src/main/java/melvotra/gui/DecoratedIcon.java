package melvotra.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*
* Class that decorates a base icon with corner icons.  A decorator icon can be
* placed at the Upper left, Upper right, bottom left, or bottom right of the base icon.
*
* Each of the decorators can be null which signals to this class that it wants
* no icon in that corner.
**/

@SuppressWarnings("serial")
public class DecoratedIcon extends ImageIcon {

  public final static int UL = 0;  // Upper Left
  public final static int UR = 1;  // Upper Right
  public final static int BL = 2; // Bottom Left
  public final static int BR = 3; // Bottom Right

  public final static int NUM_POS = 4;

  /**
   * Per corner: base width, icon width, base height, icon height multipliers. For BR with a 32x32
   * base and a 16x16 icon the offset is (32-16, 32-16) = (16, 16).
   */
  private final static int[][] s_posMults = { { 0,  0,  0,  0 },  // UL
                                              { 1, -1,  0,  0 },  // UR
                                              { 0,  0,  1, -1 },  // BL
                                              { 1, -1,  1, -1 }   // BR
                                            };


  private Icon d_baseIcon;

  //  d_decoratorIcons is set to a fixed size - changing of the decorators must be done through specifying a position
  private final Icon[] d_decoratorIcons = new Icon[NUM_POS];

  public DecoratedIcon(Icon decorator, int pos) {
    this(null, decorator, pos);
  }

  /**
   * pos must be 0 to 3 or the array store throws; only one decorator can be set, through the
   * constructor.
   */
  public DecoratedIcon(Icon base, Icon decorator, int pos) {
    d_baseIcon = base;
    d_decoratorIcons[pos] = decorator;
    updateImage();
  }

  public DecoratedIcon setBaseIcon(Icon icon) {
    d_baseIcon = icon;
    updateImage();
    return this;
  }

  /**
   * Throws if no base icon has been set, as with the single-argument constructor.
   */
  @Override
  public int getIconWidth() {
    return d_baseIcon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return d_baseIcon.getIconHeight();
  }

  public Icon getBase() {
    return d_baseIcon;
  }


  public Icon getDecorator(int pos) {
    return d_decoratorIcons[pos];
  }

  /**
   * Rebuilds the whole image each time, so the decorators are repainted over the current base; a
   * decorator larger than the base is clipped at negative offsets.
   */
  private void updateImage() {

    //  Nothing to draw until a base icon has been set
    if (d_baseIcon == null) return;

    //  Paint the base icon and then each decorator into its corner
    BufferedImage image = new BufferedImage(d_baseIcon.getIconWidth(), d_baseIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D G = image.createGraphics();
    int x = 0;
    int y = 0;
    d_baseIcon.paintIcon(null, G, x, y);
    for (int i = 0; i < d_decoratorIcons.length; i++) {
      Icon icon = d_decoratorIcons[i];
      if (icon != null) {

        int[] m = s_posMults[i];
        icon.paintIcon(null, G, x + d_baseIcon.getIconWidth() * m[0] + icon.getIconWidth() * m[1],
                                y + d_baseIcon.getIconHeight() * m[2] + icon.getIconHeight() * m[3]);

      }
    }

    G.dispose();

    setImage(image);

  }
}
