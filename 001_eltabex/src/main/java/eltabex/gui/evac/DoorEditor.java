/*
 * A Swing panel that edits the properties of one Door. The constructor builds its widgets and lays
 * them out with GridBagUtil, init copies a Door's properties into the widgets, and commit writes
 * them back with setProp. Most optional properties pair a check box with a field through
 * LinkStatus: commit stores null when the box is clear, and init ticks the box only when the
 * stored value is non-null. The three mesh combo boxes share one grid list filtered once in the
 * constructor, while the To Node list is rebuilt from the door's domain on every init. preview
 * returns null, and both init and commit clear the modified flag.
 */
package eltabex.gui.evac;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Door;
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

public class DoorEditor extends guiPanel implements IEditor {
	
    private GridList   d_grids;
    
	private guiTextField		d_fldFyi;
	private guiCheckBox         d_ckRgb;
	private ColorButton         d_btRgb;
	private guiCheckBox	        d_ckExitSign;
	private guiCheckBox	        d_ckKeepXy;
	/**
	 * Six boundary fields in XB order: [0] min X, [1] max X, [2] min Y, [3] max Y, [4] min Z, [5]
	 * max Z, as the layout below places them; commit writes all six with no check box.
	 */
	private guiUnitDoubleField[] d_fldXb;
	private guiCheckBox 		d_ckXyz;
	/**
	 * Three point fields that are written to XYZ only while d_ckXyz is ticked.
	 */
	private guiUnitDoubleField[] d_fldXyz;
	private guiCheckBox         d_ckTimeOpen;
	private guiUnitDoubleField  d_fldTimeOpen;
	private guiCheckBox         d_ckTimeClose;
	private guiUnitDoubleField  d_fldTimeClose;
	private guiCheckBox         d_ckToNode;
	private guiComboBox<NamedPyroObject> d_cbToNode;
	private guiCheckBox         d_ckMeshId;
	private guiComboBox<Grid>   d_cbMeshId;
	private guiCheckBox         d_ckVentFfield;
	private guiComboBox<Grid>   d_cbVentFfield;
	private guiCheckBox         d_ckFlowFieldId;
	private guiComboBox<Grid>   d_cbFlowFieldId;
	/**
	 * Holds the display strings from EvacGuiUtil.IOR_STR; commit turns the chosen string into an
	 * Integer with strToIor, and init maps back with iorToStr.
	 */
	private guiComboBox<String> d_cbIor;
	
