package eltabex.gui.controls;

import static eltabex.Intl.__;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import eltabex.EltaBex;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.IDevice;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;

import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

/**
 * Editor of what drives a control: an action (create or remove its objects) and an input
 * (a time, detectors, a deadband on a measurement, or custom logic), shown as the sentence
 * ControlDesc makes; each underlined part of the sentence is a link that edits that part.
 * commit connects the control's input to the signal chain ControlDesc builds.
 */
public class ControlPnl extends guiPanel implements IEditor<ControlBridge> {
	private static final String[] ACTIONS = { __("Create"), __("Remove") };
	/**
	 * The combo indices are passed straight to ControlDesc as its action and input codes. The
	 * order of these arrays must therefore match ControlDesc's codes.
	 */
	private static final String[] INPUTS = { __("Time"), __("Detectors"), __("Deadband"), __("Custom") };

	/**
	 * This is replaced on every init, so the listeners read this field at event time rather than
	 * holding one instance.
	 */
	private ControlDesc d_desc = new ControlDesc(true, true);
	private final guiComboBox<String> d_actionCB = new guiComboBox<String>(ACTIONS);
	private final guiComboBox<String> d_inputCB = new guiComboBox<String>(INPUTS);
	private final JEditorPane d_text = new JEditorPane("text/html", "");
	/**
	 * Set while init fills the combos, so their action events neither overwrite the loaded
	 * description nor mark the panel modified.
	 */
	private boolean d_loading;

