/*
 * Edits one evacuation entry object in a Swing form: init reads its properties into fields, and
 * commit writes the fields back. Most optional properties have a checkbox paired with an input.
 * init ticks the box when the property is non-null, and commit stores null when the box is
 * unticked, so an unset property comes back unset. Both methods take the entry object, and init
 * must run before commit so the fields hold that entry's values. Known-exit probabilities are
 * edited in a table backed by the nested DoorProbsTableModel, which holds one row per exit.
 */
package eltabex.gui.evac;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitDouble;

/**
 * Acts as its own editor panel: getEditorPanel returns this instance, and preview always returns
 * null.
 */
public class EntrEditor extends guiPanel implements IEditor
{
    /**
     * Builds every widget and lays them out, without reading any entry. The unit system sets the
     * units of the length, time and insert-rate fields. The person and grid lists fill the combo
     * boxes once, here, so later changes to those lists do not reach this editor.
     */
    public EntrEditor(UnitSystem us, PersList pl, GridList gl)
    {
        super();

        guiPanel pan;

        guiLabel lblFyi = new guiLabel(Intl.__("Description:"));
        lblFyi.setToolTipText("FYI");
        d_fldFyi = new guiTextField();

        guiLabel lblBound = new guiLabel(Intl.__("Boundary:"));
        guiLabel lblMinX = new guiLabel(Intl.__("Min X:"));
        guiLabel lblMinY = new guiLabel(Intl.__("Min Y:"));
        guiLabel lblMinZ = new guiLabel(Intl.__("Min Z:"));
        guiLabel lblMaxX = new guiLabel(Intl.__("Max X:"));
        guiLabel lblMaxY = new guiLabel(Intl.__("Max Y:"));
        guiLabel lblMaxZ = new guiLabel(Intl.__("Max Z:"));

        // The six boundary fields go in order min X, max X, min Y, max Y, min Z, max Z, as the
        // layout below shows. Index 0 sits under Min X and index 1 under Max X, and the same
        // pattern holds for Y and Z. init and commit copy the XB array index by index in this same
        // order.
        d_fldXb = new guiUnitDoubleField[6];
        d_fldXb[0] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[1] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[2] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[3] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[4] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[5] = new guiUnitDoubleField(us.getLengthUnit());

        d_ckMaxFlow = new guiCheckBox(Intl.__("Max Flow:"));
        d_ckMaxFlow.setToolTipText("MAX_FLOW");
        d_fldMaxFlow = new guiUnitDoubleField(us.getAgentInsertRate());
        LinkStatus.link(d_ckMaxFlow, new Component[] { d_fldMaxFlow });

        d_ckMaxHumans = new guiCheckBox(Intl.__("Limit:"));
        d_ckMaxHumans.setToolTipText("MAX_HUMANS");
        d_fldMaxHumans = new guiIntField();
        LinkStatus.link(d_ckMaxHumans, new Component[] { d_fldMaxHumans });

        d_ckTimeStart = new guiCheckBox(Intl.__("Start At:"));
        d_ckTimeStart.setToolTipText("TIME_START");
        d_fldTimeStart = new guiUnitDoubleField(us.getTimeUnit());
        LinkStatus.link(d_ckTimeStart, new Component[] { d_fldTimeStart });

        d_ckTimeStop = new guiCheckBox(Intl.__("Stop At:"));
        d_ckTimeStop.setToolTipText("TIME_STOP");
        d_fldTimeStop = new guiUnitDoubleField(us.getTimeUnit());
        LinkStatus.link(d_ckTimeStop, new Component[] { d_fldTimeStop });

        guiLabel lblIor = new guiLabel(Intl.__("Orientation:"));
        lblIor.setToolTipText("IOR");
        d_cbIor = new guiComboBox(EvacGuiUtil.IOR_STR);

        d_ckAvatarRgb = new guiCheckBox(Intl.__("Color:"));
        d_ckAvatarRgb.setToolTipText("AVATAR_RGB");
        d_btAvatarRgb = new ColorButton();
        LinkStatus.link(d_ckAvatarRgb, new Component[] { d_btAvatarRgb });

        // Like the other optional fields, the person type checkbox is linked to its combo box, so
        // the combo is active only while the box is ticked.
        d_ckPersId = new guiCheckBox(Intl.__("Person Type:"));
        d_ckPersId.setToolTipText("PERS_ID");
        d_cbPersId = new guiComboBox(pl.toCollection());
        d_cbPersId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckPersId, new Component[] { d_cbPersId });