	/**
	 * us supplies the length unit for the XB and XYZ fields and the time unit for the open and
	 * close times; grids is filtered below for the mesh combo boxes.
	 */
	public DoorEditor(UnitSystem us, GridList grids)  {
        d_grids = grids;
        
		guiLabel lblDescription = new guiLabel(Intl.__("Description:"));
		lblDescription.setToolTipText("FYI");
		d_fldFyi = new guiTextField();
		
		d_ckRgb = new guiCheckBox(Intl.__("Color:"));
		d_btRgb = new ColorButton();
		// Ties the colour button to its check box; commit reads the button only while the box is
		// ticked.
		LinkStatus.link(d_ckRgb, new Component[]{d_btRgb});
		
		d_ckExitSign = new guiCheckBox(Intl.__("Exit Sign"));
		d_ckExitSign.setToolTipText("EXIT_SIGN");
		d_ckKeepXy = new guiCheckBox(Intl.__("Keep XY"));
		d_ckKeepXy.setToolTipText("KEEP_XY");
		guiLabel lblBoundary = new guiLabel(Intl.__("Boundary:"));
		guiLabel lblMinX = new guiLabel(Intl.__("Min X:"));
		guiLabel lblMinY = new guiLabel(Intl.__("Min Y:"));
		guiLabel lblMinZ = new guiLabel(Intl.__("Min Z:"));
		guiLabel lblMaxX = new guiLabel(Intl.__("Max X:"));
		guiLabel lblMaxY = new guiLabel(Intl.__("Max Y:"));
		guiLabel lblMaxZ = new guiLabel(Intl.__("Max Z:"));
		d_fldXb = new guiUnitDoubleField[6];
		d_fldXb[0] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXb[1] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXb[2] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXb[3] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXb[4] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXb[5] = new guiUnitDoubleField(us.getLengthUnit());
		
		d_ckXyz = new guiCheckBox(Intl.__("Visible Point"));
		guiLabel lblX = new guiLabel(Intl.__("X:"));
		guiLabel lblY = new guiLabel(Intl.__("Y:"));
		guiLabel lblZ = new guiLabel(Intl.__("Z:"));
		d_fldXyz = new guiUnitDoubleField[3];
		d_fldXyz[0] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXyz[1] = new guiUnitDoubleField(us.getLengthUnit());
		d_fldXyz[2] = new guiUnitDoubleField(us.getLengthUnit());
		LinkStatus.link(d_ckXyz, d_fldXyz);
		
		d_ckTimeOpen = new guiCheckBox(Intl.__("Opens:"));
		d_fldTimeOpen = new guiUnitDoubleField(us.getTimeUnit());
		LinkStatus.link(d_ckTimeOpen, new Component[]{d_fldTimeOpen});
		d_ckTimeClose = new guiCheckBox(Intl.__("Closes:"));
		d_fldTimeClose = new guiUnitDoubleField(us.getTimeUnit());
		LinkStatus.link(d_ckTimeClose, new Component[]{d_fldTimeClose});
		d_ckToNode = new guiCheckBox(Intl.__("To Node:"));
		d_ckToNode.setToolTipText("TO_NODE");
		d_cbToNode = new guiComboBox<NamedPyroObject>();
		// The To Node list mixes several object types, so ToNodeRenderer prefixes each entry with
		// its type.
		d_cbToNode.setRenderer(new ToNodeRenderer());
		LinkStatus.link(d_ckToNode, new Component[]{d_cbToNode});
        // select valid mesh grids:
        List<Grid> gridslist = new ArrayList<Grid>();
        for(Grid g:grids) {
            if(g.getEvacuation()==true)
                gridslist.add(g);
        }
		d_ckMeshId = new guiCheckBox(Intl.__("Evac Mesh:"));
		d_ckMeshId.setToolTipText("MESH_ID");
		d_cbMeshId = new guiComboBox<Grid>(gridslist);
		d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckMeshId, new Component[]{d_cbMeshId});
		d_ckVentFfield = new guiCheckBox(Intl.__("Vent Field:"));
		d_ckVentFfield.setToolTipText("VENT_FFIELD");
		d_cbVentFfield = new guiComboBox<Grid>(gridslist);
		d_cbVentFfield.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckVentFfield, new Component[]{d_cbVentFfield});
		d_ckFlowFieldId = new guiCheckBox(Intl.__("Linked Field:"));
		d_ckFlowFieldId.setToolTipText("FLOW_FIELD_ID");
		d_cbFlowFieldId = new guiComboBox<Grid>(gridslist);
		d_cbFlowFieldId.setRenderer(new CbRendererNamedPyroObject());
		LinkStatus.link(d_ckFlowFieldId, new Component[]{d_cbFlowFieldId});
		guiLabel lblOrientation = new guiLabel(Intl.__("Orientation:"));
		lblOrientation.setToolTipText("IOR");
		// Orientation has no check box, so an IOR value is always committed.
		d_cbIor = new guiComboBox<String>(EvacGuiUtil.IOR_STR);
		
		setLayout(new GridBagLayout());
		// Each ++row below starts a new grid row: a check box or label in column 0 and its editor
		// in column 1.
		int row = 0;
		GridBagUtil.add(this, lblDescription	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldFyi			, 1, row, 1, 1, 0, 0, 6,  0, 2, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckRgb			, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_btRgb			, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckExitSign	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_ckKeepXy , 1, row, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		// Spans both columns as a heading over the boundary subpanel.
		GridBagUtil.add(this, lblBoundary		, 0, row, 2, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		// Subpanel with min values on its first row and max values on its second, in X, Y, Z
		// columns. setFocusTraversalPolicyProvider(true) makes it supply its own focus order for
		// its children, built by Utils from the d_fldXb array.
		guiPanel boundaryPanel = new guiPanel(new GridBagLayout());
		boundaryPanel.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
		boundaryPanel.setFocusTraversalPolicyProvider(true);
		GridBagUtil.add(boundaryPanel, lblMinX, 0, 0, 1, 1, 0, 0, 6,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[0], 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, lblMinY, 2, 0, 1, 1, 0, 0, 6,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[2], 3, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, lblMinZ, 4, 0, 1, 1, 0, 0, 6,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[4], 5, 0, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, lblMaxX, 0, 1, 1, 1, 0, 0,  0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[1], 1, 1, 1, 1, 0, 0,  0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, lblMaxY, 2, 1, 1, 1, 0, 0,  0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[3], 3, 1, 1, 1, 0, 0,  0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, lblMaxZ, 4, 1, 1, 1, 0, 0,  0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(boundaryPanel, d_fldXb[5], 5, 1, 1, 1, 0, 0,  0,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, boundaryPanel, 0, row, 2, 1, 0, 18, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckXyz, 0, row, 2, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		guiPanel xyzPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(xyzPanel, lblX, 0, 0, 1, 1, 0, 0, 0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(xyzPanel, d_fldXyz[0], 1, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(xyzPanel, lblY, 2, 0, 1, 1, 0, 0, 0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(xyzPanel, d_fldXyz[1], 3, 0, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(xyzPanel, lblZ, 4, 0, 1, 1, 0, 0, 0,  6, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(xyzPanel, d_fldXyz[2], 5, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, xyzPanel, 0, row, 2, 1, 0, 18, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckTimeOpen	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldTimeOpen	, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckTimeClose	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_fldTimeClose	, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckToNode		, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbToNode		, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckMeshId		, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbMeshId		, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckVentFfield	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbVentFfield	, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, d_ckFlowFieldId	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbFlowFieldId	, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		++row;
		GridBagUtil.add(this, lblOrientation	, 0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_cbIor		, 1, row, 1, 1, 0, 0, 6,  0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		
		GridBagUtil.addGlue(this);
		
		// Stays disabled until init receives a non-null Door.
		setEnabled(false);
	}
	
	public Object preview(Object target) {
		return null;
	}
	
	public guiPanel getEditorPanel() {
		return this;
	}
	
	/**
	 * Casts target to Door, so any other type throws ClassCastException. Each optional property is
	 * written as null when its box is clear, so clearing a box removes a previously stored value.
	 * Returns the same Door it was given.
	 */
	public Object commit(Object target) {
		Door obj = (Door)target;
		obj.setProp("FYI", d_fldFyi.getValue());
		Color c = null;
		if(d_ckRgb.isSelected()) {
			c = d_btRgb.getColor();
		}
		obj.setProp("RGB", c);
		obj.setProp("EXIT_SIGN", d_ckExitSign.isSelected());
        obj.setProp("KEEP_XY", d_ckKeepXy.isSelected());
		// A fresh array is built on each commit; its length follows d_fldXb, six entries.
		UnitDouble[] xb = new UnitDouble[d_fldXb.length];
		for(int i=0; i<d_fldXb.length; ++i) {
			xb[i] = d_fldXb[i].getValue();
		}
		obj.setProp("XB", xb);
		UnitDouble[] xyz = null;
		if(d_ckXyz.isSelected()) {
			xyz = new UnitDouble[d_fldXyz.length];
			for(int i=0; i<d_fldXyz.length; ++i) {
				xyz[i] = d_fldXyz[i].getValue();
			}
		}
		obj.setProp("XYZ", xyz);
		UnitDouble timeOpen = null;
		if(d_ckTimeOpen.isSelected()) {
			timeOpen = d_fldTimeOpen.getValue();
		}
		obj.setProp("TIME_OPEN", timeOpen);
		UnitDouble timeClose = null;
		if(d_ckTimeClose.isSelected()) {
			timeClose = d_fldTimeClose.getValue();
		}
		obj.setProp("TIME_CLOSE", timeClose);
		NamedPyroObject toNode = null;
		if(d_ckToNode.isSelected()) {
			toNode = (NamedPyroObject)d_cbToNode.getSelectedItem();
		}
		obj.setProp("TO_NODE", toNode);
		Grid meshId = null;
		if(d_ckMeshId.isSelected()) {
			meshId = (Grid)d_cbMeshId.getSelectedItem();
		}
		obj.setProp("MESH_ID", meshId);
		Grid ventField = null;
		if(d_ckVentFfield.isSelected()) {
			ventField = (Grid)d_cbVentFfield.getSelectedItem();
		}
		obj.setProp("VENT_FFIELD", ventField);
		Grid flowField = null;
		if(d_ckFlowFieldId.isSelected()) {
			flowField = (Grid)d_cbFlowFieldId.getSelectedItem();
		}
		obj.setProp("FLOW_FIELD_ID", flowField);
		// The assert runs only when assertions are enabled; otherwise an unmatched string would
		// pass a null IOR to setProp.
		Integer ior = EvacGuiUtil.strToIor((String)d_cbIor.getSelectedItem());
		assert(ior!=null);
		obj.setProp("IOR", ior);
		// The widgets now match the Door, so the panel is no longer marked as modified.
		setModified(false);
		return obj;
	}
	
	/**
	 * A null target disables the panel and returns at once, leaving the widgets with whatever
	 * values they last held.
	 */
	public void init(Object target) {
		setEnabled(target!=null);
		if(target==null) return;
		Door obj = (Door)target;
		d_fldFyi.setValue((String)obj.getProp("FYI"));
		Color c = (Color)obj.getProp("RGB");
		// EvacGuiUtil.init receives the colour even when it is null; the check box then records
		// whether a colour was set.
		EvacGuiUtil.init(d_btRgb, c);
		d_ckRgb.setSelected(c!=null);
		// EXIT_SIGN and KEEP_XY are unboxed from Boolean, so the Door must hold non-null values
		// for both.
		d_ckExitSign.setSelected((Boolean)obj.getProp("EXIT_SIGN"));
        d_ckKeepXy.setSelected((Boolean)obj.getProp("KEEP_XY"));
		UnitDouble[] xb = (UnitDouble[])obj.getProp("XB");
		// XB must be an array with at least six entries, one for each boundary field.
		for(int i=0; i<d_fldXb.length; ++i) {
			d_fldXb[i].setValue(xb[i]);
		}
		UnitDouble[] xyz = (UnitDouble[])obj.getProp("XYZ");
		d_ckXyz.setSelected(xyz!=null);
		if(xyz!=null) {
			for(int i=0; i<d_fldXyz.length; ++i) {
				d_fldXyz[i].setValue(xyz[i]);
			}
		} else {
			// With no XYZ stored, the fields are reset so values from the previously shown door do
			// not remain.
			for(int i=0; i<d_fldXyz.length; ++i) {
				EvacGuiUtil.reset(d_fldXyz[i]);
			}
		}
		UnitDouble timeOpen = (UnitDouble)obj.getProp("TIME_OPEN");
		EvacGuiUtil.init(d_fldTimeOpen, timeOpen);
		d_ckTimeOpen.setSelected(timeOpen!=null);
		UnitDouble timeClose = (UnitDouble)obj.getProp("TIME_CLOSE");
		EvacGuiUtil.init(d_fldTimeClose, timeClose);
		d_ckTimeClose.setSelected(timeClose!=null);
		// The model is rebuilt for each door because the candidates come from that door's domain
		// and leave out the door itself; it must be set before EvacGuiUtil.init selects the stored
		// TO_NODE.
		d_cbToNode.setModel(getToNodeModel(obj));
		NamedPyroObject toNode = (NamedPyroObject)obj.getProp("TO_NODE");
		EvacGuiUtil.init(d_cbToNode, toNode);
		d_ckToNode.setSelected(toNode!=null);
		// An empty model disables the check box; for example, a domain whose only such object is
		// this door leaves an empty list once the door removes itself.
		d_ckToNode.setEnabled(0<d_cbToNode.getModel().getSize());
		Grid meshId = (Grid)obj.getProp("MESH_ID");
		EvacGuiUtil.init(d_cbMeshId, meshId);
		d_ckMeshId.setSelected(meshId!=null);
		d_ckMeshId.setEnabled(0<d_cbMeshId.getModel().getSize());
		// flowField is reused for VENT_FFIELD here and again for FLOW_FIELD_ID below.
		Grid flowField = (Grid)obj.getProp("VENT_FFIELD");
		EvacGuiUtil.init(d_cbVentFfield, flowField);
		d_ckVentFfield.setSelected(flowField!=null);
		d_ckVentFfield.setEnabled(0<d_cbVentFfield.getModel().getSize());
		flowField = (Grid)obj.getProp("FLOW_FIELD_ID");
		EvacGuiUtil.init(d_cbFlowFieldId, flowField);
		d_ckFlowFieldId.setSelected(flowField!=null);
		d_ckFlowFieldId.setEnabled(0<d_cbFlowFieldId.getModel().getSize());
		// IOR must be stored as a non-null Integer; iorToStr turns it into one of the combo box
		// strings.
		Integer ior = (Integer)obj.getProp("IOR");
		assert(ior!=null);
		d_cbIor.setSelectedItem(EvacGuiUtil.iorToStr(ior));
		setModified(false);
	}
	
	/**
	 * Collects the domain's doors, exits, corridors and entries in that order, then removes the
	 * first entry equal to obj so a door cannot point to itself. The Vector goes straight into
	 * DefaultComboBoxModel.
	 */
	private ComboBoxModel getToNodeModel(NamedPyroObject obj) {
		PyroMod mod = obj.getDomain();
		Vector<NamedPyroObject> data = new Vector<NamedPyroObject>();
		data.addAll(mod.getDoorList().toCollection());
		data.addAll(mod.getExitList().toCollection());
		data.addAll(mod.getCorrList().toCollection());
		data.addAll(mod.getEntrList().toCollection());
		data.remove(obj);
		return new DefaultComboBoxModel<NamedPyroObject>(data);
	}
	
	private static class ToNodeRenderer extends DefaultListCellRenderer {
		/**
		 * Shows entries as "TYPE, name" using the upper-cased simple class name, so a Door named
		 * D1 becomes "DOOR, D1"; a null value keeps the default rendering.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(value==null) return this;
			NamedPyroObject obj = (NamedPyroObject)value;
			String type = obj.getClass().getSimpleName().toUpperCase();
			setText(String.format("%s, %s", type, obj.getName()));
			return this;
		}
	}
	
}
