package eltabex.gui.geom;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jscience.physics.units.Unit;

import static eltabex.Intl.__;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.geom.Vent;
import eltabex.geom.Geometry;
import static eltabex.geom.Geometry.LU;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.geometry.objs.WallGeom;
import melvotra.gui.guiDialog;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.util.CollectionMetrics;
import melvotra.util.Global;
import melvotra.util.PropertyUtil;

/**
 * Helpers shared by the geometry editors: choosing an editor for a selection, building unit
 * fields, and reading or writing numbered geometry values across many elements.
 */
public class GeomGuiUtil {

    /**
     * Returns an editor only when every element has the same geometry kind; returns null for an
     * empty or mixed selection.
     */
    public static IGeomEditor newEditor(Collection<? extends IGeomSrc> elements) {
        if(elements.isEmpty())
            return null;

        List<IGeom> geoms = new ArrayList<IGeom>(elements.size());
        for (IGeomSrc e : elements)
            geoms.add(e.getGeom());
        CollectionMetrics metrics = new CollectionMetrics(geoms);

        int numBoxes = metrics.getNum(AABoxGeom.class);
        int numWalls = metrics.getNum(WallGeom.class);
        int numVents = metrics.getNum(Vent.VentGeom.class);
        // Vent geometries are also counted as rectangles, so they are subtracted here; otherwise a
        // selection of vents alone would get the rectangle editor instead of the vent editor.
        int numRects = metrics.getNum(AARectangle.class) - numVents;
        int numPolys = metrics.getNum(IPolygon.class);
        int numExtruded = metrics.getNum(ExtrudedPoly.class);
        int numTransformed = metrics.getNum(TransformedGeom.class);

        // If every element is the same, return an editor of that type
        if(numBoxes == elements.size())
            return new AABoxGeomEditor(true, true);
        else  if (numWalls == elements.size())
            return new WallGeomEditor();
        else if(numRects == elements.size())
            return new AARectangleEditor(true);
        else if(numVents == elements.size())
            return new VentGeomEditor();
        else if(numPolys == elements.size())
            return new PolygonEditor();
        else if(numExtruded == elements.size())
            return new ExtrudedPolyEditor();
        else if (numTransformed == elements.size())
            return new TransformedGeomEditor(elements);
        else
            return null;
    }

    private static int countNonZero(int... x) {
        int c = 0;
        for(int y : x)
            if(y != 0)
                c += 1;
        return c;
        
    }

    /**
     * The field may be left empty, which callers read as "keep the current value" for a multiple
     * selection.
     */
    public static guiUnitDoubleField newField(double value, int unitType) {
        Unit unit = EltaBex.getApp().getUnitSystem().getUnit(unitType);
        guiUnitDoubleField f = new guiUnitDoubleField(value, unit);
        f.setEmptyAllowed(true);
        f.setColumns(8);
        return f;
    }

    /**
     * Exposes one entry of a geometry's data array as a Double property. The index is mutable
     * state, so one instance must not be used by two loops at once.
     */
    public static abstract class AGeomProp<T extends IGeom> extends PropertyUtil.AProp<IGeomSrc, Double> {
        private int d_dataIx;
        public AGeomProp() {
            this(0);
        }

        public AGeomProp(int dataIx) {
            super(IGeomSrc.class);
            d_dataIx = dataIx;
        }

        public void setIndex(int ix) {
            d_dataIx = ix;
        }

        protected abstract double[] saveData(T geom);
        protected abstract T constructGeom(T geom, double[] data);

        /**
         * Assumes the geometry is of type T; any other kind fails on the cast.
         */
        @Override
		public Object get(IGeomSrc source) {
            T geom = (T) source.getGeom();
            return saveData(geom)[d_dataIx];
        }

        /**
         * Geometry is replaced, not changed in place: the data array is read, one entry is
         * overwritten, and a new geometry is built from it and set back on the source.
         */
        @Override
		@SuppressWarnings("unchecked")
        public void set(IGeomSrc source, Double value) {
            T oldGeom = (T)source.getGeom();
            double[] data = saveData(oldGeom);
            data[d_dataIx] = value;
            T geom = constructGeom(oldGeom, data);
            source.setGeom(geom);
        }
    }

    /**
     * Returns {min, max} of entry propIx over all elements. It changes the index of propEditor as
     * a side effect. With no elements it returns {Double.MAX_VALUE, -Double.MAX_VALUE}.
     */
    public static <T extends IGeom> double[] getValueRange(final AGeomProp<T> propEditor, int propIx,
            Collection<? extends IGeomSrc> elements) {
        propEditor.setIndex(propIx);
        final double[] valRange = new double[] {Double.MAX_VALUE, -Double.MAX_VALUE};

        // The getter is only a probe: getProperty calls it for each element, and each call widens
        // the range.
        PropertyUtil.getProperty(new PropertyUtil.AProp<IGeomSrc,Double>(IGeomSrc.class) {
                @Override
                public Object get(IGeomSrc source) {
                    double val = (Double) propEditor.get(source);
                    if(val < valRange[0])
                        valRange[0] = val;
                    if(val > valRange[1])
                        valRange[1] = val;
                    return val;
                }
                @Override
                public void set(IGeomSrc source, Double value) {}
            }, elements);

        return valRange;
    }

