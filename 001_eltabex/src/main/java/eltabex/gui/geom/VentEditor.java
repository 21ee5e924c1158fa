/*
 * Builds the vent page of an object dialog: a surface chooser, an outline checkbox, a
 * texture-origin panel and a fire-spread panel, plus an extra tab for vents whose surface is named
 * OPEN and an optional evacuation tab. load reads each property across all selected vents and
 * shows blank or null where they differ. save writes back only fields that hold a value, so a
 * blank field leaves each vent's own value as it was. Every surface selection change runs
 * updateSelSurf, which enables the fire-spread and control panels and adds or removes the OPEN tab
 * on the parent dialog. d_controlPnl is only set by add, so the control panel is toggled only
 * after add has run.
 */
package eltabex.gui.geom;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FireSpread;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.geom.Vent;
import eltabex.domain.geom.Vent.OpenProps;
import eltabex.gui.TimeFunctionEditor;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.gui.controls.ControlSelPnl;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiLabel;
import melvotra.gui.guiMultiStateCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.gui.table.guiTable;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.DoubleVR;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.Pair;
import melvotra.util.PropertyUtil;
import melvotra.util.SortCache;

/**
 * The parent dialog calls add to lay out the fields and getExtraTabs for the tabs, then load and
 * save on the vents being edited.
 */
public class VentEditor implements FDSObjectDialog.IEditor<Vent> {
  /**
   * Both adding and removing the tab go through this title, so every addExtraTab and
   * removeExtraTab call must pass this same constant.
   */
  private static final String OPEN_PROPS_TAB = Intl.__("Open Properties");

  private final FDSObjectDialog d_parent;
  private final guiMultiStateCheckBox d_outlineCB;
  private final SurfaceComboBox d_surfCB;
  private final TexOriginPanel d_texOriginPanel;
  private final FireSpreadPnl d_fireSpreadPnl;
  private final OpenPropsPnl d_openPropsPnl;
  /**
   * Not final because it is taken from the dialog in add; it stays null until then, and
   * updateSelSurf checks for that.
   */
  private ControlSelPnl d_controlPnl;
  /**
   * Null when the module has evacuation disabled; every use below checks for null first.
   */
  private final EvacPanel d_evacPanel;

  /**
   * Set on load when the loaded vents have differing surfaces and at least
   * one of them uses the "OPEN" surface. While no single surface is
   * selected, this keeps the OPEN properties tab in the dialog.
   */
  private boolean d_openSurfLoaded = false; 

  /**
   * Same as d_openSurfLoaded, for surfaces that support user control.
   */
  private boolean d_ctrlSurfLoaded = false;

