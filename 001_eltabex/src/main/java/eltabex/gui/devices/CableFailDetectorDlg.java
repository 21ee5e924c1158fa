/*
 * A dialog for editing a cable failure detector. Below the base dialog's rows it stacks three
 * panels, split by horizontal separators: cable properties, trip flags and a free point location.
 * The constructor fills the cable fields from a default CableInfo. load copies a detector's values
 * into the panels. save either builds a new detector from the panel values or writes them into the
 * given one, and both paths set the trip flags last.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.gui.geom.FreePointLocPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;

public class CableFailDetectorDlg extends ADeviceDlg<CableFailDetector> {
	private final TripFlagsPanel      d_tripPanel;
	private final FreePointLocPanel   d_pointLocPanel;
	private final CableInfoPnl        d_ciPnl;
	
		/// private class pairing a label with a unit double field
	private static class UnitDoublePnl {
		/**
		 * The value field and its label. Outer code reads and writes d_fld directly to load and
		 * save values.
		 */
		private final guiUnitDoubleField d_fld;
		private final guiLabel d_lbl;
		
		/**
		 * Passes DoubleVR.UNBOUNDED as the value range. The failure temperature uses this form.
		 */
		public UnitDoublePnl(String lblText, int validUnitDisplayIndex) {
			this(lblText, validUnitDisplayIndex, DoubleVR.UNBOUNDED);
		}
		
		/**
		 * The display unit is looked up by index in the application's current unit system, so the
		 * field shows values in the unit that system maps to that index.
		 */
		public UnitDoublePnl(String lblText, int validUnitDisplayIndex, DoubleVR valueRange) {
			d_fld = new guiUnitDoubleField(
					EltaBex.getApp().getUnitSystem().getUnit(validUnitDisplayIndex),
					valueRange
			);
			d_lbl = new guiLabel(lblText + ":");
		}
		
		/**
		 * The label goes in column 0 and the field in column 1 of the given row.
		 * label_paddingRight reaches only the label, and label_paddingBottom only the field. The
		 * label's last padding argument is always 6.
		 */
		public void addToPanel(guiPanel pnl, int row, int label_paddingLeft, int label_paddingRight, 
				int label_paddingTop, int label_paddingBottom) {
			GridBagUtil.add(pnl, d_lbl, 0, row,
					1, 1,
					label_paddingLeft, label_paddingRight, label_paddingTop, 6,
					GridBagConstraints.NONE, 0.0, 0.0,
					GridBagConstraints.WEST
			);
			GridBagUtil.add(pnl, d_fld, 1, row, 
					1, 1,
					label_paddingLeft, 0, label_paddingTop, label_paddingBottom,
					GridBagConstraints.NONE, 0.0, 0.0, 
					GridBagConstraints.WEST
			);
		}
	}// end UnitDoublePnl class
	
		/// module panel that gathers info about cabling 
	@SuppressWarnings("serial")
	private static class CableInfoPnl extends guiPanel {
		/**
		 * Mass, diameter and jacket thickness are restricted with DoubleVR.above(0.0, true). The
		 * failure temperature has no range.
		 */
		private final UnitDoublePnl   d_massPerLen         = new UnitDoublePnl( Intl.__("Cable Mass Per Length"),    75, DoubleVR.above(0.0, true));
		private final UnitDoublePnl   d_failureTemp        = new UnitDoublePnl( Intl.__("Cable Failure Temperature"), 1);
		private final UnitDoublePnl   d_diameter           = new UnitDoublePnl( Intl.__("Cable Diameter"),           0, DoubleVR.above(0.0, true));
		private final UnitDoublePnl   d_jacketThickness    = new UnitDoublePnl( Intl.__("Cable Jacket Thickness"),   0, DoubleVR.above(0.0, true));
		
		/**
		 * Fills grid rows 0 to 3. Each row gets a top padding of 6 except the jacket thickness
		 * row, which gets 0.
		 */
		public CableInfoPnl() {
			super(new GridBagLayout());
			int row=0;
			d_massPerLen.addToPanel(this, row, 0, 0, 6, 0);
			d_failureTemp.addToPanel(this, ++row, 0, 0, 6, 0);
			d_diameter.addToPanel(this, ++row, 0, 0, 6, 0);
			d_jacketThickness.addToPanel(this, ++row, 0, 0, 0, 0);
		}// end constructor
		
		/**
		 * The arguments follow the CableInfo constructor's order: mass per length, failure
		 * temperature, diameter, jacket thickness. Swapping two of them would silently mix up
		 * same-typed values.
		 */
		public CableFailDetector.CableInfo save() {
			return new CableFailDetector.CableInfo(
					d_massPerLen.d_fld.getValue(),
					d_failureTemp.d_fld.getValue(),
					d_diameter.d_fld.getValue(),
					d_jacketThickness.d_fld.getValue()
			);
		}// end save()
		
		/**
		 * Reads the public fields of CableInfo and pushes each into its matching field.
		 */
		public void load( CableFailDetector.CableInfo cableInfo) {
			d_massPerLen.d_fld.setValue(cableInfo.massPerLength);
			d_failureTemp.d_fld.setValue(cableInfo.failureTemp);
			d_diameter.d_fld.setValue(cableInfo.diameter);
			d_jacketThickness.d_fld.setValue(cableInfo.jacketThickness);
		}// end load(CableFailDetector.CableInfo)
	}// end CableInfoPnl class
	
	public CableFailDetectorDlg(JFrame parent, PyroMod devSet) {
		super(parent, Intl.__("Cable Measurer"), devSet, Intl.__("Device Name"),  Intl.__("CABLE"));
		
		d_tripPanel           = new TripFlagsPanel();
		d_pointLocPanel       = new FreePointLocPanel();
		d_ciPnl               = new CableInfoPnl();
		
		final guiPanel pnl = getDialogPane();
		// The added components take rows 3 to 7 in this order: cable info, separator, trip flags,
		// separator, location. Each call pre-increments the row.
		int row = 3;
		GridBagUtil.add(pnl, d_ciPnl, 
				0, row, 
				3, 1, 
				0, 0, 6, 0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, d_tripPanel,
				0, ++row, 
				3, 1,
				0, 0, 6, 0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);
		
		GridBagUtil.add(pnl, new JSeparator(),
				0, ++row, 
				3, 1,
				0, 0, 6, 0,
				GridBagConstraints.HORIZONTAL, 1.0, 0.0,
				GridBagConstraints.WEST
		);

		GridBagUtil.add(pnl, d_pointLocPanel,
				0, ++row, 
				3, 1,
				0, 0, 0, 0,
				GridBagConstraints.NONE, 0.0, 0.0,
				GridBagConstraints.WEST
		);

		// load defaults
		final CableFailDetector.CableInfo ci = new CableFailDetector.CableInfo();
		// A new detector starts from the values of a no-argument CableInfo until load replaces
		// them.
		d_ciPnl.load(ci);
	}// end constructor

	@Override
	public void load(CableFailDetector cfd) {
		super.load(cfd);
		d_tripPanel.load(cfd.getTripFlags());
		d_pointLocPanel.load(cfd.getLocation());
		d_ciPnl.load(cfd.getCableInfo());
	}// end load(CableFailDetector)
	
	/// Save the data from the dialog to the specified model
	@Override
	public CableFailDetector save(CableFailDetector cableFailDetector) {
		final CableFailDetector result;
		// For null, the name, location and cable info go straight into the constructor. For an
		// existing detector, super.save runs first and then the location and cable info are set on
		// that same object.
		if (cableFailDetector==null) {
			result = new CableFailDetector(
				getDevcName(), 
				d_pointLocPanel.getFreePointLoc(),
				d_ciPnl.save()
			);
		} else {
			result = cableFailDetector;
			super.save(result);
			result.setLocation(d_pointLocPanel.getFreePointLoc());
			result.setCableInfo(d_ciPnl.save());
		}// end else
		// Runs in both branches because the constructor takes no trip flags.
		result.setTripFlags(d_tripPanel.save());
		return result;
	}// end save(CableFailDetector)
}// end CableFailDetectorDlg class
