/*
 * Serializable older mesh record whose fromLegacy passes vertices, indices and the primitive type
 * to the current Mesh constructor; the continuous flag is not carried over.
 */
package melvotra.legacy.v4.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Point3d;

public class Mesh implements Serializable{
	static final long serialVersionUID = 1L;
	public static final byte 	PT_POINTS		=0,
							PT_LINESEGS		=1,
							PT_TRIANGLES	=2,
							PT_QUADS		=3;
	
	public byte primtype;
	public boolean continuous;
	public Point3d[] vertices;
	public int[] indices;
	
	public melvotra.geometry.objs.Mesh fromLegacy()
	{
		return new melvotra.geometry.objs.Mesh(vertices, indices, primtype);	
	}
}
