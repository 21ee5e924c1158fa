package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import eltabex.legacy_2006_2.melvotra.util.KeyableObject;
import melvotra.util.Task;

/** A domain object that can store other domain objects.  A
 * FDSComposite is an FDSObject and may itself be members in another
 * FDSComposite.  FDSComposite's are used to group objects together. 
 * This thus organizes a user's set of objects in a nice way.  This is
 * similar to a Composite GUI object in Swing.
 */
public class FDSComposite extends KeyableObject implements FDSObject, Serializable, Cloneable, IPyroManager<Integer, FDSObject> {

  static final long serialVersionUID = 1L;

  private String d_name;

  private List<FDSObject> d_members;
  private Set<FDSObject> d_obstSet;
  private Set<FDSComposite> d_compSet;
  private transient boolean d_selected;
  private transient ADomainObject<PyroMod> d_domainHelper = new ADomainObject<PyroMod>();
  private transient Map<FDSObject, Integer> d_objIndexMap;
  private FDSComposite d_parent = null;

  public FDSComposite() {
    this("Group");
  }

  public FDSComposite(String name) {
    d_members = new ArrayList<FDSObject>();
    d_obstSet = new HashSet<FDSObject>();
    d_compSet = new HashSet<FDSComposite>();
    d_name = name;
  }

  //-----------------------------------------------------------
  // Convenience Collection wrappers
  //-----------------------------------------------------------

  /** Wraps this FDSComposite in a PyroCollection<FDSObject> object.
   * @return the PyroCollection object
   */
  public Collection<? extends FDSObject> toCollection() {
    return new PyroCollection<FDSObject>(this);
  }

  public <T extends FDSObject> Collection<T> toCollection(Class<T> type, boolean collectComposites) {
    return new FDSObjectCollection<T>(Arrays.asList(this), collectComposites, type);
  }

  public static FDSObjectCollection<FDSObject> toCollection(Collection<? extends FDSObject> c) {
    return toCollection(c, true);
  }

  public static FDSObjectCollection<FDSObject> toCollection(Collection<? extends FDSObject> c, boolean collectComposites) {
    return new FDSObjectCollection<FDSObject>(c, collectComposites, FDSObject.class);
  }

  public static FDSObjectCollection<FDSObject> toCollection(FDSObject... args) {
    return toCollection(Arrays.asList(args));
  }
  /** When true, includes composites in the returned collection  */
  public static FDSObjectCollection<FDSObject> toCollection(boolean collectComposites,
      FDSObject... args) {
    return toCollection(Arrays.asList(args), collectComposites);
  }

  //-----------------------------------------------------------
  // Clone
  //-----------------------------------------------------------

