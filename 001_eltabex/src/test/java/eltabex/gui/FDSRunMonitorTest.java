package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.domain.FDSRun;
import eltabex.gui.fds.TimeHistoryDlg;
import eltabex.unitsystem.SIUS;

import melvotra.gui.Series;
import melvotra.gui.guiDialog;
import melvotra.util.TeciProps.Prop;

/**
 * FDS runs of a model written by the program, through the stand-ins in stubs/fds (seen from the
 * module folder): the monitor follows FDS's progress lines until FDS ends.
 */
public class FDSRunMonitorTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();
	private FDSRunMonitor d_mon;
	private File d_input;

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
		d_input = new File(d_tmp.getRoot(), "room.fds");
		assertTrue(app.writeFDSFile(d_input));
		d_mon = new FDSRunMonitor("FDS Run", d_input.getPath());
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

	/** The first component of the given type in c, or null. */
	private static <T> T find(Container c, Class<T> type) {
		for (Component o : c.getComponents()) {
			if (type.isInstance(o))
				return type.cast(o);
			if (o instanceof Container && find((Container)o, type) != null)
				return find((Container)o, type);
		}
		return null;
	}

	/** A serial run, which the FDS menu's results items then find as the last run. */
	private void runAsTheFdsMenuDoes() {
		d_mon.startFDS();
		PyroMod model = EltaBex.getApp().getMediator();
		Actions.init(model);
		model.setLastFDSRun(new FDSRun(FDSRun.Mode.SINGLE, d_input.getPath()));
	}

	@Test
	public void serialRunIsFollowedToTheStopTime() {
		d_mon.startFDS();
		assertFalse(FDSRunMonitor.isRunning());
		String[] times = progress(d_mon.getContentPane()).split("s / ");
		assertEquals(times[1], times[0] + "s");
		assertTrue(Double.parseDouble(times[0]) > 0);
	}

	/** A parallel run talks to the local MPI service on its port and a cluster run on the cluster's. */
	@Test
	public void smpdAndClusterPortsAreKeptApart() {
		PyroPrefs.set(EltaBex.is64Bit() ? PyroPrefs.PREF_SMPDPORT_x64 : PyroPrefs.PREF_SMPDPORT, 52400);
		PyroPrefs.set(EltaBex.is64Bit() ? PyroPrefs.PREF_CLUSTERPORT_x64 : PyroPrefs.PREF_CLUSTERPORT, 52401);
		assertEquals(52400, EltaBex.getApp().getSmpdPort());
		assertEquals(52401, EltaBex.getApp().getClusterPort());
	}

	/** The first parallel run asks for the MPI password, registers it, and then runs FDS's MPI build. */
	@Test(timeout = 60000)
	public void parallelRunGoesThroughMpiexec() {
		// the MPI build as the install folder lays it out (its banner says so)
		PyroPrefs.set(EltaBex.is64Bit() ? PyroPrefs.PREF_FDSMPILOCATION_X64 : PyroPrefs.PREF_FDSMPILOCATION,
				new File("target/fds32/fds5_mpi.exe").getAbsolutePath());
		// no MPI user registered yet (where the mpiexec stand-in keeps them)
		String profile = System.getenv("ALLUSERSPROFILE");
		new File(profile != null ? profile : System.getProperty("user.home"), ".mpich2_users").delete();
		final boolean[] asked = new boolean[1];
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof guiDialog) {
						asked[0] = true;
						find(w, JPasswordField.class).setText("secret");
						((guiDialog)w).getButton(1).doClick();
					}
				}
			}
		});
		t.start();
		d_mon.startFDSmpi(1);
		t.stop();
		assertTrue(asked[0]);
		assertTrue(find(d_mon.getContentPane(), JTextArea.class).getText().contains("MPI Enabled"));
		String[] times = progress(d_mon.getContentPane()).split("s / ");
		assertEquals(times[1], times[0] + "s");
	}

	/** FDS > View HRR Results plots each column of CHID_hrr.csv against time. */
	@Test(timeout = 30000)
	public void hrrResultsArePlotted() {
		runAsTheFdsMenuDoes();
		final TimeHistoryDlg[] shown = new TimeHistoryDlg[1];
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof TimeHistoryDlg) {
						t.stop();
						shown[0] = (TimeHistoryDlg)w;
						shown[0].getButton(16).doClick();
					}
				}
			}
		});
		t.start();
		Actions.VIEW_HRR_RESULTS_ACTION.actionPerformed(null);
		List<Series> series = shown[0].getSeries();
		assertEquals(5, series.size());
		assertEquals("HRR (kW)", series.get(0).getName());
		assertEquals(11, series.get(0).getX().length);
	}

	/** FDS > Run Smokeview starts Smokeview on the last run's CHID.smv. */
	@Test(timeout = 30000)
	public void smokeviewIsRunOnTheSmvFile() throws Exception {
		runAsTheFdsMenuDoes();
		Actions.getRunSmokeviewAction().actionPerformed(null);
		String out = "";
		while (!out.contains("INPF") && !out.contains("Error")) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof FDSRunMonitor && ((Frame)w).getTitle().startsWith("Smokeview"))
					out = find(w, JTextArea.class).getText();
		}
		assertTrue(out, out.contains("Smokeview (stand-in): " + new File(d_tmp.getRoot(), "room.smv").getAbsolutePath()));
		assertTrue(out, out.contains("INPF"));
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
