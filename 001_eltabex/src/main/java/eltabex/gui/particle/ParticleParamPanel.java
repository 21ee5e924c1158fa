/*
 * Swing editor for one Particle: a particle-type combo chooses which description kind is edited
 * and which tabs are shown. init clears every sub-panel to domain defaults, then loads the
 * particle's description, its text and its advanced properties. preview and commit build a new
 * description object of the selected kind from the panels and write it back into the same
 * Particle. The inner panels share one pattern: load(null) shows the defaults of a freshly built
 * domain object, load(x) overlays x, and save builds a new domain object. The coloring,
 * size-distribution and injection panels are single instances shared by the generic, fuel and
 * water kinds, so their entries carry over when the type is switched.
 */
package eltabex.gui.particle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.ValueRange;

/**
 * Follows the IEditor lifecycle: init fills the panel, preview writes into the particle and leaves
 * history and the modified flag alone, and commit writes, clears the task manager's history and
 * resets the modified flag.
 */
public class ParticleParamPanel extends guiPanel implements IEditor<Particle> {
	private final guiTextField d_fyi;
	private final JTabbedPane d_tabs;
	private final guiDialog d_parent;
	private final ParticleList d_partList;
	/**
	 * Its selected item decides two things: which tabs updateTabs shows, and which description
	 * class saveParticle builds.
	 */
	private final PartDescCombo d_particleCombo;
	/**
	 * The coloring, size-distribution and injection panels exist once each and are added under the
	 * generic, fuel and water types alike, so their values persist across type changes.
	 */
	private DropletsPanel d_dropletsPanel;
	private SizeDistPanel d_sizeDistPanel;
	/**
	 * The water panel is built with false, so its pyrolysis section has no Evaporate checkbox or
	 * species combo. The generic panel below gets true and does have them.
	 */
	private PropertiesPanel d_waterPanel;
	private PropertiesPanel d_genericPanel;
	private FuelPanel d_fuelPanel;
	private InjectionPanel d_injectionPanel;
	private TracerPropsPanel d_tracerPropsPanel;
	private CustomFDSPanel d_advancedPnl;
    /**
     * Read once, when the editor is constructed. Every unit field and unit label in the inner
     * panels is created from this system, so the labels keep those units for the panel's whole
     * lifetime.
     */
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();
    
    // **** Tab Names ****
    private final String WATER = Intl.__("Water");
    private final String FUEL = Intl.__("Fuel");
    private final String COLORING = Intl.__("Coloring");
    private final String SIZE_DISTRIBUTION = Intl.__("Size Distribution");
    private final String PROPERTIES = Intl.__("Properties");
    private final String INJECTION = Intl.__("Injection");
    private final String ADVANCED = Intl.__("Advanced");

