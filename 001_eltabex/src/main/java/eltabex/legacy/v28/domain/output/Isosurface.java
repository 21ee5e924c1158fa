/*
 * Holds the measurement drawn as isosurfaces and the list of contour values to draw it at, and
 * takes its name from the measurement's description. Both setters replace the reference and fire
 * changedEvt. The contour list is stored and returned as given, not copied.
 */
package eltabex.legacy.v28.domain.output;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.INamed;
import eltabex.domain.measure.Measurement;

import melvotra.units.UnitDouble;
import melvotra.util.Task;

public class Isosurface extends APyroObject implements INamed
{
    private static final long serialVersionUID = 1L;
    
    private Measurement          d_measurement;
    private List<UnitDouble>     d_contours;
    
    public Isosurface(Measurement msr,UnitDouble ... contours) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding to or
        // removing from these contours later fails.
        this(msr,Arrays.asList(contours));
    }

    public Isosurface(Measurement msr,List<UnitDouble> contours) {
        d_measurement  = msr;
        d_contours    = contours;
    }
    
    @Override public String getName() { return d_measurement.getDescription(); }
    @Override public Task taskSetName(String name) { return null; }

    public void setMeasurement(Measurement msr)
    {
        d_measurement = msr;
        changedEvt();
    }
    public Measurement getMeasurement() { return d_measurement; }

    public void setContours(List<UnitDouble> contours)
    {
        d_contours = contours;
        changedEvt();
    }
    
    public List<UnitDouble> getContours() {
        return d_contours;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof Isosurface)) return false;

        Isosurface iso = (Isosurface)obj;
        // List.equals compares contours element by element in order, so the same values in another
        // order are unequal.
        return d_measurement.equals(iso.d_measurement)
                && d_contours.equals(iso.d_contours);
    }
}
