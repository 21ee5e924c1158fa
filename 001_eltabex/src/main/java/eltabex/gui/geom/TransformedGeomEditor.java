/*
 * An editor panel for sources whose geometry is a TransformedGeom. It has fields for location,
 * rotation axis and angle, and per-axis scale, and below them the editor for the wrapped geometry.
 * Each source is wrapped in a DummyGeom that splits its geometry into a base geometry and a single
 * matrix. load reads the matrix shared by all dummies through xformProp and breaks it into field
 * values. save rebuilds the matrix from the fields, lets the base editor update the dummies' base
 * geometry, and then applies the matrix, which writes the result back to every source. Face
 * queries go to the base editor when there is one.
 */
package eltabex.gui.geom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IDomainObject;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.PropertyUtil;
import melvotra.util.theUtil;

public class TransformedGeomEditor extends guiPanel implements
		IGeomEditor<TransformedGeom> {
	private final IGeomEditor d_baseEditor;
	private final Point3DPanel d_rotAxisPnl;
	private final guiUnitDoubleField d_rotAngleFld;
	private final Point3DPanel d_offsetPnl;
	private final Point3DPanel d_scalePnl;

	/**
	 * get yields the dummy's current matrix; set re-applies a matrix to the dummy's base geometry
	 * and stores the result in the wrapped source, falling back to the dummy's own matrix when
	 * given null.
	 */
	private final PropertyUtil.IProp<DummyGeom, Matrix4d> xformProp = new PropertyUtil.AProp<DummyGeom, Matrix4d>(
			DummyGeom.class) {
		@Override
		public Object get(DummyGeom dummy) {
			return dummy.getTransform();
		}

		@Override
		public void set(DummyGeom dummy, Matrix4d xform) {
			dummy.applyTransform(xform);
		}
	};

	public TransformedGeomEditor(Collection<? extends IGeomSrc> geoms) {
		super(new GridBagLayout());

		// The base editor works on the dummies, so it sees the untransformed base geometry; when
		// it is null, no properties section is added and the face methods return empty results.
		d_baseEditor = GeomGuiUtil.newEditor(constructDummies(geoms));
		d_offsetPnl = new Point3DPanel(Intl.__("Location") + ":", true);
		d_rotAxisPnl = new Point3DPanel(Intl.__("Rotation Axis") + ":", true,
				28);

		guiLabel angleLabel = new guiLabel(Intl.__("Rotation Angle") + ":");
		d_rotAngleFld = GeomGuiUtil.newField(0d, 29);

		d_scalePnl = new Point3DPanel(Intl.__("Scale") + ":", true,
				28);

		int y = 0;

		d_offsetPnl.addToPanel(this, 0, y);
		d_rotAxisPnl.addToPanel(this, 0, ++y);
		++y;
		GridBagUtil.add(this, angleLabel, 0, y, 1, 1, 0, 0, 6, 0,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(this, d_rotAngleFld, 2, y, 1, 1, 0, 0, 6, 0,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		d_scalePnl.addToPanel(this, 0, ++y);

		if (d_baseEditor != null) {
			TitleSeparator propsSeparator = new TitleSeparator(String.format(
					Intl.__("%s Properties"), d_baseEditor.getGeomName()));
			++y;
			GridBagUtil.add(this, propsSeparator, 0, y,
					10, 1, 12, 0, 6, 0,
					GridBagConstraints.HORIZONTAL, 1, 0,
					GridBagConstraints.WEST);
			GridBagUtil.add(this, d_baseEditor.getPanel(), 0, ++y,
					10,
					10, 0, 0, 0, 0,
					GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
		}

		GridBagUtil.addGlue(this);
	}

	/**
	 * One dummy per source, in iteration order; every source's geometry must be a TransformedGeom,
	 * otherwise the cast in DummyGeom throws ClassCastException.
	 */
	private static Collection<DummyGeom> constructDummies(
			Collection<? extends IGeomSrc> geoms) {
		List<DummyGeom> dummies = new ArrayList<DummyGeom>();

		for (IGeomSrc geom : geoms)
			dummies.add(new DummyGeom(geom));

		return dummies;
	}

	@Override
	public String[] getFaceNames() {
		return d_baseEditor != null ? d_baseEditor.getFaceNames()
				: new String[] {};
	}

	@Override
	public int getNumFaces() {
		return d_baseEditor != null ? d_baseEditor.getNumFaces() : 0;
	}

	@Override
	public int[] getFaceOrder(IGeom geom) {
		return d_baseEditor != null ? d_baseEditor.getFaceOrder(geom) : null;
	}

	@Override
	public String getGeomName() {
		return Intl.__("Transformation");
	}

	@Override
	public guiPanel getPanel() {
		return this;
	}

	@Override
	public boolean validateData(Collection<? extends IGeomSrc> geoms,
			boolean show, boolean ok_op) {
		// A null axis (blank field) passes this check, and save() then returns null.
		UnitPoint3D rot = d_rotAxisPnl.save();
		if (rot != null && rot.x() == 0d && rot.y() == 0d && rot.z() == 0d) {
			if (show)
				JOptionPane.showMessageDialog(getParent(),
						Intl.__("The rotation axis must have non-zero length."),
						Intl.__("Invalid Rotation Axis"),
						JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A zero on any axis would zero a whole matrix column and make the transform
		// non-invertible.
		UnitPoint3D scale = d_scalePnl.save();
		if (scale != null
				&& (scale.x() == 0d || scale.y() == 0d || scale.z() == 0d)) {
			if (show)
				JOptionPane.showMessageDialog(getParent(),
						Intl.__("The scale must be non-zero in every dimension."),
						Intl.__("Invalid Scale"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * A null matrix clears every field.
	 */
	private void load(Matrix4d xform) {
		if (xform == null) {
			d_rotAngleFld.setValue(null);
			d_rotAxisPnl.load(null);
			d_offsetPnl.load(null);
			d_scalePnl.load(null);

			return;
		}

		// When no rotation can be extracted, the rotation and scale fields are cleared but the
		// location is still filled in.
		AxisAngle4d rot = GeomUtil.getRotation(xform);

		if (rot != null) {
			d_rotAngleFld.setValue(new UnitDouble(rot.angle, SI.RADIAN));

			Vector3d v = new Vector3d(rot.x, rot.y, rot.z);
			v.normalize(); // just in case..

			d_rotAxisPnl.load(new UnitPoint3D(v.x, v.y, v.z, Unit.ONE));
		} else {
			d_rotAngleFld.setValue(null);
			d_rotAxisPnl.load(null);
		}

		// The translation column is shown in Geometry.LU.
		d_offsetPnl.load(new UnitPoint3D(xform.m03, xform.m13, xform.m23,
				Geometry.LU));

		/*
		 * Scale.
		 */
		UnitPoint3D scale = null;

		// Since save builds xform as R·S, column j of xform is column j of R times scale j, so
		// dividing element by element by a pure R recovers the scales. Example: 90° about z with
		// scale (2,3,1) gives xform column 0 = (0,2,0) against R column 0 = (0,1,0); the ratios
		// are (0,2,0), and getScale returns 2.
		if (rot != null) {
			Matrix4d unRot = new Matrix4d();
			unRot.setIdentity();
			unRot.setRotation(rot);

			// Where R is zero the ratio is taken as 0 rather than dividing by zero; getScale
			// ignores zero entries.
			double m00 = unRot.m00 == 0d ? 0d : xform.m00 / unRot.m00;
			double m10 = unRot.m10 == 0d ? 0d : xform.m10 / unRot.m10;
			double m20 = unRot.m20 == 0d ? 0d : xform.m20 / unRot.m20;

			double m01 = unRot.m01 == 0d ? 0d : xform.m01 / unRot.m01;
			double m11 = unRot.m11 == 0d ? 0d : xform.m11 / unRot.m11;
			double m21 = unRot.m21 == 0d ? 0d : xform.m21 / unRot.m21;

			double m02 = unRot.m02 == 0d ? 0d : xform.m02 / unRot.m02;
			double m12 = unRot.m12 == 0d ? 0d : xform.m12 / unRot.m12;
			double m22 = unRot.m22 == 0d ? 0d : xform.m22 / unRot.m22;

			double sx = getScale(m00, m10, m20);
			double sy = getScale(m01, m11, m21);
			double sz = getScale(m02, m12, m22);

			// NaN means some column's ratios disagree, so the matrix is not a plain rotation times
			// per-axis scale, and the scale field is cleared.
			if (!Double.isNaN(sx) && !Double.isNaN(sy) && !Double.isNaN(sz))
				scale = new UnitPoint3D(sx, sy, sz, Unit.ONE);
		}

		d_scalePnl.load(scale);
	}

	/**
	 * Returns the common value of the nonzero entries when they agree within 1e-5, 0 when all are
	 * zero, and NaN otherwise; for example, (2, 2.000001, 0) gives 2, while (2, 3, 0) gives NaN.
	 */
	private static double getScale(double v0, double v1, double v2) {
		if (v0 == 0d && v1 == 0d && v2 == 0d) // [0 0 0]
			return 0d;
		else if (v0 == 0d && v1 == 0d) // [0 0 v2]
			return v2;
		else if (v0 == 0d && v2 == 0d) // [0 v1 0]
			return v1;
		else if (v1 == 0d && v2 == 0d) // [v0 0 0]
			return v0;
		else if (v0 == 0d) // [0 v1 v2]
			return theUtil.eq(v1, v2, 1e-5) ? v1 : Double.NaN;
		else if (v1 == 0d) // [v0 0 v2]
			return theUtil.eq(v0, v2, 1e-5) ? v0 : Double.NaN;
		else if (v2 == 0d) // [v0 v1 0]
			return theUtil.eq(v0, v1, 1e-5) ? v0 : Double.NaN;

		// [v0 v0 v0]:
		if (theUtil.eq(v0, v1, 1e-5) && theUtil.eq(v0, v2, 1e-5))
			return v0;

		return Double.NaN;
	}

	/**
	 * Builds the rotation, then multiplies column j by scale j, which equals R·diag(sx,sy,sz), and
	 * puts the location in the translation column. Returns null if any field is blank. Example:
	 * axis (0,0,1), angle 0, location (1,2,3), scale (2,2,2) gives diag(2,2,2) with translation
	 * (1,2,3).
	 */
	private Matrix4d save() {
		UnitPoint3D rotAxis = d_rotAxisPnl.save();
		UnitDouble rotAngle = d_rotAngleFld.getValue();
		UnitPoint3D loc = d_offsetPnl.save();
		UnitPoint3D scale = d_scalePnl.save();

		if (rotAxis == null || rotAngle == null || loc == null || scale == null)
			return null;

		Matrix4d xform = new Matrix4d();
		xform.setIdentity();

		xform.setRotation(new AxisAngle4d(rotAxis.x(), rotAxis.y(), rotAxis.z(),
				rotAngle.getValue(SI.RADIAN)));
		xform.m03 = loc.x(Geometry.LU);
		xform.m13 = loc.y(Geometry.LU);
		xform.m23 = loc.z(Geometry.LU);

		xform.m00 *= scale.x();
		xform.m10 *= scale.x();
		xform.m20 *= scale.x();
		xform.m01 *= scale.y();
		xform.m11 *= scale.y();
		xform.m21 *= scale.y();
		xform.m02 *= scale.z();
		xform.m12 *= scale.z();
		xform.m22 *= scale.z();

		return xform;
	}

	@Override
	public void load(Collection<? extends IGeomSrc> geoms) {
		// New dummies are built from the sources' current geometry on every call.
		Collection<DummyGeom> dummies = constructDummies(geoms);

		// Any result that is not a Matrix4d, including null, clears the transform fields.
		Object obj = PropertyUtil.getProperty(xformProp, dummies);
		if (!(obj instanceof Matrix4d))
			obj = null;

		load((Matrix4d) obj);

		if (d_baseEditor != null)
			d_baseEditor.load(dummies);
	}

	@Override
	public void save(Collection<? extends IGeomSrc> geoms) {
		Collection<DummyGeom> dummies = constructDummies(geoms);

		// The base editor saves before the matrix is applied, so any base geometry it stores on
		// the dummies is what gets transformed and written back; a null matrix makes each dummy
		// re-apply its original one.
		Matrix4d xform = save();

		if (d_baseEditor != null)
			d_baseEditor.save(dummies);

		PropertyUtil.setProperty(xformProp, xform, dummies);
	}

	/**
	 * setGeom only replaces the local base geometry, and the wrapped source changes only through
	 * applyTransform. The remaining IGeomSrc methods return fixed false or null values or do
	 * nothing.
	 */
	private static class DummyGeom implements IGeomSrc {
		private IGeomSrc d_src;
		private Matrix4d d_xform;
		private IGeom d_geom;

		public DummyGeom(IGeomSrc src) {
			TransformedGeom xg = (TransformedGeom) src.getGeom();
			// collapse yields one TransformedGeom whose base geometry and matrix are kept apart
			// here, so they can be edited separately and recombined in applyTransform.
			xg = TransformedGeom.collapse(xg);

			d_geom = xg.geom;
			d_xform = xg.xform;
			d_src = src;
		}

		public Matrix4d getTransform() {
			return d_xform;
		}

		public void applyTransform(Matrix4d xform) {
			if (xform == null)
				xform = d_xform;

			d_src.setGeom(d_geom.transform(xform, IGeom.XformOp.RETAINED));
		}

		@Override
		public IGeom getGeom() {
			return d_geom;
		}

		@Override
		public void setGeom(IGeom geom) {
			d_geom = geom;
		}

		public DisplayGeom getDisplayGeom(IDisplayProps props) {
			return null;
		}

		public Object clone() {
			return null;
		}

		public boolean isVisible() {
			return false;
		}

		public void setVisible(boolean v) {
		}

		public boolean changedEvt(Object... args) {
			return false;
		}

		public boolean changedEvt(IDomainObject<PyroMod> obj, Object... args) {
			return false;
		}

		public boolean changedEvt(Collection<?> objs, Object... args) {
			return false;
		}

		public boolean invokesMixFrac() {
			return false;
		}

		public boolean isEnabled() {
			return false;
		}

		public boolean isMixFracOnly() {
			return false;
		}

		public void setEnabled(boolean arg1) {
		}

		public PyroMod getDomain() {
			return null;
		}

		public void setDomain(PyroMod arg1) {
		}
	}
}
