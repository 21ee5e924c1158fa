/*
 * Edits the properties of one or more PartCloud objects: the particle, how particles are inserted,
 * whether they move, and the initial droplet count. The dialog calls add to place the particle row
 * and three sub-panels into its own panel, then load to fill them from the selection, then save to
 * write them back. Each sub-panel turns a stored value into a radio choice plus fields, and turns
 * it back into a value on save. A sub-panel returns null when no choice is selected, and that
 * property is then left untouched. A massless particle disables the mass and movement controls.
 */
package eltabex.gui.geom;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.PartCloud.ConstDropletCount;
import eltabex.domain.geom.PartCloud.DropDensityCount;
import eltabex.domain.geom.PartCloud.IDropletCount;
import eltabex.domain.geom.PartCloud.IInsertion;
import eltabex.domain.geom.PartCloud.InsertOnce;
import eltabex.domain.geom.PartCloud.InsertPeriodically;
import eltabex.domain.particle.Particle;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.util.Pair;

public class PartCloudEditor implements FDSObjectDialog.IEditor<PartCloud>
{
	/**
	 * Offers a choice between a droplet density and a constant droplet count, and converts between
	 * that choice and an IDropletCount.
	 */
	public static class DropletCountPanel extends guiPanel
	{
		private final guiIntField d_constant;
		private final guiRadioButton d_constantRB;

		private final guiUnitDoubleField d_density;
		private final guiRadioButton d_densityRB;

		/**
		 * Makes the two radios exclusive; unselect takes them out of it briefly so that both can
		 * be cleared.
		 */
		private ButtonGroup d_groupDroplet;
		
		public DropletCountPanel()
		{
			setLayout(new GridBagLayout());

			d_densityRB = new guiRadioButton(__("Density") + ":");
			d_constantRB = new guiRadioButton(__("Constant") + ":");

			// Density is the default, so a fresh panel saves a density count unless the user
			// switches.
			d_densityRB.setSelected(true);

			d_groupDroplet = new ButtonGroup();
			d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);

			UnitSystem system = EltaBex.getApp().getUnitSystem();
			d_density = new guiUnitDoubleField(10.0,
											   system.getDropletDensity());

			d_constant = new guiIntField();

			int y = 0;
			GridBagUtil.add(this, d_densityRB,  0, y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_density,    1, y++, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_constantRB, 0, y, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_constant,   1, y++, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
			
			LinkStatus.link(d_densityRB, new Component[] { d_density
														   });

			LinkStatus.link(d_constantRB, new Component[] { d_constant });

			// Start values come from default-constructed count objects, so the fields show the
			// domain defaults rather than the 10.0 passed to the field above.
			d_density.setValue(new PartCloud.DropDensityCount().d_density);
			d_constant.setValue(new ConstDropletCount().d_dropCount);
		}
		
		/**
		 * A ButtonGroup will not let its selected button be turned off, so both radios are
		 * removed, cleared and re-added. Afterwards neither is selected and saveData returns null.
		 */
		public void unselect()
		{
			d_groupDroplet.remove(d_densityRB);
			d_groupDroplet.remove(d_constantRB);

			d_densityRB.setSelected(false);
			d_constantRB.setSelected(false);

			d_groupDroplet.add(d_densityRB);
			d_groupDroplet.add(d_constantRB);
		}

		/**
		 * Selects the radio that matches the stored count's type and copies its value. Any other
		 * value, including null, clears both radios so that a later save keeps the objects'
		 * existing counts.
		 */
		public void loadData(Object val)
		{
			if(val instanceof DropDensityCount)
			{
				d_densityRB.setSelected(true);
				d_density.setValue(((DropDensityCount)val).d_density);
			}
			else if(val instanceof ConstDropletCount)
			{
				d_constantRB.setSelected(true);
				d_constant.setValue(((ConstDropletCount)val).getNumDrops(null));
			}
			else
				unselect();
		}
		
		/**
		 * Builds a new count from the selected radio; for example, Constant with 500 in the field
		 * gives ConstDropletCount(500).
		 */
		public IDropletCount saveData()
		{
			if(d_densityRB.isSelected())
				return new DropDensityCount(d_density.getValue());
			else if(d_constantRB.isSelected())
				return new ConstDropletCount(d_constant.getValue().intValue());
			
			return null; // keep existing
		}
	}

	/**
	 * Chooses between a one-time insertion, which uses mass per volume, and periodic insertion,
	 * which uses an interval and mass per time; only the rows of the chosen mode are shown.
	 */
	public static class InsertionPanel extends guiPanel
	{
		private final guiRadioButton d_insertOnceBtn = new guiRadioButton(__("Insert Once"));
		private final guiRadioButton d_insertPerBtn = new guiRadioButton(__("Insert Periodically"));

