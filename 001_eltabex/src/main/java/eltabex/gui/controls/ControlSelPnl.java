/*
 * Row of widgets (a label, a control combo box and a clickable description) for choosing which
 * activation control drives a set of logic input pins. The combo box lists a <New...> entry, a
 * separator, an <Always On> placeholder meaning no control, then the manager's controls. Choosing
 * <New...> runs the naming and editing dialogs and adds the control. Each selection change
 * rebuilds the description and its enabled state. load reads the pins' current connection and save
 * rewires them. setNameSrc supplies the objects being edited so the edit dialogs can list their
 * names.
 */
package eltabex.gui.controls;

import static eltabex.Intl.__;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JSeparator;
import javax.swing.text.JTextComponent;

import eltabex.EltaBex;
import eltabex.domain.INamed;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.gui.comboboxes.PyroComboBox;

import melvotra.gui.GridBagUtil;
import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.util.AOneTimeTask;
import melvotra.util.Task;

public class ControlSelPnl
{
	/**
	 * Compared by identity in setSelectedItem, so only this exact String instance starts the
	 * new-control flow.
	 */
	public static final String NEW_ENTRY = __("<New...>");
	/**
	 * save treats this placeholder as leaving the pins unconnected. NewControlDlg reserves its
	 * name.
	 */
	public static final ControlBridge NULL_ENTRY = new ControlBridge(__("<Always On>"));
	

	
	
	/**
	 * Stays null until setNameSrc; takeNameFromField dereferences it, so setNameSrc must be called
	 * before any edit or new-control dialog opens.
	 */
	private JTextComponent d_nameSrcFld = null;
	private Collection<? extends INamed> d_nameSrcs = Collections.EMPTY_LIST;
	
	private final guiLabel			d_lbl;
	private final ControlComboBox	d_cb;
	private final guiLabel 			d_descLbl;
	
