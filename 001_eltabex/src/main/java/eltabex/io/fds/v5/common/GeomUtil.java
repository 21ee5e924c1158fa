/*
 * Converts between 3D direction vectors and signed integer axis codes for FDS import/export: ±1,
 * ±2 and ±3 stand for the X, Y and Z axes, and the sign gives the direction.
 */
package eltabex.io.fds.v5.common;

import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;

/**
 * Common geometry related utils for FDS import/export.
 *
 */
public class GeomUtil {
	
	public static int toFDSVec(final Vector3d v) {
		if(v == null) return 0;
		final Vector3d worldV = melvotra.geometry.objs.GeomUtil.getClosestAxis(v);
		// Compares by identity, so only the exact shared constant object counts as a match; any
		// other result falls through to 0, as does a null input.
		if(worldV == GeomConstants.VEC3D_XNEG) return -1;
		else if(worldV == GeomConstants.VEC3D_XPOS) return 1;
		else if(worldV == GeomConstants.VEC3D_YNEG) return -2;
		else if(worldV == GeomConstants.VEC3D_YPOS) return 2;
		else if(worldV == GeomConstants.VEC3D_ZNEG) return -3;
		else if(worldV == GeomConstants.VEC3D_ZPOS) return 3;
		else return 0;
	}
	
	public static Vector3d toWorldVec(final int v) {
		switch(v) {
			case -1: return GeomConstants.VEC3D_XNEG;
			case 1: return GeomConstants.VEC3D_XPOS;
			case -2: return GeomConstants.VEC3D_YNEG;
			case 2: return GeomConstants.VEC3D_YPOS;
			case -3: return GeomConstants.VEC3D_ZNEG;
			case 3: return GeomConstants.VEC3D_ZPOS;
			// Zero and any code outside ±1 to ±3 give null, so callers must check.
			default: return null;
		}
	}
}
