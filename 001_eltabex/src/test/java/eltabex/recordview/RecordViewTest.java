package eltabex.recordview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3d;

import org.junit.Test;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.gui.guiUtil;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.objs.AABoxGeom;

/**
 * The record view shows the FDS records the model will produce: after an obstruction is added,
 * the read-only pane holds its OBST record once the view is painted; the additional records
 * typed in the editable pane go to the model.
 */
public class RecordViewTest {

	@Test
	public void showsTheModelsRecords() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		Actions.init(model);
		RecordView view = new RecordView(model);
		view.setSize(600, 400);

		model.getTaskManager().exec(model.getObstructions().taskAdd(new Obstruction("Table",
				new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() })), "add");
		view.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());

		String text = find(view, true).getText();
		assertTrue(text, text.contains("&OBST XB=0.0000000E000,1.0000000E000,0.0000000E000,1.0000000E000") && text.contains("Table"));

		// the "Additional Records" pane is stored in the model when changes are applied
		find(view, false).setText("&TAIL /");
		view.applyChanges();
		assertEquals("&TAIL /", model.getUnprocessedRecords());
	}

	/** A caret put on the first character of a later record selects that record's object. */
	@Test
	public void caretOnARecordsStartSelectsIt() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		PyroMod model = app.getMediator();
		Actions.init(model);
		RecordView view = new RecordView(model);
		view.setSize(600, 400);

		Obstruction table = new Obstruction("Table", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() });
		Obstruction chair = new Obstruction("Chair", new AABoxGeom(new Point3d(2, 0, 0), new Point3d(3, 1, 1), 0),
				new Surface[] { model.getDefaultSurface() });
		model.getTaskManager().exec(model.getObstructions().taskAdd(table), "add");
		model.getTaskManager().exec(model.getObstructions().taskAdd(chair), "add");
		view.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());

		JTextComponent text = find(view, true);
		String doc = text.getDocument().getText(0, text.getDocument().getLength());
		text.setCaretPosition(doc.lastIndexOf("&OBST", doc.indexOf("Chair")));
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(model.getSelectionModel().isSelected(chair));
		// the end of a record's line still belongs to that record
		text.setCaretPosition(doc.indexOf("\n", doc.indexOf("Table")));
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(model.getSelectionModel().isSelected(table));
	}

	@Test
	public void wordWrapItemFollowsTheViewAfterATabSwitch() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		Actions.init(app.getMediator());
		RecordView view = new RecordView(app.getMediator());
		JTextComponent text = find(view, true);
		// the View menu as EltaBex builds it for the record view, before and after a tab switch
		JMenu before = new JMenu();
		guiUtil.addSelectableMenuItem(before, view.getWordWrapAction());
		before.getItem(0).doClick();
		assertTrue(text.getScrollableTracksViewportWidth());
		JMenu after = new JMenu();
		guiUtil.addSelectableMenuItem(after, view.getWordWrapAction());
		assertTrue(after.getItem(0).isSelected());
		after.getItem(0).doClick();
		assertFalse(text.getScrollableTracksViewportWidth());
	}

	/** @return the first read-only (or, for false, editable) text component in the component tree */
	private static JTextComponent find(Component c, boolean readOnly) {
		if (c instanceof JTextComponent && ((JTextComponent)c).isEditable() != readOnly)
			return (JTextComponent)c;
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents()) {
				JTextComponent r = find(k, readOnly);
				if (r != null)
					return r;
			}
		return null;
	}
}
