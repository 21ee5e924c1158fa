package melvotra.geometry;

/**
 * The int form of {@link melvotra.geometry.search.Containment}: 1 inside, 0 mixed, -1 outside.
 */
public class Containment {

	public static int convert(melvotra.geometry.search.Containment c) {
		switch (c) {
		case INSIDE:
			return 1;
		case INTERSECTS:
			return 0;
		default:
			// OUTSIDE maps here. A null c throws NullPointerException at the switch.
			return -1;
		}
	}
}
