/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfColors, used by eltabex.dxf:
 * the RGB values of the 256 AutoCAD color indices. 1-9 are the named colors,
 * 10-249 are 24 hues in steps of 15 degrees, each in 5 shades (full and half saturation), and
 * 250-255 are grays.
 */
package de.caff.dxf.file;

public class DxfColors {
	public static final int[] red = new int[256];
	public static final int[] green = new int[256];
	public static final int[] blue = new int[256];

	private static final int[][] NAMED = {
		{ 0, 0, 0 }, { 255, 0, 0 }, { 255, 255, 0 }, { 0, 255, 0 }, { 0, 255, 255 },
		{ 0, 0, 255 }, { 255, 0, 255 }, { 255, 255, 255 }, { 128, 128, 128 }, { 192, 192, 192 } };
	private static final double[] SHADES = { 1.0, 0.65, 0.5, 0.3, 0.15 };
	private static final int[] GRAYS = { 51, 91, 132, 173, 214, 255 };

	static {
		for (int i = 0; i < 10; i++)
			set(i, NAMED[i][0], NAMED[i][1], NAMED[i][2]);
		for (int i = 10; i < 250; i++) {
			double hue = ((i - 10) / 10) * 15.0 / 60.0;
			double v = SHADES[(i % 10) / 2];
			boolean half = (i % 2) == 1;
			double[] rgb;
			int sector = (int)hue;
			double f = hue - sector;
			switch (sector) {
				case 0: rgb = new double[] { 1, f, 0 }; break;
				case 1: rgb = new double[] { 1 - f, 1, 0 }; break;
				case 2: rgb = new double[] { 0, 1, f }; break;
				case 3: rgb = new double[] { 0, 1 - f, 1 }; break;
				case 4: rgb = new double[] { f, 0, 1 }; break;
				default: rgb = new double[] { 1, 0, 1 - f }; break;
			}
			int[] c = new int[3];
			for (int k = 0; k < 3; k++)
				c[k] = (int)Math.round(255 * v * (half ? 0.5 + rgb[k] / 2 : rgb[k]));
			set(i, c[0], c[1], c[2]);
		}
		for (int i = 250; i < 256; i++)
			set(i, GRAYS[i - 250], GRAYS[i - 250], GRAYS[i - 250]);
	}

	private static void set(int i, int r, int g, int b) {
		red[i] = r;
		green[i] = g;
		blue[i] = b;
	}
}
