package eltabex.io;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IPyroObject;

/**
 * Holds eltabex objects along with any raw records that were not turned into objects.
 */
public class PyroDataContainer implements Serializable
{
	static final long serialVersionUID = 1;

	private final Set<? extends IPyroObject> d_objects;
	private final String d_unprocessed;

	public PyroDataContainer(Set<? extends IPyroObject> objects)
	{
		// An empty string means there are no unprocessed records.
		this(objects, "");
	}

	public PyroDataContainer(Set<? extends IPyroObject> objects, String unprocessed)
	{
		d_objects = objects;
		d_unprocessed = unprocessed;
	}

	public Set<? extends IPyroObject> getObjects()
	{
		return d_objects;
	}

	public String getUnprocessedRecords()
	{
		return d_unprocessed;
	}
}
