/*
 * Edits a texture origin as a 3D point plus a three-state "relative to object" checkbox. load
 * fills the controls from a TexOrigin, or shows them as mixed for null. save rebuilds a TexOrigin
 * only when both parts are determinate and returns null otherwise.
 */
package eltabex.gui.geom;

import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.geom.TexOrigin;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;

public class TexOriginPanel extends guiPanel
{
	private final Point3DPanel d_loc;
	private final guiMultiStateCheckBox d_objRelativeCB;

	public TexOriginPanel()
	{
		setLayout(new GridBagLayout());

		d_loc = new Point3DPanel(null, true);

		d_objRelativeCB = new guiMultiStateCheckBox(
			Intl.__("Relative to object"));

		// A Swing component has only one parent, so a later addToPanel call on another panel moves
		// these controls out of this one.
		addToPanel(this, 0);
	}

	/**
	 * Adds this panel's controls to the specified panel starting at the specified row,
	 * and returns the row index of the last row created.
	 */
	public int addToPanel(guiPanel p, int startRow)
	{
		int i = startRow;

		GridBagUtil.add(p, new TitleSeparator(Intl.__("Texture Origin")),
			0, i, 10, 1,
			0, 0,
			6,
			0,
			2, 1.0, 0.0,
			17);

		GridBagUtil.add(p, d_objRelativeCB, 0, ++i, 1, 1,
				0, 12,
				6,
				12,
				0, 0.0, 0.0,
				17);

		GridBagUtil.add(p, d_loc, 0, ++i, 1, 1,
			0, 12,
			0,
			0,
			0, 0.0, 0.0,
			17);

		// With startRow 0, rows 0, 1 and 2 are used and 2 is returned.
		return i;
	}

	public void load(TexOrigin to)
	{
		if (to != null)
		{
			d_loc.load(to.getLocal());
			d_objRelativeCB.setSelected(to.isRelativeToObj());
		}
		else
		{
			d_loc.load(null);
			// indeterminate state
			d_objRelativeCB.setState(2);
		}
	}

	public UnitPoint3D getTexOrigin()
	{
		return d_loc.save();
	}

	public Boolean isRelativeToObj()
	{
		// State 2 is the mixed state set by load(null), and it maps to null.
		switch (d_objRelativeCB.getState())
		{
			case 0:
			{
				return Boolean.FALSE;
			}
			case 1:
			{
				return Boolean.TRUE;
			}
			case 2:
			{
				return null;
			}
		}

		assert false;
		return null;
	}

	public TexOrigin save()
	{
		UnitPoint3D loc = getTexOrigin();
		Boolean relativeToObj = isRelativeToObj();
		// Returns null when d_loc.save() gives null or the checkbox is indeterminate, as right
		// after load(null).
		return loc != null && relativeToObj != null
			? new TexOrigin(loc, relativeToObj)
			: null;
	}

}