	/**
	 * Builds every sub-panel first, because the size measurement needs them, then lays out the
	 * description row, the type row and the tabs. The editor ends disabled and unmodified until
	 * init supplies a particle.
	 */
	public ParticleParamPanel(guiDialog parent) {
		this.d_partList = EltaBex.getApp().getMediator().getPartList();
		setLayout(new GridBagLayout());
		this.d_parent = parent;
		d_fyi = new guiTextField();
		d_dropletsPanel = new DropletsPanel();
		d_waterPanel = new PropertiesPanel(false);
		d_genericPanel = new PropertiesPanel(true);
		d_fuelPanel = new FuelPanel();
		d_injectionPanel = new InjectionPanel();
		d_tracerPropsPanel = new TracerPropsPanel();
		d_sizeDistPanel = new SizeDistPanel();
		// The "PART" key given here is the same key used by load in loadParticle and by save in
		// saveParticle.
		d_advancedPnl = new CustomFDSPanel(true, true, Arrays.asList(new String[] {"PART"}));
		d_tabs = new JTabbedPane();
		// Sizes the tab area to the largest panel, so switching the particle type does not resize
		// the dialog. Measuring moves each panel into a throwaway pane, so it runs before the tabs
		// are added.
		d_tabs.setPreferredSize(determineMinimumTabbedPaneSize());
		// Same tab set as the generic branch of updateTabs, with Advanced last.
		d_tabs.addTab(PROPERTIES, d_genericPanel);
		d_tabs.addTab(COLORING, d_dropletsPanel);
		d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
		d_tabs.addTab(INJECTION, d_injectionPanel);
		d_tabs.addTab(ADVANCED, d_advancedPnl);
		d_particleCombo = new PartDescCombo();
		// Swing sends a DESELECTED and a SELECTED event for each change, so updateTabs runs twice.
		// Both runs produce the same tab set, so the extra run does no harm. The listener also
		// fires when initDesc changes the selection during loadParticle.
		d_particleCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateTabs();
			}
		});
		guiLabel label = new guiLabel(Intl.__("Particle Type") + ":");
		GridBagUtil.add(this, new guiLabel(Intl.__("Description:")), 0, 0, 1, 1, 0, 0, 6, 0xc,
				0, 0.0D, 0.0D, 0x11);
		// The description field spans five columns and takes all horizontal stretch. The tab pane
		// below gets both weights of 1.0, so it absorbs extra width and height.
		GridBagUtil.add(this, d_fyi, 1, 0, 5, 1, 0, 0, 6, 0, 2, 1.0D, 0.0D, 0x11);
		GridBagUtil.add(this, label, 0, 1, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
		GridBagUtil.add(this, d_particleCombo, 1, 1, 1, 1, 0, 0, 6, 0, 2, 0.0D, 0.0D, 0x11);
		GridBagUtil.add(this, d_tabs, 0, 2, 3, 1, 0, 0, 0, 0, 1, 1.0D, 1.0D);
		// Stays disabled until init is called with a non-null particle.
		setEnabled(false);
		setModified(false);
	}

	/**
	 * Writes the panel values into obj and returns that same instance. Clearing the task history
	 * afterwards means earlier undo steps no longer apply to the edited particle.
	 */
	public Particle commit(Particle obj) {
		saveParticle(obj);
		EltaBex.getApp().getMediator().getTaskManager().clearHistory();
		setModified(false);
		return obj;
	}

	public guiPanel getEditorPanel() {
		return this;
	}

	/**
	 * Clears every panel before loading. Without this, a tracer particle, which fills only the
	 * tracer panel, would leave the previous particle's coloring, size and pyrolysis values in the
	 * shared panels.
	 */
	public void init(Particle obj) {
		setEnabled(obj != null);
		clearPanels();
		if (obj != null) {
			loadParticle(obj);
		}
		setModified(false);
	}

	/**
	 * Unlike commit, this neither clears the task history nor resets the modified flag. It only
	 * copies the current panel values into obj.
	 */
	public Particle preview(Particle obj) {
		if (!validateData(false, false))
			;
		saveParticle(obj);
		return obj;
	}

	/**
	 * Remembers the selected tab component, rebuilds the whole tab list for the chosen type,
	 * always appends Advanced last, then tries to reselect the remembered component. For example,
	 * switching from Fuel while the Fuel tab is open: d_fuelPanel is no longer in the pane, so
	 * setSelectedComponent throws IllegalArgumentException. That is caught, and the first tab
	 * stays selected.
	 */
	private void updateTabs() {
		Component comp = d_tabs.getSelectedComponent();
		String str = (String) d_particleCombo.getSelectedItem();
		d_tabs.removeAll();
		// Items are compared by reference with ==, so the combo must return the exact String
		// constants held by PartDescCombo. An equal but distinct String would fall through to the
		// placeholder branch.
		if (str == PartDescCombo.GENERIC) {
			d_tabs.addTab(PROPERTIES, d_genericPanel);
			d_tabs.addTab(COLORING, d_dropletsPanel);
			d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
			d_tabs.addTab(INJECTION, d_injectionPanel);
		} else if (str == PartDescCombo.FUEL) {
			d_tabs.addTab(FUEL, d_fuelPanel);
			d_tabs.addTab(COLORING, d_dropletsPanel);
			d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
			d_tabs.addTab(INJECTION, d_injectionPanel);
		} else if (str == PartDescCombo.MASSLESS_TRACER)
			d_tabs.addTab(PROPERTIES, d_tracerPropsPanel);
		else if (str == PartDescCombo.WATER) {
			d_tabs.addTab(WATER, d_waterPanel);
			d_tabs.addTab(COLORING, d_dropletsPanel);
			d_tabs.addTab(SIZE_DISTRIBUTION, d_sizeDistPanel);
			d_tabs.addTab(INJECTION, d_injectionPanel);
		} else
			d_tabs.addTab(PROPERTIES, new guiPanel());
		d_tabs.addTab(ADVANCED, d_advancedPnl);
		try {
			d_tabs.setSelectedComponent(comp);
		} catch (IllegalArgumentException illegalargumentexception) {
		}
	}

	/**
	 * Dispatches on the runtime class of the description. Water, tracer and fuel are tested before
	 * GenericPartDesc, so an object matching an earlier test never reaches a later branch. A
	 * description matching none of them loads only the text, combo and advanced panel.
	 */
	private void loadParticle(Particle obj) {
		d_fyi.setText(obj.getFYI());
		if (obj.getDescription() instanceof WaterPartDesc) {
			WaterPartDesc waterpartdesc = (WaterPartDesc) obj.getDescription();
			d_waterPanel.loadPyrolysis(waterpartdesc.d_pyrolysis);
			d_waterPanel.loadThermProps(waterpartdesc.d_thermalProps);
			d_dropletsPanel.loadColorPanel(waterpartdesc.d_coloring);
			d_sizeDistPanel.loadData(waterpartdesc.d_sizeDist);
			d_injectionPanel.loadOutput(waterpartdesc.d_output);
		} else if (obj.getDescription() instanceof TracerPartDesc)
			d_tracerPropsPanel.loadData((TracerPartDesc) obj.getDescription());
		else if (obj.getDescription() instanceof FuelPartDesc) {
			FuelPartDesc fuelpartdesc = (FuelPartDesc) obj.getDescription();
			// The fuel description's pyrolysis is cast to FuelPyrolysis. Any other Pyrolysis here
			// raises ClassCastException.
			d_fuelPanel.loadFuelPyrolysis((FuelPyrolysis) fuelpartdesc.d_pyrolysis);
			d_fuelPanel.loadThermProps(fuelpartdesc.d_thermalProps);
			d_dropletsPanel.loadColorPanel(fuelpartdesc.d_coloring);
			d_sizeDistPanel.loadData(fuelpartdesc.d_sizeDist);
			d_injectionPanel.loadOutput(fuelpartdesc.d_output);
		} else if (obj.getDescription() instanceof GenericPartDesc) {
			GenericPartDesc genericpartdesc = (GenericPartDesc) obj.getDescription();
			d_genericPanel.loadPyrolysis(genericpartdesc.d_pyrolysis);
			d_genericPanel.loadThermProps(genericpartdesc.d_thermalProps);
			d_dropletsPanel.loadColorPanel(genericpartdesc.d_coloring);
			d_sizeDistPanel.loadData(genericpartdesc.d_sizeDist);
			d_injectionPanel.loadOutput(genericpartdesc.d_output);
		}
		// The combo is set after the sub-panels are filled. Its item listener then rebuilds the
		// tabs to match the loaded type.
		d_particleCombo.initDesc(obj.getDescription());
		// Clearing first stops advanced properties from a previous particle surviving the load.
		d_advancedPnl.clear();
		d_advancedPnl.load("PART", obj.getCustomFDSProps());
	}

	/**
	 * Passing null to each loader makes it show the defaults of a freshly constructed domain
	 * object. Every sub-panel, including those for types not currently shown, is reset.
	 */
	private void clearPanels() {
		d_fyi.setText("");
		d_dropletsPanel.loadColorPanel(null);
		d_sizeDistPanel.loadData(null);
		d_waterPanel.loadPyrolysis(null);
		d_waterPanel.loadThermProps(null);
		d_genericPanel.loadPyrolysis(null);
		d_genericPanel.loadThermProps(null);
		d_fuelPanel.loadFuelPyrolysis(null);
		d_fuelPanel.loadThermProps(null);
		d_injectionPanel.loadOutput(null);
		d_tracerPropsPanel.loadData(null);
		d_advancedPnl.clear();
	}

	/**
	 * Builds a fresh description object on every save instead of editing the existing one.
	 * Generic, fuel and water all take the shared size, injection and coloring panels plus -1 as
	 * the last argument. If the selection matches no branch, the description is left untouched and
	 * only the text and advanced properties are written.
	 */
	private void saveParticle(Particle obj) {
		obj.setFYI(d_fyi.getText());
		String s = (String) d_particleCombo.getSelectedItem();
		if (s == PartDescCombo.GENERIC)
			obj.setDescription(new GenericPartDesc(d_genericPanel.saveThermProps(),
					d_genericPanel.savePyrolysis(), d_sizeDistPanel.saveData(),
					d_injectionPanel.saveOutput(), d_dropletsPanel.saveIColoring(), -1));
		else if (s == PartDescCombo.FUEL)
			obj.setDescription(new FuelPartDesc(d_fuelPanel.saveThermProps(), d_fuelPanel
					.savePyrolysis(), d_sizeDistPanel.saveData(), d_injectionPanel.saveOutput(),
					d_dropletsPanel.saveIColoring(), -1));
		else if (s == PartDescCombo.MASSLESS_TRACER)
			obj.setDescription(d_tracerPropsPanel.saveData());
		else if (s == PartDescCombo.WATER)
			obj.setDescription(new WaterPartDesc(d_waterPanel.saveThermProps(), d_waterPanel
					.savePyrolysis(), d_sizeDistPanel.saveData(), d_injectionPanel.saveOutput(),
					d_dropletsPanel.saveIColoring(), -1));
		obj.setCustomFDSProps(d_advancedPnl.save("PART"));
	}

	/**
	 * Wraps each panel, one at a time, in a throwaway JTabbedPane, so the measured size includes
	 * the tab chrome. Width and height are maximised independently, so panels of 400x300 and
	 * 350x420 give 400x420.
	 */
	private Dimension determineMinimumTabbedPaneSize() {
		Dimension dimension = new Dimension(0, 0);
		Vector<guiPanel> vector = new Vector<guiPanel>();
		vector.add(d_dropletsPanel);
		vector.add(d_waterPanel);
		vector.add(d_genericPanel);
		vector.add(d_fuelPanel);
		vector.add(d_injectionPanel);
		vector.add(d_tracerPropsPanel);
		vector.add(d_advancedPnl);
		for (int i = 0; i < vector.size(); i++) {
			JTabbedPane jtabbedpane = new JTabbedPane();
			jtabbedpane.add((Component) vector.get(i), "");
			Dimension dimension1 = jtabbedpane.getPreferredSize();
			if (dimension1.width > dimension.width)
				dimension.width = dimension1.width;
			if (dimension1.height > dimension.height)
				dimension.height = dimension1.height;
		}
		return dimension;
	}

	// **************************** INNER CLASSES BEGIN HERE
	private class SizeDistPanel extends guiPanel {
		private guiConstUnitDoubleField d_medianDiam;
		private guiRadioButton d_constantRB;
		private guiRadioButton d_rosinRB;
		private guiDoubleField d_dist;
		private guiConstUnitDoubleField d_minDiam;
		private guiConstUnitDoubleField d_maxDiam;
		private guiCheckBox d_sigmaCB;
		private guiDoubleField d_sigmaFld;

		public SizeDistPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			Unit unit = d_currentUS.getUnit(61);
			d_medianDiam = new guiConstUnitDoubleField(unit);
			d_constantRB = new guiRadioButton(Intl.__("Constant"));
			d_rosinRB = new guiRadioButton(Intl.__("Rosin-Rammler"));
			d_dist = new guiDoubleField();
			d_minDiam = new guiConstUnitDoubleField(unit);
			d_maxDiam = new guiConstUnitDoubleField(unit);
			// The maximum may be left empty. It then reads back as null, which getMaxDiam converts
			// to positive infinity.
			d_maxDiam.setEmptyAllowed(true);
			// One value range, built at 0 in the panel's diameter unit, is shared by the median,
			// minimum and maximum fields.
			ValueRange valuerange = UnitDoubleVR.above(0.0D, unit, false);
			d_medianDiam.setValueRange(valuerange);
			d_minDiam.setValueRange(valuerange);
			d_maxDiam.setValueRange(valuerange);
			d_maxDiam.aliasValue(null, (new String[] { "Infinity" }));
			d_sigmaCB = new guiCheckBox(Intl.__("Sigma D") + ":");
			d_sigmaFld = new guiDoubleField();
			LinkStatus.link(d_sigmaCB, new Component[] { d_sigmaFld });
			guiLabel label = new guiLabel(Intl.__("Median Diameter") + ":");
			guiLabel label1 = new guiLabel(unit.toString());
			guiLabel label2 = new guiLabel(Intl.__("Distribution (gamma)") + ":");
			guiLabel label3 = new guiLabel(Intl.__("Minimum Diameter:"));
			guiLabel label4 = new guiLabel(Intl.__("Maximum Diameter:"));
			guiLabel label5 = new guiLabel(unit.toString());
			guiLabel label6 = new guiLabel(unit.toString());
			ButtonGroup group = new ButtonGroup();
			group.add(d_constantRB);
			group.add(d_rosinRB);
			LinkStatus.link(d_rosinRB, new Component[] { label2, d_dist, label3, d_minDiam, label5,
					label4, d_maxDiam, label6 });
			guiPanel panel = new guiPanel(new GridBagLayout());
			GridBagUtil.add(panel, label, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_medianDiam, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label1, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_constantRB, 0, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_rosinRB, 0, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label2, 0, i, 1, 1, 0, 0x12, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_dist, 1, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label3, 0, i, 1, 1, 0, 0x12, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_minDiam, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label5, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label4, 0, i, 1, 1, 0, 0x12, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_maxDiam, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, label6, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_sigmaCB, 0, i, 1, 1, 0, 0x12, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(panel, d_sigmaFld, 1, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(panel);
			GridBagUtil.add(this, panel, 0, 0, 1, 1, 0xc, 0xc, 0, 0, 1, 1.0D, 1.0D, 0x11);
		}

		/**
		 * Converts an empty maximum (null) into positive infinity in the same unit code, so
		 * comparisons and the saved Rosin-Rammler data always have a maximum.
		 */
		private UnitDouble getMaxDiam() {
			UnitDouble unitdouble = d_maxDiam.getValue();
			return unitdouble == null ? SIUS.newud(Double.POSITIVE_INFINITY, 61)
					: unitdouble;
		}

		/**
		 * Runs the base validation first, then requires min <= max. flag pops up an error dialog
		 * and flag1 moves focus to the minimum field. For example, min 2 with max 1 fails, while
		 * min 2 with an empty max compares against infinity and passes.
		 */
		public boolean validateData(boolean flag, boolean flag1) {
			if (!super.validateData(flag, flag1))
				return false;
			if (getMaxDiam().compareTo(d_minDiam.getValue()) < 0) {
				if (flag)
					JOptionPane
							.showMessageDialog(
									ParticleParamPanel.this,
									Intl
											.__("The minimum diameter must be less than or equal to the maximum diameter."),
									Intl.__("Diameter Range Error"), 0);
				if (flag1)
					d_minDiam.grabFocus();
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Fills every field, including the Rosin-Rammler fields, from freshly built defaults
		 * before overlaying the given data. The Rosin fields therefore hold sensible values even
		 * when Constant is loaded and the user switches later.
		 */
		public void loadData(SizeDistribution sizedistribution) {
			SizeDistribution sizedistribution1 = new SizeDistribution();
			d_medianDiam.setValue(sizedistribution1.d_medianDiameter);
			if (sizedistribution1.d_type instanceof SizeDistribution.Constant)
				d_constantRB.setSelected(true);
			else
				d_rosinRB.setSelected(true);
			SizeDistribution.RosinRammler rosinrammler = new SizeDistribution.RosinRammler();
			d_dist.setValue(rosinrammler.d_gammaD);
			d_minDiam.setValue(rosinrammler.d_minDiameter);
			d_maxDiam.setValue(rosinrammler.d_maxDiameter);
			d_sigmaCB.setSelected(false);
			if (sizedistribution == null)
				return;
			d_medianDiam.setValue(sizedistribution.d_medianDiameter);
			if (sizedistribution.d_type instanceof SizeDistribution.Constant)
				d_constantRB.setSelected(true);
			else {
				SizeDistribution.RosinRammler rosinrammler1 = (SizeDistribution.RosinRammler) sizedistribution.d_type;
				d_rosinRB.setSelected(true);
				d_dist.setValue(rosinrammler1.d_gammaD);
				d_minDiam.setValue(rosinrammler1.d_minDiameter);
				d_maxDiam.setValue(rosinrammler1.d_maxDiameter);
				// A null sigma leaves the checkbox off, and the sigma field keeps whatever text it
				// had before.
				d_sigmaCB.setSelected(rosinrammler1.d_sigma != null);
				if (rosinrammler1.d_sigma != null)
					d_sigmaFld.setValue(rosinrammler1.d_sigma);
			}
		}

		/**
		 * The Rosin-Rammler fields are read only when that radio is selected. Sigma is passed as
		 * null when its checkbox is off, and the median diameter is saved in both cases.
		 */
		public SizeDistribution saveData() {
			SizeDistribution.Type type;
			if (d_constantRB.isSelected()) {
				type = new SizeDistribution.Constant();
			} else {
				type = new SizeDistribution.RosinRammler(d_dist.getValue().doubleValue(),
						d_minDiam.getValue(), getMaxDiam(), d_sigmaCB.isSelected() ? d_sigmaFld
								.getValue()
								: null);
			}
			return new SizeDistribution(d_medianDiam.getValue(), type);
		}
	}

	/**
	 * Chooses among three coloring modes: Default saves as null, Specify saves a ConstColoring
	 * with the button color, and By Droplet Property saves a DropletColoring holding a set of
	 * property codes.
	 */
	private class ColorPanel extends guiPanel {
		private ColorButton d_colorButton;
		private guiRadioButton d_defaultRB;
		private guiRadioButton d_specifyRB;
		private guiRadioButton d_byDropletRB;
		private guiCheckBox d_ageCB;
		private guiCheckBox d_tempCB;
		private guiCheckBox d_diamCB;
		private guiCheckBox d_velCB;
		private guiCheckBox d_massCB;

		public ColorPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_colorButton = new ColorButton();
			d_defaultRB = new guiRadioButton(Intl.__("Default"));
			d_defaultRB.setSelected(true);
			d_specifyRB = new guiRadioButton(Intl.__("Specify") + ":");
			d_byDropletRB = new guiRadioButton(Intl.__("By Droplet Property") + ":");
			ButtonGroup buttongroup = new ButtonGroup();
			buttongroup.add(d_defaultRB);
			buttongroup.add(d_specifyRB);
			buttongroup.add(d_byDropletRB);
			d_ageCB = new guiCheckBox(Intl.__("Age"));
			d_tempCB = new guiCheckBox(Intl.__("Temperature"));
			d_diamCB = new guiCheckBox(Intl.__("Diameter"));
			d_velCB = new guiCheckBox(Intl.__("Velocity"));
			d_massCB = new guiCheckBox(Intl.__("Mass"));
			guiPanel panel = new guiPanel();
			panel.setLayout(new GridLayout(2, 3));
			panel.add(d_ageCB);
			panel.add(d_velCB);
			panel.add(d_tempCB);
			panel.add(d_massCB);
			panel.add(d_diamCB);
			GridBagUtil.add(this, d_defaultRB, 0, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_specifyRB, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_colorButton, 1, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_byDropletRB, 0, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, panel, 0, i++, 2, 1, 0, 0xc, 6, 0, 0, 1.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(this);
			LinkStatus.link(d_byDropletRB, new Component[] { panel });
			LinkStatus.link(d_specifyRB, new Component[] { d_colorButton });
		}

		public void loadData(IColoring icoloring) {
			d_ageCB.setSelected(false);
			d_tempCB.setSelected(false);
			d_diamCB.setSelected(false);
			d_velCB.setSelected(false);
			d_massCB.setSelected(false);
			// Resets the button to the panel background first, so a non-constant coloring does not
			// keep showing the previous particle's color.
			d_colorButton.setColor(getBackground());
			if (icoloring instanceof ConstColoring) {
				d_colorButton.setColor(((ConstColoring) icoloring).d_color);
				d_specifyRB.setSelected(true);
			} else if (icoloring instanceof DropletColoring) {
				DropletColoring dropletcoloring = (DropletColoring) icoloring;
				d_byDropletRB.setSelected(true);
				// The property codes map as 0 temperature, 1 diameter, 2 velocity, 3 mass and 4
				// age. saveData uses the same mapping.
				d_ageCB.setSelected(dropletcoloring.d_properties.contains(4));
				d_tempCB.setSelected(dropletcoloring.d_properties.contains(0));
				d_diamCB.setSelected(dropletcoloring.d_properties.contains(1));
				d_velCB.setSelected(dropletcoloring.d_properties.contains(2));
				d_massCB.setSelected(dropletcoloring.d_properties.contains(3));
			} else {
				d_defaultRB.setSelected(true);
			}
		}

		/**
		 * Codes are added in the fixed order 0 to 4, whatever order the boxes were ticked in.
		 * Ticking Age and Temperature gives [0, 4]. By Droplet Property with nothing ticked gives
		 * an empty set, not null.
		 */
		public IColoring saveData() {
			if (d_specifyRB.isSelected())
				return new ConstColoring(d_colorButton.getColor());
			if (d_byDropletRB.isSelected()) {
				LinkedHashSet<Integer> linkedhashset = new LinkedHashSet<Integer>(5);
				if (d_tempCB.isSelected())
					linkedhashset.add(Integer.valueOf(0));
				if (d_diamCB.isSelected())
					linkedhashset.add(Integer.valueOf(1));
				if (d_velCB.isSelected())
					linkedhashset.add(Integer.valueOf(2));
				if (d_massCB.isSelected())
					linkedhashset.add(Integer.valueOf(3));
				if (d_ageCB.isSelected())
					linkedhashset.add(Integer.valueOf(4));
				return new DropletColoring(linkedhashset);
			} else {
				return null;
			}
		}
	}

	/**
	 * Shows the ColorPanel under a "Color" title and passes its load and save calls straight
	 * through.
	 */
	private class DropletsPanel extends guiPanel {
		private ColorPanel d_colorPanel;

		public DropletsPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_colorPanel = new ColorPanel();
			GridBagUtil.add(this, new TitleSeparator(Intl.__("Color")), 0, i++, 1, 1, 0xc, 0xc, 6,
					0xc, 2, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_colorPanel, 0, i++, 1, 1, 0, 30, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(this);
		}

		public void loadColorPanel(IColoring icoloring) {
			d_colorPanel.loadData(icoloring);
		}

		public IColoring saveIColoring() {
			return d_colorPanel.saveData();
		}
	}

	/**
	 * Edits an Output: a duration in the current time unit, stored as the Output's d_age, and an
	 * integer sampling factor.
	 */
	private class OutputPanel extends guiPanel {
		private guiConstUnitDoubleField d_duration;
		private guiIntField d_samplingFactor;

		public OutputPanel() {
			setLayout(new GridBagLayout());
			int i = 1;
			d_duration = new guiConstUnitDoubleField(d_currentUS.getTimeUnit());
			d_samplingFactor = new guiIntField();
			guiLabel label = new guiLabel(Intl.__("Duration") + ":");
			guiLabel label1 = new guiLabel(Intl.__("Sampling Factor") + ":");
			guiLabel label2 = new guiLabel(d_currentUS.getTimeUnit().toString());
			GridBagUtil.add(this, label, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_duration, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label2, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label1, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_samplingFactor, 1, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			GridBagUtil.addGlue(this);
		}

		/**
		 * Shows the defaults of a new Output first, then the given values if any.
		 */
		public void loadData(Output output) {
			Output output1 = new Output();
			d_duration.setValue(output1.d_age);
			d_samplingFactor.setValue(output1.d_samplingFactor);
			if (output == null) {
				return;
			} else {
				d_duration.setValue(output.d_age);
				d_samplingFactor.setValue(output.d_samplingFactor);
				return;
			}
		}

		/**
		 * The sampling factor is unboxed with intValue, so the field must hold a value when
		 * saving.
		 */
		public Output saveData() {
			return new Output(d_duration.getValue(),
					d_samplingFactor.getValue().intValue());
		}
	}

	/**
	 * Edits a TracerPartDesc: an optional color, active only while the checkbox is ticked, plus
	 * its own OutputPanel, separate from the injection tab's.
	 */
	private class TracerPropsPanel extends guiPanel {
		private OutputPanel d_outputPanel;
		private ColorButton d_colorButton;
		private guiCheckBox d_colorCB;

		public TracerPropsPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_outputPanel = new OutputPanel();
			d_colorButton = new ColorButton();
			d_colorCB = new guiCheckBox(Intl.__("Color") + ":");
			TitleSeparator titleseparator = new TitleSeparator(Intl.__("Injection"));
			GridBagUtil.add(this, d_colorCB, 0, i, 1, 1, 0xc, 0xc, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil
					.add(this, d_colorButton, 1, i++, 1, 1, 0xc, 0xc, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, titleseparator, 0, i++, 2, 1, 0, 0xc, 6, 0xc, 2, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_outputPanel, 0, i++, 2, 1, 0, 30, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(this);
			LinkStatus.link(d_colorCB, new Component[] { d_colorButton });
		}

		/**
		 * Loads the defaults of a new TracerPartDesc first. If the given tracer has no color, the
		 * checkbox is turned off but the button keeps the default-pass color.
		 */
		public void loadData(TracerPartDesc tracerpartdesc) {
			TracerPartDesc tracerpartdesc1 = new TracerPartDesc();
			if (tracerpartdesc1.d_color != null) {
				d_colorButton.setColor(tracerpartdesc1.d_color);
				d_colorCB.setSelected(true);
			} else {
				d_colorButton.setColor(getBackground());
				d_colorCB.setSelected(false);
			}
			d_outputPanel.loadData(tracerpartdesc1.d_output);
			if (tracerpartdesc == null) {
				return;
			}
			if (tracerpartdesc.d_color != null) {
				d_colorButton.setColor(tracerpartdesc.d_color);
				d_colorCB.setSelected(true);
			} else {
				d_colorCB.setSelected(false);
			}
			d_outputPanel.loadData(tracerpartdesc.d_output);
			return;
		}

		/**
		 * The color is saved only while the checkbox is ticked. Otherwise it is null, whatever the
		 * button shows.
		 */
		public TracerPartDesc saveData() {
			Color color = null;
			if (d_colorCB.isSelected())
				color = d_colorButton.getColor();
			return new TracerPartDesc(color, d_outputPanel.saveData());
		}
	}

	/**
	 * Wraps an OutputPanel for the generic, fuel and water types.
	 */
	private class InjectionPanel extends guiPanel {
		private OutputPanel d_outputPanel;

		public InjectionPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_outputPanel = new OutputPanel();
			GridBagUtil.add(this, d_outputPanel, 0, i++, 3, 1, 0xc, 0xc, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			GridBagUtil.addGlue(this);
		}

		public void loadOutput(Output output) {
			d_outputPanel.loadData(output);
		}

		public Output saveOutput() {
			return d_outputPanel.saveData();
		}
	}

	/**
	 * Stacks the thermal properties and the fuel pyrolysis under two titles, and passes loads and
	 * saves through to them.
	 */
	private class FuelPanel extends guiPanel {
		private ThermPropsPanel d_thermPropsPanel;
		private FuelPyrolysisPanel d_fuelPyrolysisPanel;

		public FuelPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_thermPropsPanel = new ThermPropsPanel();
			d_fuelPyrolysisPanel = new FuelPyrolysisPanel();
			TitleSeparator titleseparator = new TitleSeparator(Intl.__("Thermal Properties"));
			TitleSeparator titleseparator1 = new TitleSeparator(Intl.__("Fuel Pyrolysis"));
			GridBagUtil.add(this, titleseparator, 0, i++, 1, 1, 0xc, 0xc, 6, 0xc, 2, 0.0D, 0.0D,
					0x11);
			GridBagUtil.add(this, d_thermPropsPanel, 0, i++, 1, 1, 0, 30, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			GridBagUtil.add(this, titleseparator1, 0, i++, 1, 1, 0, 0xc, 6, 0xc, 2, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_fuelPyrolysisPanel, 0, i++, 1, 1, 0, 30, 6, 0xc, 0, 0.0D,
					0.0D, 0x11);
			GridBagUtil.addGlue(this);
		}

		public void loadThermProps(ThermalProps thermalprops) {
			d_thermPropsPanel.loadData(thermalprops);
		}

		public void loadFuelPyrolysis(FuelPyrolysis fuelpyrolysis) {
			d_fuelPyrolysisPanel.loadData(fuelpyrolysis);
		}

		public ThermalProps saveThermProps() {
			return d_thermPropsPanel.saveData();
		}

		public FuelPyrolysis savePyrolysis() {
			return d_fuelPyrolysisPanel.saveData();
		}
	}

	/**
	 * Reuses a PyrolysisPanel without evaporation controls and adds a heat-of-combustion row to
	 * it.
	 */
	private class FuelPyrolysisPanel extends guiPanel {
		private guiConstUnitDoubleField d_hoc;
		private PyrolysisPanel d_pyrolysisPanel;

		public FuelPyrolysisPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_pyrolysisPanel = new PyrolysisPanel(false);
			d_hoc = new guiConstUnitDoubleField(d_currentUS.getHeatOfCombustion());
			guiLabel label = new guiLabel(Intl.__("Heat of Combustion") + ":");
			guiLabel label1 = new guiLabel(d_currentUS.getHeatOfCombustion().toString());
			GridBagUtil.add(this, d_pyrolysisPanel, 0, i++, 3, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			// Row 3 is the first free row of a PyrolysisPanel(false), whose melting, vaporization
			// and heat-of-vaporization rows take rows 0 to 2.
			GridBagUtil.add(d_pyrolysisPanel, label, 0, 3, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(d_pyrolysisPanel, d_hoc, 1, 3, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil
					.add(d_pyrolysisPanel, label1, 2, 3, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(this);
		}

		/**
		 * The default FuelPyrolysis fills both the heat of combustion and the inherited pyrolysis
		 * fields before the given object overlays them.
		 */
		public void loadData(FuelPyrolysis fuelpyrolysis) {
			FuelPyrolysis fuelpyrolysis1 = new FuelPyrolysis();
			d_hoc.setValue(fuelpyrolysis1.d_heatOfCombustion);
			d_pyrolysisPanel.loadData(fuelpyrolysis1);
			if (fuelpyrolysis == null) {
				return;
			} else {
				d_hoc.setValue(fuelpyrolysis.d_heatOfCombustion);
				d_pyrolysisPanel.loadData(fuelpyrolysis);
				return;
			}
		}

		/**
		 * Copies the melting temperature, vaporization temperature and heat of vaporization from
		 * the inner panel's result, and adds the heat of combustion. Only these four values reach
		 * the new FuelPyrolysis.
		 */
		public FuelPyrolysis saveData() {
			Pyrolysis pyrolysis1 = d_pyrolysisPanel.saveData();
			return new FuelPyrolysis(pyrolysis1.d_meltingTemp, pyrolysis1.d_vapTemp,
					pyrolysis1.d_heatOfVap, d_hoc.getValue());
		}
	}

	/**
	 * flag adds an Evaporate checkbox, a vaporization-species combo and an Edit button. The
	 * checkbox enables the species, vaporization-temperature and heat-of-vaporization controls.
	 * Without flag those fields are always enabled and no species is chosen.
	 */
	private class PyrolysisPanel extends guiPanel {
		private guiCheckBox d_evaporate;
		private ExSpecComboBox d_evapSpec;
		private guiConstUnitDoubleField d_meltTemp;
		private guiConstUnitDoubleField d_vaporTemp;
		private guiConstUnitDoubleField d_hov;
		private JButton d_editExSpecBtn;

		public PyrolysisPanel(boolean flag) {
			setLayout(new GridBagLayout());
			int i = 0;
			d_meltTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_vaporTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_hov = new guiConstUnitDoubleField(d_currentUS.getHeatOfVaporization());
			guiLabel label = new guiLabel(Intl.__("Melting Temperature:"));
			guiLabel label1 = new guiLabel(d_currentUS.getTempUnit().toString());
			guiLabel label2 = new guiLabel(Intl.__("Vaporization Temperature") + ":");
			guiLabel label3 = new guiLabel(d_currentUS.getTempUnit().toString());
			guiLabel label4 = new guiLabel(Intl.__("Heat of Vaporization") + ":");
			guiLabel label5 = new guiLabel(d_currentUS.getHeatOfVaporization().toString());
			guiLabel label6 = null;
			if (flag) {
				d_evaporate = new guiCheckBox(Intl.__("Evaporate"));
				label6 = new guiLabel(Intl.__("Vaporization Species") + ":");
				d_evapSpec = new ExSpecComboBox(EltaBex.getApp().getMediator()
						.getExSpecList(), null, Intl.__("None"));
				LinkStatus.link(d_evaporate, new Component[] { label6, d_evapSpec, label2,
						d_vaporTemp, label3, label4, d_hov, label5 });
				d_editExSpecBtn = new JButton(Intl.__("Edit..."));
				d_editExSpecBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionevent) {
						// Delegates to the shared ExSpec list action, which edits the list the
						// species combo was built from.
						Actions.getExSpecListAction().actionPerformed(actionevent);
					}

					private guiDialog findDialog(Container container) {
						if (container instanceof guiDialog)
							return (guiDialog) container;
						return findDialog(container.getParent());
					}
				});
			}
			GridBagUtil.add(this, label, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_meltTemp, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label1, 2, i++, 1, 1, 0, 0, 6, 0, 0, 0.0D, 0.0D, 0x11);
			int j = 0;
			if (flag) {
				GridBagUtil.add(this, d_evaporate, 0, i++, 1, 1, 0, 0, 6, 0, 0, 0.0D, 0.0D, 0x11);
				j = 18;
			}
			GridBagUtil.add(this, label2, 0, i, 1, 1, 0, j, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_vaporTemp, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label3, 2, i++, 1, 1, 0, 0, 6, 0, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label4, 0, i, 1, 1, 0, j, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_hov, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label5, 2, i++, 1, 1, 0, 0, 6, 0, 0, 0.0D, 0.0D, 0x11);
			if (flag) {
				GridBagUtil
						.add(this, label6, 0, i, 1, 1, 0, j, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
				GridBagUtil.add(this, d_evapSpec, 1, i, 1, 1, 0, 0, 6, 0xc, 2, 1.0D, 0.0D, 0x11);
				GridBagUtil.add(this, d_editExSpecBtn, 2, i++, 1, 1, 0, 0, 6, 0, 0, 0.0D, 0.0D,
						0x11);
			}
			GridBagUtil.addGlue(this);
			// Fixes the combo's preferred size at its current computed value, so later changes to
			// its contents do not change the layout.
			if (flag)
				d_evapSpec.setPreferredSize(d_evapSpec.getPreferredSize());
		}

		/**
		 * Loads the defaults of a new Pyrolysis first, then the given one if it is not null.
		 */
		public void loadData(Pyrolysis pyrolysis) {
			loadExplicit(new Pyrolysis());
			if (pyrolysis == null) {
				return;
			} else {
				loadExplicit(pyrolysis);
				return;
			}
		}

		/**
		 * The vaporization fields and the species are set only when the pyrolysis evaporates.
		 * Otherwise they keep their earlier values, which still show while the fields are
		 * disabled.
		 */
		private void loadExplicit(Pyrolysis pyrolysis) {
			d_meltTemp.setValue(pyrolysis.d_meltingTemp);
			if (d_evaporate != null)
				d_evaporate.setSelected(pyrolysis.evaporates());
			if (pyrolysis.evaporates()) {
				d_vaporTemp.setValue(pyrolysis.d_vapTemp);
				d_hov.setValue(pyrolysis.d_heatOfVap);
				if (d_evaporate != null)
					d_evapSpec.setSelectedItem(pyrolysis.getVaporizationSpecies());
			}
		}

		/**
		 * With evaporation controls: checked gives evapOn with the chosen species, unchecked gives
		 * evapOff carrying only the melting temperature. Without controls, the water and fuel
		 * forms, the result is always evapOn with a null species.
		 */
		public Pyrolysis saveData() {
			if (d_evaporate != null) {
				if (d_evaporate.isSelected())
					return Pyrolysis.evapOn(d_meltTemp.getValue(),
							d_vaporTemp.getValue(), d_hov.getValue(),
							(ExSpec) d_evapSpec.getSelectedItem());
				else
					return Pyrolysis.evapOff(d_meltTemp.getValue());
			} else {
				return Pyrolysis.evapOn(d_meltTemp.getValue(), d_vaporTemp
						.getValue(), d_hov.getValue(), null);
			}
		}
	}

	/**
	 * Edits ThermalProps: initial temperature, density and specific heat, each in the current unit
	 * system.
	 */
	private class ThermPropsPanel extends guiPanel {
		private guiConstUnitDoubleField d_initTemp;
		private guiConstUnitDoubleField d_density;
		private guiConstUnitDoubleField d_specHeat;

		public ThermPropsPanel() {
			setLayout(new GridBagLayout());
			int i = 0;
			d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
			d_initTemp.aliasValue(null, (new String[] { "TMPA", "" }));
			d_density = new guiConstUnitDoubleField(d_currentUS.getDensityUnit());
			d_specHeat = new guiConstUnitDoubleField(d_currentUS.getSpecHeatUnit());
			guiLabel label = new guiLabel(Intl.__("Density") + ":");
			guiLabel label1 = new guiLabel(d_currentUS.getDensityUnit().toString());
			guiLabel label2 = new guiLabel(Intl.__("Specific Heat") + ":");
			guiLabel label3 = new guiLabel(d_currentUS.getSpecHeatUnit().toString());
			guiLabel label4 = new guiLabel(d_currentUS.getTempUnit().toString());
			GridBagUtil.add(this, new guiLabel(Intl.__("Initial Temperature:")), 0, i, 1, 1, 0, 0,
					6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_initTemp, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label4, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_density, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label1, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label2, 0, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, d_specHeat, 1, i, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.add(this, label3, 2, i++, 1, 1, 0, 0, 6, 0xc, 0, 0.0D, 0.0D, 0x11);
			GridBagUtil.addGlue(this);
		}

		/**
		 * Shows the defaults of a new ThermalProps before the given values overlay them.
		 */
		public void loadData(ThermalProps thermalprops) {
			ThermalProps thermalprops1 = new ThermalProps();
			d_density.setValue(thermalprops1.d_density);
			d_specHeat.setValue(thermalprops1.d_specificHeat);
			d_initTemp.setValue(thermalprops1.d_initTemp);
			if (thermalprops == null) {
				return;
			} else {
				d_density.setValue(thermalprops.d_density);
				d_specHeat.setValue(thermalprops.d_specificHeat);
				d_initTemp.setValue(thermalprops.d_initTemp);
				return;
			}
		}

		/**
		 * Passes the fields straight to a new ThermalProps, in density, specific heat, initial
		 * temperature order.
		 */
		public ThermalProps saveData() {
			UnitDouble unitdouble = d_initTemp.getValue();
			return new ThermalProps(d_density.getValue(), d_specHeat
					.getValue(), unitdouble);
		}
	}

	/**
	 * Combines a ThermPropsPanel and a PyrolysisPanel under two titles. flag is passed through and
	 * decides whether the evaporation controls exist.
	 */
	private class PropertiesPanel extends guiPanel {
		private ThermPropsPanel d_thermPropsPanel;
		private PyrolysisPanel d_pyrolysisPanel;

		public PropertiesPanel(boolean flag) {
			setLayout(new GridBagLayout());
			int i = 0;
			d_thermPropsPanel = new ThermPropsPanel();
			d_pyrolysisPanel = new PyrolysisPanel(flag);
			TitleSeparator titleseparator = new TitleSeparator(Intl.__("Thermal Properties"));
			TitleSeparator titleseparator1 = new TitleSeparator(Intl.__("Pyrolysis"));
			GridBagUtil.add(this, titleseparator, 0, i++, 1, 1, 0xc, 0xc, 6, 0xc, 2, 0.0D, 0.0D,
					0x11);
			GridBagUtil.add(this, d_thermPropsPanel, 0, i++, 1, 1, 0, 30, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			GridBagUtil.add(this, titleseparator1, 0, i++, 1, 1, 0, 0xc, 6, 0xc, 2, 0.0D, 0.0D,
					0x11);
			GridBagUtil.add(this, d_pyrolysisPanel, 0, i++, 1, 1, 0, 30, 6, 0xc, 0, 0.0D, 0.0D,
					0x11);
			GridBagUtil.addGlue(this);
		}

		public void loadThermProps(ThermalProps thermalprops) {
			d_thermPropsPanel.loadData(thermalprops);
		}

		public void loadPyrolysis(Pyrolysis pyrolysis) {
			d_pyrolysisPanel.loadData(pyrolysis);
		}

		public ThermalProps saveThermProps() {
			return d_thermPropsPanel.saveData();
		}

		public Pyrolysis savePyrolysis() {
			return d_pyrolysisPanel.saveData();
		}
	}
}
