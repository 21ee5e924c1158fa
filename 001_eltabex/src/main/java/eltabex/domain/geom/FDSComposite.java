/*
 * Keeps a named group of FDSObjects that is itself an FDSObject, so groups can nest into a tree
 * whose parent links are kept by add, remove, clone and deserialization. Adding and removing
 * members reports the change, and the contents of nested groups, to the owning domain's events.
 * Group-wide properties such as colours, visibility, selection and evacuation go through
 * IObjectProp. A read combines the members' values into one common value or a sentinel, and a
 * write pushes the value down to every member. Undoable tasks wrap membership changes and
 * renaming.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.PyroCollection;
import eltabex.domain.managers.APyroManager;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;
import eltabex.domain.tasks.ASetNameTask;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.util.AUndoableTask;
import melvotra.util.FilteredCollection;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * An FDSComposite object is an FDSObject that contains a collection of FDSObject.
 */
public class FDSComposite extends APyroManager<FDSObject> implements FDSObject, Cloneable {
	static final long serialVersionUID = 1L;
	/**
	 * Sentinel, compared by identity, meaning members that support a property hold different
	 * values.
	 */
	public static final Object NON_UNIFORM = new Object();
	/**
	 * Sentinel, compared by identity, meaning no member supports a property, including when the
	 * group is empty.
	 */
	public static final Object NOT_SUPPORTED = new Object();
	private String d_name;
	private Collection<FDSObject> d_members;
	/**
	 * Transient, so neither flag nor parent link is serialized; readObject restores the members'
	 * parent links.
	 */
	private transient boolean d_selected;
	private transient FDSComposite d_parent = null;

	public FDSComposite() {
		this(Intl.__("Group"));
	}

	public FDSComposite(String name) {
		// An identity set, so membership uses ==, duplicates are ignored and insertion order is
		// the order members are iterated and sorted in.
		d_members = new LinkedIdentityHashSet();
		d_name = name;
	}

	@Override
	public IInPin getInputPin() {
		// A group has no signal input of its own.
		return null;
	}

	@Override
	public Class<FDSObject> getType() {
		return FDSObject.class;
	}

	/**
	 * Casts each object's input pin to OneLogicInPin, so a pin of another type throws
	 * ClassCastException, while a null pin, as a group returns, is added as null.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<OneLogicInPin> getInputPins(Iterator<? extends FDSObject> it) {
		Collection<OneLogicInPin> rM = new ArrayList<OneLogicInPin>();
		while (it.hasNext())
			rM.add((OneLogicInPin) it.next().getInputPin());
		return rM;
	}

	public Collection<FDSObject> getMembers() {
		// Returns the live member set, not a copy.
		return d_members;
	}

	public Collection<? extends FDSObject> toCollection() {
		return new PyroCollection<FDSObject>(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends FDSObject> Collection<T> toCollection(Class<T> type, boolean deep) {
		if (!deep) {
			if (type.equals(FDSObject.class))
				return (Collection<T>) d_members;
			new FilteredCollection<T>(d_members, type);
		}
		// Reached for deep queries and for shallow queries of a narrower type; with deep false it
		// only filters the direct members by type.
		return new FDSObjectCollection<T>(d_members, deep, type);
	}

	/**
	 * Makes a deep copy: each member is cloned recursively and reparented to the copy, and the
	 * copy starts unselected.
	 */
	public Object clone() {
		try {
			FDSComposite rM = (FDSComposite) super.clone();
			rM.d_selected = false;
			rM.d_members = new LinkedIdentityHashSet(d_members.size());
			Iterator<FDSObject> i = d_members.iterator();
			while (i.hasNext()) {
				FDSObject o = (FDSObject) i.next().clone();
				o.setParent(rM);
				rM.d_members.add(o);
			}
			return rM;
		} catch (Throwable x) {
			// rethrow always throws, so the return below is never reached; it only satisfies the
			// compiler.
			rethrow(x);
			return null;
		}
	}

	public FDSComposite getParent() {
		return d_parent;
	}

	public void setParent(FDSComposite g) {
		d_parent = g;
	}

