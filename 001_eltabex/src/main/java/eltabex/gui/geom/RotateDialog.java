/*
 * Collects a rotation for the given geometry sources: an axis (X, Y or Z), an angle and a base
 * point, plus TransformDialog's mode and copy count. taskTransform turns these into a RotateTask.
 * The constructor reads the length and angle units from the application's unit system and lays out
 * the mode, rotation and base-point panels. It then calls updateSelection before super.init().
 * updateSelection reads per-axis rotation limits from the selection's IDOG, and updateControls,
 * rerun on every axis click, shows either the free angle field or the 90-degree preset combo box.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.RotateTask;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.GeomUtil;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IDOG;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class RotateDialog extends TransformDialog
{
	/**
	 * Base-point coordinates are entered in d_lengthUnit, and each one is disabled while its axis
	 * is the rotation axis.
	 */
	private final guiDoubleField d_bx;
	private final guiDoubleField d_by;
	private final guiDoubleField d_bz;

	private final guiRadioButton d_ax;
	private final guiRadioButton d_ay;
	private final guiRadioButton d_az;

	/**
	 * These are kept as fields so CustomFocusTraversalPolicy can chain d_bz to the center button
	 * and then to OK.
	 */
	private final JButton d_centerButton;
	private JButton d_okButton;

	/**
	 * Preset angles in degrees are shown instead of d_angle when the chosen axis allows only
	 * 90-degree steps. getRotateAngle reads whichever of the two controls is visible.
	 */
	private final guiComboBox<UnitDouble> d_angleCB;
	private final guiDoubleField d_angle;

	private final Unit d_lengthUnit;
	private final Unit d_angleUnit;

	/**
	 * Per-axis allowed rotation (0, 1 or 2) is filled by updateSelection and read by
	 * updateControls.
	 */
	private int d_allowedRotX;
	private int d_allowedRotY;
	private int d_allowedRotZ;

	public RotateDialog(PyroMod mod, Collection<? extends IGeomSrc> objs)
	{
		super(Intl.__("Rotate Objects"), mod, objs, true, true);

		UnitSystem sys = ((EltaBex)Application.getApp()).getUnitSystem();
		d_lengthUnit = sys.getLengthUnit();
		d_angleUnit = sys.getAngleUnit();

		// One listener serves all three axis buttons, so any axis change re-evaluates which base
		// field is disabled and which angle control is shown.
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateControls();
			}
		};

		d_bx = new guiDoubleField(0.0);
		d_by = new guiDoubleField(0.0);
		d_bz = new guiDoubleField(0.0);
		d_centerButton = getCenterForBaseButton();
		d_okButton = super.getButton(1);
		d_angle = new guiDoubleField(0.0);
		d_bx.setColumns(8);
		d_by.setColumns(8);
		d_bz.setColumns(8);
		d_angle.setColumns(8);

		d_ax = new guiRadioButton("X");
		d_ay = new guiRadioButton("Y");
		d_az = new guiRadioButton("Z", true);

		d_ax.addActionListener(listener);
		d_ay.addActionListener(listener);
		d_az.addActionListener(listener);

		ButtonGroup bg = new ButtonGroup();
		bg.add(d_ax);
		bg.add(d_ay);
		bg.add(d_az);
		
		// The presets are fixed in degrees whatever d_angleUnit is, so the unit in the angle label
		// applies only to the text field.
		Unit unit = NonSI.DEGREE_ANGLE;
		UnitDouble[] udArray = new UnitDouble[]
		{
			new UnitDouble(-270.0, unit),
			new UnitDouble(-180.0, unit),
			new UnitDouble(-90.0, unit),
			new UnitDouble(0.0, unit),
			new UnitDouble(90.0, unit),
			new UnitDouble(180.0, unit),
			new UnitDouble(270.0, unit)
		};

		// The combo box starts hidden so the text field shows first; updateSelection below may
		// swap the two.
		d_angleCB = new guiComboBox<UnitDouble>(udArray);
		d_angleCB.setVisible(false);
		// Matching preferred sizes keeps the shared grid cell from resizing when the two controls
		// swap visibility.
		d_angle.setPreferredSize(d_angleCB.getPreferredSize());

		guiLabel xLabel = new guiLabel("X:");
		guiLabel yLabel = new guiLabel("Y:");
		guiLabel zLabel = new guiLabel("Z:");

		TitleSeparator baseSep = new TitleSeparator(Intl.__("Base Point") + " (" + d_lengthUnit + "):");
		TitleSeparator rotateSep = new TitleSeparator(Intl.__("Rotation") + ":");
		guiLabel axisLabel = new guiLabel(Intl.__("Axis") + ": ");
		guiLabel angleLabel = new guiLabel(Intl.__("Angle") + " (" + d_angleUnit + "):");

		guiPanel basePanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(basePanel, baseSep, 0, 0, 6, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);

		GridBagUtil.add(basePanel, xLabel, 0, 1, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_bx, 1, 1, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		GridBagUtil.add(basePanel, yLabel, 0, 2, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_by, 1, 2, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		GridBagUtil.add(basePanel, d_centerButton, 2, 2, 1, 1,
				0, 6,
				6,
				6,
				0, 0.0, 0.0,
				17);
		
		GridBagUtil.add(basePanel, zLabel, 0, 3, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(basePanel, d_bz, 1, 3, 1, 1,
				0, 0,
				6,
				6,
				0, 0.0, 0.0,
				17);

		guiPanel axisPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(axisPanel, axisLabel, 0, 0, 1, 1,
				0, 0,
				0,
				6,
				2, 1.0, 0.0,
				17);

		GridBagUtil.add(axisPanel, d_ax, 1, 0, 1, 1,
				0, 0,
				0,
				12,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(axisPanel, d_ay, 2, 0, 1, 1,
				0, 0,
				0,
				12,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(axisPanel, d_az, 3, 0, 1, 1,
				0, 0,
				0,
				12,
				0, 0.0, 0.0,
				17);

		guiPanel anglePanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(anglePanel, angleLabel, 0, 0, 1, 1,
				0, 0,
				0,
				6,
				2, 1.0, 0.0,
				17);
		// the text field and the combo box share a cell; only one is visible at a time
		GridBagUtil.add(anglePanel, d_angle, 1, 0, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(anglePanel, d_angleCB, 1, 0, 1, 1,
				0, 0,
				0,
				6,
				0, 0.0, 0.0,
				17);

		guiPanel rotatePanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(rotatePanel, rotateSep, 0, 0, 6, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);
		GridBagUtil.add(rotatePanel, axisPanel, 0, 1, 1, 1,
				0, 12,
				6,
				6,
				0, 0.0, 0.0,
				17);
		GridBagUtil.add(rotatePanel, anglePanel, 0, 2, 1, 1,
				0, 12,
				0,
				6,
				0, 0.0, 0.0,
				17);

		guiPanel pane = super.getDialogPane();
		pane.setLayout(new GridBagLayout());
		GridBagUtil.add(pane, getModePanel(), 0, 0, 1, 1,
				0, 0,
				6,
				0,
				2, 1.0, 0.0,
				17);
		GridBagUtil.add(pane, rotatePanel, 0, 1, 1, 1,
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

		// The current policy is wrapped, not replaced: the custom policy overrides a few hops and
		// delegates the rest.
		setFocusTraversalPolicy(new CustomFocusTraversalPolicy(
			getFocusTraversalPolicy()));

		// This must run after every control exists, since it enables the axis buttons and may swap
		// the angle controls.
		updateSelection(objs);

		super.init();
	}

	@Override
	protected String getTaskDesc()
	{
		// Mode 1 gets the copy wording; every other mode gets the plain rotate text.
		return getMode() == 1
			? Intl.__("Copy/Rotate Objects")
			: Intl.__("Rotate Objects");
	}

	private UnitPoint3D getBasePoint()
	{
		return new UnitPoint3D(
			d_bx.getValue().doubleValue(),
			d_by.getValue().doubleValue(),
			d_bz.getValue().doubleValue(),
			d_lengthUnit);
	}

	/**
	 * With the combo box visible and 180 selected, the result is 180 degrees whatever the unit
	 * system's angle unit. With the field visible, a typed 1.5 is taken in d_angleUnit.
	 */
	private UnitDouble getRotateAngle()
	{
		if (d_angle.isVisible())
		{
			return new UnitDouble(d_angle.getValue().doubleValue(),
				d_angleUnit);
		}

		return (UnitDouble)d_angleCB.getSelectedItem();
	}

	/**
	 * Falls back to +Z when neither X nor Y is selected, which matches the initial Z selection.
	 */
	private Vector3d getRotateAxis()
	{
		if (d_ax.isSelected())
			return GeomConstants.VEC3D_XPOS;

		if (d_ay.isSelected())
			return GeomConstants.VEC3D_YPOS;

		return GeomConstants.VEC3D_ZPOS;
	}

	/**
	 * All buttons are re-enabled first so an axis disabled for an earlier selection comes back
	 * when the new selection allows it.
	 */
	private void updateSelection(Collection<? extends IGeomSrc> sels)
	{
		IDOG dog = GeomUtil.getDOG(sels);
		d_allowedRotX = dog.getAllowedRotation(0);
		d_allowedRotY = dog.getAllowedRotation(1);
		d_allowedRotZ = dog.getAllowedRotation(2);

		d_ax.setEnabled(true);
		d_ay.setEnabled(true);
		d_az.setEnabled(true);

		// an allowed rotation of 0 means no rotation about that axis
		if (d_allowedRotX == 0)
			d_ax.setEnabled(false);
		if (d_allowedRotY == 0)
			d_ay.setEnabled(false);
		if (d_allowedRotZ == 0)
			d_az.setEnabled(false);

		updateControls();
	}

	/**
	 * Only the call for the selected axis disables its base field and picks the angle control. The
	 * other two calls just re-enable their fields.
	 */
	private void updateControls()
	{
		updateControls(d_ax, d_bx, d_allowedRotX);
		updateControls(d_ay, d_by, d_allowedRotY);
		updateControls(d_az, d_bz, d_allowedRotZ);
	}

	private void updateControls(guiRadioButton rb, guiDoubleField basePoint, int allowedRot)
	{
		// Moving the base point along the rotation axis does not change the rotation, so only that
		// coordinate is disabled. For example, with Z selected, d_bz is disabled while d_bx and
		// d_by stay editable.
		if (!rb.isSelected())
		{
			basePoint.setEnabled(true);
			return;
		}

		basePoint.setEnabled(false);

		// 1: only multiples of 90 degrees, 2: any angle
		if (allowedRot == 1)
		{
			// The visibility check makes the swap happen only when the control actually changes,
			// so a chosen preset or typed value isn't reset on every click.
			if (!d_angleCB.isVisible())
			{
				UnitDouble ud = theUtil.roundAngle(getRotateAngle(),
					new UnitDouble(90.0, NonSI.DEGREE_ANGLE), NonSI.DEGREE_ANGLE);

				d_angleCB.setSelectedItem(ud);

				d_angle.setVisible(false);
				d_angleCB.setVisible(true);
			}
		}
		else
		{
			assert allowedRot == 2;

			if (!d_angle.isVisible())
			{
				// Carries the chosen preset into the text field in the unit system's angle unit.
				d_angle.setValue(((UnitDouble)d_angleCB.getSelectedItem()).getValue(
					d_angleUnit));

				d_angleCB.setVisible(false);
				d_angle.setVisible(true);
			}
		}
	}

	@Override
	protected void setBase(UnitPoint3D base)
	{
		// Converts the incoming point into d_lengthUnit so the fields hold numbers in the same
		// unit getBasePoint reads them back in.
		d_bx.setValue(base.x(d_lengthUnit));
		d_by.setValue(base.y(d_lengthUnit));
		d_bz.setValue(base.z(d_lengthUnit));
	}

	@Override
	protected Task taskTransform(Collection<? extends IGeomSrc> objs)
	{
		return new RotateTask(getMediator(), objs, getMode(), getNumCopies(),
			getBasePoint(), getRotateAxis(), getRotateAngle());
	}

	/**
	 * In the base panel's grid and add order, the center button sits in the Y row between d_by and
	 * d_bz. This policy moves it after d_bz and then to OK. getLastComponent and
	 * getDefaultComponent come from ContainerOrderFocusTraversalPolicy, not from the wrapped
	 * policy.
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
			// The reverse chain mirrors getComponentAfter: OK, center button, d_bz, d_by.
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
