/*
 * Edits one Evho: a description, a six-value XB box and optional references to a mesh, a Pers and
 * an Evac. init copies an object's properties into the fields, and commit writes the fields back
 * into the same object. Each optional reference is a checkbox linked to a combo, and commit stores
 * the selected item only while the box is ticked, otherwise null. Combo contents come from the
 * lists passed to the constructor, so init only changes which item is selected. The panel stays
 * disabled until init receives a non-null object.
 */
package eltabex.gui.evac;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.Utils;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Serves as both the IEditor and its own panel, since getEditorPanel returns this.
 */
public class EvhoEditor extends guiPanel implements IEditor {

    private guiTextField d_fldFyi;
    /**
     * Six length fields in the order x min, x max, y min, y max, z min, z max; the layout puts the
     * even indices in the Min row and the odd ones in the Max row.
     */
    private guiUnitDoubleField[] d_fldXb;
    private guiCheckBox d_ckMeshId, d_ckPersId, d_ckEvacId;
    /**
     * The checkbox state decides what commit stores for each reference: the combo's selected item
     * when ticked, otherwise null.
     */
    private guiComboBox d_cbMeshId, d_cbPersId, d_cbEvacId;

    public EvhoEditor(UnitSystem unitSystem,
            PersList persList, GridList meshList, EvacList evacList) {

        guiLabel lblFyi = new guiLabel(Intl.__("Description:"));
        lblFyi.setToolTipText("FYI");
        d_fldFyi = new guiTextField();

        guiLabel lblBoundary = new guiLabel(Intl.__("Boundary:"));

        guiLabel lblX0 = new guiLabel(Intl.__("Min X:"));
        guiLabel lblY0 = new guiLabel(Intl.__("Min Y:"));
        guiLabel lblZ0 = new guiLabel(Intl.__("Min Z:"));
        guiLabel lblX1 = new guiLabel(Intl.__("Max X:"));
        guiLabel lblY1 = new guiLabel(Intl.__("Max Y:"));
        guiLabel lblZ1 = new guiLabel(Intl.__("Max Z:"));

        d_fldXb = new guiUnitDoubleField[6];
        d_fldXb[0] = new guiUnitDoubleField(unitSystem.getLengthUnit());
        d_fldXb[1] = new guiUnitDoubleField(unitSystem.getLengthUnit());

        d_fldXb[2] = new guiUnitDoubleField(unitSystem.getLengthUnit());
        d_fldXb[3] = new guiUnitDoubleField(unitSystem.getLengthUnit());

        d_fldXb[4] = new guiUnitDoubleField(unitSystem.getLengthUnit());
        d_fldXb[5] = new guiUnitDoubleField(unitSystem.getLengthUnit());

        d_ckMeshId = new guiCheckBox(Intl.__("Mesh:"));
        d_ckMeshId.setToolTipText("MESH_ID");
        // Items are taken from the lists at construction; init never reloads them.
        d_cbMeshId = new guiComboBox(meshList.toCollection());
        d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
        // LinkStatus ties each combo to its checkbox, so a combo is active only while its box is
        // ticked.
        LinkStatus.link(d_ckMeshId, new Component[] { d_cbMeshId });

        d_ckPersId = new guiCheckBox(Intl.__("Limit by PERS:"));
        d_ckPersId.setToolTipText("PERS_ID");
        d_cbPersId = new guiComboBox(persList.toCollection());
        d_cbPersId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckPersId, new Component[] { d_cbPersId });

        d_ckEvacId = new guiCheckBox(Intl.__("Limit by EVAC:"));
        d_ckEvacId.setToolTipText("EVAC_ID");
        d_cbEvacId = new guiComboBox(evacList.toCollection());
        d_cbEvacId.setRenderer(new CbRendererNamedPyroObject());
        LinkStatus.link(d_ckEvacId, new Component[] { d_cbEvacId });

        setLayout(new GridBagLayout());

