/*
 * Models one boundary-output request: a quantity name, an optional DTSAM sampling interval and a
 * table of extra named parameters, which getInputRecords writes out as a single BNDF input record.
 * Two extra names, CHARACTERISTIC_VELOCITY and GAUGE_TEMPERATURE, are mirrored onto the MISC
 * record of each attached PyroMod domain by setExtraParam, read back from the first domain by
 * getExtraParam, cleared there by destroy, and left out of the BNDF output. Deserialization
 * converts entries of the legacy ExtraParam type and, for older streams, discards a DTSAM that
 * falls outside its range. setDTSam, setQuantity and setExtraParam each fire a domain event after
 * changing state.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import melvotra.util.ValueRange;

/**
 * A BNDF record: a boundary quantity written to the FDS input, with an
 * optional sampling interval (DTSAM) and extra named parameters.
 */
public class BNDFRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject
{
    static final long serialVersionUID = 1L;

    public boolean destroy()
    {
        // The extra parameters are collected once and checked against every domain, so a domain's
        // MISC values are cleared only if this record holds an entry of that name.
        ExtraParam[] params = getAllExtraParams();

        Iterator<PyroMod> it = getDomains().iterator();

        PyroMod mod = null;

        while (it.hasNext()) {
            mod = it.next();

            for (int i = 0; i < params.length; i++) {
                if (params[i].d_sName.equals("CHARACTERISTIC_VELOCITY")) {
                    mod.getMiscManager().getMiscRecord().setCharVel(null);
                } else if (params[i].d_sName.equals("GAUGE_TEMPERATURE")) {
                    mod.getMiscManager().getMiscRecord().setGaugeTemp(null);
                }
            }
        }

        return true;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing BNDFRecord; clone
     * therefore builds entries with copy.new so that they are tied to the copy.
     */
    public class ExtraParam implements Serializable
    {
        static final long serialVersionUID = 1L;

        public String d_sName;
        public double d_dValue;
        public UnitDouble d_udValue;

        /**
         * Key passed to UnitSystem.getUnit when the value is converted for the FDS output.
         */
        int d_unitType;

        public ExtraParam(String sName, UnitDouble udValue, int iUnitType)
        {
            d_udValue = udValue;
            d_sName = sName;
            d_unitType = iUnitType;
        }
    }

    public final static String DEPTH = "DEPTH";
    public final static UnitDouble DEF_DEPTH
        = new UnitDouble(0.0d, SI.METER);


    /**
     * Allowed ranges by parameter name; only DTSAM is registered, with a minimum of zero in the
     * FDS SI time unit, so getValueRange returns null for any other name.
     */
    private final static Hashtable<String, ValueRange> d_ranges;

    static {
        UnitSystem us = FdsSISystem.getInstance();

        d_ranges = new Hashtable<String, ValueRange>(1);

        d_ranges.put("DTSAM", UnitDoubleValueRange.createCheckedMin(
                0.0d, us.getTimeUnit(), false));
    }

    public static ValueRange getValueRange(String sName)
    {
        return d_ranges.get(sName);
    }

    private UnitDouble d_dtsam = null;
    private String d_quantity = null;
    /**
     * Maps a parameter name to its ExtraParam; after readObject no entry of the legacy type
     * remains.
     */
    private Hashtable d_htExtraParams = new Hashtable(5);

    public BNDFRecord(UnitDouble dtsam, String quantity)
    {
        d_quantity = quantity;
        d_dtsam = dtsam;
    }

    private void readObject(ObjectInputStream s) throws IOException,
    ClassNotFoundException
    {
        s.defaultReadObject();

        // Legacy entries are converted first, so the rest of the object sees only current
        // ExtraParam values.
        updateExtraParams();

        //Models older than version 13 may hold an out-of-range DTSAM; drop it.
        if((!(s instanceof EltaBexObjectInputStream) ||
                (s instanceof EltaBexObjectInputStream &&
                        ((EltaBexObjectInputStream)s).getVersion() <
                        13)) &&
                        d_dtsam != null) {
            // A plain ObjectInputStream is treated like a stream older than version 13, so the
            // check also runs there.
            ValueRange dtsamRange = getValueRange("DTSAM");

            if (!dtsamRange.checkValue(d_dtsam)) {
                d_dtsam = null;
            }
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof BNDFRecord)) {
            return false;
        }

        BNDFRecord rec = (BNDFRecord)o;

        // d_quantity is dereferenced directly, so this requires a non-null quantity; DTSAM counts
        // as equal when both are null.
        if (d_quantity.equals(rec.d_quantity) &&
                d_htExtraParams.equals(rec.d_htExtraParams) &&
                (d_dtsam == null ? rec.d_dtsam == null :
                    d_dtsam.equals(rec.d_dtsam))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deep-copies DTSAM and every extra value. The copy has no domains yet, so its table is
     * filled directly.
     */
    public Object clone()
    {
        UnitDouble dtsamClone = d_dtsam != null ? (UnitDouble)d_dtsam.clone() :
                                                  null;

        BNDFRecord copy = new BNDFRecord(dtsamClone, d_quantity);

        Iterator it = d_htExtraParams.values().iterator();

        while (it.hasNext()) {
            ExtraParam cur = (ExtraParam)it.next();

            // The value is cloned as well, so editing an extra on the copy leaves the original
            // untouched.
            copy.d_htExtraParams.put(cur.d_sName, copy.new ExtraParam(cur.d_sName,
                    (UnitDouble)cur.d_udValue.clone(), cur.d_unitType));
        }

        return copy;
    }

    private void updateExtraParams()
    {
        Iterator it = d_htExtraParams.keySet().iterator();

        while (it.hasNext()) {
            String name = (String)it.next();

            Object val = d_htExtraParams.get(name);

            // Only entries of the legacy type are rewritten; current entries are left as they are.
            if (val instanceof eltabex.legacy_2006_2.legacy.BNDFRecord.ExtraParam) {
                eltabex.legacy_2006_2.legacy.BNDFRecord.ExtraParam pair = (eltabex.legacy_2006_2.legacy.BNDFRecord.ExtraParam)val;

                // The legacy double is read as degrees Celsius and stored with unit type 1, so a
                // legacy value of 20.0 becomes 20 °C.
                UnitDouble ud = new UnitDouble(pair.d_dValue, SI.CELSIUS);

                ExtraParam newPair = new ExtraParam(name, ud,
                        1);

                d_htExtraParams.put(name, newPair);
            }
        }
    }

    public UnitDouble getDTSam()
    {
        return d_dtsam;
    }

    public void setDTSam(UnitDouble dt)
    {
        d_dtsam = dt;

        fireDomainEvent(new PyroDomainEvent(this, BNDFRecord.class,
                5));
    }

    public String getQuantity()
    {
        return d_quantity;
    }

    public void setQuantity(String s)
    {
        d_quantity = s;

        fireDomainEvent(new PyroDomainEvent(this, BNDFRecord.class,
                5));
    }

    public UnitDouble getExtraParam(String name)
    {
        Iterator<PyroMod> it = getDomains().iterator();

        PyroMod mod = null;

        while (it.hasNext()) {
            mod = it.next();

            // The first domain decides the result: the two mirrored names come from its MISC
            // record, and every other name from this record's table.
            if (name.equals("CHARACTERISTIC_VELOCITY")) {
                return mod.getMiscManager().getMiscRecord().getCharVel();
            } else if (name.equals("GAUGE_TEMPERATURE")) {
                return mod.getMiscManager().getMiscRecord().getGaugeTemp();
            } else {
                ExtraParam ep = (ExtraParam)d_htExtraParams.get(name);

                return ep.d_udValue;
            }
        }

        // With no domains attached the table is used directly, so the name must have been stored
        // before or the dereference fails.
        ExtraParam ep = (ExtraParam)d_htExtraParams.get(name);

        return ep.d_udValue;
    }

    public int getExtraParamUnitType(String name)
    {
        ExtraParam ep = (ExtraParam)d_htExtraParams.get(name);

        return ep.d_unitType;
    }

    public ExtraParam[] getAllExtraParams()
    {
        Collection values = d_htExtraParams.values();

        return (ExtraParam[])values.toArray(new ExtraParam[values.size()]);
    }

    public void setExtraParam(String name, UnitDouble val, int unitType)
    {
        Iterator<PyroMod> it = getDomains().iterator();

        PyroMod mod = null;

        while (it.hasNext()) {
            mod = it.next();

            // The two mirrored names go to each domain's MISC record and are still kept in the
            // local table, so getAllExtraParams lists them.
            if (name.equals("CHARACTERISTIC_VELOCITY")) {
                mod.getMiscManager().getMiscRecord().setCharVel(val);
            } else if (name.equals("GAUGE_TEMPERATURE")) {
                mod.getMiscManager().getMiscRecord().setGaugeTemp(val);
            }

            // For an existing name only the value is replaced; the unit type stored first is kept.
            ExtraParam ep = (ExtraParam)d_htExtraParams.get(name);

            if (ep == null) {
                ExtraParam newEp = new ExtraParam(name, val, unitType);

                d_htExtraParams.put(name, newEp);
            } else {
                ep.d_udValue = val;
            }
        }

        // One event is fired after all domains have been updated.
        fireDomainEvent(new PyroDomainEvent(this, BNDFRecord.class,
                5));
    }

    public String getFDSType()
    {
        return "BNDF";
    }

    public void getInputRecords(Collection<FDSInputRecord> collFDSRecords)
    {
        FDSInputRecord rec = new FDSInputRecord();

        rec.setType("BNDF");

        rec.setValue("QUANTITY", d_quantity);

        UnitSystem us = FdsSISystem.getInstance();

        // DTSAM is written only when set, converted to the FDS SI time unit.
        if (d_dtsam != null) {
            rec.setValue("DTSAM",
                    new Double(d_dtsam.getValue(us.getTimeUnit())));
        }

        ExtraParam[] aEPs = getAllExtraParams();

        for (int ii = 0; ii < aEPs.length; ii++) {
            // These two names are skipped because they are written through the MISC record, not on
            // BNDF.
            if (!(aEPs[ii].d_sName.equals("CHARACTERISTIC_VELOCITY")) &&
                    !(aEPs[ii].d_sName.equals("GAUGE_TEMPERATURE"))) {
                // Each remaining extra is converted to the unit its unit type selects; a parameter
                // with unit type 1 is written in us.getUnit(1).
                rec.setValue(aEPs[ii].d_sName, new Double(
                        aEPs[ii].d_udValue.getValue(
                                us.getUnit(aEPs[ii].d_unitType))));
            }
        }

        collFDSRecords.add(rec);
    }

    public String getTypeDescription()
    {
        return "Boundary Quantity";
    }
}