	public ControlSelPnl(ControlMgr mgr)
	{
		d_cb = new ControlComboBox(mgr);
		d_lbl = new guiLabel(__("Activation:"));
		d_descLbl = new guiLabel();
		
		// The width of 20 is only a preferred size, because add gives this label the row's spare
		// horizontal space; the height matches the combo box.
		d_descLbl.setPreferredSize(new Dimension(20, d_cb.getPreferredSize().height));
		d_descLbl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		d_descLbl.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					// updateEnabled disables the label when nothing or <Always On> is selected, so
					// clicks then do nothing.
					if (!d_descLbl.isEnabled())
					{
						return;
					}
					
					ControlBridge cb = (ControlBridge) d_cb.getSelectedItem();
					
					if (cb == NULL_ENTRY)
					{
						cb = null;
					}
					
					editControl(cb);
					
					// after an edit, we need to update the description
					updateFromSelection();
				}
			});
		
		// point of interest, note that ComboBox fires two item-change events, not one, because first we
		// deselect the old item, then we select the new item
		d_cb.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent evt)
				{
					// Runs for both the deselect and the select event; the second call sees the
					// final selection.
					updateFromSelection();
				}
			});
		
		// Sets the initial text for the <Always On> entry that ControlComboBox preselects.
		updateFromSelection();
	}
	
	
	
	// -------------------------------------------------------------------------
	// privates
	// -------------------------------------------------------------------------
	
	private boolean takeNameFromField()
	{
		// The field's text is used only when the field is enabled and, if it is Modifiable, has
		// actually been edited; otherwise the objects' own names are used.
		if (!d_nameSrcFld.isEnabled())
		{
			return false;
		}
		
		if (d_nameSrcFld instanceof Modifiable)
		{
			return ((Modifiable) d_nameSrcFld).isModified();
		}
		
		return true;
	}
	
	private List<String> getSinkNames(ControlBridge ctrl)
	{
		// Collects every signal sink that depends on the control, including sinks outside the
		// objects being edited.
		Set<?> sSks = EltaBex.getApp().getMediator().getDependencies(ctrl).findAllDependents(ISignalSink.class, ctrl);
		
		// we'll use the name field
		sSks.removeAll(d_nameSrcs);
		
		// The edited sinks were removed above so they are listed once, below, under a possibly
		// pending name; the capacity covers both parts.
		List<String> oSinkNames = new ArrayList<String>(sSks.size() + d_nameSrcs.size());
		
		for (Iterator<?> i = sSks.iterator(); i.hasNext();)
		{
			Object sk = i.next();
			
			if (sk instanceof INamed)
			{
				// Sinks without a name are skipped.
				oSinkNames.add(((INamed) sk).getName());
			}
		}
		
		if (takeNameFromField())
		{
			String name = d_nameSrcFld.getText();
			
			// Adds one entry per edited object, all using the field's text; three objects with the
			// field set to "Fan" give "Fan" three times.
			for (int i = 0; i < d_nameSrcs.size(); i++)
			{
				oSinkNames.add(name);
			}
		}
		else // use names from nameSrcs
		{
			for (INamed named : d_nameSrcs)
			{
				oSinkNames.add(named.getName());
			}
		}
		
		return oSinkNames;
	}
	
	private void editControl(final ControlBridge ctrl)
	{
		EltaBex         app    = EltaBex.getApp();
		guiDialog 						dlg    = new guiDialog(app.getActiveFrame(), String.format(__("Edit %s"), ctrl.getName()), 9);
		dlg.setResizable(true);
		
		final ControlPnl		pnl    = new ControlPnl();
		dlg.getDialogPane().add(pnl, BorderLayout.CENTER);
		
		// The panel shows the control together with the names of every sink it drives.
		pnl.init(ctrl, getSinkNames(ctrl));
		
		int res = dlg.doModal();
		
		// Only an OK result (1) commits; the commit runs as a one-time task named "Edit Control"
		// through the task manager.
		if (res == 1)
		{
			AOneTimeTask task = new AOneTimeTask()
			{
				public void run()
				{
					pnl.commit(ctrl);
				}
			};
			
			app.getMediator().getTaskManager().exec(task, __("Edit Control"));
		}
	}
	
	// -------------------------------------------------------------------------
	// novel methods
	// -------------------------------------------------------------------------
	
	public void setNameSrc(JTextComponent nameSrcFld, Collection<? extends INamed>	nameSrcs)
	{
		// The collection reference is stored as given, so later changes to it show up in
		// getSinkNames.
		d_nameSrcFld = nameSrcFld;
		d_nameSrcs   = nameSrcs;
	}
	
	public int add(Container pane, int col, int row, int leftIndent, int topIndent, int rightIndent, int bottomIndent)
	{
		// Places three cells on one row starting at col: the label, the combo box at col+1, and
		// the description at col+2 spanning five columns and taking the spare width. It returns
		// the next row, so col 0 and row 2 return 3.
		GridBagUtil.add
			(pane, d_lbl, col, row, 1, 1, leftIndent, topIndent, rightIndent,  6, 0, 0, 0, GridBagConstraints.WEST);
		
		GridBagUtil.add
			(pane, d_cb, ++col, row, 1, 1, leftIndent, 0, rightIndent,  6, 0, 0, 0, GridBagConstraints.WEST);

		GridBagUtil.add
			(pane, d_descLbl, ++col, row, 5, 1, leftIndent, 0, rightIndent, bottomIndent, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
		
		return ++row;
	}
	
	// this will convert html back to plain text
	private String convertFromHTML(String html)
	{
		// Turns &lt; and &gt; back into angle brackets and <br> into a space, then makes a single
		// pass that halves double spaces. For example, "a<br> b" becomes "a b".
		html = html.replace("&lt;", "<");
		html = html.replace("&gt;", ">");
		html = html.replace("<br>", " ");

		html = html.replace("  ", " ");

		return html;
	}
	
	private void updateFromSelection()
	{
		String text = "";
		
		ControlBridge curCtrl = (ControlBridge) d_cb.getSelectedItem();
		
		// No selection (mixed pins) and <Always On> both leave the text empty.
		if (curCtrl != null && curCtrl != NULL_ENTRY)
		{
			// use ControlDesc to create user-friendly description
			ControlDesc d = new ControlDesc(false, false);
			
			d.load(curCtrl.getInputPin());
			
			text = d.formatMessage();
		}
		
		// The anchor only makes the text look like a link; clicks are handled by the mouse
		// listener, not by the href.
		d_descLbl.setText("<html><a href=\"BLAH\">" + text + "</a></html>");
		
		// A tooltip is set only when there is visible text.
		if (text.trim().length() > 0)
		{
			d_descLbl.setToolTipText("<html>" + text + "</html>");
		}
		else
		{
			d_descLbl.setToolTipText(null);
		}
		
		updateEnabled();
	}
	
	private void updateEnabled()
	{
		// The description is clickable only when the combo box is enabled and a real control is
		// selected.
		d_descLbl.setEnabled(d_cb.isEnabled() && d_cb.getSelectedItem() != NULL_ENTRY && d_cb.getSelectedItem() != null);
	}

	public void setEnabled(boolean enabled)
	{
		d_lbl.setEnabled(enabled);
		d_cb.setEnabled(enabled);
		
		// Disabling switches to <Always On>, so a later save disconnects the pins. An
		// indeterminate (null) selection stays null.
		if (!enabled && d_cb.getSelectedItem() != null)
		{
			d_cb.setSelectedItem(NULL_ENTRY);
		}
		
		updateEnabled();
	}
	
	public boolean isEnabled()
	{
		// True when any one of the three widgets is enabled.
		return d_lbl.isEnabled() || d_cb.isEnabled() || d_descLbl.isEnabled();
	}
	
	public boolean save(Collection<OneLogicInPin> pins)
	{
		ControlBridge ctrl = (ControlBridge) d_cb.getSelectedItem();
		
		// A null selection (mixed pins) saves nothing and returns false, leaving the pins'
		// connections untouched.
		if (ctrl == null)
		{
			return false;
		}
		
		for (OneLogicInPin pin : pins)
		{
			// Every pin is cleared first. A real control then connects through its first output
			// pin, while <Always On> leaves the pin unconnected.
			pin.disconnectAll();
			
			if (ctrl != NULL_ENTRY)
			{
				pin.connect((IOutPin) ctrl.getOutputPins().get(0));
			}
		}
		
		return true;
	}
	
	public void load(Collection<OneLogicInPin> pins)
	{
		if (pins.isEmpty())
		{
			// An empty collection leaves the current selection unchanged.
			return;
		}
		
		Iterator<OneLogicInPin> iPin = pins.iterator();
		
		IInPin prevPin = iPin.next();
		
		while (iPin.hasNext())
		{
			IInPin curPin = iPin.next();
			
			// Each later pin is compared with the first one; any pin that is not equal to it
			// leaves the combo box with no selection.
			if (!curPin.equals(prevPin))
			{
				d_cb.setSelectedItem(null); // we have an indeterminate state
				return;
			}
		}
		
		// Only the first connected source is used to choose the entry.
		Set<ISignalSource> sources = prevPin.getConnectedSources();
		
		if (!sources.isEmpty())
		{
			ISignalSource src = sources.iterator().next();
			
			assert(src instanceof ControlBridge);
			
			d_cb.setSelectedItem((ControlBridge) src);
		}
		else
		{
			// A pin with no source is shown as <Always On>.
			d_cb.setSelectedItem(NULL_ENTRY);
		}
	}
	
	/**
	 * Combo box that places the fixed entries before the manager's controls and handles <New...>
	 * itself.
	 */
	private class ControlComboBox extends PyroComboBox<ControlBridge>
	{
		public ControlComboBox(ControlMgr mgr)
		{
			super(mgr, ControlBridge.class);
			
			// Starts on <Always On>, so a fresh panel means no control.
			super.setSelectedItem(NULL_ENTRY);
		}
		
		public void setSelectedItem(Object anObject)
		{
			// <New...> never becomes the selection; it opens the creation dialogs instead. The
			// separator and any other object that is not a control are ignored, keeping the
			// previous selection.
			if (anObject == NEW_ENTRY)
			{
				newControl();
			}
			else if (anObject == null || ControlBridge.class.isInstance(anObject))
			{
				super.setSelectedItem(anObject);
			}
		}
		
		private void newControl()
		{
			// The first dialog picks a unique name and the second edits the new control's
			// settings; cancelling either one adds nothing.
			NewControlDlg dlg = new NewControlDlg((ControlMgr) getManager());
			
			if (dlg.doModal() == 1)
			{
				EltaBex         app    = EltaBex.getApp();
				guiDialog 						dlg2   = new guiDialog(app.getActiveFrame(), __("New Control"), 9);
				dlg2.setResizable(true);
				
				ControlPnl		pnl    = new ControlPnl();
				dlg2.getDialogPane().add(pnl, BorderLayout.CENTER);
				
				ControlBridge ctrl = new ControlBridge(dlg.getName());
				
				pnl.init(ctrl, getSinkNames(ctrl));
				
				int res = dlg2.doModal();
				
				if (res == 1)
				{
					// The control returned by commit is the one that gets added and then selected.
					ctrl = pnl.commit(ctrl);
					
					Task task = getManager().taskAdd(ctrl);
					
					EltaBex.getApp().getMediator().getTaskManager().exec(task, __("New Control"));
					
					// Goes through this override, which accepts a ControlBridge and selects it.
					this.setSelectedItem(ctrl);
				}
			}
		}
		
		// override from PyroComboBox class
		//
		protected Collection<?> getObjList()
		{
			// Sizes the list for the manager's controls plus the three fixed entries, which always
			// come first.
			Collection<?> list = getDefaultList();
			List<Object> newList = new ArrayList<Object>(list.size() + 3);
			
			newList.add(NEW_ENTRY);
			newList.add(new JSeparator());
			newList.add(NULL_ENTRY);
			newList.addAll(list);
			
			return newList;
		}
	}
}