  public VentEditor(FDSObjectDialog parent, PyroMod mod) {
    d_parent = parent;
    d_outlineCB = new guiMultiStateCheckBox(Intl.__("Display as Outline"));
    d_surfCB = new SurfaceComboBox(mod.getSurfaceMgr(), mod.getDefaultSurface());
    d_texOriginPanel = new TexOriginPanel();
    d_fireSpreadPnl = new FireSpreadPnl(d_surfCB);
    d_openPropsPnl = new OpenPropsPnl();
    d_evacPanel = mod.getFdsEvacEnabled() ? new EvacPanel() : null;

    // Runs on every selection change, including the ones load makes through setSelectedItem.
    d_surfCB.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateSelSurf();
      }
    });
  }

  public Class<Vent> getType() {
    return Vent.class;
  }

  public String getDialogTitle() {
    return Intl.__("Vent Properties");
  }

  /**
   * Always returns true; nothing here is checked before save.
   */
  public boolean validateData(boolean warn, boolean strict) {
    return true;
  }

  /**
   * Each component takes the next grid row, starting at gridy. The returned value is the first
   * unused row, so the dialog can keep adding rows below these.
   */
  public int add(FDSObjectDialog dialog, guiPanel pan, int gridy, int lblHorzInset,
                 int lblVertInset, int lblVertSpace, int fldHorzInset)
  {
    // Kept so updateSelSurf can enable or disable control input according to the selected surface.
    d_controlPnl = dialog.getControlPanel();

    // The control input rows come first; addControlInput returns the row that follows them.
    gridy = dialog.addControlInput(pan, gridy);

    GridBagUtil.add(pan, new guiLabel(Intl.__("Surface:")), 0, gridy, 10, 1, lblHorzInset,
                    lblVertInset, 6, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);

    GridBagUtil.add(pan, d_surfCB, 1, gridy++, 10, 1, 0, lblVertInset, 6, fldHorzInset, 0,
                    0.0, 0.0, GridBagConstraints.WEST);

    gridy = dialog.addColor(pan, gridy);

    GridBagUtil.add(pan, d_outlineCB, 0, gridy++, 10, 1, 0, lblVertInset, 6, fldHorzInset, 0,
                    0.0, 0.0, GridBagConstraints.WEST);

    GridBagUtil.add(pan, d_texOriginPanel, 0, gridy++, 10, 1, 0, lblVertInset, 6, fldHorzInset, 2,
                    1.0, 0, GridBagConstraints.WEST);

    GridBagUtil.add(pan, d_fireSpreadPnl, 0, gridy++, 10, 1, 0, lblVertInset, 6, fldHorzInset, 2,
                    1.0, 0, GridBagConstraints.WEST);

    return gridy;
  }

  /**
   * Returns true if <CODE>s</CODE> supports user control.
   * @see eltabex.gui.controls.ControlSelPnl
   */
  private static boolean isControllableSurf(Surface s) {
    // Matches by name only: a surface named OPEN, MIRROR or HVAC counts as not controllable, and
    // any other name counts as controllable.
    return !s.getName().equals("OPEN") && !s.getName().equals("MIRROR") &&
           !s.getName().equals("HVAC");
  }

  private void updateSelSurf() {
    Surface surf = (Surface)d_surfCB.getSelectedItem();
    // A null selection means the loaded vents have mixed surfaces, and that always disables fire
    // spread.
    d_fireSpreadPnl.setEnabled(surf != null && Vent.isValidFireSpreadSurf(surf));
    // Must follow setEnabled, because updateFireSpreadOriginEnabled returns early while the panel
    // is disabled.
    d_fireSpreadPnl.updateFireSpreadOriginEnabled();

    if (d_controlPnl != null) {
      // With no single surface selected, the flag from load decides. Example: one OPEN vent and
      // one INERT vent leave the combo box null and set d_ctrlSurfLoaded, so control stays
      // enabled.
      boolean ctrlSurf = (surf == null && d_ctrlSurfLoaded) || (surf != null && isControllableSurf(surf));
      d_controlPnl.setEnabled(ctrlSurf);
    }

    // The same fallback applies to the OPEN tab: with mixed surfaces, any OPEN vent among them
    // keeps the tab.
    if ((surf == null && d_openSurfLoaded) ||
        (surf != null && surf.getName().equals("OPEN"))) 
    {
      d_parent.addExtraTab(OPEN_PROPS_TAB, d_openPropsPnl);
    } else {
      d_parent.removeExtraTab(OPEN_PROPS_TAB);
    }
  }

  public List<Pair<String, guiPanel>> getExtraTabs() {
    List<Pair<String, guiPanel>> tabs = new ArrayList<Pair<String, guiPanel>>();
    // The OPEN tab is always offered here; updateSelSurf removes it when the current selection
    // does not call for it.
    tabs.add(new Pair<String, guiPanel>(OPEN_PROPS_TAB, d_openPropsPnl));
    if (d_evacPanel != null) {
      tabs.add(new Pair<String, guiPanel>(Intl.__("Evac"), d_evacPanel));
    }
    return tabs;
  }

  public void load(PyroMod mod, Collection<? extends Vent> items) {
    Object obj = FDSComposite.getProperty(Vent.surfProp, items);
    // Any result that is not a Surface clears the selection, so the combo box shows blank and save
    // leaves every vent's surface unchanged.
    if (!(obj instanceof Surface)) {
      d_surfCB.setSelectedItem(null);
    } else {
      d_surfCB.setSelectedItem((Surface)obj);
    }

    obj = FDSComposite.getProperty(Vent.texOriginProp, items);
    // In the same way, a result that is not a TexOrigin loads null into the texture-origin panel.
    TexOrigin texo = (obj instanceof TexOrigin)?((TexOrigin)obj):null;
    d_texOriginPanel.load(texo);

    d_fireSpreadPnl.load(items);

    // save uses the same option property, so the checkbox state goes back to the same flag.
    FDSDialogsUtil.loadBoolean(items, d_outlineCB, new Vent.OptionProp(1));

    // The flags are reset on each load so an earlier selection cannot keep the tab or control
    // panel. They are recomputed only when no single surface was found.
    d_openSurfLoaded = false;
    d_ctrlSurfLoaded = false;
    if (d_surfCB.getSelectedItem() == null) {
      for (Vent v : items) {
        if (v.getSurface().getName().equals("OPEN")) d_openSurfLoaded = true;
        d_ctrlSurfLoaded |= isControllableSurf(v.getSurface());
        // The scan stops once both flags are true, since neither can turn false again.
        if (d_openSurfLoaded && d_ctrlSurfLoaded) break;
      }
    }
    // The listener already ran during setSelectedItem above, before these flags were recomputed,
    // so the panels are updated again here using the new flags.
    updateSelSurf();

    d_openPropsPnl.load(mod, items);
    if (d_evacPanel != null) d_evacPanel.load(mod, items);
  }

  public void save(PyroMod mod, Collection<? extends Vent> items) {
    Surface surf = (Surface)d_surfCB.getSelectedItem();
    // A null surface, meaning mixed or blank, leaves each vent's surface unchanged.
    if (surf != null) {
      FDSComposite.setProperty(Vent.surfProp, surf, items);
    }

    TexOrigin origin = d_texOriginPanel.save();
    // A null texture origin from the panel means there is nothing to write.
    if (origin != null) FDSComposite.setProperty(Vent.texOriginProp, origin, items);

    d_fireSpreadPnl.save(items);
    FDSDialogsUtil.saveBoolean(mod, items, d_outlineCB, new Vent.OptionProp(1));

    // Runs after the surface has been written, because OpenPropsPnl.save checks each vent's
    // current surface name to decide whether to clear or default its open properties.
    d_openPropsPnl.save(mod, items);
    if (d_evacPanel != null) d_evacPanel.save(mod, items);
  }

  /**
   * Tab for exterior temperature, dynamic pressure with its ramp, and per-species mixture
   * fractions. Its load and save read and write the vents' OpenProps through the static property
   * accessors below.
   */
  private static class OpenPropsPnl extends guiPanel {
    private final guiUnitDoubleField d_tempFld;
    private final guiUnitDoubleField d_pressureFld;
    private final TimeFunctionEditor d_pressureFuncEditor;
    private final SpecFracTblMdl d_specTblMdl = new SpecFracTblMdl();

    /**
     * Positive infinity in Celsius, registered as the temperature field's "TMPA" special value.
     * save compares it by identity and stores it on a vent as null.
     */
    private final static UnitDouble TMPA = 
      new UnitDouble(Double.POSITIVE_INFINITY, SI.CELSIUS);

    public OpenPropsPnl() {
      super(new GridBagLayout());

      guiTable specTbl = new guiTable(d_specTblMdl, 0);
      specTbl.setPreferredScrollableViewportSize(new Dimension(60, 60));
      JScrollPane specScroll = new JScrollPane(specTbl);

      UnitSystem us = EltaBex.getApp().getUnitSystem();
      d_tempFld = new guiUnitDoubleField(us.getUnit(1));
      d_tempFld.addSpecialValue("TMPA", TMPA);
      // An empty field is allowed so that differing values can show blank and be left untouched on
      // save.
      d_tempFld.setEmptyAllowed(true);
      d_pressureFld = new guiUnitDoubleField(us.getUnit(39));
      d_pressureFuncEditor = new TimeFunctionEditor(
        Intl.__("Pressure Ramp"), GridBagConstraints.WEST, false
      );
      d_pressureFld.setEmptyAllowed(true);
    
      guiLabel tempLbl = new guiLabel(Intl.__("Exterior Temperature") + ":");
      guiLabel pressureLbl = new guiLabel(Intl.__("Dynamic Pressure") + ":");
      TitleSeparator specFracSep = 
        new TitleSeparator(Intl.__("Species Mixture Fractions"));
    
      int y = 0;
      GridBagUtil.add(this, tempLbl, 
        0, y, 2, 1, 0, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST
      );
      GridBagUtil.add(this, d_tempFld,
        2, y, 1, 1, 0, 0, 0, 0, 0, 0, 0, GridBagConstraints.WEST
      );
    
      ++y;
      GridBagUtil.add(this, pressureLbl,
        0, y, 2, 1, 6, 0, 0, 12, 0, 0, 0, GridBagConstraints.WEST
      );
      GridBagUtil.add(this, d_pressureFld,
        2, y, 1, 1, 6, 0, 0, 0, 0, 0, 0, GridBagConstraints.WEST
      );
      // The ramp editor lays out its own components, starting on the next row.
      d_pressureFuncEditor.addToPanel(this, 0, ++y, 6, 0, 0, 0);

      ++y;
      GridBagUtil.add(this, specFracSep,
        0, y, 10, 1, 6, 0, 0, 0, 2, 1.0, 0, GridBagConstraints.WEST
      );

      ++y;
      GridBagUtil.add(this, specScroll,
        0, y, 10, 1, 6, 12, 0, 0, 1, 1.0, 1.0, GridBagConstraints.WEST
      );
    }
  
    /**
     * If no OPEN vents are loaded, shows the default values.
     * If multiple OPEN vents have different OPEN properties, 
     * will show blank values
     * <CODE>mod</CODE> is that project's module.
     */
    public void load(PyroMod mod, Collection<? extends Vent> items) {
      // The filter flags each vent whose surface is not named OPEN. The collection built from it
      // is the one all later reads use, and an empty collection loads the defaults.
      Collection<? extends Vent> nonOpen = new FilteredCollection<Vent>(
        items, Vent.class, new NonOpenFilter()
      );
      if (nonOpen.isEmpty()) {
        OpenProps dflt = OpenProps.DEFAULT;
        d_tempFld.setValue(TMPA);
        d_pressureFld.setValue(dflt.pressure.val);
        d_pressureFuncEditor.loadFunction(dflt.pressure.func);
        d_specTblMdl.loadDefault(mod);
        return;
      }

      Object obj = PropertyUtil.getProperty(s_extTempProp, nonOpen);
      UnitDouble temp = null;
      // Differing or unsupported values show blank. A null value, which is how TMPA is stored,
      // shows as TMPA again.
      if (obj == PropertyUtil.NON_UNIFORM || obj == PropertyUtil.NOT_SUPPORTED) {
        temp = null;
      } else {
        temp = (obj == null)?(TMPA):(UnitDouble)obj;
      }
      d_tempFld.setValue(temp);
  
      obj = PropertyUtil.getProperty(s_pressureProp, nonOpen);
      TimeBasedValue<UnitDouble> pressure = 
        (obj instanceof TimeBasedValue)?((TimeBasedValue<UnitDouble>)obj):null;
    
      UnitDouble pressureVal = (pressure == null)?(null):(pressure.val);
      TimeFunction pressureFunc = (pressure == null)?(null):(pressure.func);
      d_pressureFld.setValue(pressureVal);
      d_pressureFuncEditor.loadFunction(pressureFunc);
      d_specTblMdl.load(mod, nonOpen);
    }
  
    public void save(PyroMod mod, Collection<? extends Vent> items) {
      // This loop must run before the property writes below, because those setters build the new
      // OpenProps from the vent's existing one.
      for (Vent v : items) {
        if (!v.getSurface().getName().equals("OPEN")) {
          /* If surface is no longer open, no reason to remember this settings. */
          v.setOpenProps(null);
        } else {
          /* OPEN vents without open properties get the defaults. */
          if (v.getOpenProps() == null) v.setOpenProps(OpenProps.DEFAULT);
        }
      }

      Collection<? extends Vent> nonOpen = new FilteredCollection<Vent>(
        items, Vent.class, new NonOpenFilter()
      );

      UnitDouble temp = d_tempFld.getValue();
      // A blank field leaves every vent's temperature unchanged.
      if (temp != null) {
        /* TMPA is stored as null. */
        if (temp == TMPA) temp = null;
        PropertyUtil.setProperty(s_extTempProp, temp, nonOpen);
      }

      UnitDouble pressure = d_pressureFld.getValue();
      TimeFunction pressureFunc = d_pressureFuncEditor.saveFunction();
    
      // Pressure is written only when both a value and a ramp function are present; if either is
      // missing, each vent keeps its stored pressure.
      if (pressure != null && pressureFunc != null) {
        TimeBasedValue<UnitDouble> val = 
          new TimeBasedValue<UnitDouble>(pressure, pressureFunc);
        PropertyUtil.setProperty(s_pressureProp, val, nonOpen);
      }

      d_specTblMdl.save(mod, nonOpen);
    }

    /**
     * Two columns, species name and mixture fraction. The rows follow d_specs, and d_vals is a
     * parallel list with the same indexes.
     */
    private static class SpecFracTblMdl extends AbstractTableModel {
      private final Unit d_mixFrac;
      private SortCache<ExSpec> d_specs;
      private List<UnitDouble> d_vals;

      public SpecFracTblMdl() {
        d_mixFrac = EltaBex.getApp().getUnitSystem().getUnit(26);
        // Starts empty, so the table has zero rows until something is loaded.
        d_specs = new SortCache<ExSpec>(Collections.<ExSpec>emptyList());
        d_vals = Collections.emptyList();
      }

      /**
       * Rebuilds the rows from the module's species sorted by name, each with a fraction of zero
       * in the display unit.
       */
      public void loadDefault(PyroMod mod) {
        d_specs = new SortCache<ExSpec>(mod.getExSpecList().sortByName());
        UnitDouble zero = new UnitDouble(0.0, d_mixFrac);
        d_vals = new ArrayList<UnitDouble>(d_specs.size());
        for (int i = 0; i < d_specs.size(); ++i) d_vals.add(zero);
      }

      /**
       * Will show blank values if multiple <CODE>items</CODE> have different
       * specie frac.
       * <CODE>mod</CODE> is the current loaded project
       */
      public void load(PyroMod mod, Collection<? extends Vent> items) {
        // The rows are reset to the defaults first, then each fraction is overwritten with the
        // shared value, or with null where the vents differ.
        loadDefault(mod);
        for (ExSpec spec : d_specs) {
          Object val = PropertyUtil.getProperty(new SpecProp(spec), items);
          if (!(val instanceof UnitDouble)) val = null;
          // indexOf finds the row for this species, keeping d_vals aligned with d_specs.
          d_vals.set(d_specs.indexOf(spec), (UnitDouble)val);
        }
        // Uses a structure change rather than a data change because the species count may differ
        // from the previous load.
        fireTableStructureChanged();
      }

      public void save(PyroMod mod, Collection<? extends Vent> items) {
        for (ExSpec spec : d_specs) {
          SpecProp prop = new SpecProp(spec);
          UnitDouble mf = d_vals.get(d_specs.indexOf(spec));
          // A blank cell is skipped, so each vent keeps its own fraction for that species.
          if (mf == null) continue;
          PropertyUtil.setProperty(prop, mf, items);
        }
      }

      /**
       * Only the fraction column can be edited.
       */
      public boolean isCellEditable(int r, int c) { return c == 1; }

      public int getColumnCount() { return 2; }

      public Class<?> getColumnClass(int column) {
        switch (column) {
        case 0: return String.class;
        case 1: return Double.class;
        default: return null;
        }
      }

      public String getColumnName(int column) {
        switch (column) {
        case 0: return Intl.__("Species");
        case 1: return Intl.__("Mixture Fraction") + 
                       String.format(" (%s)", d_mixFrac.toString());
        default: return null;
        }
      }

      public int getRowCount() { return d_specs.size(); }

      public Object getValueAt(int row, int column) {
        switch (column) {
        case 0: return d_specs.get(row).getName();
        case 1:
          UnitDouble ud = d_vals.get(row);
          // Values are shown converted to d_mixFrac; null shows as an empty cell.
          return (ud == null)?(null):(ud.getValue(d_mixFrac));
        default:
          return null;
        }
      }

      public void setValueAt(Object value, int row, int column) {
        if (column != 1) return;
        // Anything other than a Double, such as a cleared cell, stores null, which save then
        // skips.
        UnitDouble ud = (value instanceof Double)?
          (new UnitDouble((Double)value, d_mixFrac)):(null);
        d_vals.set(row, ud);
        fireTableCellUpdated(row, column);
      }

      /**
       * Reads and writes one species' fraction inside a vent's OpenProps.
       */
      private static class SpecProp extends PropertyUtil.AProp<Vent, UnitDouble> {
        private final UnitDouble d_zero = SIUS.newud(0.0, 26);
        private final ExSpec d_spec;
        public SpecProp(ExSpec spec) { super(Vent.class); d_spec = spec; }
        public Object get(Vent v) {
          OpenProps p = v.getOpenProps();
          if (p == null) return null;
          UnitDouble ud = p.species.get(d_spec);
          // A vent with no OpenProps reads as null. A species missing from the map reads as zero.
          return (ud == null)?(d_zero):(ud);
        }
        public void set(Vent v, UnitDouble value) {
          OpenProps p = v.getOpenProps();
          assert p != null;
          // The map is copied into a new IdentityHashMap and the whole OpenProps is replaced, so
          // the vent's previous OpenProps object is never changed.
          IdentityHashMap<ExSpec, UnitDouble> species = 
            new IdentityHashMap<ExSpec, UnitDouble>(p.species);
          // Zero is stored by removing the key, which matches get treating a missing species as
          // zero.
          if (value.equals(d_zero)) {
            species.remove(d_spec);
          } else {
            species.put(d_spec, value);
          }
          v.setOpenProps(new OpenProps(p.temp, p.pressure, species));
        }
      }
    }

    private static class NonOpenFilter implements IObjectFilter<Vent> {
      public boolean shouldFilter(Vent v) {
        // Checks the surface name only, in the same way as the other OPEN tests in this class.
        return !v.getSurface().getName().equals("OPEN");
      }
    }
  }
  
  /**
   * get falls back to the default temperature when a vent has no OpenProps. set rebuilds
   * OpenProps, keeping the existing pressure and species.
   */
  private static final PropertyUtil.IProp<Vent, UnitDouble> s_extTempProp = 
    new PropertyUtil.AProp<Vent, UnitDouble>(Vent.class) {
      public Object get(Vent v) {
        return (v.getOpenProps() != null)?(v.getOpenProps().temp):(OpenProps.DEFAULT.temp);
      }
      public void set(Vent v, UnitDouble value) {
        OpenProps props = v.getOpenProps();
        v.setOpenProps(new OpenProps(value, props.pressure, props.species));
      }
    };

  /**
   * Same pattern as s_extTempProp, for the time-based pressure.
   */
  private static final PropertyUtil.IProp<Vent, TimeBasedValue<UnitDouble>> s_pressureProp = 
    new PropertyUtil.AProp<Vent, TimeBasedValue<UnitDouble>>(Vent.class) {
      public Object get(Vent v) {
        return (v.getOpenProps() != null)?(v.getOpenProps().pressure):(OpenProps.DEFAULT.pressure);
      }
      public void set(Vent v, TimeBasedValue<UnitDouble> value) {
        OpenProps props = v.getOpenProps();
        v.setOpenProps(new OpenProps(props.temp, value, props.species));
      }
    };

  /**
   * Same pattern, for the whole species map.
   */
  private static final PropertyUtil.IProp<Vent, Map<ExSpec, UnitDouble>> s_specProp =
    new PropertyUtil.AProp<Vent, Map<ExSpec, UnitDouble>>(Vent.class) {
      public Object get(Vent v) {
        return (v.getOpenProps() != null)?(v.getOpenProps().species):(OpenProps.DEFAULT.species);
      }
      public void set(Vent v, Map<ExSpec, UnitDouble> value) {
        OpenProps props = v.getOpenProps();
        v.setOpenProps(new OpenProps(props.temp, props.pressure, value));
      }
    };

  /**
   * Fire-spread section. A spread rate of zero removes a vent's fire spread, and a positive rate
   * together with an origin sets one.
   */
  private static class FireSpreadPnl extends guiPanel {
    private final Point3DPanel d_fireOriginPnl;
    private final guiUnitDoubleField d_spreadRateFld;

    /**
     * Read-only accessor; its setter does nothing. A vent without fire spread reads as rate zero,
     * so such vents compare equal to zero-rate ones.
     */
    private final FDSComposite.IObjectProp rateProp =
      new FDSComposite.AObjectProp<Vent, UnitDouble>(Vent.class) {
      public void set(Vent v, UnitDouble value) { /* do nothing */ }
      public Object get(Vent v) {
        FireSpread fs = v.getFireSpread();
        if (fs == null) {
          return new UnitDouble(0.0, SIUS.unit(8));
        } else {
          return fs.d_spreadRate;
        }
      }
    };

    /**
     * Read-only in the same way; a vent without fire spread reads as the origin point (0,0,0) in
     * meters.
     */
    private final FDSComposite.IObjectProp originProp =
      new FDSComposite.AObjectProp<Vent, UnitPoint3D>(Vent.class) {
      public void set(Vent v, UnitPoint3D value) { /* do nothing */ }
      public Object get(Vent v) {
        FireSpread fs = v.getFireSpread();
        if (fs == null) {
          return new UnitPoint3D(0.0, 0.0, 0.0, SI.METER);
        } else {
          return fs.d_source;
        }
      }
    };

    public FireSpreadPnl(SurfaceComboBox surfFld) {
      super(new GridBagLayout());
      
      d_fireOriginPnl = new Point3DPanel(Intl.__("Origin"));
      
      UnitSystem us = EltaBex.getApp().getUnitSystem();
      d_spreadRateFld = new guiUnitDoubleField(us.getVelocityUnit(),
        DoubleVR.above(0.0, true)
      );
      // Key release and focus loss both recheck the origin panel, so its enabled state follows the
      // rate while the user types.
      d_spreadRateFld.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          updateFireSpreadOriginEnabled();
        }
      });
      d_spreadRateFld.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) { }
        public void focusLost(FocusEvent e) {
          updateFireSpreadOriginEnabled();
        }
      });
      d_spreadRateFld.setEmptyAllowed(true);
      
      TitleSeparator fireSpreadSep = 
        new TitleSeparator(Intl.__("Fire Spread"));
      
      guiLabel spreadRateLbl = new guiLabel(Intl.__("Spread Rate:"));
      
      int y = 0;
      GridBagUtil.add(this, fireSpreadSep,
        0, y, 5, 1, 0, 0, 6, 0, 2, 1.0, 0, GridBagConstraints.WEST
      );
    
      ++y;
      GridBagUtil.add(this, spreadRateLbl,
        0, y, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST
      );
      GridBagUtil.add(this, d_spreadRateFld,
        1, y, 1, 1, 0, 0, 6, 0, 0, 0, 0, GridBagConstraints.WEST
      );
    
      ++y;
      GridBagUtil.add(this, d_fireOriginPnl,
        0, y, 5, 1, 0, 12, 0, 0, 0, 0, 0, GridBagConstraints.WEST
      );

      // The starting enabled state comes from the combo box's current selection.
      setEnabled(Vent.isValidFireSpreadSurf((Surface)surfFld.getSelectedItem()));
    }

    public void load(Collection<? extends Vent> items) {
      Object val = FDSComposite.getProperty(rateProp, items);
      val = val instanceof UnitDouble?val:null;
      d_spreadRateFld.setValue((UnitDouble)val);
      
      val = FDSComposite.getProperty(originProp, items);
      val = val instanceof UnitPoint3D?val:null;
      d_fireOriginPnl.load((UnitPoint3D)val);

      // Called after the rate is loaded so the origin panel matches it.
      updateFireSpreadOriginEnabled();
    }

    public void save(Collection<? extends Vent> items) {
      UnitDouble spreadRate = d_spreadRateFld.getValue();
      // A blank rate changes nothing. A rate of 0.0 clears fire spread on all vents. Any other
      // rate needs an origin from the panel, and without one nothing is written.
      if (spreadRate == null) return;
      if (spreadRate.getValueNoUnit() == 0.0) {
        FDSComposite.setProperty(Vent.fireSpreadProp, null, items);
      } else {
        UnitPoint3D point = d_fireOriginPnl.save();

        if (point != null) {
          FireSpread fs = new FireSpread(point, spreadRate);
          FDSComposite.setProperty(Vent.fireSpreadProp, fs, items);
        }
      }
    }

    private void updateFireSpreadOriginEnabled() {
      // Returns early while the field text is invalid or the panel is disabled, leaving the origin
      // panel's state as it was.
      if (!d_spreadRateFld.validateData(false, false)) return;
      if (!isEnabled()) return;
      UnitDouble ud = d_spreadRateFld.getValue();
      // The origin is enabled only for a positive rate. Example: 0.5 enables it, while blank or
      // 0.0 disables it.
      boolean enabled = ud != null && ud.getValueNoUnit() > 0.0;
      d_fireOriginPnl.setEnabled(enabled);
    }
  }
}
