package eltabex.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.Test;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.mv.displays.ADisplayManager;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.units.UnitPoint3D;

/**
 * The 3D/2D model view follows the model (an added obstruction gets a display, selecting it
 * selects the display, deleting it removes the display); in 2D a drag with the obstruction tool
 * draws a new, selected obstruction, and dragging a corner handle of a selected box resizes it.
 */
public class ModelViewTest {
	private PyroMod d_model;
	private ModelView d_view;

	@Before
	public void setUp() throws Exception {
		EltaBex app = new EltaBex("EltaBex", System.getProperty("java.io.tmpdir"), new JFrame());
		app.createDocument();
		// The SI unit system is set before the view is built, and Actions.init runs before it.
		app.setUnitSystem(SIUS.getInstance());
		d_model = app.getMediator();
		Actions.init(d_model);
		EltaBexColors colors = new EltaBexColors();
		d_view = new ModelView(d_model, colors, new SnapToGrid(1.0));
		// handed to the application as createModelView does (the full start needs the native
		// renderer and an install folder); the displays look their draw props (and the mesh
		// displays their colors) up there
		Field f = EltaBex.class.getDeclaredField("d_3dView");
		f.setAccessible(true);
		f.set(app, d_view);
		f = EltaBex.class.getDeclaredField("d_colorManager");
		f.setAccessible(true);
		f.set(app, colors);
		// reset runs only after both fields are set, since the displays look up draw props and
		// colors through the application.
		d_view.reset();
	}

	@Test
	public void displaysFollowTheModel() {
		Obstruction obst = new Obstruction("Obstruction", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(obst), "add");
		GeomDisplay disp = d_view.getDisplayManager().d_geomDispMan.getDisplay(obst);
		assertNotNull(disp);
		assertFalse(disp.isSelected());

		d_model.getSelectionModel().select(obst);
		assertTrue(disp.isSelected());

		// The removal is given no replacement.
		d_model.getTaskManager().exec(d_model.getObstructions().taskRemove(obst, null), "remove");
		assertNull(d_view.getDisplayManager().d_geomDispMan.getDisplay(obst));
	}

	/** Shows the view in a 600x500 frame, in 2D from the top, fitted to the model. */
	private JFrame show2D() {
		JFrame frame = new JFrame();
		frame.getContentPane().add(d_view.getRenderComponent());
		frame.setSize(600, 500);
		frame.setVisible(true);
		// Enters 2D before the camera reset, so the fit is made in the top view.
		d_view.enter2DMode();
		d_view.resetCurrentCamera();
		return frame;
	}