    // An empty field is replaced by the current extreme value of the elements before validating
    public static <T extends IGeom> boolean validateMinMax(Component parent, guiUnitDoubleField minFld, guiUnitDoubleField maxFld,
            String minTitle, String maxTitle, boolean allowEqual, final AGeomProp<T> propEditor,
            int minPropIx, int maxPropIx, Collection<? extends IGeomSrc> elements, boolean showMessages, boolean focus)
    {
        // Two empty fields mean neither value changes, so there is nothing to compare.
        if(minFld.isEmpty() && maxFld.isEmpty())
            return true;

        UnitDouble minVal = null, maxVal = null;
        if(!minFld.isEmpty() && !maxFld.isEmpty()) {
            minVal = minFld.getValue();
            maxVal = maxFld.getValue();
        }else if(!minFld.isEmpty()) {
            double[] range = getValueRange(propEditor, maxPropIx, elements);
            minVal = minFld.getValue();
            maxVal = new UnitDouble(range[0], LU);
            maxTitle = Global.format(maxVal);
        }else {
            double[] range = getValueRange(propEditor, minPropIx, elements);
            minVal = new UnitDouble(range[1], LU);
            maxVal = maxFld.getValue();
            minTitle = Global.format(minVal);
        }

        boolean satisfied = validateMinMax(parent, minVal, maxVal, minTitle, maxTitle, allowEqual, showMessages, focus);
        // Focus always returns to the min field, even when the max value is the one at fault.
        if(!satisfied && focus)
            minFld.requestFocus();
        return satisfied;
    }

    /**
     * Validation of a pair of values @a minVal and @a maxVal that are coupled by a min-max
     * relationship. @a minTitle and @a maxTitle are the names that the user sees for the
     * relationship. I.e. if @a parent is an object positioned in x, then @a minTitle should be
     * @c "X-min". If @a allowEqual then @c minVal.equals(maxVal) passes validation. If
     * @a showMessages is true, a message is shown when validation fails.
     */

    public static <T extends IGeom> boolean validateMinMax(Component parent, UnitDouble minVal, UnitDouble maxVal,
            String minTitle, String maxTitle, boolean allowEqual, boolean showMessages, boolean focus)
    {
            // With allowEqual, only min > max fails. Without it, min == max fails as well.
            int c = minVal.compareTo(maxVal);
            if(allowEqual && c > 0) {
                if(showMessages)
                    guiDialog.showInvalidEntryMessage(parent, String.format(__("%1$s must be less than or equal to %2$s."), minTitle, maxTitle));
                return false;

            }else if(!allowEqual && c >= 0){
                if(showMessages) {
                    guiDialog.showInvalidEntryMessage(parent, String.format(__("%1$s must be less than %2$s."), minTitle, maxTitle));
                }
                return false;
            }
            return true;
    }

    /**
     * Retrieve @p count values of the source using the getter stored in @a property. If
     * a value cannot be retrieved for all of the source, the corresponding element is @c null.
     */
    public static <T extends IGeom> UnitDouble[] getDataVals(Collection<? extends IGeomSrc> source,
            AGeomProp<T> property, int count)
    {
        return getDataVals(source, property, count, Geometry.LU);
    }

    /**
     * Values are stored in LU and converted to unit for display. An entry is null when getProperty
     * gives back anything other than a Double, for example when elements differ.
     */
    public static <T extends IGeom> UnitDouble[] getDataVals(Collection<? extends IGeomSrc> source,
            AGeomProp<T> property, int count, Unit unit)
    {
        UnitDouble[] vals = new UnitDouble[count];
        for(int i = 0; i < count; i += 1) {
            property.setIndex(i);
            Object value = PropertyUtil.getProperty(property, source);
            vals[i] = !(value instanceof Double) ? null : UnitDouble.from((Double)value, LU, unit);
        }
        return vals;
    }

    /**
     * Set @p values on the @p source using the setter stored in @p property. If an element of @p values
     * is @p null, it is not set on the @p source.
     */
    public static <T extends IGeom> void setDataVals(Collection<? extends IGeomSrc> source,
            AGeomProp<T> property, UnitDouble... values) {
        // Index i of values is matched to data index i of the property.
        for(int i = 0; i < values.length; i += 1) {
            UnitDouble val = values[i];
            if(val == null)
                continue;
            property.setIndex(i);
            PropertyUtil.setProperty(property, val.getValue(LU), source);
        }
    }

    /**
     * Retrieve @p count values of the source using the getter stored in @a property. If
     * a value cannot be retrieved for all of the source, the corresponding element is @c null.
     */
    public static <T extends IGeom> Double[] getDoubleDataVals(Collection<? extends IGeomSrc> source,
            AGeomProp<T> property,  int count, Unit unit)
    {
        Double[] vals = new Double[count];
        for(int i = 0; i < count; i += 1) {
            property.setIndex(i);
            Object value = PropertyUtil.getProperty(property, source);
            // Same as getDataVals, but returns plain doubles in unit.
            vals[i] = !(value instanceof Double) ? null : UnitDouble.convert((Double)value, LU, unit);
        }
        return vals;
    }

    /**
     * Set @p values on the @p source using the setter stored in @p property. If an element of @p values
     * is @p null, it is not set on the @p source. The @p values are interpreted to be in @p unit.
     */
    public static <T extends IGeom> void setDoubleDataVals(Collection<? extends IGeomSrc> source,
            AGeomProp<T> property, Unit unit, Double... values)
    {
        // Each value is converted from unit back to LU before it is stored.
        for(int i = 0; i < values.length; i += 1) {
            Double val = values[i];
            if(val == null)
                continue;
            property.setIndex(i);
            PropertyUtil.setProperty(property, UnitDouble.convert(val, unit, LU), source);
        }
    }
}
