/*
 * Checks how the cluster-run dialog spreads a list of Grid meshes over the hosts in its table and
 * shows each host's meshes in column 2, joined by "; ". Each test builds an EltaBex app with a
 * document first, because the dialog takes the app's mediator. Hosts are set on the event thread,
 * and an empty task is then queued so that any updates setHosts posted have run before the table
 * is read. The last test edits the table directly and checks that the typed name reaches
 * getHosts().
 */
package eltabex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.domain.Grid;

/** The cluster run's dialog hands the model's meshes out to the hosts of its table. */
public class ClusterFDSDlgTest {
	/**
	 * Depth-first search of the component tree for the first JTable, or null if there is none.
	 */
	private static JTable table(Container c) {
		for (Component o : c.getComponents()) {
			if (o instanceof JTable)
				return (JTable)o;
			if (o instanceof Container && table((Container)o) != null)
				return table((Container)o);
		}
		return null;
	}

	@Test
	public void meshesGoToHostsInTableOrderAndTheRestToTheLastHost() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		final ClusterFDSDlg dlg = new ClusterFDSDlg(new JFrame(),
				Arrays.asList(new Grid("m1"), new Grid("m2"), new Grid("m3"), new Grid("m4")), app.getMediator());
		// LinkedHashMap keeps the insertion order a, b, c, which the assertions expect as rows 0,
		// 1 and 2.
		final Map<String, Integer> hosts = new LinkedHashMap<String, Integer>();
		hosts.put("a", 1);
		hosts.put("b", 0);
		hosts.put("c", 2);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				dlg.setHosts(hosts);
			}
		});
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		JTable t = table(dlg.getContentPane());
		// With counts a=1, b=0 and c=2 over four meshes, a gets m1 and b gets none. c, as the last
		// host, gets m2, m3 and m4, which is more than its count of 2.
		assertEquals("m1", t.getValueAt(0, 2));
		assertEquals("", t.getValueAt(1, 2));
		assertEquals("m2; m3; m4", t.getValueAt(2, 2));
		dlg.dispose();
	}

	@Test
	public void hostNamedInCapitalsShowsItsMeshes() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		final ClusterFDSDlg dlg = new ClusterFDSDlg(new JFrame(), Arrays.asList(new Grid("m1"), new Grid("m2")), app.getMediator());
		final Map<String, Integer> hosts = new LinkedHashMap<String, Integer>();
		// A single host with a mixed-case name and a count of 2, given two meshes, must show both.
		hosts.put("NodeA", 2);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				dlg.setHosts(hosts);
			}
		});
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("m1; m2", table(dlg.getContentPane()).getValueAt(0, 2));
		dlg.dispose();
	}

	@Test
	public void typingIntoTheEmptyLastRowAddsAHost() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		ClusterFDSDlg dlg = new ClusterFDSDlg(new JFrame(), Arrays.asList(new Grid("m1")), app.getMediator());
		final JTable t = table(dlg.getContentPane());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// Edits column 0 of the last row, the empty row, and commits the edit with
				// stopCellEditing. The row then becomes a host, and a new empty last row appears,
				// whose value is null.
				int last = t.getRowCount() - 1;
				t.editCellAt(last, 0);
				((JTextField)t.getEditorComponent()).setText("node1");
				t.getCellEditor().stopCellEditing();
			}
		});
		assertTrue(dlg.getHosts().containsKey("node1"));
		assertEquals(null, t.getValueAt(t.getRowCount() - 1, 0));
		dlg.dispose();
	}
}
