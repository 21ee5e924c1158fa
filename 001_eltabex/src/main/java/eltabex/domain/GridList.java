/*
 * Holds the domain's grids and keeps their names unique within the list: add refuses a grid whose
 * name is already present, and name lookups scan the list in order. Rename and make-unique are
 * handed out as tasks that delegate to the grid's own name-setting task.
 */
package eltabex.domain;

import java.io.Serializable;

import eltabex.PyroMod;
import eltabex.domain.managers.ADepPyroList;
import eltabex.domain.managers.IUniquePyroManager;
import eltabex.domain.managers.Util;
import eltabex.domain.tasks.AMakeUniqueNameTask;
import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;

/**
 * A list of all Grids in the domain.
 *
 *
 */
public class GridList
extends ADepPyroList<Grid>
implements Serializable, IUniquePyroManager<Grid>
{
	static final long serialVersionUID = 1L;

	//
	// ADepPyroList //////////////////////////////////////////////////////
	//
	@Override
    public Class<Grid> getType() { return Grid.class; }
	/**
	 * Returns false without adding anything when a grid of the same name already exists.
	 */
	@Override
	protected boolean add(Grid grid, int index)
	{	if(get(grid.getName()) != null)
		{	return false;
		}
		return super.add(grid, index);
	}

	//
	// IUniquePyroManager ////////////////////////////////////////////////
	//
	@Override
    public Grid get(String name)
	{	for(Grid grid : toCollection())
		{	if(grid.getName().equals(name))
			{	return grid;
			}
		}
		return null;
	}

	@Override
    public Task taskRename(final Grid grid, String name)
	{	return new ASetNameTask(name)
		{	@Override
            protected String getName() { return grid.getName(); }
			// Does nothing if the name is unchanged or is already used by another grid in the
			// list, so a name clash is dropped without notice.
			@Override
            protected void setName(String name)
			{	if(name.equals(grid.getName())) return; // nothing to do
				for(Grid it : GridList.this)
				{	if(it != grid && it.getName().equals(name))
					{	return;
					}
				}
				grid.taskSetName(name).run();
			}
		};
	}

	@Override
    public boolean canMakeUnique(Grid grid) { return true; }

	@Override
    public Task taskMakeUnique(Grid grid)
	{	return new AMakeUniqueNameTask<Grid>(getDomain(), grid)
		{	@Override
            protected Task taskMakeUnique(Grid newData)
			{	return newData.taskSetName(Util.getUniqueName(GridList.this, newData.getName()));
			}
		};
	}

	@Override
    public String describeObject(Grid grid) { return grid.getName(); }
	@Override
   public Grid getExisting(Grid grid) { return get(grid.getName()); }
   public String getUniqueName(String name) { return Util.getUniqueName(this, name); }
}