        d_ckMeshId = new guiCheckBox(Intl.__("Mesh:"));
        d_ckMeshId.setToolTipText("MESH_ID");
        d_cbMeshId = new guiComboBox(gl.toCollection());
        d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckMeshId, new Component[] { d_cbMeshId });

        d_ckFlowFieldId = new guiCheckBox(Intl.__("Flow Field:"));
        d_ckFlowFieldId.setToolTipText("FLOW_FIELD_ID");
        d_cbFlowFieldId = new guiComboBox(gl.toCollection());
        d_cbFlowFieldId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckFlowFieldId, new Component[] { d_cbFlowFieldId });

        d_ckKnownDoorProbs = new guiCheckBox(Intl.__("Limit Known Exits:"));
        // The model gets this panel so that edits to table cells, and reloads of the table, can
        // call setModified on the editor.
        DoorProbsTableModel tableModel = new DoorProbsTableModel(this);
        d_tableKnownDoorProbs = new guiTable(tableModel, 0);
        guiTableEditor tableEditor = new guiTableEditor(d_tableKnownDoorProbs, 0);
        d_tableKnownDoorProbs.setPreferredScrollableViewportSize(new Dimension(200, 100));
        // Clears the modified state of the table editor right after it is built, before any entry
        // is loaded.
        tableEditor.setModified(false);
        LinkStatus.link(d_ckKnownDoorProbs, new Component[] { tableEditor });

        setLayout(new GridBagLayout());

        GridBagUtil.add(this, lblFyi, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_fldFyi, 1, 0, 2, 1, 0, 0, 6, 0, 2, 0.0, 0.0, 17);

        GridBagUtil.add(this, lblBound, 0, 1, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);

        pan = new guiPanel(new GridBagLayout());
        // The boundary panel gets a focus traversal policy built from the d_fldXb array, so that
        // policy receives the fields in array order, not in their grid positions.
        pan.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
        pan.setFocusTraversalPolicyProvider(true);
        GridBagUtil.add(pan, lblMinX, 0, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[0], 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblMinY, 2, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[2], 3, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblMinZ, 4, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[4], 5, 0, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblMaxX, 0, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[1], 1, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblMaxY, 2, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[3], 3, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblMaxZ, 4, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldXb[5], 5, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);

        GridBagUtil.add(this, pan, 0, 2, 3, 1, 0, 18, 12, 0, 0, 0.0, 0.0, 17);

        pan = new guiPanel(new GridBagLayout());

        GridBagUtil.add(pan, d_ckMaxFlow, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldMaxFlow, 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckMaxHumans, 2, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldMaxHumans, 3, 0, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckTimeStart, 0, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldTimeStart, 1, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckTimeStop, 2, 1, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_fldTimeStop, 3, 1, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckMeshId, 0, 2, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_cbMeshId, 1, 2, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, lblIor, 2, 2, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_cbIor, 3, 2, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);

        GridBagUtil.add(pan, new TitleSeparator(Intl.__("Agent Parameters")), 0, 3, 4, 1, 6, 0, 6, 0, 2, 0.0, 0.0, 17);

        GridBagUtil.add(pan, d_ckPersId, 0, 4, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_cbPersId, 1, 4, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckAvatarRgb, 2, 4, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_btAvatarRgb, 3, 4, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_ckFlowFieldId, 0, 5, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(pan, d_cbFlowFieldId, 1, 5, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);

        GridBagUtil.add(this, pan, 0, 3, 2, 1, 0, 0, 0, 0, 2, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_ckKnownDoorProbs, 0, 4, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, tableEditor, 0, 5, 3, 1, 0, 18, 0, 0, 0, 0.0, 0.0, 17);
        GridBagUtil.addGlue(this);

        // Starts disabled, and init enables the panel only when it is given a non-null entry.
        setEnabled(false);
    }

    public Object preview(Object v)
    {
        return null;
    }

    /**
     * Loads an entry into the form, or disables the form when v is null and leaves the fields as
     * they were. For each optional property, the box is ticked exactly when the stored value is
     * non-null. The value fields are still filled either way, through EvacGuiUtil.init or reset.
     * Ends by clearing the modified flag, because filling the door table sets it to true.
     */
    public void init(Object v)
    {
        Entr entr = null;
        Pers pers;
        Grid grid;
        UnitDouble xb[];
        Integer ival;
        UnitDouble dval;
        Map dmap;
        Color col;

        setEnabled(null != v);

        if (null == v) {
            return;
        }

        entr = (Entr)v;

        d_fldFyi.setValue((String)entr.getProp("FYI"));
        xb = (UnitDouble[])entr.getProp("XB");
        // XB is read as an array of six values; a missing XB resets all six fields instead of
        // keeping the previous entry's numbers.
        if (null != xb) {
            for (int i = 0; i < d_fldXb.length; ++i) {
                d_fldXb[i].setValue(xb[i]);
            }
        } else {
            for (int i = 0; i < d_fldXb.length; ++i) {
                EvacGuiUtil.reset(d_fldXb[i]);
            }
        }

        grid = (Grid)entr.getProp("MESH_ID");
        EvacGuiUtil.init(d_cbMeshId, grid);
        d_ckMeshId.setSelected(null != grid);
        // A mesh can only be chosen when the grid list has at least one entry; with an empty combo
        // the box is disabled, even when it is ticked.
        d_ckMeshId.setEnabled(0 < d_cbMeshId.getModel().getSize());

        ival = (Integer)entr.getProp("IOR");
        if (null != ival) {
            // IOR has no checkbox. A stored integer is turned into its combo label, and a missing
            // one resets the combo.
            d_cbIor.setSelectedItem(EvacGuiUtil.iorToStr(ival));
        } else {
            EvacGuiUtil.reset(d_cbIor);
        }

        dval = (UnitDouble)entr.getProp("MAX_FLOW");
        EvacGuiUtil.init(d_fldMaxFlow, dval);
        d_ckMaxFlow.setSelected(null != dval);

        ival = (Integer)entr.getProp("MAX_HUMANS");
        EvacGuiUtil.init(d_fldMaxHumans, ival);
        d_ckMaxHumans.setSelected(null != ival);

        dval = (UnitDouble)entr.getProp("TIME_START");
        EvacGuiUtil.init(d_fldTimeStart, dval);
        d_ckTimeStart.setSelected(null != dval);

        dval = (UnitDouble)entr.getProp("TIME_STOP");
        EvacGuiUtil.init(d_fldTimeStop, dval);
        d_ckTimeStop.setSelected(null != dval);

        pers = (Pers)entr.getProp("PERS_ID");
        EvacGuiUtil.init(d_cbPersId, pers);
        d_ckPersId.setSelected(null != pers);
        d_ckPersId.setEnabled(0 < d_cbPersId.getModel().getSize());

        grid = (Grid)entr.getProp("FLOW_FIELD_ID");
        EvacGuiUtil.init(d_cbFlowFieldId, grid);
        d_ckFlowFieldId.setSelected(null != grid);
        d_ckFlowFieldId.setEnabled(0 < d_cbFlowFieldId.getModel().getSize());

        dmap = (Map)entr.getProp("KNOWN_DOOR_PROBS");
        // A null map leaves the box unticked, but the table is still filled. In that case each
        // exit's row is set to 1.0 by DoorProbsTableModel.set.
        d_ckKnownDoorProbs.setSelected(null != dmap);
        ((DoorProbsTableModel)d_tableKnownDoorProbs.getModel()).set(entr.getDomain().getExitList(), dmap);

        col = (java.awt.Color)entr.getProp("AVATAR_RGB");
        EvacGuiUtil.init(d_btAvatarRgb, col);
        d_ckAvatarRgb.setSelected(null != col);

        // Must come last: the table model's set call above marks the editor as modified.
        setModified(false);
        return;
    }

    /**
     * Writes the form back into v and returns that same object; v must not be null. XB, FYI and
     * IOR are always written from their fields. Each optional property is written as the field
     * value when its box is ticked, or as null when it is not. init reads that null back as an
     * unticked box.
     */
    public Object commit(Object v)
    {
        assert(null != v);

        Entr entr;
        Pers pers;
        Grid grid;
        UnitDouble xb[];
        UnitDouble dval;
        Integer ival;
        Map dmap;
        Color col;

        entr = (Entr)v;

        entr.setProp("FYI", d_fldFyi.getValue());
        entr.setProp("PERS_ID", d_cbPersId.getSelectedItem());

        // A new array is built on each commit, so the entry does not share the array with the
        // form.
        xb = new UnitDouble[d_fldXb.length];
        for (int i = 0; i < d_fldXb.length; ++i) {
            xb[i] = d_fldXb[i].getValue();
        }
        entr.setProp("XB", xb);

        grid = null;
        if (d_ckMeshId.isSelected()) {
            grid = (Grid)d_cbMeshId.getSelectedItem();
        }
        entr.setProp("MESH_ID", grid);

        // IOR is written whatever the checkboxes show, so a committed entry always carries the
        // orientation that the combo selects.
        entr.setProp("IOR", EvacGuiUtil.strToIor((String)d_cbIor.getSelectedItem()));

        dval = null;
        if (d_ckMaxFlow.isSelected()) {
            dval = d_fldMaxFlow.getValue();
        }
        entr.setProp("MAX_FLOW", dval);

        ival = null;
        if (d_ckMaxHumans.isSelected()) {
            ival = d_fldMaxHumans.getValue();
        }
        entr.setProp("MAX_HUMANS", ival);

        dval = null;
        if (d_ckTimeStart.isSelected()) {
            dval = d_fldTimeStart.getValue();
        }
        entr.setProp("TIME_START", dval);

        dval = null;
        if (d_ckTimeStop.isSelected()) {
            dval = d_fldTimeStop.getValue();
        }
        entr.setProp("TIME_STOP", dval);

        pers = null;
        if (d_ckPersId.isSelected()) {
            pers = (Pers)d_cbPersId.getSelectedItem();
        }
        entr.setProp("PERS_ID", pers);

        grid = null;
        if (d_ckFlowFieldId.isSelected()) {
            grid = (Grid)d_cbFlowFieldId.getSelectedItem();
        }
        entr.setProp("FLOW_FIELD_ID", grid);

        dmap = null;
        if (d_ckKnownDoorProbs.isSelected()) {
            // Only a ticked box stores the table's map; with the box unticked, the probabilities
            // edited in the table are not written, and KNOWN_DOOR_PROBS is set to null.
            dmap = ((DoorProbsTableModel)d_tableKnownDoorProbs.getModel()).get();
        }
        entr.setProp("KNOWN_DOOR_PROBS", dmap);

        col = null;
        if (d_ckAvatarRgb.isSelected()) {
            col = d_btAvatarRgb.getColor();
        }
        entr.setProp("AVATAR_RGB", col);

        setModified(false);
        return v;
    }

    public guiPanel getEditorPanel()
    {
        return this;
    }

    // data

    private guiTextField d_fldFyi;
    private guiUnitDoubleField d_fldXb[];
    private guiCheckBox d_ckMaxHumans;
    private guiIntField d_fldMaxHumans;
    private guiCheckBox d_ckMaxFlow;
    private guiUnitDoubleField d_fldMaxFlow;
    private guiComboBox d_cbIor;
    private guiCheckBox d_ckTimeStart;
    private guiUnitDoubleField d_fldTimeStart;
    private guiCheckBox d_ckTimeStop;
    private guiUnitDoubleField d_fldTimeStop;
    private guiCheckBox d_ckAvatarRgb;
    private ColorButton d_btAvatarRgb;
    private guiCheckBox d_ckPersId;
    private guiComboBox d_cbPersId;
    private guiCheckBox d_ckMeshId;
    private guiComboBox d_cbMeshId;
    private guiCheckBox d_ckFlowFieldId;
    private guiComboBox d_cbFlowFieldId;
    private guiCheckBox d_ckKnownDoorProbs;
    private guiTable d_tableKnownDoorProbs;    

    /**
     * Two-column table model: exit name (read-only) and known probability (editable). The model
     * keeps two parallel lists, d_doors and d_probs, which hold one entry per row at the same
     * index and must stay the same length.
     */
    private static class DoorProbsTableModel extends AbstractTableModel
    {
        public DoorProbsTableModel(guiPanel modificationSensor)
        {
            d_modificationSensor = modificationSensor;
            d_doors = new ArrayList<NamedPyroObject>();
            d_probs = new ArrayList<Double>();
        }

        /**
         * Rebuilds a map in row order each time it is called, pairing each exit with the
         * probability in its row.
         */
        public Map<NamedPyroObject, Double> get()
        {
            Map<NamedPyroObject, Double> map = new LinkedHashMap<NamedPyroObject, Double>();
            for (int i = 0; i < d_doors.size(); ++i) {
                map.put(d_doors.get(i), d_probs.get(i));
            }
            return map;
        }

        /**
         * Replaces every row with the exits of exitList, in the list's own order. Each probability
         * is chosen as follows: a null map gives 1.0 for every exit; otherwise an exit with a
         * non-null value in the map gets that value, and all others get 0.0. For example, exits A
         * and B with the map {A: 0.4} give the rows A = 0.4 and B = 0.0.
         */
        public void set(ExitList exitList, Map<NamedPyroObject, Double> map)
        {
            d_doors.clear();
            d_probs.clear();
            for (Exit exit: exitList) {
                d_doors.add(exit);
                d_probs.add((null == map ? 1.0 : (map.containsKey(exit) && null != map.get(exit) ? map.get(exit) : 0.0)));
            }
            // Marks the editor as modified on every reload, even when the values are unchanged;
            // init clears this flag afterwards.
            d_modificationSensor.setModified(true);
            fireTableDataChanged();
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return d_clazz[column];
        }
    
        @Override
        public String getColumnName(int column)
        {
            return d_colname[column];
        }
    
        @Override
        public int getColumnCount()
        {
            return d_colname.length;
        }
    
        @Override
        public int getRowCount()
        {
            return d_doors.size();
        }
    
        /**
         * Only column 1, the probability, is editable; exit names cannot be changed.
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return (1 == column);
        }
    
        @Override
        public void setValueAt(Object value, int row, int column)
        {
            assert(1 == column);
            d_probs.set(row, (Double)value);
            d_modificationSensor.setModified(true);
        }
    
        @Override
        public Object getValueAt(int row, int column)
        {
            switch (column) {
                case 0:
                    return d_doors.get(row).getName();
                case 1:
                    return d_probs.get(row);
            }

            assert(false);
            return null;
        }

        /**
         * Indexed by column number; d_colname also sets the column count, so both arrays must keep
         * the same length and order.
         */
        private Class[] d_clazz = { String.class, Double.class };
        private String[] d_colname = { Intl.__("Exit"), Intl.__("Known %") };
        private List<NamedPyroObject> d_doors;
        private List<Double> d_probs;
        /**
         * The editor panel that setModified is called on, from set and setValueAt.
         */
        private guiPanel d_modificationSensor;
    }
}
