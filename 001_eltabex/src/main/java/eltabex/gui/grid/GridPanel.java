/*
 * Shows a form for a mesh's bounding box (min and max X, Y, Z) above a selectable set of grid
 * creators, one per constructor option, and builds or loads a Grid from them. Every field document
 * and every creator reports to one shared Comm, and observers added through addObserver are
 * attached to that Comm. validateData checks the box and then the selected creator. getGrid turns
 * the box into two points in the application's length unit and passes them to the selected
 * creator. setValues goes the other way: it picks the creator from the grid's shape and fills the
 * fields.
 */
package eltabex.gui.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.util.Observer;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.gui.guiUtil;

import melvotra.gui.Application;
import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

public class GridPanel extends CreateGridPanel {

	/**
	 * One creator per constructor option, in option order; the base panel's selection index is
	 * used directly as an index into this array.
	 */
	private GridCreator[] d_creators;
	
	private guiDoubleField d_minX;
	private guiDoubleField d_minY;
	private guiDoubleField d_minZ;
	
	private guiDoubleField d_maxX;
	private guiDoubleField d_maxY;
	private guiDoubleField d_maxZ;
	
	public final static int X = 0;
	public final static int Y = 1;
	public final static int Z = 2;
	
	/**
	 * Shared by all six fields and all creators, so one registration in addObserver covers edits
	 * anywhere in the form.
	 */
	private final Comm d_comm;
	
	/**
	 * Option 0 builds a regular grid creator and option 1 a meshmaker creator; the assert only
	 * runs when assertions are enabled.
	 */
	public GridPanel(Integer ... options) {
		
		// there has to be at least one
		// option....
		assert(options != null && options.length > 0);
				
		d_minX = new guiDoubleField();
		d_minY = new guiDoubleField();
		d_minZ = new guiDoubleField();
		
		d_maxX = new guiDoubleField();
		d_maxY = new guiDoubleField();
		d_maxZ = new guiDoubleField();
		
		// create the comm'r.....
		d_comm = new Comm();
		
		// All fields are wired to d_comm before the creators exist, so typing in the box notifies
		// the same observers as changes inside a creator.
		d_minX.getDocument().addDocumentListener(d_comm);
		d_minY.getDocument().addDocumentListener(d_comm);
		d_minZ.getDocument().addDocumentListener(d_comm);
		
		d_maxX.getDocument().addDocumentListener(d_comm);
		d_maxY.getDocument().addDocumentListener(d_comm);
		d_maxZ.getDocument().addDocumentListener(d_comm);
		
		// create each grid creator....
		d_creators = new GridCreator[options.length];
		for (int i = 0; i < options.length; i++) {
			switch(options[i]) {
			case 0:
				d_creators[i] = new RegularGridCreator(this);
				break;
			case 1:
				d_creators[i] = new MeshmakerGridCreatorFDS(this);
				break;
			default:
				assert(false);
			}
		}
			
		guiPanel[] panels = new guiPanel[options.length];
		String[] names = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			d_creators[i].addObserver(d_comm);
			panels[i] = d_creators[i].getPanel();	
			names[i] = d_creators[i].getPanelName();
		}
		
