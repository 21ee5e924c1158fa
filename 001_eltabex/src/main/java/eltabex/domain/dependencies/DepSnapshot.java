/*
 * Records which objects depend on which by walking an object graph from a target, keeping for each
 * depended-on object the set of objects that reference it. Edges come from two sources:
 * IDirectDependent objects report their own dependencies through the public add methods, and every
 * other object has its non-static fields, collection and map entries and array elements walked by
 * reflection. An edge is kept only when the referenced object is interesting or leads to something
 * interesting, so the map holds just the paths to the chosen targets. The query methods then walk
 * these reverse edges to find dependents or ancestors.
 */
package eltabex.domain.dependencies;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.Serialized;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.legacy_2006_2.melvotra.util.Sets;

import melvotra.geometry.objs.IGeom;
import melvotra.util.FilteredSet;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.TypeFilter;
import melvotra.util.theTimer;

public class DepSnapshot {
    /**
     * Keys are depended-on objects. A key mapped to null has been visited but leads to nothing
     * interesting, and a non-null set holds the objects that reference it. The keys double as the
     * visited set.
     */
    private final Map<Object, Set<Object>> d_map
        = new LinkedIdentityHashMap();
    /**
     * Null means every object reported through an explicit add counts as interesting.
     */
    private final Set<? extends IPyroObject> d_interestingDepOns;

