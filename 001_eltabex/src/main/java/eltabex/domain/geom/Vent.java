/*
 * Vent holds an axis-aligned rectangle plus an optional normal, optional fire spread source,
 * optional open boundary properties, a surface and a texture origin, and every setter here raises
 * changedEvt. Geometry makes a round trip through VentGeom: getGeom builds a fresh VentGeom from
 * the current fields, VentGeom.transform returns a new moved VentGeom, and setGeom copies it back
 * into the fields. getDisplayGeom draws the rectangle, plus a normal line when a normal is set.
 * takeDepSnapshot and taskReplaceDep keep the references to the Surface and the species ExSpec
 * keys consistent when those objects are swapped.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.domain.ExSpec;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.geom.TexCoordGenerator;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.APrimitive;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.LineSeg;
import melvotra.scene3d.Rectifier;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.AUndoableTask;
import melvotra.util.AcceptAllFilter;
import melvotra.util.HashPool;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

/**
 * A 2D vent lying on an axis-aligned plane, with a surface, an optional
 * normal, optional fire spread and optional open boundary properties.
 */
public class Vent extends AFDSObject {
    static final long serialVersionUID = 1L;

    public Vent(final String name, final Surface surf) {
        // Default shape: a unit square from (0,0) to (1,1) on plane code 2 at plane value 0.
        this(name,surf,new AARectangle(
                (byte) 2,0,0,0,1,1));
    }

    public Vent(final String name,
                final Surface surf,
                final AARectangle aarect) {
        super(name);
        d_quad = aarect;
        d_surf = surf;
        // When the rectangle passed in is a VentGeom, its normal is adopted, but its fire spread
        // is not, because the next step sets the fire spread to null.
        d_normal = (aarect instanceof VentGeom) ?
                            ((VentGeom)aarect).normal : null;
        d_fireSpread = null;
        d_texOrigin = TexOrigin.defaultWorld();
        setOptions(DEF_OPTIONS,true);
    }

    /**
     * The raw cast lets one accept-all filter serve as a Surface filter, so every surface passes.
     */
    public static IObjectFilter<Surface> getSurfaceFilter() {
        return (IObjectFilter) new AcceptAllFilter();
    }

    private static int filterOptions(int b) {
        //mask off any bits that are not valid options.
        return b & ALL_OPTIONS;
    }

    /**
     * Sets a boolean option.
     */
    public void setOptions(final int options, final boolean en) {
        setFlags(filterOptions(options),en);
    }

    public boolean getOptions(final int options) {
        return testFlags(filterOptions(options));
    }

    /**
     * The inherited flag set is masked the same way, so only option bits are reported.
     */
    public int getSetOptions() { return filterOptions(super.getSetFlags()); }

    /**
     * Sets the vent&lsquo;s normal.
     */
    public void setNormal(final Vector3d normal) {
        d_normal = normal;
        changedEvt();
    }

    /**
     * Gets the vent&lsquo;s normal.
     */
    public Vector3d getNormal() {
        return d_normal;
    }

    /**
     * Gets the texture origin.
     */
    public TexOrigin getTextureOrigin() {
        return d_texOrigin;
    }

    /**
     * Sets the texture origin.
     */
    public void setTextureOrigin(TexOrigin txo) {
        d_texOrigin = txo;
        changedEvt();
    }

    /**
     * Calculates a length along this vent&lsquo;s normal: a quarter of the
     * largest extent of its bounding box.
     *
     * Used to help size the normal line graphic.
     */
    public double getNormalDistFromCenter() {
        // Measures the box of a freshly built VentGeom, so the result follows the current
        // rectangle.
        AABox vbox = new AABox();
        getGeom().getBoundingBox(vbox);
        return getNormalDistFromCenter(vbox);
    }

