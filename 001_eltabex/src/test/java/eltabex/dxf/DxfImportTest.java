package eltabex.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.Test;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.image.DxfImageProvider2D;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;
import eltabex.io.ImportDXFTask;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.AABox;
import melvotra.gui.guiDialog;

/**
 * Import > DXF: a small ASCII DXF (in centimetres) read, converted by Dxf2Fds layer by layer and
 * moved into the model by ImportDXFTask; Dxf2Fds run on its own; the DXF drawn as an image.
 */
public class DxfImportTest {

	/**
	 * Coordinates are in centimetres. The line runs from x 0 to 200 at height 100, the polyline
	 * spans y 300 to 400, and the 3DFACE is a 100 by 100 square on layer Floor with its own color.
	 */
	private static final String DXF =
		"0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n1\n"
		+ "0\nLAYER\n2\nWalls\n70\n0\n62\n1\n6\nCONTINUOUS\n0\nENDTAB\n0\nENDSEC\n"
		+ "0\nSECTION\n2\nENTITIES\n"
		// a line 100 cm up, on the red layer
		+ "0\nLINE\n8\nWalls\n10\n0\n20\n0\n30\n100\n11\n200\n21\n0\n31\n100\n"
		// a closed lightweight polyline of three vertices
		+ "0\nLWPOLYLINE\n8\nWalls\n90\n3\n70\n1\n10\n0\n20\n300\n10\n100\n20\n300\n10\n100\n20\n400\n"
		+ "0\n3DFACE\n8\nFloor\n62\n3\n10\n0\n20\n0\n30\n0\n11\n100\n21\n0\n31\n0\n12\n100\n22\n100\n32\n0\n13\n0\n23\n100\n33\n0\n"
		+ "0\nENDSEC\n0\nEOF\n";

