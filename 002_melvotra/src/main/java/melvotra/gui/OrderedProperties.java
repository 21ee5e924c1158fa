package melvotra.gui;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * A copy of some properties that stores them sorted by key.
 */
public class OrderedProperties extends Properties {
	public OrderedProperties(Properties props) {
		super();
		putAll(props);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeMap<Object, Object> sorted = new TreeMap<Object, Object>();
		for(Map.Entry<Object, Object> e : super.entrySet()) {
			// Keys become strings so that TreeMap can compare them; two keys with the same string
			// form collapse into one entry.
			sorted.put(e.getKey().toString(), e.getValue());
		}
		// The returned set cannot be modified, so changes must go through put and remove.
		return Collections.unmodifiableSet(sorted.entrySet());
	}
}
