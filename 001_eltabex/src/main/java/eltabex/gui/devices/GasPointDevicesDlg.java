package eltabex.gui.devices;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Dialog for a gas-phase point device; choosing the thermocouple quantity shows extra bead
 * properties.
 */
public class GasPointDevicesDlg extends AMsrDeviceDlg<GasPointMeasurer> {
	
	private final AlarmInfoPanel d_alarmPanel;
	private final GasPointDeviceDataPanel d_dataPanel;
	private FreePointLocPanel d_pointLocPanel;
	
	public GasPointDevicesDlg( JFrame parent, PyroMod devSet ) {
		super(parent, Intl.__("Gas-phase Device"), devSet, Intl.__("Device Name"), Intl.__("GAS"));
		
		d_dataPanel = new GasPointDeviceDataPanel( devSet );
		d_pointLocPanel = new FreePointLocPanel();
		d_alarmPanel = new AlarmInfoPanel( (Measurement) d_dataPanel.d_measCombo.getSelectedItem() );
		
		// listen so that we'll tell the alarm panel to update itself when the measurement selector changes
		d_dataPanel.d_measCombo.addItemListener(new ItemListener() {
			@Override public void itemStateChanged(ItemEvent e) {
				d_alarmPanel.setCurrentMsr( (Measurement) d_dataPanel.d_measCombo.getSelectedItem() );
			}
		});

		// add the panels to GUI
		guiPanel pnl = getDialogPane();
		int row=0;
		
		GridBagUtil.add(pnl, d_dataPanel, 
				0,++row, 
				3, 1,
				0,0,0, 12,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		// Add separator
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				6, 0, 12, 0,
				GridBagConstraints.HORIZONTAL,  0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, d_alarmPanel, 
				0,++row, 
				3, 1,
				0,0,12, 0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		// Add separator
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				6 , 0,  12, 0,
				GridBagConstraints.HORIZONTAL,  0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, d_pointLocPanel,
				0,++row,
				3,1,
				0,0,0,0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);

		
		// Glue keeps the content packed at the top.
		GridBagUtil.addGlue(pnl);
		
		// due to thermocouple option, may need to resize dialog
		Dimension dlgSize = pnl.getPreferredSize();
		// Room for the thermocouple panel is added up front, so the dialog does not resize when
		// that panel is shown or hidden.
		dlgSize.height = d_dataPanel.getExtraHeight() + dlgSize.height;
		pnl.setPreferredSize(dlgSize);
	}
	
	// utility routine mostly for the DataTab so that it can show the dialog in some
	// "best-guess" default state.
	public void specializeToType(String title, String defaultName, Measurement m) {
		setTitle(title);
		setDefaultName(defaultName);
		d_dataPanel.specializeToType(m);
		d_alarmPanel.setCurrentMsr(m);
	}
	

	@Override
	public void load( GasPointMeasurer vDevc) {
		super.load(vDevc);
		d_pointLocPanel.load(vDevc.getLocation());
		d_dataPanel.load(vDevc);
		d_alarmPanel.load(vDevc.getMeasurement(), vDevc.getMsrInfo().getAlarmInfo());
	}
	
	@Override
	public GasPointMeasurer save( GasPointMeasurer vDevc) {
		GasPointMeasurer result;
		// The data panel builds or updates the device, because the concrete class depends on the
		// selected quantity.
		result = d_dataPanel.save(vDevc, getDevcName(), d_pointLocPanel.getFreePointLoc());		
		// Alarm info is set after the device exists, on both the new and the edit path.
		result.getMsrInfo().setAlarmInfo( d_alarmPanel.save());
		return result;
	}// end save
	
	@Override
	protected Measurement getNewMsr() {
		return (Measurement) d_dataPanel.d_measCombo.getSelectedItem();
	}
	
	
	// panel child class to help with module panel layout
	@SuppressWarnings("serial")
	public static class GasPointDeviceDataPanel extends guiPanel {

		private final DeviceManager d_mgr;
		private final guiComboBox<Measurement> d_measCombo;
		private final ThermocoupleProps d_thermocouplePanel;
		
		// constructor
		public GasPointDeviceDataPanel( PyroMod devSet) {
			
			d_mgr = devSet.getDevices();
			// layout!
			setLayout(new GridBagLayout());
			guiLabel l = new guiLabel( Intl.__("Quantity")+":" );
			d_measCombo = new MeasurementComboBox(
					devSet.getMeasurements(),
					GasPointMeasurer.getOutputType(),
					new int[] {	GasPointMeasurer.getQuantityType() }
			);
			d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());
			
			d_thermocouplePanel = new ThermocoupleProps();
			// Any change of selection shows or hides the thermocouple panel.
			d_measCombo.addItemListener( new ItemListener() {
				@Override public void itemStateChanged(ItemEvent e) {
					updateCardSelect();
				}
			});