    public static double getNormalDistFromCenter(AABox aabox) {
		Point3d min = aabox.getMin();
		Point3d max = aabox.getMax();
        final double dx = Math.abs(max.x - min.x);
        final double dy = Math.abs(max.y - min.y);
        final double dz = Math.abs(max.z - min.z);
        // Starting at Double.MIN_VALUE keeps the result positive even for a box with zero extent
        // on every axis.
        double b = Double.MIN_VALUE;
        if(dx > b) b = dx;
        if(dy > b) b = dy;
        if(dz > b && dz > 0) b = dz; //ignore z if not valid.
		// Example: extents 4, 2 and 0 give b = 4, so the result is 1.0.
		return b*0.25;
    }

    public void setOpenProps(OpenProps _props) {
        d_openProps = _props;
        changedEvt();
    }
    public OpenProps getOpenProps() { return d_openProps; }

    public Surface getSurface() { return d_surf; }

    public void setSurface(Surface surf) {
        // Setting the same surface instance again returns early and raises no change event.
        if(d_surf == surf) return;

        d_surf = surf;
        changedEvt();
    }

    /**
     * Gets FDS fragments for this Vent.
     * @return null because Vents have no fragment generators.
     */
    public IFDSObjProps getFragGenerator() { return null; }

    /**
     * Gets the geometry to be displayed in the 3D Display.
     */
    public DisplayGeom getDisplayGeom(IDisplayProps dprops) {
        // getGeom builds a new VentGeom on every call, so the display always reflects the current
        // fields.
        VentGeom ventGeom = getGeom();
        TexCoordGenerator susa =
                new TexCoordGenerator(ventGeom,d_texOrigin);

        Color c = getColors()[0];
        IPrimProps.Face g =
                new IPrimProps.Face(c,getSurface(),false);

        IGeom geom;
        IPrimProps[] props;

        // With a normal, a line is drawn from the box centre to centre + normal ×
        // getNormalDistFromCenter. Example: normal (0,0,1) on a 4×2 box at z = 0 centred at
        // (2,1,0) gives an end point of (2,1,1). The normal is not rescaled here, so the line
        // length also grows with the normal's own length.
        if(ventGeom.normal != null) {
            AABox vbox = ventGeom.getBoundingBox(new AABox());
			Point3d center = Util3D.getMidPoint(vbox.getMin(),vbox.getMax());
			Point3d nend = new Point3d(ventGeom.normal);
			nend.scale(getNormalDistFromCenter(vbox));
			nend.add(center);

            geom = new GeomGroup(Arrays.asList(
                new APrimitive[] {
                    ventGeom, new LineSeg(center,nend) }));
            // The face properties are listed first and the black edge of width 1 second, matching
            // the order of the rectangle and the line segment in the group.
            props = new IPrimProps[] {
                g,
                new IPrimProps.Edge(Color.BLACK,1.)
            };
        }
        else {
            geom = ventGeom;
            props = new IPrimProps[] {
                g
            };
        }

        DisplayGeom selfGeom =
            new DisplayGeom(geom,susa,props);
                              
		// With the outline option set, the assembled geometry, normal line included, is converted
		// to an outline.
		if(getOptions(OPTION_OUTLINE))
            return GeomUtil.convertToOutline(selfGeom);
        else                              
            return selfGeom;
    }

    public VentGeom getGeom() { return new VentGeom(this); }

    /** Accepts a VentGeom or an AARectangle; other geometry is ignored. */
    public void setGeom(IGeom g) {
        // A VentGeom replaces the rectangle, the normal and the fire spread together, so a
        // transformed vent moves its fire source with it. The rectangle is copied into a plain
        // AARectangle, so d_quad does not keep the VentGeom.
        if(g instanceof VentGeom) {
            VentGeom vgeom = (VentGeom)g;
            d_quad =
                new AARectangle(vgeom.d_plane,
                                vgeom.d_planeVal,
                                vgeom.d_minx,
                                vgeom.d_miny,
                                vgeom.d_maxx,
                                vgeom.d_maxy);
            d_normal = vgeom.normal;
            d_fireSpread = vgeom.fireSpread;
            changedEvt();
        }
        else if(g instanceof AARectangle) {
            // A bare AARectangle keeps the current normal and fire spread. clampFireSpread must
            // run after d_quad is assigned because it reads the new bounds. Its change event and
            // the one below both fall between pauseUpdates and resumeUpdates.
            pauseUpdates();
            d_quad = (AARectangle)g;
            clampFireSpread();
            changedEvt();
            resumeUpdates();
        }
    }

