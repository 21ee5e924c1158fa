/*
 * Renders a 2D DXF image provider into an RGB BufferedImage with antialiasing, and picks a scale
 * that keeps the width between 512 and 4096 pixels.
 */
package eltabex.dxf;

import de.caff.dxf.image.DxfImageProvider2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ImageUtil {

	private static final int MIN_RES = 512;
	private static final int MAX_RES = 4096;

	/**
	 * The image size is the provider bounds times scale, truncated; for example, 200×100 bounds at
	 * scale 4 give 800×400. A size below 1 makes BufferedImage throw IllegalArgumentException.
	 */
	public static BufferedImage toImage(DxfImageProvider2D provider, Color background, float scale) {

		Rectangle2D bounds = provider.getBounds();

		int w = (int)(bounds.getWidth() * scale);
		int h = (int)(bounds.getHeight() * scale);

		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		Graphics2D g = (Graphics2D)image.getGraphics();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// The drawing is painted on the requested background colour.
		provider.paint(g, w, h, background);

    	return image;
    }

    /**
     * Only the width is used: w = 256 gives 2.0, w = 8192 gives 0.5, and widths from 512 to 4096
     * give 1.
     */
    public static float getPreferredRes(double w, double h) {

		if( w < MIN_RES ) {

			return (float)(MIN_RES/w);

		} else if( w > MAX_RES ) {

			return (float)(MAX_RES/w);

		}

		return 1;
    }

    public static float getPreferredRes(Rectangle2D bounds) {
    	return ImageUtil.getPreferredRes(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Shows a sample drawing scaled by 4 on black in a window that exits on close.
     */
    public static void main(String[] args) throws Exception {

    	JFrame f = new JFrame();

    	BufferedImage i = ImageUtil.toImage(new DxfImageProvider2D("C:/Documents and Settings/user/Desktop/dxf/kitchen.dxf"), Color.BLACK, 4);

    	JLabel l = new JLabel(new ImageIcon(i));

    	f.getContentPane().add(l);

    	f.pack();
    	f.setLocationRelativeTo(null);
    	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	f.setVisible(true);

    }

}
