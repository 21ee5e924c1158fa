/*
 * Builds the form that edits one Evss entry and moves values between its fields and the entry's
 * named properties. The constructor lays out rows for the description, the six-value XB box,
 * orientation, two heights, an optional mesh, three speed factors and the escalator speed, then
 * leaves the whole panel disabled. init fills the fields from the entry's properties and clears
 * the modified flag. commit writes every field back under the same property keys. Lengths and the
 * escalator speed are shown in the units of the UnitSystem passed to the constructor.
 */
package eltabex.gui.evac;

import java.awt.Component;
import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.evac.Evss;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.Utils;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * An editor for evss entries.
 */
public class EvssEditor extends guiPanel implements IEditor {
	
	//-- Attributes ---------------------------
	
	/** Description field. */
	private guiTextField d_fldFyi;
	
	/** Locations fields. */
	private guiUnitDoubleField[] d_fldXb;
	
	/** IOR combobox. */
	private guiComboBox d_cbIor;
	
	/** Mesh id checkbox. */
	private guiCheckBox d_ckMeshId;
	
	/** Mesh id combobox. */
	private guiComboBox d_cbMeshId;
	
	/** Height field. */
	private guiUnitDoubleField d_fldHeight;
	
	/** Height0 field. */
	private guiUnitDoubleField d_fldHeight0;

	/** Facv0up field. */
	private guiDoubleField d_fldFacV0Up;
	
	/** Facv0down field. */
	private guiDoubleField d_fldFacV0Down;
	
	/** Facv0hori field. */
	private guiDoubleField d_fldFacV0Hori;
	
	/** Escalator speed field. */
	private guiUnitDoubleField d_fldEscSpeed;

	
	//-- Construction/destruction -------------
	