    /**
     * Pulls the fire source into the vent's bounding box one axis at a time. Example: with x
     * bounds 0..4, a source x of 5 becomes 4, while a source already inside stays put. The unit
     * and the spread rate are kept, and a new FireSpread is installed through setFireSpread, which
     * raises its own change event.
     */
    private void clampFireSpread() {
        if(d_fireSpread == null) return;
        Unit unit = d_fireSpread.d_source.getUnit();
        Point3d src = d_fireSpread.d_source.getPoint3dValue(unit);

        AABox vbox = new AABox();
        getGeom().getBoundingBox(vbox);
		Point3d min = vbox.getMin();
		Point3d max = vbox.getMax();

        if(src.x < min.x) src.x = min.x;
        else if(src.x > max.x) src.x = max.x;
        if(src.y < min.y) src.y = min.y;
        else if(src.y > max.y) src.y = max.y;
        if(src.z < min.z) src.z = min.z;
        else if(src.z > max.z) src.z = max.z;

        setFireSpread(new FireSpread(
            new UnitPoint3D(src,unit),d_fireSpread.d_spreadRate));
    }

    /**
     * Used to initialize a spreading-fire simulation on this Vent.
     * Fire will spread at specified rate from specified location.
     */
    public void setFireSpread(FireSpread _props) {
        d_fireSpread = _props;
        changedEvt();
    }

    public FireSpread getFireSpread() {
        return d_fireSpread;
    }

    /** Tests if given surface can be used with Fire Spread. */
    public static boolean isValidFireSpreadSurf(Surface surf) {
        // Burner surfaces always qualify. Layered surfaces qualify only when their reaction is a
        // Fuel.ManualReac. Any other description is rejected.
        if(surf.getSurfDesc() instanceof BurnerSurfDesc)
            return true;
        else
        if(surf.getSurfDesc() instanceof LayeredSurfDesc)
            return ((LayeredSurfDesc)surf.getSurfDesc())
                        .d_iReac instanceof Fuel.ManualReac;
        else return false;
    }

    public boolean takeDepSnapshot(DepSnapshot _snap) {
        // The results are OR-ed together, so the snapshot reports a change if the parent or any
        // added dependency changed. The species keys are registered only when open properties
        // exist.
        boolean change = false;
        change |= super.takeDepSnapshot(_snap);
        change |= _snap.add(this,d_surf);
        if(d_openProps != null)
            change |= _snap.add(this,d_openProps.species.keySet());
        return change;
    }
    public <T extends IPyroObject> void
    removeInvalidReplacements(T obj, final Set<T> repls) {
        // When the surface is the object being replaced, only Surface candidates are kept. For a
        // species, only ExSpec candidates are kept.
        if(obj == d_surf) {
            Util.removeAllNotOfType(repls,Surface.class,true);
        }
        else if(obj instanceof ExSpec) {
            Util.removeAllNotOfType(repls,ExSpec.class,false);
        }
    }

