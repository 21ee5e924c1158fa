package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Measurement for a model object
 */
public class ObjectMsr<T extends IMsrProducer> extends AMeasurement {
	static final long serialVersionUID = 1;

	// Map for Capabilities, populated by the registerCaps method
	// It must be initialized prior to any readObject calls
	private static final Map<CapsKey, ObjCaps> s_msrCaps = new HashMap<CapsKey, ObjCaps>();

	/** Caches unique ID of this measurement, within a class */
	private final int d_id;
	/** Caches which object this is from */
	private final T d_obj;

	public ObjectMsr(T obj, int id) {
		super(retrieveCaps(obj, id));
		d_id = id;
		d_obj = obj;
	}

	/** Fetches the correct Caps on load */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Caps are not taken from the stream; they are looked up again from the registry using the
		// restored object and ID.
		setCaps(retrieveCaps());
	}

	/**
	 * Register a singleton MsrCaps object associated with this particular source class with some
	 * extra info
	 * @param source       Source object type
	 * @param id           Unique id of the measurement
	 * @param objType      Object type name
	 * @param mn           Measurement Name
	 * @param ut           Unit Type
	 * @param qt           Quantity Type
	 * @param ot           Output Type
	 * @param mixFracOnly  Whether the measurement is Mixture Fraction only
	 */
	public static void registerCaps(
		 Class<? extends IMsrProducer> source, int id, String objType,
		 String mn, int ut, int qt, int ot, boolean mixFracOnly
	) {
		CapsKey key = new CapsKey(source, id);
		// Each pair of source class and ID may be registered only once.
		assert (!s_msrCaps.containsKey(key));
		ObjCaps caps = new ObjCaps(objType, mn, ut, qt, ot, mixFracOnly);
		s_msrCaps.put(key, caps);
	}

	/**
	 * Get the MsrCaps for a specific measurement.
	 * @param  obj  Source object to search
	 * @param  id   Measurement ID
	 */
	public static <T2 extends IMsrProducer> MsrCaps retrieveCaps(T2 obj, int id) {
		// The lookup uses the exact runtime class, so a subclass of the registered source type
		// finds no caps.
		CapsKey key = new CapsKey(obj.getClass(), id);
		return s_msrCaps.get(key);
	}

	@Override
	protected MsrCaps retrieveCaps() {
		return retrieveCaps(d_obj, d_id);
	}

	@Override
	public int getID() {
		return d_id;
	}

	@Override
	public T getSource() {
		return d_obj;
	}

	protected String getObjType() {
		return ((ObjCaps)getCaps()).objType;
	}

	@Override
	public String getDescription() {
		// Example: object type "Sprinkler", name "S1" and base description "Temperature" give
		// "[Sprinkler: S1] Temperature".
		return String.format("[%1$s: %2$s] %3$s", getObjType(), d_obj.getName(), super.getDescription());
	}

	private static class ObjCaps extends MsrCaps {
		public final String objType;

		public ObjCaps(String oType, String s, int ut, int qt, int ot, boolean mf) {
			super(s, ut, qt, ot, mf);
			objType = oType;
		}
	}

	private static class CapsKey {
		private final Class<? extends IMsrProducer> d_sourceType;
		private final int d_id;
		public CapsKey(Class<? extends IMsrProducer> cls, int id) {
			d_sourceType = cls;
			d_id = id;
		}
		@Override
		public int hashCode() {
			return d_id + d_sourceType.hashCode();
		}
		@Override
		public boolean equals(Object o) {
			// Only compared with other CapsKey objects, since the map holds no other key type.
			assert (o instanceof CapsKey);
			CapsKey k = (CapsKey)o;
			return  (k == this) || (d_id == k.d_id && d_sourceType.equals(k.d_sourceType));
		}
	}

	@Override
	public int hashCode() {
		// Equality depends only on the source object and the ID, matching equals, so these
		// measurements map in d_map by source and ID.
		return 0x092ffa38 + d_obj.hashCode() + d_id;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ObjectMsr<?>))
			return false;
		ObjectMsr<?> omsr = (ObjectMsr<?>)o;
		return d_id == omsr.d_id && d_obj.equals(omsr.d_obj);
	}
}
