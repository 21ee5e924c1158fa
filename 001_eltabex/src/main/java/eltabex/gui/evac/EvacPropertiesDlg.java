/*
 * Shows the evacuation settings of a PyroMod model in three tabs and copies them between the model
 * and Swing controls. Each tab panel reads its values in loadData and writes them back in
 * saveData, using string property keys that also serve as the tool tips of the matching labels.
 * GeneralPanel splits its values between the Misc and Time groups of the model's SimParams.
 * OutputPanel and AgentPropsPanel both use the Pers globals object, but with keys that do not
 * overlap. The dialog constructor builds the three panels, adds them to a tab pane and then loads
 * all of them, so the controls hold the model's values as soon as construction ends.
 */
package eltabex.gui.evac;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.evac.Pers;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.unitsystem.SIUS;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Dialog holding the three tab panels; the panels keep no reference to the model between calls, so
 * each load and save reaches the data through the PyroMod it is handed.
 */
public class EvacPropertiesDlg extends guiDialog {
	/**
	 * Model whose settings are loaded at construction and written back by saveData.
	 */
	private PyroMod d_pyMod;
	private GeneralPanel d_generalPanel;
	private OutputPanel d_outputPanel;
	private AgentPropsPanel d_agentPropsPanel;

	public EvacPropertiesDlg(JFrame owner, PyroMod pyMod) {
		super(owner, Intl.__("Evac Properties"), 9);
		d_pyMod = pyMod;

		// Only the general tab needs the model while it is being built, because its surface combo
		// box is filled from the model's SurfaceManager; the other two tabs get their data later,
		// in loadData.
		d_generalPanel = new GeneralPanel(d_pyMod);
		d_agentPropsPanel = new AgentPropsPanel();
		d_outputPanel = new OutputPanel();

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(Intl.__("General"), d_generalPanel);
		tabbedPane.add(Intl.__("Agent Props"), d_agentPropsPanel);
		tabbedPane.add(Intl.__("Output"), d_outputPanel);

		// The dialog pane gets a grid with a single cell, holding only the tab pane.
		getDialogPane().setLayout(new GridBagLayout());
		GridBagUtil.add(getDialogPane(), tabbedPane, 0, 0, 1, 1, 0, 0, 0, 0);

		// Loading comes after every panel is built and added, so each control exists before a
		// value is set into it.
		d_generalPanel.loadData(d_pyMod);
		d_agentPropsPanel.loadData(d_pyMod);
		d_outputPanel.loadData(d_pyMod);
	}

	/**
	 * Writes every tab back into the model this dialog was built with, in the same panel order as
	 * loading. Each panel overwrites all the keys it owns, so values the user left alone are
	 * written again as the controls return them.
	 */
	public void saveData(PyroMod pyMod) {
		d_generalPanel.saveData(d_pyMod);
		d_agentPropsPanel.saveData(d_pyMod);
		d_outputPanel.saveData(d_pyMod);
	}

	/**
	 * General tab
	 */
	public static class GeneralPanel extends guiPanel {
		private SurfaceComboBox d_cbDefMeshSurf;
		/**
		 * Stored in the Time group under EVAC_DT_STEADY_STATE, while the checkbox, surface and
		 * both counts go to the Misc group.
		 */
		private guiUnitDoubleField d_fldMaxTimeStep;

		private guiCheckBox d_ckCalcEvacFlowField;

		private guiIntField d_fldNumTimeSteps;
		private guiUnitDoubleField d_fldTimeStep;

		private guiIntField d_fldPressIts;

