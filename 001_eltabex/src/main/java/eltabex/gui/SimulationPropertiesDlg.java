/*
 * Edits the mediator's simulation parameters in a tabbed dialog whose inner panels each pair a
 * load step, which fills widgets from the mediator's SimParams, with a save step, which writes
 * widget values into one SimParams section. Most optional settings use a checkbox plus field:
 * loading ticks the box only when the stored value differs from a freshly built SimParams, and
 * saving an unticked box writes that fresh default back. The constructor loads every panel under a
 * preview lock. If the record preview preference is on, later edits are validated and saved into a
 * detached clone for live rendering.
 */
package eltabex.gui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.measure.Measurement;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.gui.geom.RastOptionsPnl;
import eltabex.io.fds.FDS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.guiValueField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IObjectFilter;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

/**
 * Dialog shell that owns the eight tab panels and the title field. It forwards load, save and
 * validation to them, so a new tab needs its own loadData in the constructor and a saveData call
 * in saveData(SimParams).
 */
@SuppressWarnings("serial")
public class SimulationPropertiesDlg extends guiDialog {   
   /**
    * Mediator taken from the running application. It is the source of the SimParams being edited,
    * the surface manager used to build default SimParams, and the target of rasterization options
    * on commit.
    */
   private final PyroMod             d_mediator;
   private final guiPanel            d_dlgPanel;
   private final TimePanel           d_timePanel;
   private final EnvironmentPanel    d_envPanel;
   private final ParticlePanel       d_particlePanel;
   private final SimulatorPanel      d_simPanel;
   private final RadPanel            d_radPanel;
   private final OutputPanel         d_outputPanel;
   private final MiscPanel           d_miscPanel;
   private final guiTextField        d_tfSimTitle;
   private final AngledGeomPanel     d_angledGeomPnl;
   /**
    * Live record preview component. It is null when the record preview preference is off, and
    * every preview step checks for that.
    */
   private final FDSRecordPreviewPanel   d_preview;
   
   // Suppresses preview updates while the panels are being loaded.
   private       boolean             d_previewLock;
   
   // Temporary simulation params to be used for live preview.
   private       SimParams           d_tempParams;
   
