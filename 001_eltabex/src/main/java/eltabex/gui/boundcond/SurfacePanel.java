/*
 * Edits one Surface inside a dialog. The top area holds the ID, description, color and texture, a
 * combo box picks the surface type, and a tabbed pane shows the sub-panels that type uses. init
 * clears every sub-panel and then fills the ones that match the class of the surface's
 * description. saveSurface reads the selected type back and builds a new description object from
 * those sub-panels. The type combo's listener swaps the tabs when the user changes type, and it
 * marks the panel modified unless the new type matches the stored description. The inner panels
 * share the outer unit system and call one another: the air-flow panel drives the
 * species-injection options and loads the duct panel.
 */
package eltabex.gui.boundcond;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.AirDuct;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.LeakSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.TextureButton;
import eltabex.gui.TextureDlg;
import eltabex.gui.TimeFunctionEditor;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.gui.comboboxes.ZoneComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.CSVLineParser;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.Pair;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

/**
 * Custom panel for the Surface dialog.
 */
public class SurfacePanel extends guiPanel implements IEditor<Surface> {
	
	/**
	 * Profile List Box.
	 */
	private final guiComboBox<String> d_profileListBox;

	/**
    * ID text field.
    */
   private final guiTextField d_surfID;
   
   /**
    * FYI text field.
    */
   private final guiTextField d_fyi;
   
   /**
    * Color Button.
    */
   private final ColorButton d_color;
   
   /**
    * Texture Button.
    */
   private final TextureButton d_texture;
   
   /**
    * Tabbed pane containing the Surface Properties.
    */
   private final JTabbedPane d_tabs;
   
   /**
    * Tabbed panes for the different sections of the appropriate surfaces.
    */
   private final LeakPanel d_leakPanel;
   /**
    * Each sub-panel is built once in the constructor and then reused. Changing the type only
    * removes the sub-panels from the tabbed pane and adds them again, so their field values stay
    * in place until loadSurface calls clearPanels.
    */
   private final AirDuctPanel d_airDuctPanel;
   private final AdiabaticPanel d_adiabaticPanel;
   private final BurnerPanel d_burnerPanel;
   private final SpecInjPanel d_specInjPanel;
   private final PartInjPanel d_partInjPanel;
   private final TempRegPanel d_tempRegPanel;
   private final AirFlowPanel d_airFlowPanel;
   private final ReactionPanel d_reactionPanel;
   private final LayersPanel d_layersPanel;
   private final LayersPropPanel d_layerPropPanel;
   private final CustomFDSPanel	d_advancedPanel;
   
   /**
    * Prefered units from EltaBex.
    */
   private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
   
   /**
    * Current Dialog.
    */
   private final guiDialog d_parent;
   
   /**
    * Surface Manager.
    */
   private final SurfaceManager d_surfMgr;
   
   /**
    * Material Manager.
    */
   private final MaterialManager d_matMgr;
   
   /**
    * Surface Panel.
    */
   private final SurfacePanel d_surfPanel;
   
   /**
    * Original Surface.
    */
   private Surface d_currentSurf;
   
   /**
    * Item listener for changing edit panels when the profile combobox changes.
    */
   private final ItemListener d_surfTypeItemListener;

   /**
    * The current ExSpeciesList.
    */
	private ExSpecList d_exSpecList;

	/**
	 * These are the type names shown in the combo boxes, translated through Intl. Selection tests
	 * in this class compare with ==, so a test matches only when the combo item is this same
	 * String instance. Every combo box here is filled from these constants, and any new type must
	 * be added the same way.
	 */
	public static final String INERT = Intl.__("Inert");
   public static final String ADIABATIC = Intl.__("Adiabatic");
   public static final String MIRROR = Intl.__("Mirror");
   public static final String OPEN = Intl.__("Open");
   public static final String HVAC = Intl.__("HVAC");
   public static final String BURNER = Intl.__("Burner");
   public static final String CONSTANT_TEMP = Intl.__("Heater/Cooler");
   public static final String LAYERED = Intl.__("Layered");
   public static final String SUPPLY = Intl.__("Supply");
   public static final String EXHAUST = Intl.__("Exhaust");
   public static final String FAN = Intl.__("Fan");
   public static final String AIR_FLOW = Intl.__("Air Flow");
   public static final String AIR_DUCT = Intl.__("Air Duct");
   public static final String LEAK = Intl.__("Air Leak");
   public static final String SPECIES_INJECTION = Intl.__("Species Injection");
   public static final String PARTICLE_INJECTION = Intl.__("Particle Injection");
   public static final String HEAT_RELEASE = Intl.__("Heat Release");
   public static final String TEMPERATURE = Intl.__("Temperature");
   public static final String ADVANCED = Intl.__("Advanced");
   public static final String LAYERS = Intl.__("Material Layers");
   
   /**
    * Construct a new Surface Panel with correct units assigned.
    */
   public SurfacePanel(guiDialog dlg) {
      // The managers and the species list are fetched once from the mediator.
      // SpecInjPanel.loadData reads d_exSpecList each time it runs, sizing its table and its
      // per-row buttons from the list's current contents.
      PyroMod pyMod = EltaBex.getApp().getMediator();
      d_surfMgr = pyMod.getSurfaceMgr();
      d_matMgr = pyMod.getMaterialMgr();
      d_exSpecList = pyMod.getExSpecList();
      // The outer panel is kept in a field so that anonymous listeners and inner classes can name
      // it directly, for example to reset the modified flag or to show messages over it.
      d_surfPanel = this;
      setLayout(new GridBagLayout());
      d_parent = dlg;
      
      //top area
      guiLabel lSurfID = new guiLabel(Intl.__("Surface ID:"));
      lSurfID.setToolTipText("ID");
      d_surfID = new guiTextField();
      // The ID is shown but cannot be edited, and saveSurface does not write a name back to the
      // surface.
      d_surfID.setEditable(false);
      
      guiLabel lfyi = new guiLabel(Intl.__("Description:"));
      lfyi.setToolTipText("FYI");
      d_fyi = new guiTextField();
      
      guiLabel lcolor = new guiLabel(Intl.__("Color:"));
      lcolor.setToolTipText("COLOR");
      
      guiLabel ltexture = new guiLabel(Intl.__("Texture:"));
      ltexture.setToolTipText("TEXTURE_MAP");
      
      d_color = new ColorButton();
      // The color button reports its changes to d_comm, which the texture button below also uses.
      d_color.addObserver(d_comm);      
      
      // Instantiate tabbed panels
      d_adiabaticPanel = new AdiabaticPanel();
      // All sub-panels are created here, before the type listener and
      // determineMinimumTabbedPaneSize use them. The burner panel has its own temperature panel,
      // separate from d_tempRegPanel.
      d_burnerPanel = new BurnerPanel();
      d_specInjPanel = new SpecInjPanel();
      d_partInjPanel = new PartInjPanel();
      d_tempRegPanel = new TempRegPanel(Intl.__("Temperature"));
      d_airFlowPanel = new AirFlowPanel();
      d_reactionPanel = new ReactionPanel();
      d_layersPanel = new LayersPanel();
      d_layerPropPanel = new LayersPropPanel();
      d_leakPanel = new LeakPanel();
      d_airDuctPanel = new AirDuctPanel();
      // The advanced panel works only with the "SURF" key. This is the same key that saveSurface
      // and loadSurface pass when they move custom properties.
      d_advancedPanel = new CustomFDSPanel(true, true, Arrays.asList("SURF"));
      
      d_texture = new TextureButton(null);
      // Opens a modal texture dialog that starts from the current texture. A doModal result of 1
      // is taken as acceptance. Any other result leaves the button's texture as it was.
      d_texture.addActionListener(new ActionListener(){
         /* (non-Javadoc)
          * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
          */
         public void actionPerformed(ActionEvent ev) {
            TextureDlg tdlg = new TextureDlg(d_parent, pyMod.getTextureDBMgr(),
               d_texture.getTexture());
            if (tdlg.doModal() == 1) {
               d_texture.setTexture(tdlg.getTexture());
            }
         }
      });
      d_texture.addObserver(d_comm);
      
      // row counts grid rows. The row++ in the last call of each line moves to the next row: ID on
      // row 0, description on row 1, color and texture on row 2, the type combo on row 3, and the
      // tabbed pane on row 4.
      int row = 0;
      GridBagUtil.add(this, lSurfID, 0, row, 1, 1, 0, 0, 6, 12,
         GridBagConstraints.NONE , 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_surfID, 1, row++, 3, 1, 0, 0, 6,
         1, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);      

      GridBagUtil.add(this, lfyi, 0, row, 1, 1, 0, 0, 6, 12,
         GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_fyi, 1, row++, 3, 1, 0, 0, 6,
         1, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
      
      GridBagUtil.add(this, lcolor, 0, row, 1, 1, 0, 0, 6, 12,
         GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_color, 1, row, 1, 1, 0, 0, 6,
         12, GridBagConstraints.NONE, 0, 0);
      GridBagUtil.add(this, ltexture, 2, row, 1, 1, 0, 0, 6, 12,
         GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_texture, 3, row++, 1, 1, 0, 0, 6,
         12, GridBagConstraints.NONE, 1, 0);
      
      //profile selection area      
      d_surfTypeItemListener = new ItemListener(){
         /* (non-Javadoc)
          * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
          */
         public void itemStateChanged(ItemEvent ev) {
            // Rebuilds the tab set from the item in each event. A combo box reports the deselected
            // item and then the newly selected one, so the tabs are built twice and the final set
            // follows the new selection. Every branch first marks the panel modified. It clears
            // the flag again when the stored surface already has a description of the matching
            // class, so switching back to the original type does not count as an edit. The
            // listener reads d_currentSurf, so a surface must be loaded before the selection
            // changes.
            String newtype = ev.getItem().toString();
              d_tabs.removeAll();
              
              setModified(true);
              
              // Adiabatic has one Properties tab, holding the slip editor.
              if (newtype == ADIABATIC) {
              	d_tabs.addTab(Intl.__("Properties"), d_adiabaticPanel);
              	if(d_currentSurf.getSurfDesc() instanceof
        					SurfDescStatic.Adiabatic)
        				setModified(false);
              }
              else if(newtype == LAYERED) {
                 d_tabs.addTab(LAYERS, d_layersPanel);
                 d_tabs.addTab(Intl.__("Surface Props"), d_layerPropPanel);
                 d_tabs.addTab(Intl.__("Reaction"), d_reactionPanel);
                 d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
					  d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					  // Layered surfaces may inject species both by mass flux and by mass
					  // fraction, so setInjectionOptions keeps both radio buttons visible and
					  // enabled.
					  d_specInjPanel.setInjectionOptions(true, true);
					  if(d_currentSurf.getSurfDesc() instanceof
        					LayeredSurfDesc) 
        					setModified(false);
	            }
	            else if(newtype == FAN) {
					  d_tabs.add(AIR_FLOW, d_airFlowPanel);
					  // Fan hides the per-species mass flux choice and allows a flow rate of any
					  // sign. Exhaust and Supply require rates above zero.
					  d_airFlowPanel.enableExSpecMassFlux(false);
					  d_airFlowPanel.setVelAboveZeroOnly(false);
					  d_tabs.add(AIR_DUCT, d_airDuctPanel);
					  if(d_currentSurf.getSurfDesc() instanceof
        					FanSurfDesc)
        					setModified(false);
				  }
				  else if(newtype == EXHAUST) {
					  d_tabs.add(AIR_FLOW, d_airFlowPanel);
					  d_airFlowPanel.enableExSpecMassFlux(false);
					  // Exhaust shows the same air-flow and duct tabs as Fan but restricts rates
					  // to values above zero. It is stored as an InFlowSurfDesc, which is the
					  // class tested just below.
					  d_airFlowPanel.setVelAboveZeroOnly(true);
					  d_tabs.add(AIR_DUCT, d_airDuctPanel);
					  if(d_currentSurf.getSurfDesc() instanceof
						  InFlowSurfDesc)
						d_surfPanel.setModified(false);
	            }
	            else if(newtype == SUPPLY) {
	            	// Supply is the only type that shows the per-species mass flux button.
	            	// updateBlower then aligns the species panel's injection options with the
	            	// air-flow radio selection: mass flux only when per-species flux is chosen,
	            	// otherwise mass fraction only.
	            	d_tabs.addTab(AIR_FLOW, d_airFlowPanel);
					d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
					d_tabs.add(AIR_DUCT, d_airDuctPanel);
					d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
					d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					d_airFlowPanel.updateBlower();
					d_airFlowPanel.enableExSpecMassFlux(true);
					d_airFlowPanel.setVelAboveZeroOnly(true);
	            	
	            	if(d_currentSurf.getSurfDesc() instanceof
        					BlowerSurfDesc) 
        					setModified(false);
	            }
              else if(newtype == CONSTANT_TEMP) {
                 // Heater/Cooler shows the shared temperature panel and particle injection. Its
                 // stored class is ConstantTempSurfDesc.
                 d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
                 d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					  if(d_currentSurf.getSurfDesc() instanceof ConstantTempSurfDesc)
					  	d_surfPanel.setModified(false);
              }
              else if(newtype == BURNER) {
                 // Burner keeps its temperature inside d_burnerPanel, so the shared temperature
                 // tab is not added here.
                 d_tabs.addTab(HEAT_RELEASE, d_burnerPanel);
                 d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
					  if(d_currentSurf.getSurfDesc() instanceof BurnerSurfDesc)
					  	d_surfPanel.setModified(false);
              }
              else if(newtype == LEAK) {
                 // Leak has a single tab. Inert, Mirror and Open reach the final else and get a
                 // fresh empty Properties panel, and none of them clears the modified flag set
                 // above.
                 d_tabs.addTab(LEAK, d_leakPanel);
	              if(d_currentSurf.getSurfDesc() instanceof LeakSurfDesc)
					  	d_surfPanel.setModified(false);
              }
              else
            	  d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());
              
              // The Advanced tab is always added last, whatever the type.
              d_tabs.addTab(Intl.__("Advanced"), d_advancedPanel);
         }
      };
      
      // Mirror and Open are not offered in this list. loadSurface replaces the items with a
      // three-item list when the loaded surface already has one of those descriptions.
      d_profileListBox = new guiComboBox<String>(new Object[] {ADIABATIC, INERT, BURNER, CONSTANT_TEMP, SUPPLY, EXHAUST, FAN, LAYERED, LEAK});
      d_profileListBox.addItemListener(d_surfTypeItemListener);
      GridBagUtil.add(this, new guiLabel(Intl.__("Surface Type") + ":"), 0, row, 1, 1, 0, 0, 6, 12,
         GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_profileListBox, 1, row++, 3, 1, 0, 0, 6,
         12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      
      // The pane starts with one placeholder tab so that it has a real tab strip before its
      // preferred size is set.
      d_tabs = new JTabbedPane();
  		  d_tabs.add(getEmptyPanel(), Intl.__("Properties"));
      // A component that has not been laid out yet reports a size of 0 x 0, so the proposed size
      // normally wins both comparisons. For example, a 0 x 0 size against a proposed 460 x 420
      // gives a preferred size of 460 x 420.
      Dimension tabSize = d_tabs.getSize();
      Dimension proposed = determineMinimumTabbedPaneSize();
      d_tabs.setPreferredSize(tabSize);
      if(proposed.width > tabSize.width)
         tabSize.width = proposed.width;
      if(proposed.height > tabSize.height)
         tabSize.height = proposed.height;
      d_tabs.setPreferredSize(tabSize);
      
      GridBagUtil.add(this, d_tabs, 0, row++, 100, 1, 0, 0, 0,
         0, GridBagConstraints.BOTH, 1, 1);

      // The panel starts disabled because no surface is loaded yet. init enables it once it
      // receives a non-null surface.
      setEnabled(false);
      setModified(false);
   }
   
   //****************************END CONSTRUCTOR********************************

   /**
    * Sort through all of the possible edit panels and pick the largest one for
    * use with the tabbed pane.
    * @return the minimum size given all EditPanels
    */
   private Dimension determineMinimumTabbedPaneSize() {
      // Takes the widest width and the tallest height separately, so the result can be larger than
      // any single panel. Panels of 300 x 500 and 450 x 200 give 450 x 500 before padding. The
      // padding is the preferred size of a throwaway pane holding one tab, which stands in for the
      // tab strip and border. The duplicate entry in the array does not change the maxima.
      Dimension mintab = new Dimension(0, 0);
      Dimension compare;
      guiPanel[] comps = {d_burnerPanel, d_specInjPanel, d_partInjPanel, 
         d_tempRegPanel, d_airFlowPanel, d_airDuctPanel, d_reactionPanel, d_layersPanel,
      d_layerPropPanel, d_airDuctPanel, d_leakPanel};
      
      for(guiPanel comp: comps) {
         compare = comp.getPreferredSize();
         if(compare.width > mintab.width)
            mintab.width = compare.width;
         if(compare.height > mintab.height)
            mintab.height = compare.height;
      }
      
      // Only this pane's preferred size is used. The pane is never shown.
      JTabbedPane temptp = new JTabbedPane();
      temptp.add(null, "blah");
      Dimension padSize = temptp.getPreferredSize();
      mintab.width += padSize.width;
      mintab.height += padSize.height;
      
      return mintab;
   }
   
   
   
   /* (non-Javadoc)
    * @see melvotra.gui.IEditor#init(java.lang.Object)
    */
   public void init(Surface surf) {
      // A null surface disables the editor and skips loading, so the fields keep their previous
      // values. A predefined surface is still loaded so it can be viewed, and is then disabled.
      // This fits commit's precondition that it is never given a predefined surface.
      setEnabled(surf != null);
      d_tabs.setEnabled(surf != null);

      if (surf != null) {
         loadSurface(surf);
         d_surfID.setText(surf.getName());
         d_fyi.setText(surf.getFYI());
         d_color.setColor(surf.getColor());
         d_texture.setTexture(surf.getTextureInfo());
      	
         // This setEnabled call runs after loading, so the predefined surface's values are already
         // in the fields when editing is turned off.
         if(surf.isPredefined()) setEnabled(false);
      }

      // Reset last because the type listener, which can fire while loadSurface changes the combo
      // selection, sets the modified flag.
      setModified(false);
   }
   
   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
   }
   
   /*
    * (non-Javadoc)
    * @see melvotra.gui.IEditor#commit(java.lang.Object)
    */
   public Surface commit(Surface surface) {
      // Precondition, checked only when assertions are enabled: the surface is not predefined.
      // commit runs no validation itself, while preview does. After saving, the mediator's task
      // manager history is cleared.
      assert !surface.isPredefined();
		
      saveSurface(surface);
      // Reaches the task manager through the application mediator rather than a field, the same
      // mediator the constructor used.
      EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		
      setModified(false);
      return surface;
   }
   
   /*
    * (non-Javadoc)
    * @see melvotra.gui.IEditor#preview(java.lang.Object)
    */
   public Surface preview(Surface surface) {
      // Validates without messages or tab switching and returns null on failure so the caller can
      // tell. On success it writes the editor state into the given surface and returns that same
      // object.
      if(!validateData(false, false)) return null;
		
      saveSurface(surface);
		
      return surface;
   }
   
