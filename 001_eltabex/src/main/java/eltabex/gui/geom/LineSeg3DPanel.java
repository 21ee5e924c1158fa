package eltabex.gui.geom;

import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import static eltabex.Intl.__;
import eltabex.EltaBex;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.units.UnitLineSeg3D;
import melvotra.units.UnitPoint3D;

/**
 * Edits a 3D line segment as two end-point panels stacked in a grid. The panel starts from a
 * segment going from the origin to three metres along z. getBeamLoc builds a new segment from
 * whatever each point panel saves.
 */
public class LineSeg3DPanel extends guiPanel {
    private UnitSystem d_currentUS;
    private Point3DPanel d_p1Panel;
    private Point3DPanel d_p2Panel;
    
    public LineSeg3DPanel() {
        d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
        
        setLayout(new GridBagLayout());
        
        d_p1Panel = new Point3DPanel(__("End Point 1"));
        d_p2Panel = new Point3DPanel(__("End Point 2"));
        
        // End point 1 goes in grid row 0 and end point 2 in row 1. The glue added after them takes
        // up the spare space.
        d_p1Panel.addToPanel(this, 0, 0);
        d_p2Panel.addToPanel(this, 0, 1);
        
        GridBagUtil.addGlue(this);
        
        load(new UnitLineSeg3D(0.0, 0.0, 0.0, 0.0, 0.0, 3.0, SI.METER));
    }
    
    /**
     * The end points are loaded separately, P1 into the first panel and P2 into the second, so the
     * order matters for getBeamLoc.
     */
    public void load(UnitLineSeg3D value) {
        d_p1Panel.load(value.getP1());
        d_p2Panel.load(value.getP2());
    }
    
    public UnitLineSeg3D getBeamLoc() {
        UnitPoint3D p1 = d_p1Panel.save();
        UnitPoint3D p2 = d_p2Panel.save();
        return new UnitLineSeg3D(p1, p2);
    }
}
