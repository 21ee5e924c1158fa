package melvotra.gui;

import java.awt.Component;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * A ComponentGroup holding buttons that are linked themselves (as radio buttons each with its
 * own field): enabling the group enables, of those fields, only the ones whose button is
 * selected.
 */
public class ComponentGroup2 extends ComponentGroup {
	public ComponentGroup2(Component... components) {
		super(components);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling needs no relinking, because everything is already off.
		if(!enabled) return;
		for(Component c : d_components) {
			if(!(c instanceof AbstractButton)) continue;
			for(ItemListener l : ((AbstractButton)c).getItemListeners()) {
				// A null event is enough because the listener reads only the button's current
				// state; fields of unselected buttons go off again.
				if(l instanceof RecursiveLinkStatusListener) l.itemStateChanged(null);
			}
		}
	}
}
