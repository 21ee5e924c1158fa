package eltabex.gui.output;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.AbstractButton;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.StatGeom;
import eltabex.geom.Geometry;
import eltabex.gui.comboboxes.GridComboBox;
import eltabex.gui.geom.AABoxGeomEditor;
import eltabex.gui.geom.AARectangleEditor;
import eltabex.gui.geom.Point3DPanel;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.units.UnitPoint3D;

/**
 * Statistics Definition interface panel
 */

public class StatisticsPanel extends guiPanel implements IEditor<IMeasurementStat>
{
	private final PyroMod d_model;
	private final guiTextField d_msrField;

	// Statistics Checkboxes
	private final LinkedHashMap<Integer, StatCB> d_stats;

	// Volume Gas Geometry Panel
	private final guiRadioButton d_boxRB;
	private final guiRadioButton d_gridRB;
	private final GridComboBox d_gridCombo;
	private final AABoxGeomEditor d_boxPanel;

	// Area Gas Geometry Panel
	private final AARectangleEditor d_rectPanel;

	// Point Gas Geometry Panel
	private final Point3DPanel d_pointPanel;

	// for the 3 gas geometry panels
	private final guiPanel d_geomPanel;
	private final CardLayout d_geomLayout;
	private String d_currentCard;

	// Card Layout String Constants
	private static final String CARD_VOL = "CV";
	private static final String CARD_AREA = "CA";
	private static final String CARD_POINT = "CP";