   /**
    * Builds the panels, lays out title, tabs and optional preview, then loads the current
    * parameters. Only once loading is finished does it wire the preview observer, so filling
    * widgets from the model cannot trigger preview saves. The constructor does the load itself, so
    * callers need not call loadData.
    */
   public SimulationPropertiesDlg(JFrame frame) {
      super(frame, Intl.__("Simulation Parameters"), 9);      
      
      // The application is cast to EltaBex, so this dialog assumes that application type is
      // running.
      d_mediator = ((EltaBex) Application.getApp()).getMediator();
      d_dlgPanel = getDialogPane();
      d_dlgPanel.setLayout(new GridBagLayout());
      
      d_timePanel       = new TimePanel(d_mediator);
      d_envPanel        = new EnvironmentPanel(d_mediator);
      d_particlePanel   = new ParticlePanel(d_mediator);
      d_simPanel        = new SimulatorPanel(d_mediator);
      d_radPanel        = new RadPanel(d_mediator);
      d_outputPanel     = new OutputPanel(d_mediator);
      d_miscPanel       = new MiscPanel(d_mediator);
      d_tfSimTitle      = new guiTextField();
      d_angledGeomPnl   = new AngledGeomPanel();
      
      // The preview is optional. It is created with a fresh FDS renderer bound to the mediator and
      // the application's render properties only when the preference is set.
      if (PyroPrefs.getBoolean(PyroPrefs.PREF_RECORD_PREVIEW)) {
         d_preview = new FDSRecordPreviewPanel(FDS.newRenderer(EltaBex.getApp().getMediator()), EltaBex.getApp().getFDSRenderProps());
      } else {
         d_preview = null;
      }

      // Tab order here is the order the user sees. The inner panels expose their content through
      // getPanel(), while AngledGeomPanel is itself the component added.
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.addTab(Intl.__("Time"), d_timePanel.getPanel());
      tabbedPane.addTab(Intl.__("Output"), d_outputPanel.getPanel());
      tabbedPane.addTab(Intl.__("Environment"), d_envPanel.getPanel());
      tabbedPane.addTab(Intl.__("Particles"), d_particlePanel.getPanel());
      tabbedPane.addTab(Intl.__("Simulator"), d_simPanel.getPanel());
      tabbedPane.addTab(Intl.__("Radiation"), d_radPanel.getPanel());
      tabbedPane.addTab(Intl.__("Angled Geometry"), d_angledGeomPnl);
      tabbedPane.addTab(Intl.__("Misc."), d_miscPanel.getPanel());
      
      // Widen the title field, keeping its preferred height
      {
         // Only the width is forced, to 280 pixels. The look and feel's preferred height is kept
         // so the field lines up with its label.
         Dimension size = d_tfSimTitle.getPreferredSize();
         d_tfSimTitle.setPreferredSize(new Dimension(280, size.height));
      }
      
      guiLabel label = new guiLabel(Intl.__("Simulation Title") + ":");
      // The label goes in column 0 and the title field in column 1 of row 0. The tabbed pane below
      // spans both columns.
      GridBagUtil.add(d_dlgPanel, label, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(d_dlgPanel, d_tfSimTitle, 1, 0, 1, 1, 0, 0, 6, 0, 2, 1, 0, GridBagConstraints.WEST);
      
      // The tabbed pane fills row 1 across both columns. The optional preview goes in row 2
      // beneath it.
      GridBagUtil.add(d_dlgPanel, tabbedPane, 0, 1, 2, 1, 0, 0, 0, 0, 1, 1, 1, GridBagConstraints.WEST);
      
      if (d_preview != null) {
         GridBagUtil.add(d_dlgPanel, d_preview, 0, 2, 2, 1, 12, 0, 0, 0, 2, 1, 0, GridBagConstraints.WEST);
      }
      
      // Raised before any loadData so that model-driven widget changes are ignored by the preview
      // observer. In this constructor the observer is only registered after the flag is lowered
      // again.
      d_previewLock = true;
      d_timePanel.loadData();
      d_envPanel.loadData();
      d_particlePanel.loadData();
      d_simPanel.loadData();
      d_radPanel.loadData();
      d_outputPanel.loadData();
      d_miscPanel.loadData();
      d_angledGeomPnl.load(d_mediator.getRastOptions());
      // Loads the dialog's own title field last, after the tab panels.
      loadData();

      // Loading is done, so later pane notifications may refresh the preview.
      d_previewLock = false;
      if (d_preview != null) {
         // The preview works on a clone, so live edits never touch the mediator's SimParams until
         // saveData() commits. The domain is attached only while the preview reads the record,
         // then set back to null, which keeps the clone detached between refreshes.
         d_tempParams = (SimParams) d_mediator.getSimParams().clone();
         d_tempParams.setDomain(d_mediator);
         d_preview.setRecord(d_tempParams, false);
         d_tempParams.setDomain(null);

         // Every observed change to the dialog pane schedules a preview refresh, unless the lock
         // is raised when the notification arrives. The lock is checked at notification time, not
         // when the scheduled task runs.
         d_dlgPanel.addObserver(new Observer() {
            public void update(Observable observable, Object obj) {
               if (d_previewLock) {
                  return;
               }

               // Deferred to the Swing event thread, so the refresh runs after the triggering
               // event has finished updating the widget.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     try {
                        // Validation runs with no messages and no focus changes, so typing an
                        // invalid value leaves the last good preview in place. It also keeps the
                        // environment panel's confirm dialog from appearing here. Only valid input
                        // is saved into the clone and rendered with the second setRecord argument
                        // set to true.
                        if (validateData(false, false)) {
                           saveData(d_tempParams);
                           d_tempParams.setDomain(d_mediator);
                           d_preview.setRecord(d_tempParams, true);
                           d_tempParams.setDomain(null);
                        }
                     } catch (Throwable ex) {
                        // Any failure in the preview refresh is only printed to standard error
                        // with a fixed tag. The dialog keeps working and the preview keeps its
                        // previous content.
                        System.err.println("[3293] " + ex.getMessage());
                     }
                  }
               });
            }
         });
      }
   }
   
   /**
    * Commits the dialog to the mediator. It writes all tab values into the mediator's own
    * SimParams and replaces its rasterization options. The writes sit between pauseUpdates and
    * resumeUpdates, so listeners are held back until the whole set has been applied.
    */
   public void saveData() {
            
      d_mediator.pauseUpdates();
      saveData(d_mediator.getSimParams());
      d_mediator.setRastProps(d_angledGeomPnl.save());
      d_mediator.resumeUpdates();
   }
   
   /**
    * Writes every tab into the given SimParams. The preview calls it with its detached clone, and
    * the no-argument overload calls it with the mediator's live parameters. Each panel receives
    * only its own section, except MiscPanel, which also needs the whole object to store custom FDS
    * properties.
    */
   public void saveData(SimParams simParams) {
      
      // The title is trimmed before storing. A null or blank field clears the job title to null
      // rather than storing an empty string. For example, "  Run A " is stored as "Run A", and "
      // " is stored as null.
      String simTitle = d_tfSimTitle.getText();
      if (simTitle != null) {
         String trimmed = simTitle.trim();
         if (!trimmed.equals("")) {
            simParams.setJobTitle(trimmed);
         } else {
            simParams.setJobTitle(null);
         }
      } else {
         simParams.setJobTitle(null);
      }
      
      // The section getters are used as write targets, so each panel edits the section object in
      // place rather than replacing it.
      d_timePanel.saveData(simParams.getTime());
      d_envPanel.saveData(simParams.getEnvironment());
      d_particlePanel.saveData(simParams.getParticles());
      d_simPanel.saveData(simParams.getCalculations());
      d_radPanel.saveData(simParams.getRadiTransport());
      d_outputPanel.saveData(simParams.getFileOutput());
      d_miscPanel.saveData(simParams, simParams.getMisc());
   }

   /**
    * Fills only the title field. The tab panels are loaded separately by the constructor.
    */
   private void loadData() {
      String title = d_mediator.getSimParams().getJobTitle();
      // A null title leaves the field as constructed, which is empty.
      if (title != null) {
         d_tfSimTitle.setText(title);   
      }
   }

   /**
    * Runs the base dialog's field checks first, then the simulator panel's min/max checks, then
    * the environment panel's ground level check. The first failure stops the chain, so the ground
    * level warning can only appear once the earlier checks pass.
    */
   public boolean validateData(boolean showMessage, boolean giveFocus) {
      if (!super.validateData(showMessage, giveFocus)) {
         return false;
      }

      // This is the CFL and Von Neumann ordering check: min must not exceed max.
      if (!d_simPanel.validateData(showMessage, giveFocus)) {
         return false;
      }
      
      // Can ask the user to confirm surfaces whose atmospheric profile starts below the ground
      // level. It does so only when showMessage is true.
      if (!d_envPanel.validateData(showMessage, giveFocus)) {
         return false;
      }

      return true;
   }
   
   private void addDefault() {}
   
   /**
    * Angled geometry tab. It combines the rasterization options panel with an immersed boundary
    * checkbox and converts between the widgets and one RasterizationOptions value.
    */
   private static class AngledGeomPanel extends guiPanel {
      private final guiCheckBox d_immersedBoundaryCB;
      private final RastOptionsPnl d_rastOptions;
      
      public AngledGeomPanel() {
         // The checkbox is always created, even when the layout below does not show it, so load
         // and save can use it unconditionally.
         d_immersedBoundaryCB = new guiCheckBox(Intl.__("Use the Immersed Boundary Method (does not require conversion to blocks)"));
         d_rastOptions = new RastOptionsPnl(29);
         
         // LinkStatus.link ties the rasterization options panel to this checkbox, with the extra
         // true argument passed through as given.
         LinkStatus.link(d_immersedBoundaryCB, true, new Component[] {d_rastOptions});
         
         GridBagHelper gbh = new GridBagHelper(this, true);
         // With the FSD7 flag, the checkbox is shown above a "Block Conversion" separator, and the
         // rasterization options are indented under it. Without the flag, only the options panel
         // is shown, and it takes all the extra space.
         if (EltaBex.FSD7) {
            gbh.addRow(new Object[] {d_immersedBoundaryCB});
            gbh.addFilledRow(new TitleSeparator(Intl.__("Block Conversion")));
            gbh.addIdentRow(new Object[] {d_rastOptions, new double[] {1,1}});
         } else {
            gbh.addRow(new Object[] {d_rastOptions, new double[] {1,1}});
         }
         
         gbh.finalizeRows();
      }
      
      /**
       * Fills both widgets from the given options. The caller passes the mediator's current
       * rasterization options.
       */
      public void load(RasterizationOptions opts) {
         d_rastOptions.load(opts);
         // When the checkbox is hidden, the loaded flag is kept in it, so save() writes the same
         // value back unchanged.
         d_immersedBoundaryCB.setSelected(opts.immersedBoundary);
      }
      
      /**
       * Builds fresh options from the sub-panel, then applies the checkbox state through
       * setImmersedBoundary. The chained call shows that it returns the options object that is
       * returned here.
       */
      public RasterizationOptions save() {
         return d_rastOptions.save().setImmersedBoundary(d_immersedBoundaryCB.isSelected());
      }
   }
   /*
    * Helper class to ensure that when a checkbox is enabled, a textfield gets
    * focus.
    */
   public class CheckedListener implements ActionListener {
      private guiValueField d_field;
   
      /**
       * The field receives focus whenever the checkbox fires an action, on ticking and unticking
       * alike. It is attached to most checkbox and field pairs in the tab panels.
       */
      public CheckedListener(guiValueField field) {
         d_field = field;
      }
   
      /**
       * requestFocusInWindow only asks for focus within the current window and does not bring the
       * window forward. If focus cannot move there, nothing else happens.
       */
      public void actionPerformed(ActionEvent evt) {
         d_field.requestFocusInWindow();
      }
   }
   /**
    * Miscellaneous tab. It holds the default surface, the mixture-fraction flag, an optional
    * texture origin, and the custom FDS property panel. Unlike the other panels, it saves into
    * both the Misc section and the whole SimParams.
    */
   private class MiscPanel extends guiPanel {
      private final PyroMod         d_pyroMod;

      // Default surface panel components
      private final guiCheckBox     d_cbTexOrigin;
      private final guiCheckBox     d_cbForceMixFrac;
      private final guiComboBox<Surface>    d_surfCombo;
      private final guiUnitDoubleField  d_dfTexOriginX;
      private final guiUnitDoubleField  d_dfTexOriginY;
      private final guiUnitDoubleField  d_dfTexOriginZ;
      private final CustomFDSPanel  d_customPnl;
      
      /**
       * The texture origin fields start in the current unit system's length unit, using the stored
       * values. The surface combo is seeded with the stored default surface, and loadData later
       * sets the final selections.
       */
      public MiscPanel(PyroMod mediator) {
         d_pyroMod = mediator;
         UnitSystem uSys   = EltaBex.getApp().getUnitSystem();
         Unit lenUnit      = uSys.getLengthUnit();
         SimParams.Misc misc = d_pyroMod.getSimParams().getMisc();
         
         d_cbForceMixFrac = new guiCheckBox(Intl.__("Force the Mixture Fraction Model (If Needed)"));
         d_cbTexOrigin     = new guiCheckBox(Intl.__("Specify Texture Origin"));
         d_surfCombo       = new SurfaceComboBox(d_pyroMod.getSurfaceMgr(), misc.getSurfDefault());      
         
         // This text field is never shown. It only supplies the preferred size of a six-column
         // field for the three coordinate fields, so they have a compact, equal width.
         JTextField temp = new JTextField(6);
         
         // Each coordinate is read in the display length unit. For example, an origin stored in
         // metres shows as centimetres when the unit system uses centimetres.
         d_dfTexOriginX = new guiUnitDoubleField(misc.getTextureOrigin().x(lenUnit), lenUnit);
         d_dfTexOriginY = new guiUnitDoubleField(misc.getTextureOrigin().y(lenUnit), lenUnit);
         d_dfTexOriginZ = new guiUnitDoubleField(misc.getTextureOrigin().z(lenUnit), lenUnit);
         d_dfTexOriginX.setPreferredSize(temp.getPreferredSize());
         d_dfTexOriginY.setPreferredSize(temp.getPreferredSize());
         d_dfTexOriginZ.setPreferredSize(temp.getPreferredSize());
         
         // Only the X field gets the focus listener, so ticking the box moves the cursor to the
         // first coordinate.
         d_cbTexOrigin.addActionListener(new CheckedListener(d_dfTexOriginX));
         
         // The custom FDS panel is built for the custom FDS types the current SimParams reports.
         // Load and save loop over that same type list.
         d_customPnl = new CustomFDSPanel(true, false, d_pyroMod.getSimParams().getCustomFDSTypes());

         guiLabel lblXDir  = new guiLabel(Intl.__("X dir") + ":");
         guiLabel lblYDir  = new guiLabel(Intl.__("Y dir") + ":");
         guiLabel lblZDir  = new guiLabel(Intl.__("Z dir") + ":");
         // LinkStatus.link ties the three labels and three coordinate fields to the texture origin
         // checkbox.
         LinkStatus.link(d_cbTexOrigin, new Component[] {lblXDir, lblYDir, lblZDir, 
                               d_dfTexOriginX, d_dfTexOriginY, d_dfTexOriginZ });
         // The rows go top to bottom. The indent and unindent pair offsets only the three
         // coordinate rows under the texture checkbox. The custom panel row gets the extra
         // weights, so it takes the remaining space.
         GridBagHelper gbh = new GridBagHelper(this, true);   
         gbh.addRow(new Object[] {Intl.__("Default Surface Type"), d_surfCombo, 0});
         gbh.addRow(new Object[] {d_cbForceMixFrac, 0});
         gbh.addRow(new Object[] {d_cbTexOrigin, 0});
         gbh.indent();
         gbh.addRow(new Object[] {lblXDir, d_dfTexOriginX});
         gbh.addRow(new Object[] {lblYDir, d_dfTexOriginY});
         gbh.addRow(new Object[] {lblZDir, d_dfTexOriginZ});
         gbh.unindent();
         // Weights 1,1 let the custom FDS panel grow in both directions when the tab is resized.
         gbh.addRow(new Object[] {d_customPnl, new double[]{1, 1}, new int[]{0, 0}});
         gbh.finalizeRows();
      }
      
      /**
       * Writes the misc values into misc and stores custom FDS properties on simParms. A null
       * selection, or one equal to the fresh default surface, is stored as that default. The
       * texture origin is stored only if ticked and different from the default.
       */
      public void saveData(SimParams simParms, SimParams.Misc misc) {         
         // Create a blank simParms object, this is used to determine if the
         // default panel values have changed from their original values.
         SimParams.Misc defMisc = (new SimParams(d_pyroMod.getSurfaceMgr())).getMisc();
         // The surface combo can have no selection, which the null check below handles.
         Surface surf = (Surface) d_surfCombo.getSelectedItem();
         
         // The default surface comes from a blank SimParams built on the same surface manager. So
         // an unchanged choice stores the default itself rather than the combo's own instance.
         if ((surf == null) || surf.equals(defMisc.getSurfDefault())) {
            misc.setSurfDefault(defMisc.getSurfDefault());
         } else {
            misc.setSurfDefault((Surface) d_surfCombo.getSelectedItem());
         }
         
         // Built from the fields' unit values, so the equality test below compares points that
         // carry units, not raw numbers.
         UnitPoint3D texOrigin = new UnitPoint3D(d_dfTexOriginX.getValue(), 
               d_dfTexOriginY.getValue(), d_dfTexOriginZ.getValue());
         
         // An unticked box restores the default origin even if the fields were edited. A ticked
         // box whose point equals the default also stores the default object.
         if (!d_cbTexOrigin.isSelected() || texOrigin.equals(defMisc.getTextureOrigin())) {
            misc.setTextureOrigin(defMisc.getTextureOrigin());
         } else {
            misc.setTextureOrigin(texOrigin);
         }
         
         // The mixture-fraction flag has no default comparison. It is written straight from the
         // checkbox.
         misc.setForceMixFracFlag(d_cbForceMixFrac.isSelected());
         
         // Each custom type's properties are read back from the panel and replace that type's
         // entry on the given SimParams. The type list comes from the mediator's current
         // SimParams, even when simParms is the preview clone.
         for (String CUSTOM_FDS_TYPE : d_pyroMod.getSimParams().getCustomFDSTypes())
            simParms.setCustomFDSProps(CUSTOM_FDS_TYPE, d_customPnl.save(CUSTOM_FDS_TYPE));
      }
      
      /**
       * Copies the stored misc values into the widgets. The texture origin box is ticked only for
       * a non-null origin that differs from a blank SimParams's origin, so the default origin
       * always loads unticked.
       */
      public void loadData() {
         // Load all panel state.
         SimParams.Misc misc = d_pyroMod.getSimParams().getMisc();
         
         // Fall back to the model's default surface when none is set.
         Surface defSurf = misc.getSurfDefault();
         // If no default surface is stored, the combo shows the mediator's default surface, so the
         // tab never opens with an empty selection from a null value.
         if (defSurf != null) {
            d_surfCombo.setSelectedItem(defSurf);
         } else {
            d_surfCombo.setSelectedItem(d_pyroMod.getDefaultSurface());
         }

         // When the box is left unticked, the coordinate fields keep the values from construction,
         // which were read from this same stored origin.
         UnitPoint3D texOrigin = misc.getTextureOrigin();

         // Update the texture origin.
         if ((texOrigin != null) && !texOrigin.equals(
               (new SimParams(d_pyroMod.getSurfaceMgr())).getMisc().getTextureOrigin())) {
            d_cbTexOrigin.setSelected(true);
            d_dfTexOriginX.setValue(texOrigin.xu());
            d_dfTexOriginY.setValue(texOrigin.yu());
            d_dfTexOriginZ.setValue(texOrigin.zu());
         } else {
            d_cbTexOrigin.setSelected(false);
         }
         
         // The mixture-fraction flag is loaded as stored, with no default test.
         d_cbForceMixFrac.setSelected(misc.getForceMixFracFlag());         
         
         // Each custom FDS type gets its stored properties. The panel's load is called even when
         // getCustomFDSProps returns null for a type.
         for (String CUSTOM_FDS_TYPE : d_pyroMod.getSimParams().getCustomFDSTypes()) {
            CustomFDSProps props = d_pyroMod.getSimParams().getCustomFDSProps(CUSTOM_FDS_TYPE);
            d_customPnl.load(CUSTOM_FDS_TYPE, props);
         }
      }
      
      /**
       * Returns the outer dialog's reference to this panel, which is the same object. The
       * constructor adds this tab only after that reference has been assigned.
       */
      public guiPanel getPanel() {
         return d_miscPanel;
      }
      
      public void setDefaults() { }
   }
   
   /**
    * Output tab. It covers 3D smoke and its quantity, the CSV column limit, the number of frames,
    * and the species mass and Plot3D XYZ flags. Below those come interval fields, one per output
    * file kind, each enabled by its own checkbox.
    */
   private class OutputPanel extends guiPanel {
      private final guiCheckBox  d_cbBoundaryFile;
      private final guiCheckBox  d_cbDeviceFiles;
      private final guiCheckBox  d_cbHeatReleaseRateFiles;
      private final guiCheckBox  d_cbIsofFiles;
      private final guiCheckBox  d_cbParticleFiles;
      private final guiCheckBox  d_cbProfileDumpInterval;
      private final guiCheckBox  d_cbRestartFile;
      private final guiCheckBox  d_cbSliceFiles;
      private final guiCheckBox  d_cbMassFiles;
      private final guiCheckBox  d_cbPlot3dFile;
      private final guiCheckBox  d_cbSmokeView;
      private final guiCheckBox  d_cbSpeciesMassFile;
      private final guiCheckBox  d_cbWritePlot3dFile;
      private final guiCheckBox  d_cbColDumpLimit;
      private final guiCheckBox  d_cbNumFrames;
      private final guiConstUnitDoubleField  d_dfBoundaryFile;
      private final guiConstUnitDoubleField  d_dfDeviceFiles;
      private final guiConstUnitDoubleField  d_dfHeatReleaseRateFiles;
      private final guiConstUnitDoubleField  d_dfIsofFiles;
      private final guiConstUnitDoubleField  d_dfParticleFiles;
      private final guiConstUnitDoubleField  d_dfProfileDumpInterval;
      private final guiConstUnitDoubleField  d_dfRestartFile;
      private final guiConstUnitDoubleField  d_dfSliceFiles;
      private final guiConstUnitDoubleField  d_dfMassFiles;
      private final guiConstUnitDoubleField  d_dfPlot3dFile;
      /**
       * Frame count field, limited to the NUM_FRAMES_RANGE declared on SimParams.FileOutput.
       */
      private final guiIntField  d_ifNumFrames;
      private final UnitSystem   d_system;

      private final guiLabel     d_timeLabel1;
      private final guiLabel     d_timeLabel2;
      private final TitleSeparator    d_fileWriteInterval;
      private final Unit         d_timeUnit;
      private final PyroMod      d_pyroMod;
      private final guiPanel          d_outputPanel;
      private final guiPanel          d_massPanel;
      private final guiPanel          d_plotPanel;
      private final MeasurementComboBox   d_smokeQuantity;

      /**
       * All the interval fields use the unit system's time unit and the shared TIME_RANGE_FILE_OUT
       * range. The frames field starts from the stored frame count, and loadData fills the
       * interval fields.
       */
      public OutputPanel(PyroMod pyroMod) {
         d_pyroMod         = pyroMod;
         d_system          = ((EltaBex) Application.getApp()).getUnitSystem();
         d_outputPanel     = new guiPanel();
         d_massPanel       = new guiPanel();
         d_plotPanel       = new guiPanel();
         d_timeUnit        = d_system.getTimeUnit();
         // Both the time unit labels and the per-row labels built later use the unit's string
         // form, so the displayed unit follows the current unit system.
         d_timeLabel1      = new guiLabel(d_timeUnit + "");
         d_timeLabel2      = new guiLabel(d_timeUnit + "");
         d_cbSmokeView     = new guiCheckBox(Intl.__("Enable 3D Smoke Visualization"));
         d_cbColDumpLimit  = new guiCheckBox(Intl.__("Limit Text Output to 255 Columns"));
         d_cbNumFrames     = new guiCheckBox(Intl.__("Number of Output Data Frames") + ":");
         d_cbSpeciesMassFile = new guiCheckBox(Intl.__("Write Gas Species Mass File"));
         d_cbWritePlot3dFile = new guiCheckBox(Intl.__("Write Plot3d XYZ File"));
         
         d_fileWriteInterval = new TitleSeparator(Intl.__("Output File Write Intervals"));
         d_cbBoundaryFile  = new guiCheckBox(Intl.__("Boundary") + ":");
         d_cbDeviceFiles   = new guiCheckBox(Intl.__("Device") + ":");
         d_cbHeatReleaseRateFiles          = new guiCheckBox(Intl.__("Heat Release Rate") + ":");
         d_cbIsofFiles     = new guiCheckBox(Intl.__("Isosurface") + ":");
         d_cbParticleFiles = new guiCheckBox(Intl.__("Particles") + ":");
         d_cbProfileDumpInterval        = new guiCheckBox(Intl.__("Profile") + ":");
         d_cbRestartFile   = new guiCheckBox(Intl.__("Restart") + ":");
         d_cbSliceFiles    = new guiCheckBox(Intl.__("Slice") + ":");
         d_cbPlot3dFile    = new guiCheckBox(Intl.__("Plot3D") + ":");
         d_cbMassFiles     = new guiCheckBox(Intl.__("Specify Write Interval") + ":");

         SimParams.FileOutput fileOutput = d_pyroMod.getSimParams().getFileOutput();
         
         // The frame count starts from the stored value, so an unticked box still shows the
         // model's number.
         d_ifNumFrames            = new guiIntField(fileOutput.getNumOutputFrames(), SimParams.FileOutput.NUM_FRAMES_RANGE);
         // These interval fields are built without an initial value. loadData sets them from the
         // stored intervals.
         d_dfBoundaryFile         = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfDeviceFiles          = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfHeatReleaseRateFiles = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfIsofFiles            = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfParticleFiles        = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfProfileDumpInterval  = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfRestartFile          = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);         
         d_dfSliceFiles           = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfMassFiles            = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
         d_dfPlot3dFile           = new guiConstUnitDoubleField(d_timeUnit, SimParams.FileOutput.TIME_RANGE_FILE_OUT);
        
         // Every interval field may be left empty. Stored intervals can be null, as the null
         // checks in loadData show, and an empty field represents that.
         d_dfBoundaryFile.setEmptyAllowed(true);
         d_dfDeviceFiles.setEmptyAllowed(true);
         d_dfHeatReleaseRateFiles.setEmptyAllowed(true);
         d_dfIsofFiles.setEmptyAllowed(true);
         d_dfParticleFiles.setEmptyAllowed(true);
         d_dfProfileDumpInterval.setEmptyAllowed(true);
         d_dfRestartFile.setEmptyAllowed(true);         
         d_dfSliceFiles.setEmptyAllowed(true);
         d_dfMassFiles.setEmptyAllowed(true);
         d_dfPlot3dFile.setEmptyAllowed(true);
         
         // The mass file checkbox is usable only while species mass output is on. The mass
         // interval field is usable only when both boxes are ticked. For example, unticking
         // species disables both, even if the interval box stays ticked.
         d_cbSpeciesMassFile.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
               d_cbMassFiles.setEnabled(d_cbSpeciesMassFile.isSelected());
               d_dfMassFiles.setEnabled(d_cbMassFiles.isSelected() && d_cbSpeciesMassFile.isSelected());
            }
         });
         
         // Ticking any of these boxes moves focus to its own field. The mass files box targets the
         // mass interval field.
         d_cbNumFrames.addActionListener(new CheckedListener(d_ifNumFrames));
         d_cbMassFiles.addActionListener(new CheckedListener(d_dfMassFiles));
         d_cbBoundaryFile.addActionListener(new CheckedListener(d_dfBoundaryFile));
         d_cbDeviceFiles.addActionListener(new CheckedListener(d_dfDeviceFiles));
         d_cbHeatReleaseRateFiles.addActionListener(new CheckedListener(d_dfHeatReleaseRateFiles));
         d_cbIsofFiles.addActionListener(new CheckedListener(d_dfIsofFiles));
         d_cbParticleFiles.addActionListener(new CheckedListener(d_dfParticleFiles));
         d_cbProfileDumpInterval.addActionListener(new CheckedListener(d_dfProfileDumpInterval));
         d_cbRestartFile.addActionListener(new CheckedListener(d_dfRestartFile));
         d_cbSliceFiles.addActionListener(new CheckedListener(d_dfSliceFiles));
         d_cbPlot3dFile.addActionListener(new CheckedListener(d_dfPlot3dFile));

         // The smoke quantity combo lists the mediator's measurements, plus a first entry labelled
         // as the soot mass fraction default.
         d_smokeQuantity = new MeasurementComboBox(d_pyroMod.getMeasurements(), 
                                                   Intl.__("Soot Mass Fraction") + " (" + Intl.__("Default") + ")",
               new IObjectFilter<Measurement>() {
                  public boolean shouldFilter(Measurement msr) {
                     return !SimParams.FileOutput.isValidSmokeQuantity(msr);
                  }
               });
         // Object measurements are shown expanded in the combo list.
         d_smokeQuantity.setObjectMsrsExpanded(true);

         buildOutputPanel();
      }
      
      /**
       * Lays the tab out on a three-column grid: checkbox or label, then field, then unit label.
       * row is advanced only after the last cell of a line, so the cells placed before it share
       * that row.
       */
      private void buildOutputPanel() {
         d_outputPanel.setLayout(new GridBagLayout());

         // This counter is shared by every line of the layout. Inserting a row means using row
         // without ++ for the first cells and row++ on the last.
         int row = 0;
         guiLabel lblSmokeQty = new guiLabel(Intl.__("Smoke Quantity:"));
         
         // The smoke quantity label and combo are placed on the next row, with extra left inset,
         // so they appear nested under the 3D smoke checkbox.
         GridBagUtil.add(d_outputPanel, d_cbSmokeView, 0, row++, 1, 1, 12, 12, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, lblSmokeQty, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_smokeQuantity, 1, row++, 2, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_cbColDumpLimit, 0, row++, 1, 1, 0, 12, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_outputPanel, d_cbNumFrames, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_ifNumFrames, 1, row++, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_outputPanel, d_cbWritePlot3dFile, 0, row++, 1, 1, 0, 12, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_cbSpeciesMassFile, 0, row++, 1, 1, 0, 12, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_outputPanel, d_cbMassFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfMassFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         // The interval section heading spans all three columns. Each interval row below repeats
         // the same checkbox, field and unit label pattern.
         GridBagUtil.add(d_outputPanel, d_fileWriteInterval, 0, row++, 3, 1, 0, 12, 6, 0, 2, 1, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_cbBoundaryFile, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfBoundaryFile, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbDeviceFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfDeviceFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbHeatReleaseRateFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfHeatReleaseRateFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbIsofFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfIsofFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbParticleFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfParticleFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbProfileDumpInterval, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfProfileDumpInterval, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_outputPanel, d_cbRestartFile, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfRestartFile, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST);   

         GridBagUtil.add(d_outputPanel, d_cbSliceFiles, 0, row, 1, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfSliceFiles, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 6, 0, 0, 0, 0, GridBagConstraints.WEST); 

         GridBagUtil.add(d_outputPanel, d_cbPlot3dFile, 0, row, 1, 1, 0, 30, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, d_dfPlot3dFile, 1, row, 1, 1, 0, 0, 12, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_outputPanel, new guiLabel(d_timeUnit + ""), 2, row++, 1, 1, 0, 3, 12, 0, 0, 0, 0, GridBagConstraints.WEST);
         
         // Glue takes the leftover space, so the rows stay packed at the top of the tab.
         GridBagUtil.addGlue(d_outputPanel);
         
         // Link checkboxes to components.
         LinkStatus.link(d_cbNumFrames, new Component[] {d_ifNumFrames});
         // LinkStatus.link ties each interval field to its own checkbox, as the frame count field
         // is tied above.
         LinkStatus.link(d_cbBoundaryFile, new Component[] {d_dfBoundaryFile});
         LinkStatus.link(d_cbDeviceFiles, new Component[] {d_dfDeviceFiles});
         LinkStatus.link(d_cbHeatReleaseRateFiles, new Component[] {d_dfHeatReleaseRateFiles});
         LinkStatus.link(d_cbIsofFiles, new Component[] {d_dfIsofFiles});
         LinkStatus.link(d_cbMassFiles, new Component[] {d_dfMassFiles});
         LinkStatus.link(d_cbParticleFiles, new Component[] {d_dfParticleFiles});
         LinkStatus.link(d_cbPlot3dFile, new Component[] {d_dfPlot3dFile});
         LinkStatus.link(d_cbProfileDumpInterval, new Component[] {d_dfProfileDumpInterval});
         LinkStatus.link(d_cbRestartFile, new Component[] {d_dfRestartFile});
         LinkStatus.link(d_cbSliceFiles, new Component[] {d_dfSliceFiles});
         // This ties the mass interval checkbox to the species mass checkbox. That is the same
         // dependency the item listener in the constructor handles for the field.
         LinkStatus.link(d_cbSpeciesMassFile, new Component[] {d_cbMassFiles});
         // LinkStatus.link ties the smoke quantity label and combo to the 3D smoke checkbox.
         LinkStatus.link(d_cbSmokeView, new Component[] {lblSmokeQty, d_smokeQuantity});
      }
      
      /**
       * Writes every output setting into fileOutput. Ticked intervals use the field values.
       * Unticked intervals take the blank SimParams defaults, except the restart interval, which
       * becomes null.
       */
      private void saveData(SimParams.FileOutput fileOutput) {
         SimParams.FileOutput  defFileOutput = (new SimParams(d_pyroMod.getSurfaceMgr())).getFileOutput();
         
         // The combo's selection is stored as is. This includes the default entry, which is cast
         // to Measurement like any other item.
         fileOutput.setSmokeQuantity((Measurement) d_smokeQuantity.getSelectedItem());
         
         // Each interval follows the same rule: a ticked box stores the field's unit value, and an
         // unticked box stores the default interval. That default may itself be null.
         if (d_cbBoundaryFile.isSelected()) {
            fileOutput.setDtBoundaryFile(d_dfBoundaryFile.getValue());
         } else {
            fileOutput.setDtBoundaryFile(defFileOutput.getDtBoundaryFile());
         }
         
         if (d_cbDeviceFiles.isSelected()) {
            fileOutput.setDtDeviceFiles(d_dfDeviceFiles.getValue());
         } else {
            fileOutput.setDtDeviceFiles(defFileOutput.getDtDeviceFiles());
         }
         
         if (d_cbHeatReleaseRateFiles.isSelected()) {
            fileOutput.setDtHeatReleaseRateFiles(d_dfHeatReleaseRateFiles.getValue());
         } else {
            fileOutput.setDtHeatReleaseRateFiles(defFileOutput.getDtHeatReleaseRateFiles());
         }
         
         if (d_cbIsofFiles.isSelected()) {
            fileOutput.setDtIsofFiles(d_dfIsofFiles.getValue());
         } else {
            fileOutput.setDtIsofFiles(defFileOutput.getDtIsofFiles());
         }
         
         if (d_cbParticleFiles.isSelected()) {
            fileOutput.setDtParticleFiles(d_dfParticleFiles.getValue());
         } else {
            fileOutput.setDtParticleFiles(defFileOutput.getDtParticleFiles());
         }
         
         if (d_cbSliceFiles.isSelected()) {
            fileOutput.setDtSliceFiles(d_dfSliceFiles.getValue());
         } else {
            fileOutput.setDtSliceFiles(defFileOutput.getDtSliceFiles());
         }
         
         if (d_cbProfileDumpInterval.isSelected()) {
            fileOutput.setDtProfileDumpInterval(d_dfProfileDumpInterval.getValue());
         } else {
            fileOutput.setDtProfileDumpInterval(defFileOutput.getDtProfileDumpInterval());
         }

         // Unlike the other intervals, an unticked restart interval is stored as null, not as a
         // default. loadData matches this by ticking the box for any non-null restart value.
         if (d_cbRestartFile.isSelected()) {
            fileOutput.setDtRestartFile(d_dfRestartFile.getValue());
         } else {
            fileOutput.setDtRestartFile(null);
         }

         fileOutput.setVisualize3dSmoke(d_cbSmokeView.isSelected());         
         fileOutput.setLimitCSVColumns(d_cbColDumpLimit.isSelected());
         
         // An unticked frame count falls back to the default count, even if the field was edited.
         if (d_cbNumFrames.isSelected()) {
            fileOutput.setNumOutputFrames(d_ifNumFrames.getValue());
         } else {
            fileOutput.setNumOutputFrames(defFileOutput.getNumOutputFrames());
         }
         
         fileOutput.setWriteSpeciesMassFile(d_cbSpeciesMassFile.isSelected());
         
         // The mass interval needs both boxes ticked. With species output off, the default is
         // written whatever the interval box shows.
         if (d_cbSpeciesMassFile.isSelected() && d_cbMassFiles.isSelected()) {
            fileOutput.setDtMassFiles(d_dfMassFiles.getValue());
         } else {
            fileOutput.setDtMassFiles(defFileOutput.getDtMassFiles());
         }
         
         fileOutput.setWritePlot3dXYZFile(d_cbWritePlot3dFile.isSelected());
         
         // The Plot3D interval is independent of the Plot3D XYZ file flag saved just above.
         if (d_cbPlot3dFile.isSelected()) {
            fileOutput.setDtPlot3dFile(d_dfPlot3dFile.getValue());
         } else {
            fileOutput.setDtPlot3dFile(defFileOutput.getDtPlot3dFile());
         }
      }
      
      /**
       * Copies the stored output settings into the widgets. Each interval field always receives
       * its stored value, even null. Its checkbox is ticked only for a non-null value that differs
       * from the default, so an interval equal to its default loads unticked.
       */
      private void loadData() {
         SimParams.FileOutput params = d_pyroMod.getSimParams().getFileOutput();
         // Defaults come from a blank SimParams built on the mediator's surface manager, the same
         // source saveData uses. A value that round-trips unticked is therefore recognised again
         // as a default.
         SimParams.FileOutput defParams = (new SimParams(d_pyroMod.getSurfaceMgr())).getFileOutput();
         
         d_cbSmokeView.setSelected(params.isVisualize3dSmoke());
         d_smokeQuantity.setSelectedItem(params.getSmokeQuantity());
         d_cbColDumpLimit.setSelected(params.isLimitCSVColumns());
         
         int frames = params.getNumOutputFrames();
         
         // Frame counts are compared as ints. For example, a stored count equal to the default
         // leaves the box unticked, and the field keeps its constructed value.
         if (frames != defParams.getNumOutputFrames()) {
            d_cbNumFrames.setSelected(true);
            d_ifNumFrames.setValue(frames);
         } else {
            d_cbNumFrames.setSelected(false);
         }

         // Setting this box fires the species item listener only if its state actually changes, as
         // Swing does. So the enable logic is repeated right below for the unchanged case.
         d_cbSpeciesMassFile.setSelected(params.isWriteSpeciesMassFile());
         
         // This mirrors the species item listener. It runs before the mass interval checkbox is
         // loaded further down.
         d_cbMassFiles.setEnabled(d_cbSpeciesMassFile.isSelected());
         d_dfMassFiles.setEnabled(d_cbMassFiles.isSelected() && d_cbSpeciesMassFile.isSelected());
        
         d_cbWritePlot3dFile.setSelected(params.isWritePlot3dXYZFile());
         
         // The field shows the stored interval even when the box ends up unticked, so ticking it
         // later starts from the model's value.
         UnitDouble value = params.getDtBoundaryFile();
         
         d_dfBoundaryFile.setValue(value);
         
         // The interval counts as set only if it is non-null and not equal to the default from the
         // blank SimParams.
         if ((value != null) && !value.equals(defParams.getDtBoundaryFile())) {
            d_cbBoundaryFile.setSelected(true);
         } else {
            d_cbBoundaryFile.setSelected(false);
         }
         
         value = params.getDtDeviceFiles();
         d_dfDeviceFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtDeviceFiles())) {
            d_cbDeviceFiles.setSelected(true);
         } else {
            d_cbDeviceFiles.setSelected(false);
         }
         
         value = params.getDtHeatReleaseRateFiles();
         d_dfHeatReleaseRateFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtHeatReleaseRateFiles())) {
            d_cbHeatReleaseRateFiles.setSelected(true);
         } else {
            d_cbHeatReleaseRateFiles.setSelected(false);
         }
         
         value = params.getDtIsofFiles();
         d_dfIsofFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtIsofFiles())) {
            d_cbIsofFiles.setSelected(true);
         } else {
            d_cbIsofFiles.setSelected(false);
         }
         
         value = params.getDtMassFiles();
         d_dfMassFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtMassFiles())) {
            d_cbMassFiles.setSelected(true);
         } else {
            d_cbMassFiles.setSelected(false);
         }
         
         value = params.getDtParticleFiles();
         d_dfParticleFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtParticleFiles())) {
            d_cbParticleFiles.setSelected(true);
         } else {
            d_cbParticleFiles.setSelected(false);
         }
         
         value = params.getDtPlot3dFile();
         d_dfPlot3dFile.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtPlot3dFile())) {
            d_cbPlot3dFile.setSelected(true);
         } else {
            d_cbPlot3dFile.setSelected(false);
         }
         
         value = params.getDtProfileDumpInterval();
         d_dfProfileDumpInterval.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtProfileDumpInterval())) {
            d_cbProfileDumpInterval.setSelected(true);
         } else {
            d_cbProfileDumpInterval.setSelected(false);
         }
         
         // The restart interval is ticked for any non-null value with no default comparison,
         // matching saveData writing null when unticked.
         value = params.getDtRestartFile();
         d_dfRestartFile.setValue(value);
         
         if (value != null) {
            d_cbRestartFile.setSelected(true);
         } else {
            d_cbRestartFile.setSelected(false);
         }        
                 
         value = params.getDtSliceFiles();
         d_dfSliceFiles.setValue(value);
         
         if ((value != null) && !value.equals(defParams.getDtSliceFiles())) {
            d_cbSliceFiles.setSelected(true);
         } else {
            d_cbSliceFiles.setSelected(false);
         }
      }  
      
      /**
       * Returns the separately built content panel. The OutputPanel object itself is never shown.
       */
      private guiPanel getPanel() {
         return d_outputPanel;
      }
   }
   /**
    * Radiation tab. Unlike the other panels, it has no per-value checkboxes. Every field is loaded
    * from and saved to the model directly, and the whole group is tied to the radiation on/off
    * checkbox.
    */
   private class RadPanel {
      private final PyroMod      d_pyroMod;
      private final UnitSystem   d_uSys;
      private final guiPanel          d_panel;
      private final guiCheckBox       d_radi;
      private final guiCheckBox       d_wideBand;
      private final guiCheckBox       d_addBands;
      private final guiIntField        d_radSolidAngs;
      private final guiIntField        d_radPolarAngs;
      private final guiIntField        d_tsInc;
      private final guiIntField        d_angInc;
      private final guiDoubleField     d_srcTemp;
      private final guiDoubleField     d_absorbC;
      private final guiDoubleField     d_radLosFrac;
      private final guiConstUnitDoubleField  d_dfPathLen;
      
      /**
       * The fields are seeded from a blank SimParams, so they show defaults until loadData
       * replaces them with the stored values.
       */
      public RadPanel(PyroMod mediator) {
         d_pyroMod         = mediator;
         d_uSys            = EltaBex.getApp().getUnitSystem();
         d_radi            = new guiCheckBox(Intl.__("Enable Radiation Transport Solver"));
         d_wideBand        = new guiCheckBox(Intl.__("Use Wide Band Model (slower)"));
         d_addBands        = new guiCheckBox(Intl.__("Use Additional Fuel Bands"));
         
         // This SimParams is only a source of defaults and range owner for the initial field
         // values. It is not kept.
         SimParams simParms = new SimParams(d_pyroMod.getSurfaceMgr());
         SimParams.RadiationTransport radParms = simParms.getRadiTransport();

         // Integer fields carry the ranges declared on SimParams.RadiationTransport. Both angle
         // counts share ANGLE_NUM_RANGE.
         d_tsInc = new guiIntField(radParms.getTimeStepInc(), SimParams.RadiationTransport.TIME_STEP_RANGE);
         d_radSolidAngs = new guiIntField(radParms.getNumSolidAngles(), SimParams.RadiationTransport.ANGLE_NUM_RANGE);
         d_radPolarAngs = new guiIntField(radParms.getNumPolarAngles(), SimParams.RadiationTransport.ANGLE_NUM_RANGE);
         d_angInc = new guiIntField(radParms.getAngleIncrement(), SimParams.RadiationTransport.ANGLE_INCREMENT_RANGE);
         // The temperature range is converted into the current temperature unit, so the limits
         // match the number the user types.
         d_srcTemp = new guiDoubleField(radParms.getAssumedRadSourceTemp().getValue(d_uSys.getTempUnit()), 
                                          SimParams.RadiationTransport.TEMPERATURE_RANGE.getDoubleRange(d_uSys.getTempUnit()));
         d_absorbC = new guiDoubleField(radParms.getConstAbsorptionCoef().getValue(d_uSys.getAbsorptionCoefficientUnit()));
         d_radLosFrac = new guiDoubleField(radParms.getRadiativeLossFraction(), SimParams.RadiationTransport.RADIATIVE_FRACTION_RANGE);
         // The path length field has no range and may be empty.
         d_dfPathLen = new guiConstUnitDoubleField(d_uSys.getLengthUnit());
         
         d_dfPathLen.setEmptyAllowed(true);

         guiLabel lblTimeIncr        = new guiLabel(Intl.__("Time Step Increment") + ":");
         guiLabel lblAngleIncr       = new guiLabel(Intl.__("Angle Increment") + ":");
         guiLabel lblNumSolidAngles  = new guiLabel(Intl.__("Number of Solid Angles") + ":");
         guiLabel lblNumPolarAngles  = new guiLabel(Intl.__("Number of Polar Angles") + ":");
         guiLabel lblRadSrcTemp      = new guiLabel(Intl.__("Assumed Radiative Source Temp.") + ":");
         guiLabel lblConstAbsorbCoef = new guiLabel(Intl.__("Constant Absorption Coefficient") + ":");
         guiLabel lblRadLossFraction = new guiLabel(Intl.__("Radiative Loss Fraction") + ":");
         guiLabel lblPathLen = new guiLabel(Intl.__("Path Length") + ":");
         
         guiLabel lblSrcTempDesc     = new guiLabel(d_uSys.getTempUnit().toString());
         guiLabel lblAbsorbCoefDesc  = new guiLabel(d_uSys.getKappa0Unit().toString());
         guiLabel lblPathLenDesc  = new guiLabel(d_uSys.getLengthUnit().toString());
         
         // The radiation checkbox is linked to every other widget on the tab, including labels and
         // unit labels.
         LinkStatus.link(d_radi, new Component[] {d_wideBand, d_addBands,
                                          d_tsInc, d_angInc, d_radSolidAngs, d_radPolarAngs,
                                          d_srcTemp, d_absorbC, d_radLosFrac, d_dfPathLen, 
                                          lblTimeIncr, lblAngleIncr, lblNumSolidAngles,
                                          lblNumPolarAngles, lblRadSrcTemp, lblConstAbsorbCoef,
                                          lblRadLossFraction, lblPathLen, lblSrcTempDesc, lblAbsorbCoefDesc,
                                          lblPathLenDesc});

         // The layout has three columns: label, field, and an optional unit label. The checkboxes
         // span the first two columns.
         d_panel = new guiPanel(new GridBagLayout());
         
         int row = 0;
         
         GridBagUtil.add(d_panel, d_radi, 0, row++, 2, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_wideBand, 0, row++, 2, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_addBands, 0, row++, 2, 1, 0, 12, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblTimeIncr, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);         
         GridBagUtil.add(d_panel, d_tsInc, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblAngleIncr, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);         
         GridBagUtil.add(d_panel, d_angInc, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblNumSolidAngles, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);         
         GridBagUtil.add(d_panel, d_radSolidAngs, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblNumPolarAngles, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);         
         GridBagUtil.add(d_panel, d_radPolarAngs, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblRadSrcTemp, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_srcTemp, 1, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, lblSrcTempDesc, 2, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblConstAbsorbCoef, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_absorbC, 1, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, lblAbsorbCoefDesc, 2, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblRadLossFraction, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_radLosFrac, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_panel, lblPathLen, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, d_dfPathLen, 1, row, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_panel, lblPathLenDesc, 2, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.addGlue(d_panel);
      }
      
      public guiPanel getPanel() {
         return d_panel;
      }
      
      /**
       * Writes every radiation field into radParms with no default fallback. The temperature and
       * absorption coefficient are wrapped in the current unit system's units.
       */
      public void saveData(SimParams.RadiationTransport radParms) {
         Unit tempUnit = d_uSys.getTempUnit();
         Unit kappa0Unit = d_uSys.getKappa0Unit();
         
         radParms.setRadiationOn(d_radi.isSelected());
         radParms.setNonGrayGasAssumption(d_wideBand.isSelected());
         radParms.setIncludeExtraFuelBands(d_addBands.isSelected());
         radParms.setNumSolidAngles(d_radSolidAngs.getValue());
         radParms.setTimeStepInc(d_tsInc.getValue());         
         radParms.setAngleIncrement(d_angInc.getValue());
         // The temperature is interpreted in the display temperature unit. For example, 800 typed
         // with a kelvin unit system becomes 800 K.
         radParms.setAssumedRadSourceTemp(ud(d_srcTemp, tempUnit));
         radParms.setNumPolarAngles(d_radPolarAngs.getValue());
         radParms.setConstAbsorptionCoef(ud(d_absorbC, kappa0Unit));
         radParms.setRadiativeLossFraction(d_radLosFrac.getValue());
         // The path length field's value is passed as is, whatever it returns when the field is
         // empty.
         radParms.setRadCalcPathLen(d_dfPathLen.getValue());
      }
      
      /**
       * Wraps a plain double field's number with the given unit.
       */
      private UnitDouble ud(guiDoubleField comp, Unit comUnit) {
         return new UnitDouble(comp.getValue(), comUnit);
      }
      
      /**
       * Copies every stored radiation value into its field, converting the temperature and
       * absorption coefficient into the display units. Nothing is compared with defaults here.
       */
      public void loadData() {
         Unit tempUnit = d_uSys.getTempUnit();
         Unit kappa0Unit = d_uSys.getKappa0Unit();
         
         SimParams.RadiationTransport radParms = d_pyroMod.getSimParams().getRadiTransport();
         d_radi.setSelected(radParms.isRadiationOn());
         d_wideBand.setSelected(radParms.isNonGrayGasAssumption());
         d_addBands.setSelected(radParms.isIncludeExtraFuelBands());
         d_radSolidAngs.setValue(radParms.getNumSolidAngles());
         d_tsInc.setValue(radParms.getTimeStepInc());
         d_angInc.setValue(radParms.getAngleIncrement());
         // Converting here means switching unit systems changes the shown number but not the
         // stored quantity.
         d_srcTemp.setValue(radParms.getAssumedRadSourceTemp().getValue(tempUnit));
         d_radPolarAngs.setValue(radParms.getNumPolarAngles());
         d_absorbC.setValue(radParms.getConstAbsorptionCoef().getValue(kappa0Unit));
         d_radLosFrac.setValue(radParms.getRadiativeLossFraction());
         d_dfPathLen.setValue(radParms.getRadCalcPathLen());
      }
   }
   /**
    * Simulator tab. It has fixed options, an optional Smagorinsky constant, and optional CFL and
    * Von Neumann ranges. A card area follows: the LES card holds turbulence options, and the DNS
    * card is empty.
    */
   private class SimulatorPanel extends guiPanel {
      private final guiCheckBox  d_cbIsothermal;
      private final guiCheckBox  d_cbGPFlameExt;
      private final guiCheckBox  d_cbSmag;
      private final guiCheckBox  d_cbCFLStability;
      private final guiCheckBox  d_cbVNStability;
      private final guiCheckBox  d_cbSchmidt;
      private final guiCheckBox  d_cbPrandtl;
      private final guiCheckBox  d_cbUseBaroclinicTorque;
      private final guiCheckBox  d_cbUseMLTurbulentModel;
      private final guiCheckBox  d_cbCForced;
      private final guiCheckBox  d_cbCHorizontal;
      private final guiCheckBox  d_cbCVertical;
      private final guiDoubleField  d_dfSmag;
      private final guiDoubleField  d_dfCFLMin;
      private final guiDoubleField  d_dfCFLMax;
      private final guiDoubleField  d_dfVNMin;
      private final guiDoubleField  d_dfVNMax;
      private final guiDoubleField  d_dfSchmidt;
      private final guiDoubleField  d_dfPrandtl;
      private final guiDoubleField  d_dfCForced;
      private final guiDoubleField  d_dfCHorizontal;
      private final guiDoubleField  d_dfCVertical;
      /**
       * Holds the two localized mode strings, LES and DNS. These strings are also the card names
       * and are matched on save.
       */
      private final guiComboBox     d_cbSimulations;
      private final PyroMod         d_pyroMod;
      private final guiPanel        d_simPanel;
      private final guiPanel        d_cardPanel;
      private final guiPanel        d_card1;
      private final guiPanel        d_card2;
      private final JPanel          d_cflPanel;
      private final JPanel          d_vonNeumannPanel;
      /**
       * The card names are the localized LES and DNS strings, so the combo's selected item can be
       * passed straight to show().
       */
      private final CardLayout      d_cards;
      private final String          LES;
      private final String          DNS; 
      
      /**
       * All numeric fields start at the blank SimParams defaults. loadData overwrites only those
       * whose stored value differs.
       */
      public SimulatorPanel(PyroMod mediator) {
         d_pyroMod = mediator;
         //selector strings
         LES = Intl.__("Large Eddy (LES)");
         DNS = Intl.__("Direct Numerical (DNS)");

         // Card layout and sub panels
         d_cards             = new CardLayout();
         d_card1             = new guiPanel(new GridBagLayout());
         d_card2             = new guiPanel();
         d_simPanel          = new guiPanel();
         d_cflPanel          = new JPanel(new GridBagLayout());
         d_vonNeumannPanel   = new JPanel(new GridBagLayout());
         d_cardPanel         = new guiPanel(d_cards);
         
         
         d_cbIsothermal             = new guiCheckBox(Intl.__("Isothermal Calculation"));
         d_cbGPFlameExt             = new guiCheckBox(Intl.__("Include Gas Phase Flame Extinction"));
         d_cbSmag                   = new guiCheckBox(Intl.__("Specify Smagorinsky Constant") + ":");
         d_cbCFLStability           = new guiCheckBox(Intl.__("Specify CFL Region"));
         d_cbVNStability            = new guiCheckBox(Intl.__("Specify Von Neumann Region"));
         d_cbSchmidt                = new guiCheckBox(Intl.__("Specify Schmidt Number") + ":");
         d_cbPrandtl                = new guiCheckBox(Intl.__("Specify Prandtl Number") + ":");
         d_cbUseBaroclinicTorque    = new guiCheckBox(Intl.__("Include Baroclinic Torque"));
         
         d_cbCForced                = new guiCheckBox(Intl.__("Specify forced coefficient") + ":");
         d_cbCForced.setToolTipText("C_FORCED");

         d_cbCHorizontal            = new guiCheckBox(Intl.__("Specify horizontal coefficient") + ":");
         d_cbCHorizontal.setToolTipText("C_HORIZONTAL");

         d_cbCVertical              = new guiCheckBox(Intl.__("Specify vertical coefficient") + ":");
         d_cbCVertical.setToolTipText("C_VERTICAL");
         
         d_cbUseMLTurbulentModel    = new guiCheckBox(Intl.__("Use Moinuddin and Li Turbulent Model"));
         d_cbUseMLTurbulentModel.setToolTipText("H_EDDY");

         // Used only to seed the field values and ranges. The CFL and Von Neumann fields have no
         // range, and their min/max order is checked in validateData instead.
         SimParams simParms         = new SimParams(d_pyroMod.getSurfaceMgr());
         SimParams.Calculations sp = simParms.getCalculations();
         d_dfSmag = new guiDoubleField(sp.getCsmag(), SimParams.Calculations.CSMAG_RANGE);
         d_dfCFLMin = new guiDoubleField(sp.getCflRange()[0]);
         d_dfCFLMax = new guiDoubleField(sp.getCflRange()[1]);
         d_dfVNMin = new guiDoubleField(sp.getVnRange()[0]);
         d_dfVNMax = new guiDoubleField(sp.getVnRange()[1]);
         d_dfSchmidt = new guiDoubleField(sp.getSchmidtNum(), SimParams.Calculations.SC_RANGE);
         d_dfPrandtl = new guiDoubleField(sp.getPrandtlNum(), SimParams.Calculations.PR_RANGE);
         d_dfCForced = new guiDoubleField(sp.getCForced(), SimParams.Calculations.C_FORCED_RANGE);
         d_dfCHorizontal = new guiDoubleField(sp.getCHorizontal(), SimParams.Calculations.C_HORIZONTAL_RANGE);
         d_dfCVertical = new guiDoubleField(sp.getCVertical(), SimParams.Calculations.C_VERTICAL_RANGE);

         // This text field is never shown. It only supplies a six-column preferred size for the
         // four range fields.
         JTextField temp = new JTextField(6);
         d_dfCFLMin.setPreferredSize(temp.getPreferredSize());
         d_dfCFLMax.setPreferredSize(temp.getPreferredSize());
         d_dfVNMin .setPreferredSize(temp.getPreferredSize());
         d_dfVNMax .setPreferredSize(temp.getPreferredSize());

         // A raw guiComboBox holding the two mode strings, LES first.
         d_cbSimulations = new guiComboBox();
         //NOTE  THE ORDER HERE IS IMPORTANT, SINCE THE CARD LAYOUT PANELS ADD BY THE ORDER THEY
         //GOT ADDED. WE WANT THE LES CARD TO HAVE INDEX 0 SINCE THIS WILL BE THE DEFAULT DISPLAY.
         d_cbSimulations.addItem(LES);
         d_cbSimulations.addItem(DNS);
         // Switches the visible card whenever the selection changes, including selections made by
         // loadData.
         d_cbSimulations.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent evt)   {
                  d_cards.show(d_cardPanel, (String) d_cbSimulations.getSelectedItem());
               }
            });

         // For the two ranges, only the min field receives focus when its box is ticked.
         d_cbSmag.addActionListener(new CheckedListener(d_dfSmag));
         d_cbCFLStability.addActionListener(new CheckedListener(d_dfCFLMin));
         d_cbVNStability.addActionListener(new CheckedListener(d_dfVNMin));
         d_cbSchmidt.addActionListener(new CheckedListener(d_dfSchmidt));
         d_cbPrandtl.addActionListener(new CheckedListener(d_dfPrandtl));
         d_cbCForced.addActionListener(new CheckedListener(d_dfCForced));
         d_cbCHorizontal.addActionListener(new CheckedListener(d_dfCHorizontal));
         d_cbCVertical.addActionListener(new CheckedListener(d_dfCVertical));
                 
         buildSimPanel();
      }
      
      /**
       * Builds a three-column grid, with the CFL and VN sub-panels each spanning two rows in
       * columns 1 and 2. Below come the simulation type row, a separator, and the card panel. row
       * is bumped by 2 after each range block to skip the rows its sub-panel occupies.
       */
      private void buildSimPanel() {
         d_simPanel.setLayout(new GridBagLayout());

         // total layout is 3 columns wide, not counting the sub layouts defined below
         int row = 0;
         // The first two checkboxes span all three columns. The Smagorinsky checkbox spans two, so
         // its field sits in column 2.
         GridBagUtil.add(d_simPanel, d_cbIsothermal,    0, row++, 3, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_simPanel, d_cbGPFlameExt,    0, row++, 3, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_simPanel, d_cbSmag,          0, row, 2, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_simPanel, d_dfSmag,          2, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_simPanel, d_cbCFLStability,  0, row, 1, 1, 0, 12, 12, 12, 0, 0, 0, GridBagConstraints.WEST);

         // cflPanel is defined as a 2x2 layout
         GridBagUtil.add(d_cflPanel, new guiLabel(Intl.__("Min") + ":"), 0, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_cflPanel, d_dfCFLMin, 1, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_cflPanel, new guiLabel(Intl.__("Max") + ":"), 0, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_cflPanel, d_dfCFLMax, 1, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);

         // The CFL sub-panel starts on the checkbox's row and covers two rows. That is why row is
         // increased by 2 rather than 1 next.
         GridBagUtil.add(d_simPanel, d_cflPanel, 1, row, 2, 2, 0, -1, 12, 6, 0, 0, 0, GridBagConstraints.NORTHWEST);

         // This skips both rows taken by the CFL sub-panel, so the Von Neumann checkbox goes
         // beneath it.
         row += 2;
         GridBagUtil.add(d_simPanel, d_cbVNStability, 0, row, 1, 1, 0, 12, 12, 12, 0, 0, 0, GridBagConstraints.WEST);

         // vnPanel is defined as a 2x2 layout
         GridBagUtil.add(d_vonNeumannPanel,
               new guiLabel(Intl.__("Min") + ":"), 0, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_vonNeumannPanel, d_dfVNMin, 1, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_vonNeumannPanel,
               new guiLabel(Intl.__("Max") + ":"), 0, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_vonNeumannPanel, d_dfVNMax, 1, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);

         GridBagUtil.add(d_simPanel, d_vonNeumannPanel, 1, row, 2, 2, 0, -1, 12, 6, 0, 0, 0, GridBagConstraints.NORTHWEST);
         
         // the following goes at the bottom of the entire layout
         row += 2;
         // The type label and combo are on one row. The separator on the next row spans all three
         // columns.
         GridBagUtil.add(d_simPanel, new guiLabel(Intl.__("Simulation Type") + ":"), 0, row, 1, 1, 6, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_simPanel, d_cbSimulations, 1, row++, 2, 1, 6, 0, 6, 12, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_simPanel, new JSeparator(SwingConstants.HORIZONTAL), 0, row++, 3, 1, 0, 12, 6, 12, 2, 0, 0, GridBagConstraints.CENTER);
         
         // build out and add the content of the first card (index 0 panel) of the CardLayout
         GridBagUtil.add(d_card1, d_cbUseBaroclinicTorque, 0, row++, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         // The LES card uses its own GridBagLayout but continues the same row counter. Its grid
         // starts at a non-zero index, and GridBagLayout gives the unused rows zero height.
         GridBagUtil.add(d_card1, d_cbUseMLTurbulentModel, 0, row++, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_cbSchmidt, 0, row, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_dfSchmidt, 2, row++, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_card1, d_cbPrandtl, 0, row, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_dfPrandtl, 2, row++, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_card1, d_cbCForced, 0, row, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_dfCForced, 2, row++, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_card1, d_cbCHorizontal, 0, row, 2, 1, 0, 30, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_dfCHorizontal, 2, row++, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_card1, d_cbCVertical, 0, row, 2, 1, 0, 30, 12, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_card1, d_dfCVertical, 2, row++, 1, 1, 0, 12, 12, 12, 0, 0, 0, GridBagConstraints.EAST);

         //add cards to layout
         d_cardPanel.add(d_card1, LES);
         // The cards are keyed by the same strings the combo holds. LES is added first and so is
         // shown until a selection changes it.
         d_cardPanel.add(d_card2, DNS);
         // The card panel spans all three columns below the separator.
         GridBagUtil.add(d_simPanel, d_cardPanel, 0, row, 3, 3, 0, 0, 0, 0, 0, 0, 0, GridBagConstraints.NORTHWEST);

         // add a glue component to take excess space, up here is packed to the top
         GridBagUtil.addGlue(d_simPanel);

         // LinkStatus.link ties each coefficient field to its own checkbox.
         LinkStatus.link(d_cbSmag, new Component[] {d_dfSmag});
         LinkStatus.link(d_cbSchmidt, new Component[] {d_dfSchmidt});
         LinkStatus.link(d_cbPrandtl, new Component[] {d_dfPrandtl});
         LinkStatus.link(d_cbCForced, new Component[] {d_dfCForced});
         LinkStatus.link(d_cbCHorizontal, new Component[] {d_dfCHorizontal});
         LinkStatus.link(d_cbCVertical, new Component[] {d_dfCVertical});
         // Each range checkbox is tied to its whole min/max sub-panel rather than to the single
         // fields.
         LinkStatus.link(d_cbCFLStability, new Component[] {d_cflPanel});
         LinkStatus.link(d_cbVNStability, new Component[] {d_vonNeumannPanel});
      }
      
      /**
       * Writes the simulator settings into simCalcParms. Each optional number or range is taken
       * from its fields when ticked, and from a blank SimParams otherwise. The LES-only values
       * also require their checkbox to report isVisible().
       */
      public void saveData(SimParams.Calculations simCalcParms) {
         // A new blank SimParams on each save supplies the defaults.
         SimParams.Calculations defSimCalcParms = (new SimParams(d_pyroMod.getSurfaceMgr())).getCalculations();
         
         simCalcParms.setCalcIsothermal(d_cbIsothermal.isSelected());
         simCalcParms.setGPFlameExtinction(d_cbGPFlameExt.isSelected());
         
         // If unticked, the default Smagorinsky constant is written even when the field holds
         // another number.
         if (d_cbSmag.isSelected()) {
            simCalcParms.setCsmag(d_dfSmag.getValue());
         } else {
            simCalcParms.setCsmag(defSimCalcParms.getCsmag());
         }
         
         // Both ends of the range are written together. An unticked box restores both default
         // ends.
         if (d_cbCFLStability.isSelected()) {
            simCalcParms.setCflRange(d_dfCFLMin.getValue(), d_dfCFLMax.getValue());
         } else {
            simCalcParms.setCflRange(defSimCalcParms.getCflRange()[0], defSimCalcParms.getCflRange()[1]);
         }
         
         if (d_cbVNStability.isSelected()) {
            simCalcParms.setVnRange(d_dfVNMin.getValue(), d_dfVNMax.getValue());
         } else {
            simCalcParms.setVnRange(defSimCalcParms.getVnRange()[0], defSimCalcParms.getVnRange()[1]);
         }
         
         // Requires isVisible() as well as isSelected() on the checkbox itself. Otherwise the
         // Schmidt number falls back to the default.
         if (d_cbSchmidt.isVisible() && d_cbSchmidt.isSelected()) {
            simCalcParms.setSchmidtNum(d_dfSchmidt.getValue());
         } else {
            simCalcParms.setSchmidtNum(defSimCalcParms.getSchmidtNum());
         }
         
         if (d_cbPrandtl.isVisible() && d_cbPrandtl.isSelected()) {
            simCalcParms.setPrandtlNum(d_dfPrandtl.getValue());
         } else {
            simCalcParms.setPrandtlNum(defSimCalcParms.getPrandtlNum());
         }
         
         if (d_cbCForced.isVisible() && d_cbCForced.isSelected()) {
            simCalcParms.setCForced(d_dfCForced.getValue());
         } else {
            simCalcParms.setCForced(defSimCalcParms.getCForced());
         }
         
         if (d_cbCHorizontal.isVisible() && d_cbCHorizontal.isSelected()) {
            simCalcParms.setCHorizontal(d_dfCHorizontal.getValue());
         } else {
            simCalcParms.setCHorizontal(defSimCalcParms.getCHorizontal());
         }
         
         if (d_cbCVertical.isVisible() && d_cbCVertical.isSelected()) {
            simCalcParms.setCVertical(d_dfCVertical.getValue());
         } else {
            simCalcParms.setCVertical(defSimCalcParms.getCVertical());
         }
         // DNS is chosen by comparing the selected string with the localized DNS label. Any other
         // selection, meaning LES, stores false.
         simCalcParms.setCalcDNS(d_cbSimulations.getSelectedItem().equals(DNS));
         simCalcParms.setCorrectBaroclinicTorque(d_cbUseBaroclinicTorque.isSelected());         
         simCalcParms.setUseMLTurbulentModel(d_cbUseMLTurbulentModel.isSelected());
      }
      
      /**
       * Copies the stored settings into the widgets. A box is ticked, and its field filled, only
       * when the stored number differs from the blank default. Doubles are compared with exact !=,
       * so for example a stored 0.2 against a default 0.2 leaves the box unticked.
       */
      public void loadData() {
         SimParams baseSimParms = new SimParams(d_pyroMod.getSurfaceMgr());
         SimParams.Calculations baseCalcParams = baseSimParms.getCalculations();
         SimParams.Calculations calcParams = d_pyroMod.getSimParams().getCalculations();
         
         // Check for isothermal calculation.
         d_cbIsothermal.setSelected(calcParams.calcIsothermal());
         d_cbGPFlameExt.setSelected(calcParams.getGPFlameExtinction());         

         // Setting the combo here also switches the visible card through the item listener.
         if (calcParams.calcDNS()) {
            d_cbSimulations.setSelectedItem(DNS);
         } else {
            d_cbSimulations.setSelectedItem(LES);
         }            

         // Check for smagorinsky constant.
         double val = calcParams.getCsmag();
         
         // When equal to the default, the field keeps its constructed value, which is that same
         // default.
         if (val != baseCalcParams.getCsmag()) {
            d_cbSmag.setSelected(true);
            d_dfSmag.setValue(val);
         } else {
            d_cbSmag.setSelected(false);
         }
         
         double[] vals = calcParams.getCflRange();
         
         // Check for CFL region.
         if ((vals[0] != baseCalcParams.getCflRange()[0])
             || (vals[1] != baseCalcParams.getCflRange()[1])) {
            // Either end differing ticks the box, and both ends are then loaded. For example, with
            // a stored range 0.8 to 1.2 and a default of 0.8 to 1.0, only the max differs, yet
            // both fields are set.
            d_cbCFLStability.setSelected(true);
            d_dfCFLMin.setValue(vals[0]);
            d_dfCFLMax.setValue(vals[1]);
         } else {
            d_cbCFLStability.setSelected(false);
         }
         
         // Check for VN region.
         vals = calcParams.getVnRange();
         if ((vals[0] != baseCalcParams.getVnRange()[0]) || (vals[1] != baseCalcParams.getVnRange()[1])) {
            d_cbVNStability.setSelected(true);
            d_dfVNMin.setValue(vals[0]);
            d_dfVNMax.setValue(vals[1]);
         } else {
            d_cbVNStability.setSelected(false);
         }
         
         //set if torque is corrected
         d_cbUseBaroclinicTorque.setSelected(calcParams.isCorrectBaroclinicTorque());
         // The turbulence flags are loaded straight from the model with no default test.
         d_cbUseMLTurbulentModel.setSelected(calcParams.getUseMLTurbulentModel());
         
         // Check schmidt, prandtl, and coefficient numbers.
         val = calcParams.getPrandtlNum();
         // Prandtl, Schmidt and the three coefficients follow the same rule: tick and fill on any
         // exact difference from the default.
         if (val != baseCalcParams.getPrandtlNum()) {
            d_cbPrandtl.setSelected(true);
            d_dfPrandtl.setValue(val);
         } else {
            d_cbPrandtl.setSelected(false);
         }
         val = calcParams.getSchmidtNum();
         if (val != baseCalcParams.getSchmidtNum()) {
            d_cbSchmidt.setSelected(true);
            d_dfSchmidt.setValue(val);
         } else {
            d_cbSchmidt.setSelected(false);
         }
         
         val = calcParams.getCForced();
         if (val != baseCalcParams.getCForced()) {
            d_cbCForced.setSelected(true);
            d_dfCForced.setValue(val);
         } else {
            d_cbCForced.setSelected(false);
         }
         
         val = calcParams.getCHorizontal();
         if (val != baseCalcParams.getCHorizontal()) {
            d_cbCHorizontal.setSelected(true);
            d_dfCHorizontal.setValue(val);
         } else {
            d_cbCHorizontal.setSelected(false);
         }
         
         val = calcParams.getCVertical();
         if (val != baseCalcParams.getCVertical()) {
            d_cbCVertical.setSelected(true);
            d_dfCVertical.setValue(val);
         } else {
            d_cbCVertical.setSelected(false);
         }
      }
      
      /**
       * Checks that each range has min ≤ max when both fields are non-empty. Failure is reported
       * on the min field through the dialog's invalidateFld, whose result is returned. For
       * example, min 1.0 and max 0.8 fails, while 1.0 and 1.0 passes.
       */
      public boolean validateData(boolean promptUser, boolean giveFocus) {
         // Check if cfl high is < cfl low.
         if (!d_dfCFLMax.isEmpty() && !d_dfCFLMin.isEmpty()) {
            // The fields are checked even if the range checkbox is unticked, so an unticked but
            // inverted range still fails validation.
            if (d_dfCFLMin.getValue() > d_dfCFLMax.getValue()) {
               return SimulationPropertiesDlg.this.invalidateFld(promptUser, giveFocus, d_dfCFLMin,
                                    Intl.__("Min must be less than or equal to Max") + ".");
            }
         }
   
         // Check if vn high is < vn low.
         if (!d_dfVNMax.isEmpty() && !d_dfVNMin.isEmpty()) {
            if (d_dfVNMin.getValue() > d_dfVNMax.getValue()) {
               return SimulationPropertiesDlg.this.invalidateFld(promptUser, giveFocus, d_dfVNMin,
                                    Intl.__("Min must be less than or equal to Max") + ".");
            }
         }
         // An empty field on either side skips that range's comparison.
         return true;
      }
      
      public guiPanel getPanel() {
         return d_simPanel;
      }
   }

   /**
    * Particles tab with two droplet flags and an optional maximum particle count per mesh.
    */
   private class ParticlePanel extends guiPanel {
      private final guiCheckBox d_cbPorousFloor;
      private final guiCheckBox d_cbMaxPartPerMesh;
      private final guiCheckBox d_cbAllowUndersideDroplets;
      private final guiIntField d_ifMaxPartPerMesh;
      private final PyroMod     d_pyroMod;
      private final guiPanel    d_partPanel;
      
      public ParticlePanel(PyroMod mediator) {
         d_pyroMod                          = mediator;
         d_partPanel                        = new guiPanel();
         d_cbMaxPartPerMesh                 = new guiCheckBox(Intl.__("Max Particles per Mesh") + ":");
         d_cbPorousFloor                    = new guiCheckBox(Intl.__("Droplets Disappear at Floor"));
         d_cbAllowUndersideDroplets         = new guiCheckBox(Intl.__("Allow Underside Droplets"));
         // The count field starts at the default from a blank SimParams and is limited by the
         // MAX_PARTICLES_PER_MESH range.
         int val = (new SimParams(d_pyroMod.getSurfaceMgr())).getParticles().getMaxParticlesPerMesh();
         d_ifMaxPartPerMesh = new guiIntField(val, SimParams.Particles.MAX_PARTICLES_PER_MESH);
         
         d_cbMaxPartPerMesh.addActionListener(new CheckedListener(d_ifMaxPartPerMesh));
                 
         buildParticlePanel();
      }
      
      private void buildParticlePanel() {
         d_partPanel.setLayout(new GridBagLayout());

         int row = 0;
         GridBagUtil.add(d_partPanel, d_cbPorousFloor, 0, row++, 1, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_partPanel, d_cbAllowUndersideDroplets, 0, row++, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_partPanel, d_cbMaxPartPerMesh, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_partPanel, d_ifMaxPartPerMesh, 1, row++, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.NORTHWEST);

         GridBagUtil.addGlue(d_partPanel);
         
         // Link checkboxes to components.
         LinkStatus.link(d_cbMaxPartPerMesh, new Component[] {d_ifMaxPartPerMesh});
      }
      
      public guiPanel getPanel() {
         return d_partPanel;
      }
      
      /**
       * The droplet flags are written directly. The per-mesh maximum uses the field when ticked,
       * and the blank SimParams default otherwise.
       */
      public void saveData(SimParams.Particles pParams) {
         pParams.setPourousFloor(d_cbPorousFloor.isSelected());
         pParams.setAllowUndersideDroplets(d_cbAllowUndersideDroplets.isSelected());
         
         if (d_cbMaxPartPerMesh.isSelected()) {
            pParams.setMaxParticlesPerMesh(d_ifMaxPartPerMesh.getValue());
         } else {
            // Builds a new blank SimParams just to read the default count.
            pParams.setMaxParticlesPerMesh((new SimParams(d_pyroMod.getSurfaceMgr())).getParticles().getMaxParticlesPerMesh());
         }         
      }
      
      /**
       * Loads the two flags, and ticks the maximum box only when the stored count differs from the
       * default. If it does not, the field keeps its constructed value, which is the default.
       */
      public void loadData() {
         SimParams.Particles pParams = d_pyroMod.getSimParams().getParticles();
         
         // Porous floor
         d_cbPorousFloor.setSelected(pParams.isPourousFloor());
         d_cbAllowUndersideDroplets.setSelected(pParams.getAllowUndersideDroplets());
         
         // Max particles per mesh
         int maxPPMesh = pParams.getMaxParticlesPerMesh();
         int defValue = (new SimParams(d_pyroMod.getSurfaceMgr())).getParticles().getMaxParticlesPerMesh();  
         
         // Integer comparison. For example, a stored count equal to the default loads unticked.
         if (maxPPMesh != defValue) {
            d_cbMaxPartPerMesh.setSelected(true);
            d_ifMaxPartPerMesh.setValue(maxPPMesh);
         } else {
            d_cbMaxPartPerMesh.setSelected(false);
         }
      }
   }
   /**
    * Environment tab. It holds ambient temperature, pressure, lapse rate, humidity and ground
    * level, plus optional wind and gravity vectors. Each is enabled by a checkbox, and the ground
    * level is also checked against surfaces with atmospheric inflow profiles.
    */
   private class EnvironmentPanel extends guiPanel {
      private final guiCheckBox     d_cbSpecTMPA;
      private final guiCheckBox     d_cbSpecPRESSAMB;
      private final guiCheckBox     d_cbAtmTempLapse;
      private final guiCheckBox     d_cbRelHum;
      private final guiCheckBox     d_cbGroundLevel;
      private final guiCheckBox     d_cbSpecWIND;
      private final guiCheckBox     d_cbSpecGravity;
      private final guiDoubleField  d_dfTMPA;
      private final guiDoubleField  d_dfPRESSAMB;
      private final guiDoubleField  d_dfRelHum;
      private final guiDoubleField  d_dfGroundLevel;
      private final guiDoubleField  d_dfU0;
      private final guiDoubleField  d_dfV0;
      private final guiDoubleField  d_dfW0;
      private final guiDoubleField  d_dfGvecX;
      private final guiDoubleField  d_dfGvecY;
      private final guiDoubleField  d_dfGvecZ;
      private final guiDoubleField  d_dfAtmTempLapse;
      private final UnitSystem   d_system;
      private final Unit         d_tempUnit;
      private final Unit         d_velUnit;
      private final Unit         d_pressUnit;
      private final Unit         d_atmUnit;
      private final Unit         d_accelUnit;
      private final Unit         d_lenUnit;
      private final PyroMod      d_pyroMod;
      private final guiPanel     d_envPanel;
      private final JPanel       d_velpan;
      private final JPanel       d_gravpan;
      
      /**
       * Numeric fields are seeded from the mediator's current environment in the unit system's
       * units. The wind and gravity fields use a fixed six-column width.
       */
      public EnvironmentPanel(PyroMod mediator) {
         d_pyroMod         = mediator;
         d_system          = ((EltaBex) Application.getApp()).getUnitSystem();
         d_velpan          = new JPanel(new GridBagLayout());
         d_gravpan         = new JPanel(new GridBagLayout());
         d_envPanel        = new guiPanel();
         d_cbSpecTMPA      = new guiCheckBox(Intl.__("Ambient Temperature:"));
         d_cbSpecPRESSAMB  = new guiCheckBox(Intl.__("Ambient Pressure:"));
         d_cbAtmTempLapse  = new guiCheckBox(Intl.__("Atmospheric Lapse Rate:"));
         d_cbRelHum        = new guiCheckBox(Intl.__("Relative Humidity:"));
         d_cbGroundLevel   = new guiCheckBox(Intl.__("Ground Level:"));
         d_cbSpecWIND      = new guiCheckBox(Intl.__("Initial Wind Velocity"));
         d_cbSpecGravity   = new guiCheckBox(Intl.__("Specify Gravity"));
         d_tempUnit        = d_system.getTempUnit();
         d_velUnit         = d_system.getVelocityUnit();
         d_pressUnit       = d_system.getAmbientPressureUnit();
         d_atmUnit         = d_system.getAtmGradUnit();
         d_accelUnit       = d_system.getAccelUnit();
         d_lenUnit         = d_system.getLengthUnit();
         
         // Unlike most other panels, the initial field values here come from the stored
         // parameters, not from defaults.
         SimParams.Environment envParms = d_pyroMod.getSimParams().getEnvironment();
         
         d_dfTMPA = new guiDoubleField(envParms.getAmbTemp().getValue(d_tempUnit),
                                           SimParams.Environment.TEMPERATURE_RANGE.getDoubleRange(d_tempUnit));
         d_dfPRESSAMB = new guiDoubleField(envParms.getAmbPressure().getValue(d_pressUnit),
                                           SimParams.Environment.AMBIENT_PRESSURE_RANGE.getDoubleRange(d_pressUnit));
         d_dfAtmTempLapse = new guiDoubleField(envParms.getAtmLapseRate().getValue(d_atmUnit));
         d_dfRelHum = new guiDoubleField(envParms.getRelHumidity(), SimParams.Environment.RELATIVE_HUMIDITY_RANGE);
         
         // The ground level is read in metres here, while loadData later converts it to the
         // display length unit.
         d_dfGroundLevel = new guiDoubleField(envParms.getGroundLevel().getValue(SI.METER));
         d_dfU0 = new guiDoubleField(envParms.getAmbVel().x(d_velUnit));
         d_dfV0 = new guiDoubleField(envParms.getAmbVel().y(d_velUnit));
         d_dfW0 = new guiDoubleField(envParms.getAmbVel().z(d_velUnit));
         d_dfGvecX = new guiDoubleField(envParms.getGravityAccel().x(d_accelUnit));
         d_dfGvecY = new guiDoubleField(envParms.getGravityAccel().y(d_accelUnit));
         d_dfGvecZ = new guiDoubleField(envParms.getGravityAccel().z(d_accelUnit));
         
         // This text field is never shown. It only supplies a six-column preferred size for the
         // six vector component fields.
         JTextField temp = new JTextField(6);
         d_dfU0.setPreferredSize(temp.getPreferredSize());
         d_dfV0.setPreferredSize(temp.getPreferredSize());
         d_dfW0.setPreferredSize(temp.getPreferredSize());
         d_dfGvecX.setPreferredSize(temp.getPreferredSize());
         d_dfGvecY.setPreferredSize(temp.getPreferredSize());
         d_dfGvecZ.setPreferredSize(temp.getPreferredSize());
         
         d_cbSpecTMPA.addActionListener(new CheckedListener(d_dfTMPA));
         d_cbSpecPRESSAMB.addActionListener(new CheckedListener(d_dfPRESSAMB));
         d_cbAtmTempLapse.addActionListener(new CheckedListener(d_dfAtmTempLapse));
         d_cbRelHum.addActionListener(new CheckedListener(d_dfRelHum));
         d_cbSpecWIND.addActionListener(new CheckedListener(d_dfU0));
         d_cbSpecGravity.addActionListener(new CheckedListener(d_dfGvecX));
         
         buildEnvironmentPanel();
      }
      
      /**
       * Runs the base panel checks, then looks at each surface from the mediator's surface
       * manager. For blower, fan and inflow surfaces with an atmospheric profile, it compares the
       * profile origin with the ground level field. When prompting, an origin below ground asks
       * the user, and Cancel fails the validation.
       */
      public boolean validateData(boolean promptUser, boolean giveFocus) {
         if (!super.validateData(promptUser, giveFocus)) {
            return false;
         }
         
         // The surface manager is iterated directly, so every defined surface is visited, not only
         // those in use.
         for (Surface surf : d_pyroMod.getSurfaceMgr()) {
            ISurfDesc desc = surf.getSurfDesc();
            AirFlow airFlow = null;
            
            // Only these three surface description kinds carry an airflow. For any other kind,
            // airFlow stays null and the surface is skipped.
            if (desc instanceof BlowerSurfDesc) {
               airFlow = ((BlowerSurfDesc) desc).d_airFlow;
            } else if (desc instanceof FanSurfDesc) {
               airFlow = ((FanSurfDesc) desc).d_airFlow;
            } else if (desc instanceof InFlowSurfDesc) {
               airFlow = ((InFlowSurfDesc) desc).d_airFlow;
            }
            
            // Only atmospheric velocity profiles have an origin height to check.
            if ((airFlow == null) || !(airFlow.d_profile instanceof AirFlow.AtmosphericProf)) {
               continue;
            }
            
            // The origin is converted to the display length unit for the comparison. The field
            // value is read whether or not the ground level checkbox is ticked.
            UnitDouble origin = ((AirFlow.AtmosphericProf) airFlow.d_profile).d_origin;
            double groundLevel = d_dfGroundLevel.getValue();
            
            // When prompting, an origin below the ground level asks for confirmation; Cancel fails
            // validation, OK continues to the next surface.
            if (promptUser && (origin.getValue(d_lenUnit) < groundLevel)) {
               // Without promptUser, as in the preview refresh, no comparison dialog is shown and
               // the surface passes. Closing the box returns CLOSED_OPTION rather than
               // CANCEL_OPTION, so it continues like OK. For example, ground level 2.0 with origin
               // 1.5 warns, and Cancel returns false.
               if (JOptionPane.showConfirmDialog(this, String.format(
                     Intl.__("Warning: Ground Level above lowest atmospheric\n" +
                     "velocity profile (%1$s, %2$s)."), surf.getName(), origin.toString()),
                     Intl.__("Warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION) {
                  // The first cancelled warning stops the loop, so later surfaces are not checked.
                  return false;
               }
            }
         }
         
         // Every surface either passed, was skipped, or had its warning confirmed.
         return true;
      }
      
      /**
       * Lays out the scalar settings as checkbox, field and unit rows. The wind and gravity rows
       * each hold a three-row X/Y/Z sub-panel. Each sub-panel spans three grid rows, which is why
       * row is advanced by 3 after the wind block.
       */
      private void buildEnvironmentPanel() {
         d_envPanel.setLayout(new GridBagLayout());
         
         int row = 0;
         GridBagUtil.add(d_envPanel, d_cbSpecTMPA, 0, row, 1, 1, 12, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, d_dfTMPA, 1, row, 1, 1, 12, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, new guiLabel(d_tempUnit + ""), 2, row++, 1, 1, 12, 3, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_envPanel, d_cbSpecPRESSAMB, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, d_dfPRESSAMB, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, new guiLabel(d_pressUnit + ""), 2, row++, 1, 1, 0, 3, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
   
         GridBagUtil.add(d_envPanel, d_cbAtmTempLapse, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, d_dfAtmTempLapse, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, new guiLabel(d_atmUnit + ""), 2, row++, 1, 1, 0, 3, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_envPanel, d_cbRelHum, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, d_dfRelHum, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, new guiLabel("%"), 2, row++, 1, 1, 0, 3, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_envPanel, d_cbGroundLevel, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, d_dfGroundLevel, 1, row, 1, 1, 0, 0, 6, 3, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_envPanel, new guiLabel(d_lenUnit + ""), 2, row++, 1, 1, 0, 3, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_envPanel, d_cbSpecWIND, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
                
         GridBagUtil.add(d_velpan,
                         new guiLabel(Intl.__("X dir") + ":"), 0, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_velpan, d_dfU0, 1, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_velpan, new guiLabel(d_velUnit + ""), 2, 0, 1, 1, 3, 3, 3, 6, 0, 0, 0, GridBagConstraints.WEST);
            
         GridBagUtil.add(d_velpan,
                         new guiLabel(Intl.__("Y dir") + ":"), 0, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_velpan, d_dfV0, 1, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_velpan, new guiLabel(d_velUnit + ""), 2, 1, 1, 1, 3, 3, 3, 6, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_velpan,
                         new guiLabel(Intl.__("Z dir") + ":"), 0, 2, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_velpan, d_dfW0, 1, 2, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_velpan, new guiLabel(d_velUnit + ""), 2, 2, 1, 1, 3, 3, 3, 6, 0, 0, 0, GridBagConstraints.WEST);

         // The wind sub-panel starts on the checkbox's row and spans three rows in columns 1 and
         // 2.
         GridBagUtil.add(d_envPanel, d_velpan, 1, row, 2, 3, 0, -12, 6, 6, 0, 0, 0, GridBagConstraints.NORTHWEST);
         row += 3;

         GridBagUtil.add(d_envPanel, d_cbSpecGravity, 0, row, 1, 1, 0, 12, 12, 12, 0, 0, 0, GridBagConstraints.WEST);

         GridBagUtil.add(d_gravpan,
                         new guiLabel(Intl.__("X dir") + ":"), 0, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_gravpan, d_dfGvecX, 1, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_gravpan, new guiLabel(d_accelUnit + ""), 2, 0, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.WEST);
            
         GridBagUtil.add(d_gravpan,
                         new guiLabel(Intl.__("Y dir") + ":"), 0, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_gravpan, d_dfGvecY, 1, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_gravpan, new guiLabel(d_accelUnit + ""), 2, 1, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_gravpan,
                         new guiLabel(Intl.__("Z dir") + ":"), 0, 2, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.EAST);
         GridBagUtil.add(d_gravpan, d_dfGvecZ, 1, 2, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.CENTER);
         GridBagUtil.add(d_gravpan, new guiLabel(d_accelUnit + ""), 2, 2, 1, 1, 3, 6, 3, 6, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_envPanel, d_gravpan, 1, row, 2, 3, 0, -12, 12, 6, 0, 0, 0, GridBagConstraints.NORTHWEST);

         GridBagUtil.addGlue(d_envPanel);
         
         // Make links.
         LinkStatus.link(d_cbSpecTMPA, new Component[] {d_dfTMPA});
         LinkStatus.link(d_cbSpecPRESSAMB, new Component[] {d_dfPRESSAMB});
         LinkStatus.link(d_cbAtmTempLapse, new Component[] {d_dfAtmTempLapse});
         LinkStatus.link(d_cbRelHum, new Component[] {d_dfRelHum});
         LinkStatus.link(d_cbGroundLevel, new Component[] {d_dfGroundLevel});
         LinkStatus.link(d_cbSpecWIND, new Component[] {d_velpan});
         LinkStatus.link(d_cbSpecGravity, new Component[] {d_gravpan});
      }   
      
      /**
       * Writes each environment setting into envParms. A ticked box stores the field value wrapped
       * in its display unit, and an unticked box stores the blank SimParams default, so edited but
       * unticked fields are discarded.
       */
      public void saveData(SimParams.Environment envParms) {
         // A blank SimParams built on the mediator's surface manager provides the defaults.
         SimParams.Environment defEnvParms = (new SimParams(d_pyroMod.getSurfaceMgr())).getEnvironment();
         
         if (d_cbAtmTempLapse.isSelected()) {
            envParms.setAtmLapseRate(new UnitDouble(d_dfAtmTempLapse.getValue(), d_atmUnit));
         } else {
            envParms.setAtmLapseRate(defEnvParms.getAtmLapseRate());
         }
         
         if (d_cbSpecTMPA.isSelected()) {
            envParms.setAmbTemp(new UnitDouble(d_dfTMPA.getValue(), d_tempUnit));
         } else {
            envParms.setAmbTemp(defEnvParms.getAmbTemp());
         }
         
         if (d_cbSpecPRESSAMB.isSelected()) {
            envParms.setAmbPressure(new UnitDouble(d_dfPRESSAMB.getValue(), d_pressUnit));
         } else {
            envParms.setAmbPressure(defEnvParms.getAmbPressure());
         }
            
         if (d_cbRelHum.isSelected()) {
            envParms.setRelHumidity(d_dfRelHum.getValue());
         } else {
            envParms.setRelHumidity(defEnvParms.getRelHumidity());
         }
         
         if (d_cbGroundLevel.isSelected()) {
            envParms.setGroundLevel(new UnitDouble(d_dfGroundLevel.getValue(), d_lenUnit));
         } else {
            envParms.setGroundLevel(defEnvParms.getGroundLevel());
         }
         
         // The wind vector is built from the three fields in the velocity unit. The whole vector
         // is stored or defaulted as one, never per component.
         if (d_cbSpecWIND.isSelected()) {
            envParms.setAmbVel(new UnitPoint3D(d_dfU0.getValue().doubleValue(), d_dfV0.getValue().doubleValue(), 
                  d_dfW0.getValue().doubleValue(), d_velUnit));
         } else {
            envParms.setAmbVel(defEnvParms.getAmbVel());
         }
            
         if (d_cbSpecGravity.isSelected()) {
            envParms.setGravityAccel(new UnitPoint3D(d_dfGvecX.getValue().doubleValue(), d_dfGvecY.getValue().doubleValue(), 
                  d_dfGvecZ.getValue().doubleValue(), d_accelUnit));
         } else {
            envParms.setGravityAccel(defEnvParms.getGravityAccel());
         }
      }
      
      /**
       * Ticks each box only for a value that differs from the blank default, and then fills its
       * field in the display unit. Null values, and values equal to the default, leave the box
       * unticked, and the field keeps the value set at construction.
       */
      public void loadData() {
         SimParams.Environment envParms = d_pyroMod.getSimParams().getEnvironment();
         SimParams.Environment defEnvParms = (new SimParams(d_pyroMod.getSurfaceMgr())).getEnvironment();
         
         UnitDouble value = envParms.getAtmLapseRate();
            
         // For example, a stored lapse rate equal to the default loads unticked. Any other
         // non-null lapse rate ticks the box and shows the value in the atmospheric gradient unit.
         if ((value != null) && !value.equals(defEnvParms.getAtmLapseRate())) {
            d_cbAtmTempLapse.setSelected(true);
            d_dfAtmTempLapse.setValue(value.getValue(d_atmUnit));
         } else {
            d_cbAtmTempLapse.setSelected(false);
         }
         
         UnitPoint3D vel = envParms.getAmbVel();

         if ((vel != null) && !vel.equals(defEnvParms.getAmbVel())) {
            d_dfU0.setValue(vel.x(d_velUnit));
            d_dfV0.setValue(vel.y(d_velUnit));
            d_dfW0.setValue(vel.z(d_velUnit));
            d_cbSpecWIND.setSelected(true);
         } else {
            d_cbSpecWIND.setSelected(false);
         }
         
         UnitPoint3D grav = envParms.getGravityAccel();
         
         if ((grav != null) && !grav.equals(defEnvParms.getGravityAccel())) {
            d_dfGvecX.setValue(grav.x(d_accelUnit));
            d_dfGvecY.setValue(grav.y(d_accelUnit));
            d_dfGvecZ.setValue(grav.z(d_accelUnit));
            d_cbSpecGravity.setSelected(true);
         } else {
            d_cbSpecGravity.setSelected(false);
         }
   
         value = envParms.getAmbTemp();
         if ((value != null) && !value.equals(defEnvParms.getAmbTemp())) {
            d_cbSpecTMPA.setSelected(true);
            d_dfTMPA.setValue(value.getValue(d_tempUnit));
         } else {
            d_cbSpecTMPA.setSelected(false);
         }
            
         value = envParms.getAmbPressure();
         if ((value != null) && !value.equals(defEnvParms.getAmbPressure())) {
            d_cbSpecPRESSAMB.setSelected(true);
            d_dfPRESSAMB.setValue(value.getValue(d_pressUnit));
         } else {
            d_cbSpecPRESSAMB.setSelected(false);
         }
   
         double val = envParms.getRelHumidity();
         if (val != defEnvParms.getRelHumidity()) {
            d_cbRelHum.setSelected(true);
            d_dfRelHum.setValue(val);
         } else {
            d_cbRelHum.setSelected(false);
         }
         
         value = envParms.getGroundLevel();
         // The ground level is compared with theUtil.equal rather than equals, unlike the other
         // values here. If they differ, the field is filled in the display length unit.
         if (!theUtil.equal(value, defEnvParms.getGroundLevel())) {
            d_cbGroundLevel.setSelected(true);
            d_dfGroundLevel.setValue(value.getValue(d_lenUnit));
         } else {
            d_cbGroundLevel.setSelected(false);
         }
      }
      
      public guiPanel getPanel() {
         return d_envPanel;
      }
   }
   /**
    * Time tab with start and end times, an optional initial time step, two time step lock flags,
    * and the wall update increment.
    */
   private class TimePanel extends guiPanel {
      private final guiCheckBox      d_cbSpecTimeStep;
      private final guiCheckBox      d_lockTimeStep;
      private final guiCheckBox      d_restrictTimeStep;
      private final guiConstUnitDoubleField    d_dfStartTime;
      private final guiConstUnitDoubleField    d_dfEndTime;
      private final guiConstUnitDoubleField    d_dfTimeStep;
      private final guiIntField   d_wallIncFld;
      private final UnitSystem   d_system;
      private final Unit         d_timeUnit;
      private final PyroMod      d_pyroMod;
      private final guiPanel     d_timePanel;
      
      /**
       * The start and end fields are seeded from a new SimParams.Time and range-checked against
       * TIME_RANGE. The time step field may be empty. Ticking its checkbox focuses it.
       */
      public TimePanel(PyroMod mediator) {
         d_pyroMod = mediator;
         d_system = ((EltaBex) Application.getApp()).getUnitSystem();
         d_timeUnit = d_system.getTimeUnit();

         // This Time object is used only to seed the start and stop fields before loadData.
         SimParams.Time timeParms = new SimParams.Time();
         d_timePanel = new guiPanel();
         
         d_lockTimeStep = new guiCheckBox(Intl.__("Do not allow time step changes"));
         d_restrictTimeStep = new guiCheckBox(Intl.__("Do not allow time step to exceed initial"));
         d_cbSpecTimeStep = new guiCheckBox(Intl.__("Initial Time Step:"));
         d_dfEndTime = new guiConstUnitDoubleField(d_timeUnit, timeParms.getStopTime(), (ValueRange) SimParams.Time.TIME_RANGE);
         d_dfStartTime = new guiConstUnitDoubleField(d_timeUnit, timeParms.getStartTime(), (ValueRange) SimParams.Time.TIME_RANGE);
         d_dfTimeStep = new guiConstUnitDoubleField(d_timeUnit, SimParams.Time.TIME_STEP_RANGE);
         d_dfTimeStep.setEmptyAllowed(true);
         // The wall increment starts at 2 and is limited by WALL_INC_RANGE until loadData sets the
         // stored value.
         d_wallIncFld = new guiIntField(2, SimParams.Time.WALL_INC_RANGE);
         d_cbSpecTimeStep.addActionListener(new CheckedListener(d_dfTimeStep));
         
         buildTimePanel();
      }
      
      private void buildTimePanel() {
         d_timePanel.setLayout(new GridBagLayout());
         
         int row = 0;
         guiLabel lblStartTime = new guiLabel(Intl.__("Start Time:"));
         GridBagUtil.add(d_timePanel, lblStartTime, 0, row, 1, 1, 12, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, d_dfStartTime, 1, row, 1, 1, 12, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, new guiLabel(d_timeUnit.toString()), 2, row++, 1, 1, 12, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
   
         guiLabel lblEndTime = new guiLabel(Intl.__("End Time:"));
         GridBagUtil.add(d_timePanel, lblEndTime, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, d_dfEndTime, 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, new guiLabel(d_timeUnit.toString()), 2, row++, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
   
         GridBagUtil.add(d_timePanel, d_cbSpecTimeStep, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, d_dfTimeStep, 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, new guiLabel(d_timeUnit.toString()), 2, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.add(d_timePanel, d_lockTimeStep, 0, row++, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, d_restrictTimeStep, 0, row++, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
   
         guiLabel lblWallIncr = new guiLabel(Intl.__("Wall Update Increment:"));
         GridBagUtil.add(d_timePanel, lblWallIncr, 0, row, 1, 1, 0, 12, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, d_wallIncFld, 1, row, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         GridBagUtil.add(d_timePanel, new guiLabel(Intl.__("frames")), 2, row++, 1, 1, 0, 0, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
         
         GridBagUtil.addGlue(d_timePanel);
         
         LinkStatus.link(d_cbSpecTimeStep, new Component[] {d_dfTimeStep});
      }
      
      /**
       * Writes the lock flags, start, stop and wall increment directly. The initial step comes
       * from the field when ticked, and from the blank SimParams default otherwise.
       */
      public void saveData(SimParams.Time simDataTimeParms) {
         SimParams.Time defTimeParms = (new SimParams(d_pyroMod.getSurfaceMgr())).getTime();
         
         // Both lock flags are passed in one call, fixed lock first, then the limit to the initial
         // step.
         simDataTimeParms.setTimeStepLocks(d_lockTimeStep.isSelected(), 
               d_restrictTimeStep.isSelected());
         simDataTimeParms.setStartTime(d_dfStartTime.getValue());
         simDataTimeParms.setStopTime(d_dfEndTime.getValue());
         
         if (d_cbSpecTimeStep.isSelected()) {
            simDataTimeParms.setInitTimeStep(d_dfTimeStep.getValue());
         } else {
            simDataTimeParms.setInitTimeStep(defTimeParms.getInitTimeStep());
         }
         
         simDataTimeParms.setWallIncrement(d_wallIncFld.getValue());
      }
      
      /**
       * Loads every time setting. The time step field always gets the stored step, but its box is
       * ticked only for a non-null step that differs from the default.
       */
      public void loadData() {
         SimParams.Time simDataTimeParms = d_pyroMod.getSimParams().getTime();
         SimParams.Time defTimeParms = (new SimParams(d_pyroMod.getSurfaceMgr())).getTime();
         
         d_lockTimeStep.setSelected(simDataTimeParms.lockTimeSteps());
         d_restrictTimeStep.setSelected(simDataTimeParms.restrictTimeSteps());
         d_dfStartTime.setValue(simDataTimeParms.getStartTime());
         d_dfEndTime.setValue(simDataTimeParms.getStopTime());
         
         UnitDouble val = simDataTimeParms.getInitTimeStep();
         
         d_dfTimeStep.setValue(val);
         
         // For example, a stored initial step equal to the default loads unticked, so saving
         // without changes writes the default back.
         if ((val != null) && !val.equals(defTimeParms.getInitTimeStep())) {
            d_cbSpecTimeStep.setSelected(true);
         } else {
            d_cbSpecTimeStep.setSelected(false);
         }
         
         // The wall increment is loaded unconditionally, with no checkbox.
         d_wallIncFld.setValue(simDataTimeParms.getWallIncrement());
      }
      
      public guiPanel getPanel() {
         return d_timePanel;
      }
   }
}
