/*
 * Builds a two-tab dialog that edits a Settings object: a General tab with colour, empty-layer,
 * background-image and lines-to-walls checkboxes plus wall width and height fields, and an
 * Entities tab with one checkbox per entity key. Callers use init(Settings) to copy the current
 * values into the widgets and saveInto(Settings) to write them back; both forward to the two
 * panels. Wall sizes are shown and read in the Settings' source length unit. Settings.set only
 * marks observers as changed when a value differs, so saving untouched widgets does not flag a
 * change.
 */
package eltabex.dxf;

import static eltabex.Intl.__;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.Unit;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

/** GUI for configuring settings like what to import and how to import
 *  it.
 *
 */
@SuppressWarnings("serial")
public class SettingsDlg extends guiDialog {
    /**
     * The two tab panels; they hold every widget, and the dialog's own init and saveInto just
     * forward to them.
     */
    private final GeneralPanel d_pGen;
    private final TempEntitiesPanel d_pEnt;

    /** entire dialog settings */
    public SettingsDlg(JDialog owner) {
        super (owner, __("DXF Import Preferences"), 9);
        d_pGen = new GeneralPanel();
        d_pEnt = new TempEntitiesPanel(this);
        final JTabbedPane pane = new JTabbedPane();
        pane.addTab(__("General"), d_pGen);
        pane.addTab(__("Entities"), d_pEnt);
        
        getDialogPane().setLayout(new BorderLayout());
        getDialogPane().add(pane, BorderLayout.CENTER);
    }
    
    /** initializes the GUI with values from the Settings object */
    public void init (Settings s) {
        // Every key that the panels read must already be in s, because getBoolVal unboxes the
        // stored Boolean and throws on a missing key; a Settings built with its constructor fills
        // them all.
        d_pGen.init(s);
        d_pEnt.init(s);
    }
    
    /** saves the values from the GUI into the Settings object */
    public void saveInto (Settings s) {
        d_pGen.saveInto(s);
        d_pEnt.saveInto(s);
    }
    
    /* ============== Utility ============== */
    
    private static UnitDouble udFor(Unit u, guiDoubleField fld) {
        // Pairs the field's number with the unit, so a field holding 3.0 with inches as the unit
        // becomes 3.0 inches.
        return new UnitDouble(fld.getValue(), u);
    }
    