	public StatisticsPanel(PyroMod model)
	{
		this.setLayout(new GridBagLayout());

		this.d_model = model;

		// Measure Name Recorded Field
		d_msrField = new guiTextField();
		d_msrField.setEnabled(false);
		d_msrField.setColumns(30);

		// create Geometry Picker Widgets
		// Gas Geometries Widgets

		// Volume Gas Geometry Widgets
		d_gridRB = new guiRadioButton(Intl.__("Record in an entire mesh:"));
		d_boxRB  = new guiRadioButton(Intl.__("Record in a volume:"));
		d_gridCombo = new GridComboBox(d_model.getGridManager());
		d_boxPanel = new AABoxGeomEditor(false, true);

		// Area Gas Geometry Rectangle Widgets
		TitleSeparator areaTitle = new TitleSeparator(Intl.__("Recording Area"));
		d_rectPanel = new AARectangleEditor(false);

		// Point Gas Geometry Widgets
		d_pointPanel = new Point3DPanel(Intl.__("Recording Location"));

		new guiButtonGroup(new AbstractButton[] { d_gridRB, d_boxRB });
		LinkStatus.link( d_gridRB, new Component[] { d_gridCombo } );
		LinkStatus.link( d_boxRB,  new Component[] { d_boxPanel } );

		// create Statistics check box widgets
		d_stats = new LinkedHashMap<Integer, StatCB>();		
		// Each key is a distinct power of two and is also stored as the box's outputID. The
		// insertion order of the LinkedHashMap sets the display order of the check boxes.
		addStatCB(Intl.__("Minimum"),			65536);
		addStatCB(Intl.__("Maximum"),			131072);
		addStatCB(Intl.__("Mean"),				262144);
		addStatCB(Intl.__("Volume Mean"),		524288);
		addStatCB(Intl.__("Mass Mean"),			1048576);
		addStatCB(Intl.__("Volume Integral"),	2097152);
		addStatCB(Intl.__("Area Integral"),		4194304);
		addStatCB(Intl.__("Surface Integral"),	8388608);
		addStatCB(Intl.__("Time Integral"),		16777216);

		// layout widgets
		int row = 0;
		int lm = 6; // left margin
		int rm = 6; // right insert
		int rlm = 12; // radio button offset from left margin

		// Measurement Recorded
		guiLabel msrFieldLabel = new guiLabel(Intl.__("Quantity:"));
		GridBagUtil.add(this,msrFieldLabel,0,++row,1,1,0,0,lm,rm,0,0,0,GridBagConstraints.WEST);
		GridBagUtil.add(this,d_msrField,1,row,1,1,0,0,lm,0,GridBagConstraints.HORIZONTAL,1,0,GridBagConstraints.WEST);

		// Checkbox pane Title
		TitleSeparator statsTitle = new TitleSeparator(Intl.__("Statistics"));
		GridBagUtil.add(this,statsTitle,0,++row,10,1,0,0,lm,0,GridBagConstraints.HORIZONTAL,1,0,GridBagConstraints.WEST);

		// Stats check boxes
		for (final StatCB stat : d_stats.values())
			GridBagUtil.add(this, stat, 0,++row,2,1,0,rlm,lm,0,0,0,0,GridBagConstraints.WEST);

		// Place Volume, Area, Point panels in the geometry area
		// On top of each other to allow for layout swapping
		guiPanel volPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(volPanel,d_boxRB,0,0,10,1,0,0,lm,0,GridBagConstraints.HORIZONTAL,1,0,GridBagConstraints.WEST);
		GridBagUtil.add(volPanel,d_boxPanel,0,1,10,1,0,rlm,lm,0,0,0,0,GridBagConstraints.WEST);
		GridBagUtil.add(volPanel,d_gridRB,0,2,1,1,0,0,0,lm,0,0,0,GridBagConstraints.WEST);
		GridBagUtil.add(volPanel,d_gridCombo,1,2,10,1,0,0,0,0,0,0,0,GridBagConstraints.WEST);
		GridBagUtil.addGlue(volPanel);

		// areaPanel holds the rectangle editor
		guiPanel areaPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(areaPanel,areaTitle,0,0,10,1,0,0,lm,0,GridBagConstraints.HORIZONTAL,1,0,GridBagConstraints.WEST);
		GridBagUtil.add(areaPanel,d_rectPanel,0,1,10,1,0,rlm,0,0,0,0,0,GridBagConstraints.WEST);
		GridBagUtil.addGlue(areaPanel);

		// Some hacks since Point3DPanel is pretty different
		if (d_pointPanel.getLayout() instanceof GridBagLayout)
			GridBagUtil.addGlue(d_pointPanel);

		// layout panel that flips between each gas geometry pane
		d_geomLayout = new CardLayout();
		d_geomPanel = new guiPanel(d_geomLayout);

		d_geomPanel.add(volPanel,CARD_VOL);
		d_geomLayout.addLayoutComponent(volPanel,CARD_VOL);
		d_geomPanel.add(areaPanel,CARD_AREA);
		d_geomLayout.addLayoutComponent(areaPanel,CARD_AREA);
		d_geomPanel.add(d_pointPanel,CARD_POINT);
		d_geomLayout.addLayoutComponent(d_pointPanel,CARD_POINT);

		// default layout is volume mode
		d_currentCard = CARD_VOL;
		d_boxRB.setSelected(true);

		// Finish layout
		GridBagUtil.add(this, d_geomPanel, 0, ++row, 10,1,0,0,0,0,GridBagConstraints.HORIZONTAL,1,1,GridBagConstraints.WEST);
		GridBagUtil.addGlue(this);

		// zero init
		init(null);

		// Use the preferred size as the minimum size of this control
		setMinimumSize(getPreferredSize());
	}

	public IMeasurementStat preview(IMeasurementStat newValue)
	{
		// Returns null when validation fails. Otherwise the given object is updated in place and
		// returned.
		if (!validateData(false,false))
			return (null);

		save(newValue);
		return (newValue);
	}

	/**
	 * Adds a GUI Statistic option
	 */
	private void addStatCB(String uiName, int arrayPos)
	{
		StatCB scb = new StatCB(uiName, arrayPos);
		d_stats.put(arrayPos, scb);
		// d_cbList is a field initializer, so it already exists here even though this is called
		// from the constructor body.
		scb.addItemListener(d_cbList);
	}

	/**
	 * Setups the geometry panel according to the current statistic
	 */
	private void updateGasGeomVis()
	{
		// These keys must match those registered in the constructor, or get returns null.
		boolean isTimeIntegral = d_stats.get(16777216).isSelected();
		boolean isAreaIntegral = d_stats.get(4194304).isSelected();

		// Time Integral takes priority over Area Integral, and any other selection falls back to
		// the volume card.
		if(isTimeIntegral){
			d_geomLayout.show(d_geomPanel,CARD_POINT);
			d_currentCard = CARD_POINT;
		} else if (isAreaIntegral){
			d_geomLayout.show(d_geomPanel,CARD_AREA);
			d_currentCard = CARD_AREA;
		} else {
			d_geomLayout.show(d_geomPanel,CARD_VOL);
			d_currentCard = CARD_VOL;
		}

		// Whole-mesh recording is only offered when the model has at least one mesh.
		boolean enabled = d_model.getGridManager().size() > 0;
		d_gridRB.setEnabled(enabled);

		if(!enabled){
			d_gridRB.setToolTipText(Intl.__("There are no meshes currently in the model."));
		}
	}

