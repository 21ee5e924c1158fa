package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.vecmath.Point3d;

import org.junit.Before;
import org.junit.Test;

import net.sourceforge.jeuclid.swing.JMathComponent;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.mat.ThermalProps;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.texture.TextureInfo;
import eltabex.gui.TextureDlg;
import eltabex.gui.boundcond.MaterialPanel;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.guiDialog;
import melvotra.util.Events;
import melvotra.util.IEventObserver;

/**
 * Jobs of the Edit, Model, Devices and Evac menus through Actions on a model; a dialog an action
 * opens is confirmed with its OK button.
 */
public class ActionsTest {
	private PyroMod d_model;
	private Obstruction d_obst;

	/**
	 * Each test gets a new program and model. Actions.init binds the shared actions to that model,
	 * and the one obstruction starts out selected.
	 */
	@Before
	public void setUp() {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		app.setUnitSystem(SIUS.getInstance());
		d_model = app.getMediator();
		Actions.init(d_model);
		d_obst = new Obstruction("Obstruction", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(d_obst), "add");
		d_model.getSelectionModel().select(d_obst);
	}

	@Test
	public void deleteRemovesSelectionUndoably() {
		// The event is passed as null, so these tests rely on the actions not reading it.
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
				// The paste makes a new obstruction but shares the surface object itself, hence
				// assertSame rather than equality.
				assertNotSame(d_obst, o);
				assertSame(d_model.getDefaultSurface(), ((Obstruction)o).getSurfaces()[0]);
			}
		}
	}

	@Test
	public void selectionActionsFollowTheSelectionAfterAGarbageCollection() {
		// the program collects garbage itself (ModelView.reset)
		System.gc();
		// The collection runs before the selection changes, so whatever updates the actions'
		// enabled state must still be reachable afterwards.
		d_model.getSelectionModel().clearSelection();
		// With nothing selected there is nothing to copy, so Copy FDS must be off.
		assertFalse(Actions.getCopyFDSAction().isEnabled());
		d_model.getSelectionModel().select(d_obst);
		assertTrue(Actions.getCopyAction().isEnabled());
	}

	/** Title of the last dialog pressWhenShown pressed a button on. */
	private static String s_title;

	/** Presses OK on the next dialog shown. */
	private static void okWhenShown() {
		pressWhenShown(1);
	}

	/** Presses the button of the code (guiDialog's: OK 1, Cancel 8) on the next dialog shown. */
	private static void pressWhenShown(final int button) {
		// A repeating Swing timer fires on the event thread every 100 ms. It keeps firing while
		// the action's modal dialog blocks the caller.
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof guiDialog) {
						// The timer is stopped before the click, so one call presses one dialog
						// only. If no dialog ever shows, the timer keeps polling and the test's
						// timeout ends the wait.
						t.stop();
						// The title is read before the click, which may close the dialog.
						s_title = ((guiDialog)w).getTitle();
						((guiDialog)w).getButton(button).doClick();
						return;
					}
				}
			}
		});
		t.start();
	}

	/**
	 * The timeout ends a test whose dialog is never found and so never closes.
	 */
	@Test(timeout = 30000)
	public void newObstructionIsAddedAndSelected() {
		okWhenShown();
		Actions.getAddWallAction().actionPerformed(null);
		// setUp's obstruction plus the new one. The new object is the first in the selection.
		assertEquals(2, d_model.getObstructions().size());
		Object added = d_model.getSelectionModel().getSelection().iterator().next();
		assertTrue(added instanceof Obstruction);
		assertNotSame(d_obst, added);
	}

	@Test(timeout = 30000)
	public void deletingASurfaceInUseNamesItsKind() {
		// The surface is put on d_obst, so deleting it deletes a surface in use and asks for a
		// replacement, which OK accepts.
		Surface walls = new Surface("WALLS");
		d_model.getTaskManager().exec(d_model.getSurfaceMgr().taskAdd(walls), "add");
		d_obst.setSurfaces(new Surface[] { walls });
		d_model.getSelectionModel().setSelection(Arrays.asList(walls));
		okWhenShown();
		Actions.getDeleteAction().actionPerformed(null);
		assertEquals("Replace surface", s_title);
		assertFalse(d_model.getSurfaceMgr().toCollection().contains(walls));
	}

	@Test(timeout = 30000)
	public void cancelledWriteProtectionChangesNothing() {
		// what marks the model modified (EltaBex's ModifiedDomainListener) is told of every change
		final boolean[] changed = { false };
		// The observer writes into a one-element array because an anonymous class can only capture
		// effectively final locals.
		IEventObserver observer = new IEventObserver() {
			public void update(Events events) { changed[0] = true; }
		};
		d_model.getEvents().addObserver(observer);
		// 8 is Cancel in guiDialog's codes. Cancel must leave the model untouched, so no event may
		// arrive.
		pressWhenShown(8);
		Actions.getProtectAction().actionPerformed(null);
		assertEquals("Add Write Protection", s_title);
		assertFalse(changed[0]);
	}

	@Test(timeout = 30000)
	public void newThermocoupleIsAThermocouple() {
		okWhenShown();
		Actions.NEW_THERMOCOUPLE_ACTION.actionPerformed(null);
		// The model starts with no devices, so exactly one means the action added it.
		assertEquals(1, d_model.getDevices().size());
		IDevice devc = d_model.getDevices().iterator().next();
		assertTrue(devc instanceof Thermocouple);
	}

	@Test
	public void evacMenuFollowsTheModel() {
		d_model.setEvacEnabled(true);
		assertTrue(ActionsEvac.EDIT_PERS.isEnabled());
		// initial positions need a person type first
		assertFalse(ActionsEvac.EDIT_EVAC.isEnabled());
		d_model.setEvacEnabled(false);
		assertFalse(ActionsEvac.EDIT_PERS.isEnabled());
	}

	/**
	 * Adds a box from x = 2 to 3, beside setUp's box from 0 to 1, with the default surface. It is
	 * not selected.
	 */
	private Obstruction addObstruction(String name) {
		Obstruction o = new Obstruction(name, new AABoxGeom(new Point3d(2, 0, 0), new Point3d(3, 1, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(o), "add");
		return o;
	}

	/** Finds the first component of the type under c whose text (if any) is text. */
	private static <T> T find(Component c, Class<T> type, String text) {
		// A non-null text is only valid with AbstractButton types, because the cast throws for any
		// other match. The search is depth-first and returns the first match in component order,
		// or null.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents()) {
				T t = find(k, type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Model > Change Group: the model's selection stays what the tree shows. */
	@Test(timeout = 30000)
	public void changedGroupKeepsTheMovedObjectsSelectedInTheTree() {
		// The tree view must exist before the action runs, so its selection can be checked.
		EltaBex.getApp().createTreeView();
		okWhenShown();
		Actions.getAddToGroupAction().actionPerformed(null);
		assertSame(d_obst, EltaBex.getApp().getTreeView().getSelectionPath().getLastPathComponent());
	}

	/** Edit with two objects selected: OK does not write the name field's placeholder. */
	@Test(timeout = 30000)
	public void editingTwoObjectsKeepsTheirNames() {
		// select adds to setUp's selection, so both obstructions are selected when Edit opens.
		Obstruction b = addObstruction("B");
		d_model.getSelectionModel().select(b);
		okWhenShown();
		Actions.getEditNodeAction().actionPerformed(null);
		assertEquals("Obstruction", d_obst.getName());
		assertEquals("B", b.getName());
	}

	@Test
	public void hideUnselectedShowsOnlyTheSelection() {
		Obstruction b = addObstruction("B");
		// Only setUp's obstruction is selected; B is not.
		Actions.getHideUnselectedNodeAction().actionPerformed(null);
		assertTrue(d_obst.isVisible());
		assertFalse(b.isVisible());
	}

	/** The context menu offers the selection's tasks and runs them undoably. */
	@Test
	public void contextMenuTasksRunUndoably() {
		// find returns null when the menu lacks the item, so a renamed entry fails here with a
		// NullPointerException.
		find(Actions.getContextMenu(d_model.getSelectionModel().getSelection()), JMenuItem.class, "Deactivate").doClick();
		assertFalse(d_obst.isEnabled());
		d_model.getTaskManager().undo();
		assertTrue(d_obst.isEnabled());
		// Both obstructions are now selected, so grouping turns two into one and its undo restores
		// two.
		d_model.getSelectionModel().select(addObstruction("B"));
		find(Actions.getContextMenu(d_model.getSelectionModel().getSelection()), JMenuItem.class, "Group into Obstruction").doClick();
		assertEquals(1, d_model.getObstructions().size());
		d_model.getTaskManager().undo();
		assertEquals(2, d_model.getObstructions().size());
	}

	/** Add to Additional Records a second time adds nothing, and its undo keeps the records. */
	@Test
	public void undoingARepeatedAddToAdditionalRecordsKeepsThem() {
		find(Actions.getContextMenu(d_model.getSelectionModel().getSelection()), JMenuItem.class, "Add to Additional Records").doClick();
		String records = d_model.getUnprocessedRecords();
		assertTrue(records, records.contains("&OBST"));
		// The second add must add nothing. Its undo must then leave what the first add wrote.
		find(Actions.getContextMenu(d_model.getSelectionModel().getSelection()), JMenuItem.class, "Add to Additional Records").doClick();
		d_model.getTaskManager().undo();
		assertEquals(records, d_model.getUnprocessedRecords());
	}

	/** Model > Edit Materials: a reaction shown after the panel is up shows its rate formula. */
	@Test
	public void materialReactionFormulaShows() {
		MaterialPanel p = new MaterialPanel(null);
		JFrame f = new JFrame();
		f.add(p);
		// The panel is first filled with an empty material, switched to its second tab and shown.
		// The reaction below is therefore set on a panel already on screen.
		p.init(new Material("Empty"));
		find(p, JTabbedPane.class, null).setSelectedIndex(1);
		f.pack();
		f.setVisible(true);
		p.init(new Material("Wood", new SolidPyrolysis(null, Arrays.asList(new SolidReaction())), new ThermalProps()));
		// A preferred width above 0 means a formula was rendered.
		assertTrue(find(p, JMathComponent.class, null).getPreferredSize().width > 0);
		f.dispose();
	}

	/** Edit Surfaces > texture: the surface's texture is still the choice when the list view opens. */
	@Test
	public void openingOnASurfacesTextureKeepsIt() throws Exception {
		// Both texture tests write the same 4 by 4 image under the same temporary name. The
		// texture's ID is that file name.
		File png = new File(System.getProperty("java.io.tmpdir"), "actionsTestTexture.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		png.deleteOnExit();
		TextureDBMgr db = new TextureDBMgr();
		db.addToDB(png);
		// The list view is chosen before the dialog is built, since the view is set up at
		// construction.
		PyroPrefs.set(TextureDlg.TEXTURE_DLG_VIEW, TextureDlg.LIST_OPTION);
		TextureDlg dlg = new TextureDlg(null, db, new TextureInfo(png.getName()));
		assertEquals(png.getName(), dlg.getTexture().getTexID());
		dlg.dispose();
	}

	/** Edit Surfaces > texture: importing an image already in the database keeps the choice. */
	@Test(timeout = 30000)
	public void importingAKnownTextureKeepsTheChosenOne() throws Exception {
		final File png = new File(System.getProperty("java.io.tmpdir"), "actionsTestTexture.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		png.deleteOnExit();
		TextureDBMgr db = new TextureDBMgr();
		db.addToDB(png);
		final TextureDlg dlg = new TextureDlg(null, db, null);
		// The known image is chosen in the list first, so the later import of that same file must
		// keep a texture chosen.
		find(dlg.getContentPane(), JList.class, null).setSelectedValue(png.getName(), false);
		// The timer approves the file chooser with the same image and then confirms the message
		// that follows. It stops only once that message shows.
		final Timer t = new Timer(100, null);
		t.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : dlg.getOwnedWindows()) {
					JFileChooser fc = find(w, JFileChooser.class, null);
					JOptionPane op = find(w, JOptionPane.class, null);
					if (w.isShowing() && fc != null) {
						fc.setSelectedFiles(new File[] { png });
						fc.approveSelection();
					} else if (w.isShowing() && op != null) {
						t.stop();
						op.setValue(JOptionPane.OK_OPTION);
					}
				}
			}
		});
		t.start();
		// The click runs on the event thread and returns only after the modal chooser and message
		// close, so the assertion sees the result.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { find(dlg.getContentPane(), AbstractButton.class, "Import...").doClick(); }
		});
		assertTrue(dlg.getTexture() != null);
	}
}
