package eltabex.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.objs.AABoxGeom;

/**
 * The tree view of the main window shows an added obstruction and keeps its selection in step with
 * the model's, both ways.
 */
public class PyroTreeViewTest {

	@Test
	public void treeFollowsAndDrivesTheSelection() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		Actions.init(model);
		// The tree view is created after Actions.init, as in the running application.
		app.createTreeView();
		PyroTreeView tree = app.getTreeView();

		Obstruction a = new Obstruction("A", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() });
		Obstruction b = new Obstruction("B", new AABoxGeom(new Point3d(2, 0, 0), new Point3d(3, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() });
		model.getTaskManager().exec(model.getObstructions().taskAdd(a), "add");
		model.getTaskManager().exec(model.getObstructions().taskAdd(b), "add");

		PyroTreeModel tm = (PyroTreeModel)tree.getModel();
		TreePath pa = tm.pathForObject(a);
		assertNotNull(pa);

		model.getSelectionModel().select(a);
		// Model to tree: selecting A in the model selects its node.
		assertSame(a, tree.getSelectionPath().getLastPathComponent());

		// Tree to model: selecting B's node selects B in the model.
		tree.setSelectionPath(tm.pathForObject(b));
		assertTrue(model.getSelectionModel().getSelected(Object.class).contains(b));
		// The selection is replaced, not added to, so A drops out.
		assertTrue(!model.getSelectionModel().getSelected(Object.class).contains(a));
	}

	@Test
	public void afterADropTheModelSelectionIsTheTrees() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		PyroMod model = app.getMediator();
		Actions.init(model);
		app.createTreeView();
		PyroTreeView tree = app.getTreeView();
		PyroTreeModel tm = (PyroTreeModel)tree.getModel();
		Grid m1 = new Grid("M1"), m2 = new Grid("M2");
		model.getTaskManager().exec(model.getGridManager().taskAdd(m1), "add");
		model.getTaskManager().exec(model.getGridManager().taskAdd(m2), "add");
		tree.setSelectionPath(tm.pathForObject(m2));

		// M2 dragged above M1 as AbstractDnDTree runs it: the tree selection is cleared when the
		// drag starts and shows the drop target (the mesh list) while it lasts
		tm.setDragging(true);
		tree.clearSelection();
		tree.setSelectionPath(tm.pathForObject(model.getGridManager()));
		// Index 0 places M2 before M1 in the mesh list.
		tm.drop(Arrays.asList(tm.pathForObject(m2)), model.getGridManager(), 0);
		// Ends the drag. Only then does the tree's selection go back to the model.
		tree.dragDropEnd(null);

		Set<Object> inTree = new HashSet<Object>();
		for (TreePath tp : tree.getSelectionPaths())
			inTree.add(tp.getLastPathComponent());
		// The sets must be equal both ways: nothing the tree shows may be missing from the model,
		// and nothing may be extra.
		assertEquals(inTree, model.getSelectionModel().getSelection());
	}
}
