package melvotra.gui;

import java.awt.Component;

/**
 * A ComponentGroup whose first component takes the state it is given and the others the
 * opposite, so that enabling the group enables only the first.
 */
public class ComponentGroup2 extends ComponentGroup {
	public ComponentGroup2(Component... components) {
		super(components);
	}

	public void setEnabled(boolean enabled) {
		for(int i = 0; i < d_components.size(); ++i) {
			Utils.setEnabled(d_components.get(i), i == 0 ? enabled : !enabled);
		}
	}
}
