/*
 * Builds a tabbed dialog that edits one or more FDSObjects, or adds a new one to a chosen
 * composite. The constructor creates the shared General-tab fields. It then picks a geometry
 * editor and a type-specific IEditor based on the kinds of objects, lays them out in tabs, and
 * calls loadValues to fill every field from the objects. validateData checks the superclass, then
 * the object editor, then the geometry editor. saveValues writes the fields back between
 * pauseUpdates and resumeUpdates. In ADD mode it also adds the first object to the selected
 * composite through a task run by the mediator's task manager.
 */
package eltabex.gui.geom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.controls.ControlSelPnl;
import eltabex.util.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.util.CollectionMetrics;
import melvotra.util.Pair;
import melvotra.util.Task;

/**
 * Dialog for editing and adding FDSObjects.
 */
public class FDSObjectDialog extends guiDialog {
    /**
     * Values for d_type. ADD leaves the group combo box enabled and makes saveValues insert the
     * object; EDIT disables the group box.
     */
    public static final int ADD = 0;
    public static final int EDIT = 1;

    /**
     * Type of dialog: ADD or EDIT.
     */
    private int d_type;

    /**
     * Mediator.
     */
    private final PyroMod d_mediator;
    /**
     * Composite that this object will be added to on ADD, or is currently contained in on EDIT.
     */
    private final FDSComposite d_parent;

    /**
     * Objects being created/modified.
     */
    private final Collection<? extends FDSObject> d_objs;

    /**
     * Holds the General tab, then the Geometry tab when a geometry editor exists, then any extra
     * tabs from d_objEditor; addExtraTab and removeExtraTab find tabs here by title.
     */
    private final JTabbedPane d_tabbedPane;

    // Common tab components
    private final guiTextField d_desc;
    /**
     * Shows the composite the objects belong to; loadValues disables it in EDIT mode, and
     * saveValues reads the selection only in ADD mode.
     */
    private final FDSCompositeComboBox d_group;

    // Control input; editors place it on their panels through addControlInput
    private final ControlSelPnl d_controlPnl;

    /**
     * Linked to d_cbColor in the constructor through LinkStatus.link; addColor places both on a
     * panel that an editor supplies.
     */
    private final guiMultiStateCheckBox d_cbSpecifyColor;
    private final ColorButton d_cbColor;

    /**
     * Editor to provide additional tabs of UI based on the selected object
     * or to provide additional UI on core tabs based on selected object.
     */
    private final IEditor d_objEditor;

    /**
     * Created by GeomGuiUtil.newEditor and may be null; when null, no Geometry tab is added and
     * load, save and validation skip it.
     */
    private final IGeomEditor d_geomEditor;
    /**
     * Built disabled, so it only displays the combined bounding box of the objects; loadValues
     * fills it and saveValues never reads it.
     */
    private final AABoxGeomEditor d_boundsPanel;

