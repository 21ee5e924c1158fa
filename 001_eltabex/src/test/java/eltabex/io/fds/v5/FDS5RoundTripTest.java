package eltabex.io.fds.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSPrintRenderer;
import eltabex.io.fds.FDSRenderProps;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Import > FDS File and Export > FDS File: an FDS 5 input is read into a model by the program's
 * own import, and written back by its FDS 5 renderer.
 */
public class FDS5RoundTripTest {

	/**
	 * A one-mesh FDS 5 input ending in &TAIL. The tests add their records by replacing "&TAIL /",
	 * so the new records come before the terminator. The OBST line carries the text "block" after
	 * its closing slash.
	 */
	private static final String INPUT =
		"&HEAD CHID='box', TITLE='round trip' /\n" +
		"&TIME T_END=30. /\n" +
		"&MESH ID='M1', IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /\n" +
		"&SURF ID='BURNER', HRRPUA=500., COLOR='RED' /\n" +
		"&OBST XB=0.2,0.4,0.2,0.4,0.0,0.2, SURF_ID='BURNER' / block\n" +
		"&VENT XB=0.0,1.0,0.0,1.0,1.0,1.0, SURF_ID='OPEN' /\n" +
		"&TAIL /\n";

	/**
	 * readFDS5File takes a path, so the text goes through a temporary file that is deleted when
	 * the JVM exits. A failed read fails here rather than later.
	 */
	private static PyroMod importFDS(String text) throws Exception {
		File f = File.createTempFile("roundtrip", ".fds");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		// The writer is closed before the read, so the whole text is in the file.
		w.close();

		// Each call builds its own application and document, so two imports in one test do not
		// share a model.
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		PyroMod model = app.getMediator();
		assertTrue(model.readFDS5File(f.getAbsolutePath(), true));
		return model;
	}

	private static String importAndExport(String text) throws Exception {
		return export(importFDS(text));
	}

	/**
	 * Each export uses a new FDSRenderProps. The writer is flushed before its text is read out.
	 */
	private static String export(PyroMod model) {
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		FDS.newRenderer(model).renderAllObjects(new FDSPrintRenderer(pw, new FDSRenderProps()));
		pw.flush();
		return out.toString();
	}

	@Test
	public void importThenExport() throws Exception {
		String written = importAndExport(INPUT);
		assertTrue(written, written.contains("&MESH ID='M1'"));
		assertTrue(written, written.contains("IJK=10,10,10"));
		assertTrue(written, written.contains("SURF_ID='BURNER'"));
		// T_END=30. is written in the renderer's number form: 30 becomes 3.0000000E001, a
		// seven-decimal mantissa with a three-digit exponent.
		assertTrue(written, written.contains("T_END=3.0000000E001"));
		assertTrue(written, written.contains("&OBST"));
		// What is written reads back to the same model.
		assertEquals(written, importAndExport(written));
	}

	@Test
	public void smokeDetectorObscurationIsInPercentPerMetre() throws Exception {
		// ACTIVATION_OBSCURATION=2.5 must read back as 2.5 in the unit system's obscuration unit.
		PyroMod model = importFDS(INPUT.replace("&TAIL /", "&PROP ID='SD', QUANTITY='CHAMBER OBSCURATION', ACTIVATION_OBSCURATION=2.5 /\n"
				+ "&DEVC ID='SD1', PROP_ID='SD', XYZ=0.5,0.5,0.9 /\n&TAIL /"));
		UnitDouble obsc = model.getSmokeLinkModels().get("SD").getActivationObscuration();
		assertEquals(2.5, obsc.getValue(SIUS.getInstance().getObscurationUnit()), 1e-9);
	}

	@Test
	public void drySprinklerAloneOnItsPipeKeepsThePipeDelay() throws Exception {
		PyroMod model = importFDS(INPUT.replace("&TAIL /", "&PART ID='water', WATER=.TRUE. /\n"
				+ "&PROP ID='K', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='water', FLOW_RATE=60., OFFSET=0.1 /\n"
				+ "&DEVC ID='SPRK_1', PROP_ID='K', XYZ=0.5,0.5,0.9 /\n&TAIL /"));
		// A dry pipe with a 20 s delay, added by running its task directly, not through the task
		// manager.
		DryPipe pipe = new DryPipe("DP", new UnitDouble(20, SI.SECOND));
		model.getDevices().taskAdd(pipe).run();
		((Sprinkler)model.getDevices().get("SPRK_1")).setDryPipe(pipe);
		String written = export(model);
		// With only this sprinkler on the pipe, the 20 s delay is still written as a TIME_DELAY
		// control: 20 becomes 2.0000000E001.
		assertTrue(written, written.contains("FUNCTION_TYPE='TIME_DELAY', DELAY=2.0000000E001"));
	}

