package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.APyroManReplaceDepOnTask;
import eltabex.legacy_2006_2.events.MaterialDomainEvent;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * A list of materials.
 */
public class MaterialList extends APyroDomainManager<String, Material> implements Serializable {
    /**
     * Instances are serialized, so this ID must stay unchanged for saved files to keep loading.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A list of materials ordered by name.
     */
    private SortedSet<Material> d_mats;

    /**
     * A no-arg constructor. This constructor initializes the contents with the predefined materials.
     */
    public MaterialList() {
        // The predefined materials are always present, so a freshly built list is never empty.
        d_mats = new TreeSet<Material>(new LinOrd());
        initPreDefs();
    }

    /**
     * A private readObject() method, for upward compatibility.
     * @param s The stream.
     * @throws IOException If de-serialization fails.
     * @throws ClassNotFoundException If de-serialization fails for a similar reason.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        //
        // Read the fields. If d_mats exists and is a List, the pre-ordering form is being read. Convert it to the post-ordering
        // form.
        //
        ObjectInputStream.GetField f = s.readFields();
        Object o = f.get("d_mats", null);
        // For the List form, the set is rebuilt by going through add(), so predefined materials
        // and duplicate names are dropped just as for a live add.
        if ( o instanceof List ) {
            d_mats = new TreeSet<Material>(new LinOrd());
            initPreDefs();
            List l = (List)f.get("d_mats", null);
            for ( Iterator iter = l.iterator(); iter.hasNext(); ) {
                Material mat = (Material)iter.next();
                add(mat);
            }
        } else {
            // For the SortedSet form the stored set is used as it is, including the comparator
            // saved with it.
            d_mats = (SortedSet)o;
        }
    }

    /**
     * Returns a collection view of this.
     * @return A collection view of this.
     */
    public Collection<Material> toCollection() {
        return new PyroCollection<Material>(this);
    }

    /**
     * Initializes the set with the predefined materials.
     */
    private void initPreDefs() {
        Material[] pre = Material.getPredefinedMaterials().toArray(new Material[0]);
        for ( int i = 0; i < pre.length; i++ ) {
            d_mats.add(pre[i]);
        }
    }

    /**
     * A copy constructor.
     * @param mats The material list to copy.
     * @throws NullPointerException If mats is null.
     */
    public MaterialList(MaterialList mats) {
        this();
        absorb(mats);
    }

    /**
     * A factory method which creates a new material list from a legacy material list.
     * @param mats The legacy materiel list.
     * @return The new material list.
     */
    public static MaterialList fromLegacy(eltabex.legacy_2006_2.legacy.MaterialList mats) {
        MaterialList newList = new MaterialList();
        MaterialList newParent = mats.getNewParent();
        if ( newParent != null ) {
            newList.absorb(newParent);
        }
        Material[] leaf = mats.getLeafMaterials();
        for ( int i = 0; i < leaf.length; i++ ) {
            newList.add(leaf[i]);
        }
        return newList;
    }