		private final ButtonGroup d_typeGroup;
		
		private final guiUnitDoubleField d_massPerVol;
		private final guiUnitDoubleField d_dt;
		private final guiUnitDoubleField d_massPerTime;

		private final ComponentGroup d_dtGroup;
		private final ComponentGroup d_massPerVolGroup;
		private final ComponentGroup d_massPerTimeGroup;
		
		public InsertionPanel()
		{
			super(new GridBagLayout());
			
			d_typeGroup = new guiButtonGroup(new AbstractButton[] { d_insertOnceBtn, d_insertPerBtn });
			// Reacts only to SELECTED events, so each switch updates visibility once, and clearing
			// both radios through unselect leaves the rows as they were.
			ItemListener listener = new ItemListener() {
				public void itemStateChanged(ItemEvent e)
				{
					if(e.getStateChange() == ItemEvent.SELECTED)
						updateVisible();
				}
			};
			
			d_insertOnceBtn.addItemListener(listener);
			d_insertPerBtn.addItemListener(listener);

			UnitSystem system = EltaBex.getApp().getUnitSystem();
			
			d_massPerVol = new guiUnitDoubleField(1.0, system.getDensityUnit());
			d_massPerVol.setEmptyAllowed(true);

			d_massPerTime = new guiUnitDoubleField(1.0, system.getUnit(76));
			d_dt = new guiUnitDoubleField(0.01, system.getTimeUnit());

			guiLabel dtLab =            new guiLabel(__("Insertion Interval") + ":");
			guiLabel massPerVolLabel = new guiLabel(__("Mass Per Volume") + ":");
			guiLabel massPerTimeLabel = new guiLabel(__("Mass Per Time") + ":");
			
			// Each label is grouped with its field so that both are shown, hidden and enabled
			// together.
			d_massPerVolGroup = new ComponentGroup(new Component[] { massPerVolLabel, d_massPerVol });
			d_massPerTimeGroup = new ComponentGroup(new Component[] { massPerTimeLabel, d_massPerTime });
			d_dtGroup = new ComponentGroup(new Component[] { dtLab, d_dt } );
			
			GridBagHelper helper = new GridBagHelper(this);
			helper.addRow(new Object[] { d_insertOnceBtn, d_insertPerBtn });
			helper.addRow(new Object[] { dtLab, d_dt });
			helper.addRow(new Object[] { massPerTimeLabel, d_massPerTime });
			helper.addRow(new Object[] { massPerVolLabel, d_massPerVol });
			helper.finalizeRows();

			// Selecting periodic mode fires the listener, which hides the mass-per-volume row
			// before the preferred size is fixed. Fixing it means later visibility changes do not
			// change the size the layout asks for.
			d_insertPerBtn.setSelected(true);
			setPreferredSize(getPreferredSize()); // freeze the current size
		}

		/**
		 * Periodic mode shows the interval and mass-per-time rows, and once mode shows mass per
		 * volume; revalidate makes the layout account for the change.
		 */
		protected void updateVisible()
		{
			d_massPerTimeGroup.setVisible(d_insertPerBtn.isSelected());
			d_massPerVolGroup.setVisible(d_insertOnceBtn.isSelected());
			d_dtGroup.setVisible(d_insertPerBtn.isSelected());
			revalidate();
		}
		
		/**
		 * Uses the same remove, clear and re-add step as DropletCountPanel, leaving neither mode
		 * selected so that saveData returns null.
		 */
		public void unselect()
		{
			d_typeGroup.remove(d_insertOnceBtn);
			d_typeGroup.remove(d_insertPerBtn);

			d_insertOnceBtn.setSelected(false);
			d_insertPerBtn.setSelected(false);

			d_typeGroup.add(d_insertOnceBtn);
			d_typeGroup.add(d_insertPerBtn);
		}
		
		/**
		 * True disables both mass inputs; the insertion interval stays editable.
		 */
		public void setMassless(boolean init)
		{
			d_massPerTimeGroup.setEnabled(!init);
			d_massPerVolGroup.setEnabled(!init);
		}
		
		/**
		 * Only the matched mode's fields are loaded; the other mode's fields keep their previous
		 * contents. Other values, including null, clear the choice.
		 */
		public void loadData(Object val)
		{
			if(val instanceof InsertOnce)
			{
				InsertOnce i = (InsertOnce)val;
				d_insertOnceBtn.setSelected(true);
				d_massPerVol.setValue(i.massPerVolume);
			}
			else if(val instanceof InsertPeriodically)
			{
				InsertPeriodically i = (InsertPeriodically)val;
				d_insertPerBtn.setSelected(true);
				d_dt.setValue(i.dt);
				d_massPerTime.setValue(i.massPerTime);
			}
			else
				unselect();
		}

