/*
 * Holds one point heat detector (location, RTI, activation temperature and label), draws it as an
 * 8-pixel red point and exports it as a single FDS HEAT input record. Each public setter stores
 * the new value and then calls the local fireDomainEvent override with tellDeps true, so objects
 * depending on the detector are updated. Label changes go only through the Task returned by
 * taskSetLabel, whose callback reaches the private setter. The unit quantities are converted to
 * the FDS SI units only at export time.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnTask;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

public class HeatDetector extends ADomainObject<PyroMod> implements Serializable, DisplayablePointObject, IPyroDependedOn, IFDSRenderable {

    static final long serialVersionUID = 1L;
    private UnitPoint3D d_pLocation;
    private UnitDouble d_dRTI;
    private UnitDouble d_dActivationTemp;
    private String d_sLabel;

    /**
     * Stores the given references as they are, with no copying or null checks; a null label later
     * makes equals throw NullPointerException.
     */
    public HeatDetector(UnitPoint3D pLocation, UnitDouble dRTI, UnitDouble dActivationTemp, String sLabel) {
        super();
        d_pLocation = pLocation;
        d_dRTI = dRTI;
        d_dActivationTemp = dActivationTemp;
        d_sLabel = sLabel;
    }

    public UnitPoint3D getLocation() {
        return d_pLocation;
    }

    public Color getColor() {
        return Color.red;
    }

    public int getPointSize() {
        return 8;
    }

    /**
     * Passing true to fireDomainEvent runs a dependency-change task for this detector after the
     * event, so dependents see the new location.
     */
    public void setLocation(UnitPoint3D sLocation) {
        d_pLocation = sLocation;

        fireDomainEvent(new PyroDomainEvent(this, HeatDetector.class, 5), true);
    }

    public UnitDouble getRTI() {
        return d_dRTI;
    }

    public void setRTI(UnitDouble sRTI) {
        d_dRTI = sRTI;

        fireDomainEvent(new PyroDomainEvent(this, HeatDetector.class, 5), true);
    }

    public UnitDouble getActivationTemp() {
        return d_dActivationTemp;
    }

    public void setActivationTemp(UnitDouble sActivationTemp) {
        d_dActivationTemp = sActivationTemp;

        fireDomainEvent(new PyroDomainEvent(this, HeatDetector.class, 5), true);
    }

    public String getLabel() {
        return d_sLabel;
    }

    /**
     * Nothing changes until the returned Task runs; the task gets this detector, the new label and
     * the current domains, and applies the label through the setID callback.
     */
    public Task taskSetLabel(final String sLabel) {
        return new AChangePyroDepOnIDTask(this, sLabel, getDomains()) {
            public void setID(String sID) {
                HeatDetector.this.setLabel(sID);
            }
        };
    }

    /**
     * Passes false for tellDeps, so no dependency task runs from here; the enclosing rename task
     * from taskSetLabel is the only caller.
     */
    private void setLabel(String sLabel) {
        d_sLabel = sLabel;

        fireDomainEvent(new PyroDomainEvent(this, HeatDetector.class, 5), false);
    }

    public String getFDSType() {
        return "HEAT";
    }

    /**
     * Builds one HEAT record and appends it to the caller's collection. XYZ is a three-element
     * Vector in x, y, z order in FdsSISystem length units; RTI and activation temperature are
     * converted to that system's RTI and temperature units.
     */
    public void getInputRecords(Collection<FDSInputRecord> records) {
        FDSInputRecord record = new FDSInputRecord();

        record.setType("HEAT");

        UnitSystem fdsSystem = FdsSISystem.getInstance();

        Vector pointVec = new Vector(3);
        pointVec.add(new Double(d_pLocation.x(fdsSystem.getLengthUnit())));
        pointVec.add(new Double(d_pLocation.y(fdsSystem.getLengthUnit())));
        pointVec.add(new Double(d_pLocation.z(fdsSystem.getLengthUnit())));

        record.setValue("XYZ", pointVec);

        record.setValue("RTI", new Double(d_dRTI.getValue(fdsSystem.getRtiUnit())));

        record.setValue("ACTIVATION_TEMPERATURE", new Double(d_dActivationTemp.getValue(fdsSystem.getTempUnit())));

        record.setValue("LABEL", d_sLabel);

        records.add(record);
    }

    /**
     * Returns false for null or any non-HeatDetector, then compares label, location, RTI and
     * activation temperature in that order, stopping at the first mismatch.
     */
    public boolean equals(Object other) {
        if (!(other instanceof HeatDetector))
            return false;

        HeatDetector hOther = (HeatDetector) other;

        if (!d_sLabel.equals(hOther.d_sLabel)) return false;
        if (!d_pLocation.equals(hOther.d_pLocation)) return false;
        if (!d_dRTI.equals(hOther.d_dRTI)) return false;
        if (!d_dActivationTemp.equals(hOther.d_dActivationTemp)) return false;

        return true;
    }

    /**
     * Location, RTI and activation temperature are copied through their own clone methods; the
     * label String is shared, which is harmless because strings are immutable.
     */
    public Object clone() {
        return new HeatDetector((UnitPoint3D) d_pLocation.clone(), (UnitDouble) d_dRTI.clone(), (UnitDouble) d_dActivationTemp.clone(), d_sLabel);
    }

    /**
     * The label serves as the unique ID, and HeatDetectorList uses it as the key for lookup and
     * duplicate checks.
     */
    public String getUniqueID() {
        return getLabel();
    }

    public String getTypeDescription() {
        return "Heat Detector";
    }

    public Object getUniqueTypeKey() {
        return getFDSType();
    }

    // Fires the event and, if requested, notifies the objects depending on this one
    public boolean fireDomainEvent(IDomainEvent event, boolean tellDeps) {
        // Both the event and the optional dependency task run between pauseUpdates and
        // resumeUpdates; the result of the superclass fire is returned whatever tellDeps is.
        pauseUpdates();

        boolean retVal = super.fireDomainEvent(event);

        if (tellDeps) (new AChangePyroDepOnTask(this, getDomains())).run();

        resumeUpdates();

        return retVal;
    }
}
