package melvotra.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;

/**
 * A check box that can show a third, semi-checked state drawn as a filled square over the normal
 * box.
 */
public class guiMultiStateCheckBox extends guiCheckBox {
	public static final int MODE_TWOSTATE = 0;
	public static final int MODE_THREESTATE = 1;

	public static final int STATE_UNCHECKED = 0;
	public static final int STATE_CHECKED = 1;
	public static final int STATE_SEMICHECKED = 2;

	private static final int s_numStates = 3;

	/**
	 * An event id outside the standard ItemEvent range, used to tell programmatic state sets apart
	 * from user clicks.
	 */
	public static final int ITEM_STATE_SET = 2000;

	private int d_mode = MODE_TWOSTATE;
	private int d_state = STATE_UNCHECKED;
	private boolean d_allowItemChangedFiring = true;

	public guiMultiStateCheckBox(Command def) {
		super(def);
		setupListeners();
	}

	public guiMultiStateCheckBox(String str) {
		super(str);
		setupListeners();
	}

	public guiMultiStateCheckBox(String str, boolean state) {
		super(str, state);
		setSelected(state);
		setupListeners();
	}

	public guiMultiStateCheckBox(String str, int state) {
		super(str);
		setState(state);
		setupListeners();
	}

	public guiMultiStateCheckBox(String str, int state, int mode) {
		super(str);
		setMode(mode);
		setState(state);
		setupListeners();
	}

	private void setupListeners() {
	}

	/**
	 * The flag stops the superclass's own item event from advancing the state while the underlying
	 * selection is synced.
	 */
	private void updateSuperSelectedState(boolean state) {
		// we don't want this stopping our item state events
		d_allowItemChangedFiring = false;
		super.setSelected(state);
		d_allowItemChangedFiring = true;
	}

	@Override
	public void setSelected(boolean state) {
		updateSuperSelectedState(state);
		setState(state ? STATE_CHECKED : STATE_UNCHECKED);
		// The reported state change is checked when state is true, otherwise semi-checked, not
		// unchecked.
		fireItemStateChanged(
			new ItemEvent(getModel(), ITEM_STATE_SET, getModel(), state ? STATE_CHECKED : STATE_SEMICHECKED));
	}

	@Override
	public boolean isSelected() {
		return d_state == STATE_CHECKED;
	}

	public int getState() {
		return d_state;
	}

	public void setState(int s) {
		d_state = s;

		// Setting semi-checked forces three-state mode so later clicks can cycle back through it.
		if(d_state == STATE_SEMICHECKED) d_mode = MODE_THREESTATE;

		updateSuperSelectedState(d_state == STATE_CHECKED);
	}

	public void setMode(int mode) {
		d_mode = mode;
		// if changing from three-state to two-state, then
		// downgade a semi-checked to checked state.
		if(d_mode == MODE_TWOSTATE && d_state == STATE_SEMICHECKED) {
			setState(STATE_CHECKED);
		}
	}

	public int getMode() {
		return d_mode;
	}

	protected void incrState() {
		if(d_mode == MODE_THREESTATE) {
			// Cycles unchecked, checked, semi-checked, then back; for example 2 + 1 = 3, and 3 % 3
			// gives unchecked.
			setState((d_state + 1) % s_numStates);
		}else {
			setState(d_state == STATE_UNCHECKED ? STATE_CHECKED : STATE_UNCHECKED);
		}
	}

	@Override
    protected void fireItemStateChanged(ItemEvent event) {
		if(!d_allowItemChangedFiring) {
			return;
		}

		// Programmatic sets are rethrown as normal ITEM_STATE_CHANGED events without advancing the
		// state; every other event counts as a click and advances it first.
		if(event.getID() == ITEM_STATE_SET) {
			// we may have listeners. for this event do not caue state to change.
			super.fireItemStateChanged(new ItemEvent(
				event.getItemSelectable(),
				ItemEvent.ITEM_STATE_CHANGED,
				event.getItem(),
				event.getStateChange()));
		}else {
			incrState();
			super.fireItemStateChanged(event);
		}
	}


	@Override
	public void paint(Graphics g) {
		// let the super paint the checkbox
		super.paint(g);

		// now paint the checkbox state if it is semi checked
		if(d_state == STATE_SEMICHECKED) {
			Color as_color = new Color(33, 161, 33);
			Rectangle r = getBounds();
			// the position of the rect sucks, there sould be a way to find
			// out its bounds other than just make it bounds / 2
			if(!isEnabled()) {
				g.setColor(Color.GRAY);
			}else {
				g.setColor(as_color);
			}

			// Square placed at a fixed x and centred vertically on the component height.
			g.fillRect(3, (r.height / 2) - 3, 7, 7);
		}
	}
}
