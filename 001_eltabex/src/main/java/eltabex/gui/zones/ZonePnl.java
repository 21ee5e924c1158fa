/*
 * Editor for a single zone that shows its name read-only, its color, a table of leakage areas to
 * the other zones, and its bounding box. init fills the fields and the table from a zone. preview
 * validates the fields and applies only the color and box, while commit also rewrites the zone's
 * leaks, with zone updates paused during those changes. The outer zone is shown disabled and is
 * returned unchanged by commit. The nested table model lists every other zone sorted by name and
 * keeps the edited areas in memory until they are saved.
 */
package eltabex.gui.zones;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.GeomUtil;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.LeakMgr;
import eltabex.domain.zones.Zone;
import eltabex.geom.Geometry;
import eltabex.gui.geom.AABoxGeomEditor;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.SortCache;

public class ZonePnl extends guiPanel implements IEditor<Zone> {
    private final guiTextField d_nameFld;
    private final ColorButton d_colorBtn;
    private final AABoxGeomEditor d_boxPnl;
    private final LeakTblMdl d_leakTblMdl;
    private final guiTable d_leakTable;

    public ZonePnl() {
        super(new GridBagLayout());

        // name
        guiLabel nameLb = new guiLabel(Intl.__("Name:"));
        d_nameFld = new guiTextField();
        // The name is for display only; neither save nor commit writes it back.
        d_nameFld.setEditable(false);

        // color
        guiLabel colorLb = new guiLabel(Intl.__("Color:"));
        d_colorBtn = new ColorButton();

        // bounding box
        d_boxPnl = new AABoxGeomEditor(false, true);

        // separators
        TitleSeparator boxSep = new TitleSeparator(Intl.__("Bounding Box"));
        TitleSeparator leakSep = new TitleSeparator(Intl.__("Leakage Areas"));

        // table
        d_leakTblMdl = new LeakTblMdl(EltaBex.getApp().getMediator());
        d_leakTable = new guiTable(d_leakTblMdl, 0);
        guiTableEditor leakTblEd = new guiTableEditor(d_leakTable, 0);
        d_leakTable.setPreferredScrollableViewportSize(new Dimension(300,100));

        /* ROW 1 */
        int r = 0;
        GridBagUtil.add(this, nameLb, 0, ++r, 1, 1, 0, 0, 6,
                                    0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_nameFld, 1, r, 1, 1, 0, 6, 6,
                                    0, GridBagConstraints.HORIZONTAL, 1, 0,
                                    GridBagConstraints.WEST);

        /* ROW 2 */
        GridBagUtil.add(this, colorLb, 0, ++r, 1, 1, 0, 0, 6,
                                    0, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(this, d_colorBtn, 1, r, 1, 1, 0, 6, 6,
                                    0, 0, 0, 0, GridBagConstraints.WEST);

        /* ROW 3 */
        GridBagUtil.add(this, leakSep, 0, ++r, 2, 1, 0, 0, 6,
                                    0, GridBagConstraints.HORIZONTAL, 1, 0,
                                    GridBagConstraints.WEST);
        /* ROW 4 */
        GridBagUtil.add(this, leakTblEd, 0, ++r, 2, 1, 0, 12, 6,
                                    0, GridBagConstraints.BOTH, 0, 1,
                                    GridBagConstraints.WEST);
        /* ROW 5 */
        GridBagUtil.add(this, boxSep, 0, ++r, 2, 1, 0, 0, 6,
                                    0, GridBagConstraints.HORIZONTAL, 1, 0,
                                    GridBagConstraints.WEST);
        /* ROW 6 */
        GridBagUtil.add(this, d_boxPnl, 0, ++r, 2, 1, 0, 12, 0,
                                0, GridBagConstraints.HORIZONTAL, 1, 0,
                                GridBagConstraints.WEST);
    }

    public guiPanel getEditorPanel() {
        return this;
    }

    public Zone preview(Zone obj) {
        if (!validateData(false, false)) {
            // Invalid input yields null and leaves obj untouched; a valid preview changes color
            // and box but not the leaks.
            return null;
        }

        save(obj);

        return obj;
    }

    public void init(Zone obj) {
        // A null or outer zone disables the panel; for null, the fields keep whatever they showed
        // before.
        setEnabled(obj != null && !obj.isOuter());
        if (obj != null) {
            d_nameFld.setText(obj.getName());
            d_colorBtn.setColor(obj.getColor());
            d_boxPnl.load(new AABoxGeom(GeomUtil.getBounds(obj)));
            d_leakTblMdl.load(obj);
        }

        // Cleared after loading so the loaded values do not count as edits.
        setModified(false);
    }

    public Zone commit(Zone obj) {
        if (obj.isOuter()) {
            return obj;
        }
        // Color, box and leak changes are all made between this pause and the matching
        // resumeUpdates.
        obj.pauseUpdates();
        save(obj);          // don't need to save name since can't change
        d_leakTblMdl.save(obj);

        setModified(false);
        obj.resumeUpdates();

        return obj;
    }

    protected void save(Zone obj) {
        if (obj.isOuter()) {
            return;
        }
        obj.setColor(d_colorBtn.getColor());
        AABoxGeom bb = d_boxPnl.save();
        // The edited geometry is converted to a unit box expressed in Geometry.LU before it is
        // stored on the zone.
        UnitAABox ub = new UnitAABox(bb.getBoundingBox(new AABox()),
                                     Geometry.LU);
        obj.setBox(ub);
    }

    private static class LeakTblMdl extends AbstractTableModel {
        // column constants
        private static final int COL_ZONE = 0;
        private static final int COL_LEAK_AREA = 1;

        private final PyroMod d_domain;
        private final Unit d_areaUnit;
        /**
         * Starts empty, so the table has zero rows until load is called.
         */
        private SortCache<Zone> d_sortedZones;
        /**
         * Keyed by object identity rather than equals; a zone with no leak or a zero area has no
         * entry.
         */
        private Map<Zone, UnitDouble> d_leaks;

        public LeakTblMdl(PyroMod domain) {
            d_domain = domain;
            d_areaUnit = EltaBex.getApp().getUnitSystem().getUnit(68);
            d_leaks = new IdentityHashMap<>();
            d_sortedZones = new SortCache<>(Collections.EMPTY_LIST);
        }

        public void load(final Zone zone) {
            final Collection<Zone> zones = d_domain.getZoneMgr().sortByName();
            // leave out the zone being edited
            IObjectFilter<Zone> filter = new IObjectFilter<Zone>() {
                public boolean shouldFilter(Zone z) {
                    // Excludes only the zone being edited, compared by reference, so a zone never
                    // lists a leak to itself.
                    return z == zone;
                }
            };
            FilteredCollection<Zone> flt = new FilteredCollection<>(zones,
                                                        Zone.class, filter);
            d_sortedZones = new SortCache<>(flt);

            LeakMgr mgr = d_domain.getZoneLeakMgr();
            d_leaks.clear();
            // Each existing leak is stored under the zone on its other side; if two leaks have the
            // same other zone, the later one overwrites the earlier.
            for (Leak l : mgr.getLeaks(zone)) {
                Zone z = l.otherZone(zone);
                d_leaks.put(z, l.area);
            }

            // Signals a full refresh, because both the row set and the values may have changed.
            fireTableDataChanged();
        }

        public void save(Zone zone) {
            // remove old leaks
            LeakMgr mgr = d_domain.getZoneLeakMgr();
            List<Leak> old = d_domain.getZoneLeakMgr().getLeaks(zone);
            // All existing leaks of the zone are removed and then rebuilt from the map, with both
            // tasks run directly rather than through the task manager.
            mgr.taskRemoveAll(old, null).run();

            List<Leak> leaks = new ArrayList<>(d_leaks.size());
            for (Map.Entry<Zone,UnitDouble> e : d_leaks.entrySet()) {
                // Each map entry becomes a new Leak from this zone to the keyed zone with the
                // stored area.
                leaks.add(new Leak(zone, e.getKey(), e.getValue()));
            }
            mgr.taskAddAll(leaks).run();
        }

        public int getRowCount() {
            return d_sortedZones.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case COL_ZONE: return String.class;
                case COL_LEAK_AREA: return Double.class;
                default: return null;
            }
        }
        public String getColumnName(int col) {
            switch (col) {
                case COL_ZONE: return Intl.__("Zone");
                case COL_LEAK_AREA: return Intl.__("Leak Area")+" ("+d_areaUnit+")";
                default: return null;
            }
        }
        public boolean isCellEditable(int row, int col) {
            return col == COL_LEAK_AREA;
        }

        public Object getValueAt(int row, int col) {
            Zone zone = d_sortedZones.get(row);
            switch (col) {
                case COL_ZONE: return zone.getName();
                case COL_LEAK_AREA:
                    UnitDouble area = d_leaks.get(zone);
                    // A zone with no entry shows 0; stored areas are converted to the display
                    // unit, so a value entered as 2.5 in that unit reads back as 2.5.
                    return (area == null ? 0 : area.getValue(d_areaUnit));
                default: return null;
            }
        }
        public void setValueAt(Object value, int row, int col) {
            if (col != COL_LEAK_AREA) {
                return;                 // not editable
            }

            Double d = (Double)value;
            // A negative value is silently ignored, and the cell keeps its previous value.
            if (d != null && d < 0) {
                return;                 // no negative areas
            }

            Zone zone = d_sortedZones.get(row);
            // Clearing a cell or entering 0 removes the entry, so no leak to that zone is created
            // on save; any positive value is stored in the display unit.
            if (d == null || d == 0) {
                d_leaks.remove(zone);
            } else {
                d_leaks.put(zone, new UnitDouble(d, d_areaUnit));
            }
            fireTableCellUpdated(row, col);
        }
    }
}