   /**
    * Save the current surface to the given surface.
    * 
    * @param surf
    */
   public void saveSurface(Surface surf) {
      // Writes FYI, color, texture, the description and the custom properties. The surface name is
      // not written. Each matched type builds a new description object, so nothing from the
      // surface's previous description is reused.
      surf.setFYI(d_fyi.getText());
      surf.setColor(d_color.getColor());
      surf.setTexture(d_texture.getTexture());
      
      // The texture read on the next statement is not stored. The description branches that follow
      // compare this selection by identity with the type constants.
      String profile = (String)d_profileListBox.getSelectedItem();
      d_texture.getTexture();
      
      // A selection that matches no branch, such as Mirror or Open, leaves the surface's existing
      // description in place. Exhaust gets an InFlowSurfDesc with no species list, because
      // AirFlowPanel.saveData skips species when Exhaust is selected. Fan gets only its air flow,
      // whose rate still carries the species panel's list.
      if(profile == INERT)
         surf.setSurfDesc(new
        		 SurfDescStatic.Inert());
      else if(profile == ADIABATIC)
         surf.setSurfDesc(new
        		 SurfDescStatic.Adiabatic(
        				 d_adiabaticPanel.slip()));
      else if(profile == EXHAUST) 
       surf.setSurfDesc(new InFlowSurfDesc(
    		   d_airFlowPanel.saveData()));
      else if(profile == LAYERED) {
    	  // LayersPanel.saveData puts the layer list in v1 and the optional layer divide in v2.
    	  // SurfComposition takes them in the opposite order: divide first, then layers.
    	  Pair<List<SurfLayer>, Double> layerInfo = d_layersPanel.saveData();
    	  SurfComposition surfComp;
    	  //Create SurfComposition
    	  surfComp = new SurfComposition(
    			  d_layerPropPanel.internalTemp(),
		      	  d_layerPropPanel.tempRamp(),
		      	  d_layerPropPanel.backing(),
		      	  d_layerPropPanel.porous(),
		      	  layerInfo.v2,
		      	  layerInfo.v1);
		   
		   // The layered description gathers geometry, slip, reaction, composition, species and
		   // particle injection, the burn-away flag, the optional leak path (null when unticked)
		   // and the optional surface density.
		   surf.setSurfDesc(new
				   LayeredSurfDesc(
						   d_layerPropPanel.geometry(),
						   d_layerPropPanel.slip(),
						   d_reactionPanel.saveData(),
						   surfComp,
						   d_specInjPanel.saveData(),
						   d_partInjPanel.saveData(),
						   d_reactionPanel.burnAway(),
						   d_layerPropPanel.leakPath(),
						   d_layerPropPanel.surfDensity()));
      }
      else if(profile == LEAK) {
    	  // The leak panel builds the whole description itself, from its zone path and porous
    	  // flag.
    	  surf.setSurfDesc(d_leakPanel.save());
      }
	  else if(profile == SUPPLY) {
		  // For Supply, species injection is not passed on its own. It travels inside the air
		  // flow's rate, which AirFlowPanel.saveData fills from the species panel.
		  surf.setSurfDesc(new BlowerSurfDesc(
			   d_tempRegPanel.saveData(),
			   d_airFlowPanel.saveData(),
			   d_partInjPanel.saveData()));
	  }
	  else if(profile == FAN) 
		  surf.setSurfDesc(new FanSurfDesc(
			   d_airFlowPanel.saveData()));
      else if(profile == CONSTANT_TEMP)
    	 surf.setSurfDesc(new ConstantTempSurfDesc(
    		 d_tempRegPanel.saveData(),
    		 d_partInjPanel.saveData()));
      else if(profile == BURNER)
    	 surf.setSurfDesc(new BurnerSurfDesc(
    		 d_burnerPanel.getTempRegulation(),
    		 d_burnerPanel.getHeatRelease(),
    		 d_partInjPanel.saveData()));
      
	  // Custom properties are saved for every type, including the types that leave the description
	  // unchanged.
	  surf.setCustomFDSProps(d_advancedPanel.save("SURF"));
   }
   
   /**
    * Loads the given surface into the editor panel.
    * Clears all panels before loading the surface.
    * @param surf
    */
   private void loadSurface(Surface surf) {
      // The selected tab's component is remembered so the same sub-panel can be selected again
      // after the tabs are rebuilt.
      guiPanel mademod = (guiPanel)d_tabs.getSelectedComponent();
      
      // The tabs are emptied first, and each description class then adds its own set.
      d_tabs.removeAll();
      
      // Assigned before the combo selection changes, because the type listener reads d_currentSurf
      // when it fires.
      d_currentSurf = surf;
      // Every sub-panel is reset to defaults, so values from a previously loaded surface cannot
      // show up in a section that this surface lacks.
      clearPanels();
      
      ISurfDesc desc = surf.getSurfDesc();
      // The full type list is restored on every load, because the Mirror and Open branches replace
      // it with a shorter list.
      d_profileListBox.setItems(
    	         new String[] {ADIABATIC, INERT, BURNER, CONSTANT_TEMP, SUPPLY, EXHAUST, FAN, LAYERED, LEAK});
      // Static descriptions share one Properties tab. Only Adiabatic fills it with a real panel;
      // the others get an empty one.
      if(desc instanceof SurfDescStatic) { 
    	  guiPanel defPanel = getEmptyPanel();
    	  if(desc instanceof
				  SurfDescStatic.Adiabatic) {
    		  defPanel = d_adiabaticPanel;
    		  
    		  d_adiabaticPanel.load((SurfDescStatic.Adiabatic)desc);
    		  d_profileListBox.setSelectedItem(ADIABATIC);
        } 
        else if(desc instanceof SurfDescStatic.Mirror) {
	        // A surface that is already Mirror or Open can only switch among Mirror, Open and
	        // Heater/Cooler.
	        d_profileListBox.setItems(
	            new String[] {MIRROR, OPEN, CONSTANT_TEMP});
            d_profileListBox.setSelectedItem(MIRROR);
        }
        else if(desc instanceof SurfDescStatic.Open) {
	        d_profileListBox.setItems(
		            new String[] {MIRROR, OPEN, CONSTANT_TEMP});
            d_profileListBox.setSelectedItem(OPEN);
        }
        else {
            // Any other static description, Inert included, shows as Inert.
            d_profileListBox.setSelectedItem(INERT);
        }
        // The tab is added after the selection is made. When setSelectedItem changes the
        // selection, the listener has already rebuilt the tabs, and this tab is added to them.
        d_tabs.addTab(Intl.__("Properties"), defPanel);
      }
      else if(desc instanceof LayeredSurfDesc) {
    	  // LayeredSurfDesc exposes its parts as fields. The composition feeds the layers table,
    	  // the whole description feeds the properties panel, and the reaction with its burn-away
    	  // flag feeds the reaction panel.
    	  LayeredSurfDesc layered = (LayeredSurfDesc)desc;
      	  d_tabs.addTab(LAYERS, d_layersPanel);
          // The properties panel is loaded here even though its tab is not added in this branch,
          // so its fields hold this surface's values whenever it is shown.
          d_layersPanel.loadData(layered.d_surfComp);
          d_layerPropPanel.loadData(layered);
          d_tabs.addTab(Intl.__("Reaction"), d_reactionPanel);
          d_reactionPanel.loadData(layered.d_iReac, layered.d_burnAway);
          d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
          d_specInjPanel.loadData(layered.d_specInj);
		  d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
		  d_partInjPanel.loadData(layered.d_partInj);
		  
          // If LAYERED is already selected, no item event fires and the tabs added above remain.
          // Otherwise the listener rebuilds them with the Surface Props tab included.
          d_profileListBox.setSelectedItem(LAYERED);
      }
      else if(desc instanceof LeakSurfDesc) {
    	  d_tabs.addTab(LEAK, d_leakPanel);
    	  d_leakPanel.loadData((LeakSurfDesc)desc);
          d_profileListBox.setSelectedItem(LEAK);
      }
      else if(desc instanceof FanSurfDesc) {
    	  d_tabs.add(AIR_FLOW, d_airFlowPanel);
    	  d_tabs.add(AIR_DUCT, d_airDuctPanel);
    	  // false lifts the above-zero limit, matching the listener's setting for Fan.
    	  // AirFlowPanel.loadData also loads the duct panel from the air flow, so the duct tab
    	  // needs no separate load.
    	  d_airFlowPanel.loadData(((FanSurfDesc)desc).d_airFlow, false);
          d_profileListBox.setSelectedItem(FAN);
      }
      else if(desc instanceof InFlowSurfDesc) {
    	  d_tabs.add(AIR_FLOW, d_airFlowPanel);
    	  d_tabs.add(AIR_DUCT, d_airDuctPanel);
    	  // Exhaust flow rates are limited to values above zero, as in the type listener.
    	  d_airFlowPanel.loadData(((InFlowSurfDesc)
    		surf.getSurfDesc()).d_airFlow, true);
          d_profileListBox.setSelectedItem(EXHAUST);
      }
      else if(desc instanceof BlowerSurfDesc) {
    	  // The Supply tabs are added here in the order air flow, duct, temperature, species
    	  // injection, particles.
    	  d_tabs.addTab(AIR_FLOW, d_airFlowPanel);
    	  d_tabs.add(AIR_DUCT, d_airDuctPanel);
    	  // Species injection for a supply surface lives inside the air flow's rate. It is loaded
    	  // by d_airFlowPanel.loadData, which checks the combo selection as it stands at that
    	  // moment.
    	  BlowerSurfDesc blowDesc = (BlowerSurfDesc)desc;
          d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
          d_tempRegPanel.loadData(blowDesc.d_tempReg);
          d_tabs.addTab(SPECIES_INJECTION, d_specInjPanel);
          d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
          d_partInjPanel.loadData(blowDesc.d_partInj);
          
          // Runs before SUPPLY is selected, so updateBlower inside loadData sees the previous
          // selection. Selecting SUPPLY afterwards lets the listener apply the Supply rules.
          d_airFlowPanel.loadData(blowDesc.d_airFlow, true);
          d_profileListBox.setSelectedItem(SUPPLY);
      }
      else if(desc instanceof BurnerSurfDesc) {
    	  d_tabs.addTab(HEAT_RELEASE, d_burnerPanel);
    	  // The burner panel receives both the heat release and the temperature regulation, and
    	  // loads each into its own sub-panel.
    	  BurnerSurfDesc bdesc = (BurnerSurfDesc)surf.getSurfDesc();
    	  d_burnerPanel.loadData(bdesc.d_heatRelease, bdesc.d_temperature);
    	  d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
    	  d_partInjPanel.loadData(bdesc.d_partInj);
    	  d_profileListBox.setSelectedItem(BURNER);
      }
      else if(desc instanceof ConstantTempSurfDesc) {
    	  d_tabs.addTab(TEMPERATURE, d_tempRegPanel);
    	  ConstantTempSurfDesc tdesc = (ConstantTempSurfDesc)surf.getSurfDesc();
    	  d_tempRegPanel.loadData(
    		tdesc.d_tempReg);
    	  d_tabs.addTab(PARTICLE_INJECTION, d_partInjPanel);
    	  d_partInjPanel.loadData(
    		tdesc.d_partInj);
          d_profileListBox.setSelectedItem(CONSTANT_TEMP);
      }
      else {
    	  // Any description class not handled above falls back to the first combo item, with an
    	  // empty Properties tab.
    	  d_tabs.addTab(Intl.__("Properties"), getEmptyPanel());
          // Index 0 is Adiabatic in the full list restored above.
          d_profileListBox.setSelectedIndex(0);
      }
      
      // The advanced panel is cleared before loading, so properties from the previous surface do
      // not remain when this surface has none.
      d_tabs.addTab(Intl.__("Advanced"), d_advancedPanel);
      // clear runs even when the loaded surface has no custom properties, so the panel is never
      // left holding the previous surface's entries.
      d_advancedPanel.clear();
      if(d_currentSurf != null) {
    	  d_advancedPanel.load("SURF", d_currentSurf.getCustomFDSProps());
      }
            
     // If the remembered component is no longer in the pane, setSelectedComponent throws
     // IllegalArgumentException. It is caught and ignored, and the pane keeps its own selection.
     try{
    	d_tabs.setSelectedComponent(
			mademod);
     }catch(IllegalArgumentException ex) {
     }
      // The combo box's items may have been replaced, so it is revalidated to update its layout.
      d_profileListBox.revalidate();
   }
   
   /**
    * Clears all panels. Used in preparation for loading a surface.
    */
   private void clearPanels() {
      // Each loadData(null) resets its panel to defaults. The air flow is cleared with rates
      // limited to above zero, and its own clear also resets the duct panel, which is then cleared
      // again directly.
      d_tempRegPanel.loadData(null);
      d_airFlowPanel.loadData(null, true);
      d_specInjPanel.loadData(null);
      d_partInjPanel.loadData(null);
      d_reactionPanel.loadData(null, false);
      d_layerPropPanel.loadData(null);
      d_layersPanel.loadData(null);
      d_burnerPanel.loadData(null, null);
      d_airDuctPanel.loadData(null);
      d_leakPanel.loadData(null);
   }
   
   /*
    * (non-Javadoc)
    * @see melvotra.gui.IEditor#getEditorPanel()
    */
   public guiPanel getEditorPanel() {
      return this;
   }
   
   /**
    * Empty guiPanel factory method.
    * @return new guiPanel
    */
   private guiPanel getEmptyPanel() {
      // A new panel is returned on every call, so each placeholder tab is a separate component.
      return new guiPanel();
   }
   
   /*
    * (non-Javadoc)
    * @see melvotra.gui.IEditor#validateData()
    */
   public boolean validateData(boolean display, boolean testval) {
      // Runs the inherited validation first, then three checks. Each check applies only while its
      // panel is a tab: indexOfComponent returns -1 for a panel that is not in the pane. testval
      // switches to the panel at fault and display shows a message. The first failure returns
      // false.
      if (!super.validateData(display, testval)) return false;

      //check whether particle injection is needed
      if (d_tabs.indexOfComponent(d_partInjPanel) > -1 &&
	 d_partInjPanel.d_emitPartCB.isSelected() &&
	 d_partInjPanel.d_particleCombo.getSelectedItem() == null) {
			    	
	 if (testval) d_tabs.setSelectedComponent(d_partInjPanel);
	 if (display)
	    guiDialog.showInvalidEntryMessage(this,
					      Intl.__("A Particle Type must be chosen if Emit Particles is selected."));
	 return false;
      }
			
      //check that mass fractions are valid (i.e., mass is conserved)
      if (d_tabs.indexOfComponent(d_specInjPanel) > -1 &&
	  !d_specInjPanel.isMassFracOK()) {
	 if (testval) d_tabs.setSelectedComponent(d_specInjPanel);
	 if (display)
	    guiDialog.showInvalidEntryMessage(this,
					      Intl.__("The values for mass fraction must add up to 1 or less."));
	 return false;
      }
			
      //check that the ExSpecList ramps are valid
      if (d_tabs.indexOfComponent(d_specInjPanel) > -1 &&
	  !d_specInjPanel.isRampTableSet()) {
	 if (testval) d_tabs.setSelectedComponent(d_specInjPanel);
	 if (display)
	    guiDialog.showInvalidEntryMessage(this,
					      Intl.__("Included species cannot have empty ramp value tables."));
	 return false;
      }
	  
	  return true;
   }
   //------------------------------------------------------------------------
   // Method: newTimeFuncEditor
   //
   // create a new Ramp-Up Time Function editor panel
   //------------------------------------------------------------------------
   private TimeFunctionEditor newTimeFuncEditor() {
		// Every ramp-up editor without its own label uses the "Ramp-Up Time" label.
		return newTimeFuncEditor(Intl.__("Ramp-Up Time"));
   }//end newTimeFuncEditor

   private TimeFunctionEditor newTimeFuncEditor(String label) {
		// The second argument is passed unchanged to TimeFunctionEditor. Every editor in this
		// class is built with the same value.
		return new TimeFunctionEditor(label, 29);
   }//end newTimeFuncEditor(String)

	/**
	 * A combo box choosing how the back of a layered surface is treated. It owns a gap temperature
	 * label and field that the caller places in the layout; LayersPropPanel puts them on the
	 * backing row. The pair is visible only while Air Gap is selected. Visibility is refreshed on
	 * every item event and whenever the combo box itself is shown.
	 */
	private static class BackingComboBox extends guiComboBox<String> {
		private static final String AIR_GAP = Intl.__("Air Gap (Default)");
		private static final String EXPOSED = Intl.__("Exposed");
		private static final String INSULATED = Intl.__("Insulated");

		public final guiLabel d_airTempLab;
		public final guiUnitDoubleField d_airTempFld;

