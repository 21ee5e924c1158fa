package melvotra.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Components enabled and shown together.
 */
public class ComponentGroup {
	protected final List<Component> d_components = new ArrayList<Component>();

	public ComponentGroup() {
	}

	public ComponentGroup(Component... components) {
		d_components.addAll(Arrays.asList(components));
	}

	public void add(Component c) {
		d_components.add(c);
	}

	/**
	 * Enables or disables the components and everything inside them.
	 */
	public void setEnabled(boolean enabled) {
		// Goes through Utils, so nested components follow too, except inside a guiPanel.
		Utils.setEnabled(d_components.toArray(new Component[d_components.size()]), enabled);
	}

	public void setVisible(boolean visible) {
		// Visibility is set on the listed components only; there is no recursion into them.
		for(Component c : d_components) {
			c.setVisible(visible);
		}
	}
}