	/**
	 * Searches only the direct subgroups, not the whole tree, and returns the first name match in
	 * member order, or null.
	 */
	public FDSComposite findComposite(String name) {
		Iterator<FDSComposite> i = getGroups().iterator();
		while (i.hasNext()) {
			FDSComposite g = i.next();
			if (g.getName().equals(name))
				return g;
		}
		return null;
	}

	private Collection<FDSComposite> getGroups() {
		return new FilteredCollection(d_members, FDSComposite.class);
	}

	/**
	 * Rejects the group itself and any of its ancestors, since adding either would make a cycle in
	 * the tree; a rejected object is left untouched.
	 */
	protected boolean add(FDSObject o) {
		boolean rM;
		if ((o instanceof FDSComposite) && (o == this || ((FDSComposite) o).isDecendent(this)))
			rM = false;
		else {
			d_members.add(o);
			rM = true;
			o.setParent(this);
			// Parent and domain are set before the events fire, so listeners see the new member
			// already linked into the tree.
			o.setDomain(getDomain());
			addedEvt(o);
			changedEvt(PyroMod.EVT_CHILDREN_ADDED);
			// The added group's own members and deeper contents must also be announced to the
			// domain, since addedEvt covers only the object itself.
			if (o instanceof FDSComposite)
				((FDSComposite) o).propagateAddition(getDomain());
		}
		return rM;
	}

	public boolean remove(FDSObject o) {
		boolean rM;
		// Only a direct member whose parent link points here can be removed; any other object is
		// reported on stderr and false is returned.
		if (o.getParent() == this) {
			rM = d_members.remove(o);
			if (rM) {
				o.setParent(null);
				o.setDomain(null);
				removedEvt(o);
				changedEvt(PyroMod.EVT_CHILDREN_REMOVED);
				if (o instanceof FDSComposite)
					((FDSComposite) o).propagateRemoval(getDomain());
			}
		} else {
			rM = false;
			System.err.println("Can't remove parent because parent was different " + this + " "
				+ o.getParent());
		}
		return rM;
	}

	/**
	 * Reports all direct members to the domain's events and then recurses into subgroups, so every
	 * object under a newly attached group is announced; a null domain does nothing.
	 */
	private void propagateAddition(PyroMod m) {
		if (m != null) {
			m.getEvents().added(d_members);
			Iterator<FDSComposite> i = getGroups().iterator();
			while (i.hasNext())
				i.next().propagateAddition(m);
		}
	}

	/**
	 * Mirror of propagateAddition for a detached group's subtree.
	 */
	private void propagateRemoval(PyroMod m) {
		if (m != null) {
			m.getEvents().removed(d_members);
			Iterator<FDSComposite> i = getGroups().iterator();
			while (i.hasNext())
				i.next().propagateRemoval(m);
		}
	}

	/**
	 * Tries every object even after a failure; the result is true only if all removals succeeded,
	 * and true for an empty collection.
	 */
	protected boolean removeAll(Collection<? extends FDSObject> c) {
		boolean rM = true;
		Iterator<? extends FDSObject> i = c.iterator();
		while (i.hasNext()) {
			FDSObject o = (FDSObject) i.next();
			rM &= remove(o);
		}
		return rM;
	}

	public boolean contains(FDSObject o) {
		return d_members.contains(o);
	}

	public int size() {
		return d_members.size();
	}

	public Iterator<FDSObject> iterator() {
		return d_members.iterator();
	}

	/**
	 * Walks up o's parent links and returns true if this group is found; an object with no parent
	 * is not a descendant.
	 */
	public boolean isDecendent(FDSObject o) {
		FDSComposite parent = o.getParent();
		return parent == this ? true : parent == null ? false : isDecendent(parent);
	}

	public String getName() {
		return d_name;
	}

	private void setName(String name) {
		d_name = name;
		// Fires a change event so views showing the name refresh.
		changedEvt();
	}

	public Task taskSetName(String name) {
		return new ASetNameTask(name) {
			protected void setName(String name) {
				FDSComposite.this.setName(name);
			}

			protected String getName() {
				return FDSComposite.this.getName();
			}
		};
	}

