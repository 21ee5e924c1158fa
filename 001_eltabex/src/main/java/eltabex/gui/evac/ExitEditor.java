/*
 * A Swing form panel that edits one evacuation exit object by reading and writing its named
 * properties. The constructor builds the widgets, ties each optional property's checkbox to its
 * inputs with LinkStatus, and lays everything out row by row on a GridBag grid. init copies an
 * Exit's properties into the widgets and checks each optional box when its value is non-null.
 * commit reads the widgets back, storing null for every unchecked option. Both clear the modified
 * flag. The panel starts disabled and is enabled only when init receives a non-null object.
 */
package eltabex.gui.evac;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.evac.Exit;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class ExitEditor extends guiPanel implements IEditor {

	private GridList d_grids;

	private guiTextField d_fldFyi;
	private guiCheckBox d_ckCountOnly;
	private guiCheckBox d_ckRgb;
	private ColorButton d_btRgb;
	/**
	 * Six boundary fields whose array index is the position in the XB property: per the layout, 0
	 * = min X, 1 = max X, 2 = min Y, 3 = max Y, 4 = min Z, 5 = max Z.
	 */
	private guiUnitDoubleField[] d_fldXb;
	private guiCheckBox d_ckXyz;
	/**
	 * Visible point coordinates X, Y, Z; they are written to XYZ only while d_ckXyz is checked.
	 */
	private guiUnitDoubleField[] d_fldXyz;
	private guiCheckBox d_ckTimeOpen;
	private guiUnitDoubleField d_fldTimeOpen;
	private guiCheckBox d_ckTimeClose;
	private guiUnitDoubleField d_fldTimeClose;
	private guiCheckBox d_ckMeshId;
	private guiComboBox<Grid> d_cbMeshId;
	private guiCheckBox d_ckVentFfield;
	private guiComboBox<Grid> d_cbVentFfield;
	private guiCheckBox d_ckFlowFieldId;
	private guiComboBox<Grid> d_cbFlowFieldId;
	/**
	 * Holds orientation labels from EvacGuiUtil.IOR_STR, converted to and from the integer IOR
	 * property by strToIor and iorToStr.
	 */
	private guiComboBox<String> d_cbIor;

	public ExitEditor(UnitSystem unitSystem, GridList grids) {
		d_grids = grids;

		guiLabel lblFyi = new guiLabel(Intl.__("Description:"));
		lblFyi.setToolTipText("FYI");
		d_fldFyi = new guiTextField();

		d_ckCountOnly = new guiCheckBox(Intl.__("Count Only, Do Not Remove Agents"));

		d_ckRgb = new guiCheckBox(Intl.__("Color:"));
		d_btRgb = new ColorButton();
		// Pairs the colour button with its checkbox so the two act as one optional setting; commit
		// reads the button only when the box is checked.
		LinkStatus.link(d_ckRgb, new Component[]{d_btRgb});

		guiLabel lblXb = new guiLabel(Intl.__("Boundary:"));
		guiLabel lblXmin = new guiLabel(Intl.__("Min X:"));
		guiLabel lblYmin = new guiLabel(Intl.__("Min Y:"));
		guiLabel lblZmin = new guiLabel(Intl.__("Min Z:"));
		guiLabel lblXmax = new guiLabel(Intl.__("Max X:"));
		guiLabel lblYmax = new guiLabel(Intl.__("Max Y:"));
		guiLabel lblZmax = new guiLabel(Intl.__("Max Z:"));

		// All six boundary fields, like the point fields below, use the unit system's length unit.
		d_fldXb = new guiUnitDoubleField[6];
		d_fldXb[0] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXb[1] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXb[2] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXb[3] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXb[4] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXb[5] = new guiUnitDoubleField(unitSystem.getLengthUnit());

		d_ckXyz = new guiCheckBox(Intl.__("Visible Point"));

		guiLabel lblX = new guiLabel(Intl.__("X:"));
		guiLabel lblY = new guiLabel(Intl.__("Y:"));
		guiLabel lblZ = new guiLabel(Intl.__("Z:"));

		d_fldXyz = new guiUnitDoubleField[3];
		d_fldXyz[0] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXyz[1] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		d_fldXyz[2] = new guiUnitDoubleField(unitSystem.getLengthUnit());
		LinkStatus.link(d_ckXyz, d_fldXyz);

		d_ckTimeOpen = new guiCheckBox(Intl.__("Opens:"));
		d_fldTimeOpen = new guiUnitDoubleField(unitSystem.getTimeUnit());
		LinkStatus.link(d_ckTimeOpen, new Component[]{d_fldTimeOpen});

		d_ckTimeClose = new guiCheckBox(Intl.__("Closes:"));
		d_fldTimeClose = new guiUnitDoubleField(unitSystem.getTimeUnit());
		LinkStatus.link(d_ckTimeClose, new Component[]{d_fldTimeClose});

		// Only grids whose getEvacuation is true are offered. The list is built once here and
		// shared by all three mesh combos, so it reflects the grids as they stood when the editor
		// was created.
		List<Grid> evacMeshes = new ArrayList<>();
		for (Grid grid : grids) {
			if (!grid.getEvacuation()) continue;
			evacMeshes.add(grid);
		}

		d_ckMeshId = new guiCheckBox(Intl.__("Evac Mesh:"));
		d_ckMeshId.setToolTipText("MESH_ID");
		d_cbMeshId = new guiComboBox<>(evacMeshes);
		// The same named-object renderer is used for all three combos, so each shows grids the
		// same way.
		d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckMeshId, new Component[]{d_cbMeshId});

		d_ckVentFfield = new guiCheckBox(Intl.__("Vent Field:"));
		d_ckVentFfield.setToolTipText("VENT_FFIELD");
		d_cbVentFfield = new guiComboBox<>(evacMeshes);
		d_cbVentFfield.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckVentFfield, new Component[]{d_cbVentFfield});

		d_ckFlowFieldId = new guiCheckBox(Intl.__("Linked Field:"));
		d_ckFlowFieldId.setToolTipText("FLOW_FIELD_ID");
		d_cbFlowFieldId = new guiComboBox<>(evacMeshes);
		d_cbFlowFieldId.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckFlowFieldId, new Component[]{d_cbFlowFieldId});

		guiLabel lblIor = new guiLabel(Intl.__("Orientation:"));
		lblIor.setToolTipText("IOR");
		d_cbIor = new guiComboBox<>(EvacGuiUtil.IOR_STR);

		setLayout(new GridBagLayout());
		// row advances after each row of the form. Items given a width of 2 span both the label
		// column and the input column.
		int row = 0;
		GridBagUtil.add(this, lblFyi, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldFyi, 1, row, 1, 1, 0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckCountOnly, 0, row, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckRgb, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_btRgb, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, lblXb, 0, row, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		// The boundary fields sit in a nested panel whose focus traversal comes from a policy
		// built from d_fldXb rather than from the visual layout.
		guiPanel pnlXb = new guiPanel(new GridBagLayout());
		pnlXb.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
		pnlXb.setFocusTraversalPolicyProvider(true);
		// The top row holds the minimums at indices 0, 2 and 4, and the bottom row holds the
		// maximums at 1, 3 and 5, so the on-screen order differs from the array order.
		GridBagUtil.add(pnlXb, lblXmin, 0, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[0], 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, lblYmin, 2, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[2], 3, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, lblZmin, 4, 0, 1, 1, 0, 0, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[4], 5, 0, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, lblXmax, 0, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[1], 1, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, lblYmax, 2, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[3], 3, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, lblZmax, 4, 1, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXb, d_fldXb[5], 5, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, pnlXb, 0, row, 2, 1, 0, 18, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckXyz, 0, row, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		guiPanel pnlXyz = new guiPanel(new GridBagLayout());
		GridBagUtil.add(pnlXyz, lblX, 0, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXyz, d_fldXyz[0], 1, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXyz, lblY, 2, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXyz, d_fldXyz[1], 3, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXyz, lblZ, 4, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnlXyz, d_fldXyz[2], 5, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, pnlXyz, 0, row, 2, 1, 0, 18, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckTimeOpen, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldTimeOpen, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckTimeClose, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldTimeClose, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckMeshId, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbMeshId, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckVentFfield, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbVentFfield, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckFlowFieldId, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbFlowFieldId, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, lblIor, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbIor, 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.addGlue(this);

		// Stays disabled until init is given a non-null Exit.
		setEnabled(false);
	}

	@Override
	public Object preview(Object domObj) {
		return null;
	}

	@Override
	public guiPanel getEditorPanel() {
		return this;
	}

	@Override
	public Object commit(Object domObj) {
		// The cast means any object passed in must be an Exit. The same object is updated in place
		// and returned.
		Exit dom = (Exit)domObj;

		// COUNT_ONLY and FYI have no guarding checkbox and are always written.
		dom.setProp("COUNT_ONLY", d_ckCountOnly.isSelected());
		dom.setProp("FYI", d_fldFyi.getValue());

		// Every optional property follows the same pattern: null when its box is unchecked, so
		// unchecking clears a value stored earlier rather than leaving it in place.
		Color rgb = null;
		if (d_ckRgb.isSelected()) {
			rgb = d_btRgb.getColor();
		}
		dom.setProp("RGB", rgb);

		// XB has no checkbox; all six boundary values are copied on every commit.
		UnitDouble[] xb = new UnitDouble[d_fldXb.length];
		for (int i = 0; i < d_fldXb.length; ++i) {
			xb[i] = d_fldXb[i].getValue();
		}
		dom.setProp("XB", xb);

		UnitDouble[] xyz = null;
		if (d_ckXyz.isSelected()) {
			xyz = new UnitDouble[d_fldXyz.length];
			for (int i = 0; i < d_fldXyz.length; ++i) {
				xyz[i] = d_fldXyz[i].getValue();
			}
		}
		dom.setProp("XYZ", xyz);

		UnitDouble timeOpen = null;
		if (d_ckTimeOpen.isSelected()) {
			timeOpen = d_fldTimeOpen.getValue();
		}
		dom.setProp("TIME_OPEN", timeOpen);

		UnitDouble timeClose = null;
		if (d_ckTimeClose.isSelected()) {
			timeClose = d_fldTimeClose.getValue();
		}
		dom.setProp("TIME_CLOSE", timeClose);

		Grid meshId = null;
		if (d_ckMeshId.isSelected()) {
			// The cast to Grid holds because the combo was filled from the evacMeshes list of Grid
			// objects.
			meshId = (Grid)d_cbMeshId.getSelectedItem();
		}
		dom.setProp("MESH_ID", meshId);

		Grid ventFfield = null;
		if (d_ckVentFfield.isSelected()) {
			ventFfield = (Grid)d_cbVentFfield.getSelectedItem();
		}
		dom.setProp("VENT_FFIELD", ventFfield);

		Grid flowFieldId = null;
		if (d_ckFlowFieldId.isSelected()) {
			flowFieldId = (Grid)d_cbFlowFieldId.getSelectedItem();
		}
		dom.setProp("FLOW_FIELD_ID", flowFieldId);

		// The chosen label is mapped back to its integer code. The assert is checked only when
		// assertions are enabled.
		Integer ior = EvacGuiUtil.strToIor((String)d_cbIor.getSelectedItem());
		assert ior != null;
		dom.setProp("IOR", ior);

		// Clears the modified flag so the form counts as unchanged once its values are written to
		// the Exit.
		this.setModified(false);

		return dom;
	}

	@Override
	public void init(Object domObj) {
		// With a null object the panel is disabled and the widgets keep whatever values the
		// previous Exit left in them.
		setEnabled(domObj != null);
		if (domObj == null) return;		// Safety valve

		Exit dom = (Exit)domObj;
		d_fldFyi.setValue((String)dom.getProp("FYI"));
		Boolean countOnly = (Boolean)dom.getProp("COUNT_ONLY");
		// A missing COUNT_ONLY value is shown as unchecked.
		d_ckCountOnly.setSelected(countOnly != null && countOnly);
		Color rgb = (Color)dom.getProp("RGB");
		// The value is passed to EvacGuiUtil.init even when it is null, while the checkbox state
		// comes from whether it is null.
		EvacGuiUtil.init(d_btRgb, rgb);
		d_ckRgb.setSelected(rgb != null);
		// XB is read without a null check, so every Exit given here needs an XB array of at least
		// six entries.
		UnitDouble[] xb = (UnitDouble[])dom.getProp("XB");
		for (int i = 0; i < d_fldXb.length; ++i) {
			d_fldXb[i].setValue(xb[i]);
		}
		UnitDouble[] xyz = (UnitDouble[])dom.getProp("XYZ");
		// When XYZ is absent, the point fields are reset through EvacGuiUtil.reset so they do not
		// show the previous Exit's coordinates.
		d_ckXyz.setSelected(xyz != null);
		if (xyz != null) {
			for (int i = 0; i < d_fldXyz.length; ++i) {
				d_fldXyz[i].setValue(xyz[i]);
			}
		} else {
			for (int i = 0; i < d_fldXyz.length; ++i) {
				EvacGuiUtil.reset(d_fldXyz[i]);
			}
		}
		UnitDouble timeOpen = (UnitDouble)dom.getProp("TIME_OPEN");
		EvacGuiUtil.init(d_fldTimeOpen, timeOpen);
		d_ckTimeOpen.setSelected(timeOpen != null);
		UnitDouble timeClose = (UnitDouble)dom.getProp("TIME_CLOSE");
		EvacGuiUtil.init(d_fldTimeClose, timeClose);
		d_ckTimeClose.setSelected(timeClose != null);
		Grid meshId = (Grid)dom.getProp("MESH_ID");
		EvacGuiUtil.init(d_cbMeshId, meshId);
		d_ckMeshId.setSelected(meshId != null);
		// With no evacuation meshes the checkbox is disabled, since its combo has nothing to
		// choose from. The same rule is applied to the two field combos below.
		d_ckMeshId.setEnabled(0 < d_cbMeshId.getModel().getSize());
		Grid ventFFied = (Grid)dom.getProp("VENT_FFIELD");
		EvacGuiUtil.init(d_cbVentFfield, ventFFied);
		d_ckVentFfield.setSelected(ventFFied != null);
		d_ckVentFfield.setEnabled(0 < d_cbVentFfield.getModel().getSize());
		Grid flowFfield = (Grid)dom.getProp("FLOW_FIELD_ID");
		EvacGuiUtil.init(d_cbFlowFieldId, flowFfield);
		d_ckFlowFieldId.setSelected(flowFfield != null);
		d_ckFlowFieldId.setEnabled(0 < d_cbFlowFieldId.getModel().getSize());
		Integer ior = (Integer)dom.getProp("IOR");
		assert ior != null;
		// The stored integer IOR is shown as its matching label from EvacGuiUtil.iorToStr.
		d_cbIor.setSelectedItem(EvacGuiUtil.iorToStr(ior));

		this.setModified(false);
	}
}