		// Panels and names share the creators' indices, so the base panel's selection picks the
		// matching creator; the header panel with the box fields goes in as well.
		this.setPanels(panels, this.getHeaderPanel(), names);
		
	}
	
	public void addObserver(Observer o) {
		d_comm.addObserver(o);
	}
	
	public void deleteObserver(Observer o) {
		d_comm.deleteObserver(o);
	}
	
	/**
	 * Each check is strict, so min equal to max fails: minX 2 and maxX 2 is rejected with focus on
	 * d_minX. The first failing axis wins, and the selected creator is checked only when the box
	 * is valid.
	 */
	public boolean validateData(final boolean msg, final boolean component) {
		
		if (!super.validateData(msg, component)) {
			return false;
		}
		
		if (d_minX.getValue() >= d_maxX.getValue()) {
			return guiUtil.invalidateFld(this, msg,
					component, d_minX, Intl.__("Min X must be less than Max X."));
		} else if (d_minY.getValue() >= d_maxY.getValue()) {
			return guiUtil.invalidateFld(this, msg,
					component, d_minY, Intl.__("Min Y must be less than Max Y."));
		} else if (d_minZ.getValue() >= d_maxZ.getValue()) {
			return guiUtil.invalidateFld(this, msg,
					component, d_minZ, Intl.__("Min Z must be less than Max Z."));
		} else {			
			return d_creators[super.getSelection()].
				validateData(msg, component);			
		}

		
	}
	
	/**
	 * Reads the fields without validating them, so call validateData first to keep min below max.
	 */
	public Grid getGrid() {
		Unit unit = ((EltaBex)(Application.getApp())).getUnitSystem().getLengthUnit();
		
		UnitPoint3D min = new UnitPoint3D(d_minX.getValue(),
				d_minY.getValue(),
				d_minZ.getValue(),
				unit);
		UnitPoint3D max = new UnitPoint3D(d_maxX.getValue(),
				d_maxY.getValue(),
				d_maxZ.getValue(),
				unit);
		
		return d_creators[super.getSelection()].createGrid(min, max);
		
	}
	
	/**
	 * Indexes 0 and 1 are positions in d_creators, so they match the regular and meshmaker
	 * creators only when the options were given as 0 then 1. A null grid resets the box to the
	 * unit cube from 0 to 1 on each axis.
	 */
	public void setValues(Grid values) {
		
		if (values != null) {
			// set the correct guiPanel.
			if (RegularGridCreator.isGridRegular(values)) {
				super.setSelection(0);
			} else {
				super.setSelection(1);
			}
			
			// set the mesh boundary values too
			Unit unit = ((EltaBex)(Application.getApp())).getUnitSystem().getLengthUnit();
			
			d_minX.setValue(values.getMinPoint().x(unit));
			d_minY.setValue(values.getMinPoint().y(unit));
			d_minZ.setValue(values.getMinPoint().z(unit));
			
			d_maxX.setValue(values.getMaxPoint().x(unit));
			d_maxY.setValue(values.getMaxPoint().y(unit));
			d_maxZ.setValue(values.getMaxPoint().z(unit));
			
		} else {			
			super.setSelection(0);
			
			d_minX.setValue(0d);
			d_minY.setValue(0d);
			d_minZ.setValue(0d);
			
			d_maxX.setValue(1d);
			d_maxY.setValue(1d);
			d_maxZ.setValue(1d);
		}
		
		// The selected creator gets the grid, or null when none was given, and every other creator
		// is reset with null, so only one holds data.
		d_creators[super.getSelection()].
			setValues(values);
		
		// sets the rest to null.
		for (int i = 0; i < d_creators.length; i++) {
			if (i != super.getSelection()) {
				d_creators[i].setValues(null);
			}
		}
		
	}
	
	/**
	 * Only the six box fields get the listener; the creators' panels are not reached.
	 */
	public void addKeyListener(final KeyListener l) {
		d_minX.addKeyListener(l);
		d_minY.addKeyListener(l);
		d_minZ.addKeyListener(l);
		
		d_maxX.addKeyListener(l);
		d_maxY.addKeyListener(l);
		d_maxZ.addKeyListener(l);
	}
	
	private guiPanel getHeaderPanel() {
		
		guiPanel pnl = new guiPanel(new GridBagLayout());
				
		// Being a policy provider makes CoordsFocusTP govern Tab order inside this panel instead
		// of the enclosing window's policy.
		pnl.setFocusTraversalPolicy(new CoordsFocusTP());
		pnl.setFocusTraversalPolicyProvider(true);
		
		Unit unit = ((EltaBex)(Application.getApp())).getUnitSystem().getLengthUnit();
		
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Mesh Boundary") + " (" + unit + "):"), 0, 0, 2, 1, 0,0,
				12,0,0,0d,0d,17);
		
		// X Row
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Min X") + ":"),0,1,1,1,0, 18, 
				6, 12,0,0d,0d,17);
		GridBagUtil.add(pnl, d_minX,1,1,1,1,0,0,6,12);
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Min Y") + ":"),2,1,1,1,0, 0, 
				6, 12,0,0d,0d,17);
		GridBagUtil.add(pnl,d_minY,3,1,1,1,0,0,6,12);
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Min Z") + ":"),4,1,1,1,0, 0,
				6, 12,0,0d,0d,17);
		GridBagUtil.add(pnl,d_minZ,5,1,1,1,0,0,6,0);
		
		// Y Row
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Max X") + ":"),0,2,1,1,0,18, 
				12, 12,0,0d,0d,17);
		GridBagUtil.add(pnl, d_maxX,1,2,1,1,0,0,12,12);
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Max Y") + ":"),2,2,1,1,0, 0, 
				12, 12,0,0d,0d,17);
		GridBagUtil.add(pnl,d_maxY,3,2,1,1,0,0,12,12);
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Max Z") + ":"),4,2,1,1,0,0,
				12, 12,0,0d,0d,17);
		GridBagUtil.add(pnl,d_maxZ,5,2,1,1,0,0,12,0);
		
		return pnl;
				
	}
	
	public Unit getUnit() {
		return EltaBex.getApp().getUnitSystem().getLengthUnit();
	}
	
	/**
	 * Returns null instead of a number when the field's own check fails, with both flags false as
	 * in the other validateData calls here.
	 */
	private Double tryGetVal(final guiDoubleField d) {
		if (d.validateData(false, false)) {			
			return d.getValue();
		} else {
			return null;
		}
	}
	
	public Double tryGetMinX() {
		return this.tryGetVal(d_minX);
	}
	public Double tryGetMinY() {
		return this.tryGetVal(d_minY);
	}
	public Double tryGetMinZ() {
		return this.tryGetVal(d_minZ);
	}
	
	public Double tryGetMaxX() {
		return this.tryGetVal(d_maxX);
	}
	public Double tryGetMaxY() {
		return this.tryGetVal(d_maxY);
	}
	public Double tryGetMaxZ() {
		return this.tryGetVal(d_maxZ);
	}
	
	/**
	 * An axis outside 0 to 2 gives positive infinity here and negative infinity from getMax, so
	 * min is then above max: getMin(3) is +Infinity and getMax(3) is -Infinity.
	 */
	public double getMin(int coord) {
		switch(coord) {
		case 0:
			return d_minX.getValue();
		case 1:
			return d_minY.getValue();
		case 2:
			return d_minZ.getValue();
		default:
			return Double.POSITIVE_INFINITY;
		}
	}
	
	public double getMax(int coord) {
		switch(coord) {
		case 0:
			return d_maxX.getValue();
		case 1:
			return d_maxY.getValue();
		case 2:
			return d_maxZ.getValue();
		default:
			return Double.NEGATIVE_INFINITY;
		}
	}

	public void giveFocus() {
		d_minX.requestFocusInWindow();
	}
	
	/**
	 * Tab moves down each axis, min then max: minX, maxX, minY, maxY, minZ, maxZ. It stops with
	 * null after maxZ going forward and before minX going back, and any other component leads to
	 * minX.
	 */
	private class CoordsFocusTP extends FocusTraversalPolicy {

		@Override
		public Component getComponentAfter(Container cont, Component comp) {
			
			if (comp.equals(d_minX)) {
				return d_maxX;
			} else if (comp.equals(d_maxX)) {
				return d_minY;
			} else if (comp.equals(d_minY)) {
				return d_maxY;
			} else if (comp.equals(d_maxY)) {
				return d_minZ;
			} else if (comp.equals(d_minZ)) {
				return d_maxZ;
			} else if (comp.equals(d_maxZ)) {
				return null;
			} else {
				return d_minX;
			}
 			
		}

		@Override
		public Component getComponentBefore(Container cont, Component comp) {
			if (comp.equals(d_minX)) {
				return null;
			} else if (comp.equals(d_maxX)) {
				return d_minX;
			} else if (comp.equals(d_minY)) {
				return d_maxX;
			} else if (comp.equals(d_maxY)) {
				return d_minY;
			} else if (comp.equals(d_minZ)) {
				return d_maxY;
			} else if (comp.equals(d_maxZ)) {
				return d_minZ;
			} else {
				return d_minX;
			}
		}

		@Override
		public Component getDefaultComponent(Container cont) {
			return d_minX;
		}

		@Override
		public Component getLastComponent(Container cont) {
			return d_maxZ;
		}

		@Override
		public Component getFirstComponent(Container cont) {
			return d_minX;
		}
		
	}
	
}