	private static File write(String dxf) throws Exception {
		File f = File.createTempFile("dxfimport", ".dxf");
		f.deleteOnExit();
		Files.write(f.toPath(), dxf.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** eltabex.dxf.Dxf2Fds FILE.dxf, with no program running, converts the file and counts its entities. */
	@Test
	public void dxf2FdsRunsOnItsOwn() throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		// The child gets this JVM's options and class path, with the DXF path as its only
		// argument.
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), Dxf2Fds.class.getName(), write(DXF).getPath()));
		Process child = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot stall on a full pipe. The
		// 60 s limit counts only after the output closes.
		String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(out, child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(out, 0, child.exitValue());
		assertTrue(out, out.contains("convert time: "));
		assertTrue(out, out.contains("3DFACE=1") && out.contains("LWPOLYLINE=1"));
	}

	/** Lines on the drawing's right and bottom edges are kept in its image (ImageUtil, as the model view's DXF background). */
	@Test
	public void imageKeepsTheFarEdges() throws Exception {
		String dxf = "0\nSECTION\n2\nENTITIES\n";
		// Five corners, the last repeating the first, give the four sides of a 100-unit square; i
		// = 0, 2, 4, 6 reads xy[i] to xy[i + 3].
		int[] xy = { 0, 0, 100, 0, 100, 100, 0, 100, 0, 0 };
		for (int i = 0; i < 8; i += 2)
			dxf += "0\nLINE\n8\n0\n62\n1\n10\n" + xy[i] + "\n20\n" + xy[i + 1] + "\n11\n" + xy[i + 2] + "\n21\n" + xy[i + 3] + "\n";
		BufferedImage img = ImageUtil.toImage(new DxfImageProvider2D(write(dxf + "0\nENDSEC\n0\nEOF\n").getPath()), Color.BLACK, 1);
		// At scale 1 the 100-unit drawing is 100 pixels wide, so 99 is the last column and row.
		// Lines on those far edges must still be drawn.
		assertEquals(100, img.getWidth());
		// The mask drops alpha, so only a non-black color counts.
		assertTrue((img.getRGB(99, 50) & 0xffffff) != 0);
		assertTrue((img.getRGB(50, 99) & 0xffffff) != 0);
	}

	@Test
	public void importsLayersAsGroupsOfObstructions() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();

		File f = writeDxf();
		DxfFile dxf = new DxfFile(f.getPath());
		// the dialog as Import > DXF opens it; all layers start checked, the unit is centimetres
		ConvertDlg dlg = new ConvertDlg(app.getMainFrame(), model, f, dxf, new AABox());
		Settings settings = dlg.getSettings();
		settings.set(Settings.USE_COLORS, Boolean.TRUE);
		settings.set(Settings.WALL_CVT_LINES, Boolean.TRUE);
		// The two layers, Walls and Floor.
		assertEquals(2, dlg.getImportLayers().size());
		FDSComposite root = new FDSComposite(f.getName());
		Dxf2Fds cvt = new Dxf2Fds(settings, root);
		for (List<DxfEntity> layer : dlg.getImportLayers().values())
			for (DxfEntity ent : layer)
				ent.convert(cvt, dxf, new Hashtable());
		new ImportDXFTask(model, root, null, settings).run();

		assertTrue(model.getObstructions().contains(root));
		FDSComposite walls = root.findComposite("Walls");
		FDSComposite floor = root.findComposite("Floor");
		assertNotNull(walls);
		assertNotNull(floor);
		// The line's wall and the polyline's composite.
		assertEquals(2, walls.size());

		Obstruction wall = null;
		FDSComposite polyline = null;
		for (FDSObject o : walls) {
			if (o instanceof Obstruction)
				wall = (Obstruction)o;
			else
				polyline = (FDSComposite)o;
		}
		// the line becomes a wall 2 m long, standing on its elevation of 1 m, in the layer's color
		AABox b = wall.getGeom().getBoundingBox(new AABox());
		// x is checked to within 0.05 m, z exactly.
		assertEquals(0.0, b.getMinX(), 0.05);
		assertEquals(2.0, b.getMaxX(), 0.05);
		assertEquals(1.0, b.getMinZ(), 1e-9);
		// 200 cm becomes 2 m and the 100 cm height 1 m. The wall stands 96 inches tall, so its top
		// is at 1 + 96 × 0.0254 = 3.4384 m.
		assertEquals(1.0 + 96 * 0.0254, b.getMaxZ(), 1e-9);
		assertEquals(Color.RED, wall.getColors()[0]);
		// the closed polyline gives one wall per side, the closing side included
		assertEquals(3, polyline.size());

		List<Obstruction> faces = new java.util.ArrayList<Obstruction>(floor.toCollection(Obstruction.class, true));
		assertEquals(1, faces.size());
		AABox fb = faces.get(0).getGeom().getBoundingBox(new AABox());
		// The 100 cm face becomes 1 m by 1 m.
		assertEquals(1.0, fb.getMaxX(), 1e-9);
		assertEquals(1.0, fb.getMaxY(), 1e-9);
		assertEquals(Color.GREEN, faces.get(0).getColors()[0]);
	}

	private static File writeDxf() throws Exception {
		File f = File.createTempFile("dxfimport", ".dxf");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(DXF);
		w.close();
		return f;
	}

	/** Adds the components of the type in c (c included) to into. */
	private static <T> List<T> all(Component c, Class<T> type, List<T> into) {
		// Collects depth-first, with c before its children.
		if (type.isInstance(c))
			into.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents())
				all(k, type, into);
		return into;
	}

	/** File > Import > DXF File with Background Image ticked, the file chosen and the dialogs confirmed. */
	@Test(timeout = 60000)
	public void importWithBackgroundImageAddsItsFloor() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		Actions.init(model);
		// With this preference the import also adds the drawing as a floor's background image.
		app.setPreference(Settings.ADD_BG_IMAGE, "true");
		final File f = writeDxf();
		final List<String> labels = new ArrayList<String>();
		// The timer answers each dialog the import shows. The chooser gets the file, and
		// ConvertDlg and StatsDlg have their labels recorded and OK pressed.
		Timer t = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (!w.isShowing())
						continue;
					List<JFileChooser> chooser = all(w, JFileChooser.class, new ArrayList<JFileChooser>());
					if (!chooser.isEmpty()) {
						chooser.get(0).setSelectedFile(f);
						chooser.get(0).approveSelection();
					} else if (w instanceof ConvertDlg || w instanceof StatsDlg) {
						for (JLabel l : all(w, JLabel.class, new ArrayList<JLabel>()))
							labels.add(l.getText());
						((guiDialog)w).getButton(1).doClick();
					}
				}
			}
		});
		t.start();
		// The import blocks in its modal dialogs until the timer has closed them, and the timer
		// stops only afterwards.
		Actions.getImportDXFAction().actionPerformed(null);
		t.stop();

		// the DXF's own extent, 200 by 400 cm
		assertTrue(labels.toString(), labels.contains("Model Width:  2.0 m") && labels.contains("Model Depth:  4.0 m"));
		// The floor is named after the DXF file.
		Floor floor = model.getFloorManager().get(f.getName());
		assertNotNull(floor);
		// the drawing, 2 m wide, on the floor's bottom
		assertEquals(2.0, floor.getBgImage().getLWTransform().distABModel, 1e-9);
		assertEquals(0.0, floor.getBgImage().getLWTransform().anchorModel.z, 1e-9);
	}
}