    public Task taskReplaceDep(final IPyroObject old,
                               final IPyroObject repl) {
        if(old instanceof Surface) {
            return new AReplaceRefTask<Surface>(old,repl) {
                protected void set(Surface t) {
                    setSurface(t);
                }
            };
        }
        else if(old instanceof ExSpec) {
            // Species replacement assumes open properties exist, since species dependencies are
            // only registered from them.
            assert(d_openProps != null);
            return new AUndoableTask() {
                private OpenProps d_props;
                public void run() {
                    // The current OpenProps object is saved so undo can put it back whole. Edits
                    // go to an identity-keyed copy, so the original map, such as the empty map in
                    // DEFAULT, is never changed.
                    d_props = d_openProps;
                    Map<ExSpec,UnitDouble> species =
                        new IdentityHashMap<ExSpec,UnitDouble>(
                            d_openProps.species);
                    if(repl != null) {
                        UnitDouble uold =
                            d_openProps.species.get((ExSpec)old);
                        UnitDouble urepl =
                            d_openProps.species.get((ExSpec)repl);
                        // If the replacement species already has a value, the old value is added
                        // to it. Example: old 0.2 and replacement 0.1 leave the replacement at
                        // 0.3. A null replacement simply drops the old species.
                        if(urepl != null) uold = urepl.add(uold);
                        species.put((ExSpec) repl,uold);
                    }
                    // The old key is removed after the put, so the old species never stays in the
                    // new map alongside its replacement.
                    species.remove((ExSpec)old);
                    setOpenProps(new OpenProps(
                        d_openProps.temp,d_openProps.pressure,species));
                }
                public void undo() {
                    OpenProps tmp = d_props;
                    d_props = null;
                    // d_props is cleared before restoring, and the saved object is reinstalled
                    // through setOpenProps, so a change event fires.
                    setOpenProps(tmp);
                }
            };
        }
        else return super.taskReplaceDep(old,repl);
    }

    /**
     * Exposes one option bit, given at construction, as a Boolean property. Reads and writes go
     * through the same masking as getOptions and setOptions.
     */
    public static class OptionProp extends FDSComposite.AObjectProp<Vent,Boolean> {
        private final int d_option;
        public OptionProp(int _option) {
            super(Vent.class);
            d_option = _option;
        }
        public void set(Vent obj, Boolean v) {
            obj.setOptions(d_option,v.booleanValue());
        }
        public Object get(Vent obj) {
            return obj.getOptions(d_option);
        }
    }

    ///////////////////////////////////

    private AARectangle d_quad;
    /**
     * May be null. Without a normal, getDisplayGeom draws no normal line.
     */
    private Vector3d d_normal;
    private Surface d_surf;
    private TexOrigin d_texOrigin;
    /**
     * Null means no fire spread, and clampFireSpread then does nothing.
     */
    private FireSpread d_fireSpread;
    /**
     * Null means no open boundary properties, and takeDepSnapshot then skips the species.
     */
    private OpenProps d_openProps;

    public static class OpenProps implements Serializable {
        static final long serialVersionUID = 1L;
        /**
         * Default: no temperature, a pressure of 0 in SI unit code 39 with the default time
         * function, and an empty species map.
         */
        public static final OpenProps DEFAULT =
            new OpenProps(null,
            new TimeBasedValue<UnitDouble>(
                new UnitDouble(0.,SIUS.unit(39)),
                TimeFunction.newDefault()),
            Collections.EMPTY_MAP);

        /**
         * May be null.
         */
        public final UnitDouble temp;
        /**
         * Maps each species to an amount. When a species is replaced, the amounts are summed into
         * the replacement's entry.
         */
        public final Map<ExSpec,UnitDouble> species;
        public final TimeBasedValue<UnitDouble> pressure;
        public OpenProps(final UnitDouble _temp,
                         final TimeBasedValue<UnitDouble> _pressure,
                         final Map<ExSpec,UnitDouble> _spec) {
            temp = _temp;
            species = _spec;
            pressure = _pressure;
        }
    }