	public guiPanel getEditorPanel()
		{ return(this); }

	public void init(IMeasurementStat data)
	{
		// Passing null disables the panel and clears it. The constructor uses this for the initial
		// empty state.
		this.setEnabled(data!=null);

		// Get current Measurement object
		Measurement msr = (data != null) ? data.getMeasurement() : null;

		d_msrField.setEnabled(false);
		d_msrField.setValue("");
		for (final StatCB stat : d_stats.values())
		{
			// Boxes for statistics the measurement cannot output are hidden, and save ignores
			// hidden boxes. With no measurement, every box is shown.
			stat.setVisible((msr!=null?msr.canOutputAll(stat.outputID):true));
			stat.setSelected(false);
		}

		// copy data to panel, if there is data to copy
		if (data != null)
		{
			// Get current measurement's name
			d_msrField.setValue(data.getMeasurement().getDescription());

			// Check appropriate checkboxes
			for (final Integer stat : data.getStats())
				d_stats.get(stat).setSelected(true);

			// Setup panels and objects
			updateGasGeomVis();
			IGeom gg = data.getGeom();

			if(gg instanceof AARectangle){
				assert(d_rectPanel.isVisible());
				// Area Panel
				d_rectPanel.load((AARectangle)gg);
			} else if (gg instanceof AABoxGeom){
				assert(d_boxPanel.isVisible());
				d_boxPanel.load((AABoxGeom)gg);
				d_boxRB.setSelected(true);
			} else if (gg instanceof StatGeom.GridGeom){
				assert(d_boxPanel.isVisible());
				d_gridCombo.setSelectedItem(((StatGeom.GridGeom)gg).grid);
				d_gridRB.setSelected(true);
			} else if (gg instanceof Point){
				assert(d_pointPanel.isVisible());
				Point p3d = (Point)gg;
				// The stored point is in Geometry.LU, and save converts back to the same unit.
				d_pointPanel.load(new UnitPoint3D(p3d.loc,Geometry.LU));
			}
		}

		// Finished
		setModified(false);
	}

	public IMeasurementStat commit(IMeasurementStat data)
	{
		save(data);
		setModified(false);
		return (data);
	}

	private void save(IMeasurementStat data)
	{
		// get stats check box options
		List<Integer> statsList = new ArrayList<Integer>(d_stats.size());
		for(final StatCB stat : d_stats.values())
			if(stat.isVisible() && stat.isSelected())
				statsList.add(stat.outputID);
		data.setStats(statsList);

		// get geometry options
		IGeom geomObj = null;
		// Identity comparison works because d_currentCard is only ever assigned one of the CARD
		// constants.
		if(d_currentCard == CARD_POINT){
			UnitPoint3D up3d = d_pointPanel.save();
			geomObj = new Point(up3d.getPoint3dValue(Geometry.LU));

		} else if (d_currentCard == CARD_AREA){
			// Get Data
			AARectangle aar = d_rectPanel.saveData();
			geomObj = aar;

		} else if (d_currentCard == CARD_VOL){

			if(d_boxRB.isSelected()){
				AABoxGeom aabg = d_boxPanel.save();
				geomObj = aabg;

			} else {
				// In volume mode without the box option, the selected mesh is wrapped as a grid
				// geometry.
				Grid grd = (Grid)d_gridCombo.getSelectedItem();
				StatGeom.GridGeom g = new StatGeom.GridGeom(grd);
				geomObj = g;
			}
		}
		data.setGeom(geomObj);
	}

	/**
	 * EltaBex Statistics Checkbox - Contains the output ID constant assigned to each checkbox
	 */
	private static class StatCB extends guiCheckBox
	{
		public final int outputID;
		public StatCB(String loc_name, int outputID)
		{
			super(loc_name);
			this.outputID = outputID;
		}
	}

	/**
	 * Event handler that updates the cards upon each change in check box options
	 * @see #updateGasGeomVis()
	 */
	private final ItemListener d_cbList = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			updateGasGeomVis();
		}
	};
}
