/*
 * Shared helpers for the evacuation editors. Each init loads a possibly null value into a widget
 * and falls back to a neutral default: 0, white, the first entry, or no selection when the list is
 * empty. The IOR lists convert between displayed direction labels and integer codes.
 */
package eltabex.gui.evac;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import eltabex.Intl;

import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class EvacGuiUtil
    {
    /**
     * IOR_STR and IOR_INT are parallel: the label at index i names the code at index i, so the two
     * lists must change together.
     */
    public static List<String> IOR_STR = Arrays.asList(Intl.__("Default"), "+X", "-X", "+Y", "-Y");
    public static List<Integer> IOR_INT = Arrays.asList(0, 1, -1, 2, -2);

    public static void reset(guiUnitDoubleField box)
        {
        box.setValue(new UnitDouble(0.0, box.getDisplayUnit()));
        }

    public static void reset(guiComboBox box)
        {
        // An empty model gets a null selection because index 0 does not exist there.
        if(box.getModel().getSize() == 0)
            box.setSelectedItem(null);
        else
            box.setSelectedIndex(0);
        }

    public static void init(guiComboBox box, Object item)
        {
        if(item != null)
            box.setSelectedItem(item);
        else
            reset(box);
        }

    public static void init(guiDoubleField box, Double d)
        {
        if(d != null)
            box.setValue(d);
        else
            box.setValue(0.0);
        }

    public static void init(guiUnitDoubleField box, UnitDouble d)
        {
        if(d != null)
            box.setValue(d);
        else
            reset(box);
        }

    public static void init(guiIntField box, Integer i)
        {
        if(i != null)
            box.setValue(i);
        else
            box.setValue(0);
        }
    
    public static void init(ColorButton box, Color c)
        {
        if(c != null)
            box.setColor(c);
        else
            box.setColor(Color.WHITE);
        }

    public static String iorToStr(Integer i)
        {
        // Example: -1 sits at index 2 of IOR_INT, giving "-X". A code not in the list gives index
        // -1, and get(-1) throws an IndexOutOfBoundsException.
        return IOR_STR.get(IOR_INT.indexOf(i));
        }

    public static int strToIor(String s)
        {
        // Example: "+Y" is at index 3 of IOR_STR, giving 2. The first label is translated, so its
        // match must use the same translated text. An unknown label throws the same way.
        return IOR_INT.get(IOR_STR.indexOf(s)).intValue();
        }
    }
