/*
 * A dialog for managing the extra species list. It pairs a per-species editor with a panel that
 * edits the list-wide background species, and it offers four actions. Until init supplies the
 * list, the New, Rename and Delete actions stay disabled. After init, Rename and Delete also need
 * a selected row. NewAction asks ExSpecNewDlg for a predefined or custom species, adds it through
 * the domain's task manager, then refreshes the list view and selects the new entry.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.managers.Util;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.Task;
import melvotra.util.TaskManager;

public class ExSpecManagerDlg extends ManagerDlg<ExSpec,ExSpecList> {

	private final IEditor d_editor = new ExSpecEditor();
	/**
	 * Code refers to these actions by position: 0 is New, 2 is Rename and 3 is Delete. Reordering
	 * them breaks updateActions and the cast in init. Index 1 is never toggled here.
	 */
	private final Action[] d_actions = {
		new NewAction(),
		new LibraryAction(ExSpec.class),
		new RenameAction<ExSpec>(this,__("extra species")),
		new DeleteAction()
	};

	/**
	 * Stays null until init, and updateActions disables New, Rename and Delete while it is.
	 */
	private ExSpecList d_mgr;

	public ExSpecManagerDlg(JFrame owner) {
		super(owner,__("Edit Extra Species"),true);
		// Here d_mgr is still null, so each && short-circuits before getList() is consulted.
		updateActions();
	}

	public void updateActions() {
		d_actions[0].setEnabled(d_mgr != null);
		// getSelectedIx() returns -1 when no row is selected, so Rename and Delete need a
		// selection.
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}

	@Override public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		updateActions();
	}

	public void init(ExSpecList mgr) {
		d_mgr = mgr;
		((RenameAction<ExSpec>)d_actions[2]).init(mgr);
		super.init(d_mgr,d_editor,new SpecListEditor(),d_actions);
		// Runs again now that d_mgr is set, so New becomes enabled.
		updateActions();
	}

	/**
	 * Edits a list-level setting that is stored in the domain's misc simulation parameters, not in
	 * the ExSpecList itself.
	 */
	private static class SpecListEditor extends guiPanel implements IEditor<ExSpecList> {

		private final guiComboBox<String> d_specCB = new guiComboBox<String>(ExSpecList.PREDEFINED.keySet());

		public SpecListEditor() {
			super(new GridBagLayout());
			GridBagUtil.add(this,new guiLabel(__("Background Species:")),0,0,1,1,0,0,0,6,0,0.0,0.0,GridBagConstraints.WEST);
			GridBagUtil.add(this,d_specCB,1,0,1,1,0,0,0,0,0,0.0,0.0,GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
		}

		@Override public ExSpecList preview(ExSpecList data) {
			return null;
		}

		@Override public guiPanel getEditorPanel() {
			return this;
		}

		@Override public void init(ExSpecList data) {
			PyroMod mod = data.getDomain();
			String species = mod.getSimParams().getMisc().getBackgroundSpecies();
			d_specCB.setSelectedItem(species);
		}

		/**
		 * The change is applied through a task run by the domain's task manager, and the same list
		 * object is returned.
		 */
		@Override public ExSpecList commit(ExSpecList data) {
			String bgSpecies = (String)d_specCB.getSelectedItem();
			PyroMod mod = data.getDomain();
			Task task = mod.getSimParams().getMisc().taskSetBackgroundSpecies(bgSpecies);
			mod.getTaskManager().exec(task,__("Save Extra Species Changes"));
			return data;
		}

	}

	private class NewAction extends guiAction {

		public NewAction() {
			super(__("New"));
		}

		@Override public void actionPerformed(ActionEvent e) {
			// If preSave returns false, no dialog opens and nothing is created.
			if (!preSave()) {
				return;
			}
			PyroMod mod = d_mgr.getDomain();
			String defaultName = Util.getUniqueName(d_mgr,"ExSPEC");
			// When this list is empty, ExSpecNewDlg disables its predefined choice and preselects
			// Custom.
			List<String> predefNames = d_mgr.getPredefinedSpeciesNamesFree();
			ExSpecNewDlg dlg = new ExSpecNewDlg(ExSpecManagerDlg.this,defaultName,predefNames);
			// Any result other than 1 is treated as a cancel.
			if (dlg.doModal() != 1) {
				return;
			}
			ExSpec spec = null;
			if (dlg.isPredefined()) {
				String name = dlg.getSpeciesPredef();
				spec = new ExSpec(ExSpecList.PREDEFINED.get(name));
				assert spec != null;
			} else if (dlg.isCustom()) {
				spec = new ExSpec(dlg.getSpeciesCustom(),false);
			} else {
				assert false;
			}
			TaskManager tm = (TaskManager)mod.getTaskManager();
			tm.exec(d_mgr.taskAdd(spec),__("New Extra Species"));
			getList().updateModelView(d_mgr);
			getList().select(spec);
			// Clears the species editor's modified flag after the new species has been selected
			// and loaded.
			d_editor.getEditorPanel().setModified(false);
			updateActions();
		}

	}

}