	/**
	 * Initializes a EvssEditor.
	 */
	public EvssEditor(UnitSystem us, GridList grids) {
		// Rows are placed by hand: gridY moves down one per row and gridX walks across the columns
		// of a row, so inserting a row means bumping gridY the same way.
		setLayout(new GridBagLayout());
		int gridY = 0;
		int gridX = 0;
		
		//-- FYI
		guiLabel lbl;
		lbl = new guiLabel(Intl.__("Description:"));
		// Each tooltip shows the property key that init and commit use for the field beside it,
		// here "FYI".
		lbl.setToolTipText("FYI");
		GridBagUtil.add(this, lbl,
			0, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		d_fldFyi = new guiTextField();
		GridBagUtil.add(this, d_fldFyi,
			1, gridY, 2, 1, 0, 0,
			6, 0, 2,
			0.0, 0.0, 17);
		gridY++;
		
		//-- Locations
		lbl = new guiLabel(Intl.__("Location (Zmin = Zmax):"));
		GridBagUtil.add(this, lbl,
			0, gridY, 2, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		//   locations
		guiPanel pnl = new guiPanel(new GridBagLayout());
		// The nested panel has its own grid coordinates, so gridX and pgridY restart at zero for
		// it.
		gridX = 0;
		int pgridY = 0;
		lbl = new guiLabel(Intl.__("Min X:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		// Array slots are interleaved as min X, max X, min Y, max Y, min Z, max Z. The first row
		// holds the even indexes (0, 2, 4) and the second row holds the odd ones, so the on-screen
		// layout does not match the array order.
		d_fldXb = new guiUnitDoubleField[6];
		d_fldXb[0] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[0],
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Min Y:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldXb[2] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[2],
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Min Z:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldXb[4] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[4],
			gridX, pgridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		gridX = 0;
		pgridY++;
		lbl = new guiLabel(Intl.__("Max X:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldXb[1] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[1],
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Max Y:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldXb[3] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[3],
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Max Z:"));
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldXb[5] = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(pnl, d_fldXb[5],
			gridX, pgridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		//   focus order follows the XB array
		pnl.setFocusTraversalPolicy(Utils.createFocusTraversalPolicy(d_fldXb));
		// Tab order therefore alternates between the rows, going Min X, Max X, Min Y and so on,
		// rather than across the top row.
		pnl.setFocusTraversalPolicyProvider(true);
		// The coordinate panel goes on the row below its heading and spans the same two columns.
		gridX = 0;
		gridY++;
		GridBagUtil.add(this, pnl,
			gridX, gridY, 2, 1, 0, 18,
			6, 0, 0,
			0.0, 0.0, 17);
		gridY++;
		
		//- IOR
		lbl = new guiLabel(Intl.__("Orientation:"));
		lbl.setToolTipText("IOR");
		GridBagUtil.add(this, lbl,
			gridX, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		d_cbIor = new guiComboBox(EvacGuiUtil.IOR_STR);
		GridBagUtil.add(this, d_cbIor,
			gridX, gridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		// gridX goes back to column 0 after each label/field pair so the next row starts at the
		// left.
		gridX = 0;
		gridY++;
		
		//-- Height
		lbl = new guiLabel(Intl.__("Dz Near Edge:"));
		lbl.setToolTipText("HEIGHT");
		GridBagUtil.add(this, lbl,
			gridX, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldHeight = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(this, d_fldHeight,
			gridX, gridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		gridX = 0;
		gridY++;
		
		//-- Height0
		lbl = new guiLabel(Intl.__("Dz Far Edge:"));
		lbl.setToolTipText("HEIGHT0");
		GridBagUtil.add(this, lbl,
			gridX, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldHeight0 = new guiUnitDoubleField(us.getLengthUnit());
		GridBagUtil.add(this, d_fldHeight0,
			gridX, gridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		gridX = 0;
		gridY++;
		
		//-- MESH ID
		d_ckMeshId = new guiCheckBox(Intl.__("Mesh:"));
		d_ckMeshId.setToolTipText("MESH_ID");
		GridBagUtil.add(this, d_ckMeshId,
			gridX, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		// The mesh choices come from the grid list given at construction time.
		d_cbMeshId = new guiComboBox(grids.toCollection());
		d_cbMeshId.setRenderer(new CbRendererNamedPyroObject());
		// Ties the mesh combobox to the checkbox through LinkStatus; commit reads the combobox
		// only while the checkbox is selected.
		LinkStatus.link(d_ckMeshId, new Component[]{d_cbMeshId});
		GridBagUtil.add(this, d_cbMeshId,
			gridX, gridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		gridX = 0;
		gridY++;
		
		//-- Speed factors
		lbl = new guiLabel(Intl.__("Speed Factors:"));
		GridBagUtil.add(this, lbl,
			gridX, gridY, 2, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		gridY++;
		//    factors
		pnl = new guiPanel(new GridBagLayout());
		// gridX is already 0 here, so the factor panel's columns also start at 0 while pgridY
		// restarts for the new panel.
		pgridY = 0;
		lbl = new guiLabel(Intl.__("Up:"));
		lbl.setToolTipText("FAC_V0_UP");
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldFacV0Up = new guiDoubleField();
		GridBagUtil.add(pnl, d_fldFacV0Up,
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Down:"));
		lbl.setToolTipText("FAC_V0_DOWN");
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldFacV0Down = new guiDoubleField();
		GridBagUtil.add(pnl, d_fldFacV0Down,
			gridX, pgridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		lbl = new guiLabel(Intl.__("Horiz:"));
		lbl.setToolTipText("FAC_V0_HORI");
		GridBagUtil.add(pnl, lbl,
			gridX, pgridY, 1, 1, 0, 0,
			6, 6, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldFacV0Hori = new guiDoubleField();
		GridBagUtil.add(pnl, d_fldFacV0Hori,
			gridX, pgridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		// The factor panel spans two columns on the row reserved by the gridY step after the
		// heading.
		gridX = 0;
		GridBagUtil.add(this, pnl,
			gridX, gridY, 2, 1, 0, 18,
			6, 0, 0,
			0.0, 0.0, 17);
		gridY++;
		
		//-- Esc speed
		lbl = new guiLabel(Intl.__("Escalator Speed:"));
		lbl.setToolTipText("ESC_SPEED");
		GridBagUtil.add(this, lbl,
			gridX, gridY, 1, 1, 0, 0,
			6, 12, 0,
			0.0, 0.0, 17);
		gridX++;
		d_fldEscSpeed = new guiUnitDoubleField(us.getVelocityUnit());
		GridBagUtil.add(this, d_fldEscSpeed,
			gridX, gridY, 1, 1, 0, 0,
			6, 0, 0,
			0.0, 0.0, 17);
		
		GridBagUtil.addGlue(this);
		// The editor starts disabled and stays that way until init receives a non-null entry.
		setEnabled(false);
	}
	
	
	//-- IEditor methods ----------------------
	
	/**
	 * @see IEditor
	 */
	public guiPanel getEditorPanel() {
		// The editor is its own panel, so callers place this same instance.
		return this;
	}
	
	/**
	 * @see IEditor
	 */
	public Object preview(Object domainObj) {
		// Always returns null, whatever object is passed.
		return null;
	}
	
	/**
	 * @see IEditor
	 */
	public void init(Object domainObj) {
		// On a null entry the panel is disabled and the fields keep whatever values they held
		// before.
		setEnabled(domainObj != null);
		if(domainObj == null)
			return;
		
		Evss e = (Evss) domainObj;
		
		//   fyi
		d_fldFyi.setValue((String) e.getProp("FYI"));
		//   xb
		UnitDouble[] udx = (UnitDouble[]) e.getProp("XB");
		// A stored XB array is read by field index, so it must hold at least six values in the
		// same min/max interleaved order.
		if(udx != null) {
			for(int i = 0; i < d_fldXb.length; i++)
				d_fldXb[i].setValue(udx[i]);
		} else {
			for(int i = 0; i < d_fldXb.length; i++)
				EvacGuiUtil.reset(d_fldXb[i]);
		}
		//   mesh id
		Grid grid = (Grid) e.getProp("MESH_ID");
		// The checkbox is selected only when the entry has a mesh. It can be toggled only if the
		// combobox offers at least one grid, so with no grids it stays disabled.
		EvacGuiUtil.init(d_cbMeshId, grid);
		d_ckMeshId.setSelected(grid != null);
		d_ckMeshId.setEnabled(0 < d_cbMeshId.getModel().getSize());
		//   ior
		Integer ior = (Integer) e.getProp("IOR");
		// The stored integer is shown as its matching string. A missing orientation resets the
		// combobox instead of leaving the previous entry's choice.
		if(ior != null)
			d_cbIor.setSelectedItem(EvacGuiUtil.iorToStr(ior));
		else
			EvacGuiUtil.reset(d_cbIor);
		//   height
		UnitDouble height = (UnitDouble) e.getProp("HEIGHT");
		EvacGuiUtil.init(d_fldHeight, height);
		//   height0
		UnitDouble height0 = (UnitDouble) e.getProp("HEIGHT0");
		EvacGuiUtil.init(d_fldHeight0, height0);
		//   facv0up
		Double facv0up = (Double) e.getProp("FAC_V0_UP");
		EvacGuiUtil.init(d_fldFacV0Up, facv0up);
		//   facv0down
		Double facv0down = (Double) e.getProp("FAC_V0_DOWN");
		EvacGuiUtil.init(d_fldFacV0Down, facv0down);
		//   facv0hori
		Double facv0hori = (Double) e.getProp("FAC_V0_HORI");
		EvacGuiUtil.init(d_fldFacV0Hori, facv0hori);
		//   esc speed
		UnitDouble e_speed = (UnitDouble) e.getProp("ESC_SPEED");
		EvacGuiUtil.init(d_fldEscSpeed, e_speed);
	
		// Runs last, so the values just loaded count as unchanged.
		setModified(false);
	}
	
	/**
	 * @see IEditor
	 */
	public Object commit(Object domainObj) {
		// The assert is checked only when assertions are enabled; otherwise a null entry fails at
		// the first setProp.
		assert domainObj != null;
		Evss e = (Evss) domainObj;
		
		//   fyi
		e.setProp("FYI", d_fldFyi.getValue());
		//   xb
		UnitDouble[] udx = new UnitDouble[d_fldXb.length];
		// A fresh six-slot array is always written back, even if init had reset the fields because
		// the entry had no XB.
		for(int i = 0; i < d_fldXb.length; i++)
			udx[i] = d_fldXb[i].getValue();
		e.setProp("XB", udx);
		//   mesh id
		Grid grid = null;
		// With the checkbox clear, MESH_ID is stored as null, which removes any mesh the entry
		// had.
		if(d_ckMeshId.isSelected()) 
			grid = (Grid) d_cbMeshId.getSelectedItem();
		e.setProp("MESH_ID", grid);
		//   ior
		e.setProp("IOR",
			EvacGuiUtil.strToIor((String) d_cbIor.getSelectedItem()));
		//   height
		e.setProp("HEIGHT", d_fldHeight.getValue());
		//   height0
		e.setProp("HEIGHT0", d_fldHeight0.getValue());
		//   facv0up
		e.setProp("FAC_V0_UP", d_fldFacV0Up.getValue());
		//   facv0down
		e.setProp("FAC_V0_DOWN", d_fldFacV0Down.getValue());
		//   facv0hori
		e.setProp("FAC_V0_HORI", d_fldFacV0Hori.getValue());
		//   esc speed
		e.setProp("ESC_SPEED", d_fldEscSpeed.getValue());

		// Marks the form unchanged and hands back the same entry it was given.
		setModified(false);
		return domainObj;
	}
	
}
