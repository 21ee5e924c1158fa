/*
 * Base class for renderers that turn domain objects into FDS 5 input records. The collection form
 * of render passes each object to the per-object render, ORs the results and then calls
 * doneRendering once. fillSingletonRecords walks a collection the same way. The per-object
 * defaults do nothing, so subclasses override only the steps they need. The static helpers write
 * fields several record types share: evacuation flags, colours, XB boxes, locations, time-varying
 * values with their ramps, velocity signs and pass-through custom properties.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.EvacProps;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.measure.Measurements;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Colors;
import eltabex.legacy_2006_2.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public abstract class AFDS5Renderer implements IFDS5Renderer {
	// -------------------------------------------------------------------------------------------
	// IFDS5Renderer

	@Override
	public boolean shouldRenderDependendedOn(IPyroObject i_pyroObj, DepSnapshot i_depSnapshot) {
		// By default every dependency is rendered; subclasses override this to leave some out.
		return true;
	}

	/**
	 * Hook run once after a whole collection has been rendered; the default does nothing.
	 */
	protected void doneRendering(IFDSRecordRenderer i_renderer) {
		return;
	}

	// -------------------------------------------------------------------------------------------

	public void fillSingletonRecords(SingletonRecords i_singletons, IPyroObject... i_objs) {
		fillSingletonRecords(i_singletons, Arrays.asList(i_objs));
	}

	@Override
	public void fillSingletonRecords(SingletonRecords i_singletons, Collection<? extends IPyroObject> i_objs) {
		// Each object goes to the per-object overload, which is a no-op unless a subclass
		// overrides it.
		for (IPyroObject pyroObj : i_objs) {
			fillSingletonRecords(i_singletons, pyroObj);
		}
	}

	protected void fillSingletonRecords(SingletonRecords i_singletons, IPyroObject i_obj) {
		return;
	}

	// -------------------------------------------------------------------------------------------

	public void render(IFDSRecordRenderer i_renderer, IPyroObject... i_objs) {
		render(i_renderer, Arrays.asList(i_objs));
	}

	@Override
	public boolean render(IFDSRecordRenderer i_renderer, Collection<? extends IPyroObject> i_objs) {
		boolean anyRendered = false;
		for (IPyroObject pyroObj : i_objs) {
			// The |= operator does not short-circuit, so every object is rendered even after one
			// has returned true.
			anyRendered |= render(i_renderer, pyroObj);
		}
		// Runs after the loop even when the collection is empty or nothing was rendered.
		doneRendering(i_renderer);
		return anyRendered;
	}

	/**
	 * Renders a single object; returns whether anything was rendered.
	 */
	protected boolean render(IFDSRecordRenderer i_renderer, IPyroObject i_obj) {
		return false;
	}

	// -------------------------------------------------------------------------------------------
	// shared static record-wrangling code

	protected static void renderEvac(
			FDSRenderRecord i_record,
			String i_evac,
			String i_evacMesh,
			EvacProps i_props) {
		// Value 1 writes false and 2 writes true; any other value leaves the evacuation field
		// unset.
		switch (i_props.evacuation) {
			case 1:
				i_record.setValue(i_evac, false);
				break;
			case 2:
				i_record.setValue(i_evac, true);
				break;
		}
		if (i_props.mesh != null) {
			i_record.setValue(i_evacMesh, i_props.mesh.getName());
		}
	}

	protected static void renderColor(
			FDSRenderRecord i_record,
			boolean i_visible,
			Color i_color,
			String i_rgb,
			String i_colorName,
			String i_alpha) {
		// An invisible object gets only the INVISIBLE colour name, and its RGB and alpha are never
		// written.
		if (!i_visible) {
			i_record.setValue(i_colorName, "INVISIBLE");
		} else if (i_color != null) {
			// A named FDS colour is preferred; RGB is written only when there is no name field or
			// FDS5Colors has no name for this colour.
			boolean colorNameSet = false;

			if (i_colorName != null) {
				String fdsColor = FDS5Colors.getName(i_color);
				if (fdsColor != null) {
					i_record.setValue(i_colorName, fdsColor, false);
					colorNameSet = true;
				}
			}

			if (!colorNameSet && i_rgb != null)
				i_record.setValue(i_rgb, new FDSArray((double) i_color.getRed(), (double) i_color.getGreen(),
						(double) i_color.getBlue()), false);

			// Alpha is written whether a name or RGB was used; for example, a Java alpha of 128
			// becomes 128 / 255 ≈ 0.502.
			if (i_alpha != null)
				// fds uses alpha values in range (0,1)
				i_record.setValue(i_alpha, i_color.getAlpha() / 255.0, false);
		}
	}

	protected static void renderAABox(FDSRenderRecord i_record, String i_xb, AABox i_box) {
		renderXB(i_record, i_xb, i_box.getMin(), i_box.getMax());
	}

	protected static void renderAABox(FDSRenderRecord i_record, String i_xb, UnitAABox i_box) {
		renderXB(i_record, i_xb, i_box.getMin(), i_box.getMax());
	}

	/**
	 * XB interleaves the two corners by axis, so min (0,1,2) and max (3,4,5) are written as
	 * 0,3,1,4,2,5.
	 */
	protected static void renderXB(FDSRenderRecord i_record, String i_xb, Point3d i_min, Point3d i_max) {
		i_record.setValue(
			i_xb,
			new FDSArray(
				lv(i_min.x),
				lv(i_max.x),
				lv(i_min.y),
				lv(i_max.y),
				lv(i_min.z),
				lv(i_max.z)));
	}

	/**
	 * Tags raw doubles with the geometry length unit so that this overload writes the same
	 * unit-bearing values as the UnitPoint3D overload.
	 */
	private static UnitDouble lv(double i_val) {
		return new UnitDouble(i_val, Geometry.GEOM_LENGTH_UNIT);
	}

	protected static void renderXB(FDSRenderRecord i_record, String i_xb, UnitPoint3D i_min, UnitPoint3D i_max) {
		i_record.setValue(i_xb, new FDSArray(
			i_min.xu(),
			i_max.xu(),
			i_min.yu(),
			i_max.yu(),
			i_min.zu(),
			i_max.zu()));
	}

	protected static void renderTextureOrigin(
			FDSRenderRecord i_record,
			String i_texOrigin,
			FDSObject i_obj,
			TexOrigin i_tex) {
		// The origin is resolved to world coordinates for this object before being compared with
		// the default.
		UnitPoint3D origin = i_tex.getWorld(i_obj);
		// don't needlessly write out default
		if (!origin.equals(TexOrigin.DEF_LOC))
			renderLoc(i_record, i_texOrigin, origin);
	}

	protected static void renderLoc(FDSRenderRecord i_record, String i_loc, UnitPoint3D i_pt) {
		// Locations written through this overload are always marked transient.
		renderLoc(i_record, i_loc, i_pt, true);
	}

	protected static void renderLoc(
			FDSRenderRecord i_record,
			String i_loc,
			UnitPoint3D i_pt,
			boolean i_transient) {
		i_record.setValue(i_loc, new FDSArray(i_pt.xu(), i_pt.yu(), i_pt.zu()), i_transient);
	}

	protected static void renderTVal(
			FDSRenderRecord i_record,
			FDSNameMap i_nameMap,
			Map<String, Ramp> i_rampMap,
			String i_ownerRampKey,
			TimeBasedValue i_tVal,
			String i_val,
			String i_ramp,
			String i_vel,
			boolean i_transient) {
		// The constant value is always written; the time function only adds a velocity or ramp
		// field next to it.
		i_record.setValue(i_val, i_tVal.val, i_transient);
		renderTimeFunc(i_record, i_nameMap, i_rampMap, i_ownerRampKey, i_tVal.func, i_ramp, i_vel);
	}

	protected static void renderTimeFunc(
			FDSRenderRecord i_record,
			FDSNameMap i_nameMap,
			Map<String, Ramp> i_rampMap,
			String i_ownerRampKey,
			TimeFunction i_func,
			String i_ramp,
			String i_vel) {
		// TanH writes only the velocity field, and only when one was named. TSquared writes the
		// negated value into the velocity field.
		if (i_func instanceof TimeFunction.TanH) {
			// no more tanh ramps
			if (i_vel != null)
				i_record.setValue(i_vel, i_func.val, false);
		} else if (i_func instanceof TimeFunction.TSquared) {
			// fds just multiplies velocity by (t)^2 when there's no ramp specified
			i_record.setValue(i_vel, ((TimeFunction.TSquared) i_func).val.negate(), false);
		} else {
			// Any other function must be Custom. Its Ramp is added to i_rampMap under a generated
			// ID, and the record refers to it by that name.
			assert i_ramp != null;
			assert i_func instanceof TimeFunction.Custom;

			Ramp ramp = (Ramp) i_func.val;
			String rampName = RampRenderer.createID(i_nameMap, i_ownerRampKey, i_ramp);

			i_rampMap.put(rampName, ramp);
			i_record.setValue(i_ramp, rampName, false);
		}
	}

	protected static void renderAARectangle(FDSRenderRecord i_record, String i_xb, AARectangle i_rect) {
		// A rectangle is written as its axis-aligned bounding box.
		renderAABox(i_record, i_xb, i_rect.getBoundingBox(new AABox()));
	}

	protected static Integer renderVelocitySign(Measurements.VelocitySign i_sign) {
		// A null result means no field is written. ALWAYS_POSITIVE and any unlisted sign give
		// null, and MATCH_U, MATCH_V and MATCH_W give 1, 2 and 3.
		switch (i_sign) {
			case ALWAYS_POSITIVE:
				// this is default, don't bother
				return null;
			case MATCH_U:
				return 1;
			case MATCH_V:
				return 2;
			case MATCH_W:
				return 3;
			default:
				return null;
		}
	}

	protected static void renderCustomFDSProps(FDSRenderRecord i_record, CustomFDSProps i_props) {
		// Each custom key and value is passed through as an unknown property with a one-element
		// value list.
		for (Map.Entry<String, String> c : i_props.getProps().entrySet())
			i_record.addUnknownProp(c.getKey(), Arrays.asList(c.getValue()));
	}
}