	public IFDSObjProps getFragGenerator() {
		return null;
	}

	public boolean isSelected() {
		return d_selected;
	}

	public void setSelected(boolean s) {
		// Updates are paused so pushing the flag to all members and the change event reach
		// listeners as one batch.
		pauseUpdates();
		d_selected = s;
		// Selecting a group selects or deselects every member, recursing through nested groups.
		setProperty(selProp, Boolean.valueOf(s));
		changedEvt(PyroMod.EVT_SEL);
		resumeUpdates();
	}

	/**
	 * Enables or disables the group and then every member recursively, in one paused batch.
	 */
	public void setEnabled(boolean e) {
		pauseUpdates();
		super.setEnabled(e);
		Iterator<FDSObject> i = d_members.iterator();
		while (i.hasNext())
			i.next().setEnabled(e);
		resumeUpdates();
	}

	public void setEvac(EvacProps props) {
		setProperty(evacProp, props);
	}

	public EvacProps getEvac() {
		Object rM = getProperty(evacProp);
		// Returns null when members disagree or none supports the property, so null cannot tell
		// "no value" apart from "mixed values".
		return rM == NOT_SUPPORTED || rM == NON_UNIFORM ? null : (EvacProps) rM;
	}

	public void setVisible(boolean b) {
		setProperty(visProp, Boolean.valueOf(b));
	}

	public boolean isVisible() {
		boolean rM;
		// Visible if the group is empty or at least one member is visible, unlike
		// getProperty(visProp), which would report mixed values as NON_UNIFORM.
		if (size() < 1)
			rM = true; // Empty group can be displayed
		else {
			rM = false;
			Iterator<FDSObject> i = d_members.iterator();
			while (i.hasNext())
				if (i.next().isVisible()) {
					rM = true;
					break;
				}
		}
		return rM;
	}

	/**
	 * Null-tolerant helper for a domain that may not be set.
	 */
	private static void pauseUpdates(PyroMod m) {
		if (m != null) {
			m.pauseUpdates();
		}
	}

	private static void resumeUpdates(PyroMod m) {
		if (m != null) {
			m.resumeUpdates();
		}
	}

	public void setColors(Color... colors) {
		setProperty(colorProp, colors);
	}

	public Color[] getColors() {
		Object rM = getProperty(colorProp);
		return rM == NOT_SUPPORTED || rM == NON_UNIFORM ? null : (Color[]) rM;
	}

	public static FDSComposite getCommonParentFromRoot(FDSObject[] o, FDSComposite root) {
		return getCommonParentFromRoot(Arrays.asList(o), root);
	}

	/**
	 * Finds the deepest group under root that contains every given object. Example: with root > A
	 * > B, an object in B and an object in A, the first path is [root, A, B]; B is not an ancestor
	 * of the second object, so x drops to A, which is returned.
	 */
	public static FDSComposite getCommonParentFromRoot(Collection<? extends FDSObject> g, FDSComposite root) {
		if (g.isEmpty()) {
			return root;
		} else {
			Iterator<? extends FDSObject> i = g.iterator();
			FDSComposite[] common = getPath(i.next(), root);
			// The first object does not lie under root, so root is the answer.
			if (common == null)
				return root;
			else {
				// Starts at the deepest group on the first object's path, its direct parent, and
				// only ever moves toward root.
				int x = common.length - 1;
				while (i.hasNext()) {
					FDSObject o = i.next();
					if (o == root)
						return root;
					else {
						while (!common[x].isDecendent(o))
							x--;
					}
				}
				return common[x];
			}
		}
	}

	/**
	 * Returns the groups from root down to o's direct parent, or null when o has no parent or root
	 * is not among its ancestors.
	 */
	public static FDSComposite[] getPath(FDSObject o, FDSComposite root) {
		LinkedList<FDSComposite> l = new LinkedList<FDSComposite>();
		getPath(o, root, l);
		if (l.isEmpty() || l.getFirst() != root)
			return null;
		else
			return l.toArray(new FDSComposite[l.size()]);
	}