		public GeneralPanel(PyroMod pyMod) {
			// The manager is used only here, to build the surface combo box.
			SurfaceManager mgr = pyMod.getSurfaceMgr();

			// Surfaces
			guiLabel lbl = new guiLabel(Intl.__("Default Mesh Surface") + ":");
			// Each label's tool tip is the property key its control is saved under, which ties
			// what is shown on screen to the keys used in loadData and saveData.
			lbl.setToolTipText("EVAC_SURF_DEFAULT");

			// The cast to Object makes Java pick the get overload that takes an Object, so INERT
			// is passed as a plain key; loadData later replaces this selection with the stored
			// EVAC_SURF_DEFAULT.
			d_cbDefMeshSurf = new SurfaceComboBox(mgr, mgr.get((Object) "INERT"));

			// Fds section
			guiLabel lblFlowFieldMaxDt = new guiLabel(Intl.__("Max Time Step") + ":");
			lblFlowFieldMaxDt.setToolTipText("EVAC_DT_STEADY_STATE");
			// Both time step fields are built with SI.SECOND as their unit.
			d_fldMaxTimeStep = new guiUnitDoubleField(SI.SECOND);

			d_ckCalcEvacFlowField = new guiCheckBox(Intl.__("Load Existing Evac Flow Field (EFF)"));
			// The selected state is stored under EVACUATION_MC_MODE rather than under a name that
			// matches the label text; loadData casts that value back to Boolean.
			d_ckCalcEvacFlowField.setToolTipText("EVACUATION_MC_MODE");

			guiLabel lblNumTimeSteps = new guiLabel(Intl.__("Num Time Steps") + ":");
			lblNumTimeSteps.setToolTipText("TIME_ITERATIONS");
			d_fldNumTimeSteps = new guiIntField();

			guiLabel lblTimeStep = new guiLabel(Intl.__("Time Step") + ":");
			lblTimeStep.setToolTipText("EVAC_DT_FLOWFIELD");
			d_fldTimeStep = new guiUnitDoubleField(SI.SECOND);

			// Misc section
			guiLabel lbl2 = new guiLabel(Intl.__("Pressure Iterations") + ":");
			lbl2.setToolTipText("PRESSURE_ITERATIONS");
			d_fldPressIts = new guiIntField();

			setLayout(new GridBagLayout());

			// y counts grid rows. The surface pair is on row 0. The second increment puts no
			// component on row 1, so the checkbox lands on row 2. The number of time steps follows
			// on row 3, the time step on row 4, the max time step on row 5 and pressure iterations
			// on row 6.
			int y = 0;
			GridBagUtil.add(this, lbl, 0, y, 1, 1, 6, 6, 0, 0);
			GridBagUtil.add(this, d_cbDefMeshSurf, 1, y, 1, 1, 6, 6, 0, 6);
			y++;
			y++;

			// The checkbox has no label and fills only column 0 of its row.
			GridBagUtil.add(this, d_ckCalcEvacFlowField, 0, y, 1, 1, 6, 6, 0, 6);
			y++;
			GridBagUtil.add(this, lblNumTimeSteps, 0, y, 1, 1, 6, 6, 0, 0);
			GridBagUtil.add(this, d_fldNumTimeSteps, 1, y, 1, 1, 6, 6, 0, 6);
			y++;
			GridBagUtil.add(this, lblTimeStep, 0, y, 1, 1, 6, 6, 0, 0);
			GridBagUtil.add(this, d_fldTimeStep, 1, y, 1, 1, 6, 6, 0, 6);
			y++;
			// The max time step field is created before the time step field but placed after it;
			// the order on screen comes only from these add calls.
			GridBagUtil.add(this, lblFlowFieldMaxDt, 0, y, 1, 1, 6, 6, 0, 0);
			GridBagUtil.add(this, d_fldMaxTimeStep, 1, y, 1, 1, 6, 6, 0, 6);
			y++;

			GridBagUtil.add(this, lbl2, 0, y, 1, 1, 6, 6, 6, 0);
			GridBagUtil.add(this, d_fldPressIts, 1, y, 1, 1, 6, 6, 6, 6);

			GridBagUtil.addGlue(this);
		}

		/**
		 * Writes the checkbox, surface and two counts into the Misc group and the two time steps
		 * into the Time group. The surface stored is whatever object the combo box currently has
		 * selected.
		 */
		public void saveData(PyroMod pyMod) {
			SimParams prms = pyMod.getSimParams();
			SimParams.Misc misc = prms.getMisc();

			misc.setEvacProp("EVACUATION_MC_MODE", d_ckCalcEvacFlowField.isSelected());
			misc.setEvacProp("EVAC_SURF_DEFAULT", d_cbDefMeshSurf.getSelectedItem());
			misc.setEvacProp("PRESSURE_ITERATIONS", d_fldPressIts.getValue());
			misc.setEvacProp("TIME_ITERATIONS", d_fldNumTimeSteps.getValue());

			SimParams.Time time = prms.getTime();
			time.setEvacProp("EVAC_DT_STEADY_STATE", d_fldMaxTimeStep.getValue());
			time.setEvacProp("EVAC_DT_FLOWFIELD", d_fldTimeStep.getValue());
		}

