/*
 * Edits one Material in a Swing form made of an ID and description row, a Solid or Liquid Fuel
 * type selector, and a tabbed area whose tabs are rebuilt to match the chosen type. init loads a
 * material by resetting every sub-panel to its defaults and then filling in the material's own
 * values. preview and commit write the tabs back through saveMaterial into the Material passed in,
 * choosing solid or liquid pyrolysis from the selected type. The thermal, liquid and solid
 * sub-panels are inner classes that share the outer panel's unit system, material manager and
 * current material, and they report edits through the outer setModified. Solid reactions are
 * edited in a separate dialog that reuses one byproducts panel, and table-based thermal properties
 * are kept in RampAction objects until they are saved.
 */
package eltabex.gui.boundcond;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpecList;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.RampFuncDlg;
import eltabex.gui.comboboxes.MaterialComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IObjectFilter;

/**
 * User interface container panel for the material editor.
 */
public class MaterialPanel extends guiPanel implements IEditor<Material> {
	
	private final guiTextField			d_matID;
	private final guiTextField			d_fyi; 
	private final guiComboBox<String>	d_profileListBox;
	private final JTabbedPane 			d_tabs;
	private final guiDialog				d_parent;
	private final MaterialPanel			d_matPanel;
	private final ThermPropsPanel		d_thermPropsPanel;
	private final LiquidPyrolysisPanel	d_liquidPyrolysisPanel;
	private final SolidPyrolysisPanel	d_solidPyrolysisPanel;
	private final CustomFDSPanel		d_advancedPnl;
	/**
	 * Read once, when the panel is built; every unit field and unit label below is created from
	 * this unit system, so a later change to the application's unit system does not reach an
	 * already built panel.
	 */
	private UnitSystem 					d_currentUS 	= ((EltaBex)Application.getApp()).getUnitSystem();
	private final MaterialManager  		d_matMgr; 
	/**
	 * Kept from the mediator at construction; no code here reads it again.
	 */
	private ExSpecList					d_exSpecList;
	/**
	 * Set by loadSurface before the sub-panels are cleared, because the byproducts residue filter
	 * and the solid reaction dialogs read it to decide which materials may be residues.
	 */
	private Material					d_currentMaterial;
	