	/**
	 * Builds the path bottom-up by prepending each parent until root or the top of the tree is
	 * reached.
	 */
	private static void getPath(FDSObject o, FDSComposite root, LinkedList<FDSComposite> l) {
		FDSComposite parent = o.getParent();
		if (parent != null) {
			l.addFirst(parent);
			if (parent != root)
				getPath(parent, root, l);
		}
	}

	/**
	 * Parent links are transient, so each member is pointed back at this group after default
	 * deserialization.
	 */
	private void readObject(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		Iterator<FDSObject> i = d_members.iterator();
		while (i.hasNext())
			i.next().setParent(this);
	}

	/**
	 * Reorders by copying the members out, sorting, and refilling the identity set, whose
	 * insertion order then becomes the sorted order.
	 */
	public void sortMembers() {
		FDSObject[] o = new FDSObject[d_members.size()];
		d_members.toArray(o);
		Arrays.sort(o, new FDSObjectComparator());
		d_members.clear();
		d_members.addAll(Arrays.asList(o));
		changedEvt(PyroMod.EVT_ORDER_CHANGED);
	}

	public String describeObject(FDSObject o) {
		return o.getName();
	}

	public FDSObject getExisting(FDSObject o) {
		// Identity lookup: a different but equal object is not treated as existing.
		return d_members.contains(o) ? o : null;
	}

	public boolean canMakeUnique(FDSObject o) {
		return false;
	}

	public Task taskMakeUnique(FDSObject o) {
		return null;
	}

	/**
	 * Inserts newSet before position i by rebuilding the whole member list. Example: members [a,
	 * b, c], i = 1, newSet [x] gives [a, x, b, c]; an i past the end appends.
	 */
	public Task taskInsert(int i, Collection<? extends FDSObject> newSet) {
		return new AUndoableTask() {
			private Collection<FDSObject> d_oldSet;

			public void run() {
				// Snapshot of the current order so undo can restore it exactly.
				d_oldSet = new ArrayList<FDSObject>(d_members);
				ArrayList<FDSObject> set = new ArrayList<FDSObject>(size() + newSet.size());
				Iterator<FDSObject> it = d_members.iterator();
				int pos = 0;
				while (pos < i && it.hasNext()) {
					set.add(it.next());
					pos++;
				}
				set.addAll(newSet);
				while (it.hasNext())
					set.add(it.next());
				pauseUpdates();
				// Rebuilding through clear and addAll makes the member set's insertion order match
				// the new list, with parent links and events handled by add and remove.
				taskClear().run();
				taskAddAll(set).run();
				resumeUpdates();
			}

			public void undo() {
				// Restores the snapshot taken by run, so undo needs a preceding run.
				pauseUpdates();
				taskClear().run();
				taskAddAll(d_oldSet).run();
				d_oldSet = null;
				resumeUpdates();
			}
		};
	}

	public Task taskAdd(FDSObject o) {
		// Single-object form of taskAddAll.
		return taskAddAll(Arrays.asList(new FDSObject[] { o }));
	}

	public Task taskAddAll(Collection<? extends FDSObject> c) {
		// The task calls back into add and remove, so cycle checks, reparenting and events apply
		// to its run and undo.
		return new APyroManAddTask<FDSObject>(this, c) {
			public boolean add(FDSObject o) {
				return FDSComposite.this.add(o);
			}

			public boolean remove(FDSObject o) {
				return FDSComposite.this.remove(o);
			}
		};
	}

	public Task taskRemove(FDSObject o, FDSObject replacement) {
		// A null replacement means plain removal with nothing put in its place.
		return taskRemoveAll(Arrays.asList(new FDSObject[] { o }),
			replacement == null ? null : Arrays.asList(new FDSObject[] { replacement }));
	}

	public Task taskRemoveAll(List<? extends FDSObject> oldSet, List<? extends FDSObject> newSet) {
		return new APyroManReplaceTask<FDSObject>(this, oldSet, newSet) {
			public boolean add(FDSObject o) {
				return FDSComposite.this.add(o);
			}

			public boolean remove(FDSObject o) {
				return FDSComposite.this.remove(o);
			}
		};
	}

