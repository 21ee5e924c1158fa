package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.swing.JFrame;
import javax.vecmath.Point3d;

import org.junit.Before;
import org.junit.Test;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;

import melvotra.geometry.objs.AABoxGeom;

/**
 * The Edit menu's jobs through Actions on a model: delete, and copy then paste.
 */
public class ActionsTest {
	private PyroMod d_model;
	private Obstruction d_obst;

	@Before
	public void setUp() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		d_model = app.getMediator();
		Actions.init(d_model);
		d_obst = new Obstruction("Obstruction", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(d_obst), "add");
		d_model.getSelectionModel().select(d_obst);
	}

	@Test
	public void deleteRemovesSelectionUndoably() {
		Actions.getDeleteAction().actionPerformed(null);
		assertFalse(d_model.getObstructions().contains(d_obst));
		d_model.getTaskManager().undo();
		assertTrue(d_model.getObstructions().contains(d_obst));
	}

	@Test
	public void pastedCopyKeepsUsingTheModelsSurface() {
		Actions.getCopyAction().actionPerformed(null);
		assertTrue(Actions.getPasteAction().isEnabled());
		Actions.getPasteAction().actionPerformed(null);
		assertEquals(2, d_model.getObstructions().size());
		for (FDSObject o : d_model.getObstructions()) {
			if (o != d_obst) {
				assertNotSame(d_obst, o);
				assertSame(d_model.getDefaultSurface(), ((Obstruction)o).getSurfaces()[0]);
			}
		}
	}
}
