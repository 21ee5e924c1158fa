package eltabex.mv;

import java.awt.Color;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;

import melvotra.units.UnitDouble;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;

/**
 * Property model of the most recently used objects in the modeling view.
 * Includes properties of blocks, exclusions, inits, etc.
 * <p>
 * This model is different from the ISelection class which holds information about selected objects.
 */
public class FDSObjectProps implements IEventObserver {
    // property flags
    //   NB: see ALL_OPTIONS (below) as well if adding to this list
    //-------------------------------------------------------------------------------------------------------------------
    public static final int THICKNESS = 1;
    /**
     * Each flag occupies its own bit, so flags combine with | and are tested with &; THICKNESS is
     * bit 0 and INIT is bit 13.
     */
    public static final int LOCATION = 1 << 1;
    public static final int MIN_VIEW = 1 << 2;
    public static final int MAX_VIEW = 1 << 3;
    public static final int SURFACE = 1 << 4;
    
    public static final int COLOR = 1 << 5;
    public static final int SAWTOOTH = 1 << 6;
    public static final int THICKEN = 1 << 7;
    public static final int PERMIT_HOLES = 1 << 8;
    
    public static final int PARTICLES = 1 << 9;
    public static final int DROP_COUNT = 1 << 10;
    public static final int INSERTION = 1 << 11;
    public static final int STATIC = 1 << 12;
    /**
     * For the template init region
     */
    public static final int INIT = 1 << 13;
    
    // some common groups of properties
    //   NB: If list of properties grow larger than 32 then int requires enlarging but this is more efficiently done using a bit vector!
    //-------------------------------------------------------------------------------------------------------------------
    public static final int BLOCK_OPTIONS = THICKNESS | MIN_VIEW | MAX_VIEW | SURFACE | COLOR | SAWTOOTH | THICKEN | PERMIT_HOLES;
    /**
     * Same as BLOCK_OPTIONS minus SURFACE, SAWTOOTH, THICKEN and PERMIT_HOLES.
     */
    public static final int HOLE_OPTIONS = THICKNESS | MIN_VIEW | MAX_VIEW | COLOR;
    /**
     * Drawn variants drop THICKNESS; otherwise equal to BLOCK_OPTIONS.
     */
    public static final int DRAWN_BLOCK_OPTIONS = MIN_VIEW | MAX_VIEW | SURFACE | COLOR | SAWTOOTH | THICKEN | PERMIT_HOLES;
    public static final int DRAWN_HOLE_OPTIONS = MIN_VIEW | MAX_VIEW | COLOR;
    public static final int VENT_OPTIONS = LOCATION | SURFACE | COLOR;
    /**
     * Particle clouds share only the view bounds with blocks and carry no surface, color or
     * thickness.
     */
    public static final int PART_CLOUD_OPTIONS = MIN_VIEW | MAX_VIEW | PARTICLES | DROP_COUNT | INSERTION | STATIC;
    public static final int INIT_REGION_OPTIONS = MIN_VIEW | MAX_VIEW | INIT;
    // NB: add all the above property constants here for easy iteration over all possible properties!
    public static final int[] ALL_OPTIONS = { 
        THICKNESS,
        LOCATION,
        MIN_VIEW,
        MAX_VIEW,
        SURFACE,
        COLOR,
        SAWTOOTH,
        THICKEN,
        PERMIT_HOLES,
        PARTICLES,
        INSERTION,
        STATIC,
        DROP_COUNT,
        INIT
    };
    
    /**
     * Mediator this display belongs to
     */
    public final PyroMod d_mediator;
    
    /** 
     * First coordinate presented in the mouse input window
     */
    private UnitDouble d_location;
    
    /**
     * Base boundary presented by the user in the ortho input controls
     */
    private UnitDouble d_base;
    /**
     * Top boundary presented by the user in the ortho input controls
     */
    private UnitDouble d_top;
    
    /**
     * Thickness of the presented object
     */
    private UnitDouble d_thickness;
    /**
     * Surface assigned the presented object
     */
    private Surface d_surface;
    /**
     * The particle of the presented particle cloud
     */
    private Particle d_particle;
    /**
     * Color of the presented object. (null == material color)
     */
    private Color d_color;
    /**
     * Particle drops dropped from the particle cloud
     */
    private PartCloud.IDropletCount d_dropCount;
    /**
     * Initialization of a particle cloud
     */
    private PartCloud.IInsertion d_insertion;
    /**
     * Tells whether the properties describe a static particle cloud
     */
    private boolean d_isStatic;
    /**
     * Tells whether the presented object is a thickened object
     */
    private boolean d_thicken;
    /**
     * Tells whether the presented object is a sawtooth object
     */
    private boolean d_sawtooth;
    /**
     * Tells whether the presented object permits holes
     */
    private boolean d_permitsHoles;
    /**
     * Data of the presented initialization
     */
    private InitRegion d_initTemplate;
    
