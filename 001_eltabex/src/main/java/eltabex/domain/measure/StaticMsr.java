package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Measurements of which there are only a static set (e.g. 3 components of gravity vector)
 */
public class StaticMsr extends AMeasurement implements IMsrProducer {
    static final long serialVersionUID = 1;

    // ID -> corresponding MsrCaps
    private static Map<Integer, MsrCaps> s_msrCaps = new HashMap<Integer, MsrCaps>();

    // Provides identity
    private final int d_id;

    /**
     * Shorthand for a measurement that is not Mixture Fraction only.
     */
    public StaticMsr(int id,
                     String name,
                     int unitType,
                     int quantityType,
                     int outputTypes) {
        this(id, name, unitType, quantityType, outputTypes, false);
    }

    /**
     * @param id Identity that will be used for hashCode, equals, etc.
     * @param name Base name of the quantity.
     * @param unitType The UnitType of the measurement
     * @param quantityType The quantity type (QUANTITY_TYPE)
     * @param outputTypes The output types it supports (OUTPUT_TYPE flags)
     * @param mixFracOnly Whether the measurement is Mixture Fraction only
     */
    public StaticMsr(int id,
                     String name,
                     int unitType,
                     int quantityType,
                     int outputTypes,
                     boolean mixFracOnly) {
        // Caps are registered before the superclass sees them, so the static map already holds
        // them when the object exists and later deserialization can find them by ID.
        super(registerCaps(id, name, unitType, quantityType, outputTypes, mixFracOnly));
        d_id = id;
    }

    // See Measurement
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Caps are not restored from the stream; they are looked up again from the static map by
        // ID, so a StaticMsr read back in a VM is only whole if the same ID was built in that VM
        // first.
        in.defaultReadObject();
        setCaps(retrieveCaps());
    }

    /**
     * Keys caps by ID in a map shared by the whole VM. With assertions on, a second registration
     * of the same ID fails; with them off, it quietly replaces the earlier caps.
     */
    private static MsrCaps registerCaps(int id,
                                        String name,
                                        int unitType,
                                        int quantityType,
                                        int outputTypes,
                                        boolean mixFracOnly) {
        assert !s_msrCaps.containsKey(id) : "Each ID should only be registered once";

        MsrCaps caps = new MsrCaps(
            name, unitType, quantityType, outputTypes, mixFracOnly);

        // Store for deserialization. A static measurement can only ever have one
        // set of properties for this VM.
        s_msrCaps.put(id, caps);

        return caps;
    }

    @Override
    protected MsrCaps retrieveCaps() {
        // Gives null if no StaticMsr with this ID has been built in this VM.
        return s_msrCaps.get(d_id);
    }

    //////////////////////////////
    // IMsrProducer
    //////////////////////////////

    @Override
    public IMsrProducer getSource() {
        return this;
    }

    /**
     * A static measurement produces no sub-measurements: this gives null for any index, and the
     * list below is always empty.
     */
    @Override
    public ObjectMsr getMeasurement(int index) {
        return null;
    }

    @Override
    public List<? extends ObjectMsr> getMeasurements() {
        return Collections.emptyList();
    }

    public String getMsrName(ObjectMsr msr) {
        return "";
    }

    public String getTypeName() {
        return "";
    }

    @Override
    public Task taskSetName(String name) {
        return EmptyTask.INSTANCE;
    }

    //////////////////////////////
    // Static
    //////////////////////////////

    // Careful, the ID is used as identity
    @Override
    public int hashCode() {
        // Hash and equality rest on the ID alone, so two instances with the same ID but different
        // names or units count as equal.
        return -1843181574 + d_id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StaticMsr)) {
            return false;
        }
        return d_id == ((StaticMsr) obj).d_id;
    }
}
