package melvotra.gui;

import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;

/**
 * Adapters that expose an editable property as a row of Swing components: an optional label
 * followed by input widgets.
 */
public class PropEditors
    {
    /**
     * Edits a Point3d as three unit-aware fields, with all coordinates read and written in one
     * fixed natural unit.
     */
    public static class Point3dPropEditor implements IPropEditor<Point3d>
        {
        private Unit d_naturalUnit;
        private guiLabel d_lab;
        private guiUnitDoubleField d_xField;
        private guiUnitDoubleField d_yField;
        private guiUnitDoubleField d_zField;

        public Point3dPropEditor(String text,Unit naturalUnit)
            {
            this(text,naturalUnit,guiUnitDoubleField.class);
            }

        /**
         * The field class is created by reflection so callers can supply a subclass of
         * guiUnitDoubleField. That subclass must have a public constructor that takes a single
         * Unit.
         */
        @SuppressWarnings("unchecked")
        public Point3dPropEditor(String text,Unit naturalUnit,Class<? extends guiUnitDoubleField> fieldClass)
            {
            d_lab = new guiLabel(text);
            d_naturalUnit = naturalUnit;
            try
                {
                // Any failure here, such as no matching constructor or an exception thrown inside
                // one, sends control to the catch block.
                Constructor c = fieldClass.getConstructor(new Class[]{Unit.class});
                d_xField = (guiUnitDoubleField)c.newInstance(new Object[]{naturalUnit});
                d_yField = (guiUnitDoubleField)c.newInstance(new Object[]{naturalUnit});
                d_zField = (guiUnitDoubleField)c.newInstance(new Object[]{naturalUnit});
                }
            catch(Exception e)
                {
                // If reflection fails, plain guiUnitDoubleField instances are used instead, so the
                // editor always ends up with three working fields.
                e.printStackTrace();
                d_xField = new guiUnitDoubleField(naturalUnit);
                d_yField = new guiUnitDoubleField(naturalUnit);
                d_zField = new guiUnitDoubleField(naturalUnit);
                }
            }

        @Override
        public int getNumComponents()
            {
            // The components are the label plus the x, y and z fields. The index order matches
            // getEditorComponent.
            return 4;
            }

        @Override
        public JComponent getEditorComponent(int whichComponent)
            {
            // Index 0 is the label and 1 to 3 are x, y and z. Any other index returns null.
            if(whichComponent==0)        return d_lab;
            else if(whichComponent==1)   return d_xField;
            else if(whichComponent==2)   return d_yField;
            else if(whichComponent==3)   return d_zField;
            return null;
            }

        @Override
        public int getComponentWidth(int whichComponent)
            {
            return 1;
            }

        @Override
        public Point3d getValue()
            {
            // Each coordinate is converted to the natural unit, so entering 2 in one unit returns
            // the value expressed in d_naturalUnit.
            double x = (d_xField.getValue().getValue(d_naturalUnit));
            double y = (d_yField.getValue().getValue(d_naturalUnit));
            double z = (d_zField.getValue().getValue(d_naturalUnit));
            return new Point3d(x,y,z);
            }

        @Override
        public void setValue(Point3d value)
            {
            // Incoming coordinates are taken to be in the natural unit. The fields may then show
            // them in another unit.
            d_xField.setValue(new UnitDouble(value.x,d_naturalUnit));
            d_yField.setValue(new UnitDouble(value.y,d_naturalUnit));
            d_zField.setValue(new UnitDouble(value.z,d_naturalUnit));
            }
        }

    /**
     * Edits a Boolean with one check box that carries its own text, so no separate label is used.
     */
    public static class BoolPropEditor implements IPropEditor<Boolean>
        {
        private guiCheckBox d_check;

        public BoolPropEditor(String text)
            {
            d_check = new guiCheckBox(text);
            }

        @Override
        public int getNumComponents()
            {
            return 1;
            }

        @Override
        public JComponent getEditorComponent(int whichComponent)
            {
            // There is only one component, so the index is ignored.
            return d_check;
            }

        @Override
        public int getComponentWidth(int whichComponent)
            {
            // This single component spans 10 columns, while the two-part editors use width 1 for
            // each part.
            return 10;
            }

        @Override
        public Boolean getValue()
            {
            return d_check.isSelected();
            }

        @Override
        public void setValue(Boolean value)
            {
            // The Boolean is unboxed, so a null value throws a NullPointerException.
            d_check.setSelected(value);
            }
        }

    /**
     * Edits a String as a label followed by a text field.
     */
    public static class StringPropEditor implements IPropEditor<String>
        {
        private guiLabel d_lab;
        private guiTextField d_textField;

        public StringPropEditor(String text)
            {
            d_lab = new guiLabel(text);
            d_textField = new guiTextField();
            }

        @Override
        public int getNumComponents()
            {
            return 2;
            }

        @Override
        public JComponent getEditorComponent(int whichComponent)
            {
            if(whichComponent==0)        return d_lab;
            else if(whichComponent==1)   return d_textField;
            // Any index other than 0 or 1 returns null.
            return null;
            }

        @Override
        public int getComponentWidth(int whichComponent)
            {
            return 1;
            }

        @Override
        public String getValue()
            {
            return d_textField.getValue();
            }

        @Override
        public void setValue(String value)
            {
            d_textField.setValue(value);
            }
        }

    /**
     * Edits a UnitDouble as a label plus one unit-aware field. The value passes through unchanged,
     * with no unit conversion.
     */
    public static class UnitDoublePropEditor implements IPropEditor<UnitDouble>
        {
        private guiLabel d_lab;
        private guiUnitDoubleField d_udField;

        /**
         * Builds the field from a unit and UnitDoubleVR. The other constructor accepts a field
         * that is already configured.
         */
        public UnitDoublePropEditor(String text,Unit u,UnitDoubleVR vr)
            {
            this(text,new guiUnitDoubleField(u,vr));
            }

        public UnitDoublePropEditor(String text,guiUnitDoubleField f)
            {
            d_lab = new guiLabel(text);
            d_udField = f;
            }

        @Override
        public int getNumComponents()
            {
            return 2;
            }

        @Override
        public JComponent getEditorComponent(int whichComponent)
            {
            if(whichComponent==0)        return d_lab;
            else if(whichComponent==1)   return d_udField;
            // Any index other than 0 or 1 returns null.
            return null;
            }

        @Override
        public int getComponentWidth(int whichComponent)
            {
            return 1;
            }

        @Override
        public UnitDouble getValue()
            {
            return d_udField.getValue();
            }

        @Override
        public void setValue(UnitDouble value)
            {
            d_udField.setValue(value);
            }
        }
    }
