/*
 * Dialog for listing, adding, renaming, deleting and editing the meshes held in a GridList. init
 * stores the list, gives it to the rename action, and passes the list, a GridEditor and the three
 * actions to the ManagerDlg base; each selection change then re-evaluates which actions are
 * enabled. GridEditor loads one Grid into its fields in init and copies them back in saveGrid.
 * commit applies the edits to the original grid through the task manager. A spinner moves the mesh
 * up or down in the list, and NewAction sizes the first mesh to the bounds of the model geometry.
 */
package eltabex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.geom.Geometry;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.util.GeomUtil;

import melvotra.geometry.AABox;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.TaskManager;

//***************************************************************************
// GridManagerDlg
//***************************************************************************
public class GridManagerDlg extends ManagerDlg<Grid, GridList>
{
	/**
	 * Order matters: 0 is New, 1 is Rename and 2 is Delete. updateActions and init index into this
	 * array by position.
	 */
	private final Action[] d_actions;
	private final IEditor d_editor;
  {
    // Runs in an instance initializer before the constructor body, so the editor exists before the
    // actions are built or init is called.
    d_editor = new GridEditor();
  }
	/**
	 * Stays null until init is called, and every action stays disabled while it is null.
	 */
	private GridList d_mgr;
	
	/**
	 * Default cell counts along x, y and z, used only when NewAction sizes the first mesh to the
	 * model bounds.
	 */
	static private final int DEF_NX = 20;
	static private final int DEF_NY = 20;
	static private final int DEF_NZ = 6;
		
	public GridManagerDlg(JFrame parent)
	{
		super(parent, Intl.__("Edit Meshes"), true);

		d_actions = 
			new Action[]{
         new NewAction(),
         new RenameAction<Grid>(this, Intl.__("mesh")),
         new DeleteAction(),
      };

		d_mgr = null;
		// Called before any list is set, so all three actions start disabled.
		updateActions();
	}
	
	///////////////////////////////////////////////////////////////////////
	// Hooks
	///////////////////////////////////////////////////////////////////////

	/** Update the actions based on what current selection state of list */
	public void updateActions()
	{
		d_actions[0].setEnabled(
         (d_mgr != null));
		// Rename and Delete also need a selected row, meaning a selected index above -1.
		d_actions[1].setEnabled(
         (d_mgr != null) &&
         (getList().getSelectedIx() > -1));
		d_actions[2].setEnabled(
         (d_mgr != null) && 
         (getList().getSelectedIx() > -1));
	}