	/**
	 * A recursive query for ALL objects in a set (and all subobjects)
	 */
	public static Collection<FDSObject> collectAllObjects(Collection<? extends FDSObject> set) {
		// Identity set, so each object is collected once even when reached twice.
		Collection<FDSObject> rM = new IdentityHashSet<FDSObject>(set.size());
		collectAllObjects(set, rM);
		return rM;
	}

	/**
	 * Adds each object and, for groups, all nested contents depth-first into rM.
	 */
	public static void collectAllObjects(Collection<? extends FDSObject> set,
		Collection<FDSObject> rM) {
		Iterator<? extends FDSObject> i = set.iterator();
		while (i.hasNext()) {
			FDSObject o = i.next();
			rM.add(o);
			if (o instanceof FDSComposite)
				collectAllObjects(((FDSComposite) o).toCollection(), rM);
		}
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps displayProps) {
		// The display combines the members' geometry and uses the props of DisplayGeom.EMPTY,
		// ignoring displayProps.
		return new DisplayGeom(getGeom(), DisplayGeom.EMPTY.props);
	}

	@Override
	public IGeom getGeom() {
		// Collects one geometry per member in member order, the order setGeom relies on when
		// pairing children back to members.
		List<IGeom> list = new ArrayList<IGeom>(d_members.size());
		for (FDSObject o : d_members)
			list.add(o.getGeom());
		return new GeomGroup(list);
	}

	@Override
	public void setGeom(IGeom geom) {
		Matrix4d xform = null;
		// Unwraps a transform so it can be applied to each child separately instead of to the
		// group as a whole.
		if (geom instanceof TransformedGeom) {
			TransformedGeom tx = TransformedGeom.collapse((TransformedGeom) geom);
			xform = tx.xform;
			geom = tx.geom;
		}

		// Applied only when the group has exactly one child per member, paired in iteration order;
		// any other geometry is ignored.
		if (geom instanceof GeomGroup
			&& ((GeomGroup) geom).children.size() == d_members.size()) {
			pauseUpdates();
			GeomGroup group = (GeomGroup) geom;
			Iterator<FDSObject> i = d_members.iterator();
			for (IGeom child : (List<IGeom>) (List) group.children) {
				if (xform != null)
					child = child.transform(xform, IGeom.XformOp.RETAINED);
				FDSObject e = i.next();
				e.setGeom(child);
			}
			resumeUpdates();
		}
	}

	public <ObjT, PropT> Object getProperty(IObjectProp<ObjT, PropT> prop) {
		return getProperty(prop, d_members);
	}

	@SuppressWarnings("unchecked")
	public static <ObjT, PropT> Object getProperty(IObjectProp<ObjT, PropT> prop,
		Collection<? extends FDSObject> members) {
		// Combines the members' values. Nothing supported gives NOT_SUPPORTED, one common value
		// gives that value, and two differing values give NON_UNIFORM. Example: colours [red] and
		// [red] give [red]; [red] and [blue] give NON_UNIFORM.
		if (members.isEmpty())
			return NOT_SUPPORTED;
		else {
			Object rM = NOT_SUPPORTED;
			Iterator<? extends FDSObject> i = members.iterator();
			while (i.hasNext()) {
				FDSObject o = i.next();
				Object x;
				// Members of the property's type are read directly; other groups are asked
				// recursively, and anything else is skipped.
				if (prop.getType().isInstance(o)) {
					x = prop.get((ObjT) o);
				} else if (o instanceof FDSComposite)
					x = ((FDSComposite) o).getProperty(prop);
				else
					continue;

				// One non-uniform member makes the whole result non-uniform, so scanning stops
				// early.
				if (x == NON_UNIFORM) {
					rM = NON_UNIFORM;
					break;
				} else if (x == NOT_SUPPORTED) {
					//Keep processing
				} else {
					if (rM == NOT_SUPPORTED) {
						rM = x;
					} else {
						if (!prop.equal((PropT) rM, (PropT) x)) {
							rM = NON_UNIFORM;
							break;
						}
					}
				}
			}
			return rM;
		}
	}

