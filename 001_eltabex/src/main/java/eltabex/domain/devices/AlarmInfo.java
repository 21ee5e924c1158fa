/*
 * Immutable alarm settings made of a setpoint and trip flags. The class also has a check that
 * reports whether an alarm changed and, when the alarm was removed, disconnects the input pins
 * that depend on its source from the given logic output pin.
 */
package eltabex.domain.devices;

import java.io.Serializable;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class AlarmInfo implements Serializable {
    public AlarmInfo(UnitDouble setpoint) {
        // The default flags are LATCH alone.
        this(setpoint,TripFlags.DEFAULT);
    }
    public AlarmInfo(UnitDouble setpoint, int tripFlags) {
        this.setpoint = setpoint;
        this.tripFlags = tripFlags;
    }
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof AlarmInfo))
            return false;
        AlarmInfo a = (AlarmInfo) o;
        // The setpoint must be non-null here and in hashCode.
        return (setpoint.equals(a.setpoint) &&
                tripFlags == a.tripFlags);
    }
    public int hashCode() {
        return (10462195 +
                tripFlags +
                setpoint.hashCode());
    }
    // return true if something changed
    public static boolean checkAlarmChange(ISignalSource src, AlarmInfo old, AlarmInfo aNew, LogicOutPin lop) {
        // Settings judged equal by theUtil.equal report no change and disconnect nothing.
        if (theUtil.equal(old,aNew))
            return false;
        PyroMod mod = src.getDomain();
        // Only removal disconnects pins; a changed setpoint or changed flags just report true.
        // Without a domain, nothing is disconnected but true is still returned.
        if (aNew == null && mod != null) {
            DepSnapshot dep = mod.getDependencies(src);
            Set<IDirectDependent> dds = dep.getDependents(src);
            for (IDirectDependent dd : dds)
                if (dd instanceof IInPin)
                    ((IInPin) dd).disconnect(lop);
        }
        return true;
    }
    public final UnitDouble setpoint;
    public final int tripFlags;
    
    static final long serialVersionUID = 0x1;
}
