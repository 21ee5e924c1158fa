/*
 * Geometry kinds for hits; the sorter's tables are indexed by ordinal.
 */
package melvotra.scene3d.picking;

public enum GeomType {
	VERTEX,
	EDGE,
	FACE,
	FACE_VERTEX,
	FACE_EDGE,
	VOLUME
}
