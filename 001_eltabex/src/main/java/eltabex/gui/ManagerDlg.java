/*
 * Shows a manager's records in a list on the left and edits the selected record in an editor panel
 * on the right, with an optional rendered preview beneath the editor. Subclasses call an init
 * overload to supply the manager, the record editor, an optional editor for the manager itself and
 * the action buttons. List selection changes reach valueChanged, which asks whether to save
 * unsaved edits before loading another record. d_edix holds the index loaded in the editor, and
 * d_previewLock blocks preview refreshes while the editor is being loaded or validated. Editor
 * change notifications arrive through update, which schedules a preview and repaints the list.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.io.fds.FDS;

import melvotra.gui.DlgListener;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

@SuppressWarnings("serial")
public class ManagerDlg<T extends IPyroObject, MgrT extends IPyroManager<T>> extends guiDialog implements ListSelectionListener,
		DlgListener, Observer, ActionListener {

	/**
	 * Kept as the parent window for the library dialog opened by LibraryAction.
	 */
	private final JFrame d_owner;

	private final guiPanel d_mgrEdPanel;
	private final guiPanel d_actPanel;
	private final guiPanel d_edPanel;
	private final ListCellRenderer d_ren;

	/**
	 * Action property under which an action may carry a KeyStroke; init binds that stroke on the
	 * record list.
	 */
	public static final String KEY = "KEY";

	private MgrT d_mgr;
	private RecordList d_recs;
	private IEditor<T> d_editor;
	private IEditor<MgrT> d_mgrEditor;
	private FDSRecordPreviewPanel d_preview;
	/**
	 * Clone of the record being edited, passed to the editor's preview; each successful preview
	 * replaces it, so later previews start from the last preview result and the stored record is
	 * never given to preview.
	 */
	private T d_tempRecord;
	/**
	 * True while the editor is loaded or validated, so the observer notifications this causes do
	 * not start a preview.
	 */
	private boolean d_previewLock = false;

	/**
	 * Index of the record loaded in the editor, or -1 for none; comparing it with the list
	 * selection tells real selection changes from repeats.
	 */
	protected int d_edix;

	protected ManagerDlg(final JFrame mw, final String title) {
		this(mw, title, false);
	}

	protected ManagerDlg(final JFrame mw, final String title, final boolean previewEnabled) {
		super(mw, title, 11);
		d_owner = mw;

		d_mgr = null;
		d_editor = null;
		d_mgrEditor = null;
		d_ren = new ManagedListCellRen();
		d_recs = new RecordList();
		// The dialog listens to its own list, so both user clicks and programmatic select calls
		// reach valueChanged.
		d_recs.addListener(this);
		d_tempRecord = null;

		d_preview = null;
		// FDS Preview Feature
		if (previewEnabled && PyroPrefs.getBoolean(PyroPrefs.PREF_RECORD_PREVIEW)) {
			// The preview needs both the constructor flag and the user preference; it stays
			// disabled until initItem loads a non-null record.
			d_preview = new FDSRecordPreviewPanel(FDS.newRenderer(EltaBex.getApp().getMediator()), EltaBex.getApp()
					.getFDSRenderProps());
			d_preview.setEnabled(false);
		}

		d_edix = -1;
		addDlgListener(this);

		final CloseListener clse = new CloseListener();

		// Escape and the window's close button both go through CloseListener, which reports status
		// 16. The inherited cancel listener is detached so it does not also handle window closing.
		final KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().unregisterKeyboardAction(key);
		getRootPane().registerKeyboardAction(clse, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		removeWindowListener(super.d_cancelListener);
		addWindowListener(clse);

		final guiPanel dlgPane = getDialogPane();

		dlgPane.setBorder(BorderFactory.createEmptyBorder());
		dlgPane.setLayout(new BorderLayout());

		d_mgrEdPanel = new guiPanel(new GridBagLayout());

		final guiPanel cont = new guiPanel(new GridBagLayout());

		d_edPanel = new guiPanel(new GridBagLayout());
		d_actPanel = new guiPanel(new GridBagLayout());

		// Glue at row 100 takes the spare height, keeping the buttons that init adds at rows 0 to
		// n-1 packed at the top.
		GridBagUtil.add(d_actPanel, Box.createGlue(), 0, 100, 1, 1, 0, 0, 0, 0, 0, 1.0, 1.0);

		GridBagUtil.add(cont, d_recs, 0, 0, 1, 1, 0, 0, 12, 0,
				GridBagConstraints.BOTH, 1.0, 1.0);
		GridBagUtil.add(cont, d_actPanel, 0, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 0.0);

		// Left side holds the record list above the action buttons; the right side is filled by
		// init with the editor, or the editor and preview.
		final JSplitPane hsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, cont, d_edPanel);
		hsp.setBorder(BorderFactory.createEmptyBorder());

		dlgPane.add(d_mgrEdPanel, BorderLayout.NORTH);
		dlgPane.add(hsp, BorderLayout.CENTER);

		setResizable(true);
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Same status that CloseListener reports for Escape and window closing.
		d_status = 16;
		fireButtonPressed(d_status);
	}

	public RecordList getList() {
		return d_recs;
	}

	public IEditor<T> getEditor() {
		return d_editor;
	}

	/**
	 * Returns true when the caller may go on: nothing modified, the user chose No (the stored
	 * record is reloaded, dropping the edits), or Yes with validation and commit succeeding;
	 * Cancel or failed validation return false.
	 */
	protected final boolean preSave() {
		if (d_editor.isModified()) {
			final int ans = showConfirm();
			if (ans == JOptionPane.NO_OPTION) {
				initItem(getList().getItem(d_edix));
			} else if (ans == JOptionPane.YES_OPTION) {
				if (!handleYes()) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public void valueChanged(final ListSelectionEvent lse) {
		// Skips the intermediate events fired while the selection is still being dragged.
		if (lse.getValueIsAdjusting()) {
			return;
		}
		final int ix = getList().getSelectedIx();
		// Stops re-entry: handleCancel re-selects d_edix, the list notifies again, and this check
		// ends it.
		if (d_edix == ix) {
			return;
		}

		// The size check covers a d_edix left past the end after records were removed, where there
		// is no record to ask about.
		if (d_edix > -1 && d_edix < d_mgr.size() && d_editor.isModified()) {
			final int ans = showConfirm();
			switch (ans) {
				case JOptionPane.YES_OPTION:
					if (!handleYes()) {
						handleCancel();
						return;
					}
					break;
				case JOptionPane.NO_OPTION:
					break;
				default:
					handleCancel();
					return;
			}
			handleNo(ix);
			d_edix = ix;
		} else {
			// ix is -1 when nothing is selected, so the editor is cleared with null.
			if (ix > -1) {
				d_edix = ix;
				handleNo(ix);
			} else {
				d_edix = ix;
				initItem(null);
			}
		}

	}

	/**
	 * Validates with the preview lock held so notifications during validation do not start a
	 * preview; on failure it re-selects the edited row so the list goes back to the record that
	 * failed.
	 */
	protected boolean handleYes() {
		final IPyroObject rec = getList().getItem(d_edix);
		d_previewLock = true;
		final boolean valid = d_editor.getEditorPanel().validateData(true, true);
		d_previewLock = false;
		if (!valid) {
			d_recs.select(d_edix);
			return false;
		}
		commit((T) rec);
		return true;
	}

	/**
	 * Loads the record at ix into the editor, or null when ix is -1.
	 */
	protected void handleNo(final int ix) {
		d_edix = ix;
		final IPyroObject rec = d_edix > -1 ? getList().getItem(d_edix) : null;
		initItem((T) rec);
	}

	/**
	 * Puts the list selection back on the edited row; the resulting valueChanged call returns at
	 * its equality check.
	 */
	protected void handleCancel() {
		d_recs.select(d_edix);
	}

	/**
	 * Returns the JOptionPane choice; the message names the record at d_edix using the manager's
	 * description.
	 */
	public int showConfirm() {
		final IPyroObject obj = getList().getItem(d_edix);

		final int ans = JOptionPane.showConfirmDialog(this, Intl.__("Save changes to: ") + d_mgr.describeObject((T) obj)
				+ Intl.__("?"));
		return ans;
	}

	/**
	 * OK does the same as Apply.
	 */
	public void okPressed() {
		applyPressed();
	}

	public void resetPressed() {
	}

	public void helpPressed() {
	}

	public void cancelPressed() {
	}

	/**
	 * On Yes with valid data, or on No, the editor is reloaded from the stored record before
	 * hiding; Cancel or failed validation keep the dialog open on the edited row.
	 */
	public void closePressed() {
		if (d_editor.isModified()) {
			final int ans = showConfirm();
			switch (ans) {
				case JOptionPane.YES_OPTION:
					if (handleYes()) {
						handleNo(d_edix);
						setVisible(false);
					} else {
						handleCancel();
					}
					break;
				case JOptionPane.NO_OPTION:
					handleNo(d_edix);
					setVisible(false);
					break;
				default:
					handleCancel();
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * Pauses domain updates around the editor commit and preview refresh so they reach listeners
	 * as one batch.
	 */
	private void commit(final T item) {
		d_mgr.getDomain().pauseUpdates();
		d_editor.commit(item);
		if (d_preview != null) {
			d_preview.setRecord(item, false);
		}
		d_mgr.getDomain().resumeUpdates();
	}

	/**
	 * Commits the record at the current list selection, then the manager editor if it has changes;
	 * the pause here encloses the nested pause in commit.
	 */
	public void applyPressed() {
		d_mgr.getDomain().pauseUpdates();
		if (d_editor.isModified()) {
			final int ix = getList().getSelectedIx();
			commit(getList().getItem(ix));
			getList().repaint();
		}
		if (d_mgrEditor != null && d_mgrEditor.isModified()) {
			d_mgrEditor.commit(d_mgr);
		}
		d_mgr.getDomain().resumeUpdates();
	}

	public boolean validateData(final boolean query, final boolean desc) {
		d_previewLock = true;
		// Short-circuits: the manager editor is validated only when the record editor passes.
		final boolean status = d_editor.getEditorPanel().validateData(query, desc)
				&& (d_mgrEditor == null || d_mgrEditor.getEditorPanel().validateData(query, desc));
		d_previewLock = false;
		return status;
	}

	protected void init(final MgrT mgr, final IEditor<T> reco, final Action[] acts) {
		init(mgr, reco, acts, null);
	}

	protected void init(final MgrT mgr, final IEditor<T> reco, final Action[] acts, final T sele) {
		init(mgr, reco, null, acts, sele);
	}

	protected void init(final MgrT mgr, final IEditor<T> reco, final IEditor<MgrT> mgred, final Action[] acts) {
		init(mgr, reco, mgred, acts, null);
	}

	/**
	 * Detaches the dialog from any previous editor before taking the new one, so only the current
	 * editor triggers previews. d_edix is reset to -1 so that selecting row 0 counts as a new
	 * selection and loads the first record into the editor.
	 */
	protected void init(final MgrT mgr, final IEditor<T> reco, final IEditor<MgrT> mgred, final Action[] acts,
			final T sele) {
		if (d_editor != null) {
			d_editor.removeObserver(this);
		}
		d_mgr = mgr;
		d_editor = reco;
		d_mgrEditor = mgred;

		d_recs.setModel(d_mgr, d_ren);

		if (d_mgrEditor != null) {
			d_mgrEditor.init(d_mgr);
		}

		d_edix = -1;
		if (d_mgr.size() > 0) {
			d_recs.select(0);
		}

		d_actPanel.removeAll();
		// Each action becomes a button in its own row; a KEY stroke is bound in the list's input
		// map, so it fires while the list has focus.
		for (int n = 0; n < acts.length; n++) {
			final KeyStroke key = (KeyStroke) acts[n].getValue(KEY);
			if (key != null) {
				d_recs.d_list.getInputMap().put(key, "released");
				d_recs.d_list.getActionMap().put("released", acts[n]);
			}
			final JButton but = new JButton(acts[n]);
			// Six pixels of spacing after each button except the last.
			final int m = n == acts.length - 1 ? 0 : 6;
			GridBagUtil.add(d_actPanel, but, 0, n, 1, 1, 0, 0, m, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		}

		d_mgrEdPanel.removeAll();
		if (d_mgrEditor != null) {
			d_mgrEditor.getEditorPanel().setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
			GridBagUtil.add(d_mgrEdPanel, d_mgrEditor.getEditorPanel(), 0, 0, 1, 1, 0, 0, 12, 0,
					GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.NORTHWEST);
		}

		d_edPanel.removeAll();
		// Without a preview the editor fills the right side; with one, a vertical split puts the
		// editor above the preview.
		if (d_preview == null) {
			d_editor.getEditorPanel().setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
			GridBagUtil.add(d_edPanel, d_editor.getEditorPanel(), 0, 0, 1, 1, 0, 0, 0, 0,
					GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.NORTHWEST);
		} else {
			d_editor.getEditorPanel().setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			final JSplitPane hsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, d_editor.getEditorPanel(), d_preview);
			hsp.setBorder(BorderFactory.createEmptyBorder());
			GridBagUtil.add(d_edPanel, hsp, 0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH,
					1.0, 1.0, GridBagConstraints.NORTHWEST);
		}
		d_editor.addObserver(this);

		pack();

		// An explicit record replaces the default selection of row 0.
		if (sele != null) {
			getList().select(sele);
		}
	}

	@Override
	public void update(final Observable o, final Object arg) {
		// Previews run only when a preview exists, a record is loaded and no lock is held; the
		// work runs later on the event thread, and failures are printed and dropped. The list is
		// always repainted so the italic marking follows the editor's modified state.
		if (d_preview != null && d_tempRecord != null && !d_previewLock) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						final T out = d_editor.preview(d_tempRecord);
						if (out == null) {
							return;
						}
						d_preview.setRecord(out, true);
						d_tempRecord = out;
					} catch (final Throwable t) {
						System.err.println("[2293fa] FDS Preview Failed: " + t.getMessage());
						return;
					}
				}
			});
		}
		d_recs.repaint();
	}

	/**
	 * Sets the order of records in the list; updateModelView calls it on every rebuild.
	 */
	protected Collection<? extends T> getModelColl(final MgrT mgr) {
		return mgr.sortByName();
	}

	/**
	 * The lock keeps the editor's own notifications from previewing while it loads. The preview
	 * works on a clone so the stored item stays untouched, and a loaded item also becomes the
	 * application-wide selection. Any throwable is rethrown unchecked.
	 */
	protected void initItem(final T item) {
		try {
			d_previewLock = true;
			d_editor.init(item);
			d_previewLock = false;
			if (d_preview != null) {
				d_preview.setEnabled(item != null);
				if (item != null) {
					d_tempRecord = (T) item.clone();
					d_preview.setRecord(d_tempRecord, false);
				}
			}

			if (item != null) {
				EltaBex.getApp().getMediator().getSelectionModel().setSelection(Arrays.<IPyroObject> asList(item));
			}
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(final Throwable thrown) throws E {
		// The cast to E is erased at runtime, so the original throwable propagates as is; the
		// return type only lets callers write throw rethrow(t).
		throw (E) thrown;
	}

	private class CloseListener extends WindowAdapter implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent ae) {
			close();
		}

		@Override
		public void windowClosing(final WindowEvent we) {
			close();
		}

		private void close() {
			d_status = 16;
			fireButtonPressed(d_status);
			return;
		}
	}

	/**
	 * Wraps a JList backed by a DefaultListModel filled from the manager and relays selection
	 * events to its own listeners, both from the JList and from programmatic select calls;
	 * d_suppressNotify mutes the relay while the model is rebuilt.
	 */
	public class RecordList extends guiPanel implements ListSelectionListener {
		@SuppressWarnings("unchecked")
		private final JList d_list = new JList();
		private final JScrollPane d_jsp;
		private final List d_listeners;
		private boolean d_suppressNotify;

		public RecordList() {
			super();
			d_list.addListSelectionListener(this);
			d_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			d_jsp = new JScrollPane(d_list);
			d_jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			d_jsp.setPreferredSize(new Dimension(120, 180));
			setLayout(new BorderLayout());
			add(d_jsp, BorderLayout.CENTER);
			d_suppressNotify = false;
			d_listeners = new ArrayList();
		}

		public int getSelectedIx() {
			return d_list.getSelectedIndex();
		}

		public T getItem(final int ix) {
			return (T) d_list.getModel().getElementAt(ix);
		}

		/**
		 * The explicit relay notifies listeners even when the index did not change, so listeners
		 * may hear the same selection twice; ManagerDlg's equality check absorbs the repeat.
		 */
		public void select(final int ix) {
			d_list.setSelectedIndex(ix);
			valueChanged();
		}

		public void select(final T rec) {
			d_list.setSelectedValue(rec, true);
			valueChanged();
		}

		@SuppressWarnings("unchecked")
		public void setModel(final MgrT mgr, final ListCellRenderer lcr) {
			d_list.setCellRenderer(lcr);
			d_list.setModel(new DefaultListModel());
			updateModelView(mgr);

		}

		/**
		 * Rebuilds the model, then restores the scroll position clamped to the new maximum (a
		 * value of 400 with a new maximum of 250 becomes 250) and the old selection. If that
		 * object is gone, row 0 is selected instead, and an empty model is left with no selection.
		 */
		public void updateModelView(final MgrT mgr) {
			final DefaultListModel mo = (DefaultListModel) d_list.getModel();
			final Object sel = d_list.getSelectedValue();

			final int scr = d_jsp.getVerticalScrollBar().getValue();
			d_suppressNotify = true;
			mo.clear();
			for (final IPyroObject item : getModelColl(mgr)) {
				mo.addElement(item);
			}

			d_suppressNotify = false;
			final int max = d_jsp.getVerticalScrollBar().getMaximum();
			d_jsp.getVerticalScrollBar().setValue(Math.min(scr, max));
			if (mo.contains(sel)) {
				d_list.setSelectedValue(sel, false);
			} else {
				d_list.setSelectedIndex(0);
			}
		}

		public void addListener(final ListSelectionListener lsl) {
			d_listeners.add(lsl);
		}

		public void removeListener(final Object o) {
			d_listeners.remove(o);
		}

		/**
		 * Builds a non-adjusting event covering only the selected index.
		 */
		private void valueChanged() {
			final int ix = d_list.getSelectedIndex();
			valueChanged(new ListSelectionEvent(this, ix, ix, false));
		}

		@Override
		public void valueChanged(final ListSelectionEvent lse) {
			if (d_suppressNotify) {
				return;
			}
			for (final ListSelectionListener lsl : (List<ListSelectionListener>) d_listeners) {
				lsl.valueChanged(lse);
			}
		}

		public int getNumItems() {
			return d_list.getModel().getSize();
		}
	}

	/**
	 * Shows the manager's description of each record, greys out disabled records and sets the row
	 * loaded in the editor in italics while it has unsaved changes.
	 */
	private class ManagedListCellRen extends DefaultListCellRenderer {
		private Font d_italic;
		private Font d_plain;

		public ManagedListCellRen() {
			d_italic = new Font("SansSerif", Font.ITALIC, 11);
			d_plain = new Font("SansSerif", Font.PLAIN, 11);
		}

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int ix,
				final boolean sel, final boolean foc) {
			final IPyroObject obj = (IPyroObject) value;
			String txt = d_mgr.describeObject((T) obj);
			final Component comp = super.getListCellRendererComponent(list, txt, ix, sel, foc);
			comp.setEnabled(obj.isEnabled());

			if (ix == d_edix && d_editor.isModified()) {
				comp.setFont(d_italic);
			} else {
				comp.setFont(d_plain);
			}
			return comp;
		}

	}

	/**
	 * Bound to the Delete key on release through KEY. A null task means nothing is deleted. The
	 * modified flag is cleared first so the deleted record does not prompt a save. Afterwards the
	 * row above is selected: index 3 gives 2, and index 0 gives 0 if records remain, otherwise -1.
	 */
	protected class DeleteAction extends guiAction {
		public DeleteAction() {
			super(Intl.__("Delete..."));
			putValue(ManagerDlg.KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			final int idx = getList().getSelectedIx();
			final IPyroObject obj = getList().getItem(idx);

			final PyroMod mediator = d_mgr.getDomain();
			final Task task = Actions.getDeleteTask(mediator, Arrays.asList(obj));
			if (task == null) {
				return;
			}

			d_editor.getEditorPanel().setModified(false);
			mediator.getTaskManager().exec(task, Intl.__("Delete"));

			getList().updateModelView(d_mgr);

			final int ix = idx - 1 < 0 && d_mgr.size() > 0 ? 0 : idx - 1;
			getList().select(ix);
			// When ix equals idx (index 0 with records left), d_edix already equals ix, so
			// valueChanged skips the load; the record now at row 0 is loaded here.
			if (ix == idx) {
				initItem(getList().getItem(ix));
			}
		}
	}

	/**
	 * preSave runs first so unsaved edits are resolved; the modal library dialog blocks until
	 * closed, and the list is then rebuilt to show any added records.
	 */
	protected class LibraryAction extends guiAction {
		private final Class<T> d_type;

		public LibraryAction(final Class<T> type) {
			super(Intl.__("Add From Library") + "...");
			d_type = type;
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			if (!preSave()) {
				return;
			}

			final LibraryDlg libDlg = new LibraryDlg(d_owner, d_type);

			libDlg.doModal();
			getList().updateModelView(d_mgr);
		}
	}
}