		/**
		 * Reads the same six keys that saveData writes and casts each value to its control's type.
		 * A key holding another type throws ClassCastException; for example, an Integer stored
		 * under EVACUATION_MC_MODE fails the Boolean cast.
		 */
		public void loadData(PyroMod pyMod) {
			SimParams prms = pyMod.getSimParams();
			SimParams.Misc misc = prms.getMisc();

			d_ckCalcEvacFlowField.setSelected((Boolean) misc.getEvacProp("EVACUATION_MC_MODE"));
			d_cbDefMeshSurf.setSelectedItem((Surface) misc.getEvacProp("EVAC_SURF_DEFAULT"));
			d_fldPressIts.setValue((Integer) misc.getEvacProp("PRESSURE_ITERATIONS"));
			d_fldNumTimeSteps.setValue((Integer) misc.getEvacProp("TIME_ITERATIONS"));

			SimParams.Time time = prms.getTime();
			d_fldTimeStep.setValue((UnitDouble) time.getEvacProp("EVAC_DT_FLOWFIELD"));
			d_fldMaxTimeStep.setValue((UnitDouble) time.getEvacProp("EVAC_DT_STEADY_STATE"));
		}
	}

	/**
	 * Output tab: how agents are coloured, the colours for live and dead agents, and four switches
	 * for extra outputs, all kept in the Pers globals.
	 */
	public static class OutputPanel extends guiPanel {
		/**
		 * Holds the colour method codes as Integers, so the selected item can be saved directly as
		 * the COLOR_METHOD value.
		 */
		private guiComboBox<Integer> d_cbColorMethod;
		private ColorButton d_btColorAgents;
		private ColorButton d_btColorAgentsDead;

		private guiCheckBox d_ckSpeed;
		private guiCheckBox d_ckFedExposure;
		private guiCheckBox d_ckContactForce;
		private guiCheckBox d_ckTotalForce;

