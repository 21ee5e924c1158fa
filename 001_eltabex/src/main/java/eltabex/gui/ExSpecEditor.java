/*
 * Edits one ExSpec species record in a form panel. The constructor creates the widgets, places
 * them on a three-column grid of label, field and unit label, and leaves the panel disabled and
 * unmodified. init fills the widgets from a spec, converting quantities into the application's
 * current unit system. preview and commit write the widgets back into a spec through save. The
 * panel holds the modified flag and the observers, so the editor's state is the panel's state. Two
 * checkboxes choose at most one set of DNS parameters, and predefined species have most physical
 * fields locked.
 */
package eltabex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.DoubleVR;
import melvotra.util.ValueRange;

	public class ExSpecEditor
		implements IEditor<ExSpec>
	{
		/**
		 * This single container holds every widget; the editor's enabled state, modified flag,
		 * validation and observers all go through it.
		 */
		private guiPanel d_edPanel;
		private guiLabel d_labID;
		private guiTextField d_ID;
		private guiLabel d_labIDpredef;
		private guiLabel d_labFYI;
		private guiTextField d_fyi;
		private guiLabel d_labMassFrac0;
		private guiDoubleField d_massFrac0;
		private guiLabel d_labMolWt;
		private guiDoubleField d_molWt;
		private guiLabel d_labMolWtU;

		/**
		 * This checkbox also serves as the row label: when it is unchecked, save stores a null
		 * extinction coefficient.
		 */
		private guiCheckBox d_labExtCoeff;
		private guiConstUnitDoubleField d_extCoeff;
		private guiLabel d_labExtCoeffU;
		private guiCheckBox d_absorb;

		// DNS params
		private TitleSeparator d_tSepDNS;
		/**
		 * The selection of this checkbox and of d_ckAltParams decides which DNS parameter set save
		 * writes; a listener in initWidgets keeps them from both being on.
		 */
		private guiCheckBox d_ckLJParams;
		private guiLabel d_labSigma;
		private guiDoubleField d_sigma;
		private guiLabel d_labSigmaU;
		private guiLabel d_labEpsilonK;
		private guiDoubleField d_epsilonK;
		private guiLabel d_labEpsilonKU;

		private guiCheckBox d_ckAltParams;
		private guiLabel d_labVisc;
		private guiDoubleField d_visc;
		private guiLabel d_labViscU;
		private guiLabel d_labCon;
		private guiDoubleField d_con;
		private guiLabel d_labConU;
		private guiLabel d_labDiff;
		private guiDoubleField d_diff;
		private guiLabel d_labDiffU;
		
		
		/**
		 * Constructor
		 */
		public ExSpecEditor()
		{
			d_edPanel = new guiPanel();
			initWidgets();
			addWidgets(d_edPanel);
			// The panel stays disabled until init receives a non-null spec.
			d_edPanel.setEnabled(false);
			d_edPanel.setModified(false);
		}

		
		/**
		 * initWidgets() - Create the editor widgets
		 */
		private void initWidgets()
		{
			// General
			d_labID = new HTMLLabel(Intl.__("ID:"));
			d_labID.setToolTipText("ID");
			d_ID = new guiTextField();
			// The ID is shown only; init sets it from the spec's name, and save never writes it
			// back.
			d_ID.setEditable(false);
			d_labIDpredef = new HTMLLabel(Intl.__("Pre-Defined"));
			d_labIDpredef.setFont(d_labIDpredef.getFont().deriveFont(Font.BOLD));
			d_labFYI = new HTMLLabel(Intl.__("Description:"));
			d_labFYI.setToolTipText("FYI");
			d_fyi = new guiTextField();
			
			d_labMassFrac0 = new HTMLLabel(Intl.__("Init. Mass Fraction:"));
			d_labMassFrac0.setToolTipText("MASS_FRACTION_0");
			d_massFrac0 = new guiDoubleField();
			d_massFrac0.setValueRange((ValueRange)DoubleVR.above(0.0, true));
			d_labMolWt = new HTMLLabel(Intl.__("Molecular Wt:"));
			d_labMolWt.setToolTipText("MW");
			d_molWt = new guiDoubleField();
			d_molWt.setValueRange((ValueRange)DoubleVR.above(0.0, true));
			d_labMolWtU = new HTMLLabel();
			
			d_labExtCoeff = new guiCheckBox(Intl.__("Mass Extinction Coeff:"));
			d_labExtCoeff.setToolTipText("MASS_EXTINCTION_COEFFICIENT");
			// The field starts in the SI unit for mass extinction coefficient; init later switches
			// it to the current unit system's unit.
			d_extCoeff = new guiConstUnitDoubleField(SIUS.getInstance().getMassExtinctionCoeff());
			d_extCoeff.setValueRange((ValueRange)UnitDoubleVR.above(SIUS.newud(0.0, 52), true));
			d_labExtCoeffU = new HTMLLabel("");
			LinkStatus.link(d_labExtCoeff,
				new Component[]{d_extCoeff, d_labExtCoeffU});
			d_absorb = new guiCheckBox(Intl.__("Absorbs Radiation"));

			// DNS parameters
			d_tSepDNS = new TitleSeparator(Intl.__("Direct Solver (DNS) Parameters"));
			
			//// Leonard-Jones parameters
			d_ckLJParams = new guiCheckBox(Intl.__("Leonard-Jones Parameters"));
			d_labSigma = new HTMLLabel("<html>&#963;:"); 
			d_labSigma.setToolTipText("SIGMALJ");
			d_sigma = new guiDoubleField();
			d_labSigmaU = new HTMLLabel();
			d_labEpsilonK = new HTMLLabel("<html>&#949;/&#954;:");
			d_labEpsilonK.setToolTipText("EPSILONKLJ");
			d_epsilonK = new guiDoubleField();
			d_labEpsilonKU = new HTMLLabel();
			
			//// Alternate parameters
			d_ckAltParams = new guiCheckBox(Intl.__("Alternate Parameters"));
			d_labVisc = new HTMLLabel(Intl.__("Viscosity:"));
			d_labVisc.setToolTipText("VISCOSITY");
			d_visc = new guiDoubleField();
			d_labViscU = new HTMLLabel();
			d_labCon = new HTMLLabel(Intl.__("Conductivity:"));
			d_labCon.setToolTipText("CONDUCTIVITY");
			d_con = new guiDoubleField();
			d_labConU = new HTMLLabel();
			d_labDiff  = new HTMLLabel(Intl.__("Diffusivity:"));
			d_labDiff.setToolTipText("DIFFUSIVITY");
			d_diff = new guiDoubleField();
			d_labDiffU = new HTMLLabel();

			LinkStatus.link(d_ckLJParams, 
				new Component[]{d_labSigma, d_sigma, d_labSigmaU,
												d_labEpsilonK, d_epsilonK, d_labEpsilonKU});
			LinkStatus.link(d_ckAltParams, 
				new Component[]{d_labVisc, d_visc, d_labViscU,
												d_labCon, d_con, d_labConU,
												d_labDiff, d_diff, d_labDiffU});
			ItemListener turnedOn = new ItemListener() { // keep the two DNS parameter sets mutually exclusive
				public void itemStateChanged(ItemEvent e)
				{
					// For example, checking LJ while Alternate is on unchecks Alternate. That
					// fires this listener again with an unselected item, so neither condition
					// holds and the chain stops.
					if(e.getItem() == d_ckLJParams && d_ckLJParams.isSelected())
						d_ckAltParams.setSelected(false);
					if(e.getItem() == d_ckAltParams && d_ckAltParams.isSelected())
						d_ckLJParams.setSelected(false);
				}
			};
			d_ckLJParams.addItemListener(turnedOn);
			d_ckAltParams.addItemListener(turnedOn);
		}
		
		private void addWidgets(Container edPanel)
		{
			// Each logical row increments currRow; full-width items such as the checkboxes and the
			// title span all three columns.
			edPanel.setLayout(new GridBagLayout());
			int currRow = 0;
			
			// pre-defined label
			GridBagUtil.add(edPanel, d_labID,         0, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_ID,   1, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labIDpredef, 2, currRow, 1, 1,
				0, 0,  6,  0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			++currRow;
			
			// fyi
			GridBagUtil.add(edPanel, d_labFYI,     0, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_fyi,   1, currRow, 2, 1,
				0, 0,  6,  0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
			++currRow;
			
			// massFrac0
			GridBagUtil.add(edPanel, d_labMassFrac0,0, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE,0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_massFrac0,   1, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE,0, 0, GridBagConstraints.WEST);
			++currRow;
			
			// molWt
			GridBagUtil.add(edPanel, d_labMolWt,    0, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_molWt,       1, currRow, 1, 1,
				0, 0,  6, 12, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labMolWtU, 2, currRow, 1, 1,
				0, 0,  6,  0, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			++currRow;
			
			// ext. coef and absorb
			GridBagUtil.add(edPanel, d_labExtCoeff,       0, currRow, 1,1,
				0,0, 12,12,GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_extCoeff,         1, currRow, 1,1,
				0, 0, 12, 12, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labExtCoeffU,    2, currRow,  1, 1,
				0, 0, 12,  0, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			++currRow;
			// The absorb checkbox spans all three columns and has no field of its own.
			GridBagUtil.add(edPanel, d_absorb,        0, currRow, 3, 1,
				0,0, 12, 12, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST);
			++currRow;
			
			// DNS parameters
			//// Title
			GridBagUtil.add(edPanel, d_tSepDNS,      0,currRow,3,1,
				0,0, 12,  0, GridBagConstraints.HORIZONTAL,       1, 0); // full width
			++currRow;
			
			//// LJ-params check box
			GridBagUtil.add(edPanel, d_ckLJParams, 0,currRow,3,1,
				0,0, 6,0, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST); // full width
			++currRow;

			//// Sigma
			GridBagUtil.add(edPanel, d_labSigma,   0,currRow,1,1,
				0,18,  6,12, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_sigma,      1,currRow,1,1,
				0,0, 6,12, GridBagConstraints.NONE,   0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labSigmaU,  2,currRow,1,1,
				0,0, 6, 0, GridBagConstraints.NONE,   0,0, GridBagConstraints.WEST);
			++currRow;

			//// Epsilon/K
			GridBagUtil.add(edPanel, d_labEpsilonK,0,currRow,1,1,
				0,18, 12,12,GridBagConstraints.NONE, 0,0,GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_epsilonK,   1,currRow,1,1,
				0,0, 12,12, GridBagConstraints.NONE,0,0,GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labEpsilonKU, 2, currRow,1,1,
				0, 0, 12,0,GridBagConstraints.NONE, 0,0,GridBagConstraints.WEST);
			++currRow;
			
			//// alt params check box
			GridBagUtil.add(edPanel, d_ckAltParams, 0,currRow,3,1,
				0,0, 6,0, GridBagConstraints.NONE,       0, 0, GridBagConstraints.WEST); // full width
			++currRow;

			//// viscosity
			GridBagUtil.add(edPanel, d_labVisc,    0,currRow,1,1,
				0,18,  6,12, GridBagConstraints.NONE,        0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_visc,       1,currRow,1,1,
				0,0,  6,12, GridBagConstraints.NONE,  0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labViscU,2,currRow,1,1,
				0,0,6,0, GridBagConstraints.NONE,0,17);
			++currRow;

			//// conductivity
			GridBagUtil.add(edPanel, d_labCon,     0,currRow,1,1,
				0,18,  6,12, GridBagConstraints.NONE,        0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_con,       1,currRow,1,1,
				0,0,  6,12, GridBagConstraints.NONE,  0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labConU,2,currRow,1,1,
				0,0,6, 0, GridBagConstraints.NONE,0,17);
			++currRow;
			
			//// diffusivity
			GridBagUtil.add(edPanel, d_labDiff,  0, currRow,1,1,  
				0,18,  6,12, GridBagConstraints.NONE,  0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_diff,       1,currRow,1,1,
				0,0,  6,12, GridBagConstraints.NONE,  0,0, GridBagConstraints.WEST);
			GridBagUtil.add(edPanel, d_labDiffU,2,currRow,1,1,
				0,0,  6, 0, GridBagConstraints.NONE,0,17);

			GridBagUtil.addGlue(edPanel); // glue gravity at the bottom
		}

		
		/**
		 * addObserver() / removeObserver() -
		 * add & remove observers of this editor
		 */
		public void addObserver(Observer o)
		{
			// Observers are registered on the panel, so any notifications come from the panel and
			// not from this object.
			d_edPanel.addObserver(o);
		}
		
		public void removeObserver(Observer o)
		{
			d_edPanel.removeObserver(o);
		}
		
		
		/**
		 * isModified() - Test if the editor was modified
		 */
		public boolean isModified()
		{
			return d_edPanel.isModified();
		}
		
		/**
		 * preview(), commit() - Store the editor info into the specified document.
		 * The preview method is to be used to temporarily save the document. Validation
		 * is done automatically, if this returns null, the data should not be used.
		 */
		public ExSpec preview(ExSpec spec)
		{
			// If validation fails, this returns null and leaves spec untouched; otherwise it
			// writes into the same object it was given and returns it.
			if(!d_edPanel.validateData(false, false)) return null;
			save(spec);
			return spec;
		}
		
		public ExSpec commit(ExSpec spec)
		{
			// The asserts run only with assertions enabled; commit itself does not validate, so it
			// writes whatever the widgets hold.
			assert(spec != null);
			assert(isModified());
			
			save(spec);
			
			d_edPanel.setModified(false); // set unmodified
			return spec;
		}
		
		protected void save(ExSpec spec)
		{
			// Fields are written in place on the given spec; the name is never written.
			spec.setFYI(d_fyi.getText());

			UnitSystem us = EltaBex.getApp().getUnitSystem();
			spec.setMassFraction0(d_massFrac0.getValue());
			// The number is read in the current unit system's molecular weight unit, the same unit
			// init converted into for display, so an unchanged field saves the same quantity.
			spec.setMolWt(new UnitDouble(d_molWt.getValue(), us.getMolecularWeightUnit()));
			spec.setAbsorb(d_absorb.isSelected());
			// An unchecked box stores null, which init reads back as an unchecked box.
			spec.setMassExtinctionCoeff(d_labExtCoeff.isSelected()?
				d_extCoeff.getValue() : null);

			// The LJ branch is tested first, so it would win if both boxes were ever selected;
			// only the chosen set is written, and the other set's fields are ignored.
			if(d_ckLJParams.isSelected()) // use Leonard-Jones params
			{
				Unit ljSigmaUnit = us.getLJSigmaUnit();
				Unit ljEpsilonKUnit = us.getLJEpsilonKUnit();
				double sigma = d_sigma.getValue();
				double epsilonK = d_epsilonK.getValue();
				spec.setDNSLJ(new UnitDouble(sigma, ljSigmaUnit),
					new UnitDouble(epsilonK, ljEpsilonKUnit));
			}
			else if(d_ckAltParams.isSelected()) // use alt. parameters
			{
				Unit viscUnit = us.getViscosityUnit();
				Unit conUnit = us.getConductivityUnit();
				Unit difUnit = us.getDiffusionUnit();
				double visc = d_visc.getValue();
				double con = d_con.getValue();
				double dif = d_diff.getValue();
				spec.setDNSAlt(new UnitDouble(visc, viscUnit),
					new UnitDouble(con, conUnit), new UnitDouble(dif, difUnit));
			}
			else spec.setDNSNone(); // use none
		}
		
		
		/**
		 * getEditorPanel() - return the editor panel
		 */
		public guiPanel getEditorPanel()
		{
			return d_edPanel;
		}
		
		/**
		 * These helpers apply the flag to each component given; with no components they do
		 * nothing.
		 */
		private void setEnabled(boolean en, JComponent... comps)
		{
			for(JComponent c : comps)
				c.setEnabled(en);
		}
		private void setEditable(boolean ed, JTextField... comps)
		{
			for(JTextField c : comps)
				c.setEditable(ed);
		}

		public void init(ExSpec spec)
		{
			// A null spec disables the panel and returns early, so the widgets keep the values of
			// the previous spec.
			d_edPanel.setEnabled(spec != null);
			d_edPanel.setModified(false);
			if(spec == null) return;
			
			UnitSystem us = EltaBex.getApp().getUnitSystem();
			
			// General
			d_ID.setText(spec.getName());
			d_fyi.setText(spec.getFYI());
			
			// mass fraction and weight
			d_massFrac0.setValue(spec.getMassFrac0());
			Unit mwu = us.getMolecularWeightUnit();

			// The molecular weight, sigma, epsilon/K, viscosity, conductivity and diffusivity
			// getters are dereferenced unconditionally below, so each must return a value whatever
			// the DNS type.
			d_molWt.setValue(spec.getMolWt().getValue(mwu));
			d_labMolWtU.setText(mwu.toString());
			d_labExtCoeffU.setText(us.getMassExtinctionCoeff().toString());
			// The unit label and the field's unit are both set from the current unit system, so
			// the field shows and returns values in that unit.
			d_extCoeff.setUnit(us.getMassExtinctionCoeff());
			
			// set extinction coefficient
			UnitDouble extCoef = spec.getMassExtinctionCoeff();
			if(extCoef == null)
				d_labExtCoeff.setSelected(false);
			else
			{
				d_labExtCoeff.setSelected(true);
				d_extCoeff.setValue(extCoef);
			}
			
			// DNS Parameters (type 1: Leonard-Jones, type 2: alternate)
			int type = spec.getDNSType();
			// Type 1 checks LJ and type 2 checks Alternate; any other value leaves both unchecked,
			// which save then writes back as no DNS parameters.
			boolean on = (type == 1);
			
			////// LJ
			d_ckLJParams.setSelected(on);
			Unit ljSigmaUnit = us.getLJSigmaUnit();
			// The values of both parameter sets are loaded whatever the type, so checking the
			// other box shows the spec's stored numbers for that set.
			setEnabled(on, d_labSigma, d_sigma);
			d_sigma.setValue(spec.getSigma().getValue(ljSigmaUnit));
			d_labSigmaU.setText(ljSigmaUnit.toString());

			Unit ljEpsilonKUnit = us.getLJEpsilonKUnit();
			setEnabled(on, d_labEpsilonK, d_epsilonK);
			d_epsilonK.setValue(spec.getEpsilonK().getValue(ljEpsilonKUnit));
			d_labEpsilonKU.setText(ljEpsilonKUnit.toString());
			
			////// alt params
			on = (type == 2);
			d_ckAltParams.setSelected(on);
			setEnabled(on, d_labVisc, d_visc, d_labViscU);
			Unit viscUnit = us.getViscosityUnit();
			d_visc.setValue(spec.getViscosity().getValue(viscUnit));
			d_labViscU.setText(viscUnit.toString());

			setEnabled(on, d_labCon, d_con, d_labConU);
			Unit conUnit = us.getConductivityUnit();
			d_con.setValue(spec.getConductivity().getValue(conUnit));
			d_labConU.setText(conUnit.toString());

			setEnabled(on, d_labDiff, d_diff, d_labDiffU);
			Unit difUnit = us.getDiffusionUnit();
			d_diff.setValue(spec.getDiffusivity().getValue(difUnit));
			d_labDiffU.setText(difUnit.toString());
			
			////// absorb
			d_absorb.setSelected(spec.getAbsorb());

			if(spec.isPredefined()) // disable params for pre-defined species
			{
				// The label is shown by copying the ID label's colour and hidden below by painting
				// it in its own background colour, so its grid cell is kept either way.
				d_labIDpredef.setForeground(d_labID.getForeground()); // visible for pre-def
				setEditable(false, d_molWt, d_sigma, d_epsilonK, d_visc, d_con, d_diff);
				// Description, initial mass fraction and the extinction coefficient stay editable
				// even for predefined species.
				setEnabled(false, d_ckLJParams, d_ckAltParams, d_absorb);
			}
			else
			{
				d_labIDpredef.setForeground(d_labIDpredef.getBackground()); // hide for non-pre-def
				setEditable(true, d_molWt, d_sigma, d_epsilonK, d_visc, d_con, d_diff);
				setEnabled(true, d_ckLJParams, d_ckAltParams, d_absorb);
			}
			
			
			// done
			d_edPanel.setModified(false);
		}
		
		
		/*************************************************************************************
		 ****                 Utilities (private static classes)                          ****
		 *************************************************************************************/
		
		/**
		 * HTMLLabel - a JLabel that changes color with enabled status
		 */
		private static class HTMLLabel extends guiLabel
		{
			public HTMLLabel()
			{
				this("");
			}
			public HTMLLabel(String text)
			{
				super(text);
			}
			
			/**
			 * The parent's enable change runs first, then the foreground is switched between the
			 * look-and-feel's normal and disabled label colours.
			 */
			@Override public void setEnabled(boolean en)
			{
				super.setEnabled(en);
				// The colours are looked up in UIManager on every call, so they follow the look
				// and feel active at that moment.
				setForeground(en? (Color)UIManager.get("Label.foreground") :
					(Color)UIManager.get("Label.disabledForeground"));
			}
		}
	}
