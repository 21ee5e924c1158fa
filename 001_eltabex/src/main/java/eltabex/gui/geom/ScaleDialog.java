/*
 * Collects a scale for the given geometry sources: per-axis factors and a base point, plus
 * TransformDialog's mode and copy count. taskTransform hands these to a ScaleTask. The constructor
 * lays out the mode, scale and base-point panels, installs a focus policy and then calls
 * super.init(). Base coordinates use the unit system's length unit, while the scale factors carry
 * no unit.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JButton;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.ScaleTask;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitPoint3D;
import melvotra.util.DoubleVR;
import melvotra.util.Task;

public class ScaleDialog extends TransformDialog
{
	private final guiDoubleField d_bx;
	private final guiDoubleField d_by;
	private final guiDoubleField d_bz;

	/**
	 * Scale factors default to 1.0, so an untouched axis keeps its size. All three fields share
	 * one DoubleVR built by DoubleVR.above(0.0, false).
	 */
	private final guiDoubleField d_sx;
	private final guiDoubleField d_sy;
	private final guiDoubleField d_sz;

	private final JButton d_centerButton;
	/**
	 * As a field initializer, this is set as soon as the superclass constructor returns, so it is
	 * ready when the constructor body builds the base-point label.
	 */
	private final Unit d_lu = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();
	private JButton d_okButton;

	public ScaleDialog(PyroMod mod, Collection<? extends IGeomSrc> objs)
	{
		super(Intl.__("Scale Objects"), mod, objs, true, true);

		d_bx = new guiDoubleField(0.0);
		d_by = new guiDoubleField(0.0);
		d_bz = new guiDoubleField(0.0);
		d_centerButton = getCenterForBaseButton();
		d_okButton = super.getButton(1);

		DoubleVR vr = DoubleVR.above(0.0, false);
		d_sx = new guiDoubleField(1.0, vr);
		d_sy = new guiDoubleField(1.0, vr);
		d_sz = new guiDoubleField(1.0, vr);
		d_bx.setColumns(6);
		d_by.setColumns(6);
		d_bz.setColumns(6);
		d_sx.setColumns(6);
		d_sy.setColumns(6);
		d_sz.setColumns(6);

		guiLabel xLabel = new guiLabel("X:");
		guiLabel yLabel = new guiLabel("Y:");
		guiLabel zLabel = new guiLabel("Z:");

		guiLabel sx = new guiLabel("X:");
		guiLabel sy = new guiLabel("Y:");
		guiLabel sz = new guiLabel("Z:");

		TitleSeparator baseSep = new TitleSeparator(Intl.__("Base Point") + " (" + d_lu + ")");
		TitleSeparator scaleSep = new TitleSeparator(Intl.__("Scale"));

		guiPanel basePanel = new guiPanel(new GridBagLayout());
		// y counts grid rows so each coordinate row lands below the previous one.
		int y = 0;
		GridBagUtil.add(basePanel, baseSep, 0, y, 6, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);

		y++;
		GridBagUtil.add(basePanel, xLabel, 0, y, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_bx, 1, y, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		y++;
		GridBagUtil.add(basePanel, yLabel, 0, y, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_by, 1, y, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		GridBagUtil.add(basePanel, getCenterForBaseButton(), 2, y, 1, 1,
				0, 6,
				6,
				6,
				0, 0.0, 0.0,
				17);

		y++;
		GridBagUtil.add(basePanel, zLabel, 0, y, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_bz, 1, y, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		guiPanel scalePanel = new guiPanel(new GridBagLayout());

		y = 0;
		y++;
		GridBagUtil.add(scalePanel, scaleSep, 0, y, 6, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);


		y++;
		GridBagUtil.add(scalePanel, sx, 0, y, 1, 1,
				0, 12,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(scalePanel, d_sx, 1, y, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(scalePanel, sy, 2, y, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(scalePanel, d_sy, 3, y, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(scalePanel, sz, 4, y, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(scalePanel, d_sz, 5, y, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);


		guiPanel pane = super.getDialogPane();
		pane.setLayout(new GridBagLayout());
		// The dialog pane is stacked top to bottom: the mode panel, the scale factors, then the
		// base point.
		GridBagUtil.add(pane, getModePanel(), 0, 0, 1, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);
		GridBagUtil.add(pane, scalePanel, 0, 1, 1, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);
		GridBagUtil.add(pane, basePanel, 0, 2, 1, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);

		setFocusTraversalPolicy(new CustomFocusTraversalPolicy(
			getFocusTraversalPolicy()));

		// Runs last, after the pane is laid out and the focus policy is set.
		super.init();
	}

	@Override
	protected String getTaskDesc()
	{
		// Mode 1 gets the copy wording; every other mode gets the plain scale text.
		return getMode() == 1
			? Intl.__("Copy/Scale Objects")
			: Intl.__("Scale Objects");
	}

	private UnitPoint3D getBasePoint()
	{
		return new UnitPoint3D(
			d_bx.getValue().doubleValue(),
			d_by.getValue().doubleValue(),
			d_bz.getValue().doubleValue(), d_lu);
	}

	private Tuple3d getScale()
	{
		// For example, fields 2, 1 and 0.5 give (2, 1, 0.5): X doubles, Y keeps its size and Z
		// halves.
		return new Vector3d(
			d_sx.getValue().doubleValue(),
			d_sy.getValue().doubleValue(),
			d_sz.getValue().doubleValue());
	}
	
	@Override
	protected void setBase(UnitPoint3D base)
	{
		// Converts to d_lu so setBase and getBasePoint agree on the unit.
		d_bx.setValue(base.x(d_lu));
		d_by.setValue(base.y(d_lu));
		d_bz.setValue(base.z(d_lu));
	}

	@Override
	protected Task taskTransform(Collection<? extends IGeomSrc> objs)
	{
		// The values are read when the task is built, so the fields in effect at that moment are
		// used.
		UnitPoint3D basePoint = getBasePoint();
		Tuple3d scale = getScale();

		return new ScaleTask(getMediator(), objs, getMode(), getNumCopies(),
			basePoint, scale);
	}
	
	/**
	 * Sends focus from d_by to d_bz, then to d_centerButton, then to d_okButton, and back in
	 * reverse. Focus moves from any other component are left to the wrapped policy.
	 */
	private class CustomFocusTraversalPolicy
		extends ContainerOrderFocusTraversalPolicy
	{
		private final FocusTraversalPolicy oldPolicy;

		public CustomFocusTraversalPolicy(FocusTraversalPolicy oldPolicy)
		{
			this.oldPolicy = oldPolicy;
		}

		@Override
		public Component getComponentAfter(Container cont, Component comp)
		{
			if (comp.equals(d_by))
				return d_bz;

			if (comp.equals(d_bz))
				return d_centerButton;

			if (comp.equals(d_centerButton))
				return d_okButton;

			return oldPolicy.getComponentAfter(cont, comp);
		}

		@Override
		public Component getComponentBefore(Container cont, Component comp)
		{
			if (comp.equals(d_okButton))
				return d_centerButton;

			if (comp.equals(d_centerButton))
				return d_bz;

			if (comp.equals(d_bz))
				return d_by;

			return oldPolicy.getComponentBefore(cont, comp);
		}

		@Override
		public Component getFirstComponent(Container cont)
		{
			return oldPolicy.getFirstComponent(cont);
		}
	}

}