	@SuppressWarnings("unchecked")
	public <ObjT, PropT> void setProperty(IObjectProp<ObjT, PropT> prop, PropT value) {
		// Paused so each member's change is batched into one update.
		pauseUpdates();
		setProperty(prop, value, d_members);
		resumeUpdates();
	}

	/**
	 * Sets the value on every member of the property's type and recurses into other groups;
	 * members of neither kind are skipped.
	 */
	public static <ObjT, PropT> void setProperty(IObjectProp<ObjT, PropT> prop, PropT value,
		Collection<? extends FDSObject> members) {
		Iterator<? extends FDSObject> i = members.iterator();
		while (i.hasNext()) {
			FDSObject o = i.next();
			if (prop.getType().isInstance(o)) {
				prop.set((ObjT) o, value);
			} else if (o instanceof FDSComposite) {
				((FDSComposite) o).setProperty(prop, value);
			}
		}
	}

	/**
	 * Accessor for one property over objects of type ObjT; get returns Object so it can also
	 * return the NON_UNIFORM and NOT_SUPPORTED sentinels.
	 */
	public interface IObjectProp<ObjT, PropT> {
		public Class<ObjT> getType();

		public void set(ObjT o, PropT p);

		public Object get(ObjT o);

		public boolean equal(PropT o, PropT p);
	}

	public abstract static class AObjectProp<ObjT, PropT> implements IObjectProp<ObjT, PropT> {
		private final Class<ObjT> d_type;

		public AObjectProp(Class<ObjT> type) {
			d_type = type;
		}

		public Class<ObjT> getType() {
			return d_type;
		}

		/**
		 * Default comparison through theUtil.equal; subclasses for array values override it.
		 */
		public boolean equal(PropT a, PropT b) {
			return theUtil.equal(a, b);
		}
	}

	public static final IObjectProp colorProp = new AObjectProp<FDSObject, Color[]>(FDSObject.class) {
		public void set(FDSObject o, Color[] b) {
			o.setColors(b);
		}

		public Object get(FDSObject o) {
			return o.getColors();
		}

		// Arrays need element-wise comparison; reference equality would make equal colour arrays
		// look non-uniform.
		public boolean equal(Color[] a, Color[] b) {
			return Arrays.equals(a, b);
		}
	};

	public static final IObjectProp visProp = new AObjectProp<FDSObject, Boolean>(FDSObject.class) {
		public void set(FDSObject o, Boolean b) {
			o.setVisible(b);
		}

		public Object get(FDSObject o) {
			return o.isVisible();
		}
	};

	public static final IObjectProp selProp = new AObjectProp<FDSObject, Boolean>(FDSObject.class) {
		public void set(FDSObject o, Boolean b) {
			o.setSelected(b);
		}

		public Object get(FDSObject o) {
			return o.isSelected();
		}
	};

	public static final IObjectProp evacProp = new AObjectProp<FDSObject, EvacProps>(FDSObject.class) {
		public void set(FDSObject o, EvacProps e) {
			o.setEvac(e);
		}

		public Object get(FDSObject o) {
			return o.getEvac();
		}
	};

	// Throws the given throwable unchanged, without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		// The unchecked cast lets a checked exception escape without being declared; nothing is
		// ever returned.
		throw (T) x;
	}

	// ********************************
	/**
	* Comparator that orders FDSObjects as follows: <br>
	* (by name) <br>
	* Composite < Base
	*/
	private class FDSObjectComparator implements Comparator {
		/**
		 * Groups sort before non-groups; objects of the same kind compare by name ignoring case,
		 * so a null name throws NullPointerException.
		 */
		public int compare(Object o1, Object o2) {

			assert o1 instanceof FDSObject;
			assert o2 instanceof FDSObject;

			if (o1 instanceof FDSComposite && !(o2 instanceof FDSComposite)) {
				return -1;
			} else if (!(o1 instanceof FDSComposite) && (o2 instanceof FDSComposite)) {
				return 1;
			} else {
				String n1 = ((FDSObject) o1).getName();
				String n2 = ((FDSObject) o2).getName();

				return n1.compareToIgnoreCase(n2);
			}
		}
	}
}
