package melvotra.scene3d.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.geometry.objs.BGImageXform;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.image.Image;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.nativebuffered.NativeImageMgr;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.units.UnitDouble;
import melvotra.util.Pair;

/**
 * Places a background image in the model: the image, an anchor pixel and the model point it
 * lies on, two pixels A and B with their distance and direction in the model, and the opacity.
 * Pixels are picked by clicking the preview.
 */
public class BGImageDlg extends guiDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Button flags given OR'd to guiDialog, and also the values doModal returns for those buttons.
     */
    private static final int OK = 1, CANCEL = 8;

    /** The colours the caller names in the colour manager. */
    public enum Colors
    {
        AXIS, AXIS_BOX, AXIS_TEXT, BACKGROUND, ORIGIN
    }

    /** Chooses and reads image files. */
    public interface IImageLoader
    {
        /** @return the file chosen, or null if cancelled */
        File choose(Component parent, File init);

        /** @return the image, with its placement if the file gives one; null if cancelled */
        Pair<Image, BGImageXform> load(File f) throws IOException;
    }

    /** An image with its placement and opacity. */
    public static class ImageInfo
    {
        public final Image image;
        public final BGImageXform xform;
        public final float opacity;

        public ImageInfo(Image image, BGImageXform xform, float opacity)
        {
            this.image = image;
            this.xform = xform;
            this.opacity = opacity;
        }
    }

    /**
     * Shows the dialog.
     * @return the image as placed, or null if cancelled
     */
    public static ImageInfo editImage(JFrame owner, RenderComponent renderComp, ColorMgr colors, Map colorNames,
            IImageLoader loader, Unit lengthUnit, IntermediateGraphicsXfer igx, ImageInfo init)
    {
        BGImageDlg dlg = new BGImageDlg(owner, renderComp, colors, colorNames, loader, lengthUnit, igx, init);
        // Anything but OK, including closing the window, returns null and leaves the caller's
        // image as it was.
        if (dlg.doModal() != OK)
            return null;
        return dlg.getImageInfo();
    }

    // ------------------------------------------------------------------

    private static final int PICK_ANCHOR = 0, PICK_A = 1, PICK_B = 2;

    private final Component d_chooserParent;
    private final ColorMgr d_colors;
    private final Map d_colorNames;
    private final IImageLoader d_loader;
    private final Unit d_unit;
    private final IntermediateGraphicsXfer d_igx;

    private Image d_image;
    private BufferedImage d_pixels;
    private File d_file;
    /**
     * Image pixel coordinates with y counted up from the bottom edge, indexed by PICK_ANCHOR,
     * PICK_A and PICK_B.
     */
    private final Point2d[] d_imagePts = { new Point2d(), new Point2d(), new Point2d() };
    private int d_pickMode = PICK_ANCHOR;

    private final JLabel d_fileLabel = new JLabel(" ");
    private final JLabel[] d_ptLabels = { new JLabel(), new JLabel(), new JLabel() };
    private final guiDoubleField d_anchorX = new guiDoubleField(0), d_anchorY = new guiDoubleField(0),
            d_anchorZ = new guiDoubleField(0);
    private final guiDoubleField d_distAB = new guiDoubleField(10);
    private final guiDoubleField d_angleAB = new guiDoubleField(0);
    /**
     * Percent from 0 to 100. ImageInfo holds the opacity as 0 to 1.
     */
    private final JSlider d_opacity = new JSlider(0, 100, 100);
    private final Preview d_preview = new Preview();

    private BGImageDlg(JFrame owner, RenderComponent renderComp, ColorMgr colors, Map colorNames, IImageLoader loader,
            Unit lengthUnit, IntermediateGraphicsXfer igx, ImageInfo init)
    {
        super(owner, Intl.__("Background Image"), OK | CANCEL);
        // The render component is used only as the file chooser's parent.
        d_chooserParent = renderComp;
        d_colors = colors;
        d_colorNames = colorNames;
        d_loader = loader;
        d_unit = lengthUnit;
        d_igx = igx;

        JPanel top = new JPanel(new BorderLayout(6, 6));
        JButton browse = new JButton(Intl.__("Open Image..."));
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                openImage();
            }
        });
        top.add(browse, BorderLayout.WEST);
        top.add(d_fileLabel, BorderLayout.CENTER);

        JPanel picks = new JPanel(new GridLayout(0, 2, 6, 2));
        picks.setBorder(BorderFactory.createTitledBorder(Intl.__("Click the image to set")));
        ButtonGroup group = new ButtonGroup();
        String[] names = { Intl.__("Anchor"), Intl.__("Point A"), Intl.__("Point B") };
        // i is also the PICK_* index, so the order of names, labels and points must agree.
        for (int i = 0; i < 3; ++i) {
            final int mode = i;
            // The anchor starts selected, matching the initial d_pickMode.
            JRadioButton rb = new JRadioButton(names[i], i == PICK_ANCHOR);
            rb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    d_pickMode = mode;
                }
            });
            group.add(rb);
            picks.add(rb);
            picks.add(d_ptLabels[i]);
        }

        String u = " (" + d_unit + ")";
        JPanel model = new JPanel(new GridLayout(0, 2, 6, 2));
        model.setBorder(BorderFactory.createTitledBorder(Intl.__("Model")));
        addRow(model, Intl.__("Anchor X") + u, d_anchorX);
        addRow(model, Intl.__("Anchor Y") + u, d_anchorY);
        addRow(model, Intl.__("Anchor Z") + u, d_anchorZ);
        addRow(model, Intl.__("Distance A-B") + u, d_distAB);
        addRow(model, Intl.__("Angle of A-B (deg)"), d_angleAB);
        addRow(model, Intl.__("Opacity (%)"), d_opacity);

        JPanel side = new JPanel(new BorderLayout(6, 6));
        side.add(picks, BorderLayout.NORTH);
        side.add(model, BorderLayout.CENTER);

        d_preview.setPreferredSize(new Dimension(400, 300));
        d_preview.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        getDialogPane().setLayout(new BorderLayout(8, 8));
        getDialogPane().add(top, BorderLayout.NORTH);
        getDialogPane().add(d_preview, BorderLayout.CENTER);
        getDialogPane().add(side, BorderLayout.EAST);

        if (init != null) {
            setImage(init.image, init.xform);
            // Example: an opacity of 0.254 shows as 25.
            d_opacity.setValue(Math.round(init.opacity * 100));
        }
        updateLabels();
    }

    private static void addRow(JPanel p, String label, JComponent field)
    {
        p.add(new JLabel(label));
        p.add(field);
    }

    private void openImage()
    {
        File f = d_loader.choose(d_chooserParent, d_file);
        if (f == null)
            return;
        try {
            Pair<Image, BGImageXform> loaded = d_loader.load(f);
            // Null means cancelled: the previous image and file stay.
            if (loaded == null)
                return;
            // d_file changes only after a successful load, so the next chooser starts at the last
            // file that opened.
            d_file = f;
            setImage(loaded.v1, loaded.v2);
        } catch (IOException e) {
            // On a read error, the message is shown and the previous image stays.
            showMessageBox(e.getMessage());
        }
    }

    /**
     * Shows the image with the given placement; with none, the anchor is the image's lower left
     * corner and A-B runs along its bottom edge.
     */
    private void setImage(Image image, BGImageXform xform)
    {
        d_image = image;
        d_pixels = image.toBufferedImage();
        d_fileLabel.setText(image.getFilename());
        d_igx.registerGraphics(image, NativeImageMgr.getImage(image));

        if (xform != null) {
            // The placement holds model values in metres and the angle in radians. The fields show
            // them in the dialog's unit and in degrees.
            d_imagePts[PICK_ANCHOR].set(xform.anchorImage);
            d_imagePts[PICK_A].set(xform.aImage);
            d_imagePts[PICK_B].set(xform.bImage);
            d_anchorX.setValue(fromMeters(xform.anchorModel.x));
            d_anchorY.setValue(fromMeters(xform.anchorModel.y));
            d_anchorZ.setValue(fromMeters(xform.anchorModel.z));
            d_distAB.setValue(fromMeters(xform.distABModel));
            d_angleAB.setValue(Math.toDegrees(xform.abAngle));
        } else {
            // With no placement, the anchor and A go to (0, 0) and B to (width, 0). The distance
            // and angle fields keep their current values.
            d_imagePts[PICK_ANCHOR].set(0, 0);
            d_imagePts[PICK_A].set(0, 0);
            d_imagePts[PICK_B].set(image.getWidth(), 0);
        }
        updateLabels();
        d_preview.repaint();
    }

    private double fromMeters(double v)
    {
        // Example: with millimetres as the unit, 1.5 m shows as 1500.
        return UnitDouble.convert(v, SI.METER, d_unit);
    }

    private double toMeters(double v)
    {
        return UnitDouble.convert(v, d_unit, SI.METER);
    }

    private void updateLabels()
    {
        // Shown as whole pixels. Points from a placement may be fractional, but clicked points are
        // already rounded.
        for (int i = 0; i < 3; ++i)
            d_ptLabels[i].setText(String.format("(%.0f, %.0f)", d_imagePts[i].x, d_imagePts[i].y));
    }

    @Override
    public boolean validateData(boolean showMsg, boolean alterUI)
    {
        // The base checks run first. This method adds the image and point rules.
        if (!super.validateData(showMsg, alterUI))
            return false;
        if (d_image == null) {
            // An image is required, since getImageInfo builds its result from it.
            if (showMsg)
                showInvalidEntryMessage(this, Intl.__("Open an image first."));
            return false;
        }
        // A and B must be distinct pixels to span a positive distance.
        if (d_imagePts[PICK_A].equals(d_imagePts[PICK_B])) {
            if (showMsg)
                showInvalidEntryMessage(this, Intl.__("Points A and B must differ."));
            return false;
        }
        // Zero is refused as well as negative values.
        if (d_distAB.getValue() <= 0)
            return invalidateFld(showMsg, alterUI, d_distAB, Intl.__("The distance A-B must be positive."));
        return true;
    }

    private ImageInfo getImageInfo()
    {
        // The points are copied, so the result does not share the dialog's arrays. Lengths are
        // converted to metres and the angle to radians, the reverse of setImage.
        BGImageXform xform = new BGImageXform(new Point2d(d_imagePts[PICK_ANCHOR]),
                new Point3d(toMeters(d_anchorX.getValue()), toMeters(d_anchorY.getValue()), toMeters(d_anchorZ.getValue())),
                new Point2d(d_imagePts[PICK_A]), new Point2d(d_imagePts[PICK_B]), toMeters(d_distAB.getValue()),
                Math.toRadians(d_angleAB.getValue()));
        // Example: a slider value of 75 gives 0.75.
        return new ImageInfo(d_image, xform, d_opacity.getValue() / 100f);
    }

    private Color color(Colors c, Color def)
    {
        // Colors are looked up by name through d_colorNames. A missing map, entry or colour falls
        // back to def.
        Object name = d_colorNames != null ? d_colorNames.get(c) : null;
        Color color = name != null ? d_colors.getColor(name.toString()) : null;
        return color != null ? color : def;
    }

    /**
     * The image scaled to fit, y up as in the model, with the anchor and A-B marked.
     */
    private class Preview extends JComponent
    {
        private static final long serialVersionUID = 1L;

        Preview()
        {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e)
                {
                    if (d_pixels == null)
                        return;
                    double s = scale();
                    // Screen to image: divide by the scale and flip y. Example: height 300, scale
                    // 0.5, click (100, 40) gives (200, 220). Clicks are not clamped to the image.
                    d_imagePts[d_pickMode].set(Math.round(e.getX() / s), Math.round(d_pixels.getHeight() - e.getY() / s));
                    updateLabels();
                    repaint();
                }
            });
        }

        private double scale()
        {
            // One scale for both axes, so the image keeps its shape. Example: a 400x300 preview
            // and an 800x400 image give min(0.5, 0.75) = 0.5.
            return Math.min((double) getWidth() / d_pixels.getWidth(), (double) getHeight() / d_pixels.getHeight());
        }

        protected void paintComponent(Graphics g)
        {
            // Filled before the null check, so an empty preview still clears.
            g.setColor(color(Colors.BACKGROUND, Color.BLACK));
            g.fillRect(0, 0, getWidth(), getHeight());
            if (d_pixels == null)
                return;
            double s = scale();
            int h = d_pixels.getHeight();
            // Drawn from the top-left corner, not centred, so the click mapping needs no offset.
            g.drawImage(d_pixels, 0, 0, (int) (d_pixels.getWidth() * s), (int) (h * s), null);

            // Image to screen, the reverse of the click mapping: x*s, and (h - y)*s for y.
            int ax = (int) (d_imagePts[PICK_A].x * s), ay = (int) ((h - d_imagePts[PICK_A].y) * s);
            int bx = (int) (d_imagePts[PICK_B].x * s), by = (int) ((h - d_imagePts[PICK_B].y) * s);
            g.setColor(color(Colors.AXIS_BOX, Color.GRAY));
            g.drawLine(ax, ay, bx, by);
            g.setColor(color(Colors.AXIS, Color.YELLOW));
            // 7-pixel dots centred on the points.
            g.fillOval(ax - 3, ay - 3, 7, 7);
            g.fillOval(bx - 3, by - 3, 7, 7);
            g.setColor(color(Colors.AXIS_TEXT, Color.WHITE));
            g.drawString("A", ax + 5, ay - 5);
            g.drawString("B", bx + 5, by - 5);

            // The anchor is drawn last, so it stays on top of the A-B line.
            int ox = (int) (d_imagePts[PICK_ANCHOR].x * s), oy = (int) ((h - d_imagePts[PICK_ANCHOR].y) * s);
            g.setColor(color(Colors.ORIGIN, Color.RED));
            g.drawLine(ox - 6, oy, ox + 6, oy);
            g.drawLine(ox, oy - 6, ox, oy + 6);
        }
    }
}