    /**
     * All components are created before loadValues runs at the end, so every field exists when
     * values are loaded. The mediator argument feeds the control panel and the editors, while
     * d_mediator is taken from the running application.
     */
    public FDSObjectDialog(JFrame parent, PyroMod mediator, Collection<? extends FDSObject> objs, FDSComposite compParent, int type) {
        super(parent, null, 9);
        d_objs = objs;
        d_parent = compParent;
        d_type = type;
        d_mediator = ((EltaBex)Application.getApp()).getMediator();


        // Common
        guiLabel lblDesc = new guiLabel(Intl.__("Description") + ":");
        d_desc = new guiTextField();
        guiLabel lblGroup = new guiLabel(Intl.__("Group") + ":");
        d_group = new FDSCompositeComboBox(d_mediator.getObstructions());
        d_cbSpecifyColor = new guiMultiStateCheckBox(Intl.__("Specify Color"), false);
        d_cbColor = new ColorButton();
        LinkStatus.link(d_cbSpecifyColor, new Component[] {d_cbColor});

        // Control input
        d_controlPnl = new ControlSelPnl(mediator.getControls());

        // The control panel receives the description field and all the objects as its name source.
        FDSObjectCollection all = new FDSObjectCollection<FDSObject>(d_objs, true, FDSObject.class);
        d_controlPnl.setNameSrc(d_desc, all);

        // Editor and panel to get class specific UI
        d_geomEditor = GeomGuiUtil.newEditor(new FDSObjectCollection<FDSObject>(objs, true, FDSObject.class));
        // The geometry editor is created first because createObjEditor hands it to an
        // ObstructionEditor.
        d_objEditor = createObjEditor(mediator, objs, d_geomEditor);

        d_boundsPanel = new AABoxGeomEditor(false, true);
        d_boundsPanel.setEnabled(false);

        // General
        guiPanel pnlGeneral = new guiPanel(new GridBagLayout());
        // row advances after each label and field pair, so an object editor, when present, starts
        // its rows below Group.
        int row = 0;
        GridBagUtil.add(pnlGeneral, lblDesc,  0,  row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pnlGeneral, d_desc, 1, row++, 2, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0);
        GridBagUtil.add(pnlGeneral, lblGroup,  0,  row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pnlGeneral, d_group,  1,  row++, 2, 1, 0, 0, 6, 0, 0, 0, 0);

        // The editor adds its own rows to the General panel starting at row; the row it returns is
        // not used here.
        if (d_objEditor != null) {
            d_objEditor.add(this, pnlGeneral, row, 0, 0, 6, 0);
        }

        // Bounds section
        guiPanel pnlBoundsSection = new guiPanel(new GridBagLayout());

        GridBagUtil.add(pnlBoundsSection, new TitleSeparator(Intl.__("Bounding Box")), 0, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pnlBoundsSection, d_boundsPanel, 0, 1, 1, 1, 0, 12, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);

        // Build tab content
        guiPanel pnlGeneralContent = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlGeneralContent, pnlGeneral, 0, 0, 2, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1, 0);
        GridBagUtil.add(pnlGeneralContent, pnlBoundsSection, 0, 1, 2, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0);
        GridBagUtil.addGlue(pnlGeneralContent);

        d_tabbedPane = new JTabbedPane();
        d_tabbedPane.add(Intl.__("General"), createTab(pnlGeneralContent));

        // Editing geometry
        if(d_geomEditor != null) {
            guiPanel pnlGeomContent = new guiPanel(new GridBagLayout());
            GridBagUtil.add(pnlGeomContent, new TitleSeparator(String.format(Intl.__("%s Properties"), d_geomEditor.getGeomName())),
            0, 0, 2, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);

            GridBagUtil.add(pnlGeomContent, d_geomEditor.getPanel(), 0, 1, 2, 1, 0, 12, 0, 0, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);

            d_tabbedPane.add(Intl.__("Geometry"), createTab(pnlGeomContent));
        }

        if (d_objEditor != null) {
            // The unchecked cast is needed because d_objEditor is declared with the raw IEditor
            // type.
            for (Pair<String, guiPanel> extra : (List<Pair<String, guiPanel>>) d_objEditor.getExtraTabs()) {
                d_tabbedPane.add(extra.v1, createTab(extra.v2));
            }
        }

        getDialogPane().add(d_tabbedPane, BorderLayout.CENTER);

        setTitle(determineTitle(d_objEditor, objs));

        loadValues(d_objs);