		public OutputPanel() {
			guiLabel lbl = new guiLabel(Intl.__("Color By:"));
			lbl.setToolTipText("COLOR_METHOD");
			// The combo box holds raw codes, not text. The stored COLOR_METHOD value is one of -1,
			// 0, 3, 4 or 5, and only the renderer below turns it into a label; codes 1 and 2 are
			// not offered.
			d_cbColorMethod = new guiComboBox<>(new Integer[] { -1, 0, 3, 4, 5 });
			// The default renderer first sets the selection colours and the Integer's own text,
			// then a matching if replaces that text. For example, a value of 3 ends up showing
			// PERS, while any value outside the five codes keeps its plain number.
			d_cbColorMethod.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// The ifs are separate, but at most one can match because the five codes are
					// all different.
					if (((Integer)value).intValue() == -1) {
						setText(Intl.__("Smokeview"));
					}
					if (((Integer)value).intValue() == 0) {
						setText(Intl.__("EVAC"));
					}
					if (((Integer)value).intValue() == 3) {
						setText(Intl.__("PERS"));
					}
					if (((Integer)value).intValue() == 4) {
						setText(Intl.__("DOORS"));
					}
					if (((Integer)value).intValue() == 5) {
						setText(Intl.__("Exit Algorithm"));
					}

					// Returns the renderer's own label, now carrying the replaced text, as
					// DefaultListCellRenderer does.
					return this;
				}
			});
			guiLabel lbl1 = new guiLabel(Intl.__("Agent Colors:"));
			lbl1.setToolTipText("AVATAR_COLOR");
			d_btColorAgents = new ColorButton();

			guiLabel lbl2 = new guiLabel(Intl.__("Dead Agent Color:"));
			lbl2.setToolTipText("DEAD_COLOR");
			d_btColorAgentsDead = new ColorButton();

			// The separator spans both columns with HORIZONTAL fill, so its line stretches across
			// the panel, and the four checkboxes under it each span both columns as well.
			TitleSeparator sep = new TitleSeparator(Intl.__("Additional Outputs"));
			d_ckSpeed = new guiCheckBox(Intl.__("Speed"));
			d_ckFedExposure = new guiCheckBox(Intl.__("FED Exposure"));
			d_ckContactForce = new guiCheckBox(Intl.__("Contact Force"));
			d_ckTotalForce = new guiCheckBox(Intl.__("Total Force"));

			setLayout(new GridBagLayout());
			int y = 0;
			// Every cell uses NONE fill, zero weights and a WEST anchor, so the controls keep
			// their preferred size and line up on the left.
			GridBagUtil.add(this, lbl, 0, y, 1, 1, 6, 6, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_cbColorMethod, 1, y, 1, 1, 6, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, lbl1, 0, y, 1, 1, 6, 6, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_btColorAgents, 1, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, lbl2, 0, y, 1, 1, 6, 6, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_btColorAgentsDead, 1, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, sep, 0, y, 2, 1, 6, 6, 6, 6, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, d_ckSpeed, 0, y, 2, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, d_ckFedExposure, 0, y, 2, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, d_ckContactForce, 0, y, 2, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, d_ckTotalForce, 0, y, 2, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
		}

		/**
		 * Selects the combo entry equal to the stored COLOR_METHOD. The Pers store must hold a
		 * Color under both colour keys and a Boolean under each OUTPUT_ key, or the casts throw.
		 */
		public void loadData(PyroMod pyMod) {
			Pers prms = pyMod.getSimParams().getPersGlobals();

			d_cbColorMethod.setSelectedItem(prms.getProp("COLOR_METHOD"));
			d_btColorAgents.setColor((Color)prms.getProp("AVATAR_COLOR"));
			d_btColorAgentsDead.setColor((Color)prms.getProp("DEAD_COLOR"));
			d_ckSpeed.setSelected((Boolean)prms.getProp("OUTPUT_SPEED"));
			d_ckFedExposure.setSelected((Boolean)prms.getProp("OUTPUT_FED"));
			d_ckContactForce.setSelected((Boolean)prms.getProp("OUTPUT_CONTACT_FORCE"));
			d_ckTotalForce.setSelected((Boolean)prms.getProp("OUTPUT_TOTAL_FORCE"));
		}

		/**
		 * Stores the selected code as the Integer held by the combo box, the two button colours
		 * and the four checkbox states. None of these keys are among those AgentPropsPanel writes
		 * into the same Pers object.
		 */
		public void saveData(PyroMod pyMod) {
			Pers prms = pyMod.getSimParams().getPersGlobals();

			prms.setProp("COLOR_METHOD", d_cbColorMethod.getSelectedItem());
			prms.setProp("AVATAR_COLOR", d_btColorAgents.getColor());
			prms.setProp("DEAD_COLOR", d_btColorAgentsDead.getColor());
			prms.setProp("OUTPUT_SPEED", d_ckSpeed.isSelected());
			prms.setProp("OUTPUT_FED", d_ckFedExposure.isSelected());
			prms.setProp("OUTPUT_CONTACT_FORCE", d_ckContactForce.isSelected());
			prms.setProp("OUTPUT_TOTAL_FORCE", d_ckTotalForce.isSelected());
		}
	}

	/**
	 * Agent Properties tab
	 */
	public static class AgentPropsPanel extends guiPanel {
		// Repulsive force constants of self-driven force for obstacles
		private guiDoubleField d_fldFacAWall;
		private guiDoubleField d_fldFacBWall;
		private guiDoubleField d_fldLambdaWall;

		// Fluctuations of individual movement
		private guiDoubleField d_fldNoiseMe;
		private guiDoubleField d_fldNoiseTh;
		private guiDoubleField d_fldNoiseCm;

		/**
		 * Each unit field below gets its unit from SIUS, chosen by the number passed to its
		 * constructor; its values are read and written as UnitDouble.
		 */
		private guiUnitDoubleField d_fldEvacDtMin;
		private guiUnitDoubleField d_fldEvacDtMax;
		private guiUnitDoubleField d_fldFcDamping;
		private guiUnitDoubleField d_fldVAngular;
		private guiUnitDoubleField d_fldSmokeMinSpeed;
		private guiUnitDoubleField d_fldHumanSmokeHeight;
		private guiUnitDoubleField d_fldTdetSmokeDens;

		/**
		 * A plain number with no unit, unlike the fields around it, so it is read and written as a
		 * Double.
		 */
		private guiDoubleField d_fldFedDoorCrit;

		private guiUnitDoubleField d_fldDensInit;
		private guiCheckBox d_ckNotRandom;

		/**
		 * Creates the labels and fields first, then lays them out in two grids: a nested panel for
		 * the grouped triples and pairs, and this panel for the rows with one label and one field
		 * each.
		 */
		public AgentPropsPanel() {
			guiLabel lbl = new guiLabel(Intl.__("Social Force Constants:"));
			guiLabel lbl11 = new guiLabel(Intl.__("Aw:"));
			d_fldFacAWall = new guiDoubleField();
			guiLabel lbl13 = new guiLabel(Intl.__("Bw:"));
			d_fldFacBWall = new guiDoubleField();
			guiLabel lbl15 = new guiLabel(Intl.__("\u03BBw:"));
			d_fldLambdaWall = new guiDoubleField();

			guiLabel lbl2 = new guiLabel(Intl.__("Gaussian Noise:"));
			guiLabel lbl21 = new guiLabel(Intl.__("ME:"));
			d_fldNoiseMe = new guiDoubleField();
			guiLabel lbl23 = new guiLabel(Intl.__("TH:"));
			d_fldNoiseTh = new guiDoubleField();
			guiLabel lbl25 = new guiLabel(Intl.__("CM:"));
			d_fldNoiseCm = new guiDoubleField();

			guiLabel lbl3 = new guiLabel(Intl.__("Evac Time Step:"));
			guiLabel lbl31 = new guiLabel(Intl.__("Min:"));
			// Both time step bounds use the same unit, so Min and Max are shown on one scale.
			d_fldEvacDtMin = new guiUnitDoubleField(SIUS.unit(2));
			guiLabel lbl33 = new guiLabel(Intl.__("Max:"));
			d_fldEvacDtMax = new guiUnitDoubleField(SIUS.unit(2));

			guiLabel lbl4 = new guiLabel(Intl.__("Contact Force Damping:"));
			d_fldFcDamping = new guiUnitDoubleField(SIUS.unit(69));
			guiLabel lbl5 = new guiLabel(Intl.__("Max Angular Speed:"));
			d_fldVAngular = new guiUnitDoubleField(SIUS.unit(70));
			guiLabel lbl6 = new guiLabel(Intl.__("Min Speed in Smoke:"));
			d_fldSmokeMinSpeed = new guiUnitDoubleField(SIUS.unit(8));
			guiLabel lbl7 = new guiLabel(Intl.__("Smoke Movement Height:"));
			d_fldHumanSmokeHeight = new guiUnitDoubleField(SIUS.unit(0));
			guiLabel lbl8 = new guiLabel(Intl.__("Fire Detection Threshold:"));
			d_fldTdetSmokeDens = new guiUnitDoubleField(SIUS.unit(40));

			guiLabel lbl9 = new guiLabel(Intl.__("Door FED Threshold:"));
			d_fldFedDoorCrit = new guiDoubleField();

			guiLabel lbl10 = new guiLabel(Intl.__("Initial Agent Density:"));
			d_fldDensInit = new guiUnitDoubleField(SIUS.unit(71));
			d_ckNotRandom = new guiCheckBox(Intl.__("Not Random"));

			// Create 1st row
			guiPanel p1 = new guiPanel(new GridBagLayout());
			// x walks across the six cells of a row and y walks down the rows. x goes back to 0
			// before each new group while y keeps growing, which gives title rows 0, 2 and 4 and
			// value rows 1, 3 and 5.
			int x = 0;
			int y = 0;
			// Each group title is given a width of 6, so it spans the three label and field pairs
			// on the row below it.
			GridBagUtil.add(p1, lbl, x, y, 6, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(p1, lbl11, x, y, 1, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldFacAWall, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, lbl13, x, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldFacBWall, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, lbl15, x, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldLambdaWall, x, y, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

			// Create gaussian noise row
			x = 0;
			y++;
			GridBagUtil.add(p1, lbl2, x, y, 6, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(p1, lbl21, x, y, 1, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldNoiseMe, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, lbl23, x, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldNoiseTh, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, lbl25, x, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldNoiseCm, x, y, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

			// Create evac timestep row
			x = 0;
			y++;
			GridBagUtil.add(p1, lbl3, x, y, 6, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			// The time step row has only two pairs, so it fills cells 0 to 3 and leaves the cells
			// under the Bw and λw pairs empty.
			GridBagUtil.add(p1, lbl31, x, y, 1, 1, 0, 18, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldEvacDtMin, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, lbl33, x, y, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(p1, d_fldEvacDtMax, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

			// Grouped fields on top, single-value rows below
			setLayout(new GridBagLayout());
			x = 0;
			y = 0;
			// Putting the groups in their own panel keeps their six-column grid apart from this
			// two-column grid of single rows.
			GridBagUtil.add(this, p1, x, y, 2, 1, 12, 12, 12, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			GridBagUtil.add(this, lbl4, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldFcDamping, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			// Each later row moves y down and sets x back to 0, so the seven single values take
			// rows 1 to 7 and the Not Random checkbox takes row 8.
			y++;
			x = 0;
			GridBagUtil.add(this, lbl5, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldVAngular, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			GridBagUtil.add(this, lbl6, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldSmokeMinSpeed, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			GridBagUtil.add(this, lbl7, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldHumanSmokeHeight, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			GridBagUtil.add(this, lbl8, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldTdetSmokeDens, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			GridBagUtil.add(this, lbl9, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldFedDoorCrit, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			GridBagUtil.add(this, lbl10, x, y, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			x++;
			GridBagUtil.add(this, d_fldDensInit, x, y, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			y++;
			x = 0;
			// The checkbox has no label of its own and spans both columns.
			GridBagUtil.add(this, d_ckNotRandom, x, y, 2, 1, 0, 12, 12, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
		}

		/**
		 * Reads sixteen Pers keys. Plain fields get a Double cast and unit fields a UnitDouble
		 * cast, so a UnitDouble stored under FED_DOOR_CRIT, for example, fails with
		 * ClassCastException.
		 */
		public void loadData(PyroMod pyMod) {
			Pers prms = pyMod.getSimParams().getPersGlobals();

			d_fldFacAWall.setValue((Double)prms.getProp("FAC_A_WALL"));
			d_fldFacBWall.setValue((Double)prms.getProp("FAC_B_WALL"));
			d_fldLambdaWall.setValue((Double)prms.getProp("LAMBDA_WALL"));

			d_fldNoiseMe.setValue((Double)prms.getProp("NOISEME"));
			d_fldNoiseTh.setValue((Double)prms.getProp("NOISETH"));
			d_fldNoiseCm.setValue((Double)prms.getProp("NOISECM"));
			d_fldEvacDtMin.setValue((UnitDouble)prms.getProp("EVAC_DT_MIN"));
			d_fldEvacDtMax.setValue((UnitDouble)prms.getProp("EVAC_DT_MAX"));

			d_fldFcDamping.setValue((UnitDouble)prms.getProp("FC_DAMPING"));
			d_fldVAngular.setValue((UnitDouble)prms.getProp("V_ANGULAR"));
			d_fldSmokeMinSpeed.setValue((UnitDouble)prms.getProp("SMOKE_MIN_SPEED"));
			d_fldHumanSmokeHeight.setValue((UnitDouble)prms.getProp("HUMAN_SMOKE_HEIGHT"));
			d_fldTdetSmokeDens.setValue((UnitDouble)prms.getProp("TDET_SMOKE_DENS"));

			d_fldFedDoorCrit.setValue((Double)prms.getProp("FED_DOOR_CRIT"));

			d_fldDensInit.setValue((UnitDouble)prms.getProp("DENS_INIT"));
			d_ckNotRandom.setSelected((Boolean)prms.getProp("NOT_RANDOM"));
		}

		/**
		 * Writes back the same sixteen keys that loadData reads, using whatever each control's
		 * getValue returns; loadData must be able to cast those values back on the next load.
		 */
		public void saveData(PyroMod pyMod) {
			Pers prms = pyMod.getSimParams().getPersGlobals();

			prms.setProp("FAC_A_WALL", d_fldFacAWall.getValue());
			prms.setProp("FAC_B_WALL", d_fldFacBWall.getValue());
			prms.setProp("LAMBDA_WALL", d_fldLambdaWall.getValue());

			prms.setProp("NOISEME", d_fldNoiseMe.getValue());
			prms.setProp("NOISETH", d_fldNoiseTh.getValue());
			prms.setProp("NOISECM", d_fldNoiseCm.getValue());
			prms.setProp("EVAC_DT_MIN", d_fldEvacDtMin.getValue());
			prms.setProp("EVAC_DT_MAX", d_fldEvacDtMax.getValue());

			prms.setProp("FC_DAMPING", d_fldFcDamping.getValue());
			prms.setProp("V_ANGULAR", d_fldVAngular.getValue());
			prms.setProp("SMOKE_MIN_SPEED", d_fldSmokeMinSpeed.getValue());
			prms.setProp("HUMAN_SMOKE_HEIGHT", d_fldHumanSmokeHeight.getValue());
			prms.setProp("TDET_SMOKE_DENS", d_fldTdetSmokeDens.getValue());

			prms.setProp("FED_DOOR_CRIT", d_fldFedDoorCrit.getValue());

			prms.setProp("DENS_INIT", d_fldDensInit.getValue());
			prms.setProp("NOT_RANDOM", d_ckNotRandom.isSelected());
		}
	}
}