  /** Returns an exact, deep, independent copy of this object */
  @Override
  public Object clone() {
    // super.clone() copies fields shallowly, so every collection and the domain helper must be
    // replaced. Otherwise the copy would share members and listeners with the original.
    try {
      FDSComposite snap = (FDSComposite)super.clone();

      // Our domain helper needs to be wiped
      snap.d_domainHelper = new ADomainObject<PyroMod>(); // new domain helper
      snap.d_selected = false;

      // Each member is cloned and parented to the copy.
      snap.d_members = new Vector<FDSObject>(d_members.size());
      snap.d_obstSet = new HashSet<FDSObject>(d_obstSet.size());
      snap.d_compSet = new HashSet<FDSComposite>(d_compSet.size());
      for (FDSObject child : d_members) {
        FDSObject snapChild = (FDSObject)child.clone();
        // The cloned children must point at the copy; left alone, clone() would keep them parented
        // to the original composite.
        snapChild.setParent(snap);
        snap.d_members.add(snapChild);
        if (snapChild instanceof FDSComposite) snap.d_compSet.add((FDSComposite)snapChild);
        else snap.d_obstSet.add(snapChild);
      }
      // The cloned index cache maps the original members, so it is dropped and rebuilt on first
      // use.
      snap.clearIndexCache();

      return snap;
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * Replaces name and members with deep clones of other's members. Updates on this object's own
   * domain helper are paused for the duration so listeners are not notified for each removal and
   * add. If a step throws, resumeUpdates is skipped.
   */
  private void imprint(FDSComposite other) {
    try {
      d_domainHelper.pauseUpdates();

      setName(other.d_name);
      // The members are copied into a separate list before removal, because removing from
      // d_members while iterating it would throw a concurrent modification error.
      Vector<FDSObject> toRemove = new Vector<FDSObject>(this.size());
      toRemove.addAll(toCollection());
      taskRemoveAll(toRemove, null).run();
      for (FDSObject child : other.toCollection()) {
        // Each child is cloned so that this composite never shares a member, or that member's
        // parent link, with other.
        child = (FDSObject)child.clone();
        child.setParent(this);
        taskAdd(child).run();
      }

      d_domainHelper.resumeUpdates();
    } catch (Throwable t) { throw rethrow(t); }
  }

  public Task taskImprint(Object other) {
    // Returns null for anything that is not an FDSComposite; callers must check for it.
    if (!(other instanceof FDSComposite)) return null;
    return new AImprintTask<FDSComposite>(this, (FDSComposite)other, FDSComposite.class) {
      protected void imprint(FDSComposite target, FDSComposite other) {
        target.imprint(other);
      }
    };
  }

  //-----------------------------------------------------------
  // Equality Methods
  //-----------------------------------------------------------

  /** Tests for equality against an object.  To be considered equal, the
   *  other object must be an FDSComposite with equal member lists.
   *  @param o the other object to compare this FDSComposite to.
   */
  @Override
  public boolean equals(Object o) {
    // Compares member lists in order using the members' equals(), so group names do not affect
    // equality. hashCode is not overridden to match.
    if (!(o instanceof FDSComposite)) return false;
    if (!((FDSComposite)o).d_members.equals(d_members)) return false;
    return true;
  }

  //-----------------------------------------------------------
  // Decendent Methods
  //-----------------------------------------------------------

  /** Only root composites should not have a parent */
  public FDSComposite getParent()
    { return d_parent; }

  /** Only root composites should not have a parent */
  public void setParent(FDSComposite parent)
    { d_parent = parent; }

  //-----------------------------------------------------------
  // Move / Relocate Methods
  //-----------------------------------------------------------

  public Task taskTranslateObject(final UnitPoint3D delta) {
    // Member tasks are queued only when the composite task begins, so members added after this
    // task is created are still moved.
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskTranslateObject(delta));
        }
      }
    };
  }

  public Task taskMirrorObject(final int axis, final UnitDouble offset) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskMirrorObject(axis, offset));
        }
      }
    };
  }

  public Task taskScaleObject(final UnitPoint3D base, final Tuple3d scale) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskScaleObject(base, scale));
        }
      }
    };
  }

  public Task taskRotateObject(final UnitPoint3D base, final Vector3d rotAxis, final UnitDouble amount) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskRotateObject(base, rotAxis, amount));
        }
      }
    };
  }

  //-----------------------------------------------------------
  // Set-like Methods
  //-----------------------------------------------------------

  private boolean add(FDSObject toAdd)
    { return add(toAdd, size()); }

  /** Checks for cycles -- you can't add an ancestor or yourself
   */
  private boolean add(FDSObject toAdd, int index) {
    if (toAdd instanceof FDSComposite) {
      if (toAdd == this || ((FDSComposite)toAdd).isDecendent(this)) return false;
      // A member is recorded in both d_members and exactly one of d_compSet or d_obstSet;
      // contains() and isDecendent() read only the sets, so the two must stay in step.
      d_compSet.add((FDSComposite)toAdd);
    } else {
      d_obstSet.add(toAdd);
    }
    d_members.add(index, toAdd);
    toAdd.setParent(this);

    // The new member joins every domain of this composite before the add event fires, so listeners
    // see it with its domains already set.
    ADomainObject.addDomains(toAdd, getDomains());
    clearIndexCache();
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, toAdd, 3));
    // A composite that is added also announces its whole subtree, so listeners learn of nested
    // members and not only the direct child.
    if (toAdd instanceof FDSComposite) ((FDSComposite)toAdd).propagateEvent(3);
    return true;
  }

  /**
   * get() throws on an index out of range, so the null check only matters if a null element was
   * stored.
   */
  private FDSObject remove(int index) {
    FDSObject obj = d_members.get(index);
    if (obj == null) return null;
    d_members.remove(index);
    d_obstSet.remove(obj);
    d_compSet.remove(obj);
    clearIndexCache();
    // The parent link is cleared only if it still points here. A member already re-parented
    // elsewhere keeps its link, and a message is printed instead.
    if (obj.getParent() == this) obj.setParent(null);
    else System.err.println("Can't remove parent because parent was different " + this + " " + obj.getParent());
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, obj, 4));
    if (obj instanceof FDSComposite) ((FDSComposite)obj).propagateEvent(4);

    // Domains are removed after the remove events fire, so listeners in those domains still
    // receive the events.
    ADomainObject.removeDomains(obj, getDomains());
    return obj;
  }

  private boolean remove(FDSObject toRemove) {
    // The identity scan is used rather than the cache, because the cache may be stale during batch
    // removals and because equals() is not used for members.
    int index = indexOfUncached(toRemove);
    if (index < 0) return false;
    return remove(index) != null;
  }

  /**
   * Fires one event naming all direct members, then recurses into child composites. The depth of
   * the recursion equals the depth of nesting.
   */
  private void propagateEvent(int type) {
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, d_members, type));
    for (FDSComposite compo : d_compSet) compo.propagateEvent(type);
  }

  /** Removes each of the given objects.  Returns true if all
   *  objects were removed correctly, false only if one could not be found
   *  for removal.
   */
  private boolean removeAll(Collection<? extends FDSObject> toRemove) {
    // Removal continues past a missing object, so the others are still removed and only the return
    // value reports the miss.
    boolean allFound = true;
    for (FDSObject obj : toRemove) {
      if (!remove(obj)) allFound = false;
    }
    return allFound;
  }

  /** Set-like containment method, local (non-recursive), and doesn't check
   *  indirect members.
   */
  public boolean contains(FDSObject search) {
    // Checks only direct members, choosing the set by type; use isDecendent for a search at any
    // depth.
    if (search instanceof FDSComposite) return d_compSet.contains(search);
    else return d_obstSet.contains(search);
  }

  /**
   * Range check only: true for 0 <= index < size(), whatever is stored there.
   */
  public boolean contains(Integer index) {
    return (index < d_members.size()) && (index >= 0);
  }

  public boolean containsAll(Collection<? extends Integer> indices) {
    return APyroDomainManager.containsAll(this, indices);
  }

  public boolean isEmpty() {
    return d_members.isEmpty();
  }

  public FDSObject[] toArray() {
    return toArray(new FDSObject[size()]);
  }

  public FDSObject[] toArray(FDSObject[] obj) {
    return d_members.toArray(obj);
  }

  public Iterator<FDSObject> iterator() {
    return new FDSObjectIterator(this, false);
  }

  public int size() {
    return d_members.size();
  }

  //-----------------------------------------------------------
  // List methods (besides remove and add), basic indexing
  //-----------------------------------------------------------

  public FDSObject get(Integer index) {
    return d_members.get(index);
  }

  //-----------------------------------------------------------
  // Index Domain Methods
  //-----------------------------------------------------------

  private void clearIndexCache()
    { d_objIndexMap = null; }

  /**
   * Built on demand. Every change to d_members must call clearIndexCache(), or indexOf returns
   * stale positions.
   */
  private void buildIndexCache() {
    if (d_objIndexMap == null) {
      d_objIndexMap = new HashMap<FDSObject, Integer>(d_members.size());
      for (int i = 0;i < d_members.size(); i++)
        d_objIndexMap.put(d_members.get(i), i);
    }
  }

  /** This overload uses a cached object-to-index map.
   */
  public int indexOf(FDSObject obj) {
    buildIndexCache();
    Integer i = d_objIndexMap.get(obj);
    if (i == null) return -1;
    else return i;
  }

  public int indexOfUncached(FDSObject obj) {
    for (int i = 0; i < d_members.size(); i++) {
      if (d_members.get(i) == obj) return i;
    }
    return -1;
  }

  /**
   * Searches the direct members, then recurses through child composites. A composite does not
   * count as its own descendant.
   */
  public boolean isDecendent(FDSObject obj) {
    if (contains(obj)) return true;

    for (FDSComposite compositeKid : d_compSet) {
      if (compositeKid.isDecendent(obj)) return true;
    }
    return false;
  }

  //-----------------------------------------------------------
  // Type Methods
  //-----------------------------------------------------------

  public String getFDSType()
    { return ""; }

  /** Collects the input records of all members.
   */
  public Collection <FDSInputRecord> getInputRecords() {
    ArrayList <FDSInputRecord> records = new ArrayList<FDSInputRecord>(1);
    getInputRecords(records);
    return records;
  }

  public void getInputRecords(Collection <FDSInputRecord> records) {
    for (FDSObject child : d_members) {
      child.getInputRecords(records);
    }
  }

  public void getGeometry(Geometry geom) {
    // Visible members draw into a temporary Geometry that is merged into geom in one call at the
    // end.
    Geometry geometry = new Geometry();
    for (FDSObject obj : d_members)
      if (obj.isVisible()) obj.getGeometry(geometry);
    geom.addGeometry(geometry);
  }

  public UnitPoint3D getMinPoint() {
    return getMinPoint(new FDSObjectIterator(this, false));
  }

  /**
   * Returns the origin for an empty iterator rather than the MAX_VALUE sentinels. Otherwise
   * returns the per-axis minimum in meters of each member's minimum point.
   */
  public static UnitPoint3D getMinPoint(Iterator<? extends FDSObject> members) {
    double minX = 0;
    double minY = 0;
    double minZ = 0;
    BaseUnit unit = SI.METER;

    if (members.hasNext()) {
      minX = Double.MAX_VALUE;
      minY = Double.MAX_VALUE;
      minZ = Double.MAX_VALUE;
      while (members.hasNext()) {
        FDSObject obj = members.next();
        UnitPoint3D tmpPt = obj.getMinPoint();
        if (tmpPt.x(unit) < minX)
          minX = tmpPt.x(unit);
        if (tmpPt.y(unit) < minY)
          minY = tmpPt.y(unit);
        if (tmpPt.z(unit) < minZ)
          minZ = tmpPt.z(unit);
      }
    }

    return new UnitPoint3D(minX, minY, minZ, unit);
  }

  public UnitPoint3D getMaxPoint() {
    return getMaxPoint(new FDSObjectIterator(this, false));
  }

  /**
   * Same as getMinPoint, mirrored. The start value is -MAX_VALUE, not MIN_VALUE, because MIN_VALUE
   * is the smallest positive double.
   */
  public static UnitPoint3D getMaxPoint(Iterator<? extends FDSObject> members) {
    double maxX = 0;
    double maxY = 0;
    double maxZ = 0;
    BaseUnit unit = SI.METER;

    if (members.hasNext()) {
      maxX = -Double.MAX_VALUE;
      maxY = -Double.MAX_VALUE;
      maxZ = -Double.MAX_VALUE;
      while (members.hasNext()) {
        FDSObject o = members.next();
        UnitPoint3D tmpPt = o.getMaxPoint();
        if (tmpPt.x(unit) > maxX)
          maxX = tmpPt.x(unit);
        if (tmpPt.y(unit) > maxY)
          maxY = tmpPt.y(unit);
        if (tmpPt.z(unit) > maxZ)
          maxZ = tmpPt.z(unit);
      }
    }

    return new UnitPoint3D(maxX, maxY, maxZ, unit);
  }

  //-----------------------------------------------------------
  // Property Methods
  //-----------------------------------------------------------

  public String getName()
    { return d_name; }

  private void setName(String name) {
    d_name = name;
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 5));
  }

  public Task taskSetName(String name) {
    return new ASetNameTask(name) {
      protected void setName(String name) { FDSComposite.this.setName(name); }
      protected String getName() { return FDSComposite.this.getName(); }
    };
  }

  public boolean isSelected()
    { return d_selected; }

  public void setSelected(boolean selected) {
    d_selected = selected;
    // Updates are paused so each member's selection change does not notify separately; a single
    // composite event follows before updates resume.
    ADomainObject.pauseUpdates(this);
    for (FDSObject obj : d_members)
      obj.setSelected(selected);
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 0));
    ADomainObject.resumeUpdates(this);
  }

  public void setVisible(boolean visible) {
    ADomainObject.pauseUpdates(this, false);
    for (FDSObject obj : d_members) obj.setVisible(visible);
    ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 1));
  }

  /** Returns false only if the composite has members and none of them
   *  is visible.
   */
  public boolean isVisible() {
    // An empty group reports visible, so it is not hidden from views that filter on isVisible.
    if (size() < 1) return true;
    for (FDSObject obj : d_members)
      if (obj.isVisible()) return true;
    return false;
  }

  public int getNumFaces() {
    assert false : "Warning!! -- unimplemented";
    return 0;
  }

  public IFace getFace(int faceIndex) {
    assert false : "Warning!! -- unimplemented";
    return null;
  }

  private static void pauseUpdates(Set<PyroMod> domains) {
    for (PyroMod domain : domains) domain.pauseUpdates();
  }

  private static void resumeUpdates(Set<PyroMod> domains) {
    for (PyroMod domain : domains) domain.resumeUpdates();
  }

  /** Convenience method.  Sets the material of every member
   *  object in this group */
  public void setMaterial(Material mat) {
    setMaterial(mat, new FDSObjectIterator(this, false), getDomains());
  }

  /** Convenience method.  Sets the material of every primative
   *  object in <i>toChange</i> */
  public static void setMaterial(Material mat,
      FDSObjectIterator toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      toChange.next().setMaterial(mat);
    }
    resumeUpdates(domains);
  }

  /** Convenience method.  Sets the material of every member
   *  object in this group */
  public void setMaterial(int ifid, Material mat) {
    setMaterial(ifid, mat, new FDSObjectIterator(this, false), getDomains());
  }

  /** Convenience method.  Sets the material of every primative
   *  object in <i>toChange</i> */
  public static void setMaterial(int ifid, Material mat,
      FDSObjectIterator toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      toChange.next().setMaterial(ifid, mat);
    }
    resumeUpdates(domains);
  }

  /** Returns the material of an arbitrary primative object in the group or
   *  null if the materials differ or all of the members are composites. */
  public Material getMaterial() {
    return getMaterial(d_members);
  }

  /** Returns the material of an arbitrary primative object in the collection
   *  or null if the materials differ or all of the members are composites. */
  public static Material getMaterial(Collection<? extends FDSObject> objs) {
    // The uniformity check comes first, so mixed materials give null before any member is
    // examined.
    if (isUniformMaterial(objs.iterator())) {
      if (objs.size() < 1) return null;
      for (FDSObject obj : objs) {
        Material mat = obj.getMaterial();
        if (mat != null) return mat;
      }
      return null; // all composites!
    } else return null;
  }

  /** Convenience method.  Sets the color of every member
   *  object in this group */
  public void setColor(Color color) {
    setColor(color, new FDSObjectIterator(this, false), getDomains());
  }

  /** Convenience method.  Sets the color of every primative
   *  object in <i>toChange</i> */
  public static void setColor(Color color,
      FDSObjectIterator toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      FDSObject obj = toChange.next();
      obj.setColor(color);
    }
    resumeUpdates(domains);
  }

  /** Returns the color of an arbitrary primative object in the group.
   *  If it is the only primative object in the group, then its color
   *  is returned, otherwise the color of the first object in the group
   *  is returned.  If the group is empty the null is returned. */
  public Color getColor() {
    return getColor(new DeepFDSObjectIterator(this));
  }

  /** Returns the color of an arbitrary primative object in the group.
   *  If it is the only primative object in the group, then its color
   *  is returned, otherwise the color of the first object in the group
   *  is returned.  If the group is empty the null is returned. */
  public static Color getColor(Iterator<? extends FDSObject> iter) {
    // Only the first object from the iterator is read. Whether a color is uniform is up to the
    // caller, using isUniformColor.
    FDSObject obj = null;
    if (!iter.hasNext()) return null;
    obj = iter.next();
    return obj.getColor();
  }

  /** Returns false IFF the group consists of more than one primative
   *  object and at least one of the primative objects in the group
   *  has a color different from another object in the group.
   */
  public boolean isUniformColor() {
    return isUniformColor(new DeepFDSObjectIterator(this));
  }

  /** Returns false IFF the group consists of more than one primative
   *  object and at least one of the primative objects in the group
   *  has a color different from another object in the group.
   */
  public static boolean isUniformColor(Iterator<? extends FDSObject> iter) {
    if (!iter.hasNext()) return true;

    Color firstColor = iter.next().getColor();
    while (iter.hasNext()) {
      Color color = iter.next().getColor();
      // Colors are compared null-safely by equals(); two null colors match.
      if (firstColor == null ? color != null : !firstColor.equals(color)) return false;
    }
    return true;
  }

  /** Convenience method.  Sets the sawtoothed flag on every Wall,
   *  AlignedBlock or Slab object in this FDSComposite. */
  public void setIsSawtoothed(boolean sawtoothed) {
    setIsSawtoothed(sawtoothed, new DeepFDSObjectIterator(this), getDomains());
  }

  /** Convenience method.  Sets the sawtoothed flag on every Wall,
   *  AlignedBlock or Slab object in <i>toChange</i>. */
  public static void setIsSawtoothed(boolean sawtoothed,
      Iterator<? extends FDSObject> toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      FDSObject obj = toChange.next();
      if (obj instanceof Wall)
        ((Wall)obj).setIsSawtoothed(sawtoothed);
      else if (obj instanceof AlignedBlock)
        ((AlignedBlock)obj).setIsSawtoothed(sawtoothed);
      else if (obj instanceof Slab)
        ((Slab)obj).setIsSawtoothed(sawtoothed);
    }
    resumeUpdates(domains);
  }

  /** Convenience method.  Returns the sawtoothed flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public boolean isSawtoothed() {
    return isSawtoothed(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns the sawtoothed flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public static boolean isSawtoothed(Iterator<? extends FDSObject> iter) {
    // Members that are not a Wall, AlignedBlock or Slab are skipped. The first one that is decides
    // the result.
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall)
        return ((Wall)obj).isSawtoothed();
      else if (obj instanceof AlignedBlock)
        return ((AlignedBlock)obj).isSawtoothed();
      else if (obj instanceof Slab)
        return ((Slab)obj).isSawtoothed();
    }
    return false;
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a sawtooth flag different from another object in
   *  the group.
   */
  public boolean isUniformSawtoothed() {
    return isUniformSawtoothed(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a sawtooth flag different from another object in
   *  the group.
   */
  public static boolean isUniformSawtoothed(Iterator<? extends FDSObject> iter) {
    // Objects of other types are ignored, so a group with no Wall, AlignedBlock or Slab counts as
    // uniform.
    boolean firstSawtooth = false;
    boolean firstFound = false;
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall) {
        if (!firstFound) {
          firstSawtooth = ((Wall)obj).isSawtoothed();
          firstFound = true;
        } else if (((Wall)obj).isSawtoothed() != firstSawtooth) return false;
      } else if (obj instanceof AlignedBlock) {
        if (!firstFound) {
          firstSawtooth = ((AlignedBlock)obj).isSawtoothed();
          firstFound = true;
        } else if (((AlignedBlock)obj).isSawtoothed() != firstSawtooth) return false;
      } else if (obj instanceof Slab) {
        if (!firstFound) {
          firstSawtooth = ((Slab)obj).isSawtoothed();
          firstFound = true;
        } else if (((Slab)obj).isSawtoothed() != firstSawtooth) return false;
      }
    }
    return true;
  }


  /** Convenience method.  Sets the thickened flag on every Wall,
   *  AlignedBlock or Slab object in this FDSComposite. */
  public void setIsThickened(boolean thickened) {
    setIsThickened(thickened, new DeepFDSObjectIterator(this), getDomains());
  }

  /** Convenience method.  Sets the thickened flag on every Wall,
   *  AlignedBlock or Slab object in <i>toChange</i>. */
  public static void setIsThickened(boolean thickened,
      Iterator<? extends FDSObject> toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      FDSObject obj = toChange.next();
      if (obj instanceof Wall)
        ((Wall)obj).setIsThickened(thickened);
      else if (obj instanceof AlignedBlock)
        ((AlignedBlock)obj).setIsThickened(thickened);
      else if (obj instanceof Slab)
        ((Slab)obj).setIsThickened(thickened);
    }
    resumeUpdates(domains);
  }

  /** Convenience method.  Returns the thickened flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public boolean isThickened() {
    return isThickened(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns the thickened flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public static boolean isThickened(Iterator<? extends FDSObject> iter) {
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall)
        return ((Wall)obj).isThickened();
      else if (obj instanceof AlignedBlock)
        return ((AlignedBlock)obj).isThickened();
      else if (obj instanceof Slab)
        return ((Slab)obj).isThickened();
    }
    return false;
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a thickened flag different from another object in
   *  the group.
   */
  public boolean isUniformThickened() {
    return isUniformThickened(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a thickened flag different from another object in
   *  the group.
   */
  public static boolean isUniformThickened(Iterator<? extends FDSObject> iter) {
    boolean firstThickened = false;
    boolean firstFound = false;
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall) {
        if (!firstFound) {
          firstThickened = ((Wall)obj).isThickened();
          firstFound = true;
        } else if (((Wall)obj).isThickened() != firstThickened) return false;
      } else if (obj instanceof AlignedBlock) {
        if (!firstFound) {
          firstThickened = ((AlignedBlock)obj).isThickened();
          firstFound = true;
        } else if (((AlignedBlock)obj).isThickened() != firstThickened) return false;
      } else if (obj instanceof Slab) {
        if (!firstFound) {
          firstThickened = ((Slab)obj).isThickened();
          firstFound = true;
        } else if (((Slab)obj).isThickened() != firstThickened) return false;
      }
    }
    return true;
  }

  /** Convenience method.  Sets the permits-hole flag on every Wall,
   *  AlignedBlock or Slab object in this FDSComposite. */
  public void setPermitsHole(boolean permitsHole) {
    setPermitsHole(permitsHole, new DeepFDSObjectIterator(this), getDomains());
  }

  /** Convenience method.  Sets the permits-hole flag on every Wall,
   *  AlignedBlock or Slab object in <i>toChange</i>. */
  public static void setPermitsHole(boolean permitsHole,
      Iterator<? extends FDSObject> toChange, Set<PyroMod> domains) {
    pauseUpdates(domains);
    while (toChange.hasNext()) {
      FDSObject obj = toChange.next();
      if (obj instanceof Wall)
        ((Wall)obj).setPermitsHole(permitsHole);
      else if (obj instanceof AlignedBlock)
        ((AlignedBlock)obj).setPermitsHole(permitsHole);
      else if (obj instanceof Slab)
        ((Slab)obj).setPermitsHole(permitsHole);
    }
    resumeUpdates(domains);
  }

  /** Convenience method.  Returns the permits-hole flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public boolean permitsHole() {
    return permitsHole(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns the permits-hole flag of the first wall,
   *  alignedblock, or slab, or false if there is none of the above. */
  public static boolean permitsHole(Iterator<? extends FDSObject> iter) {
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall)
        return ((Wall)obj).permitsHole();
      else if (obj instanceof AlignedBlock)
        return ((AlignedBlock)obj).permitsHole();
      else if (obj instanceof Slab)
        return ((Slab)obj).permitsHole();
    }
    return false;
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a permits-hole flag different from another object in
   *  the group.
   */
  public boolean isUniformPermitsHole() {
    return isUniformPermitsHole(new DeepFDSObjectIterator(this));
  }

  /** Convenience method.  Returns false IFF the group consists of more
   *  than one primative object and at least one of the primative objects
   *  in the group has a permits-hole flag different from another object in
   *  the group.
   */
  public static boolean isUniformPermitsHole(Iterator<? extends FDSObject> iter) {
    boolean firstPermitsHole = false;
    boolean firstFound = false;
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (obj instanceof Wall) {
        if (!firstFound) {
          firstPermitsHole = ((Wall)obj).permitsHole();
          firstFound = true;
        } else if (((Wall)obj).permitsHole() != firstPermitsHole) return false;
      } else if (obj instanceof AlignedBlock) {
        if (!firstFound) {
          firstPermitsHole = ((AlignedBlock)obj).permitsHole();
          firstFound = true;
        } else if (((AlignedBlock)obj).permitsHole() != firstPermitsHole) return false;
      } else if (obj instanceof Slab) {
        if (!firstFound) {
          firstPermitsHole = ((Slab)obj).permitsHole();
          firstFound = true;
        } else if (((Slab)obj).permitsHole() != firstPermitsHole) return false;
      }
    }
    return true;
  }

  /** Returns true if every member has a uniform material and all non-null
   *  member materials are the same.
   */
  public boolean isUniformMaterial() {
    return isUniformMaterial(new FDSObjectIterator(this, false));
  }

  /** Returns the material on the given face of an arbitrary primative object
   *  in the group, or null if the materials differ.
   */
  public Material getMaterial(int ifid) {
    return getMaterial(new DeepFDSObjectIterator(this), ifid);
  }

  /** Returns the material on the given face of an arbitrary primative object
   *  in the group, or null if the materials differ.
   */
  public static Material getMaterial(Iterator<? extends FDSObject> iter, int ifid) {
    if (!iter.hasNext()) return null;
    FDSObject obj = iter.next();
    // Each object's face is read only when ifid < getNumFaces(). Later objects with too few faces
    // are skipped and do not break uniformity.
    Material firstMat = (ifid < obj.getNumFaces())?obj.getMaterial(ifid):null;
    Material mat = firstMat;
    while (iter.hasNext()) {
      obj = iter.next();
      if (ifid < obj.getNumFaces()) {
        mat = obj.getMaterial(ifid);
        // Materials are compared by identity, not equals(), so two equal but distinct Material
        // instances count as different.
        if (mat != firstMat) return null;
      }
    }
    return firstMat;
  }

  /** Returns true if every object has a uniform material and all non-null
   *  object materials are the same.
   */
  public static boolean isUniformMaterial(Iterator<? extends FDSObject> iter) {
    Material firstMat = null;
    Material mat = null;
    while (iter.hasNext()) {
      FDSObject obj = iter.next();
      if (!obj.isUniformMaterial()) return false;
      mat = obj.getMaterial();
      // A null material never sets or breaks the baseline. Example: with materials null, M, null,
      // M the answer is true, and it also stays true if every object reports null.
      if (firstMat == null) {
        firstMat = mat;
      } else if (mat != firstMat && mat != null)
        return false;
    }
    return true;
  }

  /** Returns the deepest composite shared by all objects in the set.  If
   *  root is an ancestor of each object in the set, the root is returned.
   */
  public static FDSComposite getCommonParentFromRoot(FDSObject[] objs,
      FDSComposite root) {
    return getCommonParentFromRoot(Arrays.asList(objs), root);
  }

  /** Returns the deepest composite shared by all objects in the set.  If
   *  root is an ancestor of each object in the set, the root is returned.
   */
  public static FDSComposite getCommonParentFromRoot(Collection<? extends FDSObject> objs,
      FDSComposite root) {
    if (objs.isEmpty()) return root;
    Iterator<? extends FDSObject> objIter = objs.iterator();
    // The first object's ancestor chain, root first, is the candidate list. The deepest entry is
    // narrowed from the end until it holds each later object, so pathIdx only ever moves toward
    // the root. Example: a path of [root, A, B] and a second object found only under A leaves
    // pathIdx at 1, giving A.
    FDSComposite[] path = getPath(objIter.next(), root);
    // A first object that is not below root, or that is root itself, has no path, so root is the
    // answer.
    if (path == null) return root;
    int pathIdx = path.length-1;

    while (objIter.hasNext()) {
      FDSObject obj = objIter.next();
      if (obj == root) return root;
      // This assumes every object is below root. If one is not, pathIdx runs past 0 and indexing
      // throws.
      while (!path[pathIdx].isDecendent(obj))
        pathIdx--;
    }
    return path[pathIdx];
  }

  /** Returns the composite under root that directly contains obj,
   *  or null if obj is not found below root.
   */
  public static FDSComposite getParentFromRoot(FDSObject obj, FDSComposite root) {
    if (root.contains(obj)) return root;
    for (FDSComposite rootKid : root.d_compSet) {
      FDSComposite parent = getParentFromRoot(obj, rootKid);
      if (parent != null) return parent;
    }
    return null;
  }

  public static FDSComposite[] getPath(FDSObject obj, FDSComposite root) {
    LinkedList<FDSComposite> pathToObj = new LinkedList<FDSComposite>();
    getPath(obj, pathToObj);
    // The walk climbs parent links up to the topmost ancestor. A null result means that ancestor
    // is not the given root, including when obj has no parent.
    if (pathToObj.isEmpty() || pathToObj.getFirst() != root) return null;
    else return pathToObj.toArray(new FDSComposite[pathToObj.size()]);
  }

  private static void getPath(FDSObject obj, LinkedList<FDSComposite> path) {
    FDSComposite parent = obj.getParent();
    if (parent != null) {
      path.addFirst(parent);
      getPath(parent, path);
    }
  }

  //-----------------------------------------------------------
  // Deserialization Override
  //-----------------------------------------------------------

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // d_domainHelper is transient, so default deserialization leaves it null and the field
    // initializer does not run; every domain call would fail without this.
    if (d_domainHelper == null) { // tmp save/restore fix
      d_domainHelper = new ADomainObject<PyroMod>();
    }

    // d_objIndexMap is transient and must be rebuilt lazily after reading, because it maps members
    // by identity of objects from before serialization.
    clearIndexCache();

    if (in instanceof EltaBexObjectInputStream) {
      EltaBexObjectInputStream gin = (EltaBexObjectInputStream)in;

      // Streams older than version 15 did not store the split member sets, so they are rebuilt
      // from d_members. Any new member kind must be sorted into d_compSet or d_obstSet here the
      // same way add() does.
      if (gin.getVersion() < 15) {
        ensureKeyed();
        d_compSet = new HashSet<FDSComposite>();
        d_obstSet = new HashSet<FDSObject>();
        for (FDSObject obj : d_members)
          if (obj instanceof FDSComposite) d_compSet.add((FDSComposite)obj);
          else d_obstSet.add(obj);
      }
      // Streams older than version 19 did not store parent links, so each member is re-parented
      // here. Without this, getPath and getCommonParentFromRoot would find no ancestors for old
      // files.
      if (gin.getVersion() < 19) {
        for (FDSObject obj : d_members)
          obj.setParent(this);
      }
    }
  }

  //-----------------------------------------------------------
  // Unimplemented Methods from FDSObject
  //-----------------------------------------------------------

  public boolean addEvent(ActivationEvent event) { return true; }
  public boolean removeEvent(ActivationEvent event) { return true; }
  public void removeAllEvents() { }
  public void removeEvents(int eventCode) { }
  /**
   * Groups hold no events; an empty list of the requested type is returned so callers need no
   * special case.
   */
  public ActivationEventList getEventsOfType(int eventCode) {
    ActivationEventList list = AbstractActivationEventList.createNewList(
        eventCode, getDomains());
    return list;
  }

  public ActivationEvent[] getAllEvents() {
    return new ActivationEvent[0];
  }
  public Vector getEventsSeparatedByType() {
    return new Vector(0);
  }

  public void setCanBeTriggeredByAnyHeatDetector(boolean can, int eventCode) { }
  public boolean getCanBeTriggeredByAnyHeatDetector(int eventCode) { return false; }

  public String getPropertyHashString() { return ""; }

  public Map getEventInputRecordMap(int eventCode) {
    return new TreeMap();
  }

  public Collection getEventInputRecords(FDSInputRecord rec) {
    return new Vector(0);
  }

  //-----------------------------------------------------------
  // Sorted by name / type
  //-----------------------------------------------------------

  private class FDSObjectComparator implements Comparator {
    public int compare(Object otherObj1, Object otherObj2) {
      assert (otherObj1 instanceof FDSObject);
      assert (otherObj2 instanceof FDSObject);
      FDSObject obj1 = (FDSObject)otherObj1;
      FDSObject obj2 = (FDSObject)otherObj2;
      if (obj1 instanceof FDSComposite && !(obj2 instanceof FDSComposite))
        return -1;
      else if (!(obj1 instanceof FDSComposite) && obj2 instanceof FDSComposite)
        return 1;
      return obj1.getName().compareToIgnoreCase(obj2.getName());
    }
  }

  private static class OrderedObject {
    public Integer d_index;
    public FDSObject d_obj;
    public OrderedObject(FDSObject obj, Integer index) {
      d_index = index;
      d_obj = obj;
    }
  }

  /**
   * Composites are placed before other objects, then sorted by name ignoring case. Arrays.sort on
   * objects is stable, so equal names keep their relative order.
   */
  public void sortMembers() {
    FDSObject[] members = new FDSObject[d_members.size()];
    d_members.toArray(members);
    Arrays.sort(members, new FDSObjectComparator());
    d_members.clear();
    for(int i = 0; i < members.length; i++)
      d_members.add(members[i]);
    // The reorder changes every member's position, so the index cache must be dropped.
    clearIndexCache();
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 2));
  }

  //-----------------------------------------------------------
  // IDependedOn methods
  //-----------------------------------------------------------

  public String getTypeDescription() {
    return "FDS Object Group";
  }

  public void getObjectsDependedOn(Set<IDependedOn> home, Class<IDependedOn> type) {
    for (FDSObject member : d_members)
      member.getObjectsDependedOn(home, type);
  }

  public boolean dependsOnObject(IDependedOn dependedOn) {
    for (FDSObject obj : d_members)
      if (obj.dependsOnObject(dependedOn)) return true;
    return false;
  }

  public Task taskUpdateAfterDependedOnReplaced(final IDependedOn old, final IDependedOn replacement) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskUpdateAfterDependedOnReplaced(old, replacement));
        }
      }
    };
  }

  public Task taskUpdateBeforeDependedOnRenamed(final IDependedOn dep, final String newID) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskUpdateBeforeDependedOnRenamed(dep, newID));
        }
      }
    };
  }

  public Task taskUpdateAfterDependedOnChanged(final IDependedOn dep, final Object info) {
    return new CompositeTask<PyroMod>(getDomains()) {
      protected void queueBeginRuntimeTasks() {
        for (Iterator iter = d_members.iterator(); iter.hasNext();) {
          FDSObject obj = (FDSObject)iter.next();
          addTask(obj.taskUpdateAfterDependedOnChanged(dep, info));
        }
      }
    };
  }

  //-----------------------------------------------------------
  // KeyableObject methods
  //-----------------------------------------------------------

  public Class<FDSObject> getVClass() {
    return FDSObject.class;
  }

  public Class<Integer> getKClass() {
    return Integer.class;
  }

  public boolean canMakeUnique(FDSObject obj) {
    return false;
  }

  public boolean willReplaceIfAdded(FDSObject obj)
    { return false; }

  /** Lookup by object is not supported; always returns null.
   */
  public FDSObject get(FDSObject fdsObject) {
    return null;
  }

  public String describeObject(FDSObject obj) {
    return obj.getName();
  }

  /**
   * Returning null signals that no renaming task is needed.
   */
  public Task taskMakeUnique(FDSObject obj) {
    // all objects are unique...
    return null;
  }

  // Old style methods forwarding:

  /** Returns a task that inserts the object at the given index.
   */
  public Task taskAdd(FDSObject obj, int index) {
    return taskAddAll(Arrays.asList(obj), index);
  }

  /** Add all objects at index
   */
  public Task taskAddAll(Collection<? extends FDSObject> objs, int index) {
      // The add-at-index task is given both directions, so it can undo by removing the same
      // objects.
      return new APyroManAddAtIndexTask<Integer, FDSObject>(this, objs, index) {
        public void removeAll(Collection<? extends FDSObject> objs) { FDSComposite.this.removeAll(objs); }
        public boolean add(FDSObject obj, int index) { return FDSComposite.this.add(obj, index); }
      };
  }

  /** Wrapper for add(FDSObject) from List
   */
  public Task taskAdd(FDSObject obj) {
    return taskAddAll(Arrays.asList(obj));
  }

  public Task taskAddAll(Collection<? extends FDSObject> objs) {
    return new APyroManAddTask<Integer, FDSObject>(this, objs) {
      public boolean add(FDSObject obj) { return FDSComposite.this.add(obj); }
      public boolean remove(FDSObject obj) { return FDSComposite.this.remove(obj); }
    };
  }

  /** Swap out first object for second
   */
  public Task taskRemove(FDSObject orig, FDSObject newObj) {
    return taskRemoveAll(Arrays.asList(orig), Arrays.asList(newObj));
  }

  /** Swaps out all of the objects and their keys and indices
   */
  public Task taskRemoveAll(List<FDSObject> orig, List<FDSObject> news) {
    // Used by imprint with a null replacement list to remove members.
    return new APyroManReplaceTask<Integer, FDSObject>(this, orig, news) {
        public boolean add(FDSObject obj) { return FDSComposite.this.add(obj); }
        public boolean remove(FDSObject obj) { return FDSComposite.this.remove(obj); }
      };
  }

  /** Returns a task that removes the element at the specified position.
   */
  public Task taskRemove(int index) {
    return taskRemoveAll(Arrays.asList(index));
  }

  /** Returns a task that removes the elements at the given indices.
   */
  public Task taskRemoveAll(Collection<Integer> indices) {
    return new ARemoveAtIndexTask<Integer, FDSObject>(this, indices) {
      public FDSObject remove(int index) { return FDSComposite.this.remove(index); }
      public void add(FDSObject obj, int index) { FDSComposite.this.add(obj, index); }
    };
  }

  //-----------------------------------------------------------
  // IPyroManager methods
  //-----------------------------------------------------------

  // domain methods
  public void addDomain(PyroMod newDomain) {
    // The domain is set here first, then pushed to every member, so the whole subtree shares this
    // composite's domains.
    d_domainHelper.addDomain(newDomain);
    for (FDSObject obj : this)
      obj.addDomain(newDomain);
  }

  public void removeDomain(PyroMod domain) {
    d_domainHelper.removeDomain(domain);
    for (FDSObject obj : this)
      obj.removeDomain(domain);
  }

  public Set<PyroMod> getDomains() { return d_domainHelper.getDomains(); }

  //-----------------------------------------------------------
  // Miscellaneous Utility Methods
  //-----------------------------------------------------------

  public static Collection<FDSObject> collectAllObjects(Collection<? extends FDSObject> roots) {
    HashSet<FDSObject> set = new HashSet<FDSObject>(roots.size());
    collectAllObjects(roots, set);
    return set;
  }

  /**
   * Adds each root and, through composites, all descendants; composites are themselves included.
   * The HashSet overload drops duplicates when roots overlap.
   */
  public static void collectAllObjects(Collection<? extends FDSObject> roots, Collection<FDSObject> add) {
    for (FDSObject root : roots) {
      add.add(root);
      if (root instanceof FDSComposite)
        collectAllObjects(((FDSComposite)root).toCollection(), add);
    }
  }

  //-----------------------------------------------------------
  // Alternate APIs to the composite as a whole
  //-----------------------------------------------------------

  public boolean isRasterizable() { return false; }
  public boolean isSolid() { return false; }
  public IFDSFragGenerator getInteriorFragGenerator() { return null; }

  /**
   * Sneaky rethrow: the unchecked cast lets any Throwable, checked or not, leave a method that
   * declares none, unwrapped. Callers write "throw rethrow(e)" only so the compiler sees the
   * method end; the returned value never exists because this method always throws.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T)e;
  }

}