	public ControlPnl() {
		super(new BorderLayout());
		guiPanel top = new guiPanel(new GridBagLayout());
		GridBagHelper gbh = new GridBagHelper(top);
		gbh.addRow(new Object[] { __("Action:"), d_actionCB, __("Input:"), d_inputCB });
		gbh.finalizeRows();
		add(top, BorderLayout.NORTH);

		d_text.setEditable(false);
		d_text.setPreferredSize(new Dimension(400, 120));
		add(new JScrollPane(d_text), BorderLayout.CENTER);

		ActionListener typeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (d_loading)
					return;
				d_desc.setData(d_actionCB.getSelectedIndex(), d_inputCB.getSelectedIndex());
				changed();
			}
		};
		d_actionCB.addActionListener(typeListener);
		d_inputCB.addActionListener(typeListener);

		d_text.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks edit a part; entering or leaving a link does nothing. The
				// description is the link's href.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					editPart(e.getDescription());
			}
		});
	}

	public void init(ControlBridge original) {
		init(original, Collections.<String>emptyList());
	}

	/**
	 * @param sinkNames names of the objects the control creates or removes
	 */
	public void init(ControlBridge ctrl, List<String> sinkNames) {
		d_loading = true;
		// A fresh description on each load, so nothing from the previously edited control carries
		// over.
		d_desc = new ControlDesc(true, true);
		d_desc.setSinkNames(sinkNames);
		// With no control, the combos and text show the defaults of a new description.
		if (ctrl != null)
			d_desc.load(ctrl.getInputPin());
		// An action code beyond the two offered is shown as the last one, Remove.
		d_actionCB.setSelectedIndex(Math.min(d_desc.d_action, ACTIONS.length - 1));
		d_inputCB.setSelectedIndex(d_desc.d_input);
		d_loading = false;
		// The text is set directly instead of through changed(), so loading leaves the panel
		// unmodified.
		d_text.setText("<html>" + d_desc.formatMessage() + "</html>");
		setModified(false);
	}

	public ControlBridge preview(ControlBridge modified) {
		return modified;
	}

	/**
	 * Connects the control's input to the signal chain described, replacing what it was connected
	 * to; a custom control keeps its connections.
	 */
	public ControlBridge commit(ControlBridge ctrl) {
		// A custom control returns untouched: its input keeps its connections and its name is not
		// reapplied.
		if (d_desc.d_input == ControlDesc.INPUT_CUSTOM)
			return ctrl;
		IOutPin pin = d_desc.save();
		// Everything is disconnected first, so the input carries only the new chain. A null chain
		// leaves the input unconnected.
		ctrl.getInputPin().disconnectAll();
		if (pin != null)
			ctrl.getInputPin().connect(pin);
		// the chain's last control takes the bridge's name, as a rename of the bridge gives it
		ctrl.taskSetName(ctrl.getName()).run();
		ctrl.changedEvt();
		setModified(false);
		return ctrl;
	}

	public guiPanel getEditorPanel() {
		return this;
	}

	@Override
	public boolean validateData(boolean showMsg, boolean alterUI) {
		// Because of short-circuit evaluation, ControlDesc's checks and messages run only when the
		// panel's own checks pass.
		return super.validateData(showMsg, alterUI) && d_desc.validateData(this, showMsg, alterUI);
	}

	private void changed() {
		d_text.setText("<html>" + d_desc.formatMessage() + "</html>");
		setModified(true);
	}

	/** The logic or double output pins of the model's devices. */
	private static <T> List<T> getDevicePins(Class<T> type) {
		List<T> pins = new ArrayList<T>();
		// Devices that are not signal sources are skipped. Pins keep the order of the devices and
		// of their output pins.
		for (IDevice d : EltaBex.getApp().getMediator().getDevices())
			if (d instanceof ISignalSource)
				for (Object p : ((ISignalSource)d).getOutputPins())
					if (type.isInstance(p))
						pins.add((T)p);
		return pins;
	}

	private void editPart(String href) {
		if (href.equals(ControlDesc.HREF_T)) {
			UnitDouble t = askTime(__("Time") + " (" + ControlDesc.TBEGIN + ")", d_desc.d_t, true);
			// A null time means cancelled, an invalid number, or the beginning. Only the
			// beginning, flagged by askTime, sets a null time.
			if (t != null || d_lastAnswerBegin)
				d_desc.setT(t);
		} else if (href.equals(ControlDesc.HREF_DELAY)) {
			UnitDouble t = askTime(__("Delay"), d_desc.d_delay, false);
			// A delay cannot be the beginning, so null always leaves the delay unchanged.
			if (t != null)
				d_desc.setDelay(t);
		} else if (href.equals(ControlDesc.HREF_DETSOURCES)) {
			List<ILogicOutPin> all = getDevicePins(ILogicOutPin.class);
			List<ILogicOutPin> sel = choose(__("Source Detectors"), all, d_desc.d_srcDetectors, true);
			// Cancelling keeps the sources. An empty selection is accepted and clears them.
			if (sel != null)
				d_desc.setSources(sel);
		} else if (href.equals(ControlDesc.HREF_MSRSOURCE)) {
			List<IDoubleOutPin> all = getDevicePins(IDoubleOutPin.class);
			List<IDoubleOutPin> sel = choose(__("Source Device"), all,
					d_desc.d_srcMeasurer == null ? Collections.<IDoubleOutPin>emptyList() : Collections.singletonList(d_desc.d_srcMeasurer), false);
			// An empty pick keeps the current measurer, since one is always needed.
			if (sel != null && !sel.isEmpty())
				d_desc.setSourceMeasurer(sel.get(0));
		} else if (href.equals(ControlDesc.HREF_ACTIVATE)) {
			d_desc.setSourceActivates(!d_desc.d_sourceActivates);
		} else if (href.equals(ControlDesc.HREF_LOGIC)) {
			String[] opts = { __("any of"), __("all of"), __("at least"), __("no more than"), __("exactly") };
			// The index in opts is the logic type code, so d_logicType must lie between 0 and 4.
			// Cancelling returns null, which matches no option.
			Object ch = JOptionPane.showInputDialog(this, __("Logic"), __("Edit Control"),
					JOptionPane.QUESTION_MESSAGE, null, opts, opts[d_desc.d_logicType]);
			for (int i = 0; i < opts.length; i++)
				if (opts[i].equals(ch))
					d_desc.setLogicType(i);
		} else if (href.equals(ControlDesc.HREF_N)) {
			// Any whole number is passed on; it is not checked against a range here.
			String s = JOptionPane.showInputDialog(this, __("Number of detectors"), Integer.toString(d_desc.d_n));
			if (s != null) {
				try {
					d_desc.setN(Integer.parseInt(s.trim()));
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(this, __("Please enter a whole number."), __("Invalid Entry"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (href.equals(ControlDesc.HREF_DBLOWERV) || href.equals(ControlDesc.HREF_DBUPPERV)) {
			boolean lower = href.equals(ControlDesc.HREF_DBLOWERV);
			// d_dbRange holds the lower bound at index 0 and the upper bound at index 1.
			UnitDouble v = askValue(lower ? __("Lower Bound") : __("Upper Bound"), d_desc.d_dbRange[lower ? 0 : 1]);
			if (v != null)
				d_desc.setDBBound(v, lower);
		} else if (href.equals(ControlDesc.HREF_DBLOWERL) || href.equals(ControlDesc.HREF_DBUPPERL)) {
			// Both the lower and the upper logic links flip the same flag.
			d_desc.setDBLogic(!d_desc.d_dbUpper, false);
		} else {
			// the objects (sinks) and custom logic are edited elsewhere
			return;
		}
		// Every handled link ends here, so the panel is marked modified even when a dialog was
		// cancelled.
		changed();
	}

	/** Set by askTime when the user chose the beginning of the simulation. */
	private boolean d_lastAnswerBegin;

	/**
	 * Asks a time in the unit of cur (seconds if none); with allowBegin an empty answer or TBEGIN
	 * means the beginning, returned as null with d_lastAnswerBegin set.
	 */
	private UnitDouble askTime(String what, UnitDouble cur, boolean allowBegin) {
		// Cleared on each call, so a beginning answer from an earlier question cannot carry over.
		d_lastAnswerBegin = false;
		UnitDouble def = cur != null ? cur : new UnitDouble(0, EltaBex.getApp().getUnitSystem().getTimeUnit());
		String s = JOptionPane.showInputDialog(this, what + " (" + def.getUnit() + "):",
				cur == null && allowBegin ? ControlDesc.TBEGIN : Double.toString(def.getValueNoUnit()));
		if (s == null)
			return null;
		s = s.trim();
		// An empty answer without allowBegin reaches parse and is reported as an invalid number.
		if (allowBegin && (s.length() == 0 || s.equals(ControlDesc.TBEGIN))) {
			d_lastAnswerBegin = true;
			return null;
		}
		return parse(s, def);
	}

	private UnitDouble askValue(String what, UnitDouble cur) {
		// cur must not be null; its unit and value give the prompt and the default answer.
		String s = JOptionPane.showInputDialog(this, what + " (" + cur.getUnit() + "):", Double.toString(cur.getValueNoUnit()));
		return s == null ? null : parse(s.trim(), cur);
	}

	private UnitDouble parse(String s, UnitDouble unitOf) {
		try {
			// The number is taken in unitOf's unit, with no conversion. Double.parseDouble also
			// accepts forms such as 1e3, NaN and Infinity.
			return new UnitDouble(Double.parseDouble(s), unitOf.getUnit());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, __("Please enter a number."), __("Invalid Entry"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * Lets the user pick among the pins (several when multi).
	 *
	 * @return the pins picked, or null if cancelled
	 */
	private <T> List<T> choose(String title, List<T> all, List<? extends T> cur, boolean multi) {
		final JList list = new JList(all.toArray());
		list.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				// Each row shows ControlDesc's name for the pin instead of its toString.
				return super.getListCellRendererComponent(l, ControlDesc.getName(v), i, s, f);
			}
		});
		for (T t : cur) {
			// Current pins that are no longer among the device pins are dropped from the
			// preselection.
			int ix = all.indexOf(t);
			if (ix >= 0)
				list.addSelectionInterval(ix, ix);
		}
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(250, 200));
		// Closing the dialog counts as cancelling.
		if (JOptionPane.showConfirmDialog(this, sp, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		List<T> res = new ArrayList<T>();
		// The result follows the order of the list, that is of all, not the order of cur.
		for (Object o : list.getSelectedValues())
			res.add((T)o);
		return res;
	}
}
