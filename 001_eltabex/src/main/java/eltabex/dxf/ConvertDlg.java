/*
 * Shows a dialog for choosing which DXF model-space layers to import and what length unit the DXF
 * drawing uses. The constructor groups model-space entities into layers, shows them as a checkbox
 * tree and starts with every layer checked. A mouse handler records the hovered and pressed rows
 * in fields of the dialog, and toggles names in the set of checked layers; the renderer reads
 * those same fields whenever the tree repaints. UnitPanel and the Additional Settings action both
 * write into one shared Settings object and notify its observers. After the dialog closes, callers
 * read the results through getImportLayers and getSettings.
 */
package eltabex.dxf;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.vecmath.Point3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

public class ConvertDlg extends guiDialog {

    private final int LIST_HEIGHT = 500;

    private final PyroMod d_pyMod;

    private final DxfFile d_dxf;

    /**
     * Layer names and their entities. Tree rows are mapped to layers by indexing getLayers() with
     * the row number, so the tree must list layers in that array's order.
     */
    private final Layers d_layers;

    //rendering related
    private final Set<String> d_importLayers;

    /**
     * Tree row under the pointer, or -1 when the pointer is over no row, which is what
     * getRowForLocation returns.
     */
    private int d_overRow;

    /**
     * Row where the left button went down, or -1 while the button is not held.
     */
    private int d_mouseDown;

    private int d_mouseUp;

    private final Settings d_prefs;

    private final File d_dxfFile;

    public ConvertDlg(JFrame frame, PyroMod pyMod, File dxfFile, DxfFile dxf, AABox modelBBox) {

        super(frame, Intl.__("Import DXF"), 9);

        setResizable(true);

        d_pyMod = pyMod;
        d_dxf = dxf;
        d_dxfFile = dxfFile;

        DxfEntitySet entSet = d_dxf.getEntities().getModelSpaceEntitySet();

        // -1 means no row, so nothing is drawn hovered or pressed until the mouse moves.
        d_overRow = -1;
        d_mouseDown = -1;
        d_mouseUp = -1;

        d_importLayers = new HashSet<String>();

        d_layers = new Layers(entSet);

        d_prefs = new Settings();
        // Seeds the stored unit before UnitPanel and EditPrefs are built on this same Settings
        // object.
        d_prefs.set("dxf.store.unit",
                Geometry.LU);


        JButton bProperties = new JButton(new EditPrefs(this, d_prefs));

        Container pane = getDialogPane();

        pane.setLayout(new GridBagLayout());

        LayerPanel lp = new LayerPanel(d_layers);
        JTree tree = lp.getTree();

        // Passing the tree's background lets the checkbox renderer blend in with the tree.
        tree.setCellRenderer(new LayerCBRenderer(tree.getBackground()));

        // One handler listens for both motion and button events because both kinds update the
        // shared row state.
        MouseHandler mh = new MouseHandler(tree);
        tree.addMouseMotionListener(mh);
        tree.addMouseListener(mh);

        // The model bounds are used only to show the model's size in the chosen unit.
        UnitPanel upanel = new UnitPanel(d_prefs, modelBBox);

        // Layout the dialog itself

        GridBagUtil.add(pane, new TitleSeparator(
                "Layers to Import"), 0, 1, 1, 1, 0, 0, 12, 0,
                GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, lp, 0, 2, 1, 1, 0, 12, 12,
                0, GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, upanel, 0, 3, 1, 1, 0, 0, 12, 0,
                GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, bProperties, 0, 4, 1, 1, 0, 0, 0, 0,
                GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.CENTER);

        // Every layer starts checked, so importing everything is the default.
        for (String l : d_layers.getLayers()) {
            d_importLayers.add(l);
        }
    }

