/*
 * Keeps color schemes in a table keyed by scheme name, tracks which one is current, and tells
 * registered listeners when colors change. getColor and setColor act on the current scheme,
 * returning null or doing nothing while there is none. load reads keys shaped
 * "prefix.scheme.color" from a Properties object, registering each scheme that yields colors, then
 * selects the scheme named under "prefix.DefaultScheme"; store writes the same layout back.
 * removeScheme, both setCurrentColorScheme methods, setColor and a load that selects a scheme fire
 * an event, but addScheme does not.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import melvotra.util.IdentityHashSet;

/**
 * Manages a collection of color schemes.
 */
public class ColorMgr
{
	/**
	 * Keyed by ColorScheme.getName(), so adding a scheme whose name is already present replaces
	 * the earlier one.
	 */
	private Hashtable d_schemes;
	private ColorScheme d_currScheme;
	/**
	 * Membership is by reference, so adding the same listener twice still notifies it once per
	 * event.
	 */
	private Set<ColorChangedListener> d_listeners;
	/**
	 * Read by both load and store, so setPrefix must be called before either for the keys to
	 * match.
	 */
	private String d_prefix = "Colors";

	/* constants */
	private static final String DEFAULT_PREFIX = "Colors";
	/**
	 * "Colors.DefaultScheme" has no dot after the scheme-name part, so the scheme loop in load
	 * skips it.
	 */
	private static final String CURR_SCHEME_KEY = "DefaultScheme";	

	public ColorMgr()
	{
		d_schemes = new Hashtable();
		d_listeners = new IdentityHashSet<ColorChangedListener>();
	}

	private void putScheme(ColorScheme scheme)
	{
		d_schemes.put(scheme.getName(), scheme);
	}
	
	public void addScheme(ColorScheme scheme)
	{
		putScheme(scheme);
	}
	
	/**
	 * Fires the event even when no scheme had this name.
	 */
	public void removeScheme(String name)
	{
		d_schemes.remove(name);
		fireColorChangedEvent();
	}
	
	/**
	 * An unknown name is ignored and fires no event.
	 */
	public void setCurrentColorScheme(String name)
	{
		ColorScheme scheme = (ColorScheme)d_schemes.get(name);
		if (scheme != null) {
			d_currScheme = scheme;
			fireColorChangedEvent();
		}
	}
	
	public void setCurrentColorScheme(ColorScheme scheme)
	{
		if (scheme != null) {
			// The scheme is also registered, so it shows up in getAvailableSchemes and is written
			// by store.
			putScheme(scheme);d_currScheme = scheme;
			fireColorChangedEvent();
		}
	}
	
	public ColorScheme getCurrentColorScheme()
	{
		return d_currScheme;
	}
	
	/**
	 * Get the names of the available schemes.
	 * 
	 * @return
	 */
	public String[] getAvailableSchemes()
	{
		// Names come in Hashtable enumeration order, not the order the schemes were added.
		String[] result = new String[d_schemes.size()];
		Enumeration en = d_schemes.keys();
		int i = 0;
		while (en.hasMoreElements())
			result[i++] = (String)en.nextElement();
		return result;
	}
	
	/**
	 * Get/Set Color facades, to get the color
	 * in the current color scheme.
	 * 
	 * @param name
	 * @return
	 */
	public Color getColor(String name)
	{
		ColorScheme scheme = getCurrentColorScheme();
		if (scheme == null)
			return null;
		else
			return scheme.getColor(name);
	}
	
	public void setColor(String name, Color color)
	{
		ColorScheme scheme = getCurrentColorScheme();
		if (scheme != null) {
			scheme.setColor(name, color);
			fireColorChangedEvent();
		}
	}

	public void setPrefix(String prefix)
	{
		d_prefix = prefix;
	}
	
	public void addColorChangedListener(ColorChangedListener listener)
	{
		d_listeners.add(listener);
	}

	public void removeColorChangedListener(ColorChangedListener listener)
	{
		d_listeners.remove(listener);
	}

	/**
	 * @return an unmodifiable view of current listeners.
	 */
	public Collection<ColorChangedListener> getListeners() {
		// A live view, so later add or remove calls show through it.
		return Collections.unmodifiableCollection(d_listeners);
	}

	protected void fireColorChangedEvent()
	{
		fireColorChangedEvent(new ColorChangedEvent());
	}

	protected void fireColorChangedEvent(ColorChangedEvent evt)
	{
		for (ColorChangedListener listener : d_listeners) {
			listener.colorChanged(evt);
		}
	}

	public void load(Properties prop)
	{
		Enumeration en = prop.keys();
		String prefix = d_prefix + ".";
		Set loadedSchemes = new IdentityHashSet();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			if (key.startsWith(prefix)) {
				int schemeNameStart = prefix.length();
				// For "Colors.Dark.background" with prefix "Colors.", the name starts at 7 and
				// ends at the next dot, giving "Dark".
				int schemeNameEnd = key.indexOf(".",schemeNameStart + 1);
				if (schemeNameEnd >= 0) {
					String schemeName = key.substring(schemeNameStart,schemeNameEnd);
					ColorScheme scheme = (ColorScheme)d_schemes.get(schemeName);
					// The loop sees every key of a scheme, and this set loads each scheme once; a
					// scheme already registered is loaded into, so its existing colors are kept
					// unless overwritten.
					if (!loadedSchemes.contains(scheme)) {
						if (scheme == null) {
							// only registered below, once it has colors
							scheme = new ColorScheme(schemeName);
						}
						scheme.load(prop, prefix + schemeName + ".");
						// A scheme whose values all fail to decode is left unregistered.
						if (scheme.getColorNames().length > 0) {
							putScheme(scheme);
							loadedSchemes.add(scheme);
							System.out.println("Added scheme: " + scheme.toString());
						}
					}
				}
			}
		}

		// Runs after every scheme is loaded, so it can select one that this same call created.
		String currScheme = prop.getProperty(d_prefix + "." + CURR_SCHEME_KEY);
		if (currScheme != null) {
			ColorScheme schemeObj = (ColorScheme)d_schemes.get(currScheme);
			if (schemeObj != null) {
				d_currScheme = schemeObj;
				fireColorChangedEvent();
			}
		}
	}
	
	public void store(Properties prop)
	{
		Iterator en = d_schemes.values().iterator();
		// We only store schemes we currently know about.
		while (en.hasNext()) {
			ColorScheme scheme = (ColorScheme)en.next();
			scheme.store(prop, d_prefix + ".");
		}

		// Only written when a scheme is current, so a later load keeps whatever current scheme it
		// already had.
		if (d_currScheme != null) {
			prop.setProperty(d_prefix + "." + CURR_SCHEME_KEY, d_currScheme.getName());
		}
	}
}
