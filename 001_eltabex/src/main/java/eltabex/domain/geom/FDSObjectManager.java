/*
 * Presents the objects of type T held under one FDSComposite root as a single manager. Membership,
 * iteration, counting and array export all read through that root, either only at its top level or
 * recursively through nested composites, as chosen by the deep flag given at construction. Add,
 * remove and make-unique requests are not applied here: they are forwarded to the root, or to each
 * object's own parent, and come back as Tasks. When read from an EltaBexObjectInputStream with a
 * version below 31, the stored root is converted from the legacy composite type and its parent
 * links are rebuilt.
 */
package eltabex.domain.geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.managers.APyroManager;
import eltabex.io.EltaBexObjectInputStream;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class FDSObjectManager<T extends FDSObject> extends APyroManager<T> {
   static final long serialVersionUID = 1L;
   
   /**
    * When true, contains and iterator descend into nested composites instead of looking only at
    * the root's direct children.
    */
   private boolean d_deep;
   /**
    * Declared as Object so it can hold the legacy composite that defaultReadObject produces until
    * readObject converts it; getRoot casts it to FDSComposite.
    */
   private Object d_root;
   private final Class<T> d_type;

   public FDSObjectManager(FDSComposite grp, boolean isDeep, Class<T> type)
   {
      d_root = grp;
      d_deep = isDeep;
      d_type = type;
   }

   public Class<T> getType() { return d_type; }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();

      // Only this stream type carries a version, so a root read through any other stream is kept
      // exactly as read.
      if(in instanceof EltaBexObjectInputStream) {
         final int version = ((EltaBexObjectInputStream)in).getVersion();
         if(version < 31) {
            assert d_root instanceof eltabex.legacy.v31.domain.geom.FDSComposite;
            d_root = ((eltabex.legacy.v31.domain.geom.FDSComposite)d_root).convert();

            // restore parents
            restoreParents((FDSComposite)d_root);
         }
      }
   }

   /**
    * Walks the converted tree depth-first, setting each child's parent to the composite it sits in
    * before descending into children that are composites themselves.
    */
   private static void restoreParents(FDSComposite comp)
   {
      for(final FDSObject kid : comp) {
         kid.setParent(comp);
         if(kid instanceof FDSComposite)
            restoreParents((FDSComposite)kid);
      }
   }

   public boolean contains(T obj) {
      return contains(getRoot(), obj, d_deep);
   }

   /**
    * Checks direct membership first. When deep is set, it then recurses into each child that is a
    * composite and returns at the first hit, so a shallow search never looks below the top level.
    */
   private static boolean contains(FDSComposite grp, FDSObject obj, boolean deep)
   {
      if(grp.contains(obj))
         return true;

      if(deep) {
         final Iterator iterator = grp.toCollection().iterator();
         while(iterator.hasNext()) {
            final FDSObject test = (FDSObject)iterator.next();
            if((test instanceof FDSComposite) && contains((FDSComposite)test, obj, deep))
               return true;
         }
      }
      return false;
   }

   /**
    * Returns the argument instance itself when it is found, not some other stored object.
    */
   public T getExisting(T obj) {
      return contains(obj) ? obj : null;
   }
   
   public FDSComposite getRoot() {  return (FDSComposite)d_root; }

   /**
    * Counts by walking the same view that iterator returns, so each call costs a full traversal of
    * the root's contents.
    */
   public int size() {
      int result = 0;
      final Iterator iterator = iterator();
      while(iterator.hasNext()) {
         result++;
         iterator.next();
      }
      return result;
   }

   /**
    * Creates an array whose runtime type is d_type, sized by one traversal and filled by a second,
    * so both traversals must see the same contents.
    */
   public T[] toArray() {  return toArray((T[])Array.newInstance(d_type, size()));  }

   /**
    * Fills from index 0 without checking the length: an array shorter than the contents throws
    * ArrayIndexOutOfBoundsException, and a longer one keeps its trailing entries untouched.
    */
   public T[] toArray(T[] args)
   {
      int i = 0;
      final Iterator iter = this.iterator();
      while(iter.hasNext())
         args[i++] = (T)iter.next();
      return args;
   }

   /**
    * Passes d_type and d_deep to the root's toCollection, so the shallow or deep choice made at
    * construction applies here as well.
    */
   public Iterator<T> iterator() { return getRoot().toCollection(d_type, d_deep).iterator(); }
   public boolean canMakeUnique(T obj) {  return getRoot().canMakeUnique(obj);  }
   public String describeObject(T obj) {  return getRoot().describeObject(obj);  }
   public Task taskAdd(T obj) {  return getRoot().taskAdd(obj);  }
   public Task taskAddAll(Collection<? extends T> objs) { return getRoot().taskAddAll(objs);  }
   public Task taskMakeUnique(T obj) {   return getRoot().taskMakeUnique(obj);  }
   public void setDomain(PyroMod dom) {  getRoot().setDomain(dom);  }
   public PyroMod getDomain() {   return getRoot().getDomain(); }
   public Task taskRemove(T from, T to)
   {
      return taskRemoveAll(Arrays.asList(from), Arrays.asList(to));
   }
   /**
    * Subtasks are queued only when the composite task begins, so each object's parent is read at
    * run time. A null to list means plain removal; otherwise the i-th entry of to goes to the
    * parent together with the i-th entry of from, and both lists must be the same size. Objects
    * without a parent are skipped.
    */
   public Task taskRemoveAll(final List<? extends T> from,final List<? extends T> to)
   {
      return new CompositeTask<PyroMod>(getRoot().getDomain())
      {
         protected void queueBeginRuntimeTasks()
         {
            if(to == null) {
               for(T f : from) {
                  final FDSComposite parent = f.getParent();
                  if(parent != null)
                     addTask(parent.taskRemove(f, null));
               }
            } else {
               assert to.size() == from.size();
               final Iterator<? extends T> iterTo = to.iterator();
               for(T f : from) {
                  final T t = iterTo.next();
                  final FDSComposite parent = f.getParent();
                  if(parent != null)
                     addTask(parent.taskRemove(f, t));
               }
            }
         }
      };
   }
}
