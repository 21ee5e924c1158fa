/*
 * Builds the FDS+Evac menu actions and the helpers that make delete tasks for each evacuation list
 * held by the mediator. Each action is one shared static instance. Its actionPerformed fetches the
 * running application and its mediator, then opens a modal manager dialog on the matching list.
 * None of the actions updates its own enabled state; updateActions copies the mediator's evac flag
 * and person list size onto them. Each delete helper asks the application for replacement items
 * from the same list, and returns null when that yields nothing; otherwise it returns the task the
 * list builds from the removed items and their replacements.
 */
package eltabex;

import static eltabex.Intl.__;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

import eltabex.domain.evac.Corr;
import eltabex.domain.evac.Door;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.Evss;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.Pers;
import eltabex.gui.evac.CorrManagerDlg;
import eltabex.gui.evac.DoorManagerDlg;
import eltabex.gui.evac.EntrManagerDlg;
import eltabex.gui.evac.EvacManagerDlg;
import eltabex.gui.evac.EvacPropertiesDlg;
import eltabex.gui.evac.EvhoManagerDlg;
import eltabex.gui.evac.EvssManagerDlg;
import eltabex.gui.evac.ExitManagerDlg;
import eltabex.gui.evac.PersManagerDlg;

import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class ActionsEvac {
  /**
   * The initial selection is read from the mediator when the class loads, so EltaBex.getApp() must
   * already return the running application by then.
   */
  public static final EnableFdsEvacAction ENABLE_FDSEVAC = new EnableFdsEvacAction(EltaBex.getApp().getMediator().getFdsEvacEnabled());
  /**
   * Each action here is one shared instance, so a call to setEnabled in updateActions reaches
   * every menu item or button bound to that action.
   */
  public static final Action EDIT_PROPERTIES = new EditPropertiesAction();
  public static final Action EDIT_PERS = new EditPers();
  public static final Action EDIT_EVAC = new EditEvac();
  public static final Action EDIT_EVHO = new EditEvho();
  public static final Action EDIT_EXIT = new EditExit();
  public static final Action EDIT_ENTR = new EditEntr();
  public static final Action EDIT_DOOR = new EditDoor();
  public static final Action EDIT_CORR = new EditCorr();
  public static final Action EDIT_EVSS = new EditEvss();

  /**
   * Every edit action follows the FDS+Evac flag, but the initial positions editor also needs at
   * least one person type. For example, evac enabled with an empty person list enables all the
   * other editors and leaves EDIT_EVAC disabled.
   */
  public static void updateActions(PyroMod mediator) {
    boolean bEnable = mediator.getFdsEvacEnabled();
    boolean bPers = mediator.getPersList().size() > 0;
    // The no-event setter keeps this sync from reaching stateChanged, which would write the same
    // flag back into the mediator.
    ENABLE_FDSEVAC.setSelectedNoEvent(bEnable);
    EDIT_PROPERTIES.setEnabled(bEnable);
    EDIT_PERS.setEnabled(bEnable);
    EDIT_EVAC.setEnabled(bEnable && bPers);
    EDIT_EXIT.setEnabled(bEnable);
    EDIT_DOOR.setEnabled(bEnable);
    EDIT_CORR.setEnabled(bEnable);
    EDIT_ENTR.setEnabled(bEnable);
    EDIT_EVHO.setEnabled(bEnable);
    EDIT_EVSS.setEnabled(bEnable);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeletePersTask(PyroMod pm, Pers... s) {
    // Arrays.asList gives a fixed-size list view over the varargs array, which the list overload
    // then uses; the other varargs overloads below do the same.
    return getDeletePersTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeletePersTask(PyroMod pm, List<? extends Pers> s) {
    // Replacements come from the mediator's person list, and the label names the kind of item in
    // the request. A null result means the request was cancelled or failed, so no task is built.
    List<Pers> replacements = EltaBex.getApp().getReplacementsFor(pm.getPersList(), __("Person Type"), s, null);
    if (replacements == null) {
      return null;
    }
    // The list receives both the items to remove and their replacements, and builds the returned
    // task from them.
    return pm.getPersList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvacTask(PyroMod pm, Evac... s) {
    return getDeleteEvacTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvacTask(PyroMod pm, List<? extends Evac> s) {
    // Same pattern as for person types, over the mediator's initial position list.
    List<Evac> replacements = EltaBex.getApp().getReplacementsFor(pm.getEvacList(), __("EVAC"), s, null);
    if (replacements == null) {
      return null;
    }
    return pm.getEvacList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEntrTask(PyroMod pm, Entr... s) {
    return getDeleteEntrTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEntrTask(PyroMod pm, List<? extends Entr> s) {
    List<Entr> replacements = EltaBex.getApp().getReplacementsFor(pm.getEntrList(), __("EVHO"), s, null);
    if (replacements == null) {
      return null;
    }
    // As above, but removing from the entrance list.
    return pm.getEntrList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvhoTask(PyroMod pm, Evho... s) {
    return getDeleteEvhoTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvhoTask(PyroMod pm, List<? extends Evho> s) {
    List<Evho> replacements = EltaBex.getApp().getReplacementsFor(pm.getEvhoList(), __("EVHO"), s, null);
    if (replacements == null) {
      return null;
    }
    // As above, but for the list of holes in initial positions.
    return pm.getEvhoList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteExitTask(PyroMod pm, Exit... s) {
    return getDeleteExitTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteExitTask(PyroMod pm, List<? extends Exit> s) {
    List<Exit> replacements = EltaBex.getApp().getReplacementsFor(pm.getExitList(), __("EXIT"), s, null);
    if (replacements == null) {
      return null;
    }
    // Exits follow the same pattern: the replacements are chosen before the remove task is built.
    return pm.getExitList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteCorrTask(PyroMod pm, Corr... s) {
    return getDeleteCorrTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteCorrTask(PyroMod pm, List<? extends Corr> s) {
    List<Corr> replacements = EltaBex.getApp().getReplacementsFor(pm.getCorrList(), __("CORR"), s, null);
    if (replacements == null) {
      return null;
    }
    // As above, but for the corridor list.
    return pm.getCorrList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvssTask(PyroMod pm, Evss... s) {
    return getDeleteEvssTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteEvssTask(PyroMod pm, List<? extends Evss> s) {
    List<Evss> replacements = EltaBex.getApp().getReplacementsFor(pm.getEvssList(), __("EVSS"), s, null);
    if (replacements == null) {
      return null;
    }
    // As above, but for the incline and stairs list.
    return pm.getEvssList().taskRemoveAll(s, replacements);
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteDoorTask(PyroMod pm, Door... s) {
    return getDeleteDoorTask(pm, Arrays.asList(s));
  }

  /**
   * @return null if cancelled or error
   */
  public static Task getDeleteDoorTask(PyroMod pm, List<? extends Door> s) {
    List<Door> replacements = EltaBex.getApp().getReplacementsFor(pm.getDoorList(), __("DOOR"), s, null);
    if (replacements == null) {
      return null;
    }
    // As above, but for the door list.
    return pm.getDoorList().taskRemoveAll(s, replacements);
  }

  // private stuff

  private static class EditPropertiesAction extends guiAction {
    private static final ImageIcon ICON = null;

    public EditPropertiesAction() {
      super(__("Properties..."), ICON);
      // SHORT_DESCRIPTION is the standard Swing Action key that bound components show as tooltip
      // text.
      putValue(SHORT_DESCRIPTION, __("Edit Global FDS+Evac Properties"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      EvacPropertiesDlg manager = new EvacPropertiesDlg(pySim
              .getMainFrame(), pyMod);
      // Only a doModal result of 1 leads to saving; any other result drops the dialog's values
      // without touching the mediator.
      if (manager.doModal() == 1) {
        // saveData runs between pauseUpdates and resumeUpdates, so the mediator's update handling
        // is held off while the dialog copies its properties in.
        pyMod.pauseUpdates();
        manager.saveData(pyMod);
        pyMod.resumeUpdates();
      }
    }
  }

  private static class EnableFdsEvacAction extends BooleanAction {
    public EnableFdsEvacAction(boolean value) {
      super(__("Enable FDS+EVAC"), value);
    }

    /**
     * Runs when the checkbox selection changes, and pushes the new state into the mediator.
     */
    protected void stateChanged() {
      PyroMod pyMod = ((EltaBex)Application.getApp()).getMediator();
      pyMod.setEvacEnabled(isSelected());
    }

    /**
     * The action is removed as a listener on its own property changes while the value is set, so a
     * sync from updateActions does not reach stateChanged. It is added back afterwards.
     */
    public void setSelectedNoEvent(boolean value) {
      removePropertyChangeListener(this);
      setSelected(value);
      addPropertyChangeListener(this);
    }
  }

  private static class EditPers extends guiAction {
    private static final ImageIcon ICON = null;

    public EditPers() {
      super(__("Person Types..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit FDS+Evac Person Types"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      PersManagerDlg manager = new PersManagerDlg(pySim.getMainFrame());
      // The dialog is initialised with the mediator's person list; the doModal result is not
      // checked here, so any saving is up to the dialog.
      manager.init(pyMod.getPersList(), null);
      manager.doModal();
    }
  }

  private static class EditEvac extends guiAction {
    private static final ImageIcon ICON = null;

    public EditEvac() {
      super(__("Initial Positions..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit FDS+Evac Initial Positions"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      EvacManagerDlg manager = new EvacManagerDlg(pySim.getMainFrame());
      // Unlike the person editor, the position editors also receive the application's unit system
      // in init.
      manager.init(pyMod.getEvacList(), pySim.getUnitSystem(), null);
      manager.doModal();
    }
  }

  private static class EditEvho extends guiAction {
    private static final ImageIcon ICON = null;

    public EditEvho() {
      super(__("Evac Holes..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit Holes in FDS+Evac Initial Positions"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      EvhoManagerDlg manager = new EvhoManagerDlg(pySim.getMainFrame());
      // Holes take the same init arguments as initial positions: the list, the unit system and
      // null.
      manager.init(pyMod.getEvhoList(), pySim.getUnitSystem(), null);
      manager.doModal();
    }
  }

  private static class EditExit extends guiAction {
    private static final ImageIcon ICON = null;

    public EditExit() {
      super(__("Exits..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit FDS+Evac Exits"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      // Exits, doors and corridors get the unit system and the mediator's grid manager in the
      // constructor, so their init takes only the list.
      ExitManagerDlg manager = new ExitManagerDlg(pySim.getMainFrame(), pySim
                                                       .getUnitSystem(),
                                                       pyMod.
                                                       getGridManager());
      manager.init(pyMod.getExitList(), null);
      manager.doModal();
    }
  }

  private static class EditEntr extends guiAction {
    private static final ImageIcon ICON = null;

    public EditEntr() {
      super(__("Entrances..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit an FDS+Evac Entrance"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      EntrManagerDlg manager = new EntrManagerDlg(pySim.getMainFrame());
      // Entrances use the init form with the unit system, like initial positions.
      manager.init(pyMod.getEntrList(), pySim.getUnitSystem(), null);
      manager.doModal();
    }
  }

  private static class EditDoor extends guiAction {
    private static final ImageIcon ICON = null;

    public EditDoor() {
      super(__("Doors..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit an FDS+Evac Door"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      DoorManagerDlg manager = new DoorManagerDlg(pySim.getMainFrame(), pySim
                                                       .getUnitSystem(),
                                                       pyMod.
                                                       getGridManager());
      manager.init(pyMod.getDoorList(), null);
      manager.doModal();
    }
  }

  private static class EditCorr extends guiAction {
    private static final ImageIcon ICON = null;

    public EditCorr() {
      super(__("Corridors..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit an FDS+Evac Corridor"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      CorrManagerDlg manager = new CorrManagerDlg(pySim.getMainFrame(), pySim
                                                       .getUnitSystem(),
                                                       pyMod.
                                                       getGridManager());
      manager.init(pyMod.getCorrList(), null);
      manager.doModal();
    }
  }

  private static class EditEvss extends guiAction {
    private static final ImageIcon ICON = null;

    public EditEvss() {
      super(__("Incline/Stairs..."), ICON);
      putValue(SHORT_DESCRIPTION, __("Edit an FDS+Evac Incline or Stairs"));
    }

    public void actionPerformed(ActionEvent event) {
      EltaBex pySim = (EltaBex)Application.getApp();
      PyroMod pyMod = pySim.getMediator();

      EvssManagerDlg manager = new EvssManagerDlg(pySim.getMainFrame());
      // Inclines and stairs follow the same init form: list, unit system and null.
      manager.init(pyMod.getEvssList(), pySim.getUnitSystem(), null);
      manager.doModal();
    }
  }
}