   protected Collection<? extends Grid> getModelColl(GridList mgr) {
      return mgr.toCollection();
   }

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		// Selection changes what Rename and Delete can act on, so their enabled state is refreshed
		// after the base has handled the event.
		updateActions();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		super.update(o,arg);
	}
   
   public void init(GridList mgr, Grid grid) {
      d_mgr = mgr;
      ((RenameAction)d_actions[1]).init(d_mgr);
      super.init(d_mgr, d_editor, d_actions, grid);
      // Refreshed again now that d_mgr is set, so New becomes enabled.
      updateActions();
   }

	/** Smallest cell edge length for the given extent and cell counts */
	private double getSmallCellLen(UnitPoint3D min, UnitPoint3D max,
		int nx, int ny, int nz)
	{
		// All six coordinates are read in max's unit so the differences are comparable. For an
		// extent of 10 x 4 x 3 with 20, 20 and 6 cells, the edges are 0.5, 0.2 and 0.5, so 0.2 is
		// returned.
		Unit unit = max.getUnit();
		double deltaX = max.x(unit) - min.x(unit);
		double deltaY = max.y(unit) - min.y(unit);
		double deltaZ = max.z(unit) - min.z(unit);
		double dx = deltaX / nx;
		double dy = deltaY / ny;
		double dz = deltaZ / nz;
		double cell = Math.min(dx, Math.min(dy, dz));
		return cell;
	}

	///////////////////////////////////////////////////////////////////////
	// GridEditor
	///////////////////////////////////////////////////////////////////////
	public class GridEditor implements IEditor<Grid>, ChangeListener
	{
		private final guiPanel d_editorPanel;
		private final guiTextField d_fyi;
		private final JSpinner d_spinner;
		private final guiCheckBox d_colorCB;
		private final ColorButton d_colorBtn;
		private final guiCheckBox d_syncCB;
		private final guiLabel d_alignQ;
		/**
		 * Holds the mesh geometry inputs; saveGrid starts from the Grid this panel builds.
		 */
		private final GridPanel d_panel;
		private final guiCheckBox d_ckEvacuation;
		private final guiCheckBox d_ckEvacHumans;
		private final guiUnitDoubleField d_fldEvacZOffset;

		public GridEditor()
		{
			EltaBex app = EltaBex.getApp();		
			PyroMod mediator = app.getMediator();

			d_panel = new GridPanel(0, 1);
			
			d_editorPanel = new guiPanel(new GridBagLayout());
         d_fyi = new guiTextField();
			d_spinner = new JSpinner();
			// Sized like a button labelled "M" so the spinner stays narrow.
			d_spinner.setPreferredSize(new JButton("M").getPreferredSize());
			// The editor listens itself, so stateChanged reorders the mesh when the spinner value
			// changes.
			d_spinner.addChangeListener(this);
			guiLabel orderQ = new guiLabel(Intl.__("Order / Priority")+":");
			d_colorCB = new guiCheckBox(Intl.__("Specify Color:"));
			d_colorBtn = new ColorButton();
			d_colorBtn.addObserver(d_editorPanel.getComm());
			d_syncCB = new guiCheckBox(Intl.__("Synchronize time step for tighter connection between meshes"));

			guiLabel qualityQ = new guiLabel(Intl.__("Mesh Alignment Test:"));
			d_alignQ = new guiLabel();
			d_alignQ.setFont(d_alignQ.getFont().deriveFont(Font.BOLD));

			guiLabel fyiQ = new guiLabel(Intl.__("Description:"));

			d_ckEvacuation = new guiCheckBox(Intl.__("Evacuation Grid"));
			d_ckEvacHumans = new guiCheckBox(Intl.__("Evac Humans"));
			guiLabel evacZOffsetQ = new guiLabel(Intl.__("Z Offset:"));
			d_fldEvacZOffset = new guiUnitDoubleField(app.getUnitSystem().getLengthUnit());

			LinkStatus.link(d_ckEvacuation, new Component[]{d_ckEvacHumans, evacZOffsetQ, d_fldEvacZOffset});
			guiPanel pnlEvac = new guiPanel(new GridBagLayout());
			GridBagUtil.add(pnlEvac,d_ckEvacuation,0,0,1,1,0,0,0,12,0,0.0,0.0,17);
			GridBagUtil.add(pnlEvac,d_ckEvacHumans,1,0,1,1,0,0,0,12,0,0.0,0.0,17);
			GridBagUtil.add(pnlEvac,evacZOffsetQ,2,0,1,1,0,0,0,12,0,0.0,0.0,17);
			GridBagUtil.add(pnlEvac,d_fldEvacZOffset,3,0,1,1,0,0,0,0,0,0.0,0.0,17);

			// layout
			int gridy = 0;
			GridBagUtil.add(d_editorPanel,fyiQ,0,gridy,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_fyi,1,gridy,5,1,0,0,6,0,2,1.0,0.0,17);
			gridy++;
			GridBagUtil.add(d_editorPanel,orderQ,0,gridy,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_spinner,1,gridy++,1,1,0,0,6,0,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_colorCB,0,gridy,1,1,0,0,6,0,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_colorBtn,1,gridy++,1,1,0,0,6,0,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_syncCB,0,gridy++,2,1,0,0,6,0,0,0.0,0.0,17);
			// The evacuation row is laid out only when the mediator reports evacuation support,
			// but its fields are still loaded in init and written in saveGrid.
			if (mediator.getFdsEvacEnabled())
				GridBagUtil.add(d_editorPanel,pnlEvac,0,gridy++,6,1,0,0,12,0,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,qualityQ,0,gridy,1,1,0,0,6,12,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_alignQ,1,gridy++,1,1,0,0,6,0,0,0.0,0.0,17);
			GridBagUtil.add(d_editorPanel,d_panel,0,gridy,3,1,
				0,0,0,0,1,1.0,1.0,17);

			LinkStatus.link(d_colorCB, new Component[]{d_colorBtn});

			// Starts with no grid, which leaves the editor panel disabled and the description
			// empty.
			init(null);
		}

		public void init(Grid grid)
		{
			d_editorPanel.setEnabled(grid != null);
         d_panel.setValues(grid);
			// Cleared first, so a null grid leaves no text from the previous grid.
			d_fyi.setText("");

			if (grid != null)
         {
            d_fyi.setText(grid.getFYI());
				// Needs the grid to be in d_mgr, because the spinner range comes from its list
				// position.
				updateSpinner(grid);
				Color color = grid.getColor();
				d_colorCB.setSelected(color != null);
				if (color != null)
					d_colorBtn.setColor(color);
				d_ckEvacuation.setSelected(grid.getEvacuation());
				d_ckEvacHumans.setSelected(grid.getEvacHumans());
				d_fldEvacZOffset.setValue(grid.getEvacZOffset());
				d_syncCB.setSelected(grid.syncTimeStep());
				updateAlignmentQuality(grid);
			}

			// Reset only after every field is filled, so freshly loaded values do not count as
			// user edits.
			d_editorPanel.setModified(false);

			getGridPanel().giveFocus();
		}
		
		public Grid preview(Grid grid)
		{
			// Writes the edits into the given grid and returns it only when validation passes;
			// otherwise it returns null and the grid is left untouched.
			if (validateData(false, false))
			{
				saveGrid(grid);
				return grid;
			}
			else
				return null;
		}
		
		/**
		 * Checks the grid against every mesh in the list with Validator and shows the verdict:
		 * grey text when the test is skipped, green when it passes, orange when it fails.
		 */
		private void updateAlignmentQuality(Grid grid)
		{
			// Show a skip message if the mesh is disabled
			if (!grid.isEnabled())
			{
				d_alignQ.setForeground(new Color(100, 100, 100));
				d_alignQ.setText(Intl.__("Mesh Disabled, Test Skipped"));
				d_alignQ.setToolTipText("");
				return;
			}
	
			ArrayList<Grid> grids = new ArrayList(d_mgr.toCollection());
			Validator.Alignment align = Validator.getValidity(grids, grid);
	
			if (align.isValid())
			{
				d_alignQ.setForeground(new Color(0, 124, 36));
				d_alignQ.setText(Intl.__("Passed"));
				d_alignQ.setToolTipText("");
			}
			else
			{
				// Unaligned meshes that touch and unaligned meshes that overlap are reported
				// together under one "Unaligned" message.
				List<Grid> unaligned = new ArrayList(align.unalignedTouch);
				unaligned.addAll(align.unalignedOverlap);
	
				String status = Intl.__("Failed: ");
				String tip = "";
	
				// The label shows at most two names, while the tooltip lists all of them. With A,
				// B, C and D, the label reads "A,B,..." (the third name adds ",..." and later
				// names add nothing) and the tooltip reads "A,B,C,D".
				int maxShow = 2;
				
				if (!align.alignedOverlap.isEmpty())
				{
					String names = "";
					String tipNames = "";
					for (int i = 0; i < align.alignedOverlap.size(); i++)
					{
	
						String sep = "";
						if (i != 0)
							sep += ",";
	
						String name = sep + align.alignedOverlap.get(i).getName();
	
						tipNames += name;
						if (i < maxShow)
							names += name;
						else if (i == maxShow)
							names += ",...";
					}
	
					status += String.format(Intl.__("Overlaps with %s"), names);
					tip += String.format(Intl.__("Overlaps with %s"), tipNames);
				}
	
				if (!unaligned.isEmpty())
				{
					String names = "";
					String tipNames = "";
					for (int i = 0; i < unaligned.size(); i++)
					{
						
						String sep = "";
						if (i != 0)
							sep += ",";
						
						String name = sep + unaligned.get(i).getName();
						
						tipNames += name;
						if (i < maxShow)
							names += name;
						else if (i == maxShow)
							names += ",...";
					}
	
					// The four spaces separate the two messages only when both are present.
					if (!align.alignedOverlap.isEmpty())
					{
						status += "    ";
						tip += "    ";
					}
	
					status += String.format(Intl.__("Unaligned with %s"), names);
					tip += String.format(Intl.__("Unaligned with %s"), tipNames);
				}
				
				d_alignQ.setForeground(new Color(217, 128, 13));
				d_alignQ.setText(status);
				d_alignQ.setToolTipText(tip);
			}
		}
		
		/**
		 * Order is the list position plus one, and the bounds allow a move of at most one place.
		 * Index 0 in a list of five gives order 1 with range 1..2; index 4 gives order 5 with
		 * range 4..5.
		 */
		private void updateSpinner(Grid grid)
		{
			int order = d_mgr.indexOf(grid)+1;
			int start = Math.max(1, order-1);
			int end = Math.min(d_mgr.size(), order+1);

			d_spinner.setModel(new SpinnerNumberModel(order, start, end, -1));
		}

		////////////////////////////////////////////////////////////////////
		// IEditor
		////////////////////////////////////////////////////////////////////
		public boolean isModified()
		{
			return d_editorPanel.isModified();
		}

		/**
		 * Builds a fresh Grid from the geometry panel, fills in the remaining editor fields, then
		 * runs the imprint task directly so the contents of savgrid are copied onto grid.
		 */
		public void saveGrid(Grid grid)
		{
			Grid savgrid = d_panel.getGrid();
			// The name always comes from the target grid, so editing here never renames a mesh.
			savgrid.taskSetName(grid.getName()).run();
         savgrid.setFYI(d_fyi.getText());
			savgrid.setColor(d_colorCB.isSelected() ? d_colorBtn.getColor() : null);
			savgrid.setEvacuation(d_ckEvacuation.isSelected());
			savgrid.setEvacHumans(d_ckEvacHumans.isSelected());
			savgrid.setEvacZOffset(d_fldEvacZOffset.getValue());
			savgrid.setSyncTimeStep(d_syncCB.isSelected());
			grid.taskImprint(savgrid).run();
		}
		
		/**
		 * The edits go into a temporary Grid with the same name. Unlike saveGrid, which runs the
		 * task directly, commit applies them to the original through the task manager under "Apply
		 * Mesh Changes". The original instance is returned.
		 */
		public Grid commit(Grid grid)
		{
			assert(grid != null);

			Grid orig = grid;
			grid = new Grid(orig.getName());

			saveGrid(grid);
			PyroMod mediator = d_mgr.getDomain();
			TaskManager tasks = mediator.getTaskManager();
			tasks.exec(orig.taskImprint(grid), Intl.__("Apply Mesh Changes"));
			d_editorPanel.setModified(false);
			// Rechecked because the applied changes may alter how this mesh sits against the
			// others.
			updateAlignmentQuality(orig);
			return orig;
		}
		
		public guiPanel getEditorPanel()
		{
			return d_editorPanel;
		}
		
		public void addObserver(Observer o)
		{
			d_editorPanel.addObserver(o);
		}
		
		public void removeObserver(Observer o)
		{
			d_editorPanel.removeObserver(o);
		}

		////////////////////////////////////////////////////////////////////
		// ChangeListener
		////////////////////////////////////////////////////////////////////
		public void stateChanged(ChangeEvent e)
		{
			// The spinner shows a 1-based order, so subtracting one gives the target list index.
			int newOrder = ((Integer)d_spinner.getValue())-1;
			Grid grid = getList().getItem(getList().getSelectedIx());

         PyroMod domain = d_mgr.getDomain();
         domain.getTaskManager().exec(d_mgr.taskReorder(grid, newOrder), Intl.__("Reorder Meshes"));
			d_edix = newOrder;

			// After the reorder, the list view is refreshed, the spinner range is rebuilt around
			// the new position, and alignment is checked again against the reordered list.
			getList().updateModelView(d_mgr);
			updateSpinner(grid);
			updateAlignmentQuality(grid);
		}

		public GridPanel getGridPanel()
      { return d_panel; }
	}

	///////////////////////////////////////////////////////////////////////
	// NewAction
	///////////////////////////////////////////////////////////////////////
	private class NewAction extends guiAction 
	{
		public NewAction()
		{
			super(Intl.__("New"));
		}

		public void actionPerformed(ActionEvent ev)
		{
			// Pending edits are handled first; if preSave returns false, no dialog opens.
			if(!preSave())
				return;

			NewDlg dlg = 
				new NewDlg<>(d_mgr, Intl.__("MESH"), Intl.__("mesh"));
			PyroMod mediator = d_mgr.getDomain();
			if (dlg.doModal() == 1)
			{
				Grid grid = null;

            // Auto-sizing applies only to the first mesh, and only when a mediator is present to
            // supply the geometry.
            if ((d_mgr.size() == 0) && (mediator != null))
				{
					// size the first mesh to the bounds of the model geometry
					AABox bounds = GeomUtil.getBounds(mediator.getAllGeom(false));

					if (bounds.isValid())
					{
						double dx = bounds.getWidth();
						double dy = bounds.getDepth();
						double dz = bounds.getHeight();
						
						final double TINY = 0.01;
					
						// Every extent must exceed 0.01; a flat or empty box falls through to the
						// default grid.
						if ((dx > TINY) && (dy > TINY) && (dz > TINY))
						{
							double dc;
							// The smallest of the three candidate edges becomes a cubic cell size,
							// and the counts are rounded from it. For bounds of 10 x 4 x 3, dc =
							// min(0.5, 0.2, 0.5) = 0.2, giving nx = 50, ny = 20 and nz = 15.
							dc = Math.min(dx / (double)DEF_NX,
                     Math.min(dy / (double)DEF_NY,
                        dz / (double)DEF_NZ));
							int nx = (int)Math.round(dx / dc);
							int ny = (int)Math.round(dy / dc);
							int nz = (int)Math.round(dz / dc);
				
							grid = new Grid(dlg.getName(),
								new UnitPoint3D(bounds.getMin(), Geometry.LU),
								new UnitPoint3D(bounds.getMax(), Geometry.LU), nx, ny, nz);
					
						}
					}
				}

				// Used when there are existing meshes, no mediator, invalid bounds or too small an
				// extent.
				if (grid == null)
					grid = new Grid(dlg.getName());

				// The add runs through the task manager, then the list is refreshed and the new
				// mesh selected.
				TaskManager tasks = mediator.getTaskManager();
				tasks.exec(d_mgr.taskAdd(grid), Intl.__("New Mesh"));
				getList().updateModelView(d_mgr);
				getList().select(grid);
				updateActions();
			}
		}
	}
}