		/**
		 * Builds a new insertion from the current fields of the selected mode; null leaves the
		 * stored insertion untouched.
		 */
		public IInsertion saveData()
		{
			if(d_insertOnceBtn.isSelected())
				return new InsertOnce(d_massPerVol.getValue());
			else if(d_insertPerBtn.isSelected())
				return new InsertPeriodically(d_dt.getValue(), d_massPerTime.getValue());
			
			return null; // keep existing
		}
	}
	
	/**
	 * Maps a two-radio choice to a tri-state Boolean: true for stationary, false for moving, null
	 * for no choice.
	 */
	public static class MovementPanel extends guiPanel
	{
		private final guiRadioButton d_cantMoveRB;
		private final guiRadioButton d_canMoveRB = new guiRadioButton(__("Particles Can Move"));

		private ButtonGroup d_groupMovement;
		
		public MovementPanel()
		{
			d_cantMoveRB = new guiRadioButton(__("Particles Are Stationary"));

			d_canMoveRB.setSelected(true);

			d_groupMovement = new ButtonGroup();
			d_groupMovement.add(d_canMoveRB);
			d_groupMovement.add(d_cantMoveRB);

			setLayout(new GridBagLayout());

			int y = 0;
			GridBagUtil.add(this, d_canMoveRB, 0, y++, 2, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_cantMoveRB, 0, y++, 2, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.addGlue(this);
		}

		/**
		 * Null clears both radios; otherwise exactly one is selected, with the stationary radio
		 * matching staticVal.
		 */
		public void setStatic(Boolean staticVal)
		{
			if(staticVal == null)
				unselect();
			else
			{
				d_canMoveRB.setSelected(!staticVal);
				d_cantMoveRB.setSelected(staticVal);
			}
		}
		
		public Boolean isStatic()
		{
			if(d_cantMoveRB.isSelected())
				return true;
			else if(d_canMoveRB.isSelected())
				return false;

			return null; // keep existing
		}
		
		public void unselect()
		{
			d_groupMovement.remove(d_canMoveRB);
			d_groupMovement.remove(d_cantMoveRB);

			d_canMoveRB.setSelected(false);
			d_cantMoveRB.setSelected(false);

			d_groupMovement.add(d_canMoveRB);
			d_groupMovement.add(d_cantMoveRB);
		}
	}

	private final ParticleComboBox d_particleCombo;
	private final MovementPanel d_movementPanel = new MovementPanel();
	private final DropletCountPanel d_dropletCountPanel = new DropletCountPanel();
	private final InsertionPanel d_insertPanel = new InsertionPanel();
	/**
	 * Created in add, not here, because it holds the movement header made there. setMassless uses
	 * it, so add must run before load or any particle selection.
	 */
	private ComponentGroup d_movementGroup;

	private final JButton d_editPartBtn;
	