	/**
	 * Creates a new material panel with the given parent dialog.
	 * @param parent  The parent dialog
	 */
	public MaterialPanel( guiDialog parent ) {
		// The material manager taken here feeds every residue combo box created later, so it must
		// be assigned before the inner panels are built.
		PyroMod mediator = EltaBex.getApp().getMediator();
		d_matMgr = mediator.getMaterialMgr();
		d_exSpecList = mediator.getExSpecList(); 
		// Lets the anonymous listeners inside the inner classes reach the outer panel to call
		// setModified and to parent dialogs.
		d_matPanel = this;
		setLayout( new GridBagLayout() );
		d_parent = parent;
		guiLabel matIDLab = new guiLabel( Intl.__("Material ID:") );
		d_matID = new guiTextField();
		// The ID is shown but not editable here; commit never writes it back.
		d_matID.setEditable( false );
		guiLabel fyiLab = new guiLabel( Intl.__("Description:") );
		d_fyi = new guiTextField();
		d_fyi.setToolTipText("FYI");
		d_thermPropsPanel 		= new ThermPropsPanel();
		d_liquidPyrolysisPanel 	= new LiquidPyrolysisPanel();
		d_solidPyrolysisPanel 	= new SolidPyrolysisPanel();
		// The "MATL" key given here must match the key used by save and load further down, or the
		// advanced entries would not round-trip.
		d_advancedPnl 			= new CustomFDSPanel( true, true, Arrays.asList( new String[] {"MATL"} ) );
		int row = 0;

		GridBagUtil.add( this, matIDLab, 0, row, 1, 1, 0, 0, 6, 12,
						 GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil.add( this, d_matID, 1, row++, 3, 1, 0, 0, 6, 1,
						  GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil.add( this, fyiLab, 0, row, 1, 1, 0, 0, 6, 12,
				 		 GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil.add( this, d_fyi, 1, row++, 3, 1, 0, 0, 6, 1,
				  		  GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST );
		d_profileListBox = new guiComboBox(new Object[] { SOLID, LIQUID } );
		// JComboBox sends a DESELECTED event for the old item and then a SELECTED event for the
		// new one, so the tabs are rebuilt twice and the second rebuild, for the new item, wins.
		// d_tabs is assigned further down, which works because no event can fire before the
		// constructor ends.
		d_profileListBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ie ) {
				String profile	= ie.getItem().toString();
				// The current tab index is kept so that a user on the Pyrolysis tab stays on
				// Pyrolysis after switching type.
				int selIndex = d_tabs.getSelectedIndex();
				d_tabs.removeAll();
				// Any type change counts as an edit, including one made by loadSurface; init
				// therefore clears the flag after loading.
				setModified(true);
				// Compares by reference: the combo holds the very LIQUID and SOLID instances
				// declared at the bottom, so identity holds for its own items.
				if ( profile == LIQUID ) {
					// this is a liquid
					d_tabs.addTab( THERMAL_PROPERTIES, d_thermPropsPanel );
					d_tabs.addTab( PYROLYSIS, d_liquidPyrolysisPanel );
				} else if ( profile == SOLID ) {
					// this is a solid
					d_tabs.addTab( THERMAL_PROPERTIES, d_thermPropsPanel );
					d_tabs.addTab( PYROLYSIS, d_solidPyrolysisPanel );
				} else {
					// Placeholder for a type that is neither constant; this branch is not reached
					// for the combo's own two items.
					d_tabs.addTab( Intl.__("Properties"), getEmptyPanel() );
				}
				d_tabs.addTab( Intl.__("Advanced"), d_advancedPnl );
				// With the Advanced tab always added there are at least two tabs here, so the
				// saved index is restored; an index of -1 is also accepted by JTabbedPane.
				if ( d_tabs.getTabCount() > 1 ) {
					d_tabs.setSelectedIndex(selIndex);
				}
			}
		});
		GridBagUtil.add( this, new guiLabel( Intl.__("Material Type") + ":" ), 0, 2, 1, 1, 0, 0, 6, 12,
				 		GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil.add( this, d_profileListBox, 1, 2, 3, 1, 0, 0, 6, 12,
						GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
		// Starts with one empty Properties tab; init replaces it with the real tabs once a
		// material arrives.
		d_tabs = new JTabbedPane();
		d_tabs.addTab( Intl.__("Properties"), getEmptyPanel() );
		// Before the pane is displayed it has not been laid out, so its size is usually zero and
		// the computed minimum then decides both dimensions.
		Dimension tabPnSize = d_tabs.getSize();
		Dimension minimumSize = determineMinimumTabbedPaneSize();
		d_tabs.setPreferredSize( tabPnSize);
		// Each dimension is raised separately; for example a 0x0 pane and a 520x410 minimum give a
		// preferred size of 520x410.
		if ( minimumSize.width > tabPnSize.width ) {
			tabPnSize.width = minimumSize.width;
		}
		if ( minimumSize.height > tabPnSize.height ) {
			tabPnSize.height = minimumSize.height;
		}
		d_tabs.setPreferredSize( tabPnSize);
		GridBagUtil.add( this, d_tabs, 0, 3, 100, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0 );
		// The panel stays disabled and unmodified until init supplies a material.
		setEnabled( false );
		setModified( false );
	}

	/** {@inheritDoc} */
	public void init(Material data) {
		// A null material only disables the panel and leaves the previous field contents in place.
		setEnabled( data != null );
		if ( data != null ) {
			loadSurface( data );
			d_matID.setText( data.getName() );
			d_fyi.setText( data.getFYI() );
		}
		// Cleared last because loading sets the profile combo, whose listener marks the panel
		// modified.
		setModified(false);
	}
	
	/** {@inheritDoc} */
	public void setEnabled( boolean enabled ) {
		super.setEnabled( enabled );
	}
	
	/** {@inheritDoc} */
	public Material preview( Material data ) {
		// Validates quietly (no message, no focus change) and returns null on failure; on success
		// the given Material is overwritten in place and returned.
		if ( ! validateData(false, false ) ) return null;
		saveMaterial(data);
		return data;
	}
	
	/** {@inheritDoc} */
	public Material commit( Material data ) {
		// Unlike preview, no validation runs here, and the description is copied only here.
		saveMaterial( data );
		data.setFYI( d_fyi.getText() );

		// Undo history is dropped once the edits are written into the material.
		EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		setModified(false);
		return data;
	}
	
	/**
	 * Copies the tab contents into mat according to the selected type; whatever the type, the
	 * advanced FDS properties are always written.
	 */
	private void saveMaterial( Material mat ) {
		String profile = ( String )d_profileListBox.getSelectedItem();
		// Identity comparison, relying on the combo holding the same constant instances as SOLID
		// and LIQUID.
		if( profile == SOLID ) {
			// save solid settings
			ThermalProps thermProps = d_thermPropsPanel.saveData();
			mat.setThermalProps( thermProps );
			SolidPyrolysis sp = d_solidPyrolysisPanel.saveData();
			mat.setPyrolysis( sp );
		}
		else if( profile == LIQUID ) {
			// save liquid settings
			ThermalProps thermProps = d_thermPropsPanel.saveData();
			mat.setThermalProps( thermProps );
			LiquidPyrolysis lp = d_liquidPyrolysisPanel.saveData();
			mat.setPyrolysis( lp );
		}
		mat.setCustomFDSProps( d_advancedPnl.save("MATL") );
	}

	
	/**
	 * Function that determines the minimum size of the tabbed panel so that the
	 * scroll bar appears only when the size of the dialog is reduced.
	 */
	private Dimension determineMinimumTabbedPaneSize() {

		// Starts at zero and grows to the largest preferred width and the largest preferred height
		// among the four panels, which need not come from the same panel.
		Dimension size = new Dimension( 0, 0 );
		Vector<guiPanel> panels = new Vector<guiPanel>();
		panels.add( d_thermPropsPanel );
		panels.add( d_liquidPyrolysisPanel );
		panels.add( d_solidPyrolysisPanel );
		panels.add( d_advancedPnl );

		// Example: panels of 400x300, 350x420, 380x260 and 300x200 give 400x420 before the tab
		// overhead is added.
		for ( int loop = 0; loop < panels.size(); ++ loop ) {
			Dimension pdim = panels.get(loop).getPreferredSize();
			if ( pdim.width > size.width ) {
				size.width = pdim.width;
			}
			if ( pdim.height > size.height ) {
				size.height = pdim.height;
			}
		}
		// size of tabbedPane Box
		JTabbedPane tp = new JTabbedPane();
		// The preferred size of a throwaway pane holding one entry approximates the tab strip and
		// border overhead that is added on top of the largest panel.
		tp.add( null, "blah" );
		Dimension tdim = tp.getPreferredSize();
		// add roughly size of the tabbed pane Box
		size.width += tdim.width;
		size.height += tdim.height;
		return size;
	}
	
	/**
	 * Rebuilds the tabs for the given material and loads its data into the panels.
	 */
	private void loadSurface( Material mat ) {
		// Remembers the tab the user was on so the same position is selected after the rebuild.
		int selIndex = d_tabs.getSelectedIndex();
		d_tabs.removeAll();
		// Must be set before clearPanels, because clearing the liquid panel reloads its byproducts
		// with this material as the residue filter's reference.
		d_currentMaterial = mat;
		// Every sub-panel is reset to defaults first so nothing from the previously shown material
		// survives into this one.
		clearPanels();
		// Any material that is not solid is treated as liquid, so its pyrolysis must be a
		// LiquidPyrolysis or the cast below throws ClassCastException.
		if ( mat.isSolid() ) {
			d_tabs.add( THERMAL_PROPERTIES, d_thermPropsPanel );
			d_thermPropsPanel.loadData( mat.getThermalProps() );
			d_tabs.add( PYROLYSIS, d_solidPyrolysisPanel );
			d_solidPyrolysisPanel.loadData( (SolidPyrolysis)mat.getPyrolysis() );
			// Selecting the type can fire the combo listener, which rebuilds the tabs itself and
			// marks the panel modified; init clears that flag afterwards.
			d_profileListBox.setSelectedItem( SOLID );
		} else {
			d_tabs.add( THERMAL_PROPERTIES, d_thermPropsPanel );
			d_thermPropsPanel.loadData( mat.getThermalProps() );
			d_tabs.addTab( PYROLYSIS, d_liquidPyrolysisPanel );
			d_liquidPyrolysisPanel.loadData( (LiquidPyrolysis)mat.getPyrolysis() );
			d_profileListBox.setSelectedItem( LIQUID );
		}
		d_tabs.add( Intl.__("Advanced"), d_advancedPnl );
		d_advancedPnl.clear();
		// mat has already been dereferenced above, so at this point it is never null.
		if ( mat != null ) {
			d_advancedPnl.load( "MATL", mat.getCustomFDSProps() );
		}
		if ( d_tabs.getTabCount() > 1 ) {
			d_tabs.setSelectedIndex( selIndex );
		}
	}
	
	/**
	 * Passing null to each loadData leaves just the defaults that those methods load first.
	 */
	private void clearPanels() {
		d_thermPropsPanel.loadData( null );
		d_liquidPyrolysisPanel.loadData( null );
		d_solidPyrolysisPanel.loadData( null );
		d_advancedPnl.clear();
	}
	
	/**
	 * Holds the table (ramp) for one temperature-dependent property; d_holdRamp is public so
	 * ThermPropsPanel can load it, test it and save it directly.
	 */
	private class RampAction implements ActionListener {
		private IRampInput d_defInput;
		/**
		 * Unit code handed on unchanged to Ramp and to RampFuncDlg.
		 */
		private int d_valUnit;
		public Ramp d_holdRamp;
		private String d_valDesc;
		/**
		 * Builds a new action listener for bringing up the ramp dialog and saving the changes made.
		 * @param defInput  Default heat-based input
		 */
		public RampAction( IRampInput defInput, int valUnit, String valDesc) {
			d_defInput = defInput;
			d_valUnit = valUnit;
			d_holdRamp = null;
			d_valDesc = valDesc;
		}
		/** {@inheritDoc} */
		public void actionPerformed( ActionEvent ae ) {
			// The dialog edits the held ramp when one exists, otherwise a new empty ramp built
			// from the default input and unit code.
			Ramp current = null;
			if ( d_holdRamp != null ) {
				current = d_holdRamp;
			} else {
				current = new Ramp( Collections.EMPTY_LIST, d_defInput,d_valUnit );
			}
			
			RampFuncDlg dlg = new RampFuncDlg( current, d_defInput,d_valUnit, d_valDesc );
			// Bring up an edit ramp dialog.
			if ( dlg.doModal() == 1 ) {
				Ramp modified = dlg.getRamp();
				// check for modification
				if ( ( current == null && modified != null ) ||
					 ( current != null && modified == null ) ||
					 ( current != null && modified != null && ! current.equals( modified ) ) ) {
					d_holdRamp = modified;
					// Only an actual change marks the outer panel modified; accepting an unchanged
					// table does not.
					MaterialPanel.this.setModified( true );
					return;
				}
			}
		}
	}
	
	/**
	 * Edits ThermalProps: density, emissivity and absorption coefficient as plain fields, and
	 * specific heat and conductivity each as either a constant field or a table edited through a
	 * RampAction.
	 */
	private class ThermPropsPanel extends guiPanel
	{
		private final guiConstUnitDoubleField	d_density;
		private final guiConstUnitDoubleField 	d_specHeat;
		private final guiConstUnitDoubleField	d_conductivity;
		private final guiConstUnitDoubleField	d_absCoef;
		private final guiDoubleField 			d_emissivity;
		private final JButton 					d_specHeatButton;
		private final JButton 					d_conductivityButton;
		private final RampAction 				d_specHeatAction;
		private final RampAction 				d_condAction;
		
		/**
		 * The item listeners compare the selected item to these exact instances by reference,
		 * which works because the combos are built from them.
		 */
		private final String 		d_constantID = Intl.__("Constant");
		private final String		d_fromTableID = Intl.__("Custom");
		private final guiComboBox	d_specHeatComboBox;
		private final guiComboBox	d_condComboBox;
		/**
		 * Holder whose single child is swapped between the constant field and the table button by
		 * the combo listener and by loadData.
		 */
		private final guiPanel		d_specHeatPanel;
		private final guiPanel		d_condPanel;
		public ThermPropsPanel() {
			setLayout( new GridBagLayout() );
			int row = 0;

			d_density = new guiConstUnitDoubleField(  d_currentUS.getDensityUnit() );
			guiLabel lblDens = new guiLabel( Intl.__("Density") + ":" );
			guiLabel lblDensUnitLab =
				new guiLabel( d_currentUS.getDensityUnit().toString() );
			GridBagUtil.add( this, lblDens, 0, row, 2, 1, 12, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_density, 2, row, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblDensUnitLab, 3, row++, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			d_specHeat = new guiConstUnitDoubleField( d_currentUS.getSpecHeatUnit() );
			d_specHeatButton = new JButton( Intl.__("Edit table") + "..." );
			// The 11 is a unit code passed through RampAction to the ramp dialog.
			d_specHeatAction = new RampAction( RampInputs.HEAT ,11,Intl.__("Specific heat"));
			d_specHeatButton.addActionListener( d_specHeatAction );
			d_specHeatPanel = new guiPanel();
			guiLabel lblSpecHeat = new guiLabel( Intl.__("Specific Heat") );
			guiLabel lblSpecHeatUnit = new guiLabel( d_currentUS.getSpecHeatUnit().toString() );
			d_specHeatPanel.setLayout( new GridBagLayout() );
			d_specHeatPanel.add( d_specHeat );
			d_specHeatComboBox = new guiComboBox( new Object[] { d_constantID, d_fromTableID } );
			d_specHeatComboBox.addItemListener( new ItemListener() {
				public void itemStateChanged( ItemEvent ie ) {
					String selected = ie.getItem().toString();
					// The holder is emptied first so that it only ever contains either the field
					// or the button, never both.
					d_specHeatPanel.removeAll();
					if ( selected == d_constantID ) {
						// setting it to a constant specific heat
						d_specHeatPanel.add( d_specHeat );
						lblSpecHeatUnit.setVisible( true );
					} else {
						d_specHeatPanel.add( d_specHeatButton );
						// A table carries its own units, so the unit label is hidden while Custom
						// is selected.
						lblSpecHeatUnit.setVisible( false );
					}
				}
			});
			GridBagUtil.add( this, lblSpecHeat, 0, row, 1, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_specHeatComboBox, 1, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_specHeatPanel, 2, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblSpecHeatUnit, 3, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			d_conductivity = new guiConstUnitDoubleField( d_currentUS.getConductivityUnit() );
			d_conductivityButton = new JButton( Intl.__("Edit table") + "..." );
			// The 19 is a unit code passed through RampAction to the ramp dialog.
			d_condAction = new RampAction( RampInputs.HEAT,19,Intl.__("Conductivity") );
			d_conductivityButton.addActionListener( d_condAction );
			d_condPanel = new guiPanel();
			d_condPanel.setLayout( new GridBagLayout() );
			d_condPanel.add( d_conductivity );

			guiLabel lblCondUnitLabel = new guiLabel( Intl.__("Conductivity") );
			guiLabel lblCondUnit = new guiLabel( d_currentUS.getConductivityUnit().toString() );
			d_condComboBox = new guiComboBox( new Object[] { d_constantID, d_fromTableID } );
			d_condComboBox.addItemListener( new ItemListener() {
				public void itemStateChanged( ItemEvent ie ) {
					String selected = ie.getItem().toString();
					d_condPanel.removeAll();
					if ( selected == d_constantID ) {
						// setting it to a constant conductivity
						d_condPanel.add( d_conductivity );
						lblCondUnit.setVisible( true );
					} else {
						d_condPanel.add( d_conductivityButton );
						lblCondUnit.setVisible( false );
					}
				}
			});
			GridBagUtil.add( this, lblCondUnitLabel, 0, row, 1, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_condComboBox, 1, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_condPanel, 2, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblCondUnit, 3, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );				
				
			d_emissivity = new guiDoubleField();
			GridBagUtil.add( this, new guiLabel( Intl.__("Emissivity") + ":" ), 0, row, 2, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_emissivity, 2, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );

			d_absCoef = new guiConstUnitDoubleField( d_currentUS.getAbsorptionCoefficientUnit() );
			guiLabel lblAbsCoef = new guiLabel( Intl.__("Absorption Coefficient") + ":" );
			guiLabel lblAbsUnit = new guiLabel( d_currentUS.getAbsorptionCoefficientUnit().toString() );
			GridBagUtil.add( this, lblAbsCoef, 0, row, 2, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_absCoef, 2, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblAbsUnit, 3, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.addGlue( this );
		}
		
		/**
		 * Loads defaults from a new ThermalProps first, so a null argument leaves a reset form;
		 * the cast below assumes the default specific heat and conductivity are constants.
		 */
		public void loadData( ThermalProps data )
		{
			ThermalProps held = new ThermalProps();
			d_density.setValue( held.d_density );
			// Held ramps are dropped so a table from a previous material cannot be saved with this
			// one.
			d_specHeatAction.d_holdRamp = null;
			d_specHeatComboBox.setSelectedIndex( 0 );
			// The child is swapped explicitly because setSelectedIndex fires no event when index 0
			// is already selected, and then the listener would not swap it.
			d_specHeatPanel.removeAll();
			d_specHeatPanel.add( d_specHeat );
			d_specHeat.setValue( ( ( IHeatBasedValue.Constant )held.d_specificHeat ).value );
			d_condAction.d_holdRamp = null;
			d_condComboBox.setSelectedIndex( 0 );
			d_condPanel.removeAll();
			d_condPanel.add( d_conductivity );
			d_conductivity.setValue( ( ( IHeatBasedValue.Constant )held.d_conductivity ).value );
			d_emissivity.setValue( held.d_emissivity );
			d_absCoef.setValue( held.d_absorptionCoeff );
			if ( data == null )return;
			d_density.setValue( data.d_density );
			// A value that is not Constant is treated as Custom; any other IHeatBasedValue kind
			// would fail the cast.
			if ( data.d_specificHeat instanceof IHeatBasedValue.Constant ) {
				d_specHeat.setValue( ((IHeatBasedValue.Constant)data.d_specificHeat).value );
			} else {
				// The table is kept in the action so Edit table opens it and saveData writes it
				// back.
				d_specHeatAction.d_holdRamp = ((IHeatBasedValue.Custom)data.d_specificHeat).value;
				d_specHeatComboBox.setSelectedIndex( 1 );
				d_specHeatPanel.removeAll();
				d_specHeatPanel.add( d_specHeatButton );
			}
			if ( data.d_conductivity instanceof IHeatBasedValue.Constant ) {
				d_conductivity.setValue( ((IHeatBasedValue.Constant)data.d_conductivity).value );
			} else {
				d_condAction.d_holdRamp = ((IHeatBasedValue.Custom)data.d_conductivity).value;
				d_condComboBox.setSelectedIndex( 1 );
				d_condPanel.removeAll();
				d_condPanel.add( d_conductivityButton );
			}
			d_emissivity.setValue( data.d_emissivity );
			d_absCoef.setValue( data.d_absorptionCoeff );
		}
		
		/**
		 * Index 0 of each combo means Constant; any other index saves the held ramp, which may be
		 * null if no table was ever accepted, a case validateData rejects.
		 */
		public ThermalProps saveData()
		{
			IHeatBasedValue sh = null, cond = null;
			if ( d_specHeatComboBox.getSelectedIndex() == 0 ) {
				sh = new IHeatBasedValue.Constant( d_specHeat.getValue() );
			} else {
				sh = new IHeatBasedValue.Custom( d_specHeatAction.d_holdRamp );
			}
			if ( d_condComboBox.getSelectedIndex() == 0 ) {
				cond = new IHeatBasedValue.Constant( d_conductivity.getValue() );
			} else {
				cond = new IHeatBasedValue.Custom( d_condAction.d_holdRamp );
			}
			// Emissivity is unboxed to a primitive here, while the other values are passed as unit
			// values.
			return new ThermalProps( cond, d_density.getValue(),
					sh, d_emissivity.getValue().doubleValue(), d_absCoef.getValue() );
		}
		
		/** {@inheritDoc} */
		public boolean validateData(boolean complain, boolean setFocus) {
			// Field-level checks from the base panel run first; the table rule is checked only
			// when they pass.
			if ( ! super.validateData( complain, setFocus ) ) {
				return false;
			}
			// A Custom choice with no accepted table fails; for example Custom specific heat whose
			// dialog was cancelled each time fails here.
			if ( ( d_specHeatComboBox.getSelectedIndex() == 1 &&
				   d_specHeatAction.d_holdRamp == null )
				 ||
				 ( d_condComboBox.getSelectedIndex() == 1 &&
				   d_condAction.d_holdRamp == null ) ) {
				
				// can't be empty if a table is chosen.	
				if ( complain ) {
					guiDialog.showInvalidEntryMessage( this,
							Intl.__("The table cannot be empty if From Table is chosen."));
				}
				return false;
			}

			return true;
		}
		
	}
	
	/**
	 * Edits LiquidPyrolysis: an optional heat of combustion, the boiling temperature that forms
	 * the reaction rate, an initial vapor flux, and one liquid-style byproducts panel.
	 */
	private class LiquidPyrolysisPanel extends guiPanel {
		
		private final guiConstUnitDoubleField 	d_boilTemp;
		private final guiCheckBox				d_heatOfCombustCB;
		private final guiConstUnitDoubleField	d_heatOfCombust;
		private final guiConstUnitDoubleField	d_iniVaporFlux;
		private final ByproductsPanel			d_byproductsPanel;
		
		public LiquidPyrolysisPanel() {
			setLayout( new GridBagLayout() );
			int row = 0;
			
			d_boilTemp = new guiConstUnitDoubleField( d_currentUS.getTempUnit() );
			guiLabel lblBoilTemp = new guiLabel( Intl.__("Boiling Temperature") + ":" );
			guiLabel lblBoilTempUnit = new guiLabel( d_currentUS.getTempUnit().toString() );
			
			d_heatOfCombustCB = new guiCheckBox( Intl.__("Heat of Combustion:") );
			d_heatOfCombust = new guiConstUnitDoubleField( d_currentUS.getHeatOfCombustion() );
			// An empty entry is allowed so the field can stay blank while its checkbox is
			// unchecked.
			d_heatOfCombust.setEmptyAllowed( true );
			guiLabel lblHeatOfCombustUnit =
				new guiLabel( d_currentUS.getHeatOfCombustion().toString() );
			// Ties the field and its unit label to the checkbox state.
			LinkStatus.link( d_heatOfCombustCB, new Component[] { d_heatOfCombust, lblHeatOfCombustUnit } );
			
			// The unit for the vapor flux field comes from unit code 73 of the unit system, and
			// its label is read back from the field.
			d_iniVaporFlux = new guiConstUnitDoubleField( d_currentUS.getUnit( 73 ) );
			guiLabel lblIniVaporFlux = new guiLabel( Intl.__("Initial Vapor Flux") + ":" );
			guiLabel lblIniVaporFluxUnit = new guiLabel( d_iniVaporFlux.getUnit().toString() );

			GridBagUtil.add( this, d_heatOfCombustCB, 0, row, 2, 1, 12, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_heatOfCombust, 2, row, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblHeatOfCombustUnit, 3, row++, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			
			GridBagUtil.add( this, lblBoilTemp, 0, row, 2, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_boilTemp, 2, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblBoilTempUnit, 3, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			
			GridBagUtil.add( this, lblIniVaporFlux, 0, row, 2, 1, 0, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_iniVaporFlux, 2, row, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, lblIniVaporFluxUnit, 3, row++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			
			
			GridBagUtil.add( this, new TitleSeparator( Intl.__("Byproducts") ), 0, row++, 4, 1,
					0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			// false selects the liquid layout, which has a fixed heat of vaporization row instead
			// of an optional heat of reaction.
			d_byproductsPanel = new ByproductsPanel( false );
			
			// The negative top inset pulls the byproducts block up under its separator.
			GridBagUtil.add( this, d_byproductsPanel, 0, row++, 4, 1, -12, 18, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.addGlue( this );
		}
		
		public void loadData( LiquidPyrolysis data ) {
			// Load the defaults first.

			LiquidPyrolysis pnH = new LiquidPyrolysis();
			// The checkbox is ticked exactly when a heat of combustion value is present, first for
			// the defaults and then for the data.
			d_heatOfCombustCB.setSelected( pnH.d_heatOfCombust != null );
			d_heatOfCombust.setValue( pnH.d_heatOfCombust );
			d_boilTemp.setValue( pnH.d_reaction.d_rate.d_boilingTemp);
			// Byproducts are reloaded with the current material so the residue combo is filtered
			// against it.
			d_byproductsPanel.loadData( pnH.d_reaction.d_byproducts, d_currentMaterial );
			d_iniVaporFlux.setValue( pnH.d_iniVaporFlux );
			// With no data the form keeps the defaults just loaded.
			if ( data == null ) return;
			
			// Now load the model data.
			d_heatOfCombustCB.setSelected( data.d_heatOfCombust != null );
			d_heatOfCombust.setValue( data.d_heatOfCombust );
			d_boilTemp.setValue( data.d_reaction.d_rate.d_boilingTemp );
			d_byproductsPanel.loadData( data.d_reaction.d_byproducts, d_currentMaterial );
			d_iniVaporFlux.setValue( data.d_iniVaporFlux );
		}
		
		public LiquidPyrolysis saveData() {
			// An unchecked box saves no heat of combustion at all rather than whatever the field
			// still holds.
			UnitDouble heatOfCombust = d_heatOfCombustCB.isSelected() ?
				d_heatOfCombust.getValue() : null;
			return new LiquidPyrolysis( heatOfCombust,
										d_iniVaporFlux.getValue(),
										new LiquidReaction(
							 				new LiquidReaction.Rate( d_boilTemp.getValue() ),
							 				d_byproductsPanel.saveData() ) );
		}
	}
	
	/**
	 * Edits SolidPyrolysis: an optional heat of combustion and a list of up to ten SolidReaction
	 * entries, with a read-only view of the selected reaction's byproducts and rate equation.
	 * Reactions are added and edited through SolidPyrolysisReacDlg.
	 */
	private class SolidPyrolysisPanel extends guiPanel
							implements ListSelectionListener {
		
		private final guiConstUnitDoubleField d_heatOfComb;
		private final guiCheckBox			  d_heatOfCombCB;
		private final JList 			d_list;
		private final JScrollPane  		d_jsp;
		/**
		 * Shows the selected reaction's name, numbered only when the list has more than one entry.
		 */
		private guiLabel 				d_reacLab;
		private guiLabel				d_dispByprodLab;
		/**
		 * Four labels, enough for the four possible byproduct lines: heat, fuel, water and
		 * residue.
		 */
		private guiLabel[] 				d_dispByprodLabList;
		/**
		 * One instance shared by every reaction dialog opened from this panel, so the dialogs
		 * reuse the same byproducts form.
		 */
		private ByproductsPanel    		d_byproductsPanel;

		private guiPanel 				d_reacDispl;
		
		private final JButton 		d_addButton;
		private final JButton 		d_deleteButton;
		private final JButton 		d_editButton;

		private final JMathComponent 	d_equation;
		
		public SolidPyrolysisPanel() 
		{
			setLayout( new GridBagLayout() );
			int row = 0;
			
			d_heatOfCombCB = new guiCheckBox( Intl.__("Heat of Combustion") + ":" );
			d_heatOfComb = new guiConstUnitDoubleField( d_currentUS.getHeatOfCombustion() );
			d_heatOfComb.setEmptyAllowed( true );
			guiLabel hocLab = new guiLabel( d_currentUS.getHeatOfCombustion().toString() );
			GridBagUtil.add( this, d_heatOfCombCB, 0, row, 2, 1, 12, 12, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_heatOfComb, 2, row, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, hocLab, 3, row++, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			
			GridBagUtil.add( this, new TitleSeparator( Intl.__("Reactions") ), 0, row++, 4, 1,
					0, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
	
			d_list = new JList();
			d_list.addListSelectionListener( this );
			d_list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			// A DefaultListModel is assumed everywhere below, where the model is cast to it for
			// adding and removing.
			d_list.setModel( new DefaultListModel() );
			d_list.setCellRenderer( new ListRenderer() );
			d_jsp = new JScrollPane( d_list );
			d_jsp.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			// A fixed preferred size keeps the list narrow; the always-on vertical bar keeps the
			// width from changing as entries are added.
			d_jsp.setPreferredSize( new Dimension( 80, 120 ) );
			guiPanel leftPanel = new guiPanel( new GridBagLayout() );
			// Hidden until a reaction is selected; updateReacDisplay fills it and shows it.
			d_reacDispl = new guiPanel();
			
			GridBagUtil.add( this, leftPanel, 0, row, 1, 1, 0, 12, 6, 0,
					GridBagConstraints.VERTICAL, 0.0, 1.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_reacDispl, 1, row, 3, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST );
			
			guiPanel bPanel = new guiPanel( new GridBagLayout() );
			GridBagUtil.add( leftPanel, d_jsp, 0, 0, 1, 1, 0, 0, 12, 12,
					GridBagConstraints.BOTH, 1.0, 1.0 );
			GridBagUtil.add( leftPanel, bPanel, 0, 1, 1, 1, 0, 0, 0, 12,
					GridBagConstraints.BOTH, 1.0, 0.0 );
			
			d_addButton = new JButton( Intl.__("Add") + "..." );
			d_deleteButton = new JButton( Intl.__("Delete") + "...");
			d_editButton = new JButton( Intl.__("Edit") + "...");
			
			GridBagUtil.add( bPanel, Box.createGlue(), 0, 100, 1, 1, 0, 0, 0, 0,
					GridBagConstraints.NONE, 1.0, 1.0 );
			GridBagUtil.add( bPanel, d_addButton, 0, 0, 1, 1, 0, 0, 6, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0 );
			GridBagUtil.add( bPanel, d_deleteButton, 0, 1, 1, 1, 0, 0, 6, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0 );
			GridBagUtil.add( bPanel, d_editButton, 0, 2, 1, 1, 0, 0, 6, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0 );
			
			d_reacDispl.setLayout( new GridBagLayout() );
			int row2 = 0;
			// Placeholder text; updateReacDisplay replaces it before the display is shown.
			d_reacLab = new guiLabel( "Reac Name" );
			guiLabel rateLab = new guiLabel( Intl.__("Rate") + ":" );
			
			d_equation = new JMathComponent();
			// Ten pixels are added below the equation (the preferred height counts the border) so
			// the rendered equation has room beyond what the component reports.
			d_equation.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ) );
			d_dispByprodLab = new guiLabel( Intl.__("Byproducts") + ":" );
			d_dispByprodLabList = new guiLabel[4];
			d_dispByprodLabList[0] = new guiLabel( "" );
			d_dispByprodLabList[1] = new guiLabel( "" );
			d_dispByprodLabList[2] = new guiLabel( "" );
			d_dispByprodLabList[3] = new guiLabel( "" );
			
			GridBagUtil.add( d_reacDispl, d_reacLab, 0, row2++, 1, 1, 12, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, rateLab, 0, row2++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_equation, 0, row2++, 2, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_dispByprodLab, 0, row2, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_dispByprodLabList[0], 1, row2++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_dispByprodLabList[1], 1, row2++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_dispByprodLabList[2], 1, row2++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( d_reacDispl, d_dispByprodLabList[3], 1, row2++, 1, 1, 0, 0, 6, 12,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			
			GridBagUtil.addGlue( d_reacDispl );

			GridBagUtil.addGlue( this );
			// Both the value field and its unit label follow the checkbox.
			LinkStatus.link( d_heatOfCombCB, new Component[] { d_heatOfComb } );
			LinkStatus.link( d_heatOfCombCB, new Component[] { hocLab } );
			
			d_byproductsPanel = new ByproductsPanel( true );
			
			d_addButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					String reacName = Intl.__("Reaction ");
					// The number is added only when a reaction is selected; for example with two
					// reactions and one selected the new one is offered as Reaction 3, while with
					// an empty list no number is added.
					if ( ! d_list.isSelectionEmpty() ) {
						reacName += ( d_list.getModel().getSize() + 1 );
					}
					SolidPyrolysisReacDlg spRacDlg = 
						new SolidPyrolysisReacDlg( reacName, d_byproductsPanel );
					// null makes the dialog start from the default byproducts, filtered against
					// the material being edited.
					spRacDlg.loadByproducts( null, d_currentMaterial );
					// Only an accepted dialog (result 1) adds anything; a cancel leaves the list
					// as it was.
					if ( spRacDlg.doModal() == 1 ) {
						SolidReaction solRac =
							new SolidReaction( spRacDlg.saveRate(), spRacDlg.saveByproducts() );
						((DefaultListModel)d_list.getModel()).addElement( solRac );
						// Selecting the new entry fires valueChanged, which redraws the display
						// and updates the buttons.
						d_list.setSelectedValue( solRac, false );
						d_matPanel.setModified( true );
						updateAction();
					}
				}
			});
			
			d_editButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					// This listener relies on a selection existing, since updateAction enables
					// Edit only when the selected index is at least 0.
					int selIndex = d_list.getSelectedIndex();
					String reacName = Intl.__("Reaction ");
					// With a single reaction the dialog title carries no number, matching the list
					// renderer.
					if ( d_list.getModel().getSize() > 1 ) {
						reacName += ( selIndex + 1 );
					}
					SolidReaction currSelected = (SolidReaction)d_list.getSelectedValue();
					SolidPyrolysisReacDlg spRacDlg = 
						new SolidPyrolysisReacDlg( reacName, d_byproductsPanel );
					spRacDlg.loadByproducts( currSelected.d_byproducts, d_currentMaterial  );
					spRacDlg.loadRate( currSelected.d_rate);

					if ( spRacDlg.doModal() == 1 ) {
						SolidReaction solRac =
							new SolidReaction( spRacDlg.saveRate(), spRacDlg.saveByproducts() );
						((DefaultListModel)d_list.getModel()).removeElementAt( selIndex );
						((DefaultListModel)d_list.getModel()).add( selIndex, solRac );
						d_list.setSelectedValue( solRac, false );
						d_matPanel.setModified( true );
						updateAction();
					}
				}
			});
			
			d_deleteButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ae ) {
					// This listener relies on a selection existing, since updateAction enables
					// Delete only then.
					int selIndex = d_list.getSelectedIndex();
					int modSize = d_list.getModel().getSize();
					// With a single reaction the confirmation names it without a number.
					String reacName = "Reaction";
					if ( modSize > 1 ) {
						reacName =  Intl.__("Reaction ") + ( selIndex + 1 );
					}
					String msg = Intl.__("Delete reaction") + ": " + reacName;
					int option = JOptionPane.showConfirmDialog(
							d_matPanel,
							msg, Intl.__("Confirm Delete"),
							JOptionPane.OK_CANCEL_OPTION );
					// Anything other than OK, including closing the dialog, cancels the delete.
					if ( option != JOptionPane.OK_OPTION ) return;

					((DefaultListModel)d_list.getModel()).removeElementAt( selIndex );
					
					// modSize is the count before removal; for example deleting index 2 of three
					// reactions selects index 1.
					if ( modSize > 1 ) {
						d_list.setSelectedIndex( selIndex - 1 );
					}
					d_matPanel.setModified( true );
					updateAction();
				}
			});
			// Sets the initial button states: Add on and Edit and Delete off while the list is
			// empty.
			updateAction();
		}
		
		/**
		 * Resets to defaults first, clearing the list and hiding the display, so a null argument
		 * leaves an empty reaction list.
		 */
		public void loadData( SolidPyrolysis data ) {
			// Load the defaults first.

			SolidPyrolysis pnH = new SolidPyrolysis();
			
			// The checkbox is ticked only for a heat of combustion above zero in the field's unit,
			// for the defaults and then for the data.
			d_heatOfCombCB.setSelected( false );
			d_heatOfComb.setValue( pnH.d_heatOfCombustion );
			if (   pnH.d_heatOfCombustion != null &&
					pnH.d_heatOfCombustion.getValue(d_heatOfComb.getUnit()) > 0 ) {
				d_heatOfCombCB.setSelected( true );
			}	
			((DefaultListModel)d_list.getModel()).removeAllElements();
			d_reacDispl.setVisible( false );
			
			if ( data == null ) return;
			// Now load the model data.
			if (   data.d_heatOfCombustion != null &&
					data.d_heatOfCombustion.getValue(d_heatOfComb.getUnit()) > 0 ) {
				d_heatOfCombCB.setSelected( true );
			}
			// The field is filled even when the checkbox stays unticked; saveData then ignores it.
			d_heatOfComb.setValue( data.d_heatOfCombustion );
			for ( SolidReaction reaction : data.getReactions() ) {
				((DefaultListModel)d_list.getModel()).addElement( reaction );
			}
			if ( d_list.getModel().getSize() > 0 ) {
				// Selecting the first reaction fires valueChanged, which shows its details.
				d_list.setSelectedIndex( 0 );
			}
			updateAction();
		}
		
		public SolidPyrolysis saveData() {
			UnitDouble heatOfCombustion = null;
			if ( d_heatOfCombCB.isSelected() ) {
				heatOfCombustion = d_heatOfComb.getValue();
			}
			// Reactions are saved in list order, which is the order shown as Reaction 1, 2, and so
			// on.
			Enumeration eleEnum = ((DefaultListModel)d_list.getModel()).elements();
			ArrayList<SolidReaction> solList = new ArrayList<SolidReaction>( d_list.getModel().getSize() );
			while( eleEnum.hasMoreElements() ) {
				solList.add( (SolidReaction)eleEnum.nextElement() );
			}
			return new SolidPyrolysis( heatOfCombustion, solList );
		}
		
		/**
		 * Caps the list at ten reactions; Edit and Delete need a selected row.
		 */
		public void  updateAction() {
			d_addButton.setEnabled( d_list.getModel().getSize() < 10 );
			d_deleteButton.setEnabled( d_list.getSelectedIndex() > -1 );
			d_editButton.setEnabled( d_list.getSelectedIndex() > -1 );
		}
		
		public void updateReacDisplay() {
			int selIndex = d_list.getSelectedIndex();
			// Hidden first so that a cleared selection leaves the display hidden.
			d_reacDispl.setVisible( false );
			if ( selIndex > -1 ) {
				d_reacDispl.setVisible( true );
				int modSize = d_list.getModel().getSize();
				String reacName = "Reaction";
				if ( modSize > 1 ) {
					reacName = Intl.__("Reaction ") + ( selIndex + 1 );
				}
				d_reacLab.setText( reacName );
				SolidReaction sr = (SolidReaction)((DefaultListModel)d_list.getModel()).getElementAt( selIndex );
				d_dispByprodLab.setVisible( false );
				// Byproduct lines fill the labels from the top in the order heat, fuel, water,
				// residue, skipping absent ones; for example no heat, fuel 0.8 and residue 0.2
				// gives label 0 as 0.8 Fuel and label 1 as 0.2 with the residue name and Residue,
				// and the others stay hidden.
				int idx = 0;
				d_dispByprodLabList[0].setVisible( false );
				d_dispByprodLabList[1].setVisible( false );
				d_dispByprodLabList[2].setVisible( false );
				d_dispByprodLabList[3].setVisible( false );
				// The heat is shown in the heat-of-combustion unit of the unit system, with its
				// sign as stored.
				UnitDouble ud = sr.d_byproducts.d_heat;
				Unit unit = d_currentUS.getHeatOfCombustion();
				if ( ud != null  ) {
					String label = "" + ud.getValue( unit );
					label += (" " + unit.toString() );
					d_dispByprodLabList[idx].setVisible( true );
					d_dispByprodLabList[idx++].setText( label );
					d_dispByprodLab.setVisible( true );
				}
				// A yield of zero or below produces no line.
				double z = sr.d_byproducts.d_nuFuel;
				if ( z > 0 ) {
					d_dispByprodLabList[idx].setVisible( true );
					d_dispByprodLabList[idx++].setText( "" + z + " Fuel" );
					d_dispByprodLab.setVisible( true );
				}
				z = sr.d_byproducts.d_nuWater;
				if ( z > 0 ) {
					d_dispByprodLabList[idx].setVisible( true );
					d_dispByprodLabList[idx++].setText( "" + z + " Water" );
					d_dispByprodLab.setVisible( true );
				}
				z = sr.d_byproducts.d_nuResidue;
				if ( z > 0 ) {
					d_dispByprodLabList[idx].setVisible( true );
					// This line reads the residue material's name, so any positive residue yield
					// is expected to come with a residue material.
					d_dispByprodLabList[idx++].setText( "" + z + " " + 
					sr.d_byproducts.getResidue().getName() + " Residue" );
					d_dispByprodLab.setVisible( true );
				}
				// The letters A and E stand in the equation unless the rate is given as an AESpec,
				// whose values then appear as numbers.
				String a = "A", e = "E";
				String fontA  = "<mstyle mathcolor=\"blue\"><mo>";
				String fontE  = "<mrow><mo>-</mo><mstyle mathcolor=\"blue\"><mo>";
				if ( sr.d_rate.d_spec instanceof SolidReaction.Rate.AESpec ) {
					// A is shown in the unit given by unit code 50 of the unit system, E in the
					// activation-energy unit.
					a = "" + ( (SolidReaction.Rate.AESpec)(sr.d_rate.d_spec ) ).d_a.getValue
						( d_currentUS.getUnit( 50 ) );
					e = "" + ( (SolidReaction.Rate.AESpec)(sr.d_rate.d_spec ) ).d_e.getValue
						( d_currentUS.getActivationEnergy() );
				}
				fontA += ( a +  "</mo></mstyle>" );
				fontE += ( e +  "</mo></mstyle><mo> </mo></mrow>" );
				// Values taken from the reaction are drawn in blue so they stand out from the
				// fixed parts of the formula.
				String fontOne  = "<mstyle mathcolor=\"blue\"><mo>" + sr.d_rate.d_massFracExponent + "</mo></mstyle>";
				// We get ready to draw the equation.
				String exp1 = 
					"<msup>" +
					"<mfenced><mfrac><msub><mi>&#961;</mi><mrow><mo>s,i</mo></mrow></msub>" +
					"<msub><mi>&#961;</mi><mrow><mo>s</mo><mi>0</mi></mrow></msub></mfrac></mfenced>" + fontOne + "</msup>";
				// Second factor: exp of minus E over R times the surface temperature.
				String exp2 =
					"<mrow><mo>exp</mo>" +
					"<mfenced><mrow><mfrac>" + fontE +
					"<msub><mo>RT</mo><mo>s</mo></msub></mfrac></mrow></mfenced></mrow>";
				String exp3 = "";
				// The max term, with the threshold temperature and the temperature exponent, is
				// added only for a non-zero temperature exponent.
				if ( sr.d_rate.d_tempExponent != 0 ) {
					String fontThr  =
						"<mstyle mathcolor=\"blue\"><mo>" + sr.d_rate.d_thresholdTemp.getValue( d_currentUS.getTempUnit() ) + "</mo></mstyle>";
					String fontFour = "<mstyle mathcolor=\"blue\"><mo>" + sr.d_rate.d_tempExponent + "</mo></mstyle>";
					exp3 = "<mrow><mo>max</mo>" +
							"<msup><mfenced open=\"[\" close=\"]\"><mo>0</mo><mrow><msub><mo>T</mo><mo>s</mo></msub><mo>-</mo>" +
							fontThr + "</mrow></mfenced>" + fontFour + "</msup></mrow>";
				}
				// The pieces are joined in the order ratio term, A, exponential, optional max
				// term, inside one row with a fixed font size.
				String eqpstring = "<mstyle mathsize=\"4mm\"><mrow>" +
					exp1 + fontA + exp2 + exp3 + "</mrow></mstyle>";
				// JEuclid keeps the size it measured (0 px wide for the empty formula shown before
				// any reaction) until it paints, which a 0 px wide formula never does; a new UI
				// measures the new formula.
				d_equation.updateUI();
				d_equation.setContent( eqpstring );
			}
		}
		
		public void valueChanged( ListSelectionEvent evt ) {
			// Ignored while the selection is still changing, so the display is redrawn once per
			// settled selection.
			if ( evt.getValueIsAdjusting() ) return;
			updateReacDisplay();
			updateAction();
		}

		/**
		 * Simple renderer for the reactions list box.
		 */
		public class ListRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
			/** {@inheritDoc} */
			public Component getListCellRendererComponent( JList list, Object data, int index,
													   boolean selected, boolean hasFocus ) {
				Component comp = super.getListCellRendererComponent( list,data,index,selected,hasFocus );
				String modSize = "";
				// Reads the size of the panel's own list, which is the list this renderer is
				// installed on.
				if ( d_list.getModel().getSize() > 1 ) {
					modSize = "" + ( index + 1 );
				}
				((JLabel)comp).setText( Intl.__("Reaction ") + modSize );
				return comp;
			}
		}
	}

	
	/**
	 * Edits ReacByproducts: the heat with an endothermic or exothermic sign, fuel, water and
	 * residue yields, and a residue material. The solid form makes the heat optional through a
	 * checkbox, and the liquid form always includes a heat of vaporization.
	 */
	public class ByproductsPanel extends guiPanel
	{
		
		private final guiLabel				d_heatUnitLab;
		private final guiLabel				d_residueMatLab;
		private final guiLabel				d_residueLab;
		private final guiCheckBox 			d_heatCB;
		private final guiRadioButton 		d_endo;
		private final guiRadioButton		d_exo;
		private final guiConstUnitDoubleField 	d_heat;
		private final guiDoubleField 			d_fuelYield;
		private final guiDoubleField 			d_waterYield;
		private final guiDoubleField 			d_residueYield;
		/**
		 * Its enabled state follows the residue yield: on for a yield above zero, off otherwise.
		 */
		private MaterialComboBox			d_matCombo;
		/**
		 * Also decides validateData's tab switch, which applies only to the liquid panel living in
		 * this editor's tabs.
		 */
		private boolean d_isSolid;
		
		public ByproductsPanel( boolean isSolid ) {
			setLayout( new GridBagLayout() );
			int row = 0;
			d_isSolid = isSolid;
			
			guiLabel heatLab = null;
			if ( d_isSolid ) {
				d_heatCB = new guiCheckBox( Intl.__("Heat of Reaction") + ":" );
				d_heatUnitLab = new guiLabel( d_currentUS.getHeatOfReaction().toString() );
				// The heat magnitude is checked against DoubleVR.above(0, true); the sign is
				// carried by the radio buttons, not by the value.
				d_heat = new guiConstUnitDoubleField( 
						d_currentUS.getHeatOfReaction(),
						DoubleVR.above( 0, true ) );
				// An empty entry is allowed only in the solid form, where the checkbox can leave
				// the heat out.
				d_heat.setEmptyAllowed( true );
			} else {
				d_heatCB = null;
				heatLab = new guiLabel( Intl.__("Heat of Vaporization") + ":" );
				d_heatUnitLab = new guiLabel( d_currentUS.getHeatOfVaporization().toString() );
				d_heat = new guiConstUnitDoubleField( 
						d_currentUS.getHeatOfVaporization(),
						DoubleVR.above( 0, true ) );
			}

			// Each yield is restricted to the range 0 to 1; their sum is checked in validateData.
			d_fuelYield = new guiDoubleField( DoubleVR.between( 0, 1, true, true ) );
			d_waterYield = new guiDoubleField( DoubleVR.between( 0, 1, true, true ) );
			d_residueYield = new guiDoubleField( DoubleVR.between( 0, 1, true, true ) );
			// Re-evaluated on every caret move, so the residue material controls turn on as soon
			// as a parsable yield above zero is typed.
			d_residueYield.addCaretListener( new CaretListener() {
				/** {@inheritDoc} */
				public void caretUpdate( CaretEvent ke ) {
					boolean en = false;
					// A value that does not parse or is out of range counts as zero, disabling the
					// material controls.
					if ( d_residueYield.validateData( false, false ) ) {
						Double val = d_residueYield.getValue();
						en = ( val != null && val > 0 );
					}
					d_residueMatLab.setEnabled( en );
					d_matCombo.setEnabled( en );
				}
			});
			d_endo = new guiRadioButton( Intl.__("Endothermic") );
			d_exo = new guiRadioButton( Intl.__("Exothermic") );
					
			// The group makes Endothermic and Exothermic mutually exclusive.
			ButtonGroup bg = new ButtonGroup();
			bg.add( d_endo );
			bg.add( d_exo );
			
			// The first cell holds the checkbox in the solid form and the plain label in the
			// liquid form.
			GridBagUtil.add( this, d_heatCB != null ? d_heatCB : heatLab, 0, row, 2, 1, 12, 12, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_heat, 2, row, 1, 1, 12, 0, 6, 6,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_heatUnitLab, 3, row, 1, 1, 12, 0, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_endo, 4, row, 1, 1, 12, 0, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			GridBagUtil.add( this, d_exo, 5, row++, 1, 1, 12, 0, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, new guiLabel( Intl.__("Fuel Vapor Yield") + ":" ), 0, row, 2, 1, 0, 12, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, d_fuelYield, 2, row++, 1, 1, 0, 0, 6, 6,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, new guiLabel( Intl.__("Water Vapor Yield") + ":" ), 0, row, 2, 1, 0, 12, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, d_waterYield, 2, row++, 1, 1, 0, 0, 6, 6,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );

			d_residueLab = new guiLabel( Intl.__("Residue Yield") + ":" );
			GridBagUtil.add( this, d_residueLab, 0, row, 2, 1, 0, 12, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, d_residueYield, 2, row, 1, 1, 0, 0, 6, 6,
					GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST );

			d_residueMatLab = new guiLabel( Intl.__("Residue") + ":" );
			d_matCombo = new MaterialComboBox( d_matMgr );
			GridBagUtil.add( this, d_residueMatLab, 3, row, 1, 1, 0, 0, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );

			GridBagUtil.add( this, d_matCombo, 4, row++, 2, 1, 0, 0, 6, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST );
			d_matCombo.setEnabled( false );
			d_residueMatLab.setEnabled( false );
			
			GridBagUtil.addGlue( this );
			
			// Only the solid form links the heat controls to a checkbox; in the liquid form the
			// radio buttons stay active, and saveData still negates the heat when Exothermic is
			// chosen.
			if ( d_heatCB != null ) {
				LinkStatus.link( d_heatCB, new Component[] { d_heat, d_heatUnitLab, d_endo, d_exo } );
			}
		}
		
		/** {@inheritDoc} */
		public boolean validateData( boolean complain, boolean setFocus ) {
			if ( ! super.validateData( complain, setFocus ) ) {
				return false;
			}
			
			// The three yields may not sum above one; for example 0.6 fuel, 0.3 water and 0.2
			// residue give 1.1 and fail.
			if ( ( d_residueYield.getValue() +
					d_waterYield.getValue() +
					d_fuelYield.getValue() ) > 1 ) {
				// Only the liquid panel sits in this editor's tabs; a solid instance is shown in
				// the reaction dialog, so no tab is switched for it.
				if ( ! d_isSolid && setFocus ) {
					d_tabs.setSelectedComponent( d_liquidPyrolysisPanel );
				}
				if ( complain ) {
					guiDialog.showInvalidEntryMessage( this, Intl.__("All yield values must add up to one or less."));
				}
				return false;
			}
			
			// A residue yield above zero needs a residue material selected.
			if ( d_residueYield.getValue() > 0 &&
					d_matCombo.getSelectedItem() == null ) {
				if ( ! d_isSolid && setFocus ) {
					d_tabs.setSelectedComponent( d_liquidPyrolysisPanel );
				}
				if ( complain ) {
					guiDialog.showInvalidEntryMessage( this, Intl.__("A residue material must be chosen with a residue yield."));
				}
				return false;
			}

			return true;
		}
		
		/**
		 * Loads the default byproducts first and then, when data is given, its values; currentMat
		 * is the material being edited and is used only by the residue filter.
		 */
		public void loadData( ReacByproducts data, final Material currentMat ) {
			// Load the defaults first.
			
			ReacByproducts rn = new ReacByproducts();
			d_matCombo.setEnabled( false );
			d_residueMatLab.setEnabled( false );
			
			if ( d_heatCB != null ) {
				d_heatCB.setSelected( false );
			}
			// The filter hides every non-null material that the current material rejects as a
			// residue, so the combo offers only valid residues.
			d_matCombo.setFilter( new IObjectFilter<Material>()
			{
				public boolean shouldFilter( Material obj )
				{
					// hide materials that are not valid residues of the current material
					return  ( ( obj != null ) && ( ! currentMat.isValidResidue( obj ) ) );
				}
			}
			);
			
			// If the filter left no candidates, the residue yield and material controls are all
			// disabled; otherwise the first candidate is preselected.
			boolean enabled = ( d_matCombo.getItemCount() > 0 );
			if ( enabled ) {
				d_matCombo.setSelectedIndex( 0 );
			}
			d_residueLab.setEnabled( enabled );
			d_residueYield.setEnabled( enabled );
			d_matCombo.setEnabled( enabled );
			d_residueMatLab.setEnabled( enabled );
			if ( d_heatCB != null ) {
				d_heatCB.setSelected( false );
			}
			// Endothermic is the default sign; it changes only when loaded data holds a negative
			// heat.
			d_endo.setSelected( true );
			d_fuelYield.setValue( rn.d_nuFuel );
			d_waterYield.setValue( rn.d_nuWater );
			d_residueYield.setValue( rn.d_nuResidue );

			if ( rn.getResidue() != null ) {
				d_matCombo.setEnabled( true );
				d_residueMatLab.setEnabled( true );
				d_matCombo.setSelectedItem( rn.getResidue() );
			}
			if ( data == null ) return;

			// Now load the model data.
			if ( data.d_heat != null ) {
				if ( d_heatCB != null ) {
					d_heatCB.setSelected( true );
				}
				
				UnitDouble heat;
				// The field shows only the magnitude, so a negative heat is flipped and marked
				// Exothermic; for example -500 loads as 500 with Exothermic selected.
				if (data.d_heat.getValue(d_heat.getUnit()) < 0)
				{
					heat = data.d_heat.negate();
					d_exo.setSelected(true);
				} else
				{
					heat = data.d_heat;
					d_endo.setSelected(true);
				}
				
				d_heat.setValue(heat);
			} else {
				// With no heat in the data the field is emptied, and in the solid form the
				// checkbox stays unticked.
				d_heat.setValue( null );
			}

			d_fuelYield.setValue( data.d_nuFuel );
			d_waterYield.setValue( data.d_nuWater );
			d_residueYield.setValue( data.d_nuResidue );

			if ( data.getResidue() != null ) {
				d_matCombo.setEnabled( true );
				d_residueMatLab.setEnabled( true );
				d_matCombo.setSelectedItem( data.getResidue() );
			}
		}
		
		/**
		 * Builds a new ReacByproducts from the form; the heat is kept when there is no checkbox or
		 * the checkbox is ticked, and is negated when Exothermic is selected.
		 */
		public ReacByproducts saveData() {
			UnitDouble heat = null;
			if ( d_heatCB == null || d_heatCB.isSelected() ) {
				heat = d_heat.getValue();
				if ( d_exo.isSelected() && heat != null ) heat = heat.negate();
			}
			double resY = 0;
			Material resMat = null;
			// A residue yield of zero saves no residue material even if one is selected in the
			// combo; for example a yield of 0 with a material chosen saves 0 and null.
			if ( d_residueYield.getValue() > 0 ) {
				resY = d_residueYield.getValue().doubleValue();
				resMat = (Material)d_matCombo.getSelectedItem();
			}
			return new ReacByproducts( 
					d_fuelYield.getValue().doubleValue(),
					d_waterYield.getValue().doubleValue(),
					resY, resMat, heat );
		}
	}
	
	/** {@inheritDoc} */
	public guiPanel getEditorPanel() {
		return this;
	}
	
	/**
	 * A new panel is made on every call because a Swing component can belong to only one parent at
	 * a time.
	 */
	private guiPanel getEmptyPanel() {
		return new guiPanel();
	}
	
	// material profiles
	public static final String LIQUID = Intl.__("Liquid Fuel");
	/**
	 * The type combo is built from these exact instances, which is what the reference comparisons
	 * in the listener and in saveMaterial rely on.
	 */
	public static final String SOLID = Intl.__("Solid");
	/**
	 * Titles of the first two tabs, shared by the solid and liquid layouts.
	 */
	public static final String THERMAL_PROPERTIES = Intl.__("Thermal Properties");
	public static final String PYROLYSIS = Intl.__("Pyrolysis");
}
