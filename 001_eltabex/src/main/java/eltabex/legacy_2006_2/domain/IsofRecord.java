package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Represents a isosurface generation specification.
 */

public class IsofRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject {
    /**
     * Instances are serialized, so this ID must stay unchanged for saved models to keep loading.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The values of the iso surfaces.
     */
    private final Vector d_values;
    /**
     * The gas phase quantity for which isosurfaces are being generated.
     */
    private final String d_gasPhaseQuantity;
    /**
     * The time slice interval, specified by DTSAM.
     */
    private final UnitDouble d_dtsam;
    /**
     * The time unit.
     */
    private final Unit d_timeUnit;
    /**
     * The physical units of the values of the isosurfaces.
     */
    private Unit d_quantityUnit;

    /**
     * A constructor.
     * @param values The values of the iso surfaces.
     * @param gasPhaseQuantity The gas phase quantity for which iso surfaces are being generated.
     * @param dtsam The time slice interval, specified by DTSAM.
     */
    public IsofRecord(Vector values, String gasPhaseQuantity, UnitDouble dtsam) {
        d_values = values;
        d_gasPhaseQuantity = gasPhaseQuantity;
        d_dtsam = dtsam;
        // When no DTSAM is given, the time unit falls back to the FDS SI time unit, so d_timeUnit
        // is never null after construction.
        if ( d_dtsam != null ) {
            d_timeUnit = d_dtsam.getUnit();
        } else {
            d_timeUnit = FdsSISystem.getInstance().getTimeUnit();
        }
    }

    /**
     * Returns the values of the iso surfaces.
     * @return The values of the iso surfaces.
     */
    public Vector getValues() {
        return d_values;
    }

    /**
     * Returns the gas phase quantity for wich iso surfaces are being generated.
     * @return The gas phase quantity for which iso surfaces are being generated.
     */
    public String getGasPhaseQuantity() {
        return d_gasPhaseQuantity;
    }

    /**
     * Returns the time slice interval.
     * @return The time slice interval, specified by DTSAM.
     */
    public UnitDouble getDtsam() {
        return d_dtsam;
    }

    /**
     * {@inheritDoc}
     */
    public String getFDSType() {
        return "ISOF";
    }

    /**
     * Emits one ISOF record carrying QUANTITY, one VALUE(n) per isosurface value, and DTSAM if a
     * time slice interval is set.
     */
    public void getInputRecords(Collection<FDSInputRecord> records) {
        FDSInputRecord r = new FDSInputRecord();
        r.setType("ISOF");
        r.setValue("QUANTITY", getGasPhaseQuantity());
        Unit quantityUnit = null;
        //
        // The units of the values depend on the quantity.
        //
        if ( d_gasPhaseQuantity.equals("TEMPERATURE") ) {
            quantityUnit = FdsSISystem.getInstance().getTempUnit();
        } else if ( d_gasPhaseQuantity.equals("HRRPUV") ) {
            quantityUnit = FdsSISystem.getInstance().getHRRPUVUnit();
        } else if ( d_gasPhaseQuantity.equals("DENSITY") ) {
            quantityUnit = FdsSISystem.getInstance().getDensityUnit();
        } else if ( d_gasPhaseQuantity.equals("MIXTURE_FRACTION") ) {
            quantityUnit = FdsSISystem.getInstance().getMixFracUnit();
        }
        //
        // Write out the values.
        //
        for( int i = 0, s = d_values.size(); i < s; i++ ) {
            // Every element must be a UnitDouble here; readObject converts plain Doubles from
            // older files before this is called.
            UnitDouble v = (UnitDouble)d_values.get(i);
            r.setValue("VALUE(" + (i + 1) + ')', new Double(v.getValue(quantityUnit)));
        }
        //
        // Write out the time interval for each time slice.
        //
        if ( getDtsam() != null ) {
            UnitDouble dt = getDtsam();
            Unit t = FdsSISystem.getInstance().getTimeUnit();
            if ( d_timeUnit != t ) {
                // This value is overwritten by the next setValue on the same key, so the value
                // expressed in the FDS time unit is the one that is kept.
                r.setValue("DTSAM", new Double(d_timeUnit.getConverterTo(t).convert(dt.getValue(d_timeUnit))));
            }
            r.setValue("DTSAM", new Double(dt.getValue(t)));
        }
        records.add(r);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if ( o == this ) {
            return true;
        } else if ( o instanceof IsofRecord ) {
            IsofRecord b = (IsofRecord)o;
            boolean equalContents = false;
            Vector v1 = d_values;
            Vector v2 = b.d_values;
            if (v1.size() == v2.size()) {
                equalContents = true;
                for ( int i = 0; i < v1.size(); i++ ) {
                    UnitDouble u1 = (UnitDouble)v1.elementAt(i);
                    UnitDouble u2 = (UnitDouble)v2.elementAt(i);
                    // A null element in either list makes the records unequal, even when both
                    // lists hold null in that position.
                    if ( u1 == null || u2 == null ) {
                        equalContents = false;
                    } else if ( u2.getUnit() != u1.getUnit() ||
                                u2.getValue(u2.getUnit()) != u1.getValue(u1.getUnit()) ) {
                        equalContents = false;
                    }
                }
            }
            return equalContents && b.d_gasPhaseQuantity.equals(d_gasPhaseQuantity) &&
                   ( d_dtsam == null ? b.d_dtsam == null : d_dtsam.equals(b.d_dtsam) );
        } else {
            return false;
        }
    }

    /**
     * A private readObject() method, which initializes the the physical units of the iso surface values
     * appropriately.
     * @param s The stream.
     * @throws IOException If de-serialization fails.
     * @throws ClassNotFoundException If de-serialization fails for a similar reason.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        //
        // Read non-transient stuff.
        //
        s.defaultReadObject();
        //
        // The units of the values depend on the quantity.
        //
        Unit quantityUnit = null;
        if ( d_gasPhaseQuantity.equals("TEMPERATURE") ) {
            quantityUnit = FdsSISystem.getInstance().getTempUnit();
        } else if ( d_gasPhaseQuantity.equals("HRRPUV") ) {
            quantityUnit = FdsSISystem.getInstance().getHRRPUVUnit();
        } else if ( d_gasPhaseQuantity.equals("DENSITY") ) {
            quantityUnit = FdsSISystem.getInstance().getDensityUnit();
        } else if ( d_gasPhaseQuantity.equals("MIXTURE_FRACTION") ) {
            quantityUnit = FdsSISystem.getInstance().getMixFracUnit();
        }
        //
        // Traverse the values and convert ones that are in fact plain Doubles to UnitDoubles.
        //
        for ( int i = 0; i < d_values.size(); i++ ) {
            if ( d_values.get(i) instanceof Double ) {
                UnitDouble value = new UnitDouble(((Double)d_values.get(i)).doubleValue(), quantityUnit);
                d_values.set(i, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getTypeDescription() {
        return "Isosurface";
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() {
        Vector v = (Vector)d_values.clone();
        String p = d_gasPhaseQuantity;
        UnitDouble u = d_dtsam == null ? null : (UnitDouble)d_dtsam.clone();
        return new IsofRecord(v, p, u);
    }
}