	@Test
	public void materialWithTwoReactionsLeavingOneResidueImports() throws Exception {
		// CHAR comes before WOOD, and both WOOD reactions name CHAR as residue. The import must
		// accept the same residue twice.
		PyroMod model = importFDS(INPUT.replace("&TAIL /", "&MATL ID='CHAR', DENSITY=100., CONDUCTIVITY=0.1, SPECIFIC_HEAT=1.0 /\n"
				+ "&MATL ID='WOOD', DENSITY=400., CONDUCTIVITY=0.2, SPECIFIC_HEAT=1.5, N_REACTIONS=2, A=1.E10,1.E11, E=1.E5,1.2E5, "
				+ "NU_FUEL=0.8,0.7, NU_RESIDUE=0.2,0.3, RESIDUE='CHAR','CHAR', HEAT_OF_REACTION=500.,600. /\n&TAIL /"));
		assertTrue(model.getMaterialMgr().get("WOOD") != null);
	}

	@Test
	public void sprinklerKeepsItsLatchWhenItsLinkIsReplaced() throws Exception {
		PyroMod model = importFDS(INPUT.replace("&TAIL /", "&PART ID='water', WATER=.TRUE. /\n"
				+ "&PROP ID='K', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='water', FLOW_RATE=60., OFFSET=0.1 /\n"
				+ "&PROP ID='K2', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='water', FLOW_RATE=60., OFFSET=0.1, ACTIVATION_TEMPERATURE=100. /\n"
				+ "&DEVC ID='SPRK_1', PROP_ID='K', XYZ=0.5,0.5,0.9, LATCH=.FALSE. /\n"
				+ "&DEVC ID='SPRK_2', PROP_ID='K2', XYZ=0.2,0.5,0.9 /\n&TAIL /"));
		SprinklerLinkModelMgr links = model.getSprinklerLinkModels();
		// what deleting K with K2 as its replacement in the link model manager runs
		model.getTaskManager().exec(links.taskRemove(links.get("K"), links.get("K2")), "Delete");
		Sprinkler.LinkModel link = ((Sprinkler)model.getDevices().get("SPRK_1")).getLinkModel();
		assertSame(links.get("K2"), ((Sprinkler.TraditionalModel)link).d_link);
		// SPRK_1 was read with LATCH=.FALSE., and that must survive the change of its link model.
		assertFalse(link.d_latch);
	}

	@Test
	public void beamDeviceKeepsItsEndpoints() throws Exception {
		String written = importAndExport(INPUT.replace("&TAIL /",
			"&DEVC ID='B1', QUANTITY='PATH OBSCURATION', XB=0.1,0.9,0.9,0.1,0.5,0.5 /\n&TAIL /"));
		// In y the beam runs from 0.9 down to 0.1. The endpoints must be written in the given
		// order, not sorted into a min and max as for a box.
		assertTrue(written, written.contains("XB=1.0000000E-001,9.0000000E-001,9.0000000E-001,1.0000000E-001,"));
	}

	@Test
	public void residueNamedTwiceBeforeItsMatlIsThatMatl() throws Exception {
		String matl = "CONDUCTIVITY=0.1, SPECIFIC_HEAT=1., DENSITY=500., N_REACTIONS=1, A=1e10, E=1e5, "
			+ "NU_FUEL=0.8, NU_RESIDUE=0.2, HEAT_OF_REACTION=1000., RESIDUE='CHAR' /\n";
		// WOOD and PINE both name CHAR as residue before CHAR's own MATL record. The residue must
		// be the object the manager holds for CHAR.
		PyroMod model = importFDS(INPUT.replace("&TAIL /", "&MATL ID='WOOD', " + matl + "&MATL ID='PINE', " + matl
				+ "&MATL ID='CHAR', CONDUCTIVITY=0.1, SPECIFIC_HEAT=1., DENSITY=100. /\n&TAIL /"));
		Material wood = model.getMaterialMgr().get("WOOD");
		SolidReaction reac = ((SolidPyrolysis)wood.getPyrolysis()).getReactions().iterator().next();
		assertSame(model.getMaterialMgr().get("CHAR"), reac.d_byproducts.getResidue());
	}

	@Test
	public void holeIsWrittenWithImmersedBoundary() throws Exception {
		// The HOLE cuts through the OBST's middle in x and y, and part of its height in z.
		PyroMod model = importFDS(INPUT.replace("&TAIL /",
			"&OBST XB=0.5,0.7,0.0,1.0,0.0,1.0 /\n&HOLE XB=0.4,0.8,0.4,0.6,0.2,0.4 /\n&TAIL /"));
		// Immersed boundary, with aligned blocks rasterized too.
		model.setRastProps(new RasterizationOptions(true, true, true, true, false, false, true, true));
		String written = export(model);
		assertTrue(written, written.contains("&HOLE XB="));
	}
}