        int row = 0;
        GridBagUtil.add(
            this,
            lblFyi,
            0, row, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            this,
            d_fldFyi,
            1, row, 2, 1,
            0, 0, 6, 0, 2,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        GridBagUtil.add(
            this,
            lblBoundary,
            0, row, 1, 1,
            0, 0, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        guiPanel xb = new guiPanel(new GridBagLayout());
        // The box panel gets its own focus traversal policy built from the six fields, and
        // setFocusTraversalPolicyProvider(true) makes Swing use it for focus moves inside this
        // panel.
        xb.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
        xb.setFocusTraversalPolicyProvider(true);
        GridBagUtil.add(
            xb,
            lblX0,
            0, 0, 1, 1,
            0, 0, 6, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            d_fldXb[0],
            1, 0, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            lblY0,
            2, 0, 1, 1,
            0, 0, 6, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        // The columns are X, Y, Z, so row 0 takes the even indices 0, 2, 4 and row 1 takes 1, 3,
        // 5.
        GridBagUtil.add(
            xb,
            d_fldXb[2],
            3, 0, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            lblZ0,
            4, 0, 1, 1,
            0, 0, 6, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            d_fldXb[4],
            5, 0, 1, 1,
            0, 0, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            lblX1,
            0, 1, 1, 1,
            0, 0, 0, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            d_fldXb[1],
            1, 1, 1, 1,
            0, 0, 0, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            lblY1,
            2, 1, 1, 1,
            0, 0, 0, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            d_fldXb[3],
            3, 1, 1, 1,
            0, 0, 0, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            lblZ1,
            4, 1, 1, 1,
            0, 0, 0, 6, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            xb,
            d_fldXb[5],
            5, 1, 1, 1,
            0, 0, 0, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        GridBagUtil.add(
            this,
            xb,
            0, row, 3, 1,
            0, 18, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        GridBagUtil.add(
            this,
            d_ckMeshId,
            0, row, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            this,
            d_cbMeshId,
            1, row, 1, 1,
            0, 0, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        GridBagUtil.add(
            this,
            d_ckPersId,
            0, row, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            this,
            d_cbPersId,
            1, row, 1, 1,
            0, 0, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        GridBagUtil.add(
            this,
            d_ckEvacId,
            0, row, 1, 1,
            0, 0, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            this,
            d_cbEvacId,
            1, row, 1, 1,
            0, 0, 6, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;
        // Glue after the last row takes up spare space so the rows stay packed together.
        GridBagUtil.addGlue(this);

        // Disabled until init is given an Evho.
        setEnabled(false);
    }

    /**
     * No preview is produced; this always returns null.
     */
    public Object preview(Object user_data) {
        return null;
    }

    public void init(Object user_data) {

        // A null argument disables the panel and returns without clearing the fields, so earlier
        // values stay visible.
        setEnabled(user_data != null);

        if (user_data == null) return;

        Evho evho = (Evho)user_data;

        d_fldFyi.setValue((String)evho.getProp("FYI"));

        // A stored XB needs at least six entries, one per field in d_fldXb order; when XB is
        // absent, all six fields are reset through EvacGuiUtil.reset.
        UnitDouble[] xb = (UnitDouble[])evho.getProp("XB");
        if (xb != null) {
            for (int i = 0; i < d_fldXb.length; i++) {
                d_fldXb[i].setValue(xb[i]);
            }

        } else {
            for (int i = 0; i < d_fldXb.length; i++) {
                EvacGuiUtil.reset(d_fldXb[i]);
            }
        }

        Grid mesh = (Grid)evho.getProp("MESH_ID");
        // The stored reference is selected in its combo, and the checkbox is ticked only when that
        // reference is non-null.
        EvacGuiUtil.init(d_cbMeshId, mesh);
        d_ckMeshId.setSelected(mesh != null);

        Pers pers = (Pers)evho.getProp("PERS_ID");
        EvacGuiUtil.init(d_cbPersId, pers);
        d_ckPersId.setSelected(pers != null);

        Evac evac = (Evac)evho.getProp("EVAC_ID");
        EvacGuiUtil.init(d_cbEvacId, evac);
        d_ckEvacId.setSelected(evac != null);

        // A combo with no items cannot hold a choice. For example, with an empty Pers list the
        // "Limit by PERS" box is unticked and disabled even if PERS_ID was set, its combo is
        // disabled, and a later commit stores null.
        boolean hasItems = 0 < d_cbMeshId.getModel().getSize();
        d_ckMeshId.setSelected(d_ckMeshId.isSelected() && hasItems);
        d_ckMeshId.setEnabled(hasItems);
        d_cbMeshId.setEnabled(d_ckMeshId.isSelected());

        hasItems = 0 < d_cbPersId.getModel().getSize();
        d_ckPersId.setSelected(d_ckPersId.isSelected() && hasItems);
        d_ckPersId.setEnabled(hasItems);
        d_cbPersId.setEnabled(d_ckPersId.isSelected());

        hasItems = 0 < d_cbEvacId.getModel().getSize();
        d_ckEvacId.setSelected(d_ckEvacId.isSelected() && hasItems);
        d_ckEvacId.setEnabled(hasItems);
        d_cbEvacId.setEnabled(d_ckEvacId.isSelected());

        // Clears the modified flag so that loading values does not count as an edit.
        setModified(false);
    }

    public Object commit(Object user_data) {
        // commit needs the object that is being edited; it is written in place and returned.
        assert (user_data != null);

        Evho evho = (Evho)user_data;

        evho.setProp("FYI", d_fldFyi.getValue());

        UnitDouble[] xb;
        // A new array is stored on each commit, holding the six field values in d_fldXb order.
        xb = new UnitDouble[d_fldXb.length];
        for (int i = 0; i < d_fldXb.length; i++) {
            xb[i] = d_fldXb[i].getValue();
        }
        evho.setProp("XB", xb);

        // An unticked box writes null, which clears any earlier mesh reference; the Pers and Evac
        // references below follow the same rule.
        Grid mesh = null;
        if (d_ckMeshId.isSelected()) {
            mesh = (Grid) d_cbMeshId.getSelectedItem();
        }
        evho.setProp("MESH_ID", mesh);

        Pers pers = null;
        if (d_ckPersId.isSelected()) {
            pers = (Pers)d_cbPersId.getSelectedItem();
        }
        evho.setProp("PERS_ID", pers);

        Evac evac = null;
        if (d_ckEvacId.isSelected()) {
            evac = (Evac)d_cbEvacId.getSelectedItem();
        }
        evho.setProp("EVAC_ID", evac);

        // The flag is reset after writing, so the panel reads as unmodified once its values are
        // stored.
        setModified(false);

        return user_data;
    }

    public guiPanel getEditorPanel() {
        return this;
    }
}
