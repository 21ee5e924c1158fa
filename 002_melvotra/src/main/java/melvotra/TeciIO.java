/*
 * Adapts objects deserialized from older file-format versions to current classes. resolveClass
 * maps class names written by earlier versions onto legacy classes, and resolveObject converts
 * instances of those legacy classes, and pre-version-4 polygons, into current objects. Both read
 * the version fixed at construction. Each check is "older than N", so a version-1 stream passes
 * through every rewrite that applies.
 */
package melvotra;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.NGon;
import melvotra.image.Image;
import melvotra.legacy.v1.util.LinkedIdentityHashMap;
import melvotra.legacy.v1.util.LinkedIdentityHashSet;
import melvotra.legacy.v1.util.ListSet;
import melvotra.legacy.v1.util.theHashMap;
import melvotra.legacy.v1.util.theHashSet;
import melvotra.legacy.v1.util.theLinkedHashMap;
import melvotra.legacy.v1.util.theLinkedHashSet;
import melvotra.legacy.v4.geometry.objs.Mesh;
import melvotra.util.theUtil;

public class TeciIO {
	public static final int VERSION_001 = 1;
	public static final int VERSION_002 = 2;
	public static final int VERSION_003 = 3;
	public static final int VERSION_004 = 4;
	public static final int VERSION_005 = 5;
	
	/**
	 * Streams at this version trigger none of the mappings below.
	 */
	public static final int CURR_VERSION = VERSION_005;
	
	private final int d_version;
	
	public TeciIO(int version) {
		d_version = version;
	}
	
	/**
	 * Returns null when no legacy name matches for this stream version.
	 */
	public Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String nm = desc.getName();
		if (d_version < VERSION_002) {
			if(nm.equals("melvotra.util.LinkedIdentityHashMap")) {
				return LinkedIdentityHashMap.class;
			}
			else if(nm.equals("melvotra.util.LinkedIdentityHashSet")) {
				return LinkedIdentityHashSet.class;
			}
			else if(nm.equals("melvotra.util.ListSet")) {
				return ListSet.class;
			}
			else if(nm.equals("melvotra.util.theHashMap")) {
				return theHashMap.class;
			}
			else if(nm.equals("melvotra.util.theHashSet")) {
				return theHashSet.class;
			}
			else if(nm.equals("melvotra.util.theLinkedHashMap")) {
				return theLinkedHashMap.class;
			}
			else if(nm.equals("melvotra.util.theLinkedHashSet")) {
				return theLinkedHashSet.class;
			}
		}
		if (d_version < VERSION_003) {
			if(nm.equals("melvotra.scene3d.nativebuffered.Image")) {
				return Image.class;
			}
		}
		
		// Streams older than version 5 read Mesh into the legacy class, which resolveObject then
		// turns into the current form through fromLegacy.
		if (d_version < VERSION_005) {
			if(nm.equals("melvotra.geometry.objs.Mesh")) {
				return Mesh.class;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the input unchanged when no conversion applies; the version checks run oldest first
	 * and return on the first match.
	 */
	public Object resolveObject(Object obj) {
		if (d_version < VERSION_002) {
			if(obj instanceof LinkedIdentityHashMap) {
				return ((LinkedIdentityHashMap)obj).convert();
			}
			else if (obj instanceof theLinkedHashMap) {
				return ((theLinkedHashMap)obj).convert();
			}
			else if (obj instanceof theHashMap) {
				return ((theHashMap)obj).convert();
			}
			else if(obj instanceof LinkedIdentityHashSet) {
				return ((LinkedIdentityHashSet)obj).convert();
			}
			else if (obj instanceof theLinkedHashSet) {
				return ((theLinkedHashSet)obj).convert();
			}
			else if (obj instanceof theHashSet) {
				return ((theHashSet)obj).convert();
			}
			else if (obj instanceof ListSet) {
				return ((ListSet)obj).convert();
			}
		}
		
		if (d_version < VERSION_004) {
			if (obj instanceof NGon) {
				return resolvePre4NGon((NGon)obj);
			}
		}
		
		if (d_version < VERSION_005) {
			if (obj instanceof Mesh) {
				return ((Mesh)obj).fromLegacy();
			}
		}
		
		return obj;
	}
	
	/**
	 * Splits a flat point list into loops, each one starting at an index and ending at the next
	 * point equal to its start. Example: points A B C A D E D give starts [0, 4], so a GeneralPoly
	 * with two loops is built. A single loop, or no points at all, returns the NGon unchanged.
	 */
	private static IPolygon resolvePre4NGon(final NGon ngon) {
		final Point3d[] pnts = ngon.points;
		final List<Integer> idx = new ArrayList<Integer>(); 
		int curr = 0;

		// record the start of each loop, then skip past the point that closes it
		while (curr < pnts.length) {
			final Point3d pnt = pnts[curr];
			// The curr++ here makes the inner scan begin after the start point. pnts[curr++] then
			// consumes the closing point, so the next loop starts just after it.
			idx.add(Integer.valueOf(curr++));
			while (curr < pnts.length && !pnt.equals(pnts[curr++])) continue;
		}

		if (idx.size() <= 1) {
			return ngon;
		}

		return new GeneralPoly(pnts, theUtil.toIntArray(idx));
	}
}
