/*
 * A dialog for a flow measuring device. It stacks a data panel (measurement and flow direction),
 * an alarm panel and an axis-aligned rectangle editor, split by separators. An item listener keeps
 * the alarm panel set to whichever measurement is selected in the data panel's combo. load and
 * save pass the device through all three panels, and getNewMsr reports the selected measurement to
 * the base class.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.measure.Measurement;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.AARectangleEditor;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class FlowMeasurerDlg extends AMsrDeviceDlg<FlowMeasurer> {
	
	private final FlowMeasurerDataPanel d_dataPanel;
	private final AARectangleEditor d_aaRectanglePanel;
	private final AlarmInfoPanel d_alarmPanel;
	
	public FlowMeasurerDlg(JFrame parent, PyroMod devSet) {
		super(parent, Intl.__("Flow Measuring Device"), devSet, 
				Intl.__("Device Name"), Intl.__("FLOW")
		);
		
		d_dataPanel = new FlowMeasurerDataPanel(devSet);
		d_aaRectanglePanel = new AARectangleEditor(false);
		// The alarm panel starts from the combo's current selection because the listener below
		// only fires on later changes.
		d_alarmPanel = new AlarmInfoPanel((Measurement) d_dataPanel.d_measCombo.getSelectedItem());
		
		// listen so that we'll tell the alarm panel to update itself when the measurement selector changes
		d_dataPanel.d_measCombo.addItemListener(new ItemListener() {
			// JComboBox fires an event for both the deselected and the selected item. Reading
			// getSelectedItem here means both calls pass the new measurement.
			@Override public void itemStateChanged(ItemEvent e) {
				d_alarmPanel.setCurrentMsr((Measurement) d_dataPanel.d_measCombo.getSelectedItem());
			}
		});

		// Pre-incrementing puts the first panel in row 1.
		int row=0;
		guiPanel pnl = getDialogPane();
		GridBagUtil.add(pnl, d_dataPanel, 
				0,++row, 
				3, 1,
				0,0,6,0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		// Add separator
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				0, 0, 6, 12,
				GridBagConstraints.HORIZONTAL,  1.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, d_alarmPanel, 
				0,++row, 
				3, 1,
				0,0,6,0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		// Add separator
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				0, 0, 6, 12,
				GridBagConstraints.HORIZONTAL,  1.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, d_aaRectanglePanel,
				0,++row,
				3,1,
				0,0,6,0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.addGlue(pnl);
	}// end constructor

	@Override
	public void load( FlowMeasurer vDevc) {
		super.load(vDevc);
		d_dataPanel.load(vDevc);
		d_aaRectanglePanel.load(vDevc.getRect());
		// The alarm panel gets the device's measurement together with its alarm info so the two
		// match.
		d_alarmPanel.load(vDevc.getMeasurement(), vDevc.getMsrInfo().getAlarmInfo());
	}
	
	@Override
	public FlowMeasurer save( FlowMeasurer vDevc) {
		
		final FlowMeasurer result;
		// A new device takes the measurement, rectangle and flow direction index in its
		// constructor. An existing one gets them through super.save, the data panel's save and
		// setRect.
		if ( vDevc == null) {
			result = new FlowMeasurer(
					getDevcName(), 
					d_dataPanel.getMeasurement(),
					d_aaRectanglePanel.saveData(),
					d_dataPanel.getFlowDir() 
			);
		} else {
			result = vDevc;
			super.save(result);
			d_dataPanel.save(result);
			result.setRect(d_aaRectanglePanel.saveData());
		}
		// Alarm info is applied in both branches, after the device exists.
		result.getMsrInfo().setAlarmInfo( d_alarmPanel.save());
		return result;
	}// end save
	
	@Override
	protected Measurement getNewMsr() {
		// This reports the combo selection live, so it may differ from the device's stored
		// measurement before save.
		return d_dataPanel.getMeasurement();
	}
	
		// panel child class to help with module panel layout
	@SuppressWarnings("serial")
	public static class FlowMeasurerDataPanel extends guiPanel {

		private final guiComboBox<Measurement> d_measCombo;
		private final guiComboBox<String> d_directionCombo;
		private final PyroMod d_domain;
		
		/**
		 * The order in the combo fixes the flow direction index: 0 is Positive, 1 is Negative and
		 * 2 is Both. That index is what gets stored on the device.
		 */
		private final String d_bothID = Intl.__("Both");
		private final String d_negID = Intl.__("Negative");
		private final String d_posID = Intl.__("Positive");
		
		// constructor
		public FlowMeasurerDataPanel(PyroMod vDomain) {
			
			// layout!
			setLayout(new GridBagLayout());
			
			d_domain = vDomain;
			guiLabel l = new guiLabel( Intl.__("Quantity")+":" );
			// Only measurements matching FlowMeasurer's output type and quantity type are listed.
			d_measCombo = new MeasurementComboBox(
					vDomain.getMeasurements(),
					FlowMeasurer.getOutputType(),
					new int[] {	FlowMeasurer.getQuantityType() }
			);
			d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());
			
			d_directionCombo = new guiComboBox(new Object[] {
				d_posID, 
				d_negID, 
				d_bothID
			});
			d_directionCombo.setMinimumSize(d_directionCombo.getPreferredSize());
			// New devices default to index 2, which is Both.
			d_directionCombo.setSelectedIndex(2);
			
			
			guiLabel dc=new guiLabel( Intl.__("Flow Direction") + ":" );
			
			
			GridBagUtil.add(this, l,
					0, 0, 
					1, 1,
					0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			GridBagUtil.add(this, d_measCombo,
					1, 0,
					1, 1,
					0, 0, 6, 0,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			GridBagUtil.add(this, dc,
					0, 1,
					1, 1, 
					0, 0, 0, 12,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			GridBagUtil.add(this, d_directionCombo, 
					1, 1, 
					1, 1,
					0, 0, 0, 0,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0,
					GridBagConstraints.WEST
			);
		}
		
		// load data from the given model
		public void load(FlowMeasurer vDevc) {
			d_measCombo.setSelectedItem( vDevc.getMeasurement() );
			// Re-enables the combo on each load.
			d_measCombo.setEnabled(true);
			// The stored direction is used as a combo index, so it must be 0, 1 or 2.
			d_directionCombo.setSelectedIndex( vDevc.getFlowDir());
		}
		
		public void save(FlowMeasurer vDevc) {
			Measurement m = (Measurement) d_measCombo.getSelectedItem();
			// The unit comes from the current unit system by the measurement's unit type. m must
			// not be null.
			vDevc.setMeasurement(m, EltaBex.getApp().getUnitSystem().getUnit(m.getUnitType())); 
			vDevc.setFlowDir( d_directionCombo.getSelectedIndex());
		}
		
		// get the selected measurement
		public Measurement getMeasurement() {
			return (Measurement) d_measCombo.getSelectedItem();
		}
		
		/**
		 * Returns the combo index, using the 0/1/2 scheme above.
		 */
		public int getFlowDir() {
			return d_directionCombo.getSelectedIndex();
		}
		
	}// end FlowMeasurerDataPanel class
	
}// end FlowMeasurerDlg
