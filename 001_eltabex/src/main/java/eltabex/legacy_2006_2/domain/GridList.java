package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.GridDomainEvent;
import eltabex.legacy_2006_2.melvotra.util.ATask;
import melvotra.util.Task;

/**
 * Used to manage a set of grids.
 */
public class GridList extends AOrderedPyroDomainManager<String, Grid> {
    /**
     * Ordered store of grids, assigned through setGrids; the constructor leaves it null, so every
     * lookup, size or add before setGrids throws NullPointerException.
     */
    private Vector<Grid> d_grids;

    public GridList(PyroMod mod) {
        // nothing to do
    }

    public void setGrids(Vector<Grid> vGrids) {
        this.d_grids = vGrids;
    }

    public Collection<? extends Grid> toCollection() {
        return new PyroCollection<Grid>(this);
    }

    /**
     * Grid names act as keys: a grid whose name is already present is refused and false is
     * returned, with no event fired.
     */
    protected boolean add(Grid grid, int p_iIndex) {
        assert p_iIndex >= 0 && p_iIndex <= size();

        // check that the grids name is unique
        Grid existingGrid = get(grid.getName());
        if (existingGrid != null) {
            return false;
        }

        // add and signal
        super.add(grid);
        d_grids.insertElementAt(grid, p_iIndex);
        fireDomainEvent(new GridDomainEvent(this, grid, 3));
        return true;
    }

    protected boolean add(Grid g) {
        // Appends, since inserting at size() places the grid after the last one.
        return add(g, d_grids.size());
    }

    /**
     * Removes the grid at the specified position from the list of grids.
     * 
     * @param p_iIndex
     *            The position of the grid
     */
    protected Grid remove(int p_iIndex) {
        // if the index is invalid, then do nothing
        if (p_iIndex < 0 || p_iIndex >= size()) {
            return null;
        }

        // remove the grid and signal
        Grid g = d_grids.get(p_iIndex);
        // Looks up the grid before removing by index so the superclass and the event both receive
        // the removed object.
        super.remove(g);
        d_grids.remove(p_iIndex);
        fireDomainEvent(new GridDomainEvent(this, g, 4));
        return g;
    }

    /**
     * Removes a grid from the list of grids.
     * 
     * @param g
     *            The grid to be removed
     * @return true if the grid was found in the list
     */
    protected boolean remove(Grid g) {
        // finds and removes a grid from the vector of grids
        int p_iIndex = indexOf(g);

        // if it was not in the set, then do nothing
        if (p_iIndex < 0) {
            return false;
        }

        // delegate the action to the remove method
        return remove(p_iIndex) != null;
    }

    /**
     * Updates are paused around the loop so listeners see the batch rather than one change per
     * grid; a grid not found makes the result false but does not stop the rest.
     */
    private boolean removeAll(Collection<? extends Grid> grids) {
        pauseUpdates();
        boolean allSucceeded = true;
        for (Grid g : grids) {
            if (!remove(g))
                allSucceeded = false;
        }
        resumeUpdates();
        return allSucceeded;
    }

    /**
     * Tests for the existence of a grid with a given name
     * 
     * @param k
     *            The name of the grid
     * @return true if there is a grid with the specified name
     */
    public boolean contains(String k) {
        return get(k) != null;
    }

    /**
     * Looks through all existing grids to find one with the specified name.
     * 
     * @param k
     *            The name of the desired grid
     * @return the specified grid or null if it was not found
     */
    public Grid get(String k) {
        // Linear search by name; a grid with a null name throws here, and a null k matches
        // nothing.
        for (Grid grid : d_grids) {
            if (grid.getName().equals(k))
                return grid;
        }
        return null;
    }

    public Grid get(int p_iIndex) {
        return d_grids.get(p_iIndex);
    }

    public int size() {
        return d_grids.size();
    }

    public boolean isEmpty() {
        return d_grids.isEmpty();
    }

    public Grid[] toArray() {
        return d_grids.toArray(new Grid[d_grids.size()]);
    }

