/*
 * Wraps a string-to-string map that is compared by content, so two instances with equal maps are
 * equal and hash alike.
 */
package eltabex.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class CustomFDSProps implements Serializable {
	static final long serialVersionUID = 1L;
	
	private final Map<String,String> d_props;
	
	public CustomFDSProps() {
		this(Collections.emptyMap());
	}
	
	/**
	 * Stores the given map itself without copying, so later changes to the caller's map show
	 * through.
	 */
	public CustomFDSProps(Map<String,String> props) {
		d_props = props;
	}
	
	public boolean equals(Object o) {
		return o == this ||
				(o instanceof CustomFDSProps && ((CustomFDSProps)o).d_props.equals(d_props));
	}
	
	public int hashCode() {
		return -231559365 + d_props.hashCode();
	}
	
	public Map<String,String> getProps() { return Collections.unmodifiableMap(d_props); }
	
}