        // Each time the dialog window gains focus, keyboard focus moves to the description field.
        addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent arg0) {
                d_desc.requestFocusInWindow();
            }
            @Override
            public void windowLostFocus(WindowEvent arg0) { }
        });
    }

    /**
     * Remove an extra tab found in the object editor by name only.
     * If there are multiple tabs with that name, this removes only the first one.
     * If no tab with the corresponding name is found, nothing happens.
     */
    protected void removeExtraTab(String name) {
        int index = d_tabbedPane.indexOfTab(name);
        if (index < 0) {
            return;
        }

        d_tabbedPane.removeTabAt(index);
    }

    /**
     * Adds the tab only when no tab already has this title, so repeated calls with the same name
     * leave a single tab; createTab gives it the standard empty border.
     */
    protected void addExtraTab(String name, guiPanel pnl) {
        if (d_tabbedPane.indexOfTab(name) >= 0) {
            return;
        }
        d_tabbedPane.addTab(name, createTab(pnl));
    }

    public ControlSelPnl getControlPanel() {
        return d_controlPnl;
    }

    /**
     * Counts objects of each kind to pick an editor. If none of the five kinds is present, it
     * returns a group editor; if more than one kind is present, a multi-select editor. A single
     * kind gets its own editor only when every object is of that kind. Example: three vents give
     * VentEditor. Two vents plus one object of none of the kinds give one kind with 2 of 3
     * objects, so every check fails and null is returned.
     */
    private IEditor createObjEditor(PyroMod mediator, Collection<? extends FDSObject> objs, IGeomEditor geomEditor) {

        FDSObjectCollection<FDSObject> fdsObjs = new FDSObjectCollection<FDSObject>(objs, true, FDSObject.class);
        CollectionMetrics cm = new CollectionMetrics(fdsObjs);

        int numHoles = cm.getNum(IHole.class);
        int numObstrs = cm.getNum(IObstruction.class);
        int numPartClouds = cm.getNum(PartCloud.class);
        int numVents = cm.getNum(Vent.class);
        int numInitRegions = cm.getNum(InitRegion.class);

        int numDifTypes = countNonZero(numHoles, numObstrs, numPartClouds, numVents, numInitRegions);

        if(numDifTypes == 0)
            return new DefFDSEditor<FDSObject>(FDSObject.class, Intl.__("Group Properties"), false, false);

        if (numDifTypes > 1)
            return new DefFDSEditor<FDSObject>(FDSObject.class, Intl.__("Multi-select Properties"));

        int numObjs = fdsObjs.size();

        if(numObstrs != 0 && numObstrs == numObjs)
            return new ObstructionEditor(mediator, geomEditor);
        if(numVents != 0 && numVents == numObjs)
            return new VentEditor(this, mediator);
        if(numHoles != 0 && numHoles == numObjs)
            return new HoleEditor(mediator);
        if(numPartClouds != 0 && numPartClouds == numObjs)
            return new PartCloudEditor(mediator);
        if(numInitRegions != 0 && numInitRegions == numObjs)
            return new InitEditor(mediator);

        return null;
    }

    /**
     * Counts the arguments that are not zero; for example, (0, 2, 0, 1, 0) gives 2.
     */
    private static int countNonZero(int ... vals) {
        int res = 0;
        for (int i : vals)
            if (i != 0)
                res++;
        return res;
    }

    @Override
    public boolean validateData(boolean signal, boolean dataLossMsg) {
        if (!super.validateData(signal, dataLossMsg))
            return false;

        FDSObjectCollection<FDSObject> fdsObjs = new FDSObjectCollection<FDSObject>(d_objs, true, FDSObject.class);

        if (d_objEditor != null && !d_objEditor.validateData(signal, dataLossMsg))
            return false;

        if (d_geomEditor != null && !d_geomEditor.validateData(fdsObjs, signal, dataLossMsg))
            return false;

        return true;
    }

    /**
     * Puts the check box in column 0 and the color button in column 1 of the given row, then
     * returns the next free row so a calling editor can keep adding rows.
     */
    protected int addColor(guiPanel pnl, int row) {
        GridBagUtil.add(pnl, d_cbSpecifyColor, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pnl, d_cbColor, 1, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
        return row;
    }

    /**
     * Delegates to the control panel's own add at column 0 and returns the row value that call
     * gives back.
     */
    protected int addControlInput(guiPanel pnl, int row) {
        return d_controlPnl.add(pnl, 0, row, 0, 0, 6, 0);
    }

    /**
     * Changes and returns the same panel, adding a 12-pixel empty border on every side.
     */
    private static guiPanel createTab(guiPanel pnl) {
        pnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        return pnl;
    }

    /**
     * Uses the editor's title when an editor exists; otherwise it uses a generic object title.
     */
    private static String determineTitle(IEditor objEditor, Collection<? extends FDSObject> objs) {
        if (objEditor != null) {
            return objEditor.getDialogTitle();
        }
        else {
            return Intl.__("Object Properties");
        }
    }

    /**
     * Selects the current parent in the group box first. It then fills the name, color, control
     * pins, bounds and geometry, and finally the type-specific fields.
     */
    private void loadValues(Collection<? extends FDSObject> objs) {
        d_group.setSelectedComposite(d_parent);

        if (d_type == EDIT) {
            d_group.setEnabled(false);
        }
        else {
            d_group.setEnabled(true);
        }

        FDSObjectCollection<FDSObject> fdsObjs = new FDSObjectCollection<FDSObject>(objs, true, FDSObject.class);

        FDSDialogsUtil.loadName(objs, d_desc);
        FDSDialogsUtil.loadColor(fdsObjs, d_cbSpecifyColor, d_cbColor);

        // Control inputs are loaded from the input pins of all objects together.
        d_controlPnl.load(getEventPins(fdsObjs));

        AABox bounds = GeomUtil.getBounds(objs);
        d_boundsPanel.load(new AABoxGeom(bounds));

        if (d_geomEditor != null) {
            d_geomEditor.load(fdsObjs);
        }
        if (d_objEditor != null) {
            d_objEditor.load(d_mediator, fdsObjs);
        }
    }

    /**
     * Save specific values back to the collection of objects this dialog was created with.
     *
     */
    public void saveValues(Collection<? extends FDSObject> objs) {
        Collection<FDSObject> fdsObjs = new FDSObjectCollection<FDSObject>(objs, true, FDSObject.class);

        d_mediator.pauseUpdates();

        FDSDialogsUtil.saveName(d_type == ADD, objs, d_desc);
        FDSDialogsUtil.saveColor(d_mediator, objs, d_cbSpecifyColor, d_cbColor);

        if (d_controlPnl.save(getEventPins(fdsObjs))) {
            for (FDSObject current : fdsObjs) {
                current.changedEvt();
            }
        }

        if (d_geomEditor != null) {
            d_geomEditor.save(fdsObjs);
        }
        if (d_objEditor != null) {
            d_objEditor.save(d_mediator, fdsObjs);
        }

        if (d_type == ADD) {
            FDSComposite compParent = d_group.getSelectedComposite();

            // Only the first object of the collection is added to the selected composite.
            FDSObject obj = objs.iterator().next();

            Task addTask = compParent.taskAdd(obj);

            // The add task is placed inside a SelectTask for the new object, and that task runs
            // through the task manager under the name "Add Object".
            SelectTask selTask = new SelectTask(d_mediator, obj);

            selTask.addTask(addTask);

            d_mediator.getTaskManager().exec(selTask, Intl.__("Add Object"));
        }

        d_mediator.resumeUpdates();
    }

    private Collection<OneLogicInPin> getEventPins(Collection<? extends FDSObject> objs) {
        return FDSComposite.getInputPins(objs.iterator());
    }

    /**
     * The dialog calls add while building the General panel, getExtraTabs for further tabs and
     * getDialogTitle for the window title. It also calls load from loadValues, save from
     * saveValues, and validateData from the dialog's own validateData.
     */
    public interface IEditor<T extends FDSObject> {
        String getDialogTitle();

        Class<T> getType();

        int add(FDSObjectDialog parent, guiPanel pnl, int row, int stx, int sty, int n, int il);

        List<Pair<String, guiPanel>> getExtraTabs();

        void load(PyroMod mediator, Collection<? extends T> objs);

        void save(PyroMod mediator, Collection<? extends T> objs);

        boolean validateData(boolean signal, boolean dataLossMsg);
    }
}
