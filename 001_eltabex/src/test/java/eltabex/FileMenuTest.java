package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

import melvotra.geometry.objs.AABoxGeom;

/**
 * Start-up up to the licence check (the program's own constructor and the main window's parts, as
 * showApp builds them), then the File menu's Save, New, Open and Export FDS on that window.
 */
public class FileMenuTest {

	@Test
	public void saveNewOpenAndExport() throws Exception {
		EltaBex app = new EltaBex(new String[0], false);
		app.createTreeView();
		app.createModelView();
		app.nowCreateMenuBar();
		Method toolbar = EltaBex.class.getDeclaredMethod("createToolbar");
		toolbar.setAccessible(true);
		toolbar.invoke(app);
		PyroMod model = app.getMediator();
		model.getTaskManager().exec(model.getObstructions().taskAdd(new Obstruction("Table",
				new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() })), "add");

		File dir = Files.createTempDirectory("filemenu").toFile();
		File psm = new File(dir, "room.psm");
		app.doSave(psm);
		assertTrue(psm.length() > 0);

		model.getTaskManager().exec(new ResetModelTask(model), "New Model");
		assertEquals(0, model.getObstructions().size());

		OpenModelTask open = new OpenModelTask(app, model, psm.getAbsolutePath());
		open.run();
		assertTrue(open.success());
		assertEquals(1, model.getObstructions().size());

		File fds = new File(dir, "a_very_long_input_file_name_of_forty_chars.fds");
		assertTrue(app.writeFDSFile(fds));
		String written = new String(Files.readAllBytes(fds.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("CHID='a_very_long_input_file_name_of'"));
		assertTrue(written, written.contains("&OBST"));
	}
}