    /**
     * @param mediator mediator this model belongs to
     */
    public FDSObjectProps(PyroMod mediator) {
        // The mediator must be assigned before reset(), which reads the default surface and
        // particle list from it.
        d_mediator = mediator;
        // Registering here means update() gets model events for as long as the mediator holds this
        // observer.
        d_mediator.getEvents().addObserver(this);
        // Runs last so every field starts non-stale; surface and particle depend on the mediator's
        // current lists.
        reset();
    }
    
    /**
     * protects against references to object in this class that no longer exist (like surface, particle, etc)
     * @param events model events
     */
    public void update(Events events) {
        // Surface
        IEventRecord rec = events.getEvents(Surface.class);
        // Falls back to the default surface so a deleted surface is never kept as the current
        // choice.
        if (rec.getRemovedObjs().contains(d_surface)) {
            setSurface(d_mediator.getDefaultSurface());
        }
        
        // Particle
        rec = events.getEvents(Particle.class);
        if (rec.getRemovedObjs().contains(d_particle)) {
            // Picks the first remaining particle, or null when the list is empty; the iterator
            // order decides which one.
            setParticle(d_mediator.getPartList().size() == 0 ? null : d_mediator.getPartList().iterator().next());
        } if (rec.hasAddedObjs() && d_particle == null) {
                // Assumes the list is non-empty because objects were just added.
                d_particle = d_mediator.getPartList().iterator().next();
        }
        
        // Init
        rec = events.getEvents(ExSpec.class);
        // The raw cast is needed because getRemovedObjs() is not typed by the event class.
        for (ExSpec spec : (Set<ExSpec>) rec.getRemovedObjs()){
            // Clears the removed species from the template so it holds no reference to it.
            d_initTemplate.setSpecMF(spec, null);
        }
    }

    
    /**
     * Sets the model to the startup configuration
     */
    public void reset() {
        // Defaults are in meters: a min/max view of 0 to 1 and a thickness of 0.2.
        setLocation(new UnitDouble(0.0, SI.METER));  
        setMinView(new UnitDouble(0.0, SI.METER));
        setMaxView(new UnitDouble(1.0, SI.METER));
        setThickness(new UnitDouble(0.2, SI.METER));
        setSurface(d_mediator.getDefaultSurface());
        setColor(null);
        setThicken(false);
        setSawtooth(true);
        setPermitsHoles(true);
        // A fresh PartCloud supplies the static, insertion and drop-count defaults, so they track
        // that class rather than being repeated here.
        PartCloud defaultCloud = new PartCloud();
        setIsStatic(defaultCloud.isStatic());
        setInsertion(defaultCloud.getInsertion());
        setDropCount(defaultCloud.getInitDrops());
        // Get first particle in list.
        setParticle(d_mediator.getPartList().size() > 0 ? d_mediator.getPartList().iterator().next() : null);
        // Replaces the template, dropping any values set on the previous one.
        setInitTemplate(new InitRegion());
    }
    /** @return location */
    public UnitDouble getLocation() { return d_location; }
    public void setLocation(UnitDouble newVal) { d_location = newVal; }
    /** @return min view */
    public UnitDouble getMinView() { return d_base; }
    /**
     * Min view is stored in d_base and max view in d_top.
     */
    public void setMinView(UnitDouble newVal) { d_base = newVal; }
    /** @return max view */
    public UnitDouble getMaxView() { return d_top; }
    public void setMaxView(UnitDouble newVal) { d_top = newVal; }
    
    /** @return color (null == default material color) */
    public Color getColor() { return d_color; }
    /**
     * null means the material color is used.
     */
    public void setColor(Color newVal) { d_color = newVal; }
    
    /** @return surface */
    public Surface getSurface() { return d_surface; }
    public void setSurface(Surface newVal) { d_surface = newVal; }
    /** @return permits holes */
    public boolean permitsHoles() { return d_permitsHoles; }
    public void setPermitsHoles(boolean newVal) { d_permitsHoles = newVal; }
    
    /** @return is sawtooth */
    public boolean isSawtooth() { return d_sawtooth; }
    public void setSawtooth(boolean newVal) { d_sawtooth = newVal; }

    /** @return is thickened */
    public boolean isThicken() { return d_thicken; }
    public void setThicken(boolean newVal) { d_thicken = newVal; }
    
    /** @return thickness */
    public UnitDouble getThickness() { return d_thickness; }
    public void setThickness(UnitDouble newVal) { d_thickness = newVal; }
    
    /** @return particle */
    public Particle getParticle() { return d_particle; }
    public void setParticle(Particle newVal) { d_particle = newVal; }
    
    /** @return init specification */
    public InitRegion getInitTemplate() { return d_initTemplate; }
    public void setInitTemplate(InitRegion newVal) { d_initTemplate = newVal; }

    /** @return insertion method */
    public PartCloud.IInsertion getInsertion() { return d_insertion; }
    public void setInsertion(PartCloud.IInsertion newVal) { d_insertion = newVal; }
    
    /** @return is static */
    public boolean getIsStatic() { return d_isStatic; }
    public void setIsStatic(boolean newVal) { d_isStatic = newVal; }
    
    /** @return drop count */
    public PartCloud.IDropletCount getDropCount() { return d_dropCount; }
    public void setDropCount(PartCloud.IDropletCount newVal) { d_dropCount = newVal; }
}
