/*
 * Checks that moving a mesh with the spinner of the mesh manager dialog makes exactly one undoable
 * task.
 */
package eltabex.gui.grid;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.unitsystem.SIUS;

/** Model > Edit Meshes: one step of the order spinner is one reorder, undone by one undo. */
public class GridManagerDlgTest {
	private static JSpinner spinner(Container c) {
		for (Component o : c.getComponents()) {
			if (o instanceof JSpinner)
				return (JSpinner)o;
			if (o instanceof Container && spinner((Container)o) != null)
				return spinner((Container)o);
		}
		return null;
	}

	@Test
	public void oneSpinnerStepIsOneUndoableReorder() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		GridList list = model.getGridManager();
		Grid a = new Grid("A");
		// A is added first and B second, so A starts at index 0.
		list.taskAdd(a).run();
		list.taskAdd(new Grid("B")).run();
		GridManagerDlg dlg = new GridManagerDlg(new JFrame());
		dlg.init(list, a);
		// Clearing the task history here means the later single undo can only reverse the spinner
		// change, not the two adds.
		model.getTaskManager().clearHistory();

		// Setting the spinner to 2 moves A from index 0 to index 1, and one undo returns it to 0.
		spinner(dlg.getContentPane()).setValue(2);
		assertEquals(1, list.indexOf(a));
		model.getTaskManager().undo();

		assertEquals(0, list.indexOf(a));
		dlg.dispose();
	}
}
