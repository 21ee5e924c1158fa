/*
 * Keeps heat detectors in a Vector, keyed and looked up by label, for the domain manager
 * framework. The protected add and remove are reached through the Tasks built by taskAddAll and
 * taskRemoveAll, and by fromLegacy when converting an old list. Each change updates the superclass
 * first, then the Vector, then fires a domain event. add rejects any detector whose label is
 * already present, which keeps labels unique.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.dependencies.APyroManReplaceDepOnTask;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

public class HeatDetectorList extends APyroDomainManager<String, HeatDetector> implements Serializable {
    static final long serialVersionUID = 1L;

    private Vector<HeatDetector> d_heatDetectors = new Vector<HeatDetector>();

    public Collection<? extends HeatDetector> toCollection() {
        return new PyroCollection<HeatDetector>(this);
    }

    /**
     * A duplicate label returns false with no state change and no event. For example, adding a
     * second detector labelled "HD1" while "HD1" exists leaves the list as it was.
     */
    protected boolean add(HeatDetector heatDetector) {
        if (get(heatDetector.getLabel()) != null) return false;

        super.add(heatDetector);

        boolean retVal = d_heatDetectors.add(heatDetector);

        fireDomainEvent(new PyroDomainEvent(this, heatDetector, HeatDetector.class, 3));

        return retVal;
    }

    /**
     * Always returns true and fires the removal event, even when the detector was not in the
     * Vector.
     */
    protected boolean remove(HeatDetector heatDetector) {
        super.remove(heatDetector);

        d_heatDetectors.remove(heatDetector);

        fireDomainEvent(new PyroDomainEvent(this, heatDetector, HeatDetector.class, 4));

        return true;
    }

    public boolean contains(String sLabel) {
        return indexOf(sLabel) >= 0;
    }

    /**
     * Linear scan returning the first index whose label equals sLabel, or -1 if none does; a
     * stored detector with a null label throws NullPointerException here.
     */
    public int indexOf(String sLabel) {
        int iRetVal = -1;
        for (int i = 0; i < size(); i++) {
            if (d_heatDetectors.get(i).getLabel().equals(sLabel)) {
                iRetVal = i;
                break;
            }
        }

        return iRetVal;
    }

    public HeatDetector get(String sLabel) {
        int idx = indexOf(sLabel);

        if (idx < 0)
            return null;

        return d_heatDetectors.get(idx);
    }

    /**
     * Out-of-range indexes give null rather than an exception: with two detectors, getAt(2) and
     * getAt(-1) both return null.
     */
    public HeatDetector getAt(int iIdx) {
        if (iIdx >= size() || iIdx < 0)
            return null;

        return d_heatDetectors.get(iIdx);
    }

    public Iterator<HeatDetector> iterator() {
        return d_heatDetectors.iterator();
    }

    public int size() {
        return d_heatDetectors.size();
    }

    public boolean isEmpty() {
        return d_heatDetectors.isEmpty();
    }

    public HeatDetector[] toArray() {
        return toArray(new HeatDetector[d_heatDetectors.size()]);
    }

    public HeatDetector[] toArray(HeatDetector[] destArr) {
        return d_heatDetectors.toArray(destArr);
    }

    /**
     * Each legacy element is cast to HeatDetector, so any other type throws ClassCastException;
     * elements with repeated labels are dropped because add returns false for them.
     */
    public static HeatDetectorList fromLegacy(eltabex.legacy_2006_2.legacy.HeatDetectorList legacyList) {
        HeatDetectorList hdl = new HeatDetectorList();

        for (Object hd : legacyList)
            hdl.add((HeatDetector) hd);

        return hdl;
    }

    public Class<HeatDetector> getVClass() {
        return HeatDetector.class;
    }

    public Class<String> getKClass() {
        return String.class;
    }

    public boolean canMakeUnique(HeatDetector value) {
        return true;
    }

    /**
     * The inner task renames the detector through taskSetLabel, using a name that getUniqueName
     * derives from the detector's current label and this list.
     */
    public Task taskMakeUnique(HeatDetector value) {
        return new AMakeUniqueNameTask<HeatDetector>(getDomains(), value) {
            protected Task taskMakeUnique(HeatDetector hd) {
                return hd.taskSetLabel(APyroDomainManager.getUniqueName(HeatDetectorList.this, hd.getLabel()));
            }
        };
    }

    /**
     * Matches by label alone, so it can return a different instance that happens to share the
     * label.
     */
    public HeatDetector get(HeatDetector v) {
        return get(v.getLabel());
    }

    public String describeObject(HeatDetector hd) {
        return hd.getLabel();
    }

    public Task taskAddAll(Collection<? extends HeatDetector> vals) {
        return new APyroManAddTask<String, HeatDetector>(this, vals) {
            public boolean add(HeatDetector hd) {
                return HeatDetectorList.this.add(hd);
            }

            public boolean remove(HeatDetector hd) {
                return HeatDetectorList.this.remove(hd);
            }
        };
    }

    /**
     * Unlike IsofList, the replace task here also receives the domains, so replacements are
     * handled as changes to an object others depend on.
     */
    public Task taskRemoveAll(List<HeatDetector> oldVals, List<HeatDetector> newVals) {
        return new APyroManReplaceDepOnTask<String, HeatDetector>(this, oldVals, newVals, getDomains()) {
            public boolean add(HeatDetector hd) {
                return HeatDetectorList.this.add(hd);
            }

            public boolean remove(HeatDetector hd) {
                return HeatDetectorList.this.remove(hd);
            }
        };
    }
}
