package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.io.ImportFDSFile;

import melvotra.geometry.objs.AABoxGeom;

/**
 * Start-up up to the licence check (the program's own constructor and the main window's parts, as
 * showApp builds them), then the File menu's Save, New, Open and Export FDS on that window. The
 * model (mesh, surface, obstruction, device, control) comes from the FDS import; what is opened
 * exports to the same FDS input as what was saved, and opening writes the backup beside the model.
 * Then autosave, and the start command itself in a child process, where a crash and Help > Remove
 * License are also tried.
 */
public class FileMenuTest {

	/** The main window as main and showApp build it, autosave on. */
	private static EltaBex newWindow() throws Exception {
		EltaBex app = new EltaBex(new String[0], true);
		app.createTreeView();
		app.createModelView();
		app.nowCreateMenuBar();
		// createToolbar is private, so it is called by reflection.
		Method toolbar = EltaBex.class.getDeclaredMethod("createToolbar");
		toolbar.setAccessible(true);
		toolbar.invoke(app);
		return app;
	}

	@Test
	public void saveNewOpenAndExport() throws Exception {
		EltaBex app = newWindow();
		PyroMod model = app.getMediator();
		File dir = Files.createTempDirectory("filemenu").toFile();
		File in = new File(dir, "in.fds");
		Files.write(in.toPath(), INPUT.getBytes(StandardCharsets.UTF_8));
		assertTrue(model.readFDS5File(in.getAbsolutePath(), true));
		// The 42-character base name checks CHID, which is cut to its first 30 characters,
		// 'a_very_long_input_file_name_of'.
		File fds = new File(dir, "a_very_long_input_file_name_of_forty_chars.fds");
		assertTrue(app.writeFDSFile(fds));
		// The input written from the import, before any save, is the reference for the one written
		// after reopening.
		String saved = new String(Files.readAllBytes(fds.toPath()), StandardCharsets.UTF_8);

		File psm = new File(dir, "room.psm");
		app.doSave(psm);
		assertTrue(psm.length() > 0);

		// New Model empties the model, so the counts below come only from the opened file.
		model.getTaskManager().exec(new ResetModelTask(model), "New Model");
		assertEquals(0, model.getObstructions().size());

		OpenModelTask open = new OpenModelTask(app, model, psm.getAbsolutePath());
		open.run();
		assertTrue(open.success());
		// Opening writes a backup whose extension ends in '~': room.psm gives room.ps~.
		assertTrue(new File(dir, "room.ps~").length() > 0);
		assertEquals(1, model.getObstructions().size());
		assertEquals(1, model.getGridManager().size());
		assertEquals(1, model.getDevices().size());
		assertEquals(1, model.getControls().size());
		assertTrue(model.getSurfaceMgr().get("BURNER") != null);

		assertTrue(app.writeFDSFile(fds));
		String written = new String(Files.readAllBytes(fds.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("CHID='a_very_long_input_file_name_of'"));
		assertTrue(written, written.contains("&CTRL ID='C1'"));
		// Past the header's date line, the same input as before the save.
		assertEquals(saved.substring(saved.indexOf("&HEAD")), written.substring(written.indexOf("&HEAD")));
	}

	@Test
	public void autosaveWritesItsFile() throws Exception {
		EltaBex app = newWindow();
		PyroMod model = app.getMediator();
		model.getTaskManager().exec(model.getObstructions().taskAdd(new Obstruction("Table",
				new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() })), "add");
		AutoSave autosave = app.getAutoSave();
		// What the autosave timer runs.
		autosave.save();
		File file = new File(System.getProperty("java.io.tmpdir"), autosave.getFileName());
		assertTrue(file.length() > 0);
		// end must delete the autosave file.
		autosave.end();
		assertFalse(file.exists());
	}

	@Test(timeout = 60000)
	public void importedReactionsCanBeExported() throws Exception {
		EltaBex app = newWindow();
		File in = File.createTempFile("reactions", ".fds");
		in.deleteOnExit();
		// Two REAC records appended to the same input must both come in as reactions.
		Files.write(in.toPath(), (INPUT + "&REAC ID='PROPANE', C=3, H=8 /\n&REAC ID='METHANE', C=1, H=4 /\n").getBytes(StandardCharsets.UTF_8));
		// what File > Import > FDS File runs
		app.getMediator().getTaskManager().exec(new ImportFDSFile(app, app.getMediator(), in.getPath()), "Import FDS File");
		assertEquals(2, app.getMediator().getReactions().size());
		// The export action is a private field read by reflection. It must be enabled once
		// reactions exist.
		Field export = EltaBex.class.getDeclaredField("d_exportReacDBFileAction");
		export.setAccessible(true);
		assertTrue(((Action)export.get(app)).isEnabled());
	}