	/** Presses the mouse at a, drags it to b after the time a drag needs, and releases it there. */
	private void drag(Point a, Point b) throws InterruptedException {
		Component rc = d_view.getRenderComponent();
		long t = System.currentTimeMillis();
		// A move to a is reported before the press, as a real mouse would report it.
		rc.dispatchEvent(new MouseEvent(rc, MouseEvent.MOUSE_MOVED, t, 0, a.x, a.y, 0, false, MouseEvent.NOBUTTON));
		rc.dispatchEvent(new MouseEvent(rc, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, a.x, a.y, 1, false, MouseEvent.BUTTON1));
		// a drag counts only after 200 ms
		Thread.sleep(250);
		// The drag is stamped 250 ms after the press, past the 200 ms threshold. The release comes
		// 10 ms later at the same point.
		rc.dispatchEvent(new MouseEvent(rc, MouseEvent.MOUSE_DRAGGED, t + 250, MouseEvent.BUTTON1_DOWN_MASK, b.x, b.y, 0, false, MouseEvent.NOBUTTON));
		rc.dispatchEvent(new MouseEvent(rc, MouseEvent.MOUSE_RELEASED, t + 260, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
	}

	/** @return the window position of a world point */
	private Point toWindow(double x, double y, double z) {
		// World point to view-screen point to window point, rounded to whole pixels.
		Point3d s = d_view.getMainView().worldToScreen(new Point3d(x, y, z));
		Point2d w = d_view.getMainView().viewScreenToWindowScreen(new Point2d(s.x, s.y));
		return new Point((int)Math.round(w.x), (int)Math.round(w.y));
	}

	@Test
	public void resetViewTakesInTheMeshes() throws Exception {
		// The mesh lies at x 20 to 30, away from the origin, so resetting to all has to move the
		// view to take it in.
		d_model.getTaskManager().exec(d_model.getGridManager().taskAdd(new Grid("M1",
				new UnitPoint3D(20, 0, 0, SI.METER), new UnitPoint3D(30, 10, 5, SI.METER), 10, 10, 5)), "add");
		// in 3D, where mesh outlines show by default
		JFrame frame = new JFrame();
		frame.getContentPane().add(d_view.getRenderComponent());
		frame.setSize(600, 500);
		frame.setVisible(true);
		((Action)d_view.getResetToAllAction()).actionPerformed(null);
		// The top corners of the mesh (z = 5) are projected, and the window size is read before
		// the frame is disposed.
		Point min = toWindow(20, 0, 5), max = toWindow(30, 10, 5);
		Component rc = d_view.getRenderComponent();
		frame.dispose();
		assertTrue(min + " " + max, min.x >= 0 && max.x <= rc.getWidth() && max.y >= 0 && min.y <= rc.getHeight());
	}

	@Test
	public void dragDrawsAnObstructionIn2D() throws Exception {
		JFrame frame = show2D();
		// The tool is found by its tooltip. If the tooltip text changes, nothing is clicked and
		// the size check fails.
		for (Component c : d_view.getCreateToolbar().getComponents())
			if (c instanceof AbstractButton && "Draw an Obstruction".equals(((AbstractButton)c).getToolTipText()))
				((AbstractButton)c).doClick();

		drag(new Point(100, 100), new Point(200, 160));
		frame.dispose();

		assertEquals(1, d_model.getObstructions().size());
		Obstruction o = (Obstruction)d_model.getObstructions().iterator().next();
		AABox b = o.getGeom().getBoundingBox(new AABox());
		// A drag in the top view must still give the box depth in z.
		assertTrue(b.getMaxX() > b.getMinX() && b.getMaxY() > b.getMinY() && b.getMaxZ() > b.getMinZ());
		assertTrue(d_model.getSelectionModel().getSelected(Object.class).contains(o));
	}

	@Test
	public void draggingACornerHandleResizesTheSelectedBox() throws Exception {
		Obstruction box = new Obstruction("Box", new AABoxGeom(new Point3d(0, 0, 0), new Point3d(2, 2, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(box), "add");
		// a second object widens the view, so the box's corners lie inside the window
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(new Obstruction("Far",
				new AABoxGeom(new Point3d(5, 5, 0), new Point3d(6, 6, 1), 0),
				new Surface[] { d_model.getDefaultSurface() })), "add");
		JFrame frame = show2D();
		d_model.getSelectionModel().select(box);

		// Drags the top corner (2,2,1) to (3,3,1). Max x and max y must follow to 3, within 0.05,
		// while min x stays at 0.
		drag(toWindow(2, 2, 1), toWindow(3, 3, 1));
		frame.dispose();

		AABox b = box.getGeom().getBoundingBox(new AABox());
		assertEquals(3.0, b.getMaxX(), 0.05);
		assertEquals(3.0, b.getMaxY(), 0.05);
		assertEquals(0.0, b.getMinX(), 1e-9);
	}

	@Test
	public void gripsOnTheNearSideCanBeGrabbed() throws Exception {
		// a sheet on top of the model: seen from the top, every grip lies at the near clip plane
		Obstruction sheet = new Obstruction("Sheet", new AABoxGeom(new Point3d(0, 0, 1), new Point3d(2, 2, 1), 0),
				new Surface[] { d_model.getDefaultSurface() });
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(sheet), "add");
		d_model.getTaskManager().exec(d_model.getObstructions().taskAdd(new Obstruction("Far",
				new AABoxGeom(new Point3d(5, 5, 0), new Point3d(6, 6, 1), 0),
				new Surface[] { d_model.getDefaultSurface() })), "add");
		JFrame frame = show2D();
		d_model.getSelectionModel().select(sheet);

		drag(toWindow(2, 2, 1), toWindow(3, 3, 1));
		frame.dispose();

		AABox b = sheet.getGeom().getBoundingBox(new AABox());
		assertEquals(3.0, b.getMaxX(), 0.05);
		assertEquals(0.0, b.getMinX(), 1e-9);
	}

	@Test
	public void switchingAwayFromTheBlockToolRemovesItsPreview() throws Exception {
		JFrame frame = show2D();
		AbstractButton block = null, obst = null;
		for (Component c : d_view.getCreateToolbar().getComponents())
			if (c instanceof AbstractButton && "Draw a Block".equals(((AbstractButton)c).getToolTipText()))
				block = (AbstractButton)c;
			else if (c instanceof AbstractButton && "Draw an Obstruction".equals(((AbstractButton)c).getToolTipText()))
				obst = (AbstractButton)c;
		block.doClick();
		Component rc = d_view.getRenderComponent();
		rc.dispatchEvent(new MouseEvent(rc, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 100, 100, 0, false));
		// The preview displays sit in a private display manager and are read through reflection.
		// Entering the view with the block tool shows one preview.
		Field f = ModelView.class.getDeclaredField("d_fdsDrawDispMan");
		f.setAccessible(true);
		Method displays = ADisplayManager.class.getDeclaredMethod("getDisplayMap");
		displays.setAccessible(true);
		Map<?, ?> previews = (Map<?, ?>)displays.invoke(f.get(d_view));
		assertEquals(1, previews.size());

		// the cursor stays in the view, so no exit event hides the preview
		obst.doClick();
		frame.dispose();
		assertTrue(previews.isEmpty());
	}
}
