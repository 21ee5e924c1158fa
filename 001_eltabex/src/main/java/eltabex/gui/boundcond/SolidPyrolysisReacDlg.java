/*
 * Shows a dialog with two tabs for one solid reaction: a rate tab built here and a byproducts tab
 * whose panel the caller supplies. Callers fill the tabs with loadRate and loadByproducts and read
 * the edits back with saveRate and saveByproducts; the dialog only forwards these calls to the two
 * panels. The rate tab offers two mutually exclusive ways to give the rate: A and E directly, or a
 * reference temperature, heating rate and pyrolysis range. It also takes a mass fraction exponent
 * and an optional threshold temperature, and it draws the rate equation as MathML.
 */
package eltabex.gui.boundcond;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import eltabex.EltaBex;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class SolidPyrolysisReacDlg extends guiDialog
/**
 * Dialog for specifying reaction-related information in EltaBex. Used for the byproducts,
 * and rate.
 */
{
	private final SolidPyrolysisReacDlg.RatePanel d_ratePanel;
	/**
	 * Owned by the caller and shown as the second tab; all byproduct loading and saving is
	 * delegated to it.
	 */
	private final MaterialPanel.ByproductsPanel d_byproductsPanel;
	/**
	 * Read once at construction; RatePanel picks every field unit from it, so the fields keep the
	 * units that were current when the dialog was built.
	 */
	private UnitSystem d_currentUS;
	
	
    public SolidPyrolysisReacDlg(String tabName, MaterialPanel.ByproductsPanel byproductsPanel)
    {

        super(Application.getApp().getActiveFrame(), tabName, 9);
        // Must be assigned before RatePanel is created below, because RatePanel's constructor
        // reads d_currentUS to choose its field units and would fail on a null unit system.
        d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
        d_byproductsPanel = byproductsPanel;
        
        guiPanel dialogPane = getDialogPane();
        JTabbedPane tabPane = new JTabbedPane();
        dialogPane.add(tabPane);
        
        d_ratePanel = new RatePanel();
        tabPane.addTab(__("Rate"), d_ratePanel);
        
        // The panel is added as is; a Swing component has only one parent, so adding it here takes
        // it out of any container it was in before.
        tabPane.addTab(__("Byproducts"), d_byproductsPanel);
    }

    public void loadByproducts(ReacByproducts reacByproducts, Material material)
    {
        d_byproductsPanel.loadData(reacByproducts, material);
    }

    public ReacByproducts saveByproducts()
    {
        return d_byproductsPanel.saveData();
    }

    /**
     * Overwrites the defaults set in RatePanel's constructor, but only the fields of the
     * specification kind held in the rate; the other kind's fields keep what they showed.
     */
    public void loadRate(SolidReaction.Rate rate)
    {
        d_ratePanel.loadData(rate);
    }
    
    /**
     * Builds a new Rate from the current field contents and does no checking itself; the
     * threshold-value check lives in RatePanel.validateData.
     */
    public SolidReaction.Rate saveRate()
    {
        return d_ratePanel.saveData();
    }
    
    /**
     * Editor for a SolidReaction.Rate laid out in a two-column grid, labels on the left and fields
     * on the right. Each radio button is linked through LinkStatus to the label and field group it
     * governs.
     */
    private class RatePanel
        extends guiPanel
    {
        private final guiRadioButton d_aNeRB, d_rateNtempRB;
        private final guiUnitDoubleField d_a, d_e;
        private final guiUnitDoubleField d_temp, d_heatingRate, d_pyrolysisRange;
        /**
         * Blank input is allowed; the field is enabled only while the threshold exponent is
         * non-zero, and both saveData and validateData decide by its enabled state.
         */
        private final guiUnitDoubleField d_thresholdValue;
        private final guiDoubleField d_massFracExp, d_thresholdTempExp;

        public RatePanel()
        {
            setLayout(new GridBagLayout());

            int numRows = 0;
            
            
            /* Reaction Rate type */
            d_aNeRB = new guiRadioButton(__("Specify A and E"));
            // Only the starting state; the selection is set again near the end of the constructor
            // to match the default Rate's specification kind.
            d_aNeRB.setSelected(true);
            d_rateNtempRB = new guiRadioButton(__("Match rate curve")+":");
            
            guiLabel temperatureLabel = new guiLabel(__("Reference Temperature")+":");
            d_temp = new guiUnitDoubleField(d_currentUS.getTempUnit());
            guiLabel heatingLabel = new guiLabel(__("Heating Rate")+":");
            d_heatingRate = new guiUnitDoubleField(d_currentUS.getUnit(74));
            guiLabel pyroRangeLabel = new guiLabel(__("Pyrolysis Range")+":");
            d_pyrolysisRange = new guiUnitDoubleField(d_currentUS.getTempUnit());            
            
            d_a = new guiUnitDoubleField(d_currentUS.getUnit(50));
            guiLabel aLabel = new guiLabel(__("A (Pre-exponential Factor)")+":");
            d_e = new guiUnitDoubleField(d_currentUS.getActivationEnergy());
            guiLabel eLabel = new guiLabel(__("E (Activation Energy)")+":");
            
            guiLabel massFractionExpLabel = new guiLabel(__("<html>Mass Fraction Exponent (n<sub>s</sub>):</html>"));
            d_massFracExp = new guiDoubleField();
            
            guiLabel thresholdTempExpLabel = new guiLabel(__("<html>Exponent (n<sub>t</sub>):</html>"));
            d_thresholdTempExp = new guiDoubleField();
                        
            guiLabel ignValueLab = new guiLabel(__("<html>Value (T<sub>thr</sub>):</html>"));
            d_thresholdValue = new guiUnitDoubleField(d_currentUS.getTempUnit());
            // Lets the user leave the value blank; validateData rejects a blank only while the
            // field is enabled.
            d_thresholdValue.setEmptyAllowed(true);
           
            JMathComponent rateEquation = new JMathComponent();
            rateEquation.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

            /* Rate equation as MathML; the user-editable parameters are shown in blue */
            int mathfontSize = 8;
            // The equation is built as the product of four fragments: a ratio of the s,i and s0
            // quantities raised to n_s, the factor A, exp(-E/RT_s), and max[0, T_s - T_thr] raised
            // to n_t.
            String mathXml = "";
            String rho_si_rho_s0 = 
            	"<msup>" + 
            		"<mfenced>" +
            			"<mfrac>" +
            			"<msub>" +
            				"<mi>&#961;</mi>" +
            				"<mrow>" +
            				"<mo>s,i</mo>" +
            				"</mrow>" +
            			"</msub>" +
            			"<msub>" +
            				"<mi>&#961;</mi>" +
            				"<mrow>" +
            				"<mo>s0</mo>" +
            				"</mrow>" +
            			"</msub>" +
            			"</mfrac>" +
            		"</mfenced>" +
            		"<mstyle mathcolor=\"blue\">" +
            			"<msub>" +
            				"<mo>n</mo>" +
            				"<mo>s</mo>" +
            			"</msub>" +
            		"</mstyle>" +
            	"</msup>";
            
            String a = "<mstyle mathcolor=\"blue\">" +
            				"<mo>A</mo>" +
            			"</mstyle>";
            
            String exp = "<mrow>" +
            				"<mo>exp</mo>" +
            				"<mfenced>" +
            					"<mrow>" +
            						"<mfrac>" +
		            					"<mrow>" +
		            						"<mo>-</mo>" +
		            						"<mstyle mathcolor=\"blue\">" +
		            							"<mo>E</mo>" +
		            						"</mstyle>" +
		            						"<mo> </mo>"+
		            					"</mrow>" +
		            					"<msub>" +
		            						"<mo>RT</mo>" +
		            						"<mo>s</mo>" +
		            					"</msub>" +
	            					"</mfrac>" +
            					"</mrow>" +
            				"</mfenced>" +
            			"</mrow>";
            
            // This fragment is the threshold term, which ties T_thr and n_t to the two threshold
            // fields below.
            String max = "<mrow>" +
            				"<mo>max</mo>" +
            				"<msup>" +
            					"<mfenced open=\"[\" close=\"]\">" +
            						"<mo>0</mo>" +
            						"<mrow>" +
            							"<msub>" +
            								"<mo>T</mo>" +
            								"<mo>s</mo>" +
            							"</msub>" +
            							"<mo>-</mo>" +
            							"<mstyle mathcolor=\"blue\">" +
            								"<msub>" +
            									"<mo>T</mo>" +
            									"<mo>thr</mo>" +
            								"</msub>" +
            							"</mstyle>" +
            						"</mrow>" +
            					"</mfenced>" +
            					"<mstyle mathcolor=\"blue\">" +
            						"<msub>"
            							+ "<mo>n</mo>" + 	
										"<mo>t</mo>" +
									"</msub>" +
								"</mstyle>" +
							"</msup>" +
            			"</mrow>";
            
            // With mathfontSize 8 the whole product is wrapped in an mstyle with mathsize "8mm",
            // so the four fragments render at one size.
            mathXml += "<mstyle mathsize=\"" + mathfontSize + "mm\">" + 
            	"<mrow>" +
            		rho_si_rho_s0 +
            		a +
            		exp + 
            		max +
            	"</mrow>" +
            "</mstyle>";
            
            
            rateEquation.setContent(mathXml);
            
            
            TitleSeparator thresholdSep = new TitleSeparator(__("Threshold Temperature"));
            
            // The equation spans five grid columns on row 0 and gets a 12-pixel top inset; every
            // later row starts at column 0.
            GridBagUtil.add(this, rateEquation, 0, numRows++, 5, 1, 12, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_rateNtempRB, 0, numRows++, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            
            // A label and its field share one row: the label's add uses numRows and the field's
            // add advances it. The left inset of 30 indents the label under its radio button.
            GridBagUtil.add(this, temperatureLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_temp, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, heatingLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_heatingRate, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, pyroRangeLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_pyrolysisRange, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            
            GridBagUtil.add(this, d_aNeRB, 0, numRows++, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, aLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_a, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, eLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_e, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
          
            GridBagUtil.add(this, massFractionExpLabel, 0, numRows, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_massFracExp, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

            
            // The separator spans both columns and fills the row horizontally, so it starts a new
            // visual section.
            GridBagUtil.add(this, thresholdSep, 0, numRows++, 2, 1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
            
            GridBagUtil.add(this, thresholdTempExpLabel, 0, numRows, 1, 1, 0, 30, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_thresholdTempExp, 1, numRows++, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            
            // The last row uses a bottom inset of 12 instead of 6, which leaves space below the
            // panel.
            GridBagUtil.add(this, ignValueLab, 0, numRows, 1, 1, 0, 30, 12, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST); 
            GridBagUtil.add(this, d_thresholdValue, 1, numRows++, 1, 1, 0, 0, 12, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
            
            // Runs on every caret move in the exponent field. If the text parses, the threshold
            // label and value are enabled only for a non-zero exponent: typing "0" disables them
            // and "0.5" enables them. Text that does not parse, or a thrown NumberFormatException,
            // leaves the enabled state as it was.
            d_thresholdTempExp.addCaretListener(new CaretListener()
            {
                public void caretUpdate(CaretEvent e)
                {
                    try
                    {
                        if (d_thresholdTempExp.validateData(false, false))
                        {
                            boolean e_twC = (d_thresholdTempExp.getValue().doubleValue() != 0.0);
                            ignValueLab.setEnabled(e_twC);
                            d_thresholdValue.setEnabled(e_twC);
                        }
                    }
                    catch (NumberFormatException nfe){}
                }
            });

            // Grouping makes the buttons mutually exclusive. saveData relies on this, because it
            // treats any state other than "A and E selected" as the reference specification.
            ButtonGroup bg = new ButtonGroup();
            bg.add(d_aNeRB);
            bg.add(d_rateNtempRB);

            LinkStatus.link(d_aNeRB, new Component[] {aLabel, d_a, eLabel, d_e});
            LinkStatus.link(d_rateNtempRB, new Component[] {temperatureLabel, d_temp, heatingLabel, d_heatingRate, pyroRangeLabel, d_pyrolysisRange});
           
            /*
             * Initialize default data to display
             */
            SolidReaction.Rate defaultRate = new SolidReaction.Rate();
            // Defaults come from a freshly built Rate, so the panel opens with the domain's
            // default exponents and threshold.
            d_massFracExp.setValue(defaultRate.d_massFracExponent);
            d_thresholdTempExp.setValue(defaultRate.d_tempExponent);
            d_thresholdValue.setValue(defaultRate.d_thresholdTemp);
            
            /* Default values for both specification types */
            d_a.setValue(new SolidReaction.Rate.AESpec().d_a);
            d_e.setValue(new SolidReaction.Rate.AESpec().d_e);
            d_temp.setValue(new SolidReaction.Rate.RefSpec().d_refTemp);
            d_heatingRate.setValue(new SolidReaction.Rate.RefSpec().d_heatingRate);
            d_pyrolysisRange.setValue(new SolidReaction.Rate.RefSpec().d_pyrolysisRange);
         
          
            if (defaultRate.d_spec instanceof SolidReaction.Rate.AESpec)
                d_aNeRB.setSelected(true);
            else
                d_rateNtempRB.setSelected(true);
        }

        /**
         * d_spec must be an AESpec or a RefSpec; any other kind reaches the RefSpec cast. The
         * threshold value is set only for a non-zero exponent, so with exponent 0 the field keeps
         * its earlier content.
         */
        public void loadData(SolidReaction.Rate data)
        {
            d_massFracExp.setValue(data.d_massFracExponent);
            d_thresholdTempExp.setValue(data.d_tempExponent);
            if (data.d_tempExponent != 0)
                d_thresholdValue.setValue(data.d_thresholdTemp);
            
            if (data.d_spec instanceof SolidReaction.Rate.AESpec)
            {
                d_aNeRB.setSelected(true);
                d_a.setValue(((SolidReaction.Rate.AESpec)data.d_spec).d_a);
                d_e.setValue(((SolidReaction.Rate.AESpec)data.d_spec).d_e);
            }
            else
            {
                SolidReaction.Rate.RefSpec refSpec = (SolidReaction.Rate.RefSpec)data.d_spec;
                d_rateNtempRB.setSelected(true);
                d_heatingRate.setValue(refSpec.d_heatingRate);
                d_pyrolysisRange.setValue(refSpec.d_pyrolysisRange);
                d_temp.setValue(refSpec.d_refTemp);
            }
        }

        /**
         * Only the selected kind's fields are read. Note that the RefSpec constructor takes the
         * temperature, then the pyrolysis range, then the heating rate, which is not the on-screen
         * order.
         */
        public SolidReaction.Rate saveData()
        {
            SolidReaction.Rate.ISpecification spec = null;
            if (d_aNeRB.isSelected())
                spec = new SolidReaction.Rate.AESpec(d_a.getValue(), d_e.getValue());
            else
                spec = new SolidReaction.Rate.RefSpec(d_temp.getValue(), d_pyrolysisRange.getValue(), d_heatingRate.getValue());

            // Stays null when the threshold field is disabled, for example when the exponent is 0,
            // so the saved Rate then has no cutoff.
            UnitDouble e_twCutoff = null;
            if (d_thresholdValue.isEnabled())
                e_twCutoff = d_thresholdValue.getValue();
            return new SolidReaction.Rate(d_massFracExp.getValue(),d_thresholdTempExp.getValue(), e_twCutoff, spec);
        }
        
        /**
         * The superclass checks run first. The extra rule then rejects an enabled but blank
         * threshold value, which the field itself allows. A message is shown only when showMsgBox
         * is true.
         */
        @Override
        public boolean validateData(boolean showMsgBox, boolean focus)
        {
            if (!super.validateData(showMsgBox, focus))
                return false;

            if (d_thresholdValue.isEnabled() && d_thresholdValue.getValue()==null)
            {
            	if (showMsgBox)
            		guiDialog.showInvalidEntryMessage(this, __("Threshold temperature value must be specified."));
           
            	return false;
            }
            return true;
        }
    }
}
