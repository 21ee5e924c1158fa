/*
 * Routes a cursor tool's input to one of several tool functions chosen by modifier and event kind.
 * Move slots apply while hovering and gesture slots while pressing or dragging. Click slots apply
 * to a release that never went past drag tolerance 0. Shift is checked before Alt, and neither
 * held means the NULL slots. The shared state is d_currentTool: mouse events go to it, and
 * setCurrentTool swaps it, updates the cursor and repaints. A modifier change during a drag ends
 * the old gesture with a synthetic release and starts the new one with a synthetic press.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point2d;

public class CompositeFunc<T extends CursorTool> extends AToolFunction<T>
{
	/**
	 * Slot keys for d_eventToolMap: three modifier states (none, Alt, Shift) times three event
	 * kinds (move, gesture, click).
	 */
	public final static int	NULL_EVENT_MOVE		= 0;
	public final static int	NULL_EVENT_GESTURE	= 1;
	public final static int	NULL_EVENT_CLICK	= 2;
	public final static int	ALT_EVENT_MOVE		= 3;
	public final static int	ALT_EVENT_GESTURE	= 4;
	public final static int	ALT_EVENT_CLICK		= 5;
	public final static int	SHIFT_EVENT_MOVE	= 6;
	public final static int	SHIFT_EVENT_GESTURE	= 7;
	public final static int	SHIFT_EVENT_CLICK	= 8;
	
	/**
	 * Fallback used for empty or null slots; it ignores mouse input, has a null cursor and is not
	 * drawable.
	 */
	private final IToolFunction						d_defaultTool;
	
	/**
	 * One function may fill several slots, so values can repeat; a missing key yields null, which
	 * setCurrentTool turns into d_defaultTool.
	 */
	private final Map<Integer, IToolFunction>	d_eventToolMap	= new HashMap<Integer, IToolFunction>();
	
	private IToolFunction							d_currentTool;
	
	public CompositeFunc()
	{
		d_defaultTool = new DefaultTool<T>();

		d_currentTool = d_defaultTool;
	}
	
	@Override
	public void cancel(T tool)
	{
		// Cancels each distinct function once even when it is mapped to several slots.
		ArrayList<IToolFunction> cancelledTools = new ArrayList<IToolFunction>();
		for (IToolFunction func : d_eventToolMap.values())
		{
			if (cancelledTools.contains(func))
				continue;
			
			func.cancel(tool);
			cancelledTools.add(func);
		}
	}
	
	public IToolFunction getCurrentFunc()
	{
		return d_currentTool;
	}
	
	@Override
	public void activate(T tool)
	{
		// Modifiers 0 selects the NULL_EVENT_MOVE function.
		setToMove(tool, 0);
	}
	
	public void setEventTool(int type, IToolFunction func)
	{
		// A null function is stored as the default, so the slot stays present and cancel reaches
		// it too.
		func = (func == null) ? d_defaultTool : func;
		d_eventToolMap.put(type, func);
	}
	
	/**
	 * For example setToolEvents(f, NULL_EVENT_GESTURE, SHIFT_EVENT_GESTURE) stores f under keys 1
	 * and 7.
	 */
	public void setToolEvents(IToolFunction tool, int... events)
	{
		for (int event : events)
			setEventTool(event, tool);
	}
	
	@Override
	public boolean showDragGuides(T tool)
	{
		return d_currentTool.showDragGuides(tool);
	}
	
	@Override
	public boolean isDrawable(T tool)
	{
		return d_currentTool != null ? d_currentTool.isDrawable(tool) : false;
	}
	
	@Override
	public Cursor getCursor(T tool)
	{
		return d_currentTool.getCursor(tool);
	}
	
	private boolean shiftPressed(int modifiers)
	{
		// Uses extended masks, matching the getModifiersEx values callers pass.
		return (modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK;
	}
	
	private boolean altPressed(int modifiers)
	{
		return (modifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK;
	}
	
	private void setToMove(CursorTool tool, int modifiers)
	{
		IToolFunction moveTool = null;
		if (shiftPressed(modifiers))
			moveTool = d_eventToolMap.get(SHIFT_EVENT_MOVE);
		else if (altPressed(modifiers))
			moveTool = d_eventToolMap.get(ALT_EVENT_MOVE);
		else
			moveTool = d_eventToolMap.get(NULL_EVENT_MOVE);
		setCurrentTool(tool, moveTool);
	}
	
	private MouseEvent newMouseEvent(CursorTool tool, KeyEvent key, int id)
	{
		// The press point P1 is turned from view to window-screen coordinates and truncated to
		// int, so the synthetic event lands where the drag is.
		Point2d p12d = tool.getView().viewScreenToWindowScreen(tool.getP12d());
		return new MouseEvent(key.getComponent(), id, key.getWhen(), key.getModifiersEx(), (int) p12d.x, (int) p12d.y, 1,
				false, tool.getPressedButton());
	}
	
	private void updateKeyEvent(CursorTool tool, KeyEvent ev)
	{
		// While dragging, a modifier change swaps the gesture function mid-drag; otherwise it
		// swaps the hover function.
		if (tool.isDragging())
		{
			IToolFunction newForegroundTool = null;
			if (shiftPressed(ev.getModifiersEx()))
				newForegroundTool = d_eventToolMap.get(SHIFT_EVENT_GESTURE);
			else if (altPressed(ev.getModifiersEx()))
				newForegroundTool = d_eventToolMap.get(ALT_EVENT_GESTURE);
			else
				newForegroundTool = d_eventToolMap.get(NULL_EVENT_GESTURE);
			// Compared by identity; the same function in both slots means the gesture just carries
			// on.
			if (newForegroundTool == d_currentTool)
				return;
			
			// The old function gets a release first so it closes its gesture, and the new one gets
			// a press so it starts from the current point.
			MouseEvent mouseReleasedEvent = newMouseEvent(tool, ev, MouseEvent.MOUSE_RELEASED);
			d_currentTool.mouseReleased(tool, mouseReleasedEvent);
			setCurrentTool(tool, newForegroundTool);
			
			MouseEvent mousePressedEvent = newMouseEvent(tool, ev, MouseEvent.MOUSE_PRESSED);
			d_currentTool.mousePressed(tool, mousePressedEvent);
		}
		else
		{
			IToolFunction newBackgroundTool = null;
			if (shiftPressed(ev.getModifiersEx()))
				newBackgroundTool = d_eventToolMap.get(SHIFT_EVENT_MOVE);
			else if (altPressed(ev.getModifiersEx()))
				newBackgroundTool = d_eventToolMap.get(ALT_EVENT_MOVE);
			else
				newBackgroundTool = d_eventToolMap.get(NULL_EVENT_MOVE);
			if (newBackgroundTool == d_currentTool)
				return;

			// The moved event lets the new hover function update its state without waiting for
			// real mouse motion.
			setCurrentTool(tool, newBackgroundTool);
			MouseEvent mouseMovedEvent = newMouseEvent(tool, ev, MouseEvent.MOUSE_MOVED);
			d_currentTool.mouseMoved(tool, mouseMovedEvent);
		}
	}
	
	@Override
	public void keyPressed(T tool, KeyEvent ev)
	{
		updateKeyEvent(tool, ev);
	}
	
	@Override
	public void keyReleased(T tool, KeyEvent ev)
	{
		updateKeyEvent(tool, ev);
	}

	@Override
	public void mousePressed(T tool, MouseEvent e)
	{
		IToolFunction func = null;
		if (shiftPressed(e.getModifiersEx()))
			func = d_eventToolMap.get(SHIFT_EVENT_GESTURE);
		else if (altPressed(e.getModifiersEx()))
			func = d_eventToolMap.get(ALT_EVENT_GESTURE);
		else
			func = d_eventToolMap.get(NULL_EVENT_GESTURE);

		// Switching before forwarding makes the press reach the newly chosen gesture function.
		setCurrentTool(tool, func);
		d_currentTool.mousePressed(tool, e);
	}
	
	@Override
	public void mouseMoved(T tool, MouseEvent e)
	{
		d_currentTool.mouseMoved(tool, e);
		
		updateCursor(tool);
	}
	
	@Override
	public void mouseDragged(T tool, MouseEvent e)
	{
		d_currentTool.mouseDragged(tool, e);
		
		updateCursor(tool);
	}
	
	@Override
	public void mouseReleased(T tool, MouseEvent e)
	{
		d_currentTool.mouseReleased(tool, e);
		
		// A release that never passed tolerance 0 counts as a click. The gesture function has
		// already had its release; the click function then gets its own press and release pair,
		// and the previous function is restored.
		if (!tool.dragAboveTolerance(0))
		{
			IToolFunction previousTool = d_currentTool;
			IToolFunction toRelease = null;
			if (shiftPressed(e.getModifiersEx()))
				toRelease = d_eventToolMap.get(SHIFT_EVENT_CLICK);
			else if (altPressed(e.getModifiersEx()))
				toRelease = d_eventToolMap.get(ALT_EVENT_CLICK);
			else
				toRelease = d_eventToolMap.get(NULL_EVENT_CLICK);
			if (toRelease != null)
			{
				// Passing false keeps the cursor from flickering during the brief switch.
				setCurrentTool(tool, toRelease, false);
				
				toRelease.mousePressed(tool, e);

				toRelease.mouseReleased(tool, e);

				setCurrentTool(tool, previousTool);
			}
			
		}
		// Every release ends back on the move function for the modifiers still held.
		setToMove(tool, e.getModifiersEx());
		
		updateCursor(tool);
	}
	
	public void setCurrentTool(CursorTool tool, IToolFunction func)
	{
		setCurrentTool(tool, func, true);
	}
	
	public void setCurrentTool(CursorTool tool, IToolFunction func, boolean changeCursor)
	{
		if (func == d_currentTool)
			return;
		// Identity is checked before the null swap, so passing null while the default is current
		// still reassigns and repaints.
		func = (func == null) ? d_defaultTool : func;
		d_currentTool = func;
		if (changeCursor)
			updateCursor(tool);
		
		tool.markNativeDirty();
		tool.repaintSurface();
	}
	
	private void updateCursor(CursorTool tool)
	{
		// With DefaultTool current the cursor passed is null.
		tool.setToolCursor(d_currentTool.getCursor(tool));
		tool.showToolCursor();
	}
	
	@Override
	public void mouseEntered(T tool, MouseEvent e)
	{
		d_currentTool.mouseEntered(tool, e);
	}
	
	@Override
	public void mouseExited(T tool, MouseEvent e)
	{
		d_currentTool.mouseExited(tool, e);
	}
	
	private static class DefaultTool<T extends CursorTool> extends AToolFunction<T>
	{
		
		public DefaultTool()
		{
		}
		
		@Override
		public Cursor getCursor(T tool)
		{
			return null;
		}
		
		public boolean areGuidesVisible(CursorTool tool)
		{
			return false;
		}
		
		@Override
		public boolean isDrawable(T tool)
		{
			return false;
		}

		@Override
		public boolean showDragGuides(T tool)
		{
			return false;
		}
		
		@Override
		public void mouseDragged(T tool, MouseEvent e)
		{
		}
		
		@Override
		public void mouseMoved(T tool, MouseEvent e)
		{
		}
		
		@Override
		public void mousePressed(T tool, MouseEvent e)
		{
		}
		
		@Override
		public void mouseReleased(T tool, MouseEvent e)
		{
		}
		
		@Override
		public void mouseEntered(T tool, MouseEvent e)
		{
		}
		
		@Override
		public void mouseExited(T tool, MouseEvent e)
		{
		}
		
	}
	
}
