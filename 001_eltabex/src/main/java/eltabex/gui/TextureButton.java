package eltabex.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Observer;

import javax.swing.JButton;

import eltabex.EltaBex;
import eltabex.domain.texture.TextureInfo;

import melvotra.gui.Comm;
import melvotra.gui.Modifiable;

/**
 *	An object button used to view a texture material
 */
public 
class TextureButton extends JButton implements Modifiable
{
    /**  The TextureInfo object  */
    private TextureInfo d_ti;

    /**  Has this object been modified?  */
    private boolean d_modified;

    /**  The image we use for generating the rendering.  */
    private BufferedImage d_tbImg;


    /**  Our comm object so we can notify others we've changed  */
    private final Comm d_comm;
    
    /**
     *	Constructor
     */
    public TextureButton(TextureInfo ti) {
        // Wraps a TextureInfo and shows its texture scaled into the button face. Edits are
        // reported to observers through Comm.
        super();
        
        d_ti = ti;

        d_modified = false;

        d_tbImg = null; // Handled by paintComponent
        
        d_comm = new Comm();

        // Checks the reference before first use, so a texture that is no longer valid is dropped
        // at once and observers are told.
        verifyTI();

        // Placeholder label text. paintComponent covers it with the texture or with the no-texture
        // image.
        super.setText("MMM");
    }

    /* Debugging to make sure the TI is valid, i.e. that there are no texture
       objects in it which don't actually exist anymore.  */
    public void verifyTI() {
        if (d_ti != null) {
            // A reference counts as valid only if the mediator's texture database still resolves
            // it. Otherwise it is cleared, marked modified and announced.
            if (TextureInfo.getTexture(d_ti,
                                       EltaBex.getApp().getMediator().getTextureDB()).isValid() == false) {
                d_ti = null;
                d_modified = true;
                d_comm.touch(this);
            }
        }
    }


    /**
     *	Paint the component
     */
    public void paintComponent(Graphics g) {
        Rectangle r = getVisibleRect();

        super.paintComponent(g);
        // Insets of 6 by 5 pixels, less 1 more so the black border from drawRect stays inside. For
        // a 100 x 50 area, w = 87 and h = 39, and the border spans x 6..93.
        int dx = 6, dy = 5;
        int w = r.width - 2*dx - 1;
        int h = r.height - 2*dy - 1;
        
        //Background first.
        g.setColor(super.getBackground());
        g.fillRect(dx, dy, w, h);
        
        if (d_ti != null) {

            // The scaled copy is built once and cached. setTexture clears it, so a new texture is
            // rescaled on its next paint.
            if (d_tbImg == null) {
                BufferedImage img =
                    EltaBex.getApp().getMediator()
                    .getTextureDB().getTexture(d_ti.getTexID()).getBufferedImage();
                // With no image available, only the background is painted and nothing is cached,
                // so the next paint tries again.
                if (img == null) { return; }
                // Separate x and y factors stretch the texture to fill the area. A 256 x 128
                // texture into 87 x 39 scales by about 0.34 and 0.30.
                AffineTransform myAT =
                    AffineTransform.getScaleInstance((double)w/(double)img.getWidth(),
                                                     (double)h/(double)img.getHeight());
                d_tbImg = new BufferedImage(w, h,
                                             BufferedImage.TYPE_INT_RGB);
                Graphics2D my2d = d_tbImg.createGraphics(); 
                my2d.drawImage(img, myAT, null);
                my2d.dispose();
            }
            g.drawImage(d_tbImg, dx, dy, this);
            g.setColor(Color.black);
            g.drawRect(dx, dy, w, h);
            
        } else {
            ((Graphics2D)g).drawImage(TextureDlg.NO_TEX_IMG,
                                      null, dx + w/2-TextureDlg.NO_TEX_IMG.getWidth()/2,
                                      dy);
        }

    }

    public void setTexture(TextureInfo ti) {
        d_ti = ti;
        // The new reference is checked before the cache is cleared, so it may end up null and show
        // the no-texture image.
        verifyTI();
        d_tbImg = null;
        d_modified = true;
        // Observers are told on every call, even when the same texture is set again.
        d_comm.touch(this);
        
        repaint();
    }

    public TextureInfo getTexture() {
        // The check runs on every read, so callers never get a reference the database no longer
        // resolves.
        verifyTI();
        return d_ti;
    }
    
    /**
     * Message from Modifiable interface test if this object
     * was recently modified.
     */
    public boolean isModified() {
        return d_modified;
    }

    /**
     * Message from Modifiable interface. Used to set the modified
     * status after applying changes.
     */
    public void setModified(boolean mod) {
        d_modified = mod;
    }

    public void addObserver(Observer o) {
        d_comm.addObserver(o);
    }

    public void removeObserver(Observer o) {
        d_comm.deleteObserver(o);
    }


}
