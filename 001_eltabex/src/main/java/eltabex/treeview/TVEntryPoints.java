/*
 * Maps model classes to tree-view entry points that tell a Swing tree how to show the project
 * model: each entry point gives a node's name, icon, font, parent, children, membership test and
 * drag-and-drop rules. A static registry keyed by class is filled once when the class loads, and
 * it grows at runtime as ep resolves unregistered classes and caches each answer. The root PyroMod
 * lists nine fixed children, including a synthetic Results node that groups statistics and slices.
 * The getParent methods of the entry points point back up that same shape, so walking getParent
 * from a node ends at the model, whose parent is null. Drops check the dragged selection with
 * allOfType, and for composites also with isOwnParent, then run the reorder as a task through the
 * model's task manager.
 */
package eltabex.treeview;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Slice;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.ReorderObjectsTask;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.gui.guiUtil;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.geometry.objs.WallGeom;
import melvotra.gui.DecoratedIcon;
import melvotra.util.SortCache;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class TVEntryPoints {
	
	/**
	 * Small marker that newMgrIcon draws over manager icons. It must stay declared above the
	 * static block: that block creates the entry points, whose static icon fields call newMgrIcon,
	 * and this field would still be null if it were initialized later.
	 */
	private static final Icon s_mgrIcon = guiUtil.loadEltaBexIcon("manager8.png", 8);
	
	/**
	 * Registry from model class to its entry point, using raw types so one map holds entry points
	 * of every type. It is filled by the static block and extended lazily by ep(Class).
	 */
	private static final Map<Class, TVEntryPoint> s_entryPoints = new HashMap<Class, TVEntryPoint>();
	
	/**
	 * Single shared instance of the Results grouping node. Identity matters: StatMgrEP and
	 * SliceMgrEP return it as their parent, and RootEP and ResultsNodeEP hand out this same object
	 * as a child.
	 */
	private static final ResultsNode RESULTS_NODE = new ResultsNode();
	
	static {
		// Keys are exact classes and interfaces. Objects whose runtime class is not listed here,
		// such as any implementation of IDevice or IMeasurementStat, are resolved later by the
		// fallback in ep(Class).
		s_entryPoints.put(PyroMod.class, new RootEP());
		s_entryPoints.put(MaterialManager.class, new MatlMgrEP());
		s_entryPoints.put(Material.class, new MatlEP());
		s_entryPoints.put(ReactionList.class, new ReacMgrEP());
		s_entryPoints.put(Reaction.class, new ReacEP());
		s_entryPoints.put(SurfaceManager.class, new SurfaceMgrEP());
		s_entryPoints.put(Surface.class, new SurfaceEP());
		s_entryPoints.put(DeviceManager.class, new DevcMgrEP());
		s_entryPoints.put(IDevice.class, new DevcEP());
		s_entryPoints.put(ControlMgr.class, new CtrlMgrEP());
		s_entryPoints.put(ControlBridge.class, new CtrlEP());
		s_entryPoints.put(GridList.class, new GridMgrEP());
		s_entryPoints.put(Grid.class, new GridEP());
		s_entryPoints.put(ZoneMgr.class, new ZoneMgrEP());
		s_entryPoints.put(Zone.class, new ZoneEP());
		s_entryPoints.put(FDSComposite.class, new CompositeMgrEP());
		s_entryPoints.put(FDSObject.class, new FDSObjEP());
		s_entryPoints.put(ResultsNode.class, new ResultsNodeEP());
		s_entryPoints.put(StatisticMgr.class, new StatMgrEP());
		s_entryPoints.put(IMeasurementStat.class, new StatisticEP());
		s_entryPoints.put(SliceList.class, new SliceMgrEP());
		s_entryPoints.put(Slice.class, new SliceEP());
	}
	
	/**
	 * An exact key hit returns at once. Otherwise theUtil.findObjectForClass searches the
	 * registry, and its answer is stored under c so the next lookup is a plain hit. A null answer
	 * is stored too, but get still yields null afterwards, so the search simply runs again next
	 * time. The cast is unchecked: callers rely on the registry pairing each class with an entry
	 * point of that type.
	 */
	public static <T> TVEntryPoint<T> ep(Class<T> c) {
		TVEntryPoint tvep = s_entryPoints.get(c);
		if (tvep == null) {
			tvep = theUtil.findObjectForClass(s_entryPoints, c);
			s_entryPoints.put(c, tvep);
		}
		return (TVEntryPoint<T>)tvep;
	}
	
	/**
	 * Null x yields null. Dispatch uses the runtime class rather than T, so a subclass object gets
	 * whatever entry point is registered for, or found for, its own class.
	 */
	public static <T> TVEntryPoint<T> ep(T x) {
		if (x == null) {
			return null;
		}
		return (TVEntryPoint<T>)ep(x.getClass());
	}
	
	/**
	 * True when newParent is one of the dragged nodes or lies anywhere below one of them.
	 * CompositeMgrEP.canDrop uses this to refuse dropping a composite into itself or into its own
	 * descendants, which would make it its own ancestor.
	 */
	private static boolean isOwnParent(PyroMod mod, List<TreePath> paths, Object newParent) {
		for (TreePath path : paths) {
			if (isDescendent(mod, path.getLastPathComponent(), newParent)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Walks upward from child through each entry point's getParent, comparing by identity. It
	 * returns true on meeting parent, and false on reaching null or an object with no entry point.
	 * The walk stops at the model because RootEP.getParent returns null. Example: with composite B
	 * inside composite A, isDescendent(mod, A, B) checks B, getParent then gives A, which matches,
	 * so the result is true.
	 */
	private static boolean isDescendent(final PyroMod mod, final Object parent, final Object child) {
		Object find = child;
		while (true) {
			if (find == null) {
				return false;
			}
			if (parent == find) {
				return true;
			}
			TVEntryPoint tvep = ep(find);
			if (tvep == null) {
				return false;
			}
			find = tvep.getParent(mod, find);
		}
	}
	
	/**
	 * Tests the last component of every path against clazz. An empty list returns true.
	 */
	private static boolean allOfType(List<TreePath> paths, Class clazz) {
		for (TreePath path : paths) {
			if (!clazz.isInstance(path.getLastPathComponent())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Overlays s_mgrIcon on base to mark manager nodes. A null base gives null rather than a
	 * decorated icon.
	 */
	private static Icon newMgrIcon(Icon base) {
		if (base == null) {
			return null;
		}
		return new DecoratedIcon(base, s_mgrIcon, 3);
	}
	
	/**
	 * Marker type with no state. Its only instance, RESULTS_NODE, stands in the tree for the
	 * Results row, and registering ResultsNode.class lets ep find ResultsNodeEP for it.
	 */
	private static class ResultsNode {
	}
	
	public static class RootEP extends TVEntryPoint<PyroMod> {
		
		/** The child indexes. */
		public static final int ROW_GRIDS   = 0;
		public static final int ROW_ZONES   = ROW_GRIDS + 1;
		public static final int ROW_REACS   = ROW_ZONES + 1;
		public static final int ROW_MATS    = ROW_REACS + 1;
		public static final int ROW_SURFS   = ROW_MATS + 1;
		public static final int ROW_DEVICES = ROW_SURFS + 1;
		public static final int ROW_CONTROLS= ROW_DEVICES + 1;
		public static final int ROW_RESULTS = ROW_CONTROLS + 1;
		public static final int ROW_OBSTR   = ROW_RESULTS + 1;
		/**
		 * With ROW_GRIDS at 0 and each constant one above the last, ROW_OBSTR is 8 and NUM_ROWS is
		 * 9. This order must match the list in getChildren and the cases in getChild, so adding a
		 * row means changing all three together.
		 */
		public static final int NUM_ROWS    = ROW_OBSTR + 1;
		
		
		@Override
		public String getName(final PyroMod mod, final PyroMod object) {
			// The root node gets an empty name.
			return "";
		}
		
		@Override
		public boolean objectInModel(final PyroMod mod, final PyroMod object) {
			// Only the exact model instance passed in counts as in the model, compared by
			// identity.
			return object == mod;
		}
		
		@Override
		public boolean isLeaf(final PyroMod mod, final PyroMod object) {
			return false;
		}
		
		@Override
		public Collection<?> getChildren(final PyroMod mod, final PyroMod object) {
			// Arrays.asList builds a fixed-size list in ROW_ order, so RESULTS_NODE sits at index
			// 7, between the controls and the obstruction composite.
			return Arrays.asList(
					object.getGridManager(),
					object.getZoneMgr(),
					object.getReactions(),
					object.getMaterialMgr(),
					object.getSurfaceMgr(),
					object.getDevices(),
					object.getControls(),
					RESULTS_NODE,
					object.getObstructions()
			);
		}

		@Override
		public int getNumChildren(final PyroMod mod, final PyroMod object) {
			// Returns the constant 9 without building the list, so it stays correct only while
			// getChildren and getChild both list nine children.
			return NUM_ROWS;
		}

		@Override
		public boolean cacheIndexes(PyroMod mod, PyroMod object) {
			// Children here are served by index from getChild, whose positions are fixed by the
			// ROW_ constants.
			return false;
		}

		@Override
		public Object getChild(final PyroMod mod, final PyroMod object, int childIndex) {
			// An out-of-range index trips the assertion when assertions are enabled and otherwise
			// yields null.
			switch (childIndex) {
			case ROW_GRIDS: return object.getGridManager();
			case ROW_ZONES: return object.getZoneMgr();
			case ROW_REACS: return object.getReactions();
			case ROW_MATS: return object.getMaterialMgr();
			case ROW_SURFS: return object.getSurfaceMgr();
			case ROW_DEVICES: return object.getDevices();
			case ROW_CONTROLS: return object.getControls();
			case ROW_RESULTS: return RESULTS_NODE;
			case ROW_OBSTR: return object.getObstructions();
			default:
				assert false;
				return null;
			}
		}
		
		@Override
		public Object getParent(final PyroMod mod, final PyroMod object) {
			// This null parent is what ends the upward walk in isDescendent.
			return null;
		}
	}
	
	public static class ReacMgrEP extends TVEntryPoint<ReactionList> {
		/**
		 * Decorated with the manager marker, so the list node looks different from single reaction
		 * nodes, which use the plain reaction icon.
		 */
		public static final Icon ICON_REACT = newMgrIcon(guiUtil.loadEltaBexIcon("reaction16.gif"));
		
		@Override
		public Object getParent(final PyroMod mod, final ReactionList object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final ReactionList object) {
			return Intl.__("Reactions");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final ReactionList object) {
			return ICON_REACT;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final ReactionList object) {
			// Manager entry points test membership by identity against the model's current
			// instance, so a list object that mod no longer holds reports false.
			return object == mod.getReactions();
		}
	}
	
	public static class ReacEP extends TVEntryPoint<Reaction> {
		private static Icon ICON = guiUtil.loadEltaBexIcon("reaction16.gif");
		
		@Override
		public Object getParent(final PyroMod mod, final Reaction object) {
			return mod.getReactions();
		}
		
		@Override
		public Font getBaseFont(final PyroMod mod, final Reaction object) {
			// Active reactions are drawn bold; the others keep the base class font.
			if (object.isActive()) {
				return s_bold;
			} else {
				return super.getBaseFont(mod, object);
			}
		}

		@Override
		public Icon getIcon(final PyroMod mod, final Reaction object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Reaction object) {
			// Member entry points test membership through the owning manager's getExisting, and a
			// null result means the object is not in the model.
			return mod.getReactions().getExisting(object) != null;
		}
	}
	
	public static class MatlMgrEP extends TVEntryPoint<MaterialManager> {
		public static final Icon ICON_MATLDB = newMgrIcon(guiUtil.loadEltaBexIcon("surf.png"));
		
		@Override
		public Object getParent(final PyroMod mod, final MaterialManager object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final MaterialManager object) {
			return Intl.__("Materials");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final MaterialManager object) {
			return ICON_MATLDB;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final MaterialManager object) {
			return object == mod.getMaterialMgr();
		}
	}
	
	public static class MatlEP extends TVEntryPoint<Material> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("surf.png");
		
		@Override
		public Object getParent(final PyroMod mod, final Material object) {
			return mod.getMaterialMgr();
		}
		
		@Override
		public Icon getIcon(final PyroMod mod, final Material object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Material object) {
			return mod.getMaterialMgr().getExisting(object) != null;
		}
	}
	
	public static class SurfaceMgrEP extends TVEntryPoint<SurfaceManager> {
		public static final Icon ICON_SURFDB = newMgrIcon(guiUtil.loadEltaBexIcon("surf2a.gif"));
		
		@Override
		public Object getParent(final PyroMod mod, final SurfaceManager object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final SurfaceManager object) {
			return Intl.__("Surfaces");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final SurfaceManager object) {
			return ICON_SURFDB;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final SurfaceManager object) {
			return object == mod.getSurfaceMgr();
		}
	}
	
	public static class SurfaceEP extends TVEntryPoint<Surface> {
		public static final Icon DEF_ICON = guiUtil.loadEltaBexIcon("surf2a.gif");
		
		@Override
		public Object getParent(final PyroMod mod, final Surface object) {
			return mod.getSurfaceMgr();
		}
		
		@Override
		public Font getBaseFont(final PyroMod mod, final Surface object) {
			// Bold marks the surface that the simulation parameters name as the default surface,
			// compared by identity.
			if (object == mod.getSimParams().getMisc().getSurfDefault()) {
				return s_bold;
			} else {
				return super.getBaseFont(mod, object);
			}
		}
		
		@Override
		public boolean canRename(final PyroMod mod, final Surface surf) {
			// Predefined surfaces cannot be renamed.
			return !surf.isPredefined();
		}

		@Override
		public Icon getIcon(final PyroMod mod, final Surface object) {
			// Asks the surface for an icon at DEF_ICON's width and height, so it matches the size
			// of the fallback, and uses DEF_ICON itself when the surface supplies none.
			Icon icon = object.getIcon(DEF_ICON.getIconWidth(), DEF_ICON.getIconHeight());
			if (icon == null) {
				icon = DEF_ICON;
			}
			return icon;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Surface object) {
			return mod.getSurfaceMgr().getExisting(object) != null;
		}
	}
	
	public static class DevcMgrEP extends TVEntryPoint<DeviceManager> {
		/**
		 * Loaded through the system class loader by resource path, not through guiUtil, and shown
		 * without the manager decoration.
		 */
		public static final Icon ICON_DEVICE = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/sprk3.gif"));
		
		@Override
		public Object getParent(final PyroMod mod, final DeviceManager object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final DeviceManager object) {
			return Intl.__("Devices");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final DeviceManager object) {
			return ICON_DEVICE;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final DeviceManager object) {
			return object == mod.getDevices();
		}
	}
	
	public static class DevcEP extends TVEntryPoint<IDevice> {
		@Override
		public Object getParent(final PyroMod mod, final IDevice object) {
			return mod.getDevices();
		}
		
		@Override
		public Icon getIcon(final PyroMod mod, final IDevice object) {
			// Each device supplies its own icon.
			return object.getIcon();
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final IDevice object) {
			return mod.getDevices().getExisting(object) != null;
		}
	}
	
	public static class CtrlMgrEP extends TVEntryPoint<ControlMgr> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("or16.png");
		
		@Override
		public Object getParent(final PyroMod mod, final ControlMgr object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final ControlMgr object) {
			return Intl.__("Controls");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final ControlMgr object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final ControlMgr object) {
			return object == mod.getControls();
		}
	}
	
	/**
	 * There is no getIcon override here, so control nodes show whatever icon the base class gives.
	 */
	public static class CtrlEP extends TVEntryPoint<ControlBridge> {
		@Override
		public Object getParent(final PyroMod mod, final ControlBridge object) {
			return mod.getControls();
		}
		
		@Override
		public boolean objectInModel(final PyroMod mod, final ControlBridge object) {
			return mod.getControls().getExisting(object) != null;
		}
	}
	
	public static class GridMgrEP extends TVEntryPoint<GridList> {
		public static final Icon ICON_GRID = newMgrIcon(guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif"));
		
		@Override
		public Object getParent(final PyroMod mod, final GridList object) {
			return mod;
		}
		
		@Override
		public String getName(final PyroMod mod, final GridList object) {
			return Intl.__("Meshes");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final GridList object) {
			return ICON_GRID;
		}

		@Override
		public boolean cacheIndexes(PyroMod mod, GridList object) {
			return false;
		}

		@Override
		public Object getChild(final PyroMod mod, final GridList object, int childIndex) {
			// Index lookup goes straight to the GridList, with the index passed as a boxed
			// Integer.
			return object.get(Integer.valueOf(childIndex));
		}

		@Override
		public int indexOfChild(final PyroMod mod, final GridList parentObj, final Object child) {
			// Expects a Grid child; its position comes from the list's indexOf.
			assert(child instanceof Grid);
			return parentObj.indexOf((Grid)child);
		}

		@Override
		public boolean canDrop(final PyroMod mod, final List<TreePath> sources, final GridList targetParent) {
			// Accepts only selections made up entirely of Grid nodes.
			return allOfType(sources, Grid.class);
		}

		@Override
		public void drop(final PyroMod mod, final List<TreePath> sources, final GridList targetParent, final int targetIndex) {
			// The type is checked again so that a mixed selection is ignored here instead of
			// failing on the casts below.
			if (allOfType(sources, Grid.class)) {
				// Grids keep the order of the dragged paths. The model builds the reorder as a
				// task, and the task manager runs it under the Reorder Meshes label, rather than
				// this method changing the list itself.
				List<Grid> sourceGrids = new ArrayList<Grid>(sources.size());
				for (int i = 0; i < sources.size(); ++i) {
					Grid grid = (Grid)(sources.get(i).getLastPathComponent());
					sourceGrids.add(grid);
				}
				Task task = mod.taskReorderGrids(sourceGrids, targetIndex);
				mod.getTaskManager().exec(task, Intl.__("Reorder Meshes"));
			}
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final GridList object) {
			return object == mod.getGridManager();
		}
	}
	
	public static class GridEP extends TVEntryPoint<Grid> {
		private static Icon ICON = guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif");
		private static Icon ICON_EVAC = guiUtil.loadEltaBexIcon("3dgrid_evac16.gif");
		
		@Override
		public Object getParent(final PyroMod mod, final Grid object) {
			return mod.getGridManager();
		}
		
		@Override
		public Icon getIcon(final PyroMod mod, final Grid object) {
			// Evacuation meshes get their own icon.
			return object.getEvacuation() ? ICON_EVAC : ICON;
		}

		@Override
		public void setName(final PyroMod mod, final Grid object, final String name) {
			// Renaming goes through the grid list's rename task, run by the task manager, instead
			// of setting the name on the grid directly.
			mod.getTaskManager().exec(mod.getGridManager().taskRename(object, name), Intl.__("Rename"));
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Grid object) {
			return mod.getGridManager().getExisting(object) != null;
		}
	}
	
	public static class ZoneMgrEP extends TVEntryPoint<ZoneMgr> {
		public static final Icon ICON = newMgrIcon(guiUtil.loadEltaBexIcon("zones16.png"));
		
		@Override
		public String getName(final PyroMod mod, final ZoneMgr object) {
			return Intl.__("Zones");
		}

		@Override
		public Icon getIcon(final PyroMod mod, final ZoneMgr object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final ZoneMgr object) {
			return object == mod.getZoneMgr();
		}

		@Override
		public Object getParent(final PyroMod mod, final ZoneMgr object) {
			return mod;
		}
	}
	
	public static class ZoneEP extends TVEntryPoint<Zone> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("zones16.png");
		
		@Override
		public Icon getIcon(final PyroMod mod, final Zone object) {
			return ICON;
		}

		@Override
		public Object getParent(final PyroMod mod, final Zone object) {
			return mod.getZoneMgr();
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Zone obj) {
			return mod.getZoneMgr().getExisting(obj) != null;
		}
		
		@Override
		public boolean canRename(final PyroMod mod, final Zone obj) {
			// The outer zone cannot be renamed and is drawn bold.
			return !obj.isOuter();
		}
		
		@Override
		public Font getBaseFont(final PyroMod mod, final Zone object) {
			return object.isOuter() ? s_bold : super.getBaseFont(mod, object);
		}
	}
	
	public static class FDSObjEP extends TVEntryPoint<FDSObject> {
		public static final Icon VENT_ICON       = guiUtil.loadEltaBexIcon("vent16.gif");
		public static final Icon SLAB_ICON       = guiUtil.loadEltaBexIcon("triangle.png");
		public static final Icon WALL_ICON       = guiUtil.loadEltaBexIcon("block16_2.gif");
		public static final Icon INIT_REGION_ICON= guiUtil.loadEltaBexIcon("init16.png");
		public static final Icon PART_CLOUD_ICON = guiUtil.loadEltaBexIcon("partCloud16.gif");
		public static final Icon ABLOCK_ICON     = guiUtil.loadEltaBexIcon("cube16.png");
		public static final Icon AHOLE_ICON      = guiUtil.loadEltaBexIcon("hole16.gif");
		public static final Icon HOLE_ICON       = guiUtil.loadEltaBexIcon("wall_hole16.png");
		public static final Icon GEOMGROUP_ICON  = guiUtil.loadEltaBexIcon("geomgroup16.png");
		
		@Override
		public Object getParent(final PyroMod mod, final FDSObject object) {
			// Objects report their own parent composite.
			return object.getParent();
		}
		
		@Override
		public Icon getIcon(final PyroMod mod, final FDSObject object) {
			IGeom geom = object.getGeom();
			
			// strip away transforms
			while (geom instanceof TransformedGeom) {
				geom = ((TransformedGeom)geom).getBase();
			}
			
			// Tests run in order and the first match wins: geometry combined with role first, then
			// ExtrudedPoly and GeomGroup by geometry alone, then InitRegion, PartCloud and Vent by
			// object type. An AABoxGeom or WallGeom object that is neither an IObstruction nor an
			// IHole skips its geometry tests and falls through to the later ones, ending at the
			// base class icon if none of them fit.
			if (geom instanceof AABoxGeom && object instanceof IObstruction) {
				return ABLOCK_ICON;
			} else if (geom instanceof AABoxGeom && object instanceof IHole) {
				return AHOLE_ICON;
			} else if (geom instanceof WallGeom && object instanceof IObstruction) {
				return WALL_ICON;
			} else if (geom instanceof WallGeom && object instanceof IHole) {
				return HOLE_ICON;
			} else if (geom instanceof ExtrudedPoly) {
				return SLAB_ICON;
			} else if (geom instanceof GeomGroup) {
				return GEOMGROUP_ICON;
			} else if (object instanceof InitRegion) {
				return INIT_REGION_ICON;
			} else if (object instanceof PartCloud) {
				return PART_CLOUD_ICON;
			} else if (object instanceof Vent) {
				return VENT_ICON;
			} else {
				return super.getIcon(mod, object);
			}
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final FDSObject object) {
			// An object belongs to the model only if getPath finds a path to it from the root
			// obstruction composite.
			return FDSComposite.getPath(object, mod.getObstructions()) != null;
		}
	}
	
	public static class CompositeMgrEP extends TVEntryPoint<FDSComposite> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("composite16_2.gif");
		
		@Override
		public Icon getIcon(final PyroMod mod, final FDSComposite object) {
			return ICON;
		}

		@Override
		public SortCache cacheChildren(final PyroMod mod, final FDSComposite comp) {
			// Children come from a SortCache built over the composite's members.
			return new SortCache(comp.getMembers());
		}

		@Override
		public boolean canDrop(final PyroMod mod, final List<TreePath> sources, final FDSComposite targetParent) {
			// Every dragged node must be an FDSObject, and the target must be neither one of them
			// nor below one, so a composite is never dropped into its own subtree.
			return allOfType(sources, FDSObject.class) && !isOwnParent(mod, sources, targetParent); 
		}

		@Override
		public void drop(final PyroMod mod, final List<TreePath> sources, final FDSComposite targetParent, final int targetIndex) {
			// Repeated type check, so a drop of a mixed selection does nothing. The dragged
			// objects keep path order in the array handed to ReorderObjectsTask, which runs
			// through the task manager.
			if (allOfType(sources, FDSObject.class)) {
				FDSObject[] objs = new FDSObject[sources.size()];
				for (int i = 0; i < sources.size(); ++i) {
					objs[i] = (FDSObject)sources.get(i).getLastPathComponent();
				}
				ReorderObjectsTask task = new ReorderObjectsTask(mod, targetParent, objs, targetIndex);
				mod.getTaskManager().exec(task, Intl.__("Reorder Objects"));
			}
		}

		@Override
		public Object getParent(final PyroMod mod, final FDSComposite object) {
			// The root obstruction composite hangs directly under the model at ROW_OBSTR, so its
			// parent is mod; nested composites use their own parent link.
			if (object == mod.getObstructions()) {
				return mod;
			} else {
				return object.getParent();
			}
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final FDSComposite object) {
			// The root composite is accepted by identity; any other composite must be reachable by
			// getPath from that root.
			return object == mod.getObstructions() || FDSComposite.getPath(object, mod.getObstructions()) != null;
		}
	}
	
	public static class ResultsNodeEP extends TVEntryPoint<ResultsNode> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("composite16_2.gif");
		
		protected Icon getIcon(final PyroMod mod, final FDSComposite object) {
			return ICON;
		}

		@Override
		public boolean isLeaf(final PyroMod mod, final ResultsNode object) {
			return false;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final ResultsNode object) {
			// The Results node is always treated as part of the model.
			return true;
		}

		@Override
		public Object getParent(final PyroMod mod, final ResultsNode object) {
			return mod;
		}

		@Override
		public boolean canRename(final PyroMod mod, final ResultsNode object) {
			return false;
		}
	
		@Override
		public String getName(final PyroMod mod, final ResultsNode object) {
			return Intl.__("Results");
		}

		@Override
		public Collection<?> getChildren(final PyroMod mod, final ResultsNode object) {
			// Order matches getChild, with statistics at index 0 and slices at index 1;
			// getNumChildren returns 2 to match.
			return Arrays.asList(mod.getMsrStatMgr(), mod.getSlcfList());
		}

		@Override
		public int getNumChildren(final PyroMod mod, final ResultsNode object) {
			return 2;
		}

		@Override
		public boolean cacheIndexes(PyroMod mod, ResultsNode object) {
			return false;
		}

		@Override
		public Object getChild(final PyroMod mod, final ResultsNode object, int childIndex) {
			switch (childIndex) {
			case 0: return mod.getMsrStatMgr();
			case 1: return mod.getSlcfList();
			// Any other index yields null, and unlike RootEP there is no assertion.
			default:
				return null;
			}
		}
	}
	
	public static class StatMgrEP extends TVEntryPoint<StatisticMgr> {
		public static final Icon ICON = newMgrIcon(guiUtil.loadEltaBexIcon("stat16.png"));
		
		@Override
		public Icon getIcon(final PyroMod mod, final StatisticMgr object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final StatisticMgr object) {
			return object == mod.getMsrStatMgr();
		}
		
		@Override
		public String getName(final PyroMod mod, final StatisticMgr object) {
			return Intl.__("Statistics");
		}

		@Override
		public Object getParent(final PyroMod mod, final StatisticMgr object) {
			// Statistics and slices sit under the shared RESULTS_NODE, which links them back up to
			// the model during isDescendent walks.
			return RESULTS_NODE;
		}
	}
	
	public static class StatisticEP extends TVEntryPoint<IMeasurementStat> {
		public static final Icon ICON = guiUtil.loadEltaBexIcon("stat16.png");

		@Override
		public boolean objectInModel(final PyroMod mod, final IMeasurementStat object) {
			return mod.getMsrStatMgr().getExisting(object) != null;
		}

		@Override
		public Icon getIcon(final PyroMod mod, final IMeasurementStat object) {
			return ICON;
		}

		@Override
		public Object getParent(final PyroMod mod, final IMeasurementStat object) {
			return mod.getMsrStatMgr();
		}
	}
	
	public static class SliceMgrEP extends TVEntryPoint<SliceList> {
		private static final Icon ICON = newMgrIcon(guiUtil.loadEltaBexIcon("slices16.png"));
		
		@Override
		public Icon getIcon(final PyroMod mod, final SliceList object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final SliceList object) {
			return object == mod.getSlcfList();
		}
		
		@Override
		public String getName(final PyroMod mod, final SliceList object) {
			return Intl.__("Slices");
		}

		@Override
		public Object getParent(final PyroMod mod, final SliceList object) {
			return RESULTS_NODE;
		}
	}
	
	public static class SliceEP extends TVEntryPoint<Slice> {
		private static final Icon ICON = guiUtil.loadEltaBexIcon("slices16.png");

		@Override
		public Icon getIcon(final PyroMod mod, final Slice object) {
			return ICON;
		}

		@Override
		public boolean objectInModel(final PyroMod mod, final Slice object) {
			return mod.getSlcfList().getExisting(object) != null;
		}

		@Override
		public Object getParent(final PyroMod mod, final Slice object) {
			// The slice's parent is the list, and the list's parent is RESULTS_NODE, giving the
			// upward chain slice, slice list, Results node, model.
			return mod.getSlcfList();
		}
	}
}
