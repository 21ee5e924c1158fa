/*
 * Builds one AlignedHole fragment for each box the rasterizer passes to generateFrag, taking the
 * name, color, selection, visibility and activation events from the shared IFDSProperties. The
 * hole's cell priority comes from FDSRasterization.getCellPriority with only isHole set, and
 * canMerge allows only another HoleFragGenerator with equal properties to combine with it.
 */
package eltabex.legacy_2006_2.domain.rasterization;

import java.awt.Color;
import java.util.Collection;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.ActivationEventList;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.IFDSProperties;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.rasterization.IFragGenerator;

/**
 * This fragment generator generates AlignedHoles from the instructions
 * provided by rasterizer.
 */
public class HoleFragGenerator implements IFDSFragGenerator {

    /** properties applied to the generated holes */
    private final IFDSProperties d_props;
    
    /**
     * @param props props accessor for generating AlignedHoles
     */
    public HoleFragGenerator(final IFDSProperties props) {
        d_props = props;
    }

    /*/////////////////////////////////////////////////////////////////////////////
     *   FRAG GENERATION
     */
    
    @Override
    public FDSObject generateFrag(final double x0, final double y0, final double z0,
                                  final double x1, final double y1, final double z1) {
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;
        final Color color = d_props.getColor();
        // Corner coordinates are taken in Geometry.GEOM_LENGTH_UNIT, the unit FDSRasterization
        // converts grid line positions into, and the name gets the " [Segment]" suffix.
        final AlignedHole hole = new AlignedHole(
                                     new UnitPoint3D(x0, y0, z0, unit),
                                     new UnitPoint3D(x1, y1, z1, unit),
                                     d_props.getName() + " [Segment]");
        hole.setColor(color);
        hole.setSelected(d_props.isSelected());
        hole.setVisible(d_props.isVisible());
        
        //clone the activation events
        final Collection<ActivationEventList> holeEvents = hole.getEventsSeparatedByType();
        // Each activation event list is added to the hole as a clone rather than as the props' own
        // list object.
        for (final ActivationEventList list : d_props.getEventsSeparatedByType()) {
            holeEvents.add((ActivationEventList)list.clone());
        }
                
        return hole;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   QUERIES
     */
    
    @Override
    public IFDSProperties getProps() {
        return d_props;
    }
    
    @Override
    public int getCellPriority() {
        // With isHole true the other flags are ignored and the value is 2, between non-trim
        // objects (0 or 1) and trim objects (3 or 4).
        return FDSRasterization.getCellPriority(true, false, false);
    }

    @Override
    public <T2> boolean canMerge(final IFragGenerator<T2> gen) {
        // Any other generator type, and null since instanceof is false for it, is refused.
        if (!(gen instanceof HoleFragGenerator)) {
            return false;
        }
        final HoleFragGenerator props = (HoleFragGenerator)gen;
        return getProps().equals(props.getProps());
    }
    
}
