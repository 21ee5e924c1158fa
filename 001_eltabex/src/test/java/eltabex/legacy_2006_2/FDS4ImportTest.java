package eltabex.legacy_2006_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSPrintRenderer;
import eltabex.io.fds.FDSRenderProps;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Import > FDS File with an FDS 4 input: the file is read into the 2006.2 model
 * (PyroMod.readFDSFile) and converted to the current one (PyroMod.fromLegacy), as
 * ImportFDSFile does.
 */
public class FDS4ImportTest {

	/**
	 * FDS 4 form: a title line before the first record, with size, domain and end time given by
	 * GRID, PDIM and TWFIN. The OBST and VENT lines have text after their slash.
	 */
	private static final String INPUT =
		"Small room with a burner\n" +
		"&HEAD CHID='room', TITLE='Test room' /\n" +
		"&GRID IBAR=10, JBAR=10, KBAR=10 /\n" +
		"&PDIM XBAR0=0.0, XBAR=1.0, YBAR0=0.0, YBAR=1.0, ZBAR0=0.0, ZBAR=1.0 /\n" +
		"&TIME TWFIN=10.0 /\n" +
		"&SURF ID='WALL', C_P=1.0, KS=0.5, DENSITY=1000., DELTA=0.01 /\n" +
		"&SURF ID='FIRE', HRRPUA=500.0 /\n" +
		"&OBST XB=0.2,0.4,0.2,0.4,0.0,0.1, SURF_ID='WALL' / Table\n" +
		"&VENT XB=0.2,0.4,0.2,0.4,0.1,0.1, SURF_ID='FIRE' / Burner\n" +
		"&TAIL /\n";

	@Test
	public void importFDS4File() throws Exception {
		File f = File.createTempFile("fds4", ".data");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(INPUT);
		w.close();

		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		eltabex.PyroMod model = app.getMediator();

		// The file is first read into the 2006.2 model, then converted into the application's
		// model. The "fds" folder under the install folder is passed along.
		PyroMod legacy = new PyroMod();
		assertTrue(legacy.readFDSFile(f.getAbsolutePath()));
		assertTrue(model.fromLegacy(new File(app.getInstallDir(), "fds"), legacy, true));

		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		FDS.newRenderer(model).renderAllObjects(new FDSPrintRenderer(pw, new FDSRenderProps()));
		pw.flush();
		String written = out.toString();
		// The title and the FIRE surface must survive both the reading and the conversion.
		assertTrue(written, written.contains("TITLE='Test room'"));
		assertTrue(written, written.contains("&OBST"));
		assertTrue(written, written.contains("SURF_ID='FIRE'"));
	}

	@Test
	public void stretchedGridKeepsItsExtent() throws Exception {
		File f = File.createTempFile("fds4", ".data");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Two TRNX records stretch the x cells over the 1 m extent.
		w.write("&HEAD CHID='trn', TITLE='Stretched' /\n" +
			"&GRID IBAR=10, JBAR=2, KBAR=2 /\n" +
			"&PDIM XBAR0=0.0, XBAR=1.0, YBAR0=0.0, YBAR=1.0, ZBAR0=0.0, ZBAR=1.0 /\n" +
			"&TRNX CC=0.02, PC=0.05 /\n" +
			"&TRNX CC=0.5, PC=0.3 /\n" +
			"&TAIL /\n");
		w.close();

		PyroMod legacy = new PyroMod();
		assertTrue(legacy.readFDSFile(f.getAbsolutePath()));
		double sum = 0;
		for (UnitDouble d : legacy.getGridManager().get(0).getXDivisions())
			sum += d.getValue(SI.METER);
		// However the cells are stretched, the x divisions must add up to XBAR - XBAR0 = 1.0 m.
		assertEquals(1.0, sum, 1e-9);
	}
}
