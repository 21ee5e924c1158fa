/*
 * Provides a Swing form for editing one Corr: a description, an occupant limit, an optional target
 * node, zero to two boxes of six length coordinates, an optional speed factor and an optional
 * effective length. init copies the object's properties into the fields, and commit writes the
 * fields back, storing null for unchecked options and unused boxes. The shared item listener
 * enables or disables the box panels from the chosen radio button, and init also calls it
 * directly. On each init, the target-node combo is rebuilt from the domain's doors, exits,
 * corridors and entrances, minus the object being edited.
 */
package eltabex.gui.evac;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Corr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.Utils;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Serves as an IEditor: getEditorPanel hands out this panel itself, and preview always returns
 * null.
 */
public class CorrEditor extends guiPanel implements IEditor {

    // Model info
    private GridList d_grids;

    // Components
    private guiTextField d_fldFyi;

    /**
     * Holds MAX_HUMANS_INSIDE; init reads that property as an Integer.
     */
    private guiIntField d_fldMaxHumansInside;

    private guiCheckBox d_ckToNode;

    /**
     * Its model is replaced on every init, so it never holds a stale node list.
     */
    private guiComboBox<NamedPyroObject> d_cbToNode;

    /**
     * Select how many coordinate boxes are stored: none, XB1 only, or XB1 and XB2.
     */
    private guiRadioButton d_rbXbNone, d_rbXb1, d_rbXb1Xb2;
    /**
     * Each array holds six length fields in the order min X, max X, min Y, max Y, min Z, max Z:
     * the layout puts indexes 0, 2 and 4 on the Min row and 1, 3 and 5 on the Max row, and commit
     * copies them in index order.
     */
    private guiUnitDoubleField[] d_fldXb1, d_fldXb2;

    private guiCheckBox d_ckFacSpeed;
    private guiDoubleField d_fldFacSpeed;

    private guiCheckBox d_ckEffLength;
    private guiUnitDoubleField d_fldEffLength;

    /**
     * Kept in a field so that init can run it without an event after loading values.
     */
    private ItemListener d_xbListener;

