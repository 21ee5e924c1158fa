/*
 * Swing panel that edits an axis-aligned rectangle. The user picks a plane (X, Y or Z) and a
 * position along that axis, and sets min/max bounds on the two other axes in an embedded
 * AABoxGeomEditor. The plane combo drives selectPlane, which enables only the bound fields of the
 * two axes lying in the plane. Geometry moves in two ways: load/save on collections of IGeomSrc go
 * through GeomGuiUtil with rectProp, which packs a rectangle into six doubles, while
 * load(AARectangle) and saveData convert one object directly. The plane index is also the index
 * into the box editor's min and max field arrays, so X is 0, Y is 1 and Z is 2 throughout.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Editor for AARectangle geomeetry objects.
 *
 */
public class AARectangleEditor extends guiPanel
                               implements IGeomEditor<AARectangle>
{
	public static final String FACE_NAME = __("Face");
    /**
     * Plane codes. Values 0 to 2 are also the combo indices, the AARectangle plane bytes this
     * class writes, and the index of each axis in the box editor's field arrays. NO_PLANE has no
     * combo entry; it only selects the disable-all default case of selectPlane.
     */
    public static final int X_PLANE = 0;
    public static final int Y_PLANE = 1;
    public static final int Z_PLANE = 2;
    public static final int NO_PLANE = 3;

    private guiComboBox<String>      d_planeCombo;
    /**
     * Position of the rectangle along the plane's normal axis, shown in the application length
     * unit.
     */
    private guiUnitDoubleField      d_planeLoc;
    /**
     * Supplies min and max fields for X, Y and Z; for each plane only two axes are used, and the
     * third pair stays disabled.
     */
    private AABoxGeomEditor         d_boxGeomEditor;

    /**
     * Maps an AARectangle to and from a six-slot array: plane, plane value, first-axis min,
     * second-axis min, first-axis max, second-axis max. The slot numbers passed to validateMinMax
     * and the value order in save(Collection) follow this layout.
     */
    private final GeomGuiUtil.AGeomProp<AARectangle> rectProp =
        new GeomGuiUtil.AGeomProp<AARectangle>()
    {
        protected double[] saveData(AARectangle g)
        {
           return new double[] { g.d_plane, g.d_planeVal, g.d_minx, g.d_miny,
                                      g.d_maxx, g.d_maxy };
        }

        protected AARectangle constructGeom(AARectangle g, double[] vals)
        {
            // The plane is held as a double in slot 0 and cast back to byte; the codes 0 to 2
            // round-trip exactly.
            return new AARectangle((byte)vals[0], vals[1],
                                             vals[2], vals[3], vals[4], vals[5]);
        }
    };

    /**
     * Builds the plane row (label, combo, "=", position field) above a "Bounds" separator and the
     * box editor's panel. emptyAllowed goes to both the position field and the box editor.
     */
    public AARectangleEditor(boolean emptyAllowed)
    {
        setLayout(new GridBagLayout());

        d_boxGeomEditor = new AABoxGeomEditor(emptyAllowed, true);

        guiLabel planeLabel = new guiLabel(__("Plane"));

        d_planeCombo = new guiComboBox(new Object[] { " X ", " Y ", " Z " });
        d_planeCombo.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // getSelectedIndex returns -1 when nothing is selected, for example after load
                    // clears the combo. That case reaches the else branch and disables all bound
                    // fields.
                    int newPlane = d_planeCombo.getSelectedIndex();
                    if (newPlane == X_PLANE)
                        selectPlane(X_PLANE);
                    else if (newPlane == Y_PLANE)
                        selectPlane(Y_PLANE);
                    else if (newPlane == Z_PLANE)
                        selectPlane(Z_PLANE);
                    else
                        selectPlane(NO_PLANE);
                }
            });

        guiLabel eqLabel = new guiLabel("=");

        // A default of 0 m is converted into the application's length unit, where it is still 0.
        d_planeLoc =
            newField(emptyAllowed,
                     0, SI.METER);

        guiPanel planePanel = new guiPanel(new GridBagLayout());
        GridBagUtil.add(planePanel, planeLabel,
                        0, 0, 1, 1, 0, 0, 0, 12, 0,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, d_planeCombo,
                        1, 0, 1, 1, 0, 0, 0, 6, 0,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, eqLabel,
                        2, 0, 1, 1, 0, 0, 0, 6, 0,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(planePanel, d_planeLoc, 
                        3, 0, 1, 1, 0, 0, 0, 0, 0,
                        0.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(this, planePanel,
                           0, 0, 6, 1, 0, 0, 6, 0, 0,
                           0.0, 0.0, GridBagConstraints.WEST);

        TitleSeparator boundSep = new TitleSeparator(__("Bounds"));

        guiPanel bp = d_boxGeomEditor.getPanel();

        GridBagUtil.add(this, boundSep,
                           0, 1, 6, 1, 0, 0, 6, 0, 2,
                           1.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(this, bp,
                            0, 2, 6, 1, 0, 12, 0, 0, 2,
                            1.0, 0.0, GridBagConstraints.WEST);

        // add some space at the bottom
        GridBagUtil.addGlue(this);

        // Enables the Y and Z bound fields for the X plane at start, without waiting for an item
        // event.
        selectPlane(X_PLANE);
    }

    private static guiUnitDoubleField newField(boolean emptyAllowed,
                                                   double val, Unit defUnit)
    {
        // Fields use the unit system's length unit; val arrives in defUnit and is converted into
        // it.
        Unit def = EltaBex.getApp().getUnitSystem().getLengthUnit();

        val = UnitDouble.convert(val, defUnit, def);

        guiUnitDoubleField f =
             new guiUnitDoubleField(val, def);
        f.setColumns(8);
        f.setEmptyAllowed(emptyAllowed);

        return f;
    }

    public String getGeomName()
    {
        return __("Rectangle");
    }

    public guiPanel getPanel()
    {
        return this;
    }

    public String[] getFaceNames()
    {
        return new String[] { FACE_NAME };
    }

    public int getNumFaces()
    {
        return 1;
    }

    public int[] getFaceOrder(IGeom g)
    {
        return null;
    }

    public guiComboBox<String> getPlaneCB()
    {
        return d_planeCombo;
    }

    public void setEnabled(boolean b)
    {
        super.setEnabled(b);

        // Re-applies the plane rule on enabling, so the two in-plane bound pairs are enabled and
        // the third stays disabled. With no selection (-1), every bound field ends up disabled.
        if (b)
            selectPlane(d_planeCombo.getSelectedIndex());
    }

    /**
     * Disables all six bound fields first, then enables the pair for each axis lying in the plane:
     * X enables Y and Z (indices 1 and 2), Y enables X and Z, and Z enables X and Y. NO_PLANE or
     * any other value leaves every bound field disabled.
     */
    public void selectPlane(int type)
    {
        guiUnitDoubleField[] mins = d_boxGeomEditor.getMinFields();
        guiUnitDoubleField[] maxs = d_boxGeomEditor.getMaxFields();

        for (int i = 0; i < mins.length; ++i)
            mins[i].setEnabled(false);
        for (int i = 0; i < maxs.length; ++i)
            maxs[i].setEnabled(false);

        switch(type)
        {
        case X_PLANE:
            mins[1].setEnabled(true);
            maxs[1].setEnabled(true);
            mins[2].setEnabled(true);
            maxs[2].setEnabled(true);
            break;

        case Y_PLANE:
            mins[0].setEnabled(true);
            maxs[0].setEnabled(true);
            mins[2].setEnabled(true);
            maxs[2].setEnabled(true);
            break;

        case Z_PLANE:
            mins[0].setEnabled(true);
            maxs[0].setEnabled(true);
            mins[1].setEnabled(true);
            maxs[1].setEnabled(true);
            break;

        default:
            break;
        }

        revalidate();
    }

    /** Validate the data in the fields
     */
    public boolean validateData(Collection<? extends IGeomSrc> sources,
    		                    boolean nonEmpty, boolean enablePrompts)
    {
        // Checks the panel's own fields first and returns at the first failure, so each later
        // check runs only when the earlier ones passed.
        if (!super.validateData(nonEmpty, enablePrompts))
            return false;

        int plane = d_planeCombo.getSelectedIndex();

        // if plane is Y or Z, validate X coordinate
        boolean validateX = (plane == Y_PLANE || plane == Z_PLANE);
        // if plane is X or Z, validate Y coordinate
        boolean validateY = (plane == X_PLANE || plane == Z_PLANE);
        // if plane is X or Y, validate Z coordinate
        boolean validateZ = (plane == X_PLANE || plane == Y_PLANE);

        guiUnitDoubleField[] mins = d_boxGeomEditor.getMinFields();
        guiUnitDoubleField[] maxs = d_boxGeomEditor.getMaxFields();

        // Whenever X is used, it is the first in-plane axis, so its min and max sit in slots 2 and
        // 4.
        if (validateX)
        {
            if (!GeomGuiUtil.validateMinMax(getParent(),
                                            mins[X_PLANE], maxs[X_PLANE],
                                            __("Min X"), __("Max X"), false,
                                            rectProp, 2, 4, sources,
                                            nonEmpty, enablePrompts))
                return false;
        }

        if (validateY)
        {
            // Y is the first in-plane axis for the X plane (slots 2 and 4) but the second for the
            // Z plane (slots 3 and 5).
            int ix = (plane == X_PLANE ? 2 : 3);
            
            if (!GeomGuiUtil.validateMinMax(getParent(),
                                            mins[Y_PLANE], maxs[Y_PLANE],
                                            __("Min Y"), __("Max Y"), false,
                                            rectProp, ix, ix + 2, sources,
                                            nonEmpty, enablePrompts))
                return false;
        }

        if (validateZ)
        {
            // Whenever Z is used, it is the second in-plane axis, so it uses slots 3 and 5.
            if (!GeomGuiUtil.validateMinMax(getParent(),
                                            mins[Z_PLANE], maxs[Z_PLANE],
                                            __("Min Z"), __("Max Z"), false,
                                            rectProp, 3, 5, sources,
                                            nonEmpty, enablePrompts))
                return false;
        }

        return true;
    }

    public void load(Collection<? extends IGeomSrc> geom)
    {
        // Reads the six rectProp slots across all given sources as unit values.
        UnitDouble[] vals =
            GeomGuiUtil.getDataVals(geom, rectProp, 6);
        
        // A null plane slot blanks the combo, the position and the box editor instead of filling
        // any field.
        if (vals[0] == null)
        {
            d_planeCombo.setSelectedItem(null);
            d_planeLoc.setValue(null);
            d_boxGeomEditor.load((AABoxGeom)null);
        }
        else
        {
            byte plane = (byte)vals[0].getValueNoUnit();
            d_planeLoc.setValue(vals[1]);
    
            guiUnitDoubleField[] mins = d_boxGeomEditor.getMinFields();
            guiUnitDoubleField[] maxs = d_boxGeomEditor.getMaxFields();
    
            // Slots 2 to 5 go to the in-plane axes in rectProp order. For plane 1 (Y), slot 2 is
            // min X, 3 is min Z, 4 is max X and 5 is max Z. A plane value outside 0 to 2 matches
            // no case and leaves the combo and bounds unchanged.
            switch(plane)
            {
            case 0:
                // selectPlane is called directly after setting the index, so the field states are
                // right even when setting the index raises no item event.
                d_planeCombo.setSelectedIndex(X_PLANE);
                selectPlane(X_PLANE);
                mins[1].setValue(vals[2]);
                mins[2].setValue(vals[3]);
                maxs[1].setValue(vals[4]);
                maxs[2].setValue(vals[5]);
                break;
    
            case 1:
                d_planeCombo.setSelectedIndex(Y_PLANE);
                selectPlane(Y_PLANE);
                mins[0].setValue(vals[2]);
                mins[2].setValue(vals[3]);
                maxs[0].setValue(vals[4]);
                maxs[2].setValue(vals[5]);
                break;
    
            case 2:
                d_planeCombo.setSelectedIndex(Z_PLANE);
                selectPlane(Z_PLANE);
                mins[0].setValue(vals[2]);
                mins[1].setValue(vals[3]);
                maxs[0].setValue(vals[4]);
                maxs[1].setValue(vals[5]);
                break;
            }
        }
    }

    public void save(Collection<? extends IGeomSrc> geom)
    {
        // With no plane selected, nothing is written back to the sources.
        String item = (String)d_planeCombo.getSelectedItem();
        if (item == null)
            return;

        guiUnitDoubleField[] mins = d_boxGeomEditor.getMinFields();
        guiUnitDoubleField[] maxs = d_boxGeomEditor.getMaxFields();

        guiUnitDoubleField min0 = null;
        guiUnitDoubleField min1 = null;
        guiUnitDoubleField max0 = null;
        guiUnitDoubleField max1 = null;

        // The combo index becomes the stored plane byte. The switch picks the two in-plane axes in
        // the same first/second order that rectProp uses.
        byte plane = (byte)d_planeCombo.getSelectedIndex();

        switch(plane)
        {
        case X_PLANE:
            plane = 0;
            min0 = mins[1];
            min1 = mins[2];
            max0 = maxs[1];
            max1 = maxs[2];
            break;

        case Y_PLANE:
            plane = 1;
            min0 = mins[0];
            min1 = mins[2];
            max0 = maxs[0];
            max1 = maxs[2];
            break;

        case Z_PLANE:
            plane = 2;
            min0 = mins[0];
            min1 = mins[1];
            max0 = maxs[0];
            max1 = maxs[1];
            break;
        }

        // Values are passed in rectProp slot order: plane, position, first min, second min, first
        // max, second max. The plane number is wrapped in Geometry.LU, and load reads it back with
        // getValueNoUnit.
        GeomGuiUtil.setDataVals(geom, rectProp,
            new UnitDouble(plane, Geometry.LU),
            d_planeLoc.getValue(),
            min0.getValue(), min1.getValue(),
            max0.getValue(), max1.getValue());
    }

    /**
     * Loads one rectangle: its bounding box fills all six bound fields, then the plane code picks
     * the combo entry, with any code other than 0 or 1 treated as Z.
     */
    public void load(AARectangle geom)
    {
        d_planeLoc.setValue(new UnitDouble(geom.d_planeVal,
                                                     Geometry.LU));

        AABox box = geom.getBoundingBox(new AABox());

        AABoxGeom bg = new AABoxGeom(box);

        d_boxGeomEditor.load(bg);

        if (geom.d_plane == 0)
            d_planeCombo.setSelectedIndex(X_PLANE);
        else if (geom.d_plane == 1)
            d_planeCombo.setSelectedIndex(Y_PLANE);
        else
            d_planeCombo.setSelectedIndex(Z_PLANE);
    }

    /**
     * Builds a rectangle from the fields, using the flags to mark which axes lie in the plane. X
     * and Y gives the Z plane (2) with X then Y bounds; Y and Z gives the X plane (0). Any other
     * case gives the Y plane (1) with X and Z bounds, including no selection, where all three
     * flags are false.
     */
    public AARectangle saveData()
    {
        int plane = d_planeCombo.getSelectedIndex();

        // if plane is Y or Z, use X coordinate
        boolean validateX = (plane == Y_PLANE || plane == Z_PLANE);
        // if plane is X or Z, use Y coordinate
        boolean validateY = (plane == X_PLANE || plane == Z_PLANE);
        // if plane is X or Y, use Z coordinate
        boolean validateZ = (plane == X_PLANE || plane == Y_PLANE);

        // The box editor returns full 3D min and max points; only the two in-plane components are
        // copied into the rectangle.
        AABoxGeom bg = d_boxGeomEditor.save();

        Point3d min = bg.min;
        Point3d max = bg.max;

        // The position is converted to Geometry.LU, the same unit load(AARectangle) uses when
        // filling the field.
        double planeVal = d_planeLoc.getValue().getValue(Geometry.LU);

        byte rplane;

        if (validateX && validateY)
        {
            rplane = 2;
            return new AARectangle(rplane, planeVal, min.x, min.y, max.x, max.y);
        }

        if (validateY && validateZ)
        {
            rplane = 0;
            return new AARectangle(rplane, planeVal, min.y, min.z, max.y, max.z);
        }

        rplane = 1;
        return new AARectangle(rplane, planeVal, min.x, min.z, max.x, max.z);
    }
}