    /**
     * Returns the shared Boolean constants, so Settings.set's identity check treats an unchanged
     * box as no change.
     */
    private static Boolean boolFor(guiCheckBox chk) {
        return chk.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /* ============== Inner classes ============== */
    
    private interface EntEditor {
        /** associates a previously constructed GUI w/ this object */
        public void init(Settings s);
        
        /** saves results from the GUI into the configuration object */
        public void saveInto(Settings s);
    }
    
    /**
     * Panel for the settings that are not per-entity: three import checkboxes and the
     * wall-conversion group.
     */
    private static class GeneralPanel extends guiPanel {
        private final guiCheckBox d_cbColors = new guiCheckBox (__("Import Colors"));
        private final guiCheckBox d_cbLayers = new guiCheckBox (__("Import Empty Layers"));
        private final guiCheckBox d_cbBgImage = new guiCheckBox (__("Import Background Image"));
        private final guiCheckBox d_cbLinesToWalls = new guiCheckBox (__("Convert Lines into Walls"));
        private final guiDoubleField d_dfWallHt = new guiDoubleField();
        private final guiLabel       d_lblHtUnit = new guiLabel();
        private final guiDoubleField d_dfWallWid = new guiDoubleField();
        private final guiLabel       d_lblWidUnit = new guiLabel();
        
        /** general panel of all-purpose settings */
        public GeneralPanel() {
            final guiLabel lblWall = new guiLabel(__("Default Wall Width:"));
            final guiLabel lblWallht = new guiLabel(__("Default Wall Height:"));
          
            // The six wall-size components are tied to the lines-to-walls checkbox through
            // LinkStatus.link.
            LinkStatus.link(d_cbLinesToWalls,new Component[] {lblWall, d_dfWallWid, d_lblWidUnit,
                lblWallht, d_dfWallHt, d_lblHtUnit});
            
            setLayout(new GridBagLayout());
            // Counts grid rows; the width and height rows each put a label, a number field and a
            // unit label side by side in columns 0 to 2.
            int iRow = 0;
            GridBagUtil.add(this, d_cbColors,        0,iRow,2,1,12,12, 6,12,0,0.0,0.0);
            iRow++;
            GridBagUtil.add(this, d_cbLayers,        0,iRow,2,1, 0,12, 6,12,0,0.0,0.0);
            iRow++;
            GridBagUtil.add(this, d_cbBgImage,       0,iRow,2,1, 0,12,12,12,0,0.0,0.0);
            iRow++;
            GridBagUtil.add(this, d_cbLinesToWalls,  0,iRow,1,1,0,12, 6,12,0,0.0,0.0,GridBagConstraints.WEST);
            iRow++;
            GridBagUtil.add(this, lblWall,           0,iRow,1,1,0,24, 6,12,0,0.0,0.0,GridBagConstraints.WEST);
            GridBagUtil.add(this, d_dfWallWid,       1,iRow,1,1,0, 0, 6, 6,0,0.0,0.0);
            GridBagUtil.add(this, d_lblWidUnit,      2,iRow,1,1, 0,0, 6,12,0,0.0,0.0,GridBagConstraints.WEST);
            iRow++;
            GridBagUtil.add(this, lblWallht,         0,iRow,1,1,0,24,12,12,0,0.0,0.0,GridBagConstraints.WEST);
            GridBagUtil.add(this, d_dfWallHt,        1,iRow,1,1,0, 0,12, 6,0,0.0,0.0);
            GridBagUtil.add(this, d_lblHtUnit,       2,iRow,1,1, 0,0, 6,12,0,0.0,0.0,GridBagConstraints.WEST);
            iRow++;
            // Glue after the last row keeps the rows together at the top of the tab.
            GridBagUtil.addGlue(this);
        }
        
        public void init(Settings s) {
            d_cbColors.setSelected(s.getBoolVal(Settings.USE_COLORS));
            d_cbLayers.setSelected(s.getBoolVal(Settings.ADD_EMPTY_LAYERS));
            d_cbBgImage.setSelected(s.getBoolVal(Settings.ADD_BG_IMAGE));
           
            // Both sizes are shown in this one unit, and the unit labels show its toString. It
            // must not be null, or the toString calls below throw.
            final Unit uSrc = s.getUnitVal(Settings.SRC_LENGTH_UNIT);
            
            d_cbLinesToWalls.setSelected(s.getBoolVal(Settings.WALL_CVT_LINES));
            
            final UnitDouble udWid = s.getUDVal(Settings.WALL_WID);
            // The stored UnitDouble may be held in a different unit; getValue(uSrc) gives the
            // number for the field. With the defaults, the 3.0 inch width is shown against the
            // centimetre unit label.
            d_dfWallWid.setValue(udWid.getValue(uSrc));
            d_lblWidUnit.setText(uSrc.toString());
            
            final UnitDouble udHt = s.getUDVal(Settings.WALL_HT);
            d_dfWallHt.setValue(udHt.getValue(uSrc));
            d_lblHtUnit.setText(uSrc.toString());
        }

        public void saveInto(Settings s) {
            // Settings.set also writes every Boolean value into the application preferences, so
            // each checkbox saved here is kept there too.
            s.set(Settings.USE_COLORS,  boolFor(d_cbColors));
            s.set(Settings.ADD_EMPTY_LAYERS, boolFor(d_cbLayers));
            s.set(Settings.ADD_BG_IMAGE, boolFor(d_cbBgImage));
            
            s.set(Settings.WALL_CVT_LINES, boolFor(d_cbLinesToWalls));
            
            // read the object's reference length unit
            final Unit uSrc = s.getUnitVal(Settings.SRC_LENGTH_UNIT);
            // The sizes are stored in the source unit, so a width first held in inches is replaced
            // by one in the source unit. Whether that counts as a change depends on
            // UnitDouble.equals.
            s.set(Settings.WALL_WID, udFor(uSrc, d_dfWallWid));
            s.set(Settings.WALL_HT, udFor(uSrc, d_dfWallHt));
        }
    }
    
    /**
     * Single-checkbox editor bound to one Settings key given at construction.
     */
    @SuppressWarnings("serial")
	private static class EditorImportOption extends guiPanel implements EntEditor {
        private final guiCheckBox cbImport;
        private final String key;
        
        /** Option about importing some entity
         * 
         * @param strKey <tt>Settings</tt> key for this option
         * @param strLabel label for the entity and the function
         */
        public EditorImportOption(String strKey, String strLabel) {
            key = strKey;
            cbImport  = new guiCheckBox(strLabel);
            
            setLayout(new GridBagLayout());
            GridBagUtil.add(this, cbImport, 0, 0, 1, 1, 12, 12, 6, 12);
            GridBagUtil.addGlue(this); // 2nd row
        }
        
        public void init(Settings s) {
            cbImport.setSelected(s.getBoolVal(key));
        }
        
        public void saveInto(Settings s) {
            // Autoboxing goes through Boolean.valueOf, which gives the shared TRUE or FALSE
            // objects.
            s.set(key, cbImport.isSelected());
        }
    }

    /**
     * Holds checkboxes for seven entity keys. ARC, CIRCLE, ELLIPSE, POINT and SPLINE get none, so
     * this dialog leaves their values as they are.
     */
    @SuppressWarnings("serial")
	private static class TempEntitiesPanel extends guiPanel {
        /**
         * Maps each Settings key to its checkbox. HashMap order does not matter, because the
         * layout is fixed when the boxes are added.
         */
        final private Map<String,guiCheckBox> d_options;
        
        /** Entity importation options panel */
        public TempEntitiesPanel(JDialog parent) {
            setLayout(new GridBagLayout());
            
            d_options = new HashMap<String,guiCheckBox>();
            // Post-increment starts the first option at row 0, which is the only row given a top
            // inset.
            int row = 0;
            
            addOption(row++,Settings.USE_3DFACE, __("Import 3DFACEs"));
    
            addOption(row++,Settings.USE_LINE, __("Import LINEs"));
            addOption(row++,Settings.USE_LWPOLYLINE, __("Import LWPOLYLINEs"));
            addOption(row++,Settings.USE_POLYLINE, __("Import POLYLINEs"));
            addOption(row++,Settings.USE_BLOCK, __("Import BLOCKs"));
            
            addOption(row++,Settings.USE_SOLID, __("Import SOLIDs"));
            addOption(row++,Settings.USE_TRACE, __("Import TRACE"));
           
            GridBagUtil.addGlue(this);
        }
        
        /**
         * Reusing a key would replace its map entry but leave both checkboxes on the panel; only
         * the later one would be loaded and saved.
         */
        private void addOption(int row, String key, String lbl) {
            final guiCheckBox chk = new guiCheckBox(lbl);
            d_options.put(key, chk);
            // only the first row gets a top inset
            GridBagUtil.add(this, chk,0,row,1,1,
                row==0?12:0, 12, 6, 12);
        }
        
        public void init(Settings s) {
            // Loads each box from its key; an absent key throws when getBoolVal unboxes it.
            for (Map.Entry<String,guiCheckBox> e : d_options.entrySet()) {
                e.getValue().setSelected(s.getBoolVal(e.getKey()));
            }
        }
        
        public void saveInto(Settings s) {
            // Writes each box back under its own key; unchanged boxes leave the Settings
            // unflagged.
            for (Map.Entry<String,guiCheckBox> e : d_options.entrySet()) {
                s.set(e.getKey(), e.getValue().isSelected());
            }
        }
    }
    
}
