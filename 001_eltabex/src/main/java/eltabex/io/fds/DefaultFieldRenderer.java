package eltabex.io.fds;

import java.io.PrintWriter;

/**
 * Default field renderer that only writes out the field value.
 * 
 */
public class DefaultFieldRenderer implements IFDSFieldRenderer {

	/**
	 * Stateless, so the one shared instance can serve every field.
	 */
	public static final DefaultFieldRenderer INSTANCE = new DefaultFieldRenderer();

	@Override
	public void render(PrintWriter out, String name, String val) {
		// The field name is ignored; only the value text is written, with no separator or quoting
		// added.
		out.append(val);
	}
	
}
