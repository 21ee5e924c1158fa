/*
 * Describes a coloring driven by droplet properties, kept as a set of integer codes. Equality is
 * by set contents. Deserialization drops the phase code when the stream reports an old format
 * version.
 */
package eltabex.domain.particle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.io.EltaBexObjectInputStream;

import melvotra.util.Sets;

public class DropletColoring implements IColoring {
	static final long serialVersionUID = 1L;
	/**
	 * Property codes stored in d_properties. They run 0 to 5 with no gaps.
	 */
	public static final int
		TEMPERATURE = 0,
		DIAMETER    = 1,
		VELOCITY    = 2,
		MASS        = 3,
		AGE         = 4,
		PHASE       = 5;

	/**
	 * Duplicate codes collapse because this is a set. Equality uses Set.equals, so the order of
	 * the codes does not matter.
	 */
	public final Set<Integer> d_properties;

	public DropletColoring(Integer... properties) {
		d_properties = Sets.fromArrayLHS(properties);
	}

	public DropletColoring(Collection<Integer> properties) {
		// Copying into a LinkedHashSet keeps the caller's iteration order and detaches this set
		// from the caller's collection.
		d_properties = new LinkedHashSet<Integer>(properties);
	}

	public boolean equals(Object o) {
		return (o instanceof DropletColoring &&
			d_properties.equals(((DropletColoring)o).d_properties));
	}

	public int hashCode() {
		return d_properties.hashCode() + 0x92964732;
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// files older than version 28 have no phase coloring
		if (in instanceof EltaBexObjectInputStream) {
			EltaBexObjectInputStream ps = (EltaBexObjectInputStream)in;
			if (ps.getVersion() < 28)
				d_properties.remove(PHASE);
		}
	}
}