    public Grid[] toArray(Grid[] p_avDest) {
        return d_grids.toArray(p_avDest);
    }

    public Iterator<Grid> iterator() {
        return d_grids.iterator();
    }

    public Class<Grid> getVClass() {
        return Grid.class;
    }

    public Class<String> getKClass() {
        return String.class;
    }

    /**
     * Always true, because a unique name can always be produced from the base name.
     */
    public boolean canMakeUnique(Grid grid) {
        return true;
    }

    public String describeObject(Grid p_vObject) {
        return p_vObject.getName();
    }

    public Grid get(Grid grid) {
        return get(grid.getName());
    }

    public String getUniqueName(String baseName) {
        return getUniqueName(this, baseName);
    }

    public Task taskMakeUnique(Grid p_vObject) {
        // The rename is computed against this list, so the new name avoids every grid name already
        // present.
        return new AMakeUniqueNameTask<Grid>(getDomains(), p_vObject) {
            protected Task taskMakeUnique(Grid p_vObject) {
                return p_vObject.taskSetName(APyroDomainManager.getUniqueName(GridList.this, p_vObject.getName()));
            }
        };
    }

    public Task taskAddAll(Collection<? extends Grid> p_vContent) {
        return new APyroManAddTask<String, Grid>(this, p_vContent) {
            public boolean add(Grid p_lObject) {
                return GridList.this.add(p_lObject);
            }

            public boolean remove(Grid p_lObject) {
                return GridList.this.remove(p_lObject);
            }
        };
    }

    public Task taskAddAll(Collection<? extends Grid> p_vContent, int p_iInsertPoint) {
        return new APyroManAddAtIndexTask<String, Grid>(this, p_vContent, p_iInsertPoint) {
            public void removeAll(Collection<? extends Grid> p_vObjects) {
                GridList.this.removeAll(p_vObjects);
            }

            public boolean add(Grid p_vObject, int index) {
                return GridList.this.add(p_vObject, index);
            }
        };
    }

    public Task taskRemoveAll(List<Grid> p_vList, List<Grid> p_vUseAsPattern) {
        return new AOrdPyroManReplaceTask<String, Grid>(this, p_vList, p_vUseAsPattern) {
            public void add(Grid p_vObject, int p_iInsertPoint) {
                GridList.this.add(p_vObject, p_iInsertPoint);
            }

            public void remove(int p_iIndexToCut) {
                GridList.this.remove(p_iIndexToCut);
            }
        };
    }

    public Task taskReorder(Grid p_vObject, int p_iNewPos) {
        return new ReorderTask(this, p_vObject, p_iNewPos);
    }

    /**
     * Undoable move of one grid to a new index. The original index is captured at construction, so
     * the grid must already be in the list when the task is built.
     */
    private static class ReorderTask extends ATask {
        private final GridList d_gList;
        private final Grid d_grid;

        private int d_nextIx;
        private int d_lastIx;

        public ReorderTask(GridList p_gList, Grid p_grid, int p_nextIx) {
            super(0, true);
            d_gList = p_gList;
            d_grid = p_grid;
            d_nextIx = p_nextIx;
            d_lastIx = d_gList.indexOf(d_grid);
        }

        /**
         * A move is its own inverse once run has swapped the two indices, so undo just runs again.
         */
        public void undo() {
            run();
        }

        public void run() {
            assert (d_gList.get(d_lastIx) == d_grid);
            // Removing first shifts later grids down by one; d_nextIx is applied to the shortened
            // list. For example, in [A,B,C], moving A to 2 gives [B,C,A].
            d_gList.remove(d_grid);
            d_gList.add(d_grid, d_nextIx);

            // Swapping the indices prepares the next run to move the grid back to where it came
            // from.
            int tmpSwap = d_lastIx;
            d_lastIx = d_nextIx;
            d_nextIx = tmpSwap;

            d_gList.fireDomainEvent(new GridDomainEvent(d_grid, 2));
        }
    }
}
