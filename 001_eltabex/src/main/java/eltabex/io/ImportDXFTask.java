/*
 * Commits an already built tree of imported objects to the model. With updates paused it can drop
 * top-level groups that hold no objects, then resumes updates and adds the optional floor and the
 * import root. The task cannot be undone.
 */
package eltabex.io;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.dxf.Settings;

import melvotra.util.Task;

public class ImportDXFTask implements Task
{
	private final PyroMod d_pyMod;
	private final FDSComposite d_importRoot;
	private final Floor d_imgFloor;
	private final Settings d_prefs;

	public ImportDXFTask(PyroMod pyMod, FDSComposite importRoot, Floor imgFloor, Settings prefs)
	{
		d_pyMod = pyMod;
		d_imgFloor = imgFloor;
		d_prefs = prefs;
		d_importRoot = importRoot;
	}

	@Override
	public boolean canUndo() { return false; }
	@Override
	public void undo()
	{
		assert(canUndo());
	}

	public int getEst() { return 2; }

	@Override
	public void run()
	{
		d_pyMod.pauseUpdates(false);

		boolean includeEmpty = d_prefs.getBoolVal("dxf.import.emptylayers");
		if (!includeEmpty) {
			// remove top-level groups that contain no objects
			List<FDSObject> toRemove = new ArrayList<FDSObject>(d_importRoot.size());
			for (FDSObject child : d_importRoot) {
				if (child instanceof FDSComposite) {
					FDSComposite cmp = (FDSComposite)child;
					if (cmp.toCollection(FDSObject.class, true).isEmpty()) {
						toRemove.add(cmp);
					}
				}
			}
			// Removals are gathered first and applied in one task afterwards, so d_importRoot is
			// not changed while it is being iterated.
			d_importRoot.taskRemoveAll(toRemove, null).run();
		}

		// Updates resume before the floor and the import root are added, so those two additions
		// run with updates active.
		d_pyMod.resumeUpdates();

		if (d_imgFloor != null) {
			d_pyMod.getFloorManager().taskAdd(d_imgFloor).run();
		}

		d_pyMod.getObstructions().taskAdd(d_importRoot).run();
	}
}
