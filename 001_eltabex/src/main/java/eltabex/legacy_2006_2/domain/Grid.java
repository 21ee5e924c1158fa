/*
 * Models one rectangular computational mesh as two corner points plus, per axis, an array of cell
 * widths, and turns it into GRID, PDIM and TRNX/TRNY/TRNZ input records. Line positions are
 * derived by summing the widths from the minimum corner. imprint deep-copies another grid's points
 * and widths, keeps the same Vent objects and fires one update event; clone and the undoable
 * ImprintGridTask both go through it. init, imprint and deserialization each rebuild the cached
 * smallest x/y width.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.events.GridDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import melvotra.util.Task;
import melvotra.util.ValueRange;

public class Grid extends ADomainObject<PyroMod> implements Serializable, IPyroObject, IFDSRenderable {
    static final long serialVersionUID = 1L;

    //private variables
    private UnitPoint3D d_minPoint, d_maxPoint;
    /**
     * These are cell widths, not coordinates: entry i is the size of cell i along that axis, so
     * each array's length is that axis's cell count.
     */
    private UnitDouble d_x[], d_y[], d_z[];
    private String d_name = null;
    private Vector<Vent> d_attachedVents;
    /**
     * Holds the smallest width over the x and y arrays, labelled with the unit of the first x
     * width.
     */
    private UnitDouble d_minxyDim;

    /**
     * Holds the three cell-count fields, each with a range created with a minimum of 1, and
     * getValueRange looks them up by field name.
     */
    private static final Hashtable<String, ValueRange> d_ranges = new Hashtable<String, ValueRange>(2);
    static {
        d_ranges.put("IBAR", IntValueRange.createCheckedMin(1, false));
        d_ranges.put("JBAR", IntValueRange.createCheckedMin(1, false));
        d_ranges.put("KBAR", IntValueRange.createCheckedMin(1, false));
    }

    public static ValueRange getValueRange(String field) {
        return d_ranges.get(field);
    }

    public Grid(String name) {
        //build minpoint and maxpoint
        UnitPoint3D minPoint = new UnitPoint3D(0.0, 0.0, 0.0, SI.METER);
        // The default 10 x 10 x 3 m box is split into 20, 20 and 6 cells, which gives 0.5 m widths
        // on every axis.
        UnitPoint3D maxPoint = new UnitPoint3D(10.0, 10.0, 3.0, SI.METER);
        Grid.this.init(
                minPoint, maxPoint,
                makeUniformDivisions(20, minPoint.xu(), maxPoint.xu()),
                makeUniformDivisions(20, minPoint.yu(), maxPoint.yu()),
                makeUniformDivisions(6, minPoint.zu(), maxPoint.zu()),
                name);
    }

    public Grid(UnitPoint3D minPoint, UnitPoint3D maxPoint, int nX, int nY, int nZ, String name) {
        init(
                minPoint, maxPoint,
                makeUniformDivisions(nX, minPoint.xu(), maxPoint.xu()),
                makeUniformDivisions(nY, minPoint.yu(), maxPoint.yu()),
                makeUniformDivisions(nZ, minPoint.zu(), maxPoint.zu()),
                name);
    }

    public Grid(UnitPoint3D minPoint, UnitPoint3D maxPoint, UnitDouble x[], UnitDouble y[], UnitDouble z[], String name) {
        init(minPoint, maxPoint, x, y, z, name);
    }

    /**
     * The arrays are stored as given, without copying, and the vent list starts empty; d_x must be
     * non-empty because its first width supplies the unit of the cached minimum.
     */
    private void init(UnitPoint3D minPoint, UnitPoint3D maxPoint, UnitDouble x[], UnitDouble y[], UnitDouble z[], String name) {
        d_minPoint = minPoint;
        d_maxPoint = maxPoint;
        d_x = x;
        d_y = y;
        d_z = z;
        d_attachedVents = new Vector<Vent>();
        d_name = name;

        //build minxydim
        d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        // Older serialized grids may lack d_minxyDim.
        if (d_minxyDim == null) {
            // Uses the same derivation as init, so grids read from streams that lack this field
            // still report a minimum width.
            d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());
        }
    }

    private double getMinSpace(UnitDouble[] x) {
        // Each width is read in its own unit, and an empty array yields Double.MAX_VALUE.
        double minSpace = Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++) {
            minSpace = Math.min(minSpace, x[i].getValue(x[i].getUnit()));
        }

        return minSpace;
    }

    public Object clone() {
        Grid clonedObject = (Grid) super.clone();
        // imprint replaces the points, width arrays and vent list with new copies, so the clone
        // does not share them with this grid.
        clonedObject.imprint(this);

        return clonedObject;
    }

    public Task taskImprint(Grid source) {
        return new ImprintGridTask(Grid.this, source);
    }

    public void imprint(Grid grid) {
        assert this != grid;

        // Updates are paused for the whole copy and resumed with a single GridDomainEvent at the
        // end, which brackets every field change in between.
        this.pauseUpdates(false);
        d_name = grid.d_name;

        // The points and each width are cloned, while the vent list below is a new Vector that
        // holds the same Vent objects.
        d_minPoint = (UnitPoint3D) grid.d_minPoint.clone();
        d_maxPoint = (UnitPoint3D) grid.d_maxPoint.clone();

        d_x = new UnitDouble[grid.d_x.length];
        for (int x = 0; x < grid.d_x.length; x++)
            d_x[x] = (UnitDouble) grid.d_x[x].clone();

        d_y = new UnitDouble[grid.d_y.length];
        for (int y = 0; y < grid.d_y.length; y++)
            d_y[y] = (UnitDouble) grid.d_y[y].clone();

        d_z = new UnitDouble[grid.d_z.length];
        for (int x = 0; x < grid.d_z.length; x++)
            d_z[x] = (UnitDouble) grid.d_z[x].clone();

        if (grid.d_attachedVents != null) {
            this.d_attachedVents = new Vector<Vent>(grid.d_attachedVents.size());
            for (Vent vent : grid.d_attachedVents)
                this.d_attachedVents.add(vent);
        } else
            this.d_attachedVents = null;

        //build minxydim
        d_minxyDim = new UnitDouble(Math.min(getMinSpace(d_x), getMinSpace(d_y)), d_x[0].getUnit());

        System.out.println("updating grid " + this.getDomains().size());
        this.resumeUpdates(new GridDomainEvent(this, 5));
    }

    public UnitDouble getMinXYDim() {
        return d_minxyDim;
    }

    /**
     * Widths must match in count and element by element; names compare ignoring case, and vent
     * lists compare in order.
     */
    public boolean equals(Object obj) {
        //type check
        if (!(obj instanceof Grid))
            return false;

        //cache object
        Grid that = (Grid) obj;

        //length check
        if (this.d_x.length != that.d_x.length || this.d_y.length != that.d_y.length || this.d_z.length != that.d_z.length)
            return false;

        //x component check
        for (int x = 0; x < this.d_x.length; x++)
            if (!this.d_x[x].equals(that.d_x[x]))
                return false;

        //y component check
        for (int y = 0; y < this.d_y.length; y++)
            if (!this.d_y[y].equals(that.d_y[y]))
                return false;

        //z component check
        for (int z = 0; z < this.d_z.length; z++)
            if (!this.d_z[z].equals(that.d_z[z]))
                return false;

        //other field check
        return
                this.d_name.equalsIgnoreCase(that.d_name) &&
                (this.d_minPoint == null ? that.d_minPoint == null : this.d_minPoint.equals(that.d_minPoint)) &&
                (this.d_maxPoint == null ? that.d_maxPoint == null : this.d_maxPoint.equals(that.d_maxPoint)) &&
                (this.d_attachedVents == null ? that.d_attachedVents == null : this.d_attachedVents.equals(that.d_attachedVents));
    }

    public static UnitDouble[] makeUniformDivisions(int number, UnitDouble minPoint, UnitDouble maxPoint) {
        UnitDouble[] divisions = new UnitDouble[number];
        BaseUnit unit = SI.METER;
        // Both bounds are read in metres; for example, number 20 from 0 to 10 m gives 0.5 m.
        // number must be at least 1, because init reads the first element.
        double divLength = (maxPoint.getValue(unit) - minPoint.getValue(unit)) / number;
        // Every slot holds the same UnitDouble instance; imprint clones the entries one by one,
        // which separates them.
        Arrays.fill(divisions, new UnitDouble(divLength, unit));
        return divisions;
    }

    private void setName(String name) {
        d_name = name;
        fireDomainEvent(new GridDomainEvent(this, 5));
    }

    public Task taskSetName(String name) {
        return new ASetNameTask(name) {
            public void setName(String name) {
                Grid.this.setName(name);
            }

            protected String getName() {
                return Grid.this.getName();
            }
        };
    }

    public String getName() {
        return d_name;
    }

    public UnitPoint3D getMinPoint() {
        return d_minPoint;
    }

    public UnitPoint3D getMaxPoint() {
        return d_maxPoint;
    }

    public UnitDouble[] getXDivisions() {
        return d_x;
    }

    public UnitDouble[] getYDivisions() {
        return d_y;
    }

    public UnitDouble[] getZDivisions() {
        return d_z;
    }

    private UnitDouble[] convertDivisionsToPositions(UnitDouble minPt, UnitDouble maxPt, UnitDouble[] divisions) {
        // n widths give n+1 line positions, starting at minPt and adding each width in turn; for
        // minPt 0 and widths 0.5, 0.5, 1 the result is 0, 0.5, 1.0, 2.0.
        UnitDouble[] coords = new UnitDouble[divisions.length + 1];
        coords[0] = minPt;
        for (int i = 1; i < coords.length; i++) {
            coords[i] = (UnitDouble) coords[i - 1].clone();
            coords[i] = coords[i].add(divisions[i - 1]);
        }

        return coords;
    }

    public UnitDouble[] getXLinePositions() {
        return convertDivisionsToPositions(d_minPoint.xu(), d_maxPoint.xu(), d_x);
    }

    public UnitDouble[] getYLinePositions() {
        return convertDivisionsToPositions(d_minPoint.yu(), d_maxPoint.yu(), d_y);
    }

    public UnitDouble[] getZLinePositions() {
        return convertDivisionsToPositions(d_minPoint.zu(), d_maxPoint.zu(), d_z);
    }

    // IFDSRenderable implementation.

    public String getFDSType() {
        return "GRID";
    }

    public void getInputRecords(Collection<FDSInputRecord> records) {
        double xArr[] = new double[d_x.length];
        double yArr[] = new double[d_y.length];
        double zArr[] = new double[d_z.length];

        // An axis counts as uniform only if every converted width equals the first one exactly;
        // only non-uniform axes get TRN records below.
        boolean isUniformX = true, isUniformY = true, isUniformZ = true;

        // All numbers in the records are in the FDS length unit, whatever units the stored widths
        // and points use.
        Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();

        for (int x = 0; x < xArr.length; x++) {
            xArr[x] = d_x[x].getValue(lengthUnit);
            if (xArr[x] != xArr[0])
                isUniformX = false;
        }

        for (int y = 0; y < yArr.length; y++) {
            yArr[y] = d_y[y].getValue(lengthUnit);
            if (yArr[y] != yArr[0])
                isUniformY = false;
        }

        for (int z = 0; z < zArr.length; z++) {
            zArr[z] = d_z[z].getValue(lengthUnit);
            if (zArr[z] != zArr[0])
                isUniformZ = false;
        }

        {
            FDSInputRecord record = new FDSInputRecord();

            record.setComment(d_name);
            record.setType("GRID");
            // The cell counts are the lengths of the width arrays.
            record.setValue("IBAR", new Integer(d_x.length));
            record.setValue("JBAR", new Integer(d_y.length));
            record.setValue("KBAR", new Integer(d_z.length));

            records.add(record);
        }

        {
            FDSInputRecord record = new FDSInputRecord();

            record.setComment(d_name);
            record.setType("PDIM");
            record.setValue("XBAR0", new Double(getMinPoint().x(lengthUnit)));
            record.setValue("YBAR0", new Double(getMinPoint().y(lengthUnit)));
            record.setValue("ZBAR0", new Double(getMinPoint().z(lengthUnit)));
            record.setValue("XBAR", new Double(getMaxPoint().x(lengthUnit)));
            record.setValue("YBAR", new Double(getMaxPoint().y(lengthUnit)));
            record.setValue("ZBAR", new Double(getMaxPoint().z(lengthUnit)));

            records.add(record);
        }

        if (!isUniformX) {
            double distX = getMaxPoint().x(lengthUnit) - getMinPoint().x(lengthUnit);
            addTRNRecords(records, getMinPoint().x(lengthUnit), xArr, distX, "TRNX");
        }

        if (!isUniformY) {
            double distY = getMaxPoint().y(lengthUnit) - getMinPoint().y(lengthUnit);
            addTRNRecords(records, getMinPoint().y(lengthUnit), yArr, distY, "TRNY");
        }

        if (!isUniformZ) {
            double distZ = getMaxPoint().z(lengthUnit) - getMinPoint().z(lengthUnit);
            addTRNRecords(records, getMinPoint().z(lengthUnit), zArr, distZ, "TRNZ");
        }
    }

    /**
     * Emits a record wherever a run of equal widths ends: CC is where that boundary would lie if
     * all n cells were equally wide over dist, and PC is where it actually lies. Example with
     * origin 0, widths 1, 1, 2 and dist 4: the change at i = 2 gives CC = 2 * 4 / 3 ≈ 2.667 and PC
     * = 2, and the final run emits no record.
     */
    private void addTRNRecords(Collection records, double pc, double[] div, double dist, String type) {
        assert div.length > 0;
        // With assertions disabled, an empty array simply returns.
        if (div.length <= 0)
            return;

        // The mesh number is this grid's 1-based position in the grid manager of the first domain.
        int meshNumber = getDomains().iterator().next().getGridManager().indexOf(this) + 1;

        double n = div.length;

        double lastDiv = div[0];
        // computational coordinate starts at the grid origin
        double cc = pc;
        pc = pc + div[0];
        double run = 1;

        for (int i = 1; i < n; i++) {
            if (div[i] == lastDiv) {
                run += 1;
            } else {
                // run cells of uniform size dist / n move cc to the boundary where the width
                // changes.
                cc = cc + run * dist / n;

                {
                    FDSInputRecord record = new FDSInputRecord();

                    record.setComment(d_name);
                    record.setType(type);
                    record.setValue("CC", new Double(cc));
                    // At this point pc includes the widths up to, but not including, div[i].
                    record.setValue("PC", new Double(pc));
                    record.setValue("MESH_NUMBER", new Integer(meshNumber));

                    records.add(record);
                }

                run = 1;
                lastDiv = div[i];
            }

            pc = pc + div[i];
        }
    }

    public int ventIndex(Vent vent) {
        // A linear scan using Vent.equals, returning -1 when the vent is absent.
        for (int i = 0; i < d_attachedVents.size(); i++)
            if (vent.equals(d_attachedVents.get(i)))
                return i;
        return -1;
    }

    public boolean attachVent(Vent vent) {
        // A vent equal to one already attached is refused.
        if (ventIndex(vent) >= 0)
            return false;
        d_attachedVents.add(vent);
        return true;
    }

    public boolean detachVent(Vent vent) {
        final int index = ventIndex(vent);
        if (index < 0)
            return false;
        d_attachedVents.remove(index);
        return true;
    }

    public String getTypeDescription() {
        return "Grid";
    }

    public String getUniqueID() {
        return getName();
    }

    public Object getUniqueTypeKey() {
        return "Grid";
    }

    /**
     * The undoable task copies the target's state into d_holder when it is created, so undo
     * restores the grid as it was then, not as it was just before run.
     */
    private static class ImprintGridTask implements Task {
        private final Grid d_target;
        private final Grid d_holder;
        private final Grid d_newData;

        public ImprintGridTask(Grid target, Grid newData) {
            d_target = target;
            d_newData = newData;

            // The default-size grid only serves as a container, and imprint overwrites all of its
            // fields.
            d_holder = new Grid(target.getName());
            d_holder.imprint(target);
        }

        public boolean canUndo() {
            return true;
        }

        public void undo() {
            d_target.imprint(d_holder);
        }

        public int getEst() {
            return 0;
        }

        public void run() {
            d_target.imprint(d_newData);
        }
    }
}