		// Constructors
		public BackingComboBox(UnitSystem us) {
			super(new String[] {AIR_GAP, EXPOSED, INSULATED});
			// The minimum size is fixed at the preferred size, so the layout does not shrink the
			// combo box below its widest item.
			setMinimumSize(getPreferredSize());

			d_airTempLab = new guiLabel("Gap Temperature:");
			d_airTempFld = new guiUnitDoubleField(us.getTempUnit());
			d_airTempFld.aliasValue(null, new String[] {"TMPA", ""});
			d_airTempFld.setMinimumSize(d_airTempFld.getPreferredSize());

			// Runs on both the deselect and the select event. Both read getSelectedItem, so the
			// result follows the new item.
			addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					updateVisibility();
				}
			});
		}//end Constructor

		// Operations
		@Override
		public void setVisible(boolean vis) {
			// Overridden so that showing the combo box also shows or hides the gap temperature
			// pair, which are separate components.
			super.setVisible(vis);
			updateVisibility();
		}//end setVisible

		/**
		 * Uses == with the AIR_GAP constant, which matches because the items are these constants.
		 */
		public void updateVisibility() {
			boolean aga = getSelectedItem() == AIR_GAP;
			d_airTempLab.setVisible(aga);
			d_airTempFld.setVisible(aga);
		}//end updateVisibility

		/**
		 * Anything other than Air Gap or Exposed, including no selection, yields INSULATED. Air
		 * Gap carries the gap temperature field's current value.
		 */
		public Backing getBacking() {
			String item = (String)getSelectedItem();

			if (item == AIR_GAP) {
				return new Backing.AirGap(
					d_airTempFld.getValue());
			} else if (item == EXPOSED) {
				return Backing.EXPOSED;
			} else {
				return Backing.INSULATED;
			}//end if
		}//end getBacking

		/**
		 * A backing that is neither AirGap nor Exposed, including null, selects Insulated. The gap
		 * temperature field is written only for an AirGap and otherwise keeps its previous value.
		 */
		public void setBacking(Backing b) {
			if (b instanceof Backing.AirGap) {
				setSelectedItem(AIR_GAP);
				d_airTempFld.setValue(((Backing.AirGap)b).d_airTemp);
			} else if (b instanceof Backing.Exposed) {
				setSelectedItem(EXPOSED);
			} else {
				setSelectedItem(INSULATED);
			}//end if
		}//end setBacking
	}//end BackingComboBox

	/**
	 * Edits how a layered surface reacts: governed by its material, or governed manually by a heat
	 * release, an ignition rule and an optional heat of vaporization. LinkStatus ties the manual
	 * controls to the Manual radio button, the ignition temperature field to Ignite at, and the
	 * vaporization field to its check box.
	 */
	private class ReactionPanel extends guiPanel {
		private guiRadioButton d_matRB, d_manualRB, d_burnImRB,
			d_igniteAtRB;
		private guiConstUnitDoubleField d_igniteAt, d_hov;
		private guiCheckBox d_hovCB;
		private HRPanel d_hrReactionPanel;
		private guiCheckBox d_burnAwayCB;


		public ReactionPanel() {
			setLayout(new GridBagLayout());
			
			d_matRB = new guiRadioButton(Intl.__("Governed by Material"));
			d_manualRB = new guiRadioButton(Intl.__("Governed Manually"));
			guiLabel igni = new guiLabel(Intl.__("Ignition"));
			d_burnImRB = new guiRadioButton(Intl.__("Burn Immediately"));
			d_igniteAtRB = new guiRadioButton(Intl.__("Ignite at") + ":");
			d_igniteAt = new guiConstUnitDoubleField(
				d_currentUS.getTempUnit());
			d_hovCB = new guiCheckBox(Intl.__("Heat of Vaporization") + ":");
			d_hov = new guiConstUnitDoubleField(
				d_currentUS.getHeatOfVaporization());
			d_hrReactionPanel = new HRPanel(Intl.__("Heat Release"));

			d_burnAwayCB = new guiCheckBox(Intl.__("Allow obstruction to burn away"));


			// manDim groups the manual-only ignition and vaporization controls, so they can be
			// linked to the Manual button as one component.
			guiPanel manDim = new guiPanel();
			manDim.setLayout(new GridBagLayout());
			
			int gy = 0;
			GridBagUtil.add(this, d_matRB, 0, gy++, 1, 1, 12, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_manualRB, 0, gy++, 1, 1, 0, 12, 0,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_hrReactionPanel, 0, gy++, 4, 1, 0, 30, 0,
				12, GridBagConstraints.BOTH, 1, 0);

			int myy = 0;
			GridBagUtil.add(manDim, igni, 0, myy++, 1, 1, 6, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(manDim, d_burnImRB, 0, myy++, 1, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(manDim, d_igniteAtRB, 0, myy, 1, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(manDim, d_igniteAt, 1, myy, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(manDim, new guiLabel(d_igniteAt.getUnit().toString()),
				2, myy++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(manDim, d_hovCB, 0, myy, 1, 1, 0, 12, 6,
				52, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(manDim, d_hov, 1, myy, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(manDim, new guiLabel(d_hov.getUnit().toString()),
				2, myy++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			GridBagUtil.addGlue(manDim);
			
			GridBagUtil.add(this, manDim, 0, gy++, 4, 1, -6, 30, 6,
				12, GridBagConstraints.BOTH, 1, 0);
			GridBagUtil.add(this, d_burnAwayCB, 0, gy++, 4, 1, 0, 12, 6,
				12, GridBagConstraints.NONE, 0, 0);
			GridBagUtil.addGlue(this);
			
			//radio buton groups
			ButtonGroup bg = new ButtonGroup();
			// Two separate groups, so the material/manual choice and the ignition choice are each
			// exclusive but independent of each other.
			bg.add(d_matRB);
			bg.add(d_manualRB);
			d_matRB.setSelected(true);
			
			ButtonGroup ig = new ButtonGroup();
			ig.add(d_burnImRB);
			ig.add(d_igniteAtRB);
			d_burnImRB.setSelected(true);
			
			// The heat release panel and the ignition group are both tied to the Manual button, so
			// neither can be used while Material is chosen.
			LinkStatus.link(d_manualRB, new Component[]{d_hrReactionPanel});
			LinkStatus.link(d_manualRB, new Component[]{manDim});
			LinkStatus.link(d_igniteAtRB, new Component[]{d_igniteAt});
			LinkStatus.link(d_hovCB, new Component[]{d_hov});
		}//end Constructor

		/**
		 * Always resets first to Material, Burn Immediately and the defaults of fresh Fuel
		 * objects, and sets the burn-away box. A null reaction returns with those defaults. The
		 * vaporization check box is not reset here, so it keeps its previous state when the
		 * reaction is null or material-governed.
		 */
		public void loadData(Fuel.IReaction rxn, boolean burnAway) {
			//clear
			d_hrReactionPanel.loadData(null);
			d_matRB.setSelected(true);
			d_burnImRB.setSelected(true);
			d_igniteAt.setValue(new Fuel.ManualReac.TemperatureIgnite().d_temperature);
			d_hov.setValue(new Fuel.ManualReac().d_heatOfVap);
			d_burnAwayCB.setSelected(burnAway);
			
			//check for manual design
			if(rxn == null) return;
			
			// A material reaction keeps the Material choice but loads a default manual heat
			// release, so switching to Manual starts from defaults.
			if(rxn instanceof Fuel.MaterialReac) {
				d_matRB.setSelected(true);
				d_hrReactionPanel.loadData(
						(new Fuel.ManualReac()).d_heatRelease);
				d_burnImRB.setSelected(true);
			} else {
				// Any reaction that is not a MaterialReac is cast to Fuel.ManualReac.
				Fuel.ManualReac mr = (Fuel.ManualReac)rxn;
				
				d_manualRB.setSelected(true);
				d_hrReactionPanel.loadData(mr.d_heatRelease);
				// Any ignition other than ImmediateIgnite is cast to TemperatureIgnite, and its
				// temperature is loaded.
				if(mr.d_ignition instanceof Fuel.ManualReac.ImmediateIgnite)
					d_burnImRB.setSelected(true);
				else {
					d_igniteAtRB.setSelected(true);
					d_igniteAt.setValue(
							((Fuel.ManualReac.TemperatureIgnite)mr.d_ignition).d_temperature);
				}
				
				// A null heat of vaporization means the option is off, and saveData writes null
				// back the same way.
				if(mr.d_heatOfVap != null) {
					d_hovCB.setSelected(true);
					d_hov.setValue(mr.d_heatOfVap);
				} else
					d_hovCB.setSelected(false);
			}
		}//end loadData

		/**
		 * Material mode returns a bare MaterialReac and ignores every manual field.
		 */
		public Fuel.IReaction saveData() {
			if(d_matRB.isSelected())
				return new Fuel.MaterialReac();
			
			// Null unless the check box is ticked. The ManualReac constructors below accept null
			// for this argument.
			UnitDouble hov = d_hovCB.isSelected() ?
					d_hov.getValue() : null;
					
			// The ignition radio chooses between immediate ignition and ignition at the entered
			// temperature. Both forms share the same heat release and vaporization values.
			if(d_burnImRB.isSelected())
				return new Fuel.ManualReac(
						d_hrReactionPanel.saveData(),
						hov,
						new Fuel.ManualReac.ImmediateIgnite());
				
			return new Fuel.ManualReac(
					d_hrReactionPanel.saveData(),
					hov,
					new Fuel.ManualReac.TemperatureIgnite(d_igniteAt.getValue()));
		}//end saveData
		
		public boolean burnAway() {
			return d_burnAwayCB.isSelected();
		}//end burnAway
	}//end ReactionPanel


	/**
	 * Panel for editing an HVAC supply or exhaust's air flow.
	 */
	private class AirFlowPanel extends guiPanel {
		/**
		 * Four exclusive ways to set the flow. The fourth has no field of its own: the rate then
		 * comes from the per-species mass fluxes in the species panel.
		 */
		private guiRadioButton d_velRB, d_volumeFluxRB, d_massFluxTotalRB,
			d_exSpecMassFluxRB;
		
		private final guiConstUnitDoubleField d_vel, d_volumeFlux,
			d_massFluxTotal, d_velT, d_velBT, d_atmProfOrig;
			
		private guiDoubleField d_atmProfExp;

		private guiComboBox d_windCombo;
		private final ComponentGroup d_windGroup;
		private final TimeFunctionEditor d_RampTimeEditor;


		/**
		 * Rate, tangential velocity, ramp-up and wind profile controls are laid out in one grid.
		 * d_windGroup holds the atmospheric controls and starts hidden.
		 */
		public AirFlowPanel() {
			setLayout(new GridBagLayout());

			d_velRB = new guiRadioButton(Intl.__("Specify Velocity") + ":");
			d_vel = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());
			d_volumeFluxRB = new guiRadioButton(Intl.__("Specify Volume Flux") + ":");
			d_volumeFlux = new guiConstUnitDoubleField(
				d_currentUS.getVolumeFluxUnit());
			d_massFluxTotalRB = new guiRadioButton(
				Intl.__("Specify Total Mass Flux") + ":");
			d_massFluxTotal = new guiConstUnitDoubleField(
				d_currentUS.getMLRPUA());
			d_massFluxTotal.setPreferredSize( new Dimension (150,20) );
			d_exSpecMassFluxRB = new guiRadioButton(
				Intl.__("Specify Mass Flux of Individual Species"));
			d_velT = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());
			d_velBT = new guiConstUnitDoubleField(d_currentUS.getVelocityUnit());
			// Only JTextField instances are resized, so the two tangential fields get 6 columns
			// each.
			setColumns(6, d_velT, d_velBT);
			d_RampTimeEditor = newTimeFuncEditor();

			guiLabel atmProfExpLabel = new guiLabel(Intl.__("Atmospheric Profile Exponent") + ":");
			d_atmProfExp = new guiDoubleField(0.3);
			guiLabel atmProfOrigLabel = new guiLabel(Intl.__("Atmospheric Profile Origin") + ":");
			d_atmProfOrig = new guiConstUnitDoubleField(d_currentUS.getLengthUnit());
			guiLabel lengthUnitLab = new guiLabel(d_currentUS.getLengthUnit().toString());

			// The atmospheric exponent and origin controls are grouped so they can be shown or
			// hidden as one.
			d_windGroup = new ComponentGroup();
			d_windGroup.add(atmProfExpLabel);
			d_windGroup.add(d_atmProfExp);
			d_windGroup.add(atmProfOrigLabel);
			d_windGroup.add(d_atmProfOrig);
			d_windGroup.add(lengthUnitLab);
			d_windGroup.setVisible(false);

			guiLabel windProfLabel = new guiLabel(Intl.__("Wind Profile") + ":");
			// The order of these items matters: loadData and saveData use indexes 0, 1 and 2 for
			// top hat, parabolic and atmospheric. The listener compares with ==, which matches
			// because the items are these local String objects.
			String TOP_HAT = Intl.__("Top Hat (Default)"),
				PARABOLIC = Intl.__("Parabolic"),
				ATMOSPHERIC = Intl.__("Atmospheric");
			
			// Selecting Atmospheric shows the exponent and origin controls. Any other profile
			// hides them.
			d_windCombo = new guiComboBox(new Object[] {TOP_HAT, PARABOLIC, ATMOSPHERIC});
			d_windCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					if (evt.getItem().toString() == ATMOSPHERIC)
						d_windGroup.setVisible(true);
					else
						d_windGroup.setVisible(false);
				}
			});


			// These units only label the fields. The fields themselves were built with their own
			// units above.
			Unit vu = d_currentUS.getVelocityUnit(),
				vfu = d_currentUS.getVolumeFluxUnit(),
				mfu = d_currentUS.getUnit(45);
			
			int iy = 0;

			//top section
			GridBagUtil.add(this, new TitleSeparator(Intl.__("Normal Flow Rate")),
				0, iy++, 10, 1, 12, 12, 6,
				0, GridBagConstraints.HORIZONTAL, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(this, d_velRB, 0, iy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_vel, 2, iy, 2, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, new guiLabel(vu.toString()), 4, iy++, 1, 1,
				0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(this, d_volumeFluxRB, 0, iy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_volumeFlux, 2, iy, 2, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, new guiLabel(vfu.toString()), 4, iy++, 1, 1,
				0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(this, d_massFluxTotalRB, 0, iy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_massFluxTotal, 2, iy, 2, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, new guiLabel(mfu.toString()), 4, iy++, 1, 1,
				0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(this, d_exSpecMassFluxRB, 0, iy++, 10, 1,
				0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			guiPanel tanv = new guiPanel(new GridBagLayout());
			GridBagUtil.add(tanv, d_velT, 0, 0, 1, 1, 0, 0, 0,
				12, GridBagConstraints.HORIZONTAL,
				1, 0, GridBagConstraints.WEST);
			GridBagUtil.add(tanv,d_velBT, 1, 0, 1, 1, 0, 0, 0,
				0, GridBagConstraints.HORIZONTAL,
				1, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, new guiLabel(Intl.__("Tangential Velocity:")),
				0, iy, 2, 1, 0, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, tanv, 2, iy, 2, 1, 0, 0, 6,
				12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, new guiLabel(vu.toString()), 4, iy++, 1, 1,
				0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			//ramp-up time
			d_RampTimeEditor.addToPanel(this, 0, iy, 0, 12, 6,
				12);
			iy++;

			//wind profile options
			GridBagUtil.add(this, windProfLabel, 0, iy, 1, 1, 0, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_windCombo, 1, iy++, 1, 1, 0, 0, 6, 6,
         GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, new JSeparator(JSeparator.HORIZONTAL), 0, iy++,
				10, 1, 0, 12, 6,
				0, GridBagConstraints.HORIZONTAL, 0, 0,
				GridBagConstraints.WEST);
			
			//atmospheric profile options
			GridBagUtil.add(this, atmProfExpLabel, 0, iy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_atmProfExp, 2, iy++, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			
			//atmospheric profile options
			GridBagUtil.add(this, atmProfOrigLabel, 0, iy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_atmProfOrig, 2, iy, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, lengthUnitLab, 3, iy++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.addGlue(this);

			//init combuttons
			ButtonGroup bg = new ButtonGroup();
			// Velocity is the default choice. Only the first three buttons have a field linked to
			// them, because the per-species option has no field.
			bg.add(d_velRB);
			bg.add(d_volumeFluxRB);
			bg.add(d_massFluxTotalRB);
			bg.add(d_exSpecMassFluxRB);
			d_velRB.setSelected(true);			

			// Each rate field is tied to its own radio button, so only the chosen rate's field can
			// be used.
			LinkStatus.link(d_velRB, new Component[]{d_vel});
			LinkStatus.link(d_volumeFluxRB, new Component[]{d_volumeFlux});
			LinkStatus.link(d_massFluxTotalRB,
				new Component[]{d_massFluxTotal});

			// Every rate button runs updateBlower when clicked, so the species panel's injection
			// options follow the choice on Supply surfaces.
			ActionListener refresh = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					updateBlower();
				}
			};

			d_volumeFluxRB.addActionListener(refresh);
			d_velRB.addActionListener(refresh);
			d_massFluxTotalRB.addActionListener(refresh);
			d_exSpecMassFluxRB.addActionListener(refresh);
		 }

		/* (non-Javadoc)
		 * @see melvotra.gui.guiPanel#validateData()
		 */
		public boolean validateData(boolean display, boolean testval) {
		   // The inherited checks run first. The atmospheric warning is an extra check on top of
		   // them.
		   if(!super.validateData(display, testval))
		      return false;
		   
		   // The ground-level comparison runs only when display is true, because it asks the user.
		   // It compares the origin field whatever wind profile is selected.
		   if(display) {
		      UnitDouble gl = EltaBex.getApp().getMediator().
		         getSimParams().getEnvironment().getGroundLevel();
		      // Cancel fails validation. OK accepts an origin below the simulation's ground level.
		      // Example: an origin of -1 m with a ground level of 0 m shows the warning.
		      if(d_atmProfOrig.getValue().compareTo(gl) < 0 
		         && JOptionPane.showConfirmDialog(this, 
		            Intl.__("Warning: Atmospheric prifile origin below simulation" +
		            		"\nparameter GROUND_LEVEL."),
		            Intl.__("Warning"), JOptionPane.OK_CANCEL_OPTION, 
		            JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION)
		         return false;
		   }
		   
		   return true;
		}
		
		
		/**
		 * When the per-species button is about to be hidden while selected, velocity is selected
		 * first so the hidden option cannot stay chosen.
		 */
		private void enableExSpecMassFlux(boolean yes) {
			if(!yes && d_exSpecMassFluxRB.isSelected())
				d_velRB.setSelected(true);
			d_exSpecMassFluxRB.setVisible(yes);
		}//end enableExSpecMassFlux
		
		/**
		 * Components that are not text fields are skipped.
		 */
		private void setColumns(int cols, Component... comps) {
			for(Component comp : comps)
				if(comp instanceof JTextField)
					((JTextField)comp).setColumns(cols);
		}//end setColumns
		
		
		//-----------------------------------------------------------------------
		// Method: updateBlower
		//
		// update the species injection options depending on whether the mass
		// fluxes of the individual species are specified
		//-----------------------------------------------------------------------
		public void updateBlower()
		{
			// Affects only Supply surfaces. With per-species mass flux selected, the species panel
			// allows mass flux only; otherwise it allows mass fraction only. Other types keep
			// whatever options were set last; Layered, for example, sets both.
			if (((String)d_profileListBox.getSelectedItem()).equals(SUPPLY))
			{//only applies to supply surfaces
				if (d_exSpecMassFluxRB.isSelected())
					d_specInjPanel.setInjectionOptions(true, false);
				else
					d_specInjPanel.setInjectionOptions(false, true);
			}//end if
		}//end updateBlower
		
		//------------------------------------------------------------------------
		// Method: setVelAboveZeroOnly
		//
		// only allow the flow rate input fields to be > 0
		//------------------------------------------------------------------------
		private void setVelAboveZeroOnly(boolean yes)
		{
			// The same kind of range is applied to all three rate fields, each in its own unit.
			// false removes all bounds.
			if (yes)
			{
				d_vel.setValueRange(
						(ValueRange)UnitDoubleVR.above(0, d_currentUS.getVelocityUnit(), true));
				d_volumeFlux.setValueRange(
						(ValueRange)UnitDoubleVR.above(0, d_currentUS.getVolumeFluxUnit(), true));
				d_massFluxTotal.setValueRange(
						(ValueRange)UnitDoubleVR.above(0, d_currentUS.getMLRPUA(), true));
			}
			else
			{
				d_vel.setValueRange((ValueRange)UnitDoubleVR.UNBOUNDED);
				d_volumeFlux.setValueRange((ValueRange)UnitDoubleVR.UNBOUNDED);
				d_massFluxTotal.setValueRange((ValueRange)UnitDoubleVR.UNBOUNDED);
			}//end if
		}//end setVelAboveZeroOnly

		/**
		 * First resets every field to defaults from fresh AirFlow objects, selects velocity and
		 * top hat, applies the sign limit and clears the duct panel. A null air flow stops there.
		 * Otherwise the rate's class picks the radio button, with any other rate class meaning
		 * per-species mass flux, and the profile's class picks the wind index.
		 */
		public void loadData(AirFlow airFlow, boolean aboveZeroOnly) {
			//clear
			AirFlow afd = new AirFlow();
	      d_vel.setValue(new AirFlow.NormalVel().val);
	      d_velT.setValue(((AirFlow.NormalVel)afd.d_rate).tanVelU);
	      d_velBT.setValue(((AirFlow.NormalVel)afd.d_rate).tanVelV);
	      d_volumeFlux.setValue(new AirFlow.VolumeFlux().val);
	      d_massFluxTotal.setValue(new AirFlow.TotalMassFlux().val);
	      d_atmProfExp.setValue(new AirFlow.AtmosphericProf().d_exponent);
	      d_atmProfOrig.setValue(new AirFlow.AtmosphericProf().d_origin);
	      d_RampTimeEditor.loadFunction(TimeFunction.newDefault());
	      d_velRB.setSelected(true);
	      // Runs while velocity is selected, so on a Supply surface the species panel is set to
	      // mass fraction only until the saved rate is restored.
	      updateBlower();
	      
	      d_windCombo.setSelectedIndex(0);
	      
	      // Applied after the default values are written. The range then governs the values loaded
	      // or typed from here on.
	      setVelAboveZeroOnly(aboveZeroOnly);
	      d_airDuctPanel.loadData(null);//clear
	      
	      // The duct panel has already been cleared above, so a null air flow also leaves the duct
	      // disabled.
	      if(airFlow == null) return;
	      
	      //check for vel vs. volume flux
	      if(airFlow.d_rate instanceof AirFlow.NormalVel) {
	         // Only the chosen rate's field gets the saved value. The other rate fields keep the
	         // defaults written above.
	         d_velRB.setSelected(true);
	         d_vel.setValue(((AirFlow.NormalVel)airFlow.d_rate).val);
	      } else if(airFlow.d_rate instanceof AirFlow.VolumeFlux) {
	         d_volumeFluxRB.setSelected(true);
	         d_volumeFlux.setValue(((AirFlow.VolumeFlux)airFlow.d_rate).val);
	      } else if(airFlow.d_rate instanceof AirFlow.TotalMassFlux) {
	    	 d_massFluxTotalRB.setSelected(true);
	         d_massFluxTotal.setValue(((AirFlow.TotalMassFlux)airFlow.d_rate).val);
	      } else
	    	 d_exSpecMassFluxRB.setSelected(true);
	      
	      //specInj
	      if(((String)d_profileListBox.getSelectedItem()) != EXHAUST)
	      {
	    	  // The species list is loaded only when the current type is not Exhaust, matching
	    	  // saveData. The check uses the combo selection at the time loadData runs.
	    	  d_specInjPanel.loadData(airFlow.d_rate.specInj);
	      }
	      
	      d_velT.setValue(airFlow.d_rate.tanVelU);
	      d_velBT.setValue(airFlow.d_rate.tanVelV);
	      
	      //ramp
	      d_RampTimeEditor.loadFunction(airFlow.d_rate.func);
	      
	      //profile type
	      if(airFlow.d_profile instanceof AirFlow.ParabolicProf) {
	    	  // Only the atmospheric profile carries values. Parabolic and top hat only set the
	    	  // combo index and hide the atmospheric group.
	    	  d_windCombo.setSelectedIndex(1);
	    	  d_windGroup.setVisible(false);
	      } else if(airFlow.d_profile instanceof AirFlow.AtmosphericProf) {
	    	  d_windCombo.setSelectedIndex(2);
	    	  d_windGroup.setVisible(true);
	    	  AirFlow.AtmosphericProf prof = (AirFlow.AtmosphericProf)airFlow.d_profile;
	    	  d_atmProfExp.setValue(prof.d_exponent);
	    	  d_atmProfOrig.setValue(prof.d_origin);
	      } else {
	    	  d_windCombo.setSelectedIndex(0);
	    	  d_windGroup.setVisible(false);
	      }
	      
	      // air duct
	      d_airDuctPanel.loadData(airFlow.d_duct);
		}//end loadData
		
		/**
		 * Rebuilds the whole AirFlow from the fields: one rate class per radio button, each
		 * carrying the tangential velocities, the ramp and the species list. The profile comes
		 * from the wind index, and the duct comes from d_airDuctPanel, which gives null when
		 * disabled.
		 */
		public AirFlow saveData() {

			SpecInjList specInj = null;

			// Exhaust saves a null species list. Every other type, including Fan, reads the
			// species panel.
			if(((String)d_profileListBox.getSelectedItem()) != EXHAUST)
				specInj = d_specInjPanel.saveData();
			
			TimeFunction ramp = d_RampTimeEditor.saveFunction();
			
			UnitDouble TANVELU = d_velT.getValue();
			UnitDouble TANVELV = d_velBT.getValue();
			
			AirFlow.Rate rate;
			// The rate's value is read only from the chosen field. Per-species mass flux has no
			// value of its own.
			if(d_velRB.isSelected()) {
				rate = new AirFlow.NormalVel(
						d_vel.getValue(),
						TANVELU, TANVELV,
						ramp,
						specInj);
			} else if(d_volumeFluxRB.isSelected()) {
				rate = new AirFlow.VolumeFlux(
						d_volumeFlux.getValue(),
						TANVELU, TANVELV,
						ramp,
						specInj);
			} else if(d_massFluxTotalRB.isSelected()) {
				rate = new AirFlow.TotalMassFlux(
						d_massFluxTotal.getValue(),
						TANVELU, TANVELV,
						ramp,
						specInj);
			} else
				rate = new AirFlow.ExSpecMassFlux(	
						TANVELU, TANVELV, 
						ramp, 
						specInj);

			//profile type
			AirFlow.IProfile profile;
			// Exponent and origin are read only for index 2. Index 0 and any other index give a
			// top hat.
			int profType = d_windCombo.getSelectedIndex();
			if(profType == 1) {
				profile = new AirFlow.ParabolicProf();
			} else if(profType == 2) {
				profile = new AirFlow.AtmosphericProf(
						d_atmProfExp.getValue(), d_atmProfOrig.getValue());
			} else {
				profile = new AirFlow.TopHatProf();
			}
			
			// air duct
			AirDuct d = d_airDuctPanel.save();
			
			// The duct becomes part of the air flow, which is how Fan, Exhaust and Supply save
			// their duct settings.
			return new AirFlow(rate, profile, d);
		}//end saveData
	}//end AirFlowPanel
	

	/************************* TEMP REGULATION PANEL ***************************/
	/**
	 * Temperature/Energy Regulation panel.
	 */
	private class TempRegPanel extends guiPanel {
	   /**
	    * Has two modes. Net heat flux uses one field. Fixed heat flux uses a surface temperature,
	    * a convective flux, a ramp and an emissivity.
	    */
	   private final guiUnitDoubleField d_netFluxFld,
	      d_surfTemp, d_convHF;
	   private final guiDoubleField d_emissivityFld;
	   private final guiRadioButton d_netFluxBtn, d_fixedFluxBtn;
	   private final TimeFunctionEditor d_RampTimeEditor;

	   /**
	    * lab becomes the section title. This panel is built twice, once shared and once inside the
	    * burner panel.
	    */
	   public TempRegPanel(String lab) {
	      setLayout(new GridBagLayout());
	    	  
	      int y = 0;
	      GridBagUtil.add(this, new TitleSeparator(lab), 0, y++, 4, 1,
	         12, 12, 6,
	         0, GridBagConstraints.HORIZONTAL, 0, 0,
	         GridBagConstraints.WEST);
	      
	      d_netFluxBtn = new guiRadioButton(Intl.__("Net Heat Flux") + ":");
	      d_fixedFluxBtn = new guiRadioButton(Intl.__("Fixed Heat Flux"));
		    new guiButtonGroup(new AbstractButton[] { 
		        d_netFluxBtn, d_fixedFluxBtn });
	      d_netFluxFld = new guiUnitDoubleField(
	         d_currentUS.getUnit(33));
	      d_surfTemp = new guiUnitDoubleField(
	         d_currentUS.getTempUnit());
	      d_surfTemp.aliasValue(null, new String[]{"TMPA", ""});
	      d_convHF = new guiUnitDoubleField(
	         d_currentUS.getHeatFlux());
	      d_RampTimeEditor = newTimeFuncEditor();
	      d_emissivityFld = new guiDoubleField(); 
	      
	      guiLabel l1 = new guiLabel(Intl.__("Surface Temperature:"));
	      guiLabel l2 = new guiLabel(Intl.__("Convective Heat Flux:"));
	      guiLabel l3 = new guiLabel(Intl.__("Emissivity:"));
	      // The net flux field is tied to its button, and all fixed-mode fields, labels and ramp
	      // controls are tied to the fixed button, so only the chosen mode's inputs can be used.
	      LinkStatus.link(d_netFluxBtn, new Component[] { d_netFluxFld });
	      LinkStatus.link(d_fixedFluxBtn, new Component[] { d_surfTemp,
	         d_convHF, d_emissivityFld, l1, l2, l3 });
	      LinkStatus.link(d_fixedFluxBtn, d_RampTimeEditor.getComponents());
	      
	      GridBagUtil.add(this, d_fixedFluxBtn, 0, y++, 2, 1, 0, 30, 6,
	         12, GridBagConstraints.NONE, 0, 0,
	         GridBagConstraints.WEST);
	      GridBagUtil.add(this, l1, 0, y, 2, 1, 0, 42, 6,
	         12, GridBagConstraints.NONE, 0, 0,
	         GridBagConstraints.WEST);
	      GridBagUtil.add(this, d_surfTemp, 2, y++, 1, 1, 0, 0, 6,
		         12, GridBagConstraints.HORIZONTAL,
		         0, 0, GridBagConstraints.WEST);
	
	      GridBagUtil.add(this, l2, 0, y, 2, 1, 0, 42, 6,
	         12, GridBagConstraints.NONE, 0, 0,
	         GridBagConstraints.WEST);
	      GridBagUtil.add(this, d_convHF, 2, y++, 1, 1, 0, 0, 6,
		         12, GridBagConstraints.HORIZONTAL,
		         0, 0, GridBagConstraints.WEST);
	      
		  //ramp-up time editor
		  d_RampTimeEditor.addToPanel(this, 0, y++, 0, 42, 6,
			12);
			  
		  //emissivity
		  GridBagUtil.add(this, l3, 0, y, 2, 1, 0, 42, 6,
	         12, GridBagConstraints.NONE, 0, 0,
	         GridBagConstraints.WEST);
	      GridBagUtil.add(this, d_emissivityFld, 2, y++, 1, 1, 0, 0, 6,
	         12, GridBagConstraints.HORIZONTAL,
	         0, 0, GridBagConstraints.WEST);
	      
	      GridBagUtil.add(this, d_netFluxBtn, 0, y, 2, 1, 0, 30, 6,
	         12, GridBagConstraints.NONE, 0, 0,
	         GridBagConstraints.WEST);
	      GridBagUtil.add(this, d_netFluxFld, 2, y++, 1, 1, 0, 0, 6,
	         12, GridBagConstraints.HORIZONTAL,
	         0, 0, GridBagConstraints.WEST);
	      
	      
	      GridBagUtil.addGlue(this);
	   }//end constructor
	   
	   /**
	    * Load the given TempRegulation into the panel.
	    * @param temp
	    */
	   public void loadData(TempRegulation temp) {
		  //reset to default
		  forceLoad(TempRegulation.newDefault());
	      // forceLoad of a default regulation runs first so the fields start from known values.
	      // forceLoad writes only the fields of the regulation's own mode, so the other mode's
	      // fields keep what was last written to them. A null temp keeps the defaults.
	      if(temp == null)
	         return;
	      
	      forceLoad(temp);
	   }
	   
	   /**
	    * Selecting the mode's radio button and writing only that mode's fields is all this method
	    * does. The ramp and emissivity belong to the fixed mode.
	    */
	   private void forceLoad(TempRegulation temp) {
		      if(temp.isNetHeatFluxTR()) {
		         d_netFluxBtn.setSelected(true);
		         d_netFluxFld.setValue(temp.d_netHeatFlux);
		      } else {
		         d_fixedFluxBtn.setSelected(true);
		         d_surfTemp.setValue(temp.d_temperature);
		         d_convHF.setValue(temp.d_heatFlux);
		         
		         //ramp
		  	      d_RampTimeEditor.loadFunction(temp.d_rampup);
		  	    //emissivity
		  	    d_emissivityFld.setValue(temp.d_emissivity);
		      }
	   }//end forceLoad
	   
	   /**
	    * Returns a fixed-heat-flux regulation when that button is selected, and a net-heat-flux
	    * one otherwise. The fields of the unselected mode are ignored.
	    */
	   public TempRegulation saveData() {
	      if(d_fixedFluxBtn.isSelected()) {
		 TimeFunction ramp = d_RampTimeEditor.saveFunction();
		 return TempRegulation
		    .newFixedHeatFluxTR(d_surfTemp.getValue(),
		       d_convHF.getValue(), ramp, d_emissivityFld.getValue());
	      }
	      
	      return TempRegulation.newNetHeatFluxTR(
				  d_netFluxFld.getValue());
	   }//end saveData
	}//end TempRegPanel
	
	
	/************************** PART INJECTION PANEL ***************************/

	/**
	 * Particle Injection panel.
	 */
	private class PartInjPanel extends guiPanel {
      /**
       * Particle emission settings. Once loadData or a control event has run, the mass flux
       * controls are usable only when particles are emitted and the chosen particle has mass.
       */
      private guiCheckBox d_emitPartCB;
      private guiIntField d_nppc;
      private final guiUnitDoubleField d_dtInsert;
      private final guiLabel d_massFluxLab;
      private final guiConstUnitDoubleField d_massFlux;
      private final TimeFunctionEditor d_mfFuncEditor;
      private final guiLabel d_massFluxUnitLab;
      private final ParticleComboBox d_particleCombo;

		/**
		 * The check box, the particle combo and the Edit Particles button share one listener.
		 */
		public PartInjPanel() {
			setLayout(new GridBagLayout());

			d_emitPartCB = new guiCheckBox(Intl.__("Emit Particles"));
			
			guiLabel partLab = new guiLabel(Intl.__("Particle Type") + ":");
			d_particleCombo = new ParticleComboBox(
				EltaBex.getApp().getMediator().getPartList(), null, null);
			
         JButton editParticles = new JButton(Intl.__("Edit Particles") + "...");
         
         guiLabel nppcLab = new guiLabel(Intl.__("Number of Particles Per Cell") + ":");
         d_nppc = new guiIntField(1);
         
			guiLabel dtInsertLab = new guiLabel(
				Intl.__("Insertion Interval:"));
			// The insertion interval starts at 0.01 s and is always in seconds, not in the unit
			// system's time unit.
			d_dtInsert = new guiUnitDoubleField(0.01,
				SI.SECOND);
			
			d_mfFuncEditor = newTimeFuncEditor();
			d_massFluxLab = new guiLabel(Intl.__("Mass Flux") + ":");
			d_massFluxLab.setToolTipText("PARTICLE_MASS_FLUX");
			d_massFlux = new guiConstUnitDoubleField(
				d_currentUS.getMLRPUA());
			d_massFluxUnitLab = new guiLabel(d_currentUS.getMLRPUA().toString());
			// The mass flux controls start disabled. updateMassFluxStatus enables them once an
			// emitting particle with mass is chosen.
			d_massFluxLab.setEnabled(false);
			d_massFlux.setEnabled(false);
			
			// Only the Edit Particles button opens the particle editor. Afterwards, if nothing is
			// selected and particles remain, the first one is selected. Every event then
			// recomputes the mass flux state.
			ActionListener partListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if(evt.getSource() instanceof JButton) {
						Actions.editParticles((Particle)d_particleCombo.getSelectedItem());
						if(d_particleCombo.getSelectedItem() == null && 
							d_particleCombo.getItemCount() > 0)
							d_particleCombo.setSelectedIndex(0);
					}
					
					updateMassFluxStatus();
				}
			};
			
			int gy = 0;
			
			GridBagUtil.add(this, d_emitPartCB, 0, gy++, 2, 1, 12, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			GridBagUtil.add(this, partLab, 0, gy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_particleCombo, 2, gy, 1, 1, 0, 0, 6,
				12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, editParticles, 3, gy++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			GridBagUtil.add(this, nppcLab, 0, gy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_nppc, 2, gy++, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, dtInsertLab, 0, gy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_dtInsert, 2, gy++, 1, 1, 0, 0, 6,
         12, GridBagConstraints.NONE,
         0, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, d_massFluxLab, 0, gy, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_massFlux, 2, gy, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_massFluxUnitLab, 3, gy++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			d_mfFuncEditor.addToPanel(this, 0, gy++, 0, 48, 6, 12);
			
			GridBagUtil.addGlue(this);
			
			LinkStatus.link(d_emitPartCB, new Component[] { partLab, d_particleCombo,
				editParticles, nppcLab, d_nppc, dtInsertLab, d_dtInsert, d_massFluxLab, d_massFlux,
				d_massFluxUnitLab});
			LinkStatus.link(d_emitPartCB, d_mfFuncEditor.getComponents());
			
			d_emitPartCB.addActionListener(partListener);
			d_particleCombo.addActionListener(partListener);
			editParticles.addActionListener(partListener);
		}//end PartInjPanel
		
		/**
		 * Example: with emission on and a massless particle chosen, all mass flux controls are
		 * disabled, so saveData stores no mass flux.
		 */
		private void updateMassFluxStatus() {
			Particle p = (Particle)d_particleCombo.getSelectedItem();
			boolean yes = d_emitPartCB.isSelected() && p != null &&
				!p.isMassless();
			
			d_massFluxLab.setEnabled(yes);
			d_massFlux.setEnabled(yes);
			d_massFluxUnitLab.setEnabled(yes);
			Component[] comps = d_mfFuncEditor.getComponents();
			for(Component comp : comps)
				comp.setEnabled(yes);
		}//end updateMassFluxStatus


		/**
		 * Defaults come from a fresh ParticleInjection, whose mass flux may be null. In that case
		 * the field is emptied and a default ramp is loaded.
		 */
		public void loadData(ParticleInjection particle) {
			d_nppc.setValue(new ParticleInjection().d_numPartsPerCell);
			TimeBasedValue<UnitDouble> tmults = new ParticleInjection().getMassFlux();
			d_massFlux.setValue(tmults != null ? tmults.val : null);
			d_mfFuncEditor.loadFunction(tmults != null ? tmults.func :
				TimeFunction.newDefault());
			
			// With no injection or no particle, emission is turned off and the first massless
			// particle in the combo is selected. This path returns without running
			// updateMassFluxStatus.
			if(particle == null || particle.getParticle() == null) {
				d_emitPartCB.setSelected(false);
				
				//set to no mass if available
				for(int i=0;i<d_particleCombo.getItemCount();++i)
					if(d_particleCombo.getItemAt(i).isMassless()) {
						d_particleCombo.setSelectedIndex(i);
						return;
					}
			} else {
				// The injection's values replace the defaults. The mass flux and its ramp are
				// replaced only when the injection has a mass flux.
				d_emitPartCB.setSelected(true);
				d_particleCombo.setSelectedItem(particle.getParticle());
				d_nppc.setValue(particle.d_numPartsPerCell);
				d_dtInsert.setValue(particle.d_dtInsert);
				tmults = particle.getMassFlux();
				if(tmults != null) {
					d_massFlux.setValue(tmults.val); 
					d_mfFuncEditor.loadFunction(tmults.func);
				}
				
				updateMassFluxStatus();
			}
		}//end loadData
		
		/**
		 * Returns null when particles are not emitted.
		 */
		public ParticleInjection saveData() {
			if(d_emitPartCB.isSelected()) {
				TimeBasedValue<UnitDouble> pipRamp = null;
				
				// The mass flux is saved only while its field is enabled, meaning as last set by
				// updateMassFluxStatus. Otherwise pipRamp stays null.
				if (d_massFlux.isEnabled()) {
					UnitDouble flux = d_massFlux.getValue();
					pipRamp = new TimeBasedValue<UnitDouble>(
						flux, d_mfFuncEditor.saveFunction());
				}
				
				return new ParticleInjection(
						(Particle)d_particleCombo.getSelectedItem(),
						d_nppc.getValue(), pipRamp,
						d_dtInsert.getValue());
			}
			
			return null;
		}//end saveData
	}//end PartInjPanel

	/**************************** SPEC INJ PANEL *******************************/
	/**
	 * Species Injection panel.
	 */
	private class SpecInjPanel extends guiPanel {
		/**
		 * A table with one row per species in d_exSpecList. Column 0 is the species, 1 the amount
		 * (mass fraction or mass flux), 2 the ramp-up type and 3 the ramp value. Column 3 holds a
		 * Double for Default, a time UnitDouble for TanH and t², and the row's JButton for Custom.
		 */
		private final guiTableEditor d_editor;
		private final guiTable d_table;
		private final guiRadioButton d_massFracRB, d_massFluxRB;
		private final guiConstUnitDoubleField d_bgMassFlux;
		private final TimeFunctionEditor d_bgMFRampEditor;
		private final ComponentGroup d_bgMFGroup;
		
		private final String DEFAULT = TimeFunctionEditor.STR_DEFAULT;
		private final String TANH = TimeFunctionEditor.STR_TANH;
		private final String TSQUARED = TimeFunctionEditor.STR_TSQUARED;
		private final String CUSTOM = TimeFunctionEditor.STR_CUSTOM;
		
		private final String MASSFRAC = Intl.__("Mass Fraction");
		private final String MASSFLUX = Intl.__("Mass Flux");
		
		/**
		 * Indexed by table row. loadData replaces both arrays with ones sized to the species
		 * count, so these one-element arrays serve only until the first load.
		 */
		private JButton[] d_tableButton = new JButton[1];		//uses button to open custom rampup tables
		private TimeFunctionEditor.RampAction[] d_rampAction =
			new TimeFunctionEditor.RampAction[1];
		
		/**
		 * An identity map from species object to table row. An injection must reference the same
		 * ExSpec instance that d_exSpecList holds for its row to be found.
		 */
		private Map<ExSpec, Integer> d_esMap = null;
		private ExSpec[] d_availExSpec = null;

		public SpecInjPanel() {
			setLayout(new GridBagLayout());
			
			d_massFracRB = new guiRadioButton(String.format(Intl.__("Inject by Mass Fraction (%1$s)"),
				d_currentUS.getMassFractionUnit().toString()));
			d_massFluxRB = new guiRadioButton(String.format(Intl.__("Inject by Mass Flux (%1$s)"),
				d_currentUS.getMLRPUA().toString()));
			// Mass fraction is the default mode. The two buttons are grouped, so exactly one is
			// selected.
			d_massFracRB.setSelected(true);
			ButtonGroup bg = new ButtonGroup();
			bg.add(d_massFluxRB);
			bg.add(d_massFracRB);
			
			// The background mass flux starts at 0 and is limited to values above 0.
			d_bgMassFlux = new guiConstUnitDoubleField(d_currentUS.getUnit(45),
				0, DoubleVR.above(0, true));
			d_bgMFRampEditor = newTimeFuncEditor(Intl.__("Background Species Ramp"));
			
			//update the table header when the injection method changes
			ItemListener injListn = new ItemListener() {
				// Both buttons fire on each change, and both calls read the current selection, so
				// column 1's header always matches the selected mode.
				public void itemStateChanged(ItemEvent ev) {
					if(d_massFracRB.isSelected())
						d_table.getColumnModel().getColumn(1).setHeaderValue(
							MASSFRAC + " (" + d_currentUS.getMassFractionUnit().toString() + ")");
					else
						d_table.getColumnModel().getColumn(1).setHeaderValue(
							MASSFLUX + " (" + d_currentUS.getMLRPUA().toString() + ")");
					
					// addNotify is called after the header text changes so the table picks up the
					// new title.
					d_table.addNotify();
				}//end itemStateChanged
			};
			
			d_massFluxRB.addItemListener(injListn);
			d_massFracRB.addItemListener(injListn);

			// Column 0 shows species names, column 1 edits doubles, column 2 offers the four ramp
			// types, and column 3 uses the ramp value editor and renderer below.
			d_table = new guiTable(new SpecInjTable(), 0);
			d_table.getColumnModel().getColumn(0)
				.setCellRenderer(new ExSpecRenderer());
			d_table.getColumnModel().getColumn(1)
				.setCellEditor(new guiTable.guiDoubleEditor());
			d_table.getColumnModel().getColumn(1)
				.setCellRenderer(new guiTable.guiDoubleRenderer());
			// The option strings are the TimeFunctionEditor constants, so the == comparisons
			// against DEFAULT, TANH, TSQUARED and CUSTOM match the stored cells.
			d_table.setColumnOptions(2, new String[]{DEFAULT, TANH, TSQUARED, CUSTOM});
			d_table.getColumnModel().getColumn(3).setCellEditor(
					new RampValueEditor());
			d_table.getColumnModel().getColumn(3).setCellRenderer(
					new RampValueRenderer());
			d_table.getColumnModel().getColumn(0).setPreferredWidth(120);
			d_table.getColumnModel().getColumn(1).setPreferredWidth(50);
			d_table.getColumnModel().getColumn(2).setPreferredWidth(50);
			d_table.getColumnModel().getColumn(3).setPreferredWidth(100);
			
			// When column 2 changes, column 3 of each affected row gets a value that fits the new
			// type. Custom gets the row's button. TanH and t² get 1 time unit unless the cell
			// already holds a UnitDouble. Everything else gets 1.0. Example: Default (1.0) to TanH
			// gives 1 s when seconds are the time unit, and TanH to t² keeps that 1 s.
			d_table.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent evt) {
					// Writes to column 3 made below fire events too. This column check keeps them
					// from triggering the update again.
					if(evt.getColumn() != 2) return;

					//update ramp value table
					for(int iy=evt.getFirstRow();iy<=evt.getLastRow();++iy) {			
						// A null or unknown type reaches the last branch and gets 1.0, the same
						// value as Default.
						String rval = (String)d_table.getValueAt(iy, 2);
						
						if(rval == CUSTOM) 
							d_table.setValueAt(d_tableButton[iy], iy, 3);
						else if(rval == TANH && !
								(d_table.getValueAt(iy, 3) instanceof UnitDouble))
							d_table.setValueAt(new UnitDouble(1,
									d_currentUS.getTimeUnit()), iy, 3);
						else if(rval == TANH && 
								(d_table.getValueAt(iy, 3) instanceof UnitDouble)) {}
						else if(rval == TSQUARED && !
								(d_table.getValueAt(iy, 3) instanceof UnitDouble))
							d_table.setValueAt(new UnitDouble(1,
									d_currentUS.getTimeUnit()), iy, 3);
						else if(rval == TSQUARED && 
								(d_table.getValueAt(iy, 3) instanceof UnitDouble)) {}
						else
							d_table.setValueAt(1d, iy, 3);
					}//end for
				}//end tableChanged
			});


			// The editor wraps the table for placement in the layout. It is added as the table
			// area below.
			d_editor = new guiTableEditor(d_table, 0);

			d_table.autoSizeColumns(100);

			//layout
			
			guiLabel bgMFLabel = new guiLabel(Intl.__("Mass Flux of Background Species:"));
			
			GridBagUtil.add(this, d_massFracRB, 0, 0, 2, 1, 12, 12, 6,
         0, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST);
			GridBagUtil.add(this, d_massFluxRB, 0, 1, 2, 1, 0, 12, 0,
         0, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST);
			GridBagUtil.add(this, bgMFLabel, 0, 2, 2, 1, 6, 30, 0,
         0, GridBagConstraints.NONE, 0, 0,
         GridBagConstraints.WEST);
			GridBagUtil.add(this, d_bgMassFlux, 2, 2, 1, 1, 6, 6, 0,
				0, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			d_bgMFRampEditor.addToPanel(this, 0, 3, 6, 30, 0,
				0);
			
			GridBagUtil.add(this, d_editor, 0, 4, 10, 1, 12, 12, 12,
         12, GridBagConstraints.BOTH, 1, 1);
			
			d_bgMFGroup = new ComponentGroup(new Component[]{ bgMFLabel,
					d_bgMassFlux, d_bgMFRampEditor.getLabel(), d_bgMFRampEditor.getCombo(), d_bgMFRampEditor.getEditor() });
			LinkStatus.link(d_massFluxRB, d_bgMFGroup);
		}//end SpecInjPanel
		
		//----------------------------------------------------------------------
		// Method: setInjectionOptions
		//
		// set the options that can be selected for injection type
		// at least one of them must be true
		//----------------------------------------------------------------------
		public void setInjectionOptions(boolean withMassFlux, boolean massFrac)
		{
			// Precondition, checked only with assertions enabled: at least one option is true.
			// With one option, its button is selected and both buttons are hidden, since there is
			// nothing to choose. With both, both stay visible and the current choice is kept.
			assert withMassFlux || massFrac;
			
			d_massFluxRB.setEnabled(withMassFlux);
			d_massFracRB.setEnabled(massFrac);
			
			boolean showBoth = true;
			if (withMassFlux && !massFrac)
			{
				d_massFluxRB.setSelected(true);
				showBoth = false;
			}
			else if ((!withMassFlux) && massFrac)
			{
				d_massFracRB.setSelected(true);
				showBoth = false;
			}//end if
			
			d_massFluxRB.setVisible(showBoth);
			d_massFracRB.setVisible(showBoth);
			// The background mass flux controls appear whenever mass flux is allowed, even while
			// mass fraction is the selected mode.
			d_bgMFGroup.setVisible(withMassFlux);
			if(withMassFlux)
				d_bgMFRampEditor.updateComponents();
		}//end setInjectionOptions
		
		@Override
		public boolean validateData(boolean display, boolean testval) {
			// Checks in two passes. Any empty amount or ramp value cell fails first through
			// flagInvalidCell. Then any negative amount fails. Zero is accepted.
			if(!super.validateData(display, testval)) return false;
			
			// Empty cells are checked before any cell is cast, so the negative-amount pass below
			// never meets a null amount.
			for(int i=0;i<d_table.getRowCount();++i) {
				if(d_table.getValueAt(i, 1) == null || 
				   d_table.getValueAt(i, 3) == null) {
					d_table.flagInvalidCell(i, -1,
						display, testval, 
						Intl.__("Empty cells are not allowed"));
					
					return false;
				}
			}
			
			// With testval set, a negative amount switches to this tab through the outer panel and
			// selects the cell at fault.
			for(int i=0;i<d_table.getRowCount();++i) {
				Double mf = (Double)d_table.getValueAt(i, 1);
				if (mf != null && mf < 0)
				{
					if (testval)
					{
						d_surfPanel.d_tabs.setSelectedComponent(d_surfPanel.d_specInjPanel);
						d_table.setRowSelectionInterval(i, i);
						d_table.setColumnSelectionInterval(1, 1);
					}//end if
					if (display)
						guiDialog.showInvalidEntryMessage(d_surfPanel,
							Intl.__("The value must be positive."));	
					return false;
				}//end if
			}//end for

			return true;
		}//end validateData
		

		/**
		 * Always rebuilds the table from the current species list in name order. Each species gets
		 * a default row (amount 0, Default ramp, value 1.0) with its own Edit Values button and
		 * ramp action. A null list, or one without injections, stops after that.
		 */
		public void loadData(SpecInjList specInj) {
			//prep table
			d_table.selectAll();
			// All rows are removed first, so the table holds exactly one row per listed species
			// after the loop.
			d_table.removeSelectedRows();
			d_massFracRB.setSelected(true);		//mass frac default
			
			// Both arrays are sized to the species count, matching the rows filled below.
			d_tableButton = new JButton[d_exSpecList.size()];
			d_rampAction = new TimeFunctionEditor.RampAction[d_exSpecList.size()];
			
			// Sorting by name sets the row order. d_esMap records the row of each species object.
			Collection<ExSpec> specs = d_exSpecList.sortByName();
			d_availExSpec = specs.toArray(new ExSpec[specs.size()]);
			d_esMap = new IdentityHashMap<ExSpec, Integer>();
			int ix = 0;
			for(ExSpec spec : d_availExSpec) {
				//fill in blanks
				d_table.setValueAt(spec, ix, 0);
				// Column 2 is written last, so the ramp listener sees a filled row. For Default it
				// writes 1.0 into column 3 again.
				d_table.setValueAt(0d, ix, 1);
				d_table.setValueAt(1d, ix, 3);
				d_table.setValueAt(DEFAULT, ix, 2);
				
				// Each button opens its own RampAction, so a custom ramp table is kept per row.
				d_tableButton[ix] = new JButton(Intl.__("Edit Values") + "...");
				d_rampAction[ix] = new TimeFunctionEditor.RampAction(this, true);
				d_tableButton[ix].addActionListener(d_rampAction[ix]);
				

				//set up quick map
				d_esMap.put(spec, ix++);
				
			}
			
			Unit mfu = d_currentUS.getMassFractionUnit(), gmf = d_currentUS.getUnit(45);
			
			// The defaults above stay in place when there is nothing to load.
			if(specInj == null || specInj.getInjections() == null) return;
			
			// injection type 1 is mass fraction, 0 is mass flux
			if(specInj.injType == 1) {
				// Mode 1 selects mass fraction and titles column 1 with the mass fraction unit.
				// Any other mode selects mass flux.
				d_table.getColumnModel().getColumn(1).setHeaderValue(
					MASSFRAC + " (" + mfu + ")");
				d_massFracRB.setSelected(true);
			} else {
				d_massFluxRB.setSelected(true);
				d_table.getColumnModel().getColumn(1).setHeaderValue(
					MASSFLUX + " (" + gmf + ")");
			}
			
			for(SpeciesInjection si : specInj.getInjections()) {
				//size and apply list to table - spec should be in hashmap of table
				int row = d_esMap.get(si.species).intValue();
				// Each injected species must be one of the listed ExSpec objects, because its row
				// is taken from the identity map. Mass flux amounts are UnitDouble and are
				// converted to gmf; mass fractions are plain Doubles.
				double index = si.val instanceof UnitDouble ? 
						((UnitDouble)si.val).getValue(gmf) :
							((Double)si.val).doubleValue();
				d_table.setValueAt(index, row, 1);
				
				//set ramp-up values
				TimeFunction ramp = si.func;
				// A Custom ramp is stored in the row's RampAction and shown as the button. A TanH
				// of exactly 1.0 in the current time unit shows as Default with 1.0. Other TanH
				// and t² values show their time in column 3. Any other function class leaves the
				// row as Default.
				if(ramp instanceof TimeFunction.Custom) {
					d_rampAction[row].setRamp(
						(Ramp)si.func.val);
					d_table.setValueAt(CUSTOM, row, 2);
					d_table.setValueAt(d_tableButton[row], row, 3);
				} else if(ramp instanceof TimeFunction.TanH && 
					((UnitDouble)si.func.val).getValue(
						d_currentUS.getTimeUnit()) == 1.0) {
					d_table.setValueAt(DEFAULT, row, 2);
					d_table.setValueAt(1d, row, 3);
				} else if(ramp instanceof TimeFunction.TanH) {
					d_table.setValueAt(TANH, row, 2);
					d_table.setValueAt((UnitDouble)
						ramp.val, row, 3);
				}  else if(ramp instanceof TimeFunction.TSquared) {
					d_table.setValueAt(TSQUARED, row, 2);
					d_table.setValueAt((UnitDouble)
						ramp.val, row, 3);
				} 
				
			}
			
			// The background flux is loaded only in mass flux mode. Otherwise the field keeps its
			// previous value.
			TimeBasedValue<UnitDouble> bg = (TimeBasedValue)specInj.d_bgInjection;
			if(bg != null && specInj.injType == 0) {
				d_bgMassFlux.setValue(bg.val);
				d_bgMFRampEditor.loadFunction(bg.func);
			}
		}//end loadData

		/**
		 * Creates one SpeciesInjection for each row whose amount is non-zero or whose ramp is not
		 * the default. Example: rows of 0.2 with Default and 0 with Default give one injection.
		 * With nothing injected and no background flux, null is returned.
		 */
		public SpecInjList saveData() {
			ArrayList<SpeciesInjection> inj =
				new ArrayList<SpeciesInjection>(d_table.getRowCount());
			
			// injection type 1 is mass fraction, 0 is mass flux
			int type = 0;
			// Same encoding as loadData: 1 for mass fraction, 0 for mass flux.
			if(d_massFracRB.isSelected()) type = 1;

			Unit gmf = d_currentUS.getUnit(45);
			
			for(int ix=0;ix<d_table.getRowCount();++ix) {
				double val = ((Double)d_table.getValueAt(ix, 1)).doubleValue();
				TimeFunction ramp;
				String name = (String)d_table.getValueAt(ix, 2);
				if(name == CUSTOM) {
					ramp = new TimeFunction.Custom(
							d_rampAction[ix].getRamp());
				} else if(name == TANH) {
					ramp = new TimeFunction.TanH(
						(UnitDouble)d_table.getValueAt(ix, 3));
				} else if(name == TSQUARED) {
					ramp = new TimeFunction.TSquared(
						(UnitDouble)d_table.getValueAt(ix, 3));
				} else {
					ramp = TimeFunction.newDefault();
				}
				
				//only inject species if val != 0 or ramp is set
				if(val != 0 || !ramp.equals(TimeFunction.newDefault())) {
					// Mass fractions are stored as plain doubles. Mass fluxes are wrapped in a
					// UnitDouble of gmf.
					ExSpec exSpec = (ExSpec)d_table.getValueAt(ix, 0);
					//convert into UD if mass flux
					Object vVal = type == 1 ? val :
						new UnitDouble(val, gmf);
					
					inj.add(new SpeciesInjection(exSpec, vVal, ramp));
				}				
			}
			
			TimeBasedValue<UnitDouble> bValue = null;
			// A background flux is kept only in mass flux mode and only when it is greater than
			// zero in the SI unit. Example: 0 gives no background injection.
			if(d_massFluxRB.isSelected()) {
				UnitDouble bv = d_bgMassFlux.getValue();
				
				if(bv.getValue(SIUS.unit(45)) > 0)
					bValue = new TimeBasedValue<UnitDouble>(bv, d_bgMFRampEditor.saveFunction());
			}
			
			// Returning null means the surface carries no species injection at all.
			if(inj.isEmpty() && bValue == null) return null;
			
			return new SpecInjList(type, (TimeBasedValue)bValue, inj);
		}//end saveData

		/**
		 * check if valid ramp tables are set for available species with > 0 mass fractions
	 	*/
		public boolean isRampTableSet() {
			// Only rows with an amount above zero and a Custom ramp are checked, and each needs a
			// ramp set in its RampAction. Rows at zero or below are skipped.
			for(int ix=0;ix<d_table.getRowCount();++ix) {
				if((Double)d_table.getValueAt(ix, 1) > 0) {
					if(((String)d_table.getValueAt(ix, 2)) == CUSTOM) {
						if(d_rampAction[ix].getRamp() == null)
							return false;
					}
				}
			}
			
			return true;
		}//end isRampTableSet
		
		/**
		 * check if the mass fractions sum to 1 or less
		 */
		public boolean isMassFracOK() {
			// Applies only in mass fraction mode; mass flux mode always passes. A sum under 1e-8
			// counts as nothing injected. A sum above 1.00000001 fails. Example: 0.6 + 0.4 passes
			// and 0.7 + 0.4 fails.
			if(d_massFracRB.isSelected()) {
				double sum = 0;
				for(int ix=0;ix<d_table.getRowCount();++ix)
					sum += ((Double)d_table.getValueAt(ix, 1)).doubleValue();
				
				//nothing being injected
				if(sum < 1e-8) return true;
				
				//mass conservation lets sum == 1
				if(sum > 1.00000001)		 return false;
			}

			return true;
		}//end isMassFracOK
		
		/**
		 * Null gives an empty string. Otherwise the value in unit u is appended to the string
		 * unformatted.
		 */
		private String renderUD(JTable table, int row, int col, UnitDouble d_ud, Unit u) {
			// render
			String str = "";
			if (d_ud != null) {
				str += d_ud.getValue(u);
			}
			return str;
		}
		
		/**
		 * Any text that Global.parseDouble rejects gives null, which stopCellEditing reports as a
		 * blank value.
		 */
		private UnitDouble parseUD(String text, Unit u) {
			try {
				double value = Global.parseDouble(text);
				return new UnitDouble(value, u);
			} catch (ParseException pex) {
				return null;
			}
		}

		
		/**
		 * Shows the species name in place of the object's own text. The cell value is cast to
		 * ExSpec.
		 */
		private class ExSpecRenderer extends DefaultTableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
				Component comp = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, col);
				
				setText(((ExSpec)value).getName());
				
				return comp;
			}//end getTableCellRendererComponent
		}//end ExSpecRenderer
		
		/**
		 * Column 1's header follows the selected radio button each time it is requested. The
		 * species column is never editable, and the ramp value column is editable only when a
		 * non-Default type is set.
		 */
		private class SpecInjTable extends guiDefaultTableModel {
			public String getColumnName(int col) {
				switch(col) {
					case 0:		return Intl.__("Species");
					case 1:		return d_massFluxRB.isSelected() ? 
									MASSFLUX + " (" + d_currentUS.getMLRPUA().toString() + ")" : 
										MASSFRAC + " (" + d_currentUS.getMassFractionUnit() + ")";
					case 2:		return Intl.__("Ramp-Up Type");
					case 3:		return Intl.__("Ramp Value");
					default:	return null;
				}//end switch
			}//end getColumnName

			public Class getColumnClass(int col) {
				switch(col) {
					case 0:		return ExSpec.class;
					case 1:		return Double.class;
					case 2:		return String.class;
					case 3:		return Object.class;
					default:	assert false; return null;
				}//end switch
			}//end getColumnClass

			public int getColumnCount() {
				return 4;
			}//end getColumnCount

			/**
			 * Column 3 is locked for a null, Default or empty type. These checks use ==, so they
			 * rely on the type cells holding the constant strings.
			 */
			@Override
			public boolean isCellEditable(int row, int col) {
				if (col ==0)
					return false;
				if (col ==3) {
					String s = (String)d_table.getValueAt(row,2);
					if (s == null ||
						s == DEFAULT ||
						s == "") {
						return false;
					}
				}
				return true;
			}

		}//end SpecInjTable 
		
		/**
		 * Edits column 3. Default shows a disabled 1.0, TanH and t² show their time in a text
		 * field, and Custom returns the row's own button. isButton records which kind of component
		 * was handed out, so stopCellEditing and getCellEditorValue treat the two cases
		 * differently.
		 */
		private class RampValueEditor extends DefaultCellEditor
		implements TableCellEditor {
			private boolean isButton = false;
			private UnitDouble d_ud;
			private int d_row;

			public RampValueEditor() {
				super(new JTextField());	
				JTextField tf = (JTextField)getComponent();
				tf.setHorizontalAlignment(JTextField.RIGHT);
			}


			public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {

				JTextField tf = (JTextField)getComponent();
				d_row = row;
				// The type is read from the outer table's column 2 for the edited row.
				String type = (String)d_table.getValueAt(row, 2);
				
				boolean enabled = table.isEnabled();
				
				// Default gets a fixed text and a disabled field. The editor stays a text field
				// but accepts no input.
				if(type == DEFAULT) {
					tf.setText("1.0");
					enabled = false;
				} else if(type == TANH) {
					d_ud = (UnitDouble)value;
					tf.setText(renderUD(table, row, col, d_ud,
						d_currentUS.getTimeUnit()));
				} else if(type == TSQUARED) {
					d_ud = (UnitDouble)value;
					tf.setText(renderUD(table, row, col, d_ud,
						d_currentUS.getTimeUnit()));
				} else if(type == CUSTOM) {
					// Returning the row's button makes a click on the cell reach that row's
					// RampAction.
					isButton = true;
					return d_tableButton[d_row];
				}//end if
				
				//enable only if value
				tf.setEnabled(enabled);
				
				isButton = false;
				return tf;
			}//end getTableCellEditorComponent

			/**
			 * A mouse event on a Custom row starts editing at once, so a single click reaches the
			 * button. Otherwise DefaultCellEditor's own rule applies, which for a text field
			 * editor requires two clicks.
			 */
			public boolean isCellEditable(EventObject ev) {
				boolean ice = false;
				if (ev instanceof MouseEvent) {
					MouseEvent mev = (MouseEvent) ev;
					Object source = mev.getSource();
					if (source instanceof guiTable) {
						guiTable src = (guiTable) source;
						int row = src.rowAtPoint(mev.getPoint());
						if (row >= 0) {
							String type = (String)d_table.getValueAt(row, 2);
							if(type == CUSTOM) {
								ice = true;
							}
						}
					}
				}

				if (!ice)
				ice = super.isCellEditable(ev);
				return ice;
			}//end isCellEditable

			/**
			 * For text editing, an unparsable or blank entry, or a negative time, keeps the editor
			 * open and shows a message. An accepted entry is stored in d_ud as a time UnitDouble.
			 * Button edits go straight to the superclass.
			 */
			public boolean stopCellEditing() {
				if (!isButton) {
					JTextField tf = (JTextField)getComponent();

					UnitDouble tmpud = parseUD(tf.getText(),
						d_currentUS.getTimeUnit());
					if (tmpud == null) {
						//reject blank entries
						guiDialog.showInvalidEntryMessage(d_surfPanel,
							Intl.__("The ramp value cannot be blank.")); 
						return false;
					}
					else if(tmpud.getValue(d_currentUS.getTimeUnit()) < 0) {
						//reject negative entries
						guiDialog.showInvalidEntryMessage(d_surfPanel,
							Intl.__("The ramp value must be greater than or equal to 0.")); 
						return false;
					}
					else {
					d_ud = tmpud;
					}
				}

				return super.stopCellEditing();
			}//end stopCellEditing

			/**
			 * A button edit returns the row's button, so column 3 keeps holding it.
			 */
			public Object getCellEditorValue() {
				if(isButton)
					return d_tableButton[d_row];

				return d_ud;
			}
		}// end RampValueEditor

		/**
		 * Mirrors the editor. A UnitDouble shows its time, a JButton cell draws the row's own
		 * button, and anything else shows a disabled 1.0.
		 */
		private class RampValueRenderer extends DefaultTableCellRenderer {
			public RampValueRenderer() {
				setHorizontalAlignment(RIGHT);
			}
			@Override
			public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
				Component comp =
					super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, col);
				
				// The enabled state is computed per cell, so only the fallback 1.0 text is drawn
				// disabled while the table is enabled.
				boolean enabled = table.isEnabled();
				if(value instanceof UnitDouble) {
					setText(renderUD(table, row, col, (UnitDouble)value,
						d_currentUS.getTimeUnit()));
				} else if(value instanceof JButton){
					comp = d_tableButton[row];
				} else {
					setText("1.0");
					enabled = false;
				}
				comp.setEnabled(enabled);
				return comp;
			}//end getTableCellRendererComponent
		}//end RampValueRenderer
	}//end SpecInjPanel
	

	/************************** AIR DUCT PANEL *****************************/
	
	/**
	 * Air duct panel.
	 */
	private static class AirDuctPanel extends guiPanel {
		/**
		 * The duct is optional: when its box is unticked, save returns null and the air flow
		 * carries no duct.
		 */
		private final guiCheckBox d_enableCB;
		private final ZonePathPanel d_ductPath;
		private final guiUnitDoubleField d_maxPressure;
		
		public AirDuctPanel() {
			super(new GridBagLayout());
			d_enableCB = new guiCheckBox(Intl.__("Enable Air Duct"));
			d_ductPath = new ZonePathPanel(
				Intl.__("Duct Path:"), false);
			d_maxPressure = new guiUnitDoubleField(
				EltaBex.getApp().getUnitSystem().getUnit(39));
			
			guiLabel overPressLab = new guiLabel(
				Intl.__("Maximum Over-pressure:"));
			
			// The path, the pressure field and the pressure label are tied to the enable box.
			LinkStatus.link(d_enableCB, new Component[] { d_ductPath,
				d_maxPressure, overPressLab });
			
			GridBagUtil.add(this, d_enableCB, 0, 0, 2, 1, 12, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_ductPath, 0, 1, 2, 1, 0, 24, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, overPressLab, 0, 2, 1, 1, 0, 24, 12,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_maxPressure, 1, 2, 1, 1, 0, 6, 12,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			GridBagUtil.addGlue(this);
		}//end AirDuctPanel
		
		/**
		 * Loading null unticks the box, clears both zone combos and puts 1E12 Pa into the
		 * over-pressure field.
		 */
		public void loadData(AirDuct duct) {
			d_enableCB.setSelected(duct != null);
			
			if(duct == null) {
				d_ductPath.loadData(null);
				d_maxPressure.setValue(new UnitDouble(
					1E12, SI.PASCAL));
			} else {
				d_ductPath.loadData(duct.d_ductPath);
				d_maxPressure.setValue(duct.d_maxPressure);
			}//end if
		}//end loadData
		
		/**
		 * Returns null when the duct is disabled. Otherwise it builds an AirDuct from the chosen
		 * zones and the pressure field.
		 */
		public AirDuct save() {
			return d_enableCB.isSelected() ? new AirDuct(
				d_ductPath.saveData(),
				d_maxPressure.getValue()) : null;
		}//end save
	}//end AirDuctPanel
	
	/************************** LEAK PANEL *****************************/
	
	/**
	 * Air leak panel.
	 */
	private static class LeakPanel extends guiPanel {
		/**
		 * save always builds a LeakSurfDesc, even with no zones chosen. validateData adds the
		 * leakage-area check on top of ZonePathPanel's own checks.
		 */
		private final ZonePathPanel d_leakPath;
		
		private final guiCheckBox d_porous = new guiCheckBox(
			Intl.__("Porous (Thin obstructions only)"));
		
		public LeakPanel() {
			super(new GridBagLayout());
			d_leakPath = new ZonePathPanel(
				Intl.__("Leak Path:"), false);
						
			GridBagUtil.add(this, d_leakPath, 0, 0, 1, 1, 12, 12, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_porous, 0, 1, 1, 1, 0, 12, 12,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
	        
	        GridBagUtil.addGlue(this);
		}//end LeakPanel
		
		public void loadData(LeakSurfDesc leak) {
			if (leak == null) {
				d_porous.setSelected(false);
				d_leakPath.loadData(null);
			} else {
				d_porous.setSelected(leak.d_porous);
				d_leakPath.loadData(leak.d_leak);
			}//end if
	     }//end loadData
		
		/**
		 * The leak path uses a plain label, so saveData never returns null here. Its zones may
		 * still be null.
		 */
		public LeakSurfDesc save() {
			return new LeakSurfDesc(d_leakPath.saveData(), d_porous.isSelected());
		}//end save
		
		@Override
		public boolean validateData(boolean display, boolean testval) {
			if(!super.validateData(display, testval))
			      return false;
			
			// The leakage check asks the user only when display is true.
			if(!d_leakPath.validateLeakage(display, testval))
				return false;
			
			
			return true;  
		}//end validateData
	}//end LeakPanel
	
	/************************** ZONE PATH PANEL ***************************/
	
	private static class ZonePathPanel extends guiPanel {
		/**
		 * A pair of zone combo boxes with a label. The label is plain, or, when useLab is true, a
		 * check box that turns the path on and off.
		 */
		private final ZoneComboBox d_zone1, d_zone2;
		private final Component d_label;
		
		public ZonePathPanel(String label, boolean useLab) {
			super(new GridBagLayout());

			ZoneMgr zm = EltaBex.getApp().getMediator().getZoneMgr();
			d_zone1 = new ZoneComboBox(zm);
			d_zone2 = new ZoneComboBox(zm);
			// With a check box, saveData returns null while it is unticked. With a plain label it
			// always returns a path, whose zones may be null.
			d_label = useLab ? new guiCheckBox(label) : new guiLabel(label);
			guiLabel separator = new guiLabel("<->");
			
			if(useLab)
				LinkStatus.link(((guiCheckBox)d_label), new Component[] { 
					d_zone1, d_zone2, separator });
			
			GridBagUtil.add(this, d_label, 0, 0, 1, 1, 0, 0, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_zone1, 1, 0, 1, 1, 0, 6, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, separator, 2, 0, 1, 1, 0, 6, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_zone2, 3, 0, 1, 1, 0, 6, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
		}//end ZonePathPanel
		
		/**
		 * setSelectedIndex(-1) clears both combos. A loaded path must hold at least two zones, and
		 * only the first two are used.
		 */
		public void loadData(ZonePath path) {
			if(d_label instanceof guiCheckBox)
				((guiCheckBox)d_label).setSelected(path != null);
			
			if(path == null) {
				d_zone1.setSelectedIndex(-1);
				d_zone2.setSelectedIndex(-1);
			} else {
				// Both zones are set by object, so each combo must contain that same Zone object
				// for it to be selected.
				Zone[] zones = path.getZones();
				
				d_zone1.setSelectedItem(zones[0]);
				d_zone2.setSelectedItem(zones[1]);
			}//end if
		}//end loadData
		
		/**
		 * Returns null only for a check-box label that is unticked. Otherwise it builds a path
		 * from the two current selections, whether or not they are null.
		 */
		public ZonePath saveData() {
			if((d_label instanceof guiCheckBox) && !((guiCheckBox)d_label).isSelected())
				return null;
			
			return new ZonePath((Zone)d_zone1.getSelectedItem(),
				(Zone)d_zone2.getSelectedItem());
		}//end saveData
		
		/* (non-Javadoc)
		 * @see melvotra.gui.guiPanel#validateData(boolean, boolean)
		 */
		@Override
		public boolean validateData(boolean display, boolean testval) {
			// Zone checks run only while the panel is enabled and the path is active.
			if(!super.validateData(display, testval))
			      return false;
			
			if (isEnabled() && !((d_label instanceof guiCheckBox) && !
				((guiCheckBox)d_label).isSelected())
			) {
				Zone zone1, zone2;
				zone1 = (Zone)d_zone1.getSelectedItem();
				zone2 = (Zone)d_zone2.getSelectedItem();
				// Choosing the same zone twice fails; the comparison is by identity. A missing
				// zone on either side passes.
				if(zone1 != null && zone2 != null && zone1 == zone2) {
					if(display)
						JOptionPane.showMessageDialog(
							EltaBex.getApp().getActiveFrame(),
							Intl.__("The selected zones must be different."),
							Intl.__("Invalid Zones"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}//end if
			}//end if
			
			return true;
		}//end validateData
		
		
		// check if an approriate leakage area has been set up
		public boolean validateLeakage(boolean display, boolean testval) {
			// Builds the path with saveData, so an inactive path counts as valid.
			ZonePath p = saveData();
			if(p == null)
				return true;

			Zone[] zones = p.getZones();
			
			Zone zone1, zone2;
			zone1 = zones[0]; 
			zone2 = zones[1];
			
			// Warns only when display is true, both zones are set, and the leak manager has no
			// leak between them. With display false the check always passes.
			if(zone1 != null && zone2 != null && display) {
				boolean check = (EltaBex.getApp().getMediator().getZoneLeakMgr()
					.getLeak(zone1, zone2) == null);
				if(!check)	return true;
		
		        // Yes keeps the path and No fails validation. Example: zones A and B with no
		        // leakage area between them show this warning.
		        return JOptionPane.showConfirmDialog(
		        	EltaBex.getApp().getActiveFrame(),
					String.format(Intl.__("No leakage area has been specified between zones %1$s and %2$s." +
						"\nWould you still like to save this leakage path?"), zone1.getName(), zone2.getName()),
					Intl.__("Warning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
					==	JOptionPane.YES_OPTION;
		   }//end if

			return true;
		}//end validateLeakage
		
	}//end ZonePathPanel
	
	/************************* ADIABATIC PANEL ***************************/
	
	/**
	 * Panel for editing an Adiabatic surface's tangential boundary condition.
	 */
	private class AdiabaticPanel extends guiPanel {
	   /**
	    * Adiabatic surfaces have only a slip setting, which is edited through a shared SlipData.
	    */
	   private final SlipData d_slipData;
	   
	   public AdiabaticPanel() {
	      d_slipData = new SlipData();
	      
	      GridBagHelper gbh = new GridBagHelper(this, true);
	      d_slipData.add(gbh);
	      gbh.finalizeRows();
	   }//end constructor
	   
	   /**
	    * Load an existing adiabatic description.
	    * 
	    * @param desc
	    */
		public void load(SurfDescStatic.Adiabatic desc) {
			// The default slip is loaded first, so a null description shows the default.
			d_slipData.loadData(ISlip.DEFAULT);
			if(desc == null) return;
			
			d_slipData.loadData(desc.slip);
		}//end load
		
	   public ISlip slip() {
	      return d_slipData.saveData();
	   }
	}//end AdiabaticPanel

	/************************** BURNER PANEL *******************************/
	
	private class HRPanel extends guiPanel {
		/**
		 * Heat release is given either as HRRPUA or as mass loss rate, each with a ramp and an
		 * extinguishing coefficient. The section title comes from the constructor argument.
		 */
		private JRadioButton d_hrrpuaRB, d_mlrpuaRB;
		private guiConstUnitDoubleField d_hrrpua, d_mlrpua, d_extCoeff;
		private final TimeFunctionEditor d_RampTimeEditor;

		public HRPanel(String label) {
			setLayout(new GridBagLayout());

			int y = 0;
			GridBagUtil.add(this, new TitleSeparator(label), 0, y++, 4, 1,
				12, 12, 6,
				0, GridBagConstraints.HORIZONTAL, 0, 0,
				GridBagConstraints.WEST);

			//HRRPUA
			d_hrrpuaRB = new javax.swing.JRadioButton(Intl.__("Heat Release Rate Per Area (HRRPUA)") + ":");
			d_hrrpuaRB.setToolTipText("HRRPUA");
			d_hrrpua = new guiConstUnitDoubleField(
				d_currentUS.getHRRPUAUnit());
			GridBagUtil.add(this, d_hrrpuaRB, 0, y, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_hrrpua, 2, y, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			
			guiLabel hrpl = new guiLabel(d_currentUS.getHRRPUAUnit().toString());
			GridBagUtil.add(this, hrpl, 3, y++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			//MLRPUA
			d_mlrpuaRB = new javax.swing.JRadioButton( Intl.__("Mass Loss Rate") + ":");
			d_mlrpuaRB.setToolTipText("MLRPUA");
			d_mlrpua = new guiConstUnitDoubleField(
				d_currentUS.getMLRPUA());
			GridBagUtil.add(this, d_mlrpuaRB, 0, y, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_mlrpua, 2, y, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			guiLabel mlpl = new guiLabel(d_currentUS.getMLRPUA().toString());
			GridBagUtil.add(this, mlpl, 3, y++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);

			//ramp-up time editor
			d_RampTimeEditor = newTimeFuncEditor();
			d_RampTimeEditor.addToPanel(this, 0, y, 0, 30, 6,
				0);
			y++;

			//extinguishing coeff
			guiLabel exlab = new guiLabel(Intl.__("Extinguishing Coefficient") + ":");
			exlab.setToolTipText("E_COEFFICIENT");
			d_extCoeff = new guiConstUnitDoubleField(
				d_currentUS.getExtinguishingCoefficientUnit());
			guiLabel excl = new guiLabel(
				d_currentUS.getExtinguishingCoefficientUnit().toString());
			GridBagUtil.add(this, exlab, 0, y, 2, 1, 0, 30, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			GridBagUtil.add(this, d_extCoeff, 2, y, 1, 1, 0, 0, 6,
         12, GridBagConstraints.HORIZONTAL,
         0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, excl, 3, y++, 1, 1, 0, 0, 6,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			GridBagUtil.addGlue(this);

			// HRRPUA is the default choice, and the mass loss field starts disabled to match.
			d_hrrpuaRB.setSelected(true);
			d_mlrpua.setEnabled(false);
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(d_hrrpuaRB);
			bg.add(d_mlrpuaRB);

			// A change between the two buttons marks the panel modified and passes the event to
			// getComm().
			ItemListener l = new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					setModified(true);
					getComm().touch(ev);
				}
			};

         d_hrrpuaRB.addItemListener(l);
         d_mlrpuaRB.addItemListener(l);
         
         LinkStatus.link(d_mlrpuaRB, new Component[]{d_mlrpua});
         LinkStatus.link(d_hrrpuaRB, new Component[]{d_hrrpua});
		}//end Constructor
		
		
		/**
		 * Resets to defaults from fresh HeatRelease objects and a default ramp. A null heat
		 * release keeps them.
		 */
		public void loadData(HeatRelease hr) {
			//clear
			d_hrrpuaRB.setSelected(true);
			d_hrrpua.setValue(new HeatRelease.HRRType().val);
			d_mlrpua.setValue(new HeatRelease.MLRType().val);
			d_extCoeff.setValue(new HeatRelease().d_extingCoeff);
			d_RampTimeEditor.loadFunction(TimeFunction.newDefault());
			
			// Any type other than HRRType is treated as mass loss. Both share val and func through
			// d_type.
			if(hr == null)	return;
			
			//check for HRRPUA vs. MLRPUA as type
			if(hr.d_type instanceof HeatRelease.HRRType) {
				d_hrrpuaRB.setSelected(true);
				d_hrrpua.setValue(hr.d_type.val);
			} else {
				d_mlrpuaRB.setSelected(true);
				d_mlrpua.setValue(hr.d_type.val);
			}//end if

		    //ramp
			d_RampTimeEditor.loadFunction(hr.d_type.func);
			
			//ext coeff
			d_extCoeff.setValue(hr.d_extingCoeff);
		}//end loadData
		
		/**
		 * The selected button decides the type class. The ramp and the extinguishing coefficient
		 * are shared by both.
		 */
		public HeatRelease saveData() {
			TimeFunction dramp = d_RampTimeEditor.saveFunction();
			if(d_hrrpuaRB.isSelected()) {
				return new HeatRelease(new HeatRelease.HRRType(d_hrrpua.getValue(),
					dramp), d_extCoeff.getValue());
			} else {
				return new HeatRelease(new HeatRelease.MLRType(d_mlrpua.getValue(),
					dramp), d_extCoeff.getValue());
			}
		}//end save
	}//end HRPanel
	
	private class BurnerPanel extends guiPanel {
		/**
		 * Holds its own HRPanel and TempRegPanel. A burner's temperature is therefore kept
		 * separate from the shared d_tempRegPanel used by Heater/Cooler and Supply.
		 */
		private final HRPanel d_hrPanel;
		private final TempRegPanel d_tempPanel;
		
		public BurnerPanel() {
			super();
			setLayout(new GridBagLayout());
			
			d_hrPanel = new HRPanel(Intl.__("Heat Release"));
			d_tempPanel = new TempRegPanel(Intl.__("Temperature"));
			
			GridBagUtil.add(this, d_hrPanel, 0, 0, 1, 1, 0, 0, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
			
			GridBagUtil.add(this, d_tempPanel, 0, 1, 1, 1, 0, 0, 0,
				0, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
	        
	        GridBagUtil.addGlue(this);
		}//end constructor
		
		public HeatRelease getHeatRelease() {
			return d_hrPanel.saveData();
		}//end getHeatRelease
		
		public TempRegulation getTempRegulation() {
			return d_tempPanel.saveData();
		}//end getTempRegulation
		
		public void loadData(HeatRelease hr, TempRegulation temp) {
			d_hrPanel.loadData(hr);
			d_tempPanel.loadData(temp);
		}//end loadData
	}//end BurnerPanel
	
	private class LayersPanel extends guiPanel {
		/**
		 * A table of up to 20 layers. Each row holds a thickness, a material composition (a
		 * collection of components with mass fractions) and an Edit button. The buttons are built
		 * once, one per possible row, and each edits its own fixed row index.
		 */
		private final guiTable d_table;
		private final guiCheckBox d_layerDivideCB;
		private final guiDoubleField d_layerDivideFld;
		private final JButton[] d_compEditButtons;
		private final int d_rowLimit = 20;
		private final guiLabel d_messageLabel;
			
		public LayersPanel() {
			setLayout(new GridBagLayout());
			d_layerDivideCB = new guiCheckBox(Intl.__("Layer Divide") + ":");
			d_layerDivideFld = new guiDoubleField(DoubleVR.above(0, true));
			
			LinkStatus.link(d_layerDivideCB, new Component[]{d_layerDivideFld});
			
			d_messageLabel = new guiLabel("");
			d_messageLabel.setForeground(Color.red);
			
			//if no materials then disable the table
			if(d_matMgr.size() > 0) {
				// With no materials, the table gets 0 instead of 24 as its second argument and is
				// disabled.
				d_table = new guiTable(new SurfLayersTable(), 24);
			} else {
				d_table = new guiTable(new SurfLayersTable(), 0);
				d_table.setEnabled(false);
			}
			
			//build edit lists
			d_compEditButtons = new JButton[d_rowLimit];
			// Each action keeps its row index. Row iy is always edited through button iy.
			for(int iy=0;iy<d_rowLimit;++iy) {
				d_compEditButtons[iy] = new JButton(Intl.__("Edit") + "...");
				d_compEditButtons[iy].addActionListener(new 
					CompositionEditAction(d_matMgr, d_table, iy));
			}

	        Unit lengthUnit = 
	           EltaBex.getApp().getUnitSystem().getLengthUnit();

			// The row limit matches the number of prebuilt buttons.
			d_table.setRowLimit(d_rowLimit);
			d_table.getColumnModel().getColumn(0).setCellEditor(
				new guiTable.UnitDoubleEditor(lengthUnit));
			d_table.getColumnModel().getColumn(1).setCellEditor(
				new SurfCompCollectionEditor(d_surfMgr, d_matMgr));
			d_table.getColumnModel().getColumn(1).setCellRenderer(
				new SurfCompCollectionRenderer());
			
			d_table.getColumnModel().getColumn(2).setCellEditor(
					new EditCompEditor());
			d_table.getColumnModel().getColumn(2).setCellRenderer(
					new EditCompRenderer());
			d_table.getColumnModel().getColumn(0).setPreferredWidth(40);
			d_table.getColumnModel().getColumn(1).setPreferredWidth(150);
			d_table.getColumnModel().getColumn(2).setPreferredWidth(40);
			
			// autoSizeColumns returns the width, which sets the viewport width. Its height of 10
			// leaves the space the table gets to the surrounding layout.
			int w = d_table.autoSizeColumns(10);
			d_table.setPreferredScrollableViewportSize(new Dimension(w, 10));
			guiTableEditor ste = new guiTableEditor(d_table, 30);

			int iy = 0;
			
			GridBagUtil.add(this, d_layerDivideCB, 0, iy, 1, 1,
				12, 12, 6, 6, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_layerDivideFld, 1, iy++, 1, 1,
				12, 0, 6, 12, GridBagConstraints.NONE,
				0, 0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, new TitleSeparator(LAYERS), 0, iy++, 2, 1, 0, 12, 6,
				12, 
				GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);

			GridBagUtil.add(this, ste, 0, iy++, 2, 1, 0, 30, 6,
				12, 
				GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);

			GridBagUtil.add(this, d_messageLabel, 0, iy++, 1, 1, 0, 12, 12,
				12, GridBagConstraints.NONE, 0, 0,
				GridBagConstraints.WEST);
		}//end constructor
		
		/**
		 * Clears all rows and the layer divide box first. A null composition stops there.
		 */
		public void loadData(SurfComposition comp) {
			//clear
			d_table.selectAll();
			d_table.removeSelectedRows();
			d_table.clearSelection();
			d_layerDivideCB.setSelected(false);
			
			// The message label is updated only after a real composition is loaded, so the empty
			// case keeps the previous message.
			if(comp == null) return;
			
			d_layerDivideCB.setSelected(comp.d_layerDivide != null);
			if(comp.d_layerDivide != null)
				d_layerDivideFld.setValue(comp.d_layerDivide);
			
			List<SurfLayer> layers = comp.d_layers;
			
			ResizableTableModel rtm = (ResizableTableModel)d_table.getModel();
			// A composition may hold at most 20 layers, one for each prebuilt button.
			for(int iy=0;iy<layers.size();++iy)				
				rtm.insertRow(iy, new Object[] {
					layers.get(iy).d_thickness,
					layers.get(iy).getComponents(),
					d_compEditButtons[iy]});
			
			// The manager is queried again here, so the warning reflects the materials present
			// now.
			if(EltaBex.getApp().getMediator().getMaterialMgr().size() == 0)
				d_messageLabel.setText(Intl.__("No materials currently exist in the model."));
			else
				d_messageLabel.setText("");
		}//end loadData
		
		/**
		 * Rows missing a thickness or a composition are skipped.
		 */
		public Pair<List<SurfLayer>, Double> saveData() {
			ArrayList<SurfLayer> layers = new ArrayList<SurfLayer>(d_table.getRowCount());
			
			for(int iy=0;iy<d_table.getRowCount();++iy) {
				if(d_table.getValueAt(iy, 0) != null &&
					d_table.getValueAt(iy, 1) != null) {
					layers.add(new SurfLayer(
						(UnitDouble)d_table.getValueAt(iy, 0), 
							((Collection<SurfComposition.SurfLayer.SurfComponent>)d_table.getValueAt(iy, 1))));
				}//end if
			}//end for
			
			// The divide is kept only when ticked and not greater than the number of layers kept.
			// Example: 2.5 with 3 layers is kept; with 2 layers it becomes null.
			Double layerDivide = (d_layerDivideCB.isSelected() &&
					d_layerDivideFld.getValue() <= layers.size()) ? 
							d_layerDivideFld.getValue() : null;
			
			return new Pair<List<SurfLayer>, Double>(layers, layerDivide);
		}//end saveData
		
		@Override
		public boolean validateData(boolean display, boolean testval) {
		   // Counts the rows that have a thickness, and fails when such a row has no composition.
		   // A row with a composition but no thickness is neither counted nor rejected here.
		   if(!super.validateData(display, testval))
		      return false;

		   int layerCount = 0;
		   for(int iy=0;iy<d_table.getRowCount();++iy) {
			   if(d_table.getValueAt(iy, 0) != null) {
				   ++layerCount;
				   if(d_table.getValueAt(iy, 1) == null ||
					   (d_table.getValueAt(iy, 0) == null &&
							   d_table.getValueAt(iy, 1) != null)) {
					   
					   if(testval)
						   d_tabs.setSelectedComponent(d_layersPanel);
					   if(display)
						   error(display, Intl.__("Blank fields are not allowed"));
					   
					   return false;
				   }//end if
			   }//end if
			}//end for
		   
		   // A ticked divide above the layer count fails. Example: 3 with 2 layers.
		   if (d_layerDivideCB.isSelected() && d_layerDivideFld.getValue() > layerCount) {
			   if (display) {
				   error(true, String.format(Intl.__("Layer Divide must be less than or equal to %d (the number of layers)."), layerCount));
			   } 
			   return false;
		   }
		   
		   return true;
		}//end validateData
		
		/**
		 * Shows a message only when display is true.
		 */
		private void error(boolean display, String message) {
			if(display)
				JOptionPane.showMessageDialog(this,
						message, Intl.__("Layer Error"),
						JOptionPane.ERROR_MESSAGE);
		}//end error
		
		/**
		 * Column 0 holds a UnitDouble thickness in the current length unit, column 1 a collection
		 * of components, and column 2 the row's button.
		 */
		private class SurfLayersTable extends guiDefaultTableModel {
			@Override
			public String getColumnName(int col) {
				switch(col) {
				case 0:	return String.format(Intl.__("Thickness (%s)"), d_currentUS.getLengthUnit().toString());
				case 1: return Intl.__("Material Composition");
				case 2: return Intl.__("Edit");
				}
				return null;
			}//end getColumnName
			
			@Override
			public int getColumnCount() {
				return 3;
			}//end getColumnCount
			@Override
			public Class<?> getColumnClass(int col) {
				switch(col) {
				case 0:	return UnitDouble.class;
				case 1: return Collection.class;
				case 2: return JButton.class;
				default: assert false; return null;
				}
			}//end getColumnClass
			
	       /**
	        * Every editability query first fills the Edit column with buttons, so rows added since
	        * the last call get one.
	        */
	       public boolean isCellEditable(int row, int col) {
	    	   setEditColumn();
	           return super.isCellEditable(row, col);
	       }//end isCellEditable
		}//end SurfLayersTable
		
		/**
		 * Writes button iy into row iy for every row.
		 */
		private void setEditColumn() {
			for(int iy=0;iy<d_table.getRowCount();++iy)
				d_table.setValueAt(d_compEditButtons[iy], iy, 2);
		}//end setEditColumn
		
		
		/**
		 * Returns the row's button both as the editor and as its value, so clicking the cell
		 * presses that button and the cell keeps the same button.
		 */
		private class EditCompEditor extends AbstractCellEditor implements TableCellEditor {
			private int d_row;

		   public Component getTableCellEditorComponent(JTable table,
		         Object value, boolean isSelected, int row, int column) {
               d_row = row;
		       return d_compEditButtons[row];
		    }
		    
		    public Object getCellEditorValue() {
		        return d_compEditButtons[d_row];
		    }
		}//end EditCompEditor

		/**
		 * A non-null cell draws the row's own button. A null cell falls back to default rendering.
		 */
		private class EditCompRenderer extends DefaultTableCellRenderer {
	          public Component getTableCellRendererComponent(JTable table, 
	                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	        
	             if(value != null)
	                return d_compEditButtons[row];
	             else
	               return super.getTableCellRendererComponent(table, value, isSelected,
	                   hasFocus, row, column);
	          }
	    }//end EditCompRenderer
		
	    /**
	     * Draws the components as text through renderSCCollection, for example "0.6 Steel; 0.4
	     * Concrete".
	     */
	    private class SurfCompCollectionRenderer extends DefaultTableCellRenderer {
	          public SurfCompCollectionRenderer() {
                setHorizontalAlignment(RIGHT);
             }
	
	          public Component getTableCellRendererComponent(JTable table, 
	                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	        
	             Component comp = super.getTableCellRendererComponent(table, value, isSelected,
	                   hasFocus, row, column);
	             Collection<SurfLayer.SurfComponent> comps = 
	                (Collection<SurfLayer.SurfComponent>)value;
	             setText(renderSCCollection(table, row, column, comps));
	             
	             return comp;
	          }
	    }//end SurfCompCollectionRenderer
	    
	    /**
	     * Lets a composition be typed as text in the same form the renderer shows. The text is
	     * checked when editing stops.
	     */
	    private class SurfCompCollectionEditor extends DefaultCellEditor
	    implements TableCellEditor {
	       private Collection<SurfLayer.SurfComponent> d_list;
	       private SurfaceManager d_surfMgr;
	       private MaterialManager d_matMgr;

	       
	        public SurfCompCollectionEditor(SurfaceManager surfMgr, 
	                MaterialManager matMgr) {
	            super(new JTextField());
	            JTextField tf = (JTextField)getComponent();
	            tf.setHorizontalAlignment(JTextField.RIGHT);
	            d_surfMgr = surfMgr;
	            d_matMgr = matMgr;
	        }

	        /**
	         * The starting list is kept in d_list so it can be restored when a new list is
	         * rejected.
	         */
	        public Component getTableCellEditorComponent(JTable table, 
	                Object value, boolean isSelected, int row, int column) {
             JTextField tf = (JTextField)getComponent();

	             d_list = (Collection<SurfLayer.SurfComponent>)value;
	             tf.setText(renderSCCollection(table, row, column, (Collection)value));
	             
	             return tf;
	        }
	         
	       /**
	        * Shows the message over the window that holds this panel. Nothing is shown when there
	        * is no such window.
	        */
	       protected void showError(String message) {
	          Window parent = (Window)SwingUtilities.getAncestorOfClass(Window.class,
	                SurfacePanel.this);
	          
	          if(parent != null)	          
	             guiDialog.showInvalidEntryMessage(parent, message);
	       }     
	         
	       /**
	        * A parse failure shows the message and keeps focus, leaving the editor open.
	        */
	       public boolean stopCellEditing(){
	          JTextField tf = (JTextField)getComponent();
	          Collection<SurfLayer.SurfComponent> newList = null;
	          try {
                newList = parseSCCollection(tf.getText(), d_matMgr);
             } catch (ParseException e) {
                showError(e.getLocalizedMessage());
                tf.grabFocus();
                return false;
             }
             
	          // Saved so the previous list can be restored when the new list has too many
	          // materials.
	          Collection<SurfLayer.SurfComponent> oldList = d_list;
	          
	          // An empty entry stores null, which the layers table treats as a missing
	          // composition.
	          if(newList.size() < 1) {
	             d_list = null;
	          } else {
	             //check mass fractions add up to 1
                double sum = 0;	             
	             for(SurfLayer.SurfComponent sc : newList) 
                   sum += sc.d_massFraction;
	             
	             // Fractions must sum to 1 within 1e-6. Example: 0.6 + 0.4 passes and 0.6 + 0.3
	             // fails.
	             if(!theUtil.eq(sum, 1, 1e-6)) {
	                showError(Intl.__("Mass fraction values must add up to 1."));
	                return false;
	             }
	             
	             //add up all of same materials.
	             d_list = new ArrayList<SurfLayer.SurfComponent>(newList.size());
	             
	             // Lists each distinct material in order of first appearance, using List.contains
	             // and so equals.
	             List<Material> matsdist = new ArrayList<Material>(newList.size());
	             for(SurfLayer.SurfComponent sc : newList)
	            	 if(!matsdist.contains(sc.d_material))
	            		 	matsdist.add(sc.d_material);
	             
	             //add up duplicate materials' mass fractions
	      		 // check if they added the same type of material twice
       			 if (matsdist.size() != newList.size()) {
       				 // Repeated materials are merged by summing their fractions in
       				 // first-appearance order. Example: "0.3 A; 0.5 B; 0.2 A" becomes 0.5 A and
       				 // 0.5 B.
       				 for(Material m : matsdist) {
       					 double mf = 0;
	
       					 for(SurfLayer.SurfComponent sc2 : newList)
	        				 if(m.equals(sc2.d_material))
	        					 mf += sc2.d_massFraction;
	        				 
       					 d_list.add(new SurfLayer.SurfComponent(mf, m));
       				 }
       			 } else {
       				 //no duplicate mats
       				 d_list = newList;
       			 }//end if
       			 
       			 //check for > 20 composition
       			 if(d_list.size() > 20) {
       				// More than 20 distinct materials restores the old list and shows the message
       				// in the layers panel's label.
       				d_messageLabel.setText(Intl.__("No more than 20 materials are allowed."));
       				d_list = oldList;
       				return false;
       			 }
			 }//end if
	          
	          return super.stopCellEditing();
	       }//end stopCellEditing
	        
	        public Object getCellEditorValue() {
	            return d_list;
	        }
	    }//end SurfCompCollectionEditor
	    
	    /**
	     * A name containing a space, semicolon or comma is wrapped in double quotes so it reads
	     * back as one token. Example: Fire brick becomes "Fire brick".
	     */
	    private String sanitizeNameIfNeeded(String name)
	    {
	        final String illegalChars = " ;,";
	        boolean needsDelim = false;

	        for (char ch : illegalChars.toCharArray())
	            if (name.indexOf(ch) != -1) {
	                needsDelim = true;
	                break;
	            }//end if

	        return needsDelim ? 
	                '\"' + name + '\"' : name;
	    }//end sanitizeNameIfNeeded
	    
	    /**
	     * Joins the components as a formatted fraction, a space and the name, separated by "; ".
	     * Null or empty gives an empty string.
	     */
	    private String renderSCCollection(JTable table, 
	            int row, int column, 
	            Collection<SurfLayer.SurfComponent> comps) {
	        // render
	        StringBuffer str = new StringBuffer();
	        if (comps != null && comps.size () > 0) {
	            boolean added = false;
	            
	            for(SurfLayer.SurfComponent comp : comps) {
	                if(added) {
	                    str.append("; ");
	                }
	                str.append(Global.format (comp.d_massFraction) + " ");
	                str.append(sanitizeNameIfNeeded(comp.d_material.getName()));
	                
	                added = true;
	            }
	        }
	        return str.toString();
	    }
	    
	    /**
	     * A single token that names a material means a fraction of 1. Otherwise the tokens are
	     * read in pairs of fraction and material name. The fraction must be above 0 and at most 1,
	     * and the material must exist. Example: "0.5" alone names no material, so it fails with
	     * the trailing-value message.
	     */
	    private Collection<SurfLayer.SurfComponent> parseSCCollection(String text,
	                MaterialManager matMgr)
	            throws ParseException
	        {
	        Collection<SurfLayer.SurfComponent> comps =
	            new ArrayList<SurfLayer.SurfComponent>();

	        // get name pairs
	        List<String> strs = CSVLineParser.parse(text, " ;",
	            "\"");
	        
	        // The single-token shortcut is tried first. A single token that is not a material
	        // falls through to the pair loop, which then reads nothing.
	        if(strs.size() == 1) {
	            Material mat = matMgr.get(strs.get(0));
	            if(mat != null) {
	                comps.add(new SurfLayer.SurfComponent(1, mat));
	                return comps;
	            }
	        }

	        // parse each pair
	        for (int i = 0; i < strs.size() - 1; i += 2) {
	            // Tokens are split on spaces and semicolons, so "0.6 Steel; 0.4 Concrete" yields
	            // four tokens, read as two pairs.
	            String massFracStr = strs.get(i);
	            String matStr = strs.get(i+1);
                // parse mass fraction, exception if fails
                double massFrac = Global.parseDouble(massFracStr);
                // A fraction of 0 or below, or above 1, fails before the material is looked up.
                if(massFrac <= 0 || massFrac > 1) {
                   throw new ParseException(Intl.__("Mass fraction must range from 0 to 1."), 0);
                }
	            // get material object by name, exception if fails
	            Material mat = matMgr.get (matStr);
	            if (mat == null) {
	                throw new ParseException (
	                    String.format (
	                            Intl.__("%1$s is not a valid material."),
	                            matStr),
	                        0);
	            }//end if
	            // add component
	            comps.add(new SurfLayer.SurfComponent(massFrac, mat));
	        }//end for

	        // check number of whole pairs
	        if (strs.size() % 2 == 1) {
	            // error - trailing value
	            String str = strs.get(strs.size() -1);
	            
	            // Thrown after all whole pairs are checked, so an earlier bad pair reports its own
	            // error first.
	            throw new ParseException (
	                String.format(
	                    Intl.__("A material is needed after the value %1$s."), 
	                    str),
	                0);
	        }//end if

	        return comps;
	    }//end parseSCCollection
	    
	    /**
	     * Formats the value in the current length unit. Null gives an empty string.
	     */
	    private String renderUD (JTable table,
	            int row,
	            int column,
	            UnitDouble ud)
	        {
	            // render
	            if(ud != null)
                  return Global.format(ud.getValue(d_currentUS.getLengthUnit()));
	            else
	               return "";
	        }//end renderUD
	        
	        /**
	         * Reads text as a length in the current unit. Text that cannot be parsed gives null.
	         */
	        private UnitDouble parseUD (String text)
	        {
	          Unit mf = d_currentUS.getLengthUnit();
	            try {
	                double value = Global.parseDouble (text);
	                return new UnitDouble (value, mf);
	            }
	            catch (ParseException pex) {
	                return null;
	            }
	        }//end parseUD
	    
		/**
		 * Opens the composition dialog with the row's current components. On acceptance (doModal
		 * returns 1) the result replaces the cell.
		 */
		private class CompositionEditAction implements ActionListener {
			private int d_row;
			private MaterialManager d_matMgr;
			private guiTable d_table;
			
			public CompositionEditAction(MaterialManager mm, guiTable table, int row) {
				d_matMgr = mm;
				d_table = table;
				d_row = row;
			}//end Constructor
			
			public void actionPerformed(ActionEvent ev) {
				SurfacePanelEditCompDlg sepcd = new 
					SurfacePanelEditCompDlg((Collection<SurfLayer.SurfComponent>)d_table.getValueAt(d_row, 1)
							, d_matMgr);

				if(sepcd.doModal() == 1) {
					Collection scc = sepcd.getSurfComponent();
					
					// An empty result clears the cell to null, the same as an empty text entry.
					if(scc.size() > 0) {
						d_table.setValueAt(scc, d_row, 1);
					} else {
						d_table.setValueAt(null, d_row, 1);
					}//end if
				}//end if
			}//end actionPerformed
		}//end CompositionEditAction
		

	}//end LayersPanel
	
	/**
	 * Holds the layered-surface settings other than layers and reaction: geometry, slip, porosity,
	 * leak path, surface density, initial internal temperature, backing and temperature ramp.
	 * saveSurface reads them through the getters.
	 */
	private class LayersPropPanel extends guiPanel {
		private final guiComboBox<LayeredSurfDesc.Geometry> d_geomCB;
		private final SlipData d_slipData;
		private final guiCheckBox d_surfDensCB, d_porousCB;
		private final guiUnitDoubleField d_surfDensFld, d_initInternTemp;
		private final ZonePathPanel d_leakPath;
		private final TimeFunctionEditor d_tempRampEditor;
		private final BackingComboBox d_backingCombo;
      
		/**
		 * The leak path uses a check-box label, so leakPath returns null while leakage is
		 * unticked.
		 */
		public LayersPropPanel() {
			d_geomCB = new guiComboBox<LayeredSurfDesc.Geometry>(
				new Object[] {LayeredSurfDesc.Geometry.FLAT, LayeredSurfDesc.Geometry.CYLINDRICAL,
				LayeredSurfDesc.Geometry.SPHERICAL});
			d_surfDensCB = new guiCheckBox(Intl.__("Surface Density") + ":");
			d_surfDensFld = new guiUnitDoubleField(
				d_currentUS.getSurfaceDensityUnit(),
				DoubleVR.above(0, true));
			LinkStatus.link(d_surfDensCB, new Component[]{d_surfDensFld});
			
			d_slipData = new SlipData();
			d_porousCB = new guiCheckBox(
				Intl.__("Porous (Thin obstructions only)"));
			d_leakPath = new ZonePathPanel(Intl.__("Enable Leakage"), true);
			d_initInternTemp = new guiUnitDoubleField(d_currentUS.getTempUnit());
			d_initInternTemp.aliasValue(null, new String[]{"TMPA", ""});
			d_tempRampEditor = newTimeFuncEditor(Intl.__("Temperature Ramp"));
			
			// The backing combo brings its own gap temperature label and field, which are placed
			// on the backing row below.
			d_backingCombo = new BackingComboBox(d_currentUS);
			
			// The slip controls are added as one row through SlipData.add.
			GridBagHelper gbh = new GridBagHelper(this, true);
			gbh.addRow(new Object[] {Intl.__("Geometry") + ":", d_geomCB, 1D});
			d_slipData.add(gbh);
			
			gbh.addRow(new Object[] { d_porousCB });
			gbh.addRow(new Object[] { d_leakPath, GridBagHelper.REMAINING });
			gbh.addRow(new Object[] { d_surfDensCB, d_surfDensFld, 1D });
			gbh.addFilledRow(new TitleSeparator(Intl.__("Temperature")));
			gbh.addIdentRow(new Object[] { Intl.__("Initial Internal Temperature") + ":", 
				d_initInternTemp, 1D });
			gbh.addIdentRow(new Object[] { Intl.__("Backing") + ":", d_backingCombo, 1D,
					d_backingCombo.d_airTempLab, d_backingCombo.d_airTempFld });
			gbh.addIdentRow(new Object[] { d_tempRampEditor.getLabel(), d_tempRampEditor.getCombo(),
					1d, d_tempRampEditor.getEditor(), 1d });
			gbh.finalizeRows();
		}//end
		
		/**
		 * Defaults come from a fresh LayeredSurfDesc. A null description keeps them. The
		 * temperature ramp is written only for a real description.
		 */
		public void loadData(LayeredSurfDesc desc) {
			//clear
			LayeredSurfDesc defaults = new LayeredSurfDesc();
			SurfComposition comp = defaults.d_surfComp;
			d_porousCB.setSelected(comp.d_porous);
			d_initInternTemp.setValue(comp.d_initInnerTemp);
			d_backingCombo.setBacking(comp.d_backing);
			d_leakPath.loadData(defaults.d_leakPath);
			// The density box follows whether the default has a density.
			d_surfDensCB.setSelected(defaults.d_surfDensity != null);
			// The density field is set to 0 regardless of the box.
			d_surfDensFld.setValue(new UnitDouble(0, d_currentUS.getSurfaceDensityUnit()));
			d_geomCB.setSelectedItem(defaults.d_geom);
			d_slipData.loadData(defaults.d_slip);
			
			// Every field below is overwritten from the description.
			if(desc == null) return;
			
			d_geomCB.setSelectedItem(desc.d_geom);
			d_slipData.loadData(desc.d_slip);
			d_porousCB.setSelected(desc.d_surfComp.d_porous);
			d_initInternTemp.setValue(desc.d_surfComp.d_initInnerTemp);
			d_backingCombo.setBacking(desc.d_surfComp.d_backing);
			d_leakPath.loadData(desc.d_leakPath);
			d_surfDensCB.setSelected(desc.d_surfDensity != null);
			if(desc.d_surfDensity != null)
				d_surfDensFld.setValue(desc.d_surfDensity);
			d_tempRampEditor.loadFunction(desc.d_surfComp.d_tempRamp);
		}//end loadData
		
		
		public LayeredSurfDesc.Geometry geometry() {
			return (LayeredSurfDesc.Geometry)d_geomCB.getSelectedItem();
		}//end geometry
		
		public ISlip slip() {
			return d_slipData.saveData();
		}//end slip
		
		public ZonePath leakPath() {
			return d_leakPath.saveData();
		}//end leakPath
		
		/**
		 * Null while the box is unticked.
		 */
		public UnitDouble surfDensity() {
			return d_surfDensCB.isSelected() ? 
				d_surfDensFld.getValue() : null;
		}//end surfDensity
		
		public UnitDouble internalTemp() {
			return d_initInternTemp.getValue();
		}//end internalTemp
		
		public TimeFunction tempRamp() {
			return d_tempRampEditor.saveFunction();
		}//end tempRamp
		
		public Backing backing() {
			return d_backingCombo.getBacking();
		}//end backing
		
		public boolean porous() {
			return d_porousCB.isSelected();
		}//end porous
		
		/**
		 * Adds the leakage-area check when leakage is enabled. That check asks the user only when
		 * display is true.
		 */
		public boolean validateData(boolean display, boolean testval) {
			if(!super.validateData(display, testval))
				return false;
		
			if(!d_leakPath.validateLeakage(display, testval))
				return false;
			
			return true;
		}//end validateData
	}//end LayersPropPanel
	
	/************************* SLIP DATA ***************************/
	
	private static class SlipData {
		/**
		 * Not a panel: it adds a label, the slip combo and the roughness label and field to one
		 * GridBagHelper row. Roughness is shown only for Default Slip, which is saved as a
		 * RoughSlip.
		 */
		private final String FREE_SLIP = Intl.__("Free Slip"),
			NO_SLIP = Intl.__("No Slip"),
			ROUGH_SLIP = Intl.__("Default Slip");
		
		private final guiComboBox<String> d_slipCB;
		private final guiLabel d_roughnessLbl;
		private final guiUnitDoubleField d_roughnessFld;
		
		public SlipData() {
			UnitSystem us = EltaBex.getApp().getUnitSystem();
			
			d_slipCB = new guiComboBox<String>
				(new Object[] { ROUGH_SLIP, FREE_SLIP, NO_SLIP });
			d_roughnessLbl = new guiLabel(Intl.__("Roughness:"));
			d_roughnessFld = new guiUnitDoubleField(us.getLengthUnit());
			
			d_slipCB.addItemListener(new ItemListener() {
				/* (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				public void itemStateChanged(ItemEvent evt) {
					// Only SELECTED events trigger the update, so each change refreshes visibility
					// once, for the new item.
					if(evt.getStateChange() == ItemEvent.SELECTED)
						updateRoughVis();
				}
			});
			
			// Runs once at construction so the roughness visibility matches the initial item.
			updateRoughVis();
		}//end constructor
		
	   /**
	    * Update the visibility of components related to rough slipping.
	    */
	   private void updateRoughVis() {
		   // == matches because the combo items are these String fields.
		   boolean visible = d_slipCB.getSelectedItem() == ROUGH_SLIP;
	
		   d_roughnessLbl.setVisible(visible);
	       d_roughnessFld.setVisible(visible);
	   }//end updateRoughVis
	   
	   /**
	    * The trailing 1D is passed through to GridBagHelper with the other items of the row.
	    */
	   public void add(GridBagHelper gbh) {
		      gbh.addRow(new Object[] {Intl.__("Tangential Boundary Condition:"), d_slipCB, 
		         d_roughnessLbl, d_roughnessFld, 1D});
	   }//end add
		
		/**
		 * Roughness resets to 0 m first. A slip of any other class, including null, leaves the
		 * combo selection as it was.
		 */
		public void loadData(ISlip slip) {
			d_roughnessFld.setValue(new UnitDouble(0, SI.METER));
			
			if(slip instanceof ISlip.FreeSlip) {
				d_slipCB.setSelectedItem(FREE_SLIP);
			} else if(slip instanceof ISlip.NoSlip) {
				d_slipCB.setSelectedItem(NO_SLIP);
			} else if(slip instanceof ISlip.RoughSlip) {
				d_slipCB.setSelectedItem(ROUGH_SLIP);
				
				ISlip.RoughSlip rslip = (ISlip.RoughSlip)slip;
				d_roughnessFld.setValue(rslip.roughness);
			}//end if
		}//end loadData
		
		/**
		 * Free and no slip return shared constants. Default Slip builds a RoughSlip carrying the
		 * roughness field's value.
		 */
		public ISlip saveData() {
			String item = (String)d_slipCB.getSelectedItem();
			
			if(item == FREE_SLIP) {
				return ISlip.FREE_SLIP;
			} else if(item == NO_SLIP) {
				return ISlip.NO_SLIP;
			} else if(item == ROUGH_SLIP) {
				return new ISlip.RoughSlip(
					d_roughnessFld.getValue());
			}//end if
			
			//shouldnt happen
			assert false;
			return null;
		}//end saveData
	}//end SlipData
}//end SurfacePanel
