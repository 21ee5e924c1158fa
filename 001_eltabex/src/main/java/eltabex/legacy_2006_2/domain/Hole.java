/*
 * Models a hole block: an unaligned FDS object exported as HOLE that carries no material and is
 * drawn translucent. Every color passed to setColor keeps its RGB but takes alpha 102, and faces
 * with no color fall back to DEF_COLOR. Face and interior rasterization both use HoleFragGenerator
 * with props that are not thickened, not sawtoothed and that permit holes. The dependency hooks
 * drop Material before delegating to the superclass, so material changes never reach a hole.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.HoleFragGenerator;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

public class Hole extends AUnalignedFDSObject {
    static final long serialVersionUID = 1L;

    /**
     * (int) (0.4 * 255) gives 102, the alpha used both for DEF_COLOR and for every color set
     * through setColor.
     */
    private final static double ALPHA = 0.4;
    public static final Color DEF_COLOR = new Color(Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int) (ALPHA * 255));

    public Hole(String sLabel) {
        super(sLabel, null);
    }

    public Hole(UnitPoint2D p1, UnitPoint2D p2, UnitDouble height, UnitDouble base, UnitDouble rotation) {
        super(p1, p2, height, base, rotation, null);
    }

    /**
     * Creates the hole with the legacy name, then lets AUnalignedFDSObject.fromLegacy copy the
     * shared geometry into it.
     */
    public static Hole fromLegacy(eltabex.legacy_2006_2.legacy.v16.Hole legacyHole) {
        Hole retHole = new Hole(legacyHole.getName());
        AUnalignedFDSObject.fromLegacy(legacyHole, retHole);
        return retHole;
    }

    /**
     * The instanceof check keeps a Hole from ever equalling a non-Hole, even one the superclass
     * would accept.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Hole))
            return false;

        return super.equals(other);
    }

    /**
     * Non-Hole arguments are ignored. Updates are paused while the superclass state and then the
     * color are copied, and resumeUpdates issues a single FDSObjectDomainEvent for the whole
     * imprint; the color goes through setColor, so it gets alpha 102 again.
     */
    public void imprint(Object other) {
        if (!(other instanceof Hole))
            return;

        ADomainObject.pauseUpdates(this, false);

        super.imprint(other);

        setColor(((Hole) other).getColor());

        ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
    }

    protected void fillExtraRecords(FDSInputRecord record) {
        // no extras to add
    }

    protected void fillMaterialRecords(FDSInputRecord record) {
        // no materials
    }

    public boolean isSolid() {
        return true;
    }

    protected IFDSFragGenerator getFaceFragGenerator(IFace face) {
        return new HoleFragGenerator(new AFDSFaceProps(face) {
            public boolean isThickened() {
                return false;
            }

            public boolean permitsHoles() {
                return true;
            }

            public boolean isSawtoothed() {
                return false;
            }
        });
    }

    public IFDSFragGenerator getInteriorFragGenerator() {
        return new HoleFragGenerator(new AFDSObjectProps(this) {
            public boolean isThickened() {
                return false;
            }

            public boolean permitsHoles() {
                return true;
            }

            public boolean isSawtoothed() {
                return false;
            }
        });
    }

    /**
     * Rebuilds the color with alpha 102: opaque red (255, 0, 0, 255) is stored as (255, 0, 0,
     * 102). Null is stored as null, and the faces then draw with DEF_COLOR.
     */
    public void setColor(Color newColor) {
        if (newColor != null)
            super.setColor(new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), (int) (ALPHA * 255)));
        else
            super.setColor(null);
    }

    public String getFDSType() {
        return "HOLE";
    }

    /**
     * Ignored, so getMaterial always returns null whatever index was set.
     */
    public void setMaterial(int iIdx, Material material) {
        // Do nothing - holes have no material
    }

    public Material getMaterial(int iIdx) {
        return null;
    }

    /**
     * Builds Hole.BlockFace, whose color falls back to DEF_COLOR; the material argument is passed
     * on unchanged.
     */
    protected IFace createFace(byte id, Material matID) {
        return new BlockFace(this, id, matID);
    }

    public String getTypeDescription() {
        return "Hole";
    }

    public boolean dependsOnObject(IDependedOn dep) {
        if (dep instanceof Material) // Holes don't depend on materials
            return false;

        return super.dependsOnObject(dep);
    }

    /**
     * isAssignableFrom is true when filter is Material or a subclass of it; those requests add
     * nothing to depSet, and every other filter goes to the superclass.
     */
    public void getObjectsDependedOn(Set<IDependedOn> depSet, Class<IDependedOn> filter) {
        if (Material.class.isAssignableFrom(filter))
            return;

        super.getObjectsDependedOn(depSet, filter);
    }

    /**
     * A null task means a material change needs no update to this hole; the next two hooks use the
     * same rule.
     */
    public Task taskUpdateAfterDependedOnChanged(IDependedOn dep, Object oldValue) {
        if (dep instanceof Material)
            return null;

        return super.taskUpdateAfterDependedOnChanged(dep, oldValue);
    }

    public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldDep, IDependedOn newDep) {
        if (oldDep instanceof Material)
            return null;

        return super.taskUpdateAfterDependedOnReplaced(oldDep, newDep);
    }

    public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dep, String startingName) {
        if (dep instanceof Material)
            return null;

        return super.taskUpdateBeforeDependedOnRenamed(dep, startingName);
    }

    public static class BlockFace extends AUnalignedFDSObject.BlockFace implements Serializable {
        static final long serialVersionUID = 1L;

        public BlockFace(Hole parentBlock, byte id, Material material) {
            super(parentBlock, id, material);
        }

        /**
         * Uses the parent block's color, which setColor has already made translucent, or DEF_COLOR
         * when that color is null.
         */
        protected Color getGeometryColor() {
            return (getBlock().getColor() != null) ? getBlock().getColor() : DEF_COLOR;
        }
    }
}
