package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.EltaBex;
import eltabex.PyroPrefs;
import eltabex.unitsystem.SIUS;

import melvotra.util.TeciProps.Prop;

/**
 * FDS runs of a model written by the program, through the stand-ins in stubs/fds (seen from the
 * module folder): the monitor follows FDS's progress lines until FDS ends.
 */
public class FDSRunMonitorTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();
	private FDSRunMonitor d_mon;

	@Before
	public void setUp() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		setTool(PyroPrefs.PREF_RUNFDSLOCATION, PyroPrefs.PREF_RUNFDSLOCATION_X64, "runfds.exe");
		setTool(PyroPrefs.PREF_FDSLOCATION, PyroPrefs.PREF_FDSLOCATION_X64, "fds5.exe");
		setTool(PyroPrefs.PREF_FDSMPILOCATION, PyroPrefs.PREF_FDSMPILOCATION_X64, "fds5.exe");
		setTool(PyroPrefs.PREF_MPIEXECLOCATION, PyroPrefs.PREF_MPIEXECLOCATION_X64, "mpiexec.exe");
		setTool(PyroPrefs.PREF_SVLOCATION, PyroPrefs.PREF_SVLOCATION_X64, "smokeview.exe");
		File input = new File(d_tmp.getRoot(), "room.fds");
		assertTrue(app.writeFDSFile(input));
		d_mon = new FDSRunMonitor("FDS Run", input.getPath());
	}

	@After
	public void tearDown() {
		d_mon.dispose();
	}

	private static void setTool(Prop<String> prop, Prop<String> propX64, String name) {
		PyroPrefs.set(EltaBex.is64Bit() ? propX64 : prop, new File("../stubs/fds", name).getAbsolutePath());
	}

	/** The progress label's text, "sim time s / stop time s". */
	private static String progress(Container c) {
		for (Component o : c.getComponents()) {
			if (o instanceof JLabel && String.valueOf(((JLabel)o).getText()).contains("s / "))
				return ((JLabel)o).getText();
			if (o instanceof Container && progress((Container)o) != null)
				return progress((Container)o);
		}
		return null;
	}

	@Test
	public void serialRunIsFollowedToTheStopTime() {
		d_mon.startFDS();
		assertFalse(FDSRunMonitor.isRunning());
		String[] times = progress(d_mon.getContentPane()).split("s / ");
		assertEquals(times[1], times[0] + "s");
		assertTrue(Double.parseDouble(times[0]) > 0);
	}

	@Test
	public void parallelRunGoesThroughMpiexec() {
		d_mon.startFDSmpi(1);
		String[] times = progress(d_mon.getContentPane()).split("s / ");
		assertEquals(times[1], times[0] + "s");
	}

	@Test
	public void stopEndsTheRunBeforeTheStopTime() throws Exception {
		Thread run = new Thread() {
			public void run() {
				d_mon.startFDS();
			}
		};
		run.start();
		while (progress(d_mon.getContentPane()).startsWith("0.0s"))
			Thread.sleep(20);
		d_mon.gentleStop();
		run.join();
		String[] times = progress(d_mon.getContentPane()).split("s / ");
		assertTrue(Double.parseDouble(times[0]) < Double.parseDouble(times[1].replace("s", "")));
	}
}
