/*
 * Holds a name and a table from color name to Color, and converts that table to and from
 * Properties entries. Keys written by store are "prefix" plus the scheme name, a dot and the color
 * name; load expects a prefix that already ends with the scheme name and its dot.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Represents a color scheme: a set of colors that
 * are in use for a given scheme.
 */
public class ColorScheme implements Cloneable
{
	private String d_name;
	private Hashtable d_colors;
	
	public static final String SEPARATOR = ".";

	public ColorScheme(String name)
	{
		d_name = name;
		d_colors = new Hashtable();
	}
	
	/**
	 * Copy with its own color table, so setColor on either does not change the other.
	 */
	public Object clone(String newName)
	{
		try {
			ColorScheme copy = (ColorScheme)super.clone();
			copy.d_name = newName;
			// The Color values themselves are shared between the two tables.
			copy.d_colors = (Hashtable)d_colors.clone();
			return copy;
		} catch (CloneNotSupportedException ex) {
			// ColorScheme implements Cloneable, so super.clone() does not throw here.
			return null;
		}
	}
	
	public String getName()
	{
		return d_name;
	}
	
	public String toString()
	{
		return "ColorScheme: " + getName() + " (" + d_colors.size() + " colors)";
	}
	
	public Color getColor(String name)
	{
		return (Color)d_colors.get(name);
	}
	
	public void setColor(String name, Color color)
	{
		d_colors.put(name,color);
	}
	
	public String[] getColorNames()
	{
		String[] res = new String[d_colors.size()];
		return (String[])d_colors.keySet().toArray(res);
	}
	
	public void load(Properties prop, String prefix)
	{
		Enumeration en= prop.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			if (key.startsWith(prefix)) {
				// With prefix "Colors.Dark.", key "Colors.Dark.background" gives color name
				// "background".
				String colorName = key.substring(prefix.length());

				try {
					Color c = Color.decode((String)prop.get(key));
					d_colors.put(colorName,c);
				} catch (NumberFormatException ex) {
					// ignore
				}
			}
		}
	}
	
	public void store(Properties prop, String prefix)
	{
		Enumeration en = d_colors.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			prop.setProperty(prefix + d_name + SEPARATOR + key, encodeColor((Color)d_colors.get(key)));
		}
	}

	private String encodeColor(Color c)
	{
		// Alpha is not encoded, so a reloaded color is opaque; RGB(255,128,0) gives "0xff8000",
		// and RGB(0,0,255) gives "0xff", which Color.decode reads back as the same blue.
		int val = (c.getRed() << 16) + (c.getGreen() << 8) + c.getBlue();
		return "0x" + Integer.toHexString(val);
	}
}