			GridBagUtil.add(this, l,
					0, 1, 
					1, 1,
					0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			GridBagUtil.add(this, d_measCombo,
					1, 1,
					1, 1,
					0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			
			// different panels for when props of a specific/basic device should be shown.
			// Initially this will be where we implement thermocouple property editing.
			GridBagUtil.add(this, d_thermocouplePanel, 
					0, 2, 
					2, 1,
					0, 0, 6,  0,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			
			// in any case, update should be correct now
			updateCardSelect();
		}
		
		// show the thermocouple properties only when the thermocouple measurement is selected
		private void updateCardSelect() {
			Measurement m = (Measurement) d_measCombo.getSelectedItem();
						
			// Calls equals on the selected item, so the combo must never be empty.
			if (m.equals( Measurements.THERMOCOUPLE)) {
				d_thermocouplePanel.setVisible(true);
			} else {
				d_thermocouplePanel.setVisible(false);
			}
		}// end updateCardSelect()

		
		/** permanently set the selected Measurement
		 */
		public void specializeToType(Measurement vMsr) {
			d_measCombo.setSelectedItem( vMsr );
			d_measCombo.setEnabled(false);
		}
		
		// load data from the given model
		public void load(GasPointMeasurer vDevc) {
			
			d_measCombo.setSelectedItem( vDevc.getMeasurement());
			// A thermocouple can't change its quantity, so the combo is locked.
			if ( vDevc instanceof Thermocouple) {
				Thermocouple thc = (Thermocouple) vDevc;
				d_thermocouplePanel.load(thc);
				d_measCombo.setEnabled(false);
			} else {
				// ensure that THERMOCOUPLE option is _not_ an option.
				d_measCombo.removeItem(Measurements.THERMOCOUPLE);
				d_measCombo.setEnabled(true);
			}
			
		} // end load()
		
		public GasPointMeasurer save(GasPointMeasurer vDevc, String name, FreePointLoc loc) {
			GasPointMeasurer result;
			// The new device's class follows the selection: thermocouple builds a Thermocouple,
			// any other quantity a GasPointMeasurer.
			if ( vDevc==null ) {
				if ( ((Measurement) d_measCombo.getSelectedItem()).equals( Measurements.THERMOCOUPLE)) {
					result = new Thermocouple(name, loc);
					d_thermocouplePanel.save( (Thermocouple) result);
				} else {
					result = new GasPointMeasurer(
							name, 
							(Measurement) d_measCombo.getSelectedItem(),
							loc
					);
				}
			}
			else {
				result = vDevc;
				// The rename goes through the device manager as a task and runs at once.
				d_mgr.taskRename(result, name).run();
				if ( result instanceof Thermocouple ) {
					// load locks the combo for a Thermocouple, so the selection must still be
					// thermocouple here.
					assert(((Measurement) d_measCombo.getSelectedItem()).equals( Measurements.THERMOCOUPLE));
					Thermocouple thc = (Thermocouple) result;
					d_thermocouplePanel.save(thc);
				} else {
					Measurement m = (Measurement) d_measCombo.getSelectedItem();
					result.setMeasurement(m, EltaBex.getApp().getUnitSystem().getUnit(m.getUnitType()));
				}
				result.setLocation(loc);
			}
			return result;
		}// end save
		
		/** a helper for the parent dialog so that it can assess if it needs to alter its size to avoid
		 * 'jumpy' behavior.
		 */
		public int getExtraHeight() {  // for layout of data panel
			// The 10 covers padding around the thermocouple panel on top of its preferred height.
			return d_thermocouplePanel.getPreferredSize().height + 10;
		}
		
	}// end GasPointDeviceDataPanel class
	

	
	/**
	 * Panel for the properties that are sometimes used by Thermocouples.
	 * Makes no judgement about whether to show itself or not---mostly utility.
	 *
	 */
	@SuppressWarnings("serial")
	private static class ThermocoupleProps extends guiPanel {
		private final UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
		private guiUnitDoubleField d_beadDiam;
		private guiDoubleField d_emissivity;
		private guiUnitDoubleField d_beadDensity;
		private guiUnitDoubleField d_beadSpecHeat;
		
		public ThermocoupleProps() {
			d_beadDiam = new guiUnitDoubleField( d_currentUS.getSmallLengthUnit());
			d_emissivity = new guiDoubleField();
			d_beadDensity = new guiUnitDoubleField( d_currentUS.getDensityUnit());
			d_beadSpecHeat = new guiUnitDoubleField( d_currentUS.getSpecHeatUnit());
			
			GridBagHelper gbh = new GridBagHelper(this);
			gbh.addRow( new Object[] { Intl.__("Bead Diameter") + ":", d_beadDiam});
			gbh.addRow( new Object[] { Intl.__("Emissivity") + ":", d_emissivity});
			gbh.addRow( new Object[] { Intl.__("Bead Density:"), d_beadDensity});
			gbh.addRow( new Object[] { Intl.__("Bead Specific Heat:"), d_beadSpecHeat});
			gbh.finalizeRows();
			
			// A throwaway Thermocouple with an empty name and null location supplies default bead
			// values.
			load( new Thermocouple("",null));
		}// end constructor
		
		public void load(Thermocouple vThc) {
			d_beadDiam.setValue( vThc.getBeadDiameter());
			d_emissivity.setValue( vThc.getEmissivity());
			d_beadDensity.setValue( vThc.getBeadDensity());
			d_beadSpecHeat.setValue( vThc.getBeadSpecHeat());
		}
		
		public void save( Thermocouple vThc) {
			vThc.setBeadDiameter( d_beadDiam.getValue());
			vThc.setEmissivity( d_emissivity.getValue());
			vThc.setBeadDensity( d_beadDensity.getValue());
			vThc.setBeadSpecHeat( d_beadSpecHeat.getValue());
		}
		
	}// end ThermocoupleProps class
	
}// end GasPointDevicesDlg