    /**
     * Absorbs the materials in mats into this. Materials that are predefined or whose names are already present are
     * skipped.
     * @param mats The materials to absorb.
     * @throws NullPointerException If mats is null.
     */
    private void absorb(MaterialList mats) {
        assert mats != null;
        Material[] a = mats.toArray();
        for ( int i = 0; i < a.length; i++ ) {
            add(a[i]);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return d_mats.size();
    }

    /**
     * {@inheritDoc}
     */
    public Material[] toArray() {
        Material[] copy = new Material[size()];
        d_mats.toArray(copy);
        return copy;
    }

    /**
     * Returns an array copy of the material list.
     * @param b An array.
     * @return An array copy of the material list.
     */
    public Material[] toArray(Material[] b) {
        return d_mats.toArray(b);
    }

    /**
     * Adds a material; the index is ignored.
     */
    private boolean add(Material o, int idx) {
        return add(o);
    }

    /**
     * {@inheritDoc}
     */
    protected boolean add(Material mat) {
        if ( Material.isPredefinedMaterial(mat.getName()) ) {             // Disallow adding predefined materials.
            return false;
        }
        if ( get(mat.getName()) != null ) {                               // If there's already a material with the same
                                                                          // name, don't do anything.
            return false;
        }
        super.add(mat);
        d_mats.add(mat);
        fireDomainEvent(new MaterialDomainEvent(this, mat, 3));
        return true;
    }

    /**
     * Returns the index of the specified material. The index is defined as the number of materials ahead of it.
     * @param mat The material whose index is to be found.
     * @return The index of the specified material, or -1 if it isn't in the list.
     */
    public int indexOf(Material mat) {
        int i = 0;
        for ( Iterator iter = d_mats.iterator(); iter.hasNext(); ) {      // Iterate through the materials.
            if ( iter.next() == mat ) return i;                           // If it's found, return the current counter.
            i++;
        }
        return -1;                                                        // It was not in the list.
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(String name) {
        return get(name) != null;
    }

    /**
     * Returns true if this is empty.
     * @return True if this is empty; false otherwise.
     */
    public boolean isEmpty() {
        return d_mats.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public Material get(String name) {
        for ( Iterator iter = d_mats.iterator(); iter.hasNext(); ) {
            Material m = (Material)iter.next();
            String n = m.getName();
            if ( n.equals(name) ) return m;
        }
        return null;
    }

    /**
     * Returns the material with the specified index.
     * @param i The index.
     * @return The material with the specified index.
     */
    public Material get(int i) {
        return (Material)d_mats.toArray()[i];
    }

    /**
     * {@inheritDoc}
     */
    protected boolean remove(Material o) {
        super.remove(o);
        boolean ret = d_mats.remove(o);
        fireDomainEvent(new MaterialDomainEvent(this, o, 4));
        return ret;
    }

    /**
     * Removes all of the materials in c from the list.
     * @param c A collection of materials to remove.
     * @return True if all the requested materials were removed; false if one or more could not be removed.
     */
    private boolean removeAll(Collection<? extends Material> c) {
        boolean statusOK = true;
        pauseUpdates();
        for ( Iterator iter = c.iterator(); iter.hasNext(); ) {
            Material m = (Material)iter.next();
            statusOK = remove(m) ? statusOK : false;
        }
        resumeUpdates();
        return statusOK;
    }

    /**
     * Returns a list of the names of the materials in this.
     * @return s list of the names of the materials in this.
     */
    public List getNames() {
        List names = new ArrayList(size());
        for ( Iterator iter = d_mats.iterator(); iter.hasNext(); ) {
            Material m = (Material)iter.next();
            names.add(m.getName());
        }
        return names;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        StringBuffer s = new StringBuffer("[");
        s.append(getClass().getName());
        s.append(": {");
        for ( Iterator iter = d_mats.iterator(); iter.hasNext(); ) {
            Material m = (Material)iter.next();
            s.append(m.getName());
            s.append(", ");
        }
        // Strips the trailing ", " left after the last name.
        if ( size() > 0 ) {
            s.deleteCharAt(s.length() - 1);
            s.deleteCharAt(s.length() - 1);
        }
        s.append("}]");
        return s.toString();
    }

    /**
     * Returns an iterator over the materials in this list.
     * @return An iterator over the materials in this list, implemented by the internal set.
     */
    public Iterator<Material> iterator() {
        return d_mats.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public Class<Material> getVClass() {
        return Material.class;
    }

    /**
     * {@inheritDoc}
     */
    public Class<String> getKClass() {
        return String.class;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canMakeUnique(Material pyroObject) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Task taskMakeUnique(final Material pyroObject) {

        return new AMakeUniqueNameTask<Material>(getDomains(), pyroObject) {

            protected Task taskMakeUnique(Material material) {

                return pyroObject.taskSetName(getUniqueName(MaterialList.this, material.getName()));
            }
        };
    }

    /**
     * Sets the name of a material.
     * @param mat The material.
     * @param name The new name.
     */
    public Task taskSetMatName(final Material mat, String name) {
         // The material is removed before its name changes and re-added afterwards, because the
         // TreeSet cannot find an element whose sort key has changed in place.
         return new AChangePyroDepOnIDTask(mat, name, getDomains()) {

             public void setID(String newName) {

                 pauseUpdates();
                 d_mats.remove(mat);
                 mat.setName(newName);
                 d_mats.add(mat);
                 MaterialList.this.fireDomainEvent(new MaterialDomainEvent(MaterialList.this.toCollection(), 2));
                 resumeUpdates();
             }
        };
    }

    public Material get(Material pyroObject) {

        return get(pyroObject.getName());
    }

    public String describeObject(Material pyroObject) {

        return pyroObject.getName();
    }

    /**
     * Creates a new task to add a material at a certain index. This is the usual way to add a material.
     * This method is necessary to support undo of material additions, as the index of the removed material at the time the redo
     * occurs may be different from what it was originally.
     * @param material The material to add.
     * @param index The index.
     */
    public Task taskAdd(Material material, int index) {

        return taskAddAll(new VectorFromArray<Material>(material), index);
    }

    public Task taskAddAll(final Collection<? extends Material> collection, int index) {

        return new APyroManAddAtIndexTask<String, Material>(this, collection, index) {

            public void removeAll(Collection<? extends Material> collection) {

                MaterialList.this.removeAll(collection);
            }

            public boolean add(Material pyroObject, int index) {

                return MaterialList.this.add(pyroObject, index);
            }
        };
    }

    public Task taskAddAll(final Collection<? extends Material> collection) {

        return new APyroManAddTask<String, Material>(this, collection) {

            public boolean add(Material pyroObject) {

                return MaterialList.this.add(pyroObject);
            }

            public boolean remove(Material pyroObject) {

                return MaterialList.this.remove(pyroObject);
            }
        };
    }

    public Task taskRemoveAll(final List<Material> toRemove, final List<Material> toAdd) {

        return new APyroManReplaceDepOnTask<String, Material>(this, toRemove, toAdd, getDomains()) {

            public boolean add(Material o) {

                return MaterialList.this.add(o);
            }

            public boolean remove(Material o) {

                return MaterialList.this.remove(o);
            }
        };
    }
    /**
     * Used for sorting the materials in this list. The ordering of the sort is linear, by name.
     */
    private static class LinOrd implements Comparator, Serializable {
        private static final long serialVersionUID = -9116325213664216512L;
        /**
         * {@inheritDoc}
         */
        public int compare(Object a, Object b) {
            Material ma = (Material)a;
            Material mb = (Material)b;
            int c = ma.getName().compareToIgnoreCase(mb.getName());
            return c != 0 ? c : ma.getName().compareTo(mb.getName());
        }
    }
}
