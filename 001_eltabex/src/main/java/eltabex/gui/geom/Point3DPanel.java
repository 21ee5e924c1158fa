/*
 * Shows three unit-aware number fields for X, Y and Z with an optional caption, and converts
 * between them and a UnitPoint3D. The constructor creates the fields in the unit chosen by the
 * units index and lays them out on this panel through addToPanel. load fills or blanks the fields,
 * and save builds a point only when all three are filled.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class Point3DPanel extends guiPanel 
{
	private final guiLabel d_locLabel;
	private final guiUnitDoubleField d_xLoc;
	private final guiUnitDoubleField d_yLoc;
	private final guiUnitDoubleField d_zLoc;
	
	public Point3DPanel(String locLabel)
	{
		this(locLabel, false);
	}

	public Point3DPanel(String locLabel, boolean lengths)
	{
		this(locLabel, lengths, 0);
	}

	public Point3DPanel(String locLabel, boolean lengths, int units)
	{
		setLayout(new GridBagLayout());

		d_locLabel = locLabel != null ? new guiLabel(locLabel) : null;
		d_xLoc = newField(0.0, units);
		d_yLoc = newField(0.0, units);
		d_zLoc = newField(0.0, units);
	
		addToPanel(this, 0, 0);
	}

	/**
	 * Looks up the unit by index in the application's unit system and makes the field accept blank
	 * input, so a point can be left unset.
	 */
	private static guiUnitDoubleField newField(double val, int units)
	{
		Unit<?> u = EltaBex.getApp().getUnitSystem().getUnit(units);
		guiUnitDoubleField field = new guiUnitDoubleField(val, u);
		field.setEmptyAllowed(true);
		field.setColumns(8);
		return field;
	}
	
	/**
	 * Places the optional caption, then the X, Y and Z label and field pairs, in consecutive
	 * columns of row startY from startX: seven columns with a caption, six without. Passing
	 * another panel moves the fields there, since a Swing component has only one parent. New
	 * labels are created on each call.
	 */
	public void addToPanel(guiPanel panel, int startX, int startY)
	{
		guiLabel xLab = new guiLabel(__("X") + ":");
		guiLabel yLab = new guiLabel(__("Y") + ":");
		guiLabel zLab = new guiLabel(__("Z") + ":");

		int y = startY;
		int x = startX;
		if(d_locLabel != null)
			GridBagUtil.add(panel, d_locLabel, x++, y,
							1, 1,
							0, 0, 6, 12,
							0, 0.0, 0.0,
							GridBagConstraints.WEST);
		
		GridBagUtil.add(panel, xLab, x++, y,
						1, 1,
						0, 0, 3, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, d_xLoc, x++, y,
						1, 1,
						0, 0, 6, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, yLab, x++, y,
						1, 1,
						0, 0, 3, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, d_yLoc, x++, y,
						1, 1,
						0, 0, 6, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, zLab, x++, y,
						1, 1,
						0, 0, 3, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, d_zLoc, x++, y,
						1, 1,
						0, 0, 6, 0,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);
	}
	
	/**
	 * A null point blanks all three fields, and save then returns null.
	 */
	public void load(UnitPoint3D loc)
	{
		if(loc == null) {
			d_xLoc.setValue(null);
			d_yLoc.setValue(null);
			d_zLoc.setValue(null);
		} else {
			d_xLoc.setValue(loc.xu());
			d_yLoc.setValue(loc.yu());
			d_zLoc.setValue(loc.zu());
		}
	}
	
	public UnitDouble x() { return d_xLoc.getValue(); }
	public UnitDouble y() { return d_yLoc.getValue(); }
	public UnitDouble z() { return d_zLoc.getValue(); }

	public void setX(UnitDouble val) { d_xLoc.setValue(val); }
	public void setY(UnitDouble val) { d_yLoc.setValue(val); }
	public void setZ(UnitDouble val) { d_zLoc.setValue(val); }
	
	/**
	 * Any blank field makes the whole result null, so a partly filled point is never returned.
	 */
	public UnitPoint3D save()
	{
		if(d_xLoc.isEmpty() || d_yLoc.isEmpty() || d_zLoc.isEmpty())
			return null;
		
		return new UnitPoint3D(d_xLoc.getValue(),
							   d_yLoc.getValue(),
							   d_zLoc.getValue());
	}
}