	public PartCloudEditor(PyroMod mod)
	{
		d_particleCombo = new ParticleComboBox(EltaBex.getApp().getMediator().getPartList(),
											   null,
											   null);
		// Re-evaluates the massless state whenever a particle is picked; here a null selection
		// counts as not massless, unlike in load.
		d_particleCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED) {
					setMassless(d_particleCombo.getSelectedItem() != null &&
								((Particle)d_particleCombo.getSelectedItem()).isMassless());
				}
			}
		});
		d_editPartBtn = new JButton(__("Edit Particles") + "...");
		// After the particle editor returns, the combo gets its first entry if nothing is selected
		// and items exist. The mass controls are then refreshed for the particle now shown.
		d_editPartBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Actions.editParticles((Particle)d_particleCombo.getSelectedItem());
				if(d_particleCombo.getSelectedItem() == null && d_particleCombo.getItemCount() > 0)
					d_particleCombo.setSelectedIndex(0);
				setMassless(d_particleCombo.getSelectedItem() != null &&
							((Particle)d_particleCombo.getSelectedItem()).isMassless());
			}
		});
	}

	/**
	 * Enables or disables the insertion mass fields, the movement panel and the movement header
	 * group together.
	 */
	public void setMassless(boolean init)
	{
		d_insertPanel.setMassless(init);
		d_movementPanel.setEnabled(!init);
		d_movementGroup.setEnabled(!init);
	}
	
	public String getDialogTitle() { return __("Particle Cloud Properties"); }
	public Class<PartCloud> getType() { return PartCloud.class; }

	/**
	 * Always accepts; the fields are not checked here.
	 */
	public boolean validateData(boolean exponentMode, boolean initialData) { return true; }

	/**
	 * Lays out the particle row with its combo and edit button starting at row y, then a header
	 * and panel pair each for insertion, movement and droplet count, each spanning four columns.
	 * Returns the next free row so the dialog can keep adding below.
	 */
	public int add(FDSObjectDialog dialog,
				   guiPanel panel,
				   int y,
				   int leftPad,
				   int topPad,
				   int midPad,
				   int rightPad)
	{
		guiLabel particleLabel = new guiLabel(__("Particle") + ":");

		TitleSeparator moveHeader = new TitleSeparator(__("Movement"));
		TitleSeparator dropCountHeader = new TitleSeparator(__("Droplet Count"));
		TitleSeparator insertHeader = new TitleSeparator(__("Insertion"));
		
		d_movementGroup = new ComponentGroup(new Component[] { moveHeader,
															   d_movementPanel });
		
		GridBagUtil.add(panel, particleLabel, 0, y,
						1, 1,
						leftPad, topPad, 6, 12,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_particleCombo, 1, y,
						1, 1,
						leftPad, 0, 6, 12,
						GridBagConstraints.HORIZONTAL, 0.0, 0.0,
						GridBagConstraints.WEST);
		GridBagUtil.add(panel, d_editPartBtn, 2, y++,
						1, 1,
						leftPad, 0, 6, rightPad,
						0, 0.0, 0.0,
						GridBagConstraints.WEST);
		
		GridBagUtil.add(panel, insertHeader, 0, y++,
						4, 1,
						0, topPad, 6, rightPad,
						GridBagConstraints.HORIZONTAL, 0.0, 0.0,
						GridBagConstraints.WEST);
		
		GridBagUtil.add(panel, d_insertPanel, 0, y++,
						4, 1,
						0, topPad+12, 6, rightPad,
						0, 1.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, moveHeader, 0, y++,
						4, 1,
						0, topPad, 6, rightPad,
						GridBagConstraints.HORIZONTAL, 0.0, 0.0,
						GridBagConstraints.WEST);
		
		GridBagUtil.add(panel, d_movementPanel, 0, y++,
						4, 1,
						0, topPad+12, 6, rightPad,
						0, 1.0, 0.0,
						GridBagConstraints.WEST);

		GridBagUtil.add(panel, dropCountHeader, 0, y++,
						4, 1,
						0, topPad, 6, rightPad,
						GridBagConstraints.HORIZONTAL, 0.0, 0.0,
						GridBagConstraints.WEST);
		
		GridBagUtil.add(panel, d_dropletCountPanel, 0, y++,
						4, 1,
						0, topPad+12, midPad, rightPad,
						0, 1.0, 0.0,
						GridBagConstraints.WEST);

		return y;
	}
	
	public List<Pair<String,guiPanel>> getExtraTabs() { return Collections.emptyList(); }
	
	/**
	 * Reads each property from the selection through FDSComposite and passes it to the matching
	 * panel. Values of an unexpected type become null, so the panel clears its choice.
	 */
	public void load(PyroMod mod, Collection<? extends PartCloud> selection)
	{
		Object val = FDSComposite.getProperty(PartCloud.insertionProp, selection);
		d_insertPanel.loadData(val);

		val = FDSComposite.getProperty(PartCloud.staticProp, selection);
		if(!(val instanceof Boolean))
			val = null;
		d_movementPanel.setStatic((Boolean)val);

		Particle part = null;
		val = FDSComposite.getProperty(PartCloud.partProp, selection);
		if(val instanceof Particle)
			part = (Particle)val;
		else
			part = null;
		d_particleCombo.setSelectedItem(part);

		val = FDSComposite.getProperty(PartCloud.initDropsProp, selection);
		d_dropletCountPanel.loadData(val);

		// Runs last so that it overrides whatever the combo's listener set when the particle was
		// selected. No particle is treated as massless here.
		setMassless(part == null || part.isMassless());
	}
	
	/**
	 * Writes each property only when its panel returns a non-null value, so a cleared choice or an
	 * empty combo leaves that property unchanged on every object.
	 */
	public void save(PyroMod mod, Collection<? extends PartCloud> objs)
	{
		IInsertion ins = d_insertPanel.saveData();
		if(ins != null)
			FDSComposite.setProperty(PartCloud.insertionProp, ins, objs);
		
		Boolean staticVal = d_movementPanel.isStatic();
		if(staticVal != null)
			FDSComposite.setProperty(PartCloud.staticProp, staticVal, objs);
		
		Particle part = (Particle)d_particleCombo.getSelectedItem();
		if(part != null)
			FDSComposite.setProperty(PartCloud.partProp, part, objs);

		IDropletCount dropCount = d_dropletCountPanel.saveData();
		if(dropCount != null)
			FDSComposite.setProperty(PartCloud.initDropsProp, dropCount, objs);
	}
}