    public DepSnapshot() {
        this(null);
    }
    /**
     * A Set argument is used as given, with its own contains rule; any other collection is copied
     * into an IdentityHashSet.
     */
    public DepSnapshot(Collection<? extends IPyroObject> interestingDepOns) {
        d_interestingDepOns
            = (interestingDepOns == null || interestingDepOns instanceof Set ?
               (Set) interestingDepOns : new IdentityHashSet(interestingDepOns));
    }
    /**
     * Walks from target with the mod as referrer, so the target is recorded under the mod if it
     * reaches anything interesting. The elapsed time is then printed.
     */
    public void start(PyroMod mod, Serialized target) {
        theTimer t = new theTimer();
        
        add(mod, target, false);
        
        System.out.println("DepSnapshot: " + t.curr());
    }
    public boolean add(IDirectDependent from, IPyroObject to) {
        return add(from, to, true);
    }
    public boolean add(IDirectDependent from, IPyroObject... tos) {
        boolean anyAdded = false;
        // The non-short-circuit |= makes every target get added even after one has succeeded.
        for (IPyroObject to : tos)
            anyAdded |= add(from, to, true);
        return anyAdded;
    }
    public boolean add(IDirectDependent from, Collection<? extends IPyroObject> tos) {
        boolean anyAdded = false;
        for (IPyroObject to : tos)
            anyAdded |= add(from, to, true);
        return anyAdded;
    }
    private boolean add(Object from, Object to, boolean skipIfUninteresting) {
        if (to == null)
            return false;
        
        // Only explicit adds test the target itself against the interesting set; reflective edges
        // count only through what the target leads to. For example, with interesting set {P},
        // add(d, P) returns true and records P -> {d} even if P reaches nothing further.
        boolean ret = (skipIfUninteresting &&
                       (d_interestingDepOns == null ||
                        d_interestingDepOns.contains(to)));
        ret |= takeSnapshot(to);
        
        // Edges are stored in reverse, from the referenced object to its referrers.
        if (from != null && ret) {
            Set<Object> tos = d_map.get(to);
            if (tos == null) {
                tos = new LinkedIdentityHashSet();
                d_map.put(to, tos);
            }
            tos.add(from);
        }

        return ret;
    }
    private boolean takeSnapshot(Object obj) {
        // The mod is never walked and never counts as leading anywhere.
        if (obj instanceof PyroMod)
            return false;

        boolean ret = false;

        // A seen object answers from its entry: true once it has referrers. An object reached
        // again while its own visit is still running still maps to null, so it answers false.
        if (d_map.containsKey(obj)) {
            return d_map.get(obj) != null;
        }
        else {
            // Marking the object before recursing stops the walk from looping on reference cycles.
            d_map.put(obj, null);
            if (obj instanceof IDirectDependent)
                ret |= ((IDirectDependent) obj).takeDepSnapshot(this);
            if (obj instanceof FDSComposite) {
                // Parts of a composite are walked, but no edge from the composite to a part is
                // recorded. The composite's result is true if any part leads somewhere
                // interesting.
                for (FDSObject baseObj : (FDSComposite) obj)
                    ret |= takeSnapshot(baseObj);
            }
            else {
                Class clazz = obj.getClass();
                try {
                    // Superclasses are walked too, because getDeclaredFields excludes inherited
                    // fields.
                    while (clazz != null) {
                        Field[] fields = clazz.getDeclaredFields();
                        for (Field f : fields) {
                            if (Modifier.isStatic(f.getModifiers()) ||
                                isSkippable(f.getType()))
                                continue;
                            // Access is restored after reading so the Field object is left as it
                            // was found. Fields of classes whose module is closed to this code
                            // (JDK internals) cannot hold model objects and are skipped.
                            boolean hadAccess = f.isAccessible();
                            if (!hadAccess && !f.trySetAccessible())
                                continue;
                            Object value = f.get(obj);
                            if (!hadAccess)
                                f.setAccessible(false);
                            if (value == null)
                                continue;
                            // An IDirectDependent that is also a Collection or Map is treated as
                            // one object, so its own dependency report is used instead of its
                            // contents.
                            if (value instanceof IDirectDependent ?
                                false : value instanceof Collection ) {
                                for (Object o : (Collection<?>) value)
                                    ret |= checkTypeAndAdd(obj, o);
                            }
                            else if (value instanceof IDirectDependent ?
                                     false : value instanceof Map ) {
                                Map map = (Map) value;
                                Set<Map.Entry> entries = map.entrySet();
                                for (Map.Entry e : entries) {
                                    ret |= checkTypeAndAdd(obj, e.getKey());
                                    ret |= checkTypeAndAdd(obj, e.getValue());
                                }
                            }
                            else if (value.getClass().isArray()) {
                                // Arrays of skipped component types are passed over whole.
                                // Elements of other arrays go straight to add, without the
                                // per-value skip check used for collection entries.
                                if (!isSkippable(value.getClass().getComponentType())) {
                                    int len = Array.getLength(value);
                                    for (int i = 0 ; i < len ; ++i)
                                        ret |= add(obj, Array.get(value, i), false);
                                }
                            }
                            else {
                                ret |= add(obj, value, false);
                            }
                        }
                        clazz = clazz.getSuperclass();
                    }
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                    assert false;
                }
            }
        }
        return ret;
    }
    private boolean checkTypeAndAdd(Object from, Object to) {
        if (isSkippable(to))
            return false;
        return add(from, to, false);
    }
    private static boolean isSkippable(Object obj) {
        return obj == null || isSkippable(obj.getClass());
    }
    private static boolean isSkippable(Class clazz) {
        return (s_skipClazzes.contains(clazz) ||
                IGeom.class.isAssignableFrom(clazz));
    }
    public <T> Set<T> findAllDependents(Class<T> type, Object to) {
        Set<T> ret = new IdentityHashSet();
        findAllDependents(new TypeFilter(type),to,ret);
        return ret;
    }
    public Set<Object> findAllDependents(IObjectFilter<Object> f, Object to) {
        Set<Object> ret = new IdentityHashSet();
        findAllDependents(f,to,ret);
        return ret;
    }
    /**
     * Dependents rejected by the filter are searched through, so matches may be indirect. Each
     * object is searched once, so a cycle of filtered objects ends.
     */
    public void findAllDependents(IObjectFilter<Object> f, Object to, Set matches) {
        findAllDependents(f, to, matches, new IdentityHashSet());
    }
    /**
     * Objects with no recorded referrers are neither expanded nor marked as searched.
     */
    private void findAllDependents(IObjectFilter<Object> f, Object to, Set matches, Set<Object> searched) {
        Set<Object> instances = d_map.get(to);
        if (instances == null || !searched.add(to))
            return;
        for (Object o : instances) {
            if (!f.shouldFilter(o))
                matches.add(o);
            else
                findAllDependents(f,o,matches,searched); // if it's filtered out, search its dependents
        }
    }
    public Set<IPyroObject> getAllDependedOn() {
        // Keys mapped to null lead to nothing interesting and are filtered out, so only objects
        // that something depends on remain.
        IObjectFilter<IPyroObject> f = new IObjectFilter<IPyroObject>() {
            public boolean shouldFilter(IPyroObject obj) {
                return d_map.get(obj) == null;
            }
        };
        return new FilteredSet<IPyroObject>(d_map.keySet(), IPyroObject.class, f);
    }
    public Set<IDirectDependent> getDependents(IPyroObject obj) {
        Set<Object> deps = d_map.get(obj);
        // An empty set is returned for unvisited objects and for objects with no referrers.
        if (deps == null)
            return Collections.EMPTY_SET;
        // Only referrers that are IDirectDependent are returned; objects linked by reflection
        // alone are left out.
        return new FilteredSet<IDirectDependent>(deps, IDirectDependent.class);
    }
    /**
     * Climbs referrers depth-first from desc. A referrer of ancClazz is collected and not climbed
     * past, while any other referrer is climbed through. For example, if desc is referenced by a
     * non-matching H that is referenced by a matching A, the result is {A}.
     */
    public <T> Set<T> getAncestors(Class<T> ancClazz, Object desc) {
        Set<T> ret = new LinkedIdentityHashSet();
        Deque<Object> stack = new ArrayDeque();
        stack.push(desc);
        while (!stack.isEmpty()) {
            Object cur = stack.pop();
            Set<Object> parents = d_map.get(cur);
            if (parents == null)
                continue;
            for (Object p : parents) {
                if (ancClazz.isInstance(p))
                    ret.add(ancClazz.cast(p));
                else
                    stack.push(p);
            }
        }
        return ret;
    }
    public void removeMappings(Collection<?> objs) {
        // Only the keys are removed; these objects may still appear inside other keys' referrer
        // sets.
        d_map.keySet().removeAll(objs);
    }
    
    /**
     * Values and field types in this set, along with any IGeom, are never walked.
     */
    private static final Set<? extends Class> s_skipClazzes
        = Sets.fromArrayHS(String.class,
                           Boolean.class, boolean.class,
                           Character.class, char.class,
                           Byte.class, byte.class,
                           Short.class, short.class,
                           Integer.class, int.class,
                           Long.class, long.class,
                           Float.class, float.class,
                           Double.class, double.class);
}