	/**
	 * The start command with a size and a model file, in a child process with this JVM's options
	 * (StartToLicence): the main window is 800 by 600 when the licence dialog shows. The model file is
	 * taken, but main opens it only after showApp, once a licence is granted: before the licence
	 * dialog, and after Cancel, no model is open.
	 */
	@Test
	public void startCommandWithSizeAndModel() throws Exception {
		File psm = new File(Files.createTempDirectory("start").toFile(), "start.psm");
		newWindow().doSave(psm);
		// With no job the child presses Cancel at the licence dialog, so the model is never opened
		// and the filename stays null. "Invalid File Name" would mean the path argument was
		// refused.
		String out = startToLicence(null, null, "-sz800,600", psm.getPath());
		assertTrue(out, out.contains("frame 800,600"));
		assertFalse(out, out.contains("Invalid File Name"));
		assertTrue(out, out.contains("model null"));
	}

	/** An exception on the event thread: the Fatal Error message names the crash log written in the install folder. */
	@Test
	public void crashOnTheEventThreadIsCaught() throws Exception {
		String out = startToLicence("crash", null);
		// The install folder takes the rest of its line and is trimmed, so it may hold spaces. The
		// log name must have none.
		Matcher dir = Pattern.compile("Install Folder: (.*)").matcher(out);
		Matcher log = Pattern.compile("Log File: (\\S+)").matcher(out);
		assertTrue(out, dir.find() && log.find());
		// delete returns true only if the log file existed there, and it also removes it.
		assertTrue(out, new File(dir.group(1).trim(), log.group(1)).delete());
	}

	/** Help > Remove License... deletes the licence file of the default licence folder. */
	@Test
	public void removeLicenseDeletesTheLicenceFile() throws Exception {
		File profile = Files.createTempDirectory("profile").toFile();
		// The child looks for the licence under ALLUSERSPROFILE, which is pointed here at a
		// temporary folder.
		File lic = new File(profile, "Application Data/EltaBex/license/eltabex.lic");
		lic.getParentFile().mkdirs();
		Files.write(lic.toPath(), "LICENSE theng eltabex 2011\n".getBytes(StandardCharsets.UTF_8));
		String out = startToLicence("removeLicense", profile);
		assertTrue(out, out.contains("message License successfully removed."));
		assertFalse(out, lic.exists());
	}

	/**
	 * Runs StartToLicence with the arguments in a child process with this JVM's options, the given job
	 * and ALLUSERSPROFILE (if not null); returns what it printed, once it has ended by itself with 0.
	 */
	private static String startToLicence(String job, File profile, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// The child gets this JVM's options, for example -ea or an agent, ahead of its own -D and
		// class path.
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		if (job != null)
			cmd.add("-Djob=" + job);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), StartToLicence.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile("start", ".log");
		// Output goes to a file rather than a pipe, so a child that prints a lot cannot stall on a
		// full pipe buffer.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log);
		if (profile != null)
			pb.environment().put("ALLUSERSPROFILE", profile.getPath());
		Process child = pb.start();
		// The child should end by itself, and it is killed after 60 s. destroyForcibly does
		// nothing to a process that has already ended.
		boolean ended = child.waitFor(60, TimeUnit.SECONDS);
		child.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		// ended is asserted before exitValue, which throws for a process still running.
		assertTrue(out, ended);
		assertEquals(out, 0, child.exitValue());
		return out;
	}

	private static final String INPUT =
		"&MESH ID='M1', IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /\n" +
		"&SURF ID='BURNER', HRRPUA=500., COLOR='RED' /\n" +
		"&OBST XB=0.2,0.4,0.2,0.4,0.0,0.2, SURF_ID='BURNER', CTRL_ID='C1' /\n" +
		"&DEVC ID='TC1', QUANTITY='THERMOCOUPLE', XYZ=0.5,0.5,0.9, SETPOINT=100. /\n" +
		"&CTRL ID='C1', FUNCTION_TYPE='TIME_DELAY', DELAY=5., INPUT_ID='TC1' /\n";
}