    /**
     * @return each layer chosen for import mapped to the list of entities in that layer.
     */
    public SortedMap<String, List<DxfEntity>> getImportLayers() {

        //make sure it is sorted by name.
        SortedMap<String, List<DxfEntity>> ret = new TreeMap<String,
                List<DxfEntity>>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Sorting ignores case, so "doors" sorts before "Walls". Two names that
                        // differ only in case compare equal, and the map then keeps a single key
                        // whose value comes from the later put.
                        return o1.compareToIgnoreCase(o2);
                    }
                });

        // Builds one entry per checked layer; if nothing is checked, the map is empty.
        for (String l : d_importLayers) {
            ret.put(l, d_layers.getEntities(l));
        }

        return ret;
    }

    public Settings getSettings() {
        return d_prefs;
    }

    private static class UnitPanel extends guiPanel {
        private final guiComboBox<Unit> d_unitsCB;

        private final Settings d_settings;

        private final guiLabel d_heightLbl;

        private final guiLabel d_widthLbl;

        private final guiLabel d_depthLbl;

        private final guiUnitDoubleField d_customUnitFld;

        private final AABox d_modelBounds;

        /**
         * Marker entry in the combo box. Code compares against it with == to detect the Custom
         * choice.
         */
        private final static Unit CUSTOM_UNIT = Unit.ONE.alternate(Intl
                .__("Custom"));

        public UnitPanel(Settings prefs, AABox modelBounds) {
            super(new GridBagLayout());

            d_settings = prefs;
            d_modelBounds = modelBounds;

            d_unitsCB = getLengthUnitCB();

            // Custom length per model unit, starting at 1.0 m, with a range built from
            // DoubleVR.above(0.0, false).
            d_customUnitFld = new guiUnitDoubleField(1.0,
                    DoubleVR.above(0.0, false), SI.METER);

            guiLabel spec = new guiLabel(Intl.__(
            "Please specify the dxf's units."));

            guiLabel oneUnit = new guiLabel(Intl.__("1 model unit = "));

            final guiPanel customPnl = new guiPanel(
                    new FlowLayout(FlowLayout.LEFT, 6, 0));

            customPnl.add(oneUnit);
            customPnl.add(d_customUnitFld);

            d_widthLbl = new guiLabel();
            d_heightLbl = new guiLabel();
            d_depthLbl = new guiLabel();

            d_unitsCB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The custom-length input is visible only while Custom is selected.
                    customPnl.setVisible(d_unitsCB.getSelectedItem() == CUSTOM_UNIT);

                    // Every change updates the size labels and saves the unit straight away, so
                    // observers see each new choice.
                    updateBoundsLbl();
                    saveSettings();
                }
            });

            // Typing in the custom field refreshes the labels and saves the unit.
            d_customUnitFld.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    updateBoundsLbl();
                    saveSettings();
                }
            });

            // The combo box and the custom panel share one row; every other component fills a full
            // two-column row, and row++ moves to the next.
            int row = 1;
            GridBagUtil.add(this, spec, 0, row++, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0);

            GridBagUtil.add(this, d_unitsCB, 0, row, 1, 1, 0, 12, 6, 0, 0, 0.0,
                    0.0);
            GridBagUtil.add(this, customPnl, 1, row++, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0);

            GridBagUtil.add(this, d_widthLbl, 0, row++, 2, 1, 0, 0, 6, 0, 0,
                    0.0, 0.0);
            GridBagUtil.add(this, d_depthLbl, 0, row++, 2, 1, 0, 0, 6, 0, 0, 0.0,
                    0.0);
            GridBagUtil.add(this, d_heightLbl, 0, row++, 2, 1, 0, 0, 6, 0, 0,
                    0.0, 0.0);

            GridBagUtil.addGlue(this);

            // size the panel as if the custom unit field were shown, then show it only for Custom
            loadSettings();
            customPnl.setVisible(true);
            setPreferredSize(getPreferredSize());
            customPnl.setVisible(d_unitsCB.getSelectedItem() == CUSTOM_UNIT);

        }

        /**
         * A stored unit that is not one of the predefined entries selects Custom, for example a
         * scaled unit saved from the custom field.
         */
        private void loadSettings() {
            Unit u = d_settings.getUnitVal("dxf.import.unit");

            if (!d_unitsCB.contains(u)) {
                u = CUSTOM_UNIT;
            }

            d_unitsCB.setSelectedItem(u);
            updateBoundsLbl();
        }

        /**
         * Converts before formatting. For example, 100 with INCH as the source and METER as the
         * target becomes 2.54, followed by the unit's name.
         */
        private static String toString(double value, Unit srcUnit,
                Unit desiredUnit) {
            return Global.format(UnitDouble.convert(value, srcUnit, desiredUnit))
                    + " " + desiredUnit.toString();
        }

        private void updateBoundsLbl() {

            String width;
            String height;
            String depth;

            Unit src = getSourceLengthUnit();
            // The labels use the application's current length unit, not the DXF unit.
            Unit desired = EltaBex.getApp().getUnitSystem().getLengthUnit();

            if (src == null) {
                // A null source unit means the custom value failed validation, so the sizes are
                // shown as "?" with the target unit.
                width = height = depth = "? " + desired.toString();
            } else {
                Point3d min = d_modelBounds.getMin();
                Point3d max = d_modelBounds.getMax();

                // Extents are measured in DXF units along each axis of the model bounding box.
                width = toString(max.x - min.x, src, desired);
                height = toString(max.y - min.y, src, desired);
                depth = toString(max.z - min.z, src, desired);
            }

            d_widthLbl.setText(String.format(
                    Intl.__("Model Width:  %s"),
                    width));

            d_depthLbl.setText(String.format(

                    Intl.__("Model Depth:  %s"),
                    height));

            d_heightLbl.setText(String.format(
                    Intl.__("Model Height: %s"),
                    depth));
        }

        /**
         * Inch is selected here only as a default; loadSettings replaces it with the stored unit.
         */
        private static guiComboBox<Unit> getLengthUnitCB() {
            guiComboBox<Unit> cb = new guiComboBox<Unit>(new Object[] {
                SI.MILLI(SI.METER), SI.CENTI(SI.METER), SI.METER,
                SI.KILO(SI.METER),
                NonSI.INCH, NonSI.FOOT, NonSI.YARD, CUSTOM_UNIT
            });

            cb.setSelectedItem(NonSI.INCH);
            cb.setEditable(false);

            return cb;
        }

        /**
         * @return the currently selected source length unit or null if the
         *         custom unit value is invalid
         */
        private Unit getSourceLengthUnit() {
            Unit i = (Unit) d_unitsCB.getSelectedItem();

            // Any predefined entry is returned as it is; only the marker needs the custom field.
            if (i != CUSTOM_UNIT) {
                return i;
            }

            // Returns null when the field's contents do not pass validation.
            if (!d_customUnitFld.validateData(false, false)) {
                return null;
            }

            UnitDouble val = d_customUnitFld.getValue();

            // Scales the field's unit by its number. For example, 0.3 m gives METER times 0.3, so
            // one model unit equals 0.3 m. The alias makes it display as "Custom".
            return val.getUnit().multiply(val.getValueNoUnit())
                    .alias(Intl.__("Custom"));
        }

        /**
         * Can store null when the custom value is invalid, and notifies observers even in that
         * case.
         */
        public void saveSettings() {
            d_settings.set("dxf.import.unit",
                    getSourceLengthUnit());

            d_settings.notifyObservers();
        }

    }

    /**
     * Edit properties action
     *
     */
    private static class EditPrefs extends guiAction {

        private final Settings d_prefs;

        private final JDialog d_parent;

        public EditPrefs(JDialog parent, Settings prefs) {
            super(Intl.__("Additional Settings") + "...");


            d_prefs = prefs;

            d_parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the settings dialog over this dialog, loaded from the shared prefs.
            SettingsDlg d = new SettingsDlg(d_parent);

            d.init(d_prefs);

            // Prefs are written back and observers notified only when doModal returns 1; any other
            // result leaves the prefs unchanged.
            if (d.doModal() == 1) {
                d.saveInto(d_prefs);
                d_prefs.notifyObservers();
            }
        }
    }

    /**
     * A single checkbox instance is reconfigured and returned for every row. All of its state
     * comes from the dialog's row fields and the checked-layer set.
     */
    private class LayerCBRenderer extends guiCheckBox implements
            TreeCellRenderer {
        public LayerCBRenderer(Color bg) {
            super("");

            // Narrows the left margin so the check mark sits close to the tree's row indent.
            Insets margin = getMargin();
            margin.left = 3;
            setMargin(margin);

            setBackground(bg);
            setBorderPaintedFlat(true);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            // The same text is the key used for lookups in d_importLayers.
            setText(value.toString());

            // Rollover shows only while hovering without pressing. Armed and pressed show only
            // while the row pressed is still the one under the pointer, so dragging off that row
            // draws it unpressed.
            getModel()
            .setRollover(d_mouseDown != row && d_overRow == row);

            getModel().setArmed(d_mouseDown == row && d_overRow == row);

            getModel()
            .setPressed(d_mouseDown == row && d_overRow == row);

            // The check state always mirrors set membership, so toggling the set and repainting
            // updates the box.
            getModel().setSelected(
                    d_importLayers.contains(value.toString()));

            return this;
        }
    }

    private class MouseHandler implements MouseMotionListener, MouseListener {

        private final JTree d_tree;

        public MouseHandler(JTree tree) {
            d_tree = tree;
        }

        /**
         * Repainting is needed because the renderer reads the row fields only while painting.
         */
        private void over(int x, int y) {
            d_overRow = d_tree.getRowForLocation(x, y);
            d_tree.repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {

            over(e.getX(), e.getY());
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            over(e.getX(), e.getY());
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only the left button starts a press; other buttons leave the state unchanged.
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            d_mouseDown = d_tree.getRowForLocation(e.getX(), e.getY());
            // Clears the previous release row so a new press-and-release pair can be matched.
            d_mouseUp = -1;

            d_tree.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            d_mouseUp = d_tree.getRowForLocation(e.getX(), e.getY());

            // toggle the layer only when pressed and released on the same row
            if (d_mouseUp >= 0 && d_mouseUp == d_mouseDown) {

                // The row number indexes the layer array directly. Pressing and releasing on row 2
                // toggles the third layer, while releasing on row 3 after pressing row 2 changes
                // nothing.
                String layer = d_layers.getLayers()[d_mouseUp];

                if (d_importLayers.contains(layer)) {
                    d_importLayers.remove(layer);
                } else {
                    d_importLayers.add(layer);
                }
            }

            // Clearing the pressed row makes the next repaint draw the checkbox unpressed.
            d_mouseDown = -1;

            d_tree.repaint();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Exit coordinates lie outside the tree, so the hovered row normally becomes -1 and
            // the rollover highlight goes away.
            over(e.getX(), e.getY());
        }
    }

}
