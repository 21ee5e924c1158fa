/*
 * Builds the obstruction page of an FDS object dialog and copies values between the selected
 * obstructions and its widgets. The page holds option check boxes, a texture-origin panel, a bulk
 * density override, a Surfaces tab and, when evacuation is enabled, an Evac tab. load fills the
 * widgets from the selection and save writes them back, each calling the nested helpers in a fixed
 * order. A warning for smoothed burn-away obstructions is recomputed whenever Smooth or any
 * surface choice changes, and validateData rejects the page while it shows. Face-count changes
 * from an optional geometry editor arrive through update and resize the per-face surface table.
 */
package eltabex.gui.geom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.GeomUtil;
import eltabex.domain.IGeomSrc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.TexOrigin;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.guiTable;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.PropertyUtil;

/**
 * Serves as the dialog's editor for IObstruction values and also observes the geometry editor's
 * panel, so face-count edits reach the surface table while the dialog is open.
 */
public class ObstructionEditor implements FDSObjectDialog.IEditor<IObstruction>,
        Observer {
    /**
     * Held apart from d_optionProps because updateWarningVis reads its check box directly; the
     * same object is also the first entry of that array.
     */
    private final OptionProp d_smoothProp;
    /**
     * Array order sets the grid order in add, filled three per row, with Smooth first.
     */
    private final OptionProp[] d_optionProps;
    private final TexOriginPanel d_texOriginPanel;
    private final MultiLineLabel d_smoothBurnAwayWarning;
    private final SurfPnl d_surfPnl;
    /**
     * May be null; in that case no observer is registered, and update asserts it is non-null.
     */
    private final IGeomEditor d_geomEditor;
    /**
     * Null unless FDS evacuation was enabled on the model at construction; every use checks for
     * null.
     */
    private final EvacPanel d_evacPanel;
    private final guiMultiStateCheckBox d_densityCB;
    private final guiUnitDoubleField d_densityFld;

    public ObstructionEditor(PyroMod model, IGeomEditor geomEditor) {
        d_geomEditor = geomEditor;
        if (d_geomEditor != null)
            d_geomEditor.getPanel().addObserver(this);

        d_smoothBurnAwayWarning = new MultiLineLabel(Intl
                .__("FDS does not allow smoothed obstructions to burn away.  Uncheck \"Smooth\" or change the surface to fix."));
        d_smoothBurnAwayWarning.setForeground(Color.RED);
        // One listener instance serves the Smooth box and every control on the Surfaces tab, so a
        // change to any of them re-evaluates the warning.
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ev) {
                updateWarningVis();
            }
        };

        d_smoothProp = new OptionProp(Intl.__("Smooth"), 2);
        d_optionProps = new OptionProp[] {
                d_smoothProp,
                new OptionProp(Intl.__("Thicken"), 1),
                new OptionProp(Intl.__("Record BNDF"), 16),
                new OptionProp(Intl.__("Permit Holes"), 4),
                new OptionProp(Intl.__("Allow Vents"), 8),
                new OptionProp(Intl.__("Removable"), 64),
                new OptionProp(Intl.__("Display as Outline"), 32) };

        // The density field uses the application's current density unit and accepts only values
        // above zero.
        UnitSystem unitSys = EltaBex.getApp().getUnitSystem();

        d_densityCB = new guiMultiStateCheckBox(Intl.__("Bulk Density") + ":");
        d_densityFld =
                new guiUnitDoubleField(unitSys.getDensityUnit(), DoubleVR
                        .above(0.0, false));
        d_densityCB.setToolTipText(Intl
                .__("Override density properties from surface."));
        // The density field is enabled only while the override box is checked.
        LinkStatus.link(d_densityCB, new Component[] { d_densityFld });

        d_texOriginPanel = new TexOriginPanel();
        d_surfPnl = new SurfPnl(model);
        d_evacPanel = model.getFdsEvacEnabled() ? new EvacPanel() : null;

        // Run once here so that the warning's initial visibility matches the freshly built widgets
        // before any listener is attached.
        updateWarningVis();

        d_smoothProp.cb.addItemListener(itemListener);
        d_surfPnl.addListener(itemListener);
    }

    private void updateWarningVis() {
        d_smoothBurnAwayWarning.setVisible(d_smoothProp.cb.isSelected()
                && d_surfPnl.isBurnAway());
    }

    /**
     * Lays the widgets into the dialog's GridBag panel starting at row and returns the next free
     * row, so later content can continue below. The order is control input and color rows, texture
     * origin, a title, the option grid, the warning, then the density row.
     */
    @Override
    public int add(FDSObjectDialog dialog, guiPanel panel, int row, int padTop,
            int padLeft, int padMid, int padRight) {

        // add the control input and color rows
        row = dialog.addColor(panel, dialog.addControlInput(panel, row));

        GridBagUtil.add(panel, d_texOriginPanel, 0, row++, 10, 1, padTop,
                padLeft, 6, padRight, 2, 1.0, 0.0, 17);

        GridBagUtil.add(panel, new TitleSeparator(Intl
                .__("Obstruction Properties")), 0, row++, 10, 1, 0, padLeft,
                6, padRight, 2, 1.0, 0.0, 17);

        // Rounds the row count up. With 7 options and 3 columns, 7/3 = 2 and the remainder 1 adds
        // a row, giving 3.
        int numCols = 3;
        int numRows = d_optionProps.length / numCols;
        if (d_optionProps.length % numCols != 0)
            ++numRows;

        for (int i = 0; i < d_optionProps.length; ++i) {
            final OptionProp prop = d_optionProps[i];
            // Placement is row-major: option 4 (Allow Vents) lands at r = 1, c = 1.
            final int r = i / numCols;
            final int c = i - (r * numCols);

            // Only the first column gets the extra 12-pixel indent from the panel edge.
            final int pl = (c == 0) ? padLeft + 12 : 6;
            final int pr = (c == numCols) ? padRight : 0;
            GridBagUtil
                    .add(panel, prop.cb, c, row + r, 1, 1, 0, pl, 6, pr,
                            0, 0.0, 0.0, 17);
        }

        // Steps past the whole option grid, including a partly filled last row.
        row += numRows;

        GridBagUtil.add(panel, d_smoothBurnAwayWarning, 0, row++, 10, 1, 0,
                padLeft, 12, padRight, 2, 1.0, 0.0, 17);

        // The density check box (column 0) and its field (column 1) share one row, and row is
        // advanced only after the field is placed.
        GridBagUtil.add(panel, d_densityCB, 0, row, 1, 1, 0, padLeft, padMid,
                12, 0, 0.0, 0.0, 17);

        GridBagUtil.add(panel, d_densityFld, 1, row++, 1, 1, 0, 0, padMid,
                padRight, 0, 0.0, 0.0, 17);

        return row;
    }

    /**
     * The Surfaces tab is always returned; the Evac tab is added only when the evac panel exists.
     */
    @Override
    public List<Pair<String, guiPanel>> getExtraTabs() {
        List<Pair<String, guiPanel>> pairs =
                new ArrayList<Pair<String, guiPanel>>();
        pairs.add(new Pair<String, guiPanel>(Intl.__("Surfaces"), d_surfPnl));
        if (d_evacPanel != null)
            pairs.add(new Pair<String, guiPanel>(Intl.__("Evac"), d_evacPanel));
        return pairs;
    }

    @Override
    public String getDialogTitle() {
        return Intl.__("Obstruction Properties");
    }

    @Override
    public Class<IObstruction> getType() {
        return IObstruction.class;
    }

    /**
     * Runs when the geometry editor's panel notifies. A count of -1 restores the surfaces captured
     * by the last load. Any other count that differs from the table's row count resizes the table
     * array, keeping existing faces and filling new ones with INERT, and relabels the rows with
     * the editor's face names. An equal count leaves the table alone.
     */
    @Override
    public void update(Observable mid, Object geomEditor) {
        assert d_geomEditor != null;
        final int numFaces = d_geomEditor.getNumFaces();
        if (numFaces == -1)
            d_surfPnl.resetSurfs();
        else if (numFaces != d_surfPnl.d_model.d_surfaces.length) {
            final Surface[] newSurfs =
                    resizeSurfArray(EltaBex.getApp().getMediator(),
                            d_surfPnl.d_model.d_surfaces, numFaces);
            d_surfPnl.d_model.load(newSurfs, d_geomEditor.getFaceNames());
        }
    }

    /**
     * Returns the same array when the length already matches. Otherwise it copies the first
     * min(old, new) entries and fills the rest with the INERT surface from the given model. For
     * example, [s0, s1] resized to 4 gives [s0, s1, INERT, INERT], and resized to 1 gives [s0].
     */
    private static Surface[] resizeSurfArray(PyroMod model, Surface[] surfs,
            int newLength) {
        if (newLength == surfs.length)
            return surfs;
        Surface[] newSurfs = new Surface[newLength];
        int i;
        for (i = 0; i < Math.min(newLength, surfs.length); ++i)
            newSurfs[i] = surfs[i];
        Surface inert = model.getSurfaceMgr().get((Object) "INERT");
        for (; i < newLength; ++i)
            newSurfs[i] = inert;
        return newSurfs;
    }

    /**
     * The result depends only on whether the warning is visible, which updateWarningVis keeps
     * current; showError decides only whether an error dialog is shown.
     */
    @Override
    public boolean validateData(boolean showError, boolean isClosing) {
        if (d_smoothBurnAwayWarning.isVisible()) {
            if (showError)
                JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
                        d_smoothBurnAwayWarning.getText(),
                        Intl.__("Burn-away Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else
            return true;
    }

    /**
     * Three outcomes are possible. A NON_UNIFORM or NOT_SUPPORTED result puts the box into state 2
     * and leaves the field untouched. A shared null unchecks the box. A shared value checks the
     * box and shows that value in the field.
     */
    private void loadBulkDensity(
            final Collection<? extends IObstruction> objs) {
        Object val =
                FDSComposite
                        .getProperty(IObstruction.bulkDensityProp, objs);
        if(val == FDSComposite.NON_UNIFORM || val == FDSComposite.NOT_SUPPORTED)
            d_densityCB.setState(2);
        else if (val == null)
            d_densityCB.setSelected(false);
        else {
            d_densityCB.setSelected(true);
            d_densityFld.setValue((UnitDouble) val);
        }
    }

    /**
     * State 2 writes nothing, so each obstruction keeps its own density. Otherwise an unchecked
     * box writes null to every obstruction, and a checked box writes the field's value.
     */
    private void saveBulkDensity(final Collection<? extends IObstruction> objs) {
        if(d_densityCB.getState() != 2) {
            UnitDouble val = null;
            if(d_densityCB.isSelected())
                val = d_densityFld.getValue();
            FDSComposite.setProperty(IObstruction.bulkDensityProp, val, objs);
        }
    }

    /**
     * Options load before the surfaces, so when the surface table fires its change event the
     * warning is computed against the loaded Smooth state.
     */
    @Override
    public void load(PyroMod model, Collection<? extends IObstruction> objs) {
        for (OptionProp prop : d_optionProps)
            prop.load(objs);
        loadObstTextureOrigin(objs, d_texOriginPanel);
        loadBulkDensity(objs);
        d_surfPnl.load(model, objs, d_geomEditor);
        if (d_evacPanel != null)
            d_evacPanel.load(model, objs);
    }

    /**
     * Writes back in the same order as load. The surface panel resizes each obstruction's surface
     * array before applying the tab's choice.
     */
    @Override
    public void save(PyroMod model, Collection<? extends IObstruction> objs) {
        for (OptionProp prop : d_optionProps)
            prop.save(model, objs);
        saveObstTexOrigin(model, objs, d_texOriginPanel);
        saveBulkDensity(objs);
        d_surfPnl.save(model, objs, d_geomEditor);
        if (d_evacPanel != null)
            d_evacPanel.save(model, objs);
    }

    /**
     * Pairs one multi-state check box with one obstruction option flag. Loading and saving go
     * through FDSDialogsUtil, using an IObstruction.OptionProp built from that flag.
     */
    private static class OptionProp {
        public final int optionFlag;
        public final guiMultiStateCheckBox cb;

        public OptionProp(String label, int flag) {
            this.cb = new guiMultiStateCheckBox(label);
            this.optionFlag = flag;
        }

        public OptionProp(String label, int flag, ItemListener itemListener) {
            this(label, flag);
            this.cb.addItemListener(itemListener);
        }

        public void save(PyroMod model, Collection<? extends IObstruction> objs) {
            FDSDialogsUtil.saveBoolean(model, objs, cb,
                    new IObstruction.OptionProp(optionFlag));
        }

        public void load(Collection<? extends IObstruction> objs) {
            FDSDialogsUtil.loadBoolean(objs, cb,
                    new IObstruction.OptionProp(optionFlag));
        }
    }

    /**
     * Any result that is not a TexOrigin, such as the NON_UNIFORM or NOT_SUPPORTED markers, loads
     * the panel with null.
     */
    private static void loadObstTextureOrigin(
            Collection<? extends IObstruction> objs, TexOriginPanel texPnl) {
        Object texOrigin =
                FDSComposite
                        .getProperty(IObstruction.texOriginProp, objs);
        texPnl.load((texOrigin instanceof TexOrigin) ? (TexOrigin) texOrigin
                : null);
    }

    /**
     * When the panel returns null, every obstruction's texture origin is left as it was.
     */
    private static void saveObstTexOrigin(PyroMod model,
            Collection<? extends IObstruction> objs, TexOriginPanel texPnl) {
        TexOrigin texOrigin = texPnl.save();
        if (texOrigin != null)
            FDSComposite.setProperty(IObstruction.texOriginProp, texOrigin,
                    objs);
    }

    /**
     * Starts from the surface manager's name-sorted surfaces and removes OPEN, MIRROR and HVAC, so
     * those three are never offered for obstruction faces.
     */
    private static Collection<Surface> getAllowableSurfs(PyroMod model) {
        Collection<Surface> allowableSurfs =
                model.getSurfaceMgr().sortByName();

        allowableSurfs.remove(model.getSurfaceMgr().get((Object) "OPEN"));
        allowableSurfs.remove(model.getSurfaceMgr().get((Object) "MIRROR"));
        allowableSurfs.remove(model.getSurfaceMgr().get((Object) "HVAC"));
        return allowableSurfs;
    }

    /**
     * The combo starts at INERT and filters out any surface not in the allowable set. The set is
     * captured once here, so surfaces added to the manager later are also filtered out.
     */
    private static SurfaceComboBox createSurfCombo(PyroMod model) {
        final Collection<Surface> allowableSurfs = getAllowableSurfs(model);
        SurfaceComboBox allSurfsCombo =
                new SurfaceComboBox(model.getSurfaceMgr(), model
                        .getSurfaceMgr().get((Object) "INERT"));
        allSurfsCombo.setFilter(new IObjectFilter<Surface>() {
            @Override
            public boolean shouldFilter(Surface obj) {
                return !allowableSurfs.contains(obj);
            }
        });
        return allSurfsCombo;
    }

    /**
     * Names are returned in the collection's iteration order and used as the table's choices for
     * the Surface column.
     */
    private static String[] getNames(Collection<Surface> surfs) {
        String[] surfNames = new String[surfs.size()];
        int i = 0;
        for (Surface surf : surfs)
            surfNames[i++] = surf.getName();
        return surfNames;
    }

    /**
     * Surfaces tab offering either one surface for all faces (Single, using the combo) or one
     * surface per face (Multiple, using the table). load fills both from the selection and
     * remembers the result for resetSurfs. save writes back according to the selected radio
     * button; with neither selected it only resizes the arrays.
     */
    private static class SurfPnl extends guiPanel {
        private final SurfaceComboBox d_allFaces;
        private final guiRadioButton d_allSame;
        private final guiRadioButton d_eachFace;
        private final TableModel d_model;
        private final guiTable d_table;
        /**
         * Snapshot taken by the last load, restored by resetSurfs when the geometry editor reports
         * -1 faces.
         */
        private Surface[] d_origSurfs = {};
        private String[] d_origNames = {};
        /**
         * Reads a geometry source's face count as getNumPrims(1). If PropertyUtil.getProperty
         * returns anything other than an Integer, load leaves both radio buttons unselected. set
         * does nothing.
         */
        private final PropertyUtil.IProp<IGeomSrc, Integer> numFacesProp =
                new PropertyUtil.AProp<IGeomSrc, Integer>(IGeomSrc.class) {
                    @Override
                    public Object get(IGeomSrc obj) {
                        return Integer.valueOf(obj.getGeom().getNumPrims(1));
                    }

                    @Override
                    public void set(IGeomSrc obj, Integer value) {
                        // not supported
                    }
                };

        public SurfPnl(PyroMod model) {
            super(new GridBagLayout());
            d_allSame = new guiRadioButton(Intl.__("Single"));
            d_eachFace = new guiRadioButton(Intl.__("Multiple"));
            d_allFaces = ObstructionEditor.createSurfCombo(model);
            d_model = new TableModel();
            d_table = new guiTable(d_model, 0);
            d_table.setPreferredScrollableViewportSize(new Dimension(150, 100));
            JScrollPane scroller = new JScrollPane(d_table);
            // Column 1 offers only allowable surface names, so setValueAt receives a name that it
            // resolves through the surface manager.
            d_table.setColumnOptions(1, ObstructionEditor.getNames(
                    ObstructionEditor.getAllowableSurfs(model)));

            // The group makes the two buttons mutually exclusive, and each link enables only that
            // button's own control.
            new guiButtonGroup(new AbstractButton[] {d_allSame, d_eachFace});
            LinkStatus.link(d_allSame, new Component[] {d_allFaces});
            LinkStatus.link(d_eachFace, new Component[] {scroller});

            GridBagUtil.add(this, d_allSame, 0, 1, 1, 1, 0, 0, 0, 0,
                    0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_allFaces, 1, 1, 1, 1, 0, 6, 0, 0,
                    0, 0.0, 0.0, 17);
            GridBagUtil.add(this, d_eachFace, 0, 2, 1, 1, 6, 0, 0, 0,
                    0, 0.0, 0.0, 18);
            GridBagUtil.add(this, scroller, 1, 2, 1, 1, 6, 6, 0, 0,
                    1, 1.0, 1.0, 17);
            GridBagUtil.addGlue(this);
        }

        /**
         * Table edits are forwarded as itemStateChanged(null), so the listener must not depend on
         * its event argument.
         */
        protected void addListener(final ItemListener listener) {
            d_allSame.addItemListener(listener);
            d_eachFace.addItemListener(listener);
            d_allFaces.addItemListener(listener);
            d_model.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent ev) {
                    listener.itemStateChanged(null);
                }
            });
        }

        /**
         * In Single mode only the combo counts. Otherwise, including when neither button is
         * selected, any burn-away surface in the table counts.
         */
        protected boolean isBurnAway() {
            if (d_allSame.isSelected())
                return isBurnAway(d_allFaces);
            for (Surface surf : d_model.d_surfaces) {
                if (isBurnAway(surf))
                    return true;
            }
            return false;
        }

        private boolean isBurnAway(SurfaceComboBox combo) {
            final Surface surf = (Surface) combo.getSelectedItem();
            return isBurnAway(surf);
        }

        /**
         * Only layered surface descriptions are checked for burn-away; a null surface or any other
         * description counts as false.
         */
        private boolean isBurnAway(Surface surf) {
            if (surf != null && surf.getSurfDesc() instanceof LayeredSurfDesc) {
                final LayeredSurfDesc sd =
                        (LayeredSurfDesc) surf.getSurfDesc();
                return sd.d_burnAway;
            } else
                return false;
        }

        public void resetSurfs() {
            d_model.load(d_origSurfs, d_origNames);
        }

        /**
         * Maps each obstruction, by identity, to the face order the geometry editor reports for
         * its geometry. Obstructions without an order are left out, and SurfProp then uses the
         * table row index directly. Without an editor the map is empty.
         */
        private static Map<IObstruction, int[]> getFaceOrders(
                final Collection<? extends IObstruction> objs,
                final IGeomEditor geomEditor) {
            if (geomEditor == null)
                return Collections.emptyMap();
            Map<IObstruction, int[]> map =
                    new IdentityHashMap<IObstruction, int[]>();
            for (IObstruction obst : objs) {
                final int[] faceOrder = geomEditor.getFaceOrder(obst.getGeom());
                if (faceOrder != null) {
                    map.put(obst, faceOrder);
                }
            }
            return map;
        }

        public void load(PyroMod model,
                final Collection<? extends IObstruction> objs,
                final IGeomEditor geomEditor) {

            // Clears the table first, so an empty selection or a failed face count leaves no stale
            // rows.
            d_model.load(new Surface[0], new String[0]);

            if (objs.isEmpty())
                return;

            final String[] faceNames;
            // Live face names from the geometry editor take precedence. Otherwise rows are
            // labelled from the shared face count: 6 faces give Face 1 to Face 6.
            if (geomEditor != null && geomEditor.getNumFaces() > 0)
                faceNames = geomEditor.getFaceNames();
            else {
                Object numFaces =
                        PropertyUtil.getProperty(numFacesProp, objs);
                if (!(numFaces instanceof Integer)) {
                    d_allSame.setSelected(false);
                    d_eachFace.setSelected(false);
                    return;
                }
                final int numRows = ((Integer) numFaces).intValue();
                faceNames = new String[numRows];
                for (int i = 0; i < faceNames.length; ++i)
                    faceNames[i] = String.format(Intl.__("Face %d"), i + 1);
            }
            final Map<IObstruction, int[]> faceOrder =
                    getFaceOrders(objs, geomEditor);

            // One SurfProp is reused for every row by changing ix. A result that is not a Surface
            // leaves that row null, which shows as an empty cell.
            final SurfProp prop = new SurfProp(faceOrder);
            Surface[] surfs = new Surface[faceNames.length];
            for (int i = 0; i < surfs.length; ++i) {
                prop.ix = i;
                Object surfObj =
                        PropertyUtil.getProperty(prop, objs);
                surfs[i] = (surfObj instanceof Surface) ? (Surface) surfObj
                        : null;
            }

            d_origSurfs = surfs;
            d_origNames = faceNames;

            d_model.load(surfs, faceNames);
            // Single is chosen only when GeomUtil.isUniform accepts the array and its first entry
            // is non-null. For example, [A, A, A] selects Single with A, while [A, B] selects
            // Multiple and clears the combo.
            if (GeomUtil.isUniform(surfs) && surfs[0] != null) {
                d_allSame.setSelected(true);
                d_allFaces.setSelectedItem(surfs[0]);
            } else {
                d_eachFace.setSelected(true);
                d_allFaces.setSelectedItem(null);
            }
        }

        /**
         * First brings each obstruction's surface array in line with its current face count;
         * single-entry arrays are left alone because one surface covers every face. Then Single
         * writes a one-element array to all obstructions. Multiple either collapses a uniform
         * table to one element or writes each non-null row through SurfProp, so null rows leave
         * that face unchanged.
         */
        public void save(PyroMod model,
                Collection<? extends IObstruction> objs,
                IGeomEditor geomEditor) {
            // first, make sure the objects have the correct # surfaces
            for (IObstruction obst : objs) {
                int numFaces = obst.getGeom().getNumPrims(1);
                Surface[] surfs = obst.getSurfaces();
                // For example, 6 stored surfaces on a geometry that now has 8 faces become those 6
                // plus 2 INERT.
                if (surfs.length != 1 && numFaces != surfs.length) {
                    // we have a model size change - resize the surfs.
                    surfs =
                            ObstructionEditor.resizeSurfArray(model, surfs,
                                    numFaces);
                    obst.setSurfaces(surfs);
                }
            }

            if (d_allSame.isSelected()) {
                final Surface surf = (Surface) d_allFaces.getSelectedItem();
                // A null combo selection writes nothing.
                if (surf != null) {
                    // Replace all faces with the selected surface.
                    final Surface[] surfs = new Surface[] {surf};
                    for (IObstruction obst : objs)
                        obst.setSurfaces(surfs);
                }
            } else if (d_eachFace.isSelected()) {

                // An empty table, as after a load with no usable face count, saves nothing.
                if (d_model.d_surfaces.length == 0)
                    return;

                if (GeomUtil.isUniform(d_model.d_surfaces)
                        && d_model.d_surfaces[0] != null) {
                    // Might have had different numbers of faces,
                    // now will have only 1
                    final Surface[] surfs = new Surface[] {d_model.d_surfaces[0]};
                    for (IObstruction obst : objs)
                        obst.setSurfaces(surfs);
                } else {
                    // We set the property explicitly for each face.
                    final Map<IObstruction, int[]> faceOrder =
                            getFaceOrders(objs, geomEditor);
                    final SurfProp prop = new SurfProp(faceOrder);

                    for (int i = 0; i < d_model.d_surfaces.length; ++i) {
                        final Surface surf = d_model.d_surfaces[i];
                        if (surf != null) {
                            prop.ix = i;
                            PropertyUtil.setProperty(prop, surf, objs);
                        }
                    }
                }
            }
        }

        /**
         * Two columns: a read-only face name and an editable surface name. load keeps the caller's
         * arrays without copying them, so setValueAt writes straight into the array that was
         * passed in.
         */
        private static class TableModel extends AbstractTableModel {
            private String[] d_faceNames = {};
            private Surface[] d_surfaces = {};

            public void load(Surface[] surfs, String[] names) {
                this.d_faceNames = names;
                this.d_surfaces = surfs;
                fireTableDataChanged();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Class< ? > getColumnClass(int column) {
                return (column == 0) ? String.class : String.class;
            }

            @Override
            public String getColumnName(int column) {
                return (column == 0) ? Intl.__("Face") : Intl.__("Surface");
            }

            @Override
            public int getRowCount() {
                return d_surfaces.length;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }

            /**
             * The Surface column shows the surface's name, or null for an empty row.
             */
            @Override
            public Object getValueAt(int row, int column) {
                switch (column) {
                case 0:
                    return d_faceNames[row];
                case 1:
                    return d_surfaces[row] == null ? null : d_surfaces[row]
                            .getName();
                }
                return null;
            }

            /**
             * Only column 1 is written. A name is resolved through the application's surface
             * manager, and the cell-update event reaches the warning listener through the listener
             * registered in addListener.
             */
            @Override
            public void setValueAt(Object obj, int row, int column) {
                switch (column) {
                case 1:
                    if (obj == null)
                        d_surfaces[row] = null;
                    else {
                        Surface surf =
                                EltaBex.getApp().getMediator()
                                        .getSurfaceMgr().get((String) obj);
                        d_surfaces[row] = surf;
                    }
                    fireTableCellUpdated(row, column);
                    break;
                }
            }
        }

        /**
         * Per-face surface accessor for PropertyUtil. ix selects the table row, the obstruction's
         * face order (when present) maps that row to its own face index, and a one-element surface
         * array stands for all faces.
         */
        private static class SurfProp extends
                PropertyUtil.AProp<IObstruction, Surface> {
            private final Map<IObstruction, int[]> d_faceOrder;
            /**
             * Identity set of obstructions already given a fresh array by this instance, so each
             * is copied once and later faces write into that copy.
             */
            private final Set<IObstruction> d_modObjs =
                    new IdentityHashSet<IObstruction>();
            private int ix;

            public SurfProp(Map<IObstruction, int[]> faceOrder) {
                super(IObstruction.class);
                this.d_faceOrder = faceOrder;
                ix = 0;
            }

            /**
             * A one-element array answers every row. With face order [2, 0, 1] and ix 0, this
             * returns surfs[2].
             */
            @Override
            public Object get(IObstruction obj) {
                final Surface[] surfs = obj.getSurfaces();
                if (surfs.length == 1)
                    return surfs[0];
                final int[] faceOrder = d_faceOrder.get(obj);
                assert (faceOrder == null || faceOrder.length == surfs.length);
                return surfs[faceOrder == null ? ix : faceOrder[ix]];
            }

            /**
             * On first touch, a single surface is expanded to one entry per face (A on a 6-face
             * geometry becomes six A's) and any longer array is cloned, so the obstruction's
             * previous array is not written into. Later calls read back through getSurfaces and
             * write into what it returns.
             */
            @Override
            public void set(IObstruction obj, Surface value) {
                Surface[] surfs = obj.getSurfaces();
                if (d_modObjs.add(obj)) {
                    if (surfs.length == 1) {
                        int numFaces = obj.getGeom().getNumPrims(1);
                        Surface[] newSurfs = new Surface[numFaces];
                        for (int i = 0; i < numFaces; ++i)
                            newSurfs[i] = surfs[0];
                        surfs = newSurfs;
                    } else
                        surfs = surfs.clone();
                }
                int[] faceOrder = d_faceOrder.get(obj);
                assert (faceOrder == null || faceOrder.length == surfs.length);
                final int f = faceOrder == null ? ix : faceOrder[ix];
                assert (f >= 0 && f < surfs.length);
                surfs[f] = value;
                obj.setSurfaces(surfs);
            }
        }
    }
}
