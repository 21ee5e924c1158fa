package eltabex.legacy_2006_2.io;

import java.awt.Color;
import java.util.Collection;
import java.util.Vector;

import eltabex.Intl;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.IPyroObject;

import eltabex.io.fds.FDSParseWarning;

/**
 * Base for FDS record processors that forwards resource lookups, warnings and the affected-type
 * flags to one shared FDSParsingInfo, so every processor in a parse writes to the same state.
 */
public abstract class AFDSRecordProcessor implements FDSRecordProcessor 
{
	private FDSParsingInfo d_parsingInfo;

	public AFDSRecordProcessor(FDSParsingInfo parsingInfo)
	{
		d_parsingInfo = parsingInfo;
	}

	public PyroMod getContainer()
	{
		return d_parsingInfo.getContainer();
	}

	/**
	 * @return A collection of PyroMod objects that the user chose to import
	 * records from.
	 */
	public Collection<PyroMod> getSourceContainers()
	{
		return d_parsingInfo.getSourceContainers();
	}

	public FDSParsingInfo getParsingInfo()
	{
		return d_parsingInfo;
	}

	/**
	 *  Delegate to the FDSParsingInfo object to report that the record
	 * processor has imported a record that affects one or more types of
	 * PyroObjects.
	 * 
	 * @see FDSParsingInfo
	 * @param pyroTypeAffected The PyroObject class that was read from the
	 * FDS_INPUT file.
	 */
	public void flagPyroTypeAffected(Class pyroTypeAffected)
	{
		d_parsingInfo.getPyroObjectTypesAffected().add(pyroTypeAffected);
	}

	/**
	 * Delegate to the FDSParsingInfo object to retrieve a PyroObject of a
	 * specific type with the given key.
	 * 
	 * @param resourceKey The key of the PyroObject.
	 * @param resourceType The PyroObject class that is sought.
	 */
	public <K, V extends IPyroObject> V
		getResource(K resourceKey, Class<V> resourceType)
	{
		return d_parsingInfo.getResource(resourceKey, resourceType);
	}

	/** 
	 * Delegate to the FDSParsingInfo object to determine if a resource with the
	 * given key and class type exists.
	 * 
	 * @param resourceKey The key of the resource.
	 * @param resourceType The class of the resource.
	 * @return true, if and only if a resource exists with that key and that
	 * class.
	 */
	public <K, V extends IPyroObject> boolean
		resourceExists(K resourceKey, Class<V> resourceType)
	{
		return d_parsingInfo.resourceExists(resourceKey, resourceType);
	}

	public <K, V extends IPyroObject> void
		makeUnique(V resource, Class<V> resourceType)
	{
		d_parsingInfo.makeUnique(resource, resourceType);
	}

	public void addWarning(FDSParseWarning warning)
	{
		d_parsingInfo.addWarning(warning);
	}

	/**
	 * Add a parse warning to the parsing info object.
	 */
	public void addWarning(
		FDSInputRecord inputRecord,
		String message,
		String hint)
	{
		// A null record still produces a warning, reported at line 0 with empty original text.
		int lineNumber = 0;
		String originalText = "";

		if (inputRecord != null)
		{
			lineNumber = inputRecord.getDebugInfo().getBeginLineNum();
			originalText = inputRecord.getDebugInfo().getOriginalText();
		}

		FDSParseWarning warning = new FDSParseWarning(
			lineNumber,
			message,
			hint,
			originalText);
		d_parsingInfo.addWarning(warning);
	}

	/**
	 * Out-of-range values produce one warning per component and are then pinned to the nearest
	 * bound, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0. In-range values pass through unchanged.
	 */
	private float clamp(FDSInputRecord inputRecord, float component)
	{
		// Clamp the colors to the interval [0,1]
		if (component < 0.f || component > 1.f)
		{
			addWarning(
				inputRecord,
				String.format(
					Intl.__("Color component out of range: %f"),
					Float.valueOf(component)),
				Intl.__("Clamping component to 0-1"));
		}

		if (component < 0.f)
		{
			component = 0.f;
		}
		else if (component > 1.f)
		{
			component = 1.f;
		}

		return component;
	}

	/**
	 * Returns null when the record has no RGB value. When present, RGB must hold at least three
	 * Doubles, or the cast or get throws.
	 */
	protected Color parseColor(FDSInputRecord inputRecord)
	{
		Vector rgbValues = (Vector)inputRecord.getValue("RGB");
		if (rgbValues != null)
		{
			float r = clamp(inputRecord, ((Double)rgbValues.get(0)).floatValue());
			float g = clamp(inputRecord, ((Double)rgbValues.get(1)).floatValue());
			float b = clamp(inputRecord, ((Double)rgbValues.get(2)).floatValue());
			// Each component is clamped before this call because the float Color constructor
			// rejects values outside 0 to 1.
			return new Color(r, g, b);
		}

		return null;
	}

}