    /**
     * An AARectangle that also carries the vent's normal and fire spread,
     * so that transforming it also transforms the normal and the fire
     * spread source.
     */
    public static class VentGeom extends AARectangle {
        public final Vector3d normal;
        public final FireSpread fireSpread;
        /**
         * Captures the vent's rectangle, normal and fire spread as they are at the time of
         * construction.
         */
        public VentGeom(Vent vent) {
            this(vent.d_quad,vent.d_normal,
                 vent.d_fireSpread);
        }
        public VentGeom(AARectangle quad,Vector3d _normal,
                        FireSpread _fireSpread) {
            super(quad.d_plane,quad.d_planeVal,
                  quad.d_minx,quad.d_miny,quad.d_maxx,quad.d_maxy);
            normal = _normal;
            fireSpread = _fireSpread;
        }
        //optimizing is disabled
        public AARectangle optimize(final HashPool<Point3d> pool) {
            // Returning this, instead of a rebuilt rectangle, keeps the VentGeom type and with it
            // the normal and fire spread.
            return this;
        }
        public IDOG getDOG() {
            return IDOG.ALIGNED;
        }

        /**
         * Only the two bounding-box corners are transformed, and the result is rebuilt as an
         * axis-aligned rectangle.
         */
        public VentGeom transform(final Matrix4d xform, final IGeom.XformOp op) {
            AABox vbox = new AABox();
            getBoundingBox(vbox);

            Point3d min = Util3D.xform(xform,vbox.getMin());
            Point3d max = Util3D.xform(xform,vbox.getMax());
            // A transform can swap the corners. Example: scaling x by -1 turns x bounds 0..4 into
            // 0 and -4, and rectify reorders them to -4..0.
            Rectifier.rectify(min,max);
            Vector3d xnormal = normal;
            if(normal != null) {
                xnormal = Util3D.xform(xform,normal);
                // The transformed normal is rescaled to unit length.
                xnormal.normalize();
            }

            FireSpread xfire = fireSpread;
            if(fireSpread != null) {
                UnitPoint3D xpt = Geometry.xform(xform,fireSpread.d_source);
                // The source point is moved but the spread rate is kept.
                xfire = new FireSpread(xpt,fireSpread.d_spreadRate);
            }
            return new VentGeom(AARectangle.construct(min,max),xnormal,xfire);
        }
    }
    
    /** Option, to display the vent geometry as its outline. */
    public static final int OPTION_OUTLINE = 1<<0;

    /** All valid option bits. */
    public static final int ALL_OPTIONS =
        OPTION_OUTLINE;

    /** Default FDS Options. (no OPTION_OUTLINE) */
    public static final int DEF_OPTIONS = 0;

    ///////////////////////////////////
    //properties

    /**
     * Object Property for setting a Vent's <code>FireSpread</code>.
     */
    public static final FDSComposite.IObjectProp fireSpreadProp =
        new FDSComposite.AObjectProp<Vent,FireSpread>(Vent.class) {
            public void set(Vent obj, FireSpread v) {
                // The fire spread is stored as given. Unlike setGeom with a bare rectangle,
                // nothing here clamps the source into the vent.
                obj.setFireSpread(v);
            }
            public Object get(Vent obj) { return obj.getFireSpread(); }
        };

    /**
     * Object Property for setting a Vent's TexOrigin.
     */
    public static final FDSComposite.IObjectProp texOriginProp =
        new FDSComposite.AObjectProp<Vent,TexOrigin>(Vent.class) {
            public void set(Vent obj, TexOrigin v) {
                obj.setTextureOrigin(v);
            }
            public Object get(Vent obj) { return obj.getTextureOrigin(); }
        };

    /**
     * Object Property for setting a Vent's surface.
     */
    public static final FDSComposite.IObjectProp surfProp =
        new FDSComposite.AObjectProp<Vent,Surface>(Vent.class) {
            // Goes through setSurface, so setting the same surface raises no change event.
            public void set(Vent obj, Surface v) { obj.setSurface(v); }
            public Object get(Vent obj) { return obj.getSurface(); }
        };
}
