package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * This panel is used to choose properties that gets put into an EVAC structure.
 */
@SuppressWarnings("serial")
public class EvacPanel extends guiPanel {

    // Evacuation modes in list order: default (0), evac only (2), fire only (1).
    private static final List<Integer> evacuationOpts = Arrays.asList(
            0,
            2,
            1
            );
    /**
     * Sentinel shared by both combo boxes for a non-uniform selection; compared by identity, so it
     * can never equal a real mode or grid.
     */
    private static final Object MULTIPLE = new Object();

    private guiComboBox d_cbEvacuation;
    private guiComboBox d_cbMeshId;
    /**
     * This is a property (a getter, at least) that is designed to be easy to use.
     */
    public static final FDSComposite.IObjectProp evacPropEvacuation = new FDSComposite.AObjectProp<FDSObject, Integer>(FDSObject.class) {
        @Override
        public void set(FDSObject object, Integer evacuation) {
            // Writes must go through the direct setter with a pooled EvacProps, so this property
            // is read-only.
            throw new UnsupportedOperationException(Intl.__("Use the direct setter to avoid cluttering the EvacProps pool."));
        }

        @Override
        public Integer get(FDSObject object) {
            return object.getEvac().evacuation;
        }
    };

    /**
     * This is a property (a getter, at least) that is designed to be easy to use.
     */
    public static final FDSComposite.IObjectProp evacPropMeshId = new FDSComposite.AObjectProp<FDSObject, Grid>(FDSObject.class) {
        @Override
        public void set(FDSObject object, Grid mesh) {
            // Read-only for the same reason: writes must use a pooled EvacProps through the direct
            // setter.
            throw new UnsupportedOperationException(Intl.__("Use the direct setter to avoid cluttering the EvacProps pool."));
        }

        @Override
        public Grid get(FDSObject object) {
            return object.getEvac().mesh;
        }
    };

    /**
     * Create a new instance of this.
     */
    public EvacPanel() {
        guiLabel evacuationLabel = new guiLabel(Intl.__("Use In:"));
        evacuationLabel.setToolTipText("EVACUATION");

        d_cbEvacuation = new guiComboBox();
        d_cbEvacuation.setRenderer(new CbRendererEvacuation());

        guiLabel meshLabel = new guiLabel("Mesh:");
        meshLabel.setToolTipText("MESH_ID");

        d_cbMeshId = new guiComboBox();
        d_cbMeshId.setRenderer(new CbRendererMeshId());

        setLayout(new GridBagLayout());
        int r = 0;
        GridBagUtil.add(this, evacuationLabel,  0, r,   1,1,    0,0,  6, 12,  0,  0,0,  GridBagConstraints.WEST);
        GridBagUtil.add(this, d_cbEvacuation,   1, r,   1,1,    0,0,  6, 0,  0,  0,0,  GridBagConstraints.WEST);
        r++;
        GridBagUtil.add(this, meshLabel,        0, r,   1,1,    0,0,  6, 12,  0,  0,0,  GridBagConstraints.WEST);
        GridBagUtil.add(this, d_cbMeshId,       1, r,   1,1,    0,0,  6, 0,  0,  0,0,  GridBagConstraints.WEST);
        GridBagUtil.addGlue(this);
    }

    /**
     * Load.
     */
    public void load(PyroMod mod, Collection<? extends FDSObject> objs) {
        Vector<Object> evacuationData = new Vector<Object>(evacuationOpts);
        // Ensure that the null grid is the first entry.
        Vector<Grid> meshIdData = new Vector<Grid>(mod.getGridManager().toCollection());
        // Index 0 stands for "no mesh", which the mesh renderer shows as "Default".
        meshIdData.add(0, null);

        Object evacProp = FDSComposite.getProperty(evacPropEvacuation, objs);
        Object meshProp = FDSComposite.getProperty(evacPropMeshId, objs);

        cbInit(d_cbEvacuation, evacuationData, evacProp);
        cbInit(d_cbMeshId, meshIdData, meshProp);
    }

    /**
     * Specialized init() for comboboxes. Handles <MULTIPLE>.
     */
    private void cbInit(guiComboBox cb, Vector data, Object propValue) {
        // Putting MULTIPLE first lets the box show the mixed state. Selecting it keeps each
        // object's own value on save.
        if (propValue == FDSComposite.NON_UNIFORM) {
            data.add(0, MULTIPLE);
            propValue = MULTIPLE;
        }

        cb.setModel(new DefaultComboBoxModel(data));
        // The value must be one of the model items (an equal Integer or the same Grid), or the box
        // shows no matching entry.
        cb.setSelectedItem(propValue);
    }

    /**
     * Save.
     */
    public void save(PyroMod mod, Collection<? extends FDSObject> objs) {
        Object evacuationObj = d_cbEvacuation.getSelectedItem();
        Object meshObj = d_cbMeshId.getSelectedItem();

        // If they're both <MULTIPLE>, don't do anything. Everything should be fine.
        if (evacuationObj == MULTIPLE && meshObj == MULTIPLE)
            return;

        // If no MULTIPLES are selected, just overwrite the whole value.
        if (evacuationObj != MULTIPLE && meshObj != MULTIPLE) {
            // Both boxes hold a concrete value, so one shared EvacProps from the pool is set on
            // every object at once.
            EvacProps props = EvacProps.get((Integer)evacuationObj, (Grid)meshObj);
            FDSComposite.setProperty(FDSComposite.evacProp, props, objs);
        }
        // Else, one of the data fields is selected, and must be saved for each object.
        else {
            // Only one box is mixed. Each object keeps its own value for that field and takes the
            // chosen value for the other, e.g. mode 2 with each object's own mesh.
            for (FDSObject tmp : objs) {
                // The MULTIPLE check must come before the cast, since the sentinel is not an
                // Integer.
                Integer item1 = (evacuationObj == MULTIPLE) ? Integer.valueOf(tmp.getEvac().evacuation) : (Integer)evacuationObj;
                Grid item2 = (meshObj == MULTIPLE) ? tmp.getEvac().mesh : (Grid)meshObj;
                tmp.setEvac(EvacProps.get(item1, item2));
            }
        }

    }

    /**
     * This class renders the 'evacuation' combo box.
     */
    private class CbRendererEvacuation extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value == MULTIPLE)
                setText(Intl.__("<multiple>"));
            else {
                // Unboxes the value, so anything other than MULTIPLE or an Integer fails here. An
                // unlisted number keeps the label text that super set.
                switch ((Integer)value) {
                    case 0:
                        setText(Intl.__("Default"));
                        break;

                    case 1:
                        setText(Intl.__("Fire Only"));
                        break;

                    case 2:
                        setText(Intl.__("Evac Only"));
                        break;
                }
            }
            return this;
        }
    }

    /**
     * This class renders the 'mesh id' combo box.
     */
    private class CbRendererMeshId extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value == MULTIPLE)
                setText(Intl.__("<multiple>"));
            else if (value != null)
                setText(((Grid)value).getName());
            else
                setText(Intl.__("Default"));
            return this;
        }
    }
}
