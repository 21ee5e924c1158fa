/*
 * Edits one evacuation group in a form panel. init copies each property of an Evac into a field,
 * and commit writes the fields back into the same object. The panel stays disabled while no item
 * is loaded. Each optional property has a check box tied to its input: init ticks the box when the
 * property is non-null, and commit stores null when the box is unticked. Known exit probabilities
 * appear in a two-column table. Its model rebuilds one row per exit of the model's exit list on
 * each init and reports edits through this panel's modified flag.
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

import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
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
import melvotra.util.IntVR;

public class EvacEditor extends guiPanel implements IEditor
    {
    private guiTextField d_fldFyi;
    private guiIntField d_fldNumberInitialPersons;
    private guiComboBox d_cbPersId;
    /**
     * Six boundary fields in XB order: 0 min X, 1 max X, 2 min Y, 3 max Y, 4 min Z, 5 max Z,
     * matching the labels placed beside them.
     */
    private guiUnitDoubleField d_fldXb[];
    private guiCheckBox d_ckAngle;
    private guiUnitDoubleField d_fldAngle;
    private guiCheckBox d_ckAvatarRgb;
    private ColorButton d_btAvatarRgb;

    private guiCheckBox d_ckMeshId;
    private guiComboBox d_cbMeshId;
    private guiCheckBox d_ckFlowFieldId;
    private guiComboBox d_cbFlowFieldId;

    /**
     * Ticked means the item keeps its own per-exit probabilities. Unticked makes commit store null
     * for KNOWN_DOOR_PROBS.
     */
    private guiCheckBox d_ckKnownDoorProbs;
    private guiTable d_tableKnownDoorProbs;

    @SuppressWarnings("unchecked")
    public EvacEditor(UnitSystem us, PersList pl, GridList gl)
        {
        super();

        // description
        guiLabel labFyi = new guiLabel(Intl.__("Description:"));
        labFyi.setToolTipText("FYI");
        d_fldFyi = new guiTextField();

        // number
        guiLabel labNumberInitialPersons = new guiLabel(Intl.__("Persons:"));
        labNumberInitialPersons.setToolTipText("NUMBER_INITIAL_PERSONS");
        d_fldNumberInitialPersons = new guiIntField(IntVR.above(0, true));

        // type
        guiLabel labPersId = new guiLabel(Intl.__("Person Type:"));
        labPersId.setToolTipText("PERS_ID");
        // The selected Pers object itself is what commit stores as PERS_ID; the renderer only
        // controls how entries are shown.
        d_cbPersId = new guiComboBox(pl.toCollection());
        d_cbPersId.setRenderer(new CbRendererNamedPyroObject());

        // xb
        guiLabel labBoundary = new guiLabel(Intl.__("Boundary:"));
        
        guiLabel labXb1 = new guiLabel(Intl.__("Min X:"));
        guiLabel labXb3 = new guiLabel(Intl.__("Min Y:"));
        guiLabel labXb5 = new guiLabel(Intl.__("Min Z:"));
        
        guiLabel labXb2 = new guiLabel(Intl.__("Max X:"));
        guiLabel labXb4 = new guiLabel(Intl.__("Max Y:"));
        guiLabel labXb6 = new guiLabel(Intl.__("Max Z:"));

        d_fldXb = new guiUnitDoubleField[6];

        d_fldXb[0] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[1] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[2] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[3] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[4] = new guiUnitDoubleField(us.getLengthUnit());
        d_fldXb[5] = new guiUnitDoubleField(us.getLengthUnit());

        d_ckAngle = new guiCheckBox(Intl.__("Orientation:"));
        d_ckAngle.setToolTipText("ANGLE");
        d_fldAngle = new guiUnitDoubleField(us.getAngleUnit());
        // Tied to its check box through LinkStatus; commit reads the angle field only when the box
        // is ticked, and the same holds for each optional property below.
        LinkStatus.link(d_ckAngle, new Component[]{d_fldAngle});

        d_ckAvatarRgb = new guiCheckBox(Intl.__("Color:"));
        d_ckAvatarRgb.setToolTipText("AVATAR_RGB");
        d_btAvatarRgb = new ColorButton();
        LinkStatus.link(d_ckAvatarRgb, new Component[]{d_btAvatarRgb});

        // mesh id
        d_ckMeshId = new guiCheckBox(Intl.__("Mesh:"));
        d_ckMeshId.setToolTipText("MESH_ID");
        // Mesh and flow field choices are both built from the same grid list gl.
        d_cbMeshId = new guiComboBox(gl.toCollection());
        d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckMeshId, new Component[]{d_cbMeshId});

        // flow field id
        d_ckFlowFieldId = new guiCheckBox(Intl.__("Flow Field:"));
        d_ckFlowFieldId.setToolTipText("FLOW_FIELD_ID");
        d_cbFlowFieldId = new guiComboBox(gl.toCollection());
        d_cbFlowFieldId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckFlowFieldId, new Component[]{d_cbFlowFieldId});
        
        // known door probs
        d_ckKnownDoorProbs = new guiCheckBox(Intl.__("Limit Known Exits:"));
        // The editor passes itself as modification sensor, so both loading rows and editing a cell
        // set this panel's modified flag.
        DoorProbsTableModel tm = new DoorProbsTableModel(this);
        d_tableKnownDoorProbs = new guiTable(tm, guiTable.AUTO_RESIZE_OFF);
        guiTableEditor te = new guiTableEditor(d_tableKnownDoorProbs, ListSelectionModel.SINGLE_SELECTION);
        d_tableKnownDoorProbs.setPreferredScrollableViewportSize(new Dimension(200, 100));
        te.setModified(false);
        LinkStatus.link(d_ckKnownDoorProbs, new Component[]{te});

        // layout
        setLayout(new GridBagLayout());
        int row = 0;

        GridBagUtil.add(this, labFyi, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldFyi, 1, row, 2, 1, 0, 0, 6, 0, 2, 0, 0, 17);
        ++row;

        GridBagUtil.add(this, labNumberInitialPersons, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldNumberInitialPersons, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;
        
        GridBagUtil.add(this, labPersId, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_cbPersId, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;

        GridBagUtil.add(this, labBoundary, 0, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;

        // Tab order inside the box comes from a policy built from d_fldXb, whose order is min X,
        // max X, min Y and so on. The grid instead shows all minimums on the top row and all
        // maximums below.
        guiPanel box = new guiPanel(new GridBagLayout());
        box.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
        box.setFocusTraversalPolicyProvider(true);

        GridBagUtil.add(box, labXb1, 0, 0,  1, 1, 0, 0, 6, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[0], 1, 0, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        
        GridBagUtil.add(box, labXb3, 2, 0,  1, 1, 0, 0, 6, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[2], 3, 0, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        
        GridBagUtil.add(box, labXb5, 4, 0,  1, 1, 0, 0, 6, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[4], 5, 0, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);

        GridBagUtil.add(box, labXb2, 0, 1,  1, 1, 0, 0, 0, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[1], 1, 1, 1, 1, 0, 0, 0, 12, 0, 0, 0, 17);

        GridBagUtil.add(box, labXb4, 2, 1,  1, 1, 0, 0, 0, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[3], 3, 1, 1, 1, 0, 0, 0, 12, 0, 0, 0, 17);
        
        GridBagUtil.add(box, labXb6, 4, 1,  1, 1, 0, 0, 0, 6, 0, 0, 0, 17);
        GridBagUtil.add(box, d_fldXb[5], 5, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 17);

        // The boundary box spans three columns of the outer grid, under the Boundary label row.
        GridBagUtil.add(this, box, 0, row, 3, 1, 0, 18, 6, 0, 0, 0, 0, 17);
        ++row;

        GridBagUtil.add(this, d_ckAngle, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldAngle, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;

        GridBagUtil.add(this, d_ckAvatarRgb, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_btAvatarRgb, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;

        GridBagUtil.add(this, d_ckMeshId, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_cbMeshId, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;
        
        GridBagUtil.add(this, d_ckFlowFieldId, 0, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_cbFlowFieldId, 1, row, 1, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;
        
        GridBagUtil.add(this, d_ckKnownDoorProbs, 0, row, 2, 1, 0, 0, 6, 0, 0, 0, 0, 17);
        ++row;
        GridBagUtil.add(this, te, 0, row, 3, 1, 0, 18, 0, 0, 0, 0, 0, 17);

        GridBagUtil.addGlue(this);
        // Disabled until init receives a non-null item.
        setEnabled(false);
        }

    public Object preview(Object item)
        {
        // No preview is produced; null is returned for any item.
        return null;
        }

    public void init(Object item)
        {
        // A null item only disables the panel and leaves the previous values in the fields.
        setEnabled(item != null);
        if(item == null)
            return;

        Evac evac = (Evac)item;
        
        d_fldFyi.setValue((String)evac.getProp("FYI"));
        d_fldNumberInitialPersons.setValue((Integer)evac.getProp("NUMBER_INITIAL_PERSONS"));
        
        Pers pers = (Pers)evac.getProp("PERS_ID");
        EvacGuiUtil.init(d_cbPersId, pers);

        // A present XB is read at indexes 0 to 5, so it must hold at least six values. When XB is
        // absent, every field is reset to 0.0 in its display unit instead of keeping the last
        // item's values.
        UnitDouble xb[] = (UnitDouble[])evac.getProp("XB");
        if(xb != null)
            for(int i = 0; i < d_fldXb.length; ++i)
                d_fldXb[i].setValue(xb[i]);
        else
            for(int i = 0; i < d_fldXb.length; ++i)
                EvacGuiUtil.reset(d_fldXb[i]);
        
        UnitDouble ud = (UnitDouble)evac.getProp("ANGLE");
        // A null angle still resets the field to zero, but the unticked box records that no angle
        // is set.
        EvacGuiUtil.init(d_fldAngle, ud);
        d_ckAngle.setSelected(ud != null);

        Color co = (Color)evac.getProp("AVATAR_RGB");
        EvacGuiUtil.init(d_btAvatarRgb, co);
        d_ckAvatarRgb.setSelected(co != null);
        
        Grid mi = (Grid)evac.getProp("MESH_ID");
        EvacGuiUtil.init(d_cbMeshId, mi);
        d_ckMeshId.setSelected(mi != null);
        // With an empty grid list the box is disabled, since there is nothing to pick.
        d_ckMeshId.setEnabled(0 < d_cbMeshId.getModel().getSize());
        
        Grid ffi = (Grid)evac.getProp("FLOW_FIELD_ID");
        EvacGuiUtil.init(d_cbFlowFieldId, ffi);
        d_ckFlowFieldId.setSelected(ffi != null);
        d_ckFlowFieldId.setEnabled(0 < d_cbFlowFieldId.getModel().getSize());
        
        Map<NamedPyroObject, Double> knownDoorProbs = (Map<NamedPyroObject, Double>)evac.getProp("KNOWN_DOOR_PROBS");
        d_ckKnownDoorProbs.setSelected(knownDoorProbs != null);
        ((DoorProbsTableModel)d_tableKnownDoorProbs.getModel()).set(evac.getDomain().getExitList(), knownDoorProbs);

        // Must come after the table model's set, which marks the panel modified; otherwise every
        // freshly loaded item would look edited.
        setModified(false);
        }

    public Object commit(Object item)
        {
        // commit needs a loaded item: the panel is only enabled after init with a non-null one.
        assert(item != null);

        Evac evac = (Evac)item;
        
        evac.setProp("FYI", d_fldFyi.getValue());
        evac.setProp("NUMBER_INITIAL_PERSONS", d_fldNumberInitialPersons.getValue());
        evac.setProp("PERS_ID", d_cbPersId.getSelectedItem());
        
        // XB is always written as six values, even for an item that had none, so committing such
        // an item stores zeros.
        UnitDouble xb[] = new UnitDouble[d_fldXb.length];
        for(int i = 0; i < d_fldXb.length; ++i)
            xb[i] = d_fldXb[i].getValue();
        evac.setProp("XB", xb);

        // Unticked optional properties are stored as null, which init later reads back as unset
        // and unticks.
        UnitDouble ud = null;
        if(d_ckAngle.isSelected())
            ud = d_fldAngle.getValue();
        evac.setProp("ANGLE", ud);
        
        Color co = null;
        if(d_ckAvatarRgb.isSelected())
            co = d_btAvatarRgb.getColor();
        evac.setProp("AVATAR_RGB", co);
        
        Grid mi = null;
        if(d_ckMeshId.isSelected())
            mi = (Grid)d_cbMeshId.getSelectedItem();
        evac.setProp("MESH_ID", mi);
        
        Grid ffi = null;
        if(d_ckFlowFieldId.isSelected())
            ffi = (Grid)d_cbFlowFieldId.getSelectedItem();
        evac.setProp("FLOW_FIELD_ID", ffi);
        
        Map<NamedPyroObject, Double> knownDoorProbs = null;
        if(d_ckKnownDoorProbs.isSelected())
            knownDoorProbs = ((DoorProbsTableModel)d_tableKnownDoorProbs.getModel()).get();
        evac.setProp("KNOWN_DOOR_PROBS", knownDoorProbs);
        
        // Cleared after writing so the panel no longer counts as edited.
        setModified(false);
        return item;
        }

    public guiPanel getEditorPanel()
        {
        return this;
        }

    /**
     * Table model over two parallel lists of equal length: row i pairs exit d_doors[i] with
     * probability d_probs[i].
     */
    private static class DoorProbsTableModel extends AbstractTableModel
        {
        private Class d_clazz[] = {String.class, Double.class};
        private String d_colname[] = {Intl.__("Exit"),
                                      Intl.__("Known %")};
        private List<NamedPyroObject> d_doors;
        private List<Double> d_probs;
        
        /**
         * Panel whose modified flag is raised on reload and on each cell edit.
         */
        private guiPanel d_modificationSensor;

        public DoorProbsTableModel(guiPanel modificationSensor)
            {
            d_modificationSensor = modificationSensor;
            
            d_doors = new ArrayList<NamedPyroObject>();
            d_probs = new ArrayList<Double>();
            }

        /**
         * Builds a LinkedHashMap in row order, so exits keep their list order. Every row is
         * included, so an exit absent from the loaded map returns as an explicit 0.0 entry.
         */
        public Map<NamedPyroObject, Double> get()
            {
            Map<NamedPyroObject, Double> knownDoorProbs = new LinkedHashMap<NamedPyroObject, Double>();
            for(int i = 0; i < d_doors.size(); ++i)
                knownDoorProbs.put(d_doors.get(i), d_probs.get(i));
            return knownDoorProbs;
            }
            
        /**
         * Rebuilds one row per exit. A null map gives every exit 1.0. Otherwise an exit that is
         * absent or mapped to null gets 0.0. Example: exits A, B and C with the map {A: 0.25, B:
         * null} give the rows A 0.25, B 0.0 and C 0.0.
         */
        public void set(ExitList exits, Map<NamedPyroObject, Double> knownDoorProbs)
            {
            d_doors.clear();
            d_probs.clear();
            
            for(Exit e : exits)
                {
                d_doors.add(e);

                Double prob;
                if(knownDoorProbs == null)
                    prob = 1.0;
                else if(!knownDoorProbs.containsKey(e) || knownDoorProbs.get(e) == null)
                    prob = 0.0;
                else
                    prob = knownDoorProbs.get(e);
                
                d_probs.add(prob);
                }
            
            d_modificationSensor.setModified(true);
            // Tells the table that all rows may have changed, since the row count can differ from
            // before.
            fireTableDataChanged();
            }
        
        public Class<?>	getColumnClass(int column)
            {
            // Column 0 is String because getValueAt returns the exit name, and column 1 is Double,
            // the type setValueAt casts to.
            return d_clazz[column];
            }
           
        public String getColumnName(int column)
            {
            return d_colname[column];
            }
           
        public int getColumnCount()
            {
            return d_colname.length;
            }
           
        public int getRowCount()
            {
            return d_doors.size();
            }
           
        public boolean isCellEditable(int rowIndex, int columnIndex)
            {
            // Only the probability column is editable; exit names come from the exit list.
            return columnIndex == 1;
            }
           
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
            assert columnIndex == 1;
            
            // Replaces the probability in place; d_doors is untouched, so the rows stay paired.
            d_probs.set(rowIndex, (Double)aValue);
            d_modificationSensor.setModified(true);
            }
           
        public Object getValueAt(int rowIndex, int columnIndex)
            {
            switch(columnIndex)
                {
                case 0:
                    // Shows the exit's name rather than the exit object, matching column 0's
                    // String class.
                    return d_doors.get(rowIndex).getName();
                
                case 1:
                    return d_probs.get(rowIndex);
                    
                default:
                    // Any other column index is a programming error: it trips the assertion, or
                    // yields null when assertions are off.
                    assert(false);
                    break;
                }
            
            return null;
            }
        }
    }
