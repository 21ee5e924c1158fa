/*
 * A dialog for a dry pipe's depressurize delay. Row 1 of the base pane holds a label, the delay
 * field and a label naming the current time unit. The delay must be above zero seconds. load and
 * save move the delay between the field and a DryPipe.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.ValueRange;

public class DryPipeDlg extends ADeviceDlg<DryPipe> {
	private final guiConstUnitDoubleField	d_delayFld;
	
	public DryPipeDlg(JFrame parent, PyroMod devSet) {
		super(parent, Intl.__("Dry Pipe"), devSet, Intl.__("Pipe Name"), Intl.__("DRYPIPE") );
		guiLabel delayLabel = new guiLabel( Intl.__("Depressurize delay:") );
		
		final UnitSystem c_currentUS	= EltaBex.getApp().getUnitSystem();
		
		d_delayFld = new guiConstUnitDoubleField(c_currentUS.getTimeUnit());
		// The range is given in SI seconds while the field displays the current unit system's time
		// unit. The false argument is passed unchanged to UnitDoubleVR.above.
		d_delayFld.setValueRange((ValueRange) UnitDoubleVR.above(0.0, SI.SECOND, false));
		
		// The unit name is taken from toString of the same time unit the field uses, so the label
		// and field agree.
		guiLabel timeUnitDisplay = new guiLabel(c_currentUS.getTimeUnit().toString());
		
		guiPanel pnl = getDialogPane();
		GridBagUtil.add(pnl, delayLabel, 
				0, 1, 
				1, 1, 
				0, 0, 6, 6,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		GridBagUtil.add(pnl, d_delayFld, 
				1, 1, 
				1, 1,
				0, 0, 6, 6,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		GridBagUtil.add(pnl, timeUnitDisplay,
				2, 1, 
				1, 1,
				0, 0,  6,  6,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		// This throwaway DryPipe with an empty name exists only to read the default delay.
		DryPipe defaultVals = new DryPipe("");
		d_delayFld.setValue(defaultVals.getDelay());
	}// end constructor
	
	@Override
	public void load(DryPipe vDevc) {
		super.load(vDevc);
		d_delayFld.setValue(vDevc.getDelay());
	}
	
	@Override
	public DryPipe save(DryPipe vDevc) {
		final DryPipe result;
		// A null argument means a new pipe, built from the name and delay. Otherwise super.save
		// stores the shared fields and the delay is set on the given object.
		if (vDevc == null) {
			result = new DryPipe(getDevcName(), d_delayFld.getValue());
		}
		else {
			result = vDevc;
			super.save(result);
			result.setDelay(d_delayFld.getValue());
		}
		return result;
	}// end save
	
}// end DryPipeDlg class