    // Constructor
    public CorrEditor(UnitSystem units, GridList grids) {
        d_grids = grids;

        // Initialize components
        guiLabel lblFyi = new guiLabel(Intl.__("Description:"));
        // Tooltips show the property key the field maps to, here FYI.
        lblFyi.setToolTipText("FYI");

        d_fldFyi = new guiTextField();

        guiLabel lblMaxHumans = new guiLabel(Intl.__("Max Occupants:"));
        lblMaxHumans.setToolTipText("MAX_HUMANS_INSIDE");

        d_fldMaxHumansInside = new guiIntField();

        d_ckToNode = new guiCheckBox(Intl.__("To Node:"));
        d_ckToNode.setToolTipText("TO_NODE");
        d_cbToNode = new guiComboBox();
        d_cbToNode.setRenderer(new ToNodeRenderer());
        LinkStatus.link(d_ckToNode, new Component[]{d_cbToNode});

        guiLabel lblFedData = new guiLabel(Intl.__("FED Data:"));
        d_rbXbNone = new guiRadioButton(Intl.__("None"));
        d_rbXb1 = new guiRadioButton(Intl.__("Single"));
        d_rbXb1Xb2 = new guiRadioButton(Intl.__("Multiple"));
        new guiButtonGroup(
                new AbstractButton[]{d_rbXbNone, d_rbXb1, d_rbXb1Xb2});

        guiLabel lblXb1 = new guiLabel(Intl.__("FED 1:"));
        guiLabel lblXb1MinX = new guiLabel(Intl.__("Min X:"));
        guiLabel lblXb1MinY = new guiLabel(Intl.__("Min Y:"));
        guiLabel lblXb1MinZ = new guiLabel(Intl.__("Min Z:"));
        guiLabel lblXb1MaxX = new guiLabel(Intl.__("Max X:"));
        guiLabel lblXb1MaxY = new guiLabel(Intl.__("Max Y:"));
        guiLabel lblXb1MaxZ = new guiLabel(Intl.__("Max Z:"));
        // All six fields use the unit system's length unit, so stored coordinates carry that unit.
        d_fldXb1 = new guiUnitDoubleField[6];
        d_fldXb1[0] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb1[1] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb1[2] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb1[3] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb1[4] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb1[5] = new guiUnitDoubleField(units.getLengthUnit());

        guiLabel lblXb2 = new guiLabel(Intl.__("FED 2:"));
        guiLabel lblXb2MinX = new guiLabel(Intl.__("Min X:"));
        guiLabel lblXb2MinY = new guiLabel(Intl.__("Min Y:"));
        guiLabel lblXb2MinZ = new guiLabel(Intl.__("Min Z:"));
        guiLabel lblXb2MaxX = new guiLabel(Intl.__("Max X:"));
        guiLabel lblXb2MaxY = new guiLabel(Intl.__("Max Y:"));
        guiLabel lblXb2MaxZ = new guiLabel(Intl.__("Max Z:"));
        d_fldXb2 = new guiUnitDoubleField[6];
        d_fldXb2[0] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb2[1] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb2[2] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb2[3] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb2[4] = new guiUnitDoubleField(units.getLengthUnit());
        d_fldXb2[5] = new guiUnitDoubleField(units.getLengthUnit());

        d_ckFacSpeed = new guiCheckBox(Intl.__("Speed Factor:"));
        d_ckFacSpeed.setToolTipText("FAC_SPEED");
        d_fldFacSpeed = new guiDoubleField();
        LinkStatus.link(d_ckFacSpeed, new Component[]{d_fldFacSpeed});

        d_ckEffLength = new guiCheckBox(Intl.__("Eff. Length:"));
        d_ckEffLength.setToolTipText("EFF_LENGTH");
        d_fldEffLength = new guiUnitDoubleField(units.getLengthUnit());
        LinkStatus.link(d_ckEffLength, new Component[]{d_fldEffLength});

        // Layout components

        this.setLayout(new GridBagLayout());

        // Each block below adds one grid row; column 0 holds labels or check boxes, column 1 the
        // editing field, and nested panels span both columns.
        int gridy = 0;
        GridBagUtil.add(this, lblFyi, 0, gridy, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_fldFyi, 1, gridy, 1, 1, 0, 0, 6,
                0,
                2,
                0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, lblMaxHumans, 0, gridy, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_fldMaxHumansInside, 1, gridy, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, d_ckToNode, 0, gridy, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_cbToNode, 1, gridy, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        guiPanel xbPanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(xbPanel, lblFedData, 0, 0, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xbPanel, d_rbXbNone, 1, 0, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xbPanel, d_rbXb1, 2, 0, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xbPanel, d_rbXb1Xb2, 3, 0, 1, 1, 0, 0, 0,
                0, 0, 0.0, 0.0, 17);
        // The label and the three radio buttons sit in their own panel, so they share one row
        // across both columns.
        GridBagUtil.add(this, xbPanel, 0, gridy, 2, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, lblXb1, 0, gridy, 2, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        final guiPanel xb1Panel = new guiPanel(new GridBagLayout());
        // Tab order inside the box panel comes from a policy built from the field array, not from
        // grid position; setFocusTraversalPolicyProvider(true) makes the panel apply it to its
        // children.
        xb1Panel.setFocusTraversalPolicy(
                Utils.createFocusTraversalPolicy(d_fldXb1));
        xb1Panel.setFocusTraversalPolicyProvider(true);
        GridBagUtil.add(xb1Panel, lblXb1MinX, 0, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[0], 1, 0, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, lblXb1MinY, 2, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[2], 3, 0, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, lblXb1MinZ, 4, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[4], 5, 0, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, lblXb1MaxX, 0, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[1], 1, 1, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, lblXb1MaxY, 2, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[3], 3, 1, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, lblXb1MaxZ, 4, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb1Panel, d_fldXb1[5], 5, 1, 1, 1, 0, 0, 0,
                0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, xb1Panel, 0, gridy, 2, 1, 0, 18, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, lblXb2, 0, gridy, 2, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        final guiPanel xb2Panel = new guiPanel(new GridBagLayout());
        xb2Panel.setFocusTraversalPolicy(
                Utils.createFocusTraversalPolicy(d_fldXb2));
        xb2Panel.setFocusTraversalPolicyProvider(true);
        GridBagUtil.add(xb2Panel, lblXb2MinX, 0, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[0], 1, 0, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, lblXb2MinY, 2, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[2], 3, 0, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, lblXb2MinZ, 4, 0, 1, 1, 0, 0, 6,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[4], 5, 0, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, lblXb2MaxX, 0, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[1], 1, 1, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, lblXb2MaxY, 2, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[3], 3, 1, 1, 1, 0, 0, 0,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, lblXb2MaxZ, 4, 1, 1, 1, 0, 0, 0,
                6, 0, 0.0, 0.0, 17);
        GridBagUtil.add(xb2Panel, d_fldXb2[5], 5, 1, 1, 1, 0, 0, 0,
                0, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, xb2Panel, 0, gridy, 2, 1, 0, 18, 12,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, d_ckFacSpeed, 0, gridy, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_fldFacSpeed, 1, gridy, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        gridy += 1;
        GridBagUtil.add(this, d_ckEffLength, 0, gridy, 1, 1, 0, 0, 6,
                12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(this, d_fldEffLength, 1, gridy, 1, 1, 0, 0, 6,
                0, 0, 0.0, 0.0, 17);

        GridBagUtil.addGlue(this);

        d_xbListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // b1 holds for Single and Multiple, b2 only for Multiple; choosing Single, for
                // example, enables box 1 and disables box 2. The event is never read, which lets
                // init pass null.
                boolean b1 = d_rbXb1.isSelected() || d_rbXb1Xb2.isSelected();
                boolean b2 = d_rbXb1Xb2.isSelected();

                lblXb1.setEnabled(b1);
                Utils.setEnabled(xb1Panel, b1);
                lblXb2.setEnabled(b2);
                Utils.setEnabled(xb2Panel, b2);
            }
        };
        // All three buttons share the listener, so any change of choice re-evaluates both panels.
        d_rbXbNone.addItemListener(d_xbListener);
        d_rbXb1.addItemListener(d_xbListener);
        d_rbXb1Xb2.addItemListener(d_xbListener);

        // The editor stays disabled until init receives a non-null object.
        setEnabled(false);
    }

    // Public methods

    public Object preview(Object obj) {
        // No preview
        return null;
    }

    public guiPanel getEditorPanel() {
        return this;
    }

    /**
     * Expects a Corr, since the cast throws ClassCastException otherwise; it updates that same
     * object in place and returns it.
     */
    public Object commit(Object obj) {
        Corr corr = (Corr) obj;

        corr.setProp("FYI", d_fldFyi.getValue());
        corr.setProp("MAX_HUMANS_INSIDE", d_fldMaxHumansInside.getValue());

        // The selected item is the target node (door, exit, corridor or
        // entrance).
        NamedPyroObject toNode = null;
        if (d_ckToNode.isSelected()) {
            toNode = (NamedPyroObject) d_cbToNode.getSelectedItem();
        }
        // An unchecked box stores null even when the combo still shows a node.
        corr.setProp("TO_NODE", toNode);

        // XB2 is only ever written non-null together with XB1, which is the pairing init uses to
        // pick the radio button.
        if (d_rbXbNone.isSelected()) {
            corr.setProp("XB1", null);
            corr.setProp("XB2", null);
        } else if (d_rbXb1.isSelected()) {

            // Builds a new array of the six current field values in index order, so the stored
            // layout matches d_fldXb1.
            UnitDouble[] xb1;
            xb1 = new UnitDouble[d_fldXb1.length];
            for (int i = 0; i < d_fldXb1.length; i++) {
                xb1[i] = d_fldXb1[i].getValue();
            }

            corr.setProp("XB1", xb1);
            corr.setProp("XB2", null);
        } else if (d_rbXb1Xb2.isSelected()) {

            UnitDouble[] xb1;
            xb1 = new UnitDouble[d_fldXb1.length];
            for (int i = 0; i < d_fldXb1.length; i++) {
                xb1[i] = d_fldXb1[i].getValue();
            }

            UnitDouble[] xb2;
            xb2 = new UnitDouble[d_fldXb2.length];
            for (int i = 0; i < d_fldXb2.length; i++) {
                xb2[i] = d_fldXb2[i].getValue();
            }

            corr.setProp("XB1", xb1);
            corr.setProp("XB2", xb2);
        } else {
            // Reached only when no radio button is selected; with assertions off, XB1 and XB2 then
            // keep their earlier values.
            assert (false); // Should never get here!
        }

        // With its box unchecked, the speed factor is stored as null instead of the field's value;
        // effective length below works the same way.
        Double facSpeed = null;
        if (d_ckFacSpeed.isSelected()) {
            facSpeed = d_fldFacSpeed.getValue();
        }
        corr.setProp("FAC_SPEED", facSpeed);

        UnitDouble effLength = null;
        if (d_ckEffLength.isSelected()) {
            effLength = d_fldEffLength.getValue();
        }
        corr.setProp("EFF_LENGTH", effLength);

        // Resets the modified flag once the form's values are in the object.
        setModified(false);

        return corr;
    }

    /**
     * A null argument disables the form and returns early, leaving the old field contents in
     * place.
     */
    public void init(Object obj) {
        // If called with null arg, nothing selected, so disable editor
        setEnabled(obj != null);
        if (obj == null) {
            return;
        }

        Corr corr = (Corr) obj;

        d_fldFyi.setValue((String) corr.getProp("FYI"));

        Integer maxHumans = (Integer) corr.getProp("MAX_HUMANS_INSIDE");
        EvacGuiUtil.init(d_fldMaxHumansInside, maxHumans);

        // Rebuilt here because the node lists can change between calls and because the list must
        // exclude the corr now being edited.
        d_cbToNode.setModel(getToNodeModel(corr));
        NamedPyroObject toNode = (NamedPyroObject) corr.getProp("TO_NODE");
        EvacGuiUtil.init(d_cbToNode, toNode);

        // With no other nodes, for example a lone corridor with no doors, exits or entrances, the
        // model is empty and the check box is disabled.
        boolean enabled = d_cbToNode.getModel().getSize() > 0;
        d_ckToNode.setSelected(toNode != null);
        d_ckToNode.setEnabled(enabled);

        // A stored array must have at least six entries, since it is read by the field indexes 0
        // to 5; a null array resets every field instead.
        UnitDouble[] xb1 = (UnitDouble[]) corr.getProp("XB1");
        if (xb1 != null) {
            for (int i = 0; i < d_fldXb1.length; i++) {
                d_fldXb1[i].setValue(xb1[i]);
            }
        } else {
            for (int i = 0; i < d_fldXb1.length; i++) {
                EvacGuiUtil.reset(d_fldXb1[i]);
            }
        }

        UnitDouble[] xb2 = (UnitDouble[]) corr.getProp("XB2");
        if (xb2 != null) {
            for (int i = 0; i < d_fldXb2.length; i++) {
                d_fldXb2[i].setValue(xb2[i]);
            }
        } else {
            for (int i = 0; i < d_fldXb2.length; i++) {
                EvacGuiUtil.reset(d_fldXb2[i]);
            }
        }

        // Both null selects None, only XB1 selects Single, and both set selects Multiple.
        d_rbXbNone.setSelected(xb1 == null && xb2 == null);
        d_rbXb1.setSelected(xb1 != null && xb2 == null);
        d_rbXb1Xb2.setSelected(xb1 != null && xb2 != null);

        // Called directly because setSelected fires no item event when a button's state does not
        // change, so the panels could otherwise keep the last object's enablement.
        d_xbListener.itemStateChanged(null);

        Double facSpeed = (Double) corr.getProp("FAC_SPEED");
        EvacGuiUtil.init(d_fldFacSpeed, facSpeed);
        // The check box mirrors whether the property is set; a null speed factor leaves it
        // unchecked.
        d_ckFacSpeed.setSelected(facSpeed != null);

        UnitDouble effLength = (UnitDouble) corr.getProp("EFF_LENGTH");
        EvacGuiUtil.init(d_fldEffLength, effLength);
        d_ckEffLength.setSelected(effLength != null);

        // Loading values counts as no change, so the flag is cleared after all setters have run.
        setModified(false);
    }

    /**
     * Collects nodes in the order doors, exits, corridors, entrances, then removes obj;
     * Vector.remove drops the first element equal to it, so a corridor cannot target itself.
     */
    private ComboBoxModel getToNodeModel(NamedPyroObject obj) {
        PyroMod domain = obj.getDomain();
        Vector<NamedPyroObject> nodes = new Vector<NamedPyroObject>();
        nodes.addAll(domain.getDoorList().toCollection());
        nodes.addAll(domain.getExitList().toCollection());
        nodes.addAll(domain.getCorrList().toCollection());
        nodes.addAll(domain.getEntrList().toCollection());
        nodes.remove(obj);
        return new DefaultComboBoxModel<NamedPyroObject>(nodes);
    }

    /**
     * Prefixes each entry with its upper-cased class name, so a Corr named c1 shows as CORR, c1; a
     * null value keeps the default rendering.
     */
    private static class ToNodeRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            // Default behavior
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            // Show the node type before its name
            if (value == null) {
                return this;
            }
            NamedPyroObject obj = (NamedPyroObject) value;
            String type = obj.getClass().getSimpleName().toUpperCase();
            setText(String.format("%s, %s", type, obj.getName()));

            return this;
        }
    }
}
